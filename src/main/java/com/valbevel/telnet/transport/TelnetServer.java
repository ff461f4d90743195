/*
 * A Netty server for the telnet protocol. Each new connection starts with the plain StringCodec
 * followed by an UpgradeHandler. Until a client sends "upgrade", lines arrive as Strings, and
 * received() parses each one into a two-way request Message before handing it to the base server.
 * After the upgrade, the TelnetCodec decodes Messages directly and they pass through unchanged.
 * close() shuts down this server's event loop group after the base server closes.
 */
package com.valbevel.telnet.transport;

import com.valbevel.exception.RemotingException;
import com.valbevel.reactivex.transport.Channel;
import com.valbevel.reactivex.transport.ChannelHandler;
import com.valbevel.reactivex.transport.NettyCodec;
import com.valbevel.reactivex.transport.NettyServer;
import com.valbevel.registry.URL;
import com.valbevel.telnet.Telnet;
import com.valbevel.telnet.cmd.Command;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.SocketChannel;

/**
 * telnet
 */
public class TelnetServer extends NettyServer {

	/**
	 * Taken from the shared Telnet resource when the server is created and shut down in close().
	 */
	private EventLoopGroup group = Telnet.getInstance().resource().onServerSelect();
	
	public TelnetServer(URL url, ChannelHandler realHandler) {
		super(url, realHandler);
	}

	protected void customBootstrap(ServerBootstrap bootstrap) {
		// The single-argument ServerBootstrap.group uses this one group for both accepting and
		// serving connections.
		bootstrap.group(group).channel(Telnet.getInstance().resource().onServerChannel());
	}
	
	protected void customChannel(SocketChannel ch) {
		ChannelPipeline pipeline = ch.pipeline();
		NettyCodec codec = new StringCodec(getUrl(), this);
		pipeline.addLast("encoder", codec.getEncoder());
        pipeline.addLast("decoder", codec.getDecoder());
        // The upgrader sits after the decoder, so it sees decoded lines. The names "encoder",
        // "decoder" and "upgrader" must match those that UpgradeHandler removes.
        pipeline.addLast("upgrader", new UpgradeHandler(url(), this));
	}
	
	/**
	 * A plain line is a command, run as the two-way request that its toMessage() makes.
	 */
	@Override
	public void received(Channel channel, Object message) throws RemotingException {
		// "ls -id 5" becomes a request with id 5 and payload Command ls; a Message from the
		// upgraded codec is passed on as it is.
		super.received(channel, message instanceof String ? Command.parse((String) message).toMessage() : message);
	}
	
	@Override
	public void close() {
		// The base server closes first, and the group is shut down only afterwards; a failure
		// during group shutdown is logged rather than thrown.
		super.close();
		try {
			group.shutdownGracefully();
		} catch (Throwable e) {
			logger.warn(e.getMessage(), e);
		}
	}
	
}
