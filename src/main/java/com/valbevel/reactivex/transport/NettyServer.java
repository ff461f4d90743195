/*
 * Binds a listening channel in start, which blocks until the channel is bound. Each accepted
 * connection gets the subclass's codecs and then a shared NettyHandler, whose events pass through
 * this server to the handler. Unlike NettyClient it adds no idle handler, so the server never
 * starts heartbeats.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.exception.RemotingException;
import com.valbevel.registry.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

/**
 * A server on the url's port, bound to its bind parameter (else its host), whose channels end in
 * the handler; subclasses give the event loop and the codecs.
 */
public abstract class NettyServer implements ChannelHandler {

	protected final Log logger = LogFactory.getLog(getClass());

	private final URL url;

	private final ChannelHandler handler;

	private io.netty.channel.Channel channel;

	public NettyServer(URL url, ChannelHandler handler) {
		this.url = url;
		this.handler = handler;
	}

	protected abstract void customBootstrap(ServerBootstrap bootstrap);

	protected abstract void customChannel(SocketChannel ch);

	public void start() {
		ServerBootstrap bootstrap = new ServerBootstrap();
		// Must set the event loop groups and the server channel class, since bind uses them.
		customBootstrap(bootstrap);
		NettyHandler nettyHandler = new NettyHandler(url, this);
		bootstrap.childHandler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) {
				customChannel(ch);
				ch.pipeline().addLast("handler", nettyHandler);
			}
		});
		String bind = url.getParameter("bind");
		channel = bootstrap.bind(bind != null ? bind : url.getHost(), url.getPort()).syncUninterruptibly().channel();
	}

	/**
	 * Does nothing before start; otherwise closes the listening channel and waits for the close,
	 * without shutting down any event loop group.
	 */
	public void close() {
		if (channel != null) {
			channel.close().syncUninterruptibly();
		}
	}

	@Override
	public void connected(Channel channel) throws RemotingException {
		handler.connected(channel);
	}

	@Override
	public void received(Channel channel, Object message) throws RemotingException {
		handler.received(channel, message);
	}

	public URL url() {
		return url;
	}

	public URL getUrl() {
		return url;
	}
}
