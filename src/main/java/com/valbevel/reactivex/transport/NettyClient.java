/*
 * Connects during construction and blocks until the connect succeeds or fails, so a built client
 * always has a channel. Inbound events flow from the Netty pipeline to NettyHandler, then to this
 * client, then to the given handler. Channel calls go through the shared NettyChannel of the
 * connected channel. Subclasses must give the bootstrap its event loop group and channel class in
 * customBootstrap, and add codecs in customChannel.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.Constants;
import com.valbevel.exception.RemotingException;
import com.valbevel.registry.URL;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * A connection to the url's address whose events end in the handler; subclasses give the event loop
 * and the codecs. It sends a heartbeat when it has been idle for the url's heartbeat milliseconds.
 */
public abstract class NettyClient implements Channel, ChannelHandler {

	private final URL url;

	private final ChannelHandler handler;

	protected final io.netty.channel.Channel channel;

	public NettyClient(URL url, ChannelHandler handler) throws RemotingException {
		this.url = url;
		this.handler = handler;
		Bootstrap bootstrap = new Bootstrap();
		// Called before the options and the handler are set, so its group and channel class are in
		// place for connect.
		customBootstrap(bootstrap);
		NettyHandler nettyHandler = new NettyHandler(url, this);
		// Read once here; each connection's idle handler fires after this many ms with neither
		// reads nor writes, 60000 by default, and NettyHandler then sends a heartbeat request.
		int heartbeat = url.getParameter("heartbeat", Constants.Default_Heartbeat);
		// The connect timeout reuses the url's timeout parameter, 3000 ms by default.
		bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, url.getParameter("timeout", Constants.Default_Timeout))
				.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						// Codecs go first, so the idle handler and NettyHandler behind them see
						// decoded messages.
						customChannel(ch);
						ch.pipeline().addLast("heartbeat", new IdleStateHandler(0, 0, heartbeat, TimeUnit.MILLISECONDS))
								.addLast("handler", nettyHandler);
					}
				});
		// A failed or timed-out connect throws, so channel is set only when the connect succeeded.
		ChannelFuture future = bootstrap.connect(url.getHost(), url.getPort()).awaitUninterruptibly();
		if (!future.isSuccess()) {
			throw new RemotingException("Failed to connect to " + url.getAddress() + ": " + future.cause());
		}
		this.channel = future.channel();
	}

	protected abstract void customBootstrap(Bootstrap bootstrap);

	protected abstract void customChannel(SocketChannel ch);

	/**
	 * Looks up the NettyChannel stored on the Netty channel, creating it if NettyHandler hasn't
	 * done so yet.
	 */
	private NettyChannel getChannel() {
		return NettyChannel.getOrAddChannel(url, channel, this);
	}

	@Override
	public InetSocketAddress remoteAddress() {
		return getChannel().remoteAddress();
	}

	@Override
	public InetSocketAddress localAddress() {
		return getChannel().localAddress();
	}

	@Override
	public void send(Object message, boolean sent) throws RemotingException {
		getChannel().send(message, sent);
	}

	@Override
	public void close() {
		getChannel().close();
	}

	@Override
	public boolean isClosed() {
		return getChannel().isClosed();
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
