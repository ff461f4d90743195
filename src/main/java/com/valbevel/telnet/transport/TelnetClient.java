package com.valbevel.telnet.transport;

import com.valbevel.exception.RemotingException;
import com.valbevel.reactivex.transport.ChannelHandler;
import com.valbevel.reactivex.transport.NettyClient;
import com.valbevel.reactivex.transport.NettyCodec;
import com.valbevel.registry.URL;
import com.valbevel.telnet.Telnet;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.SocketChannel;

/**
 * Every TelnetClient shares one static event loop group, taken when the class loads.
 */
public class TelnetClient extends NettyClient {

	private static EventLoopGroup group = Telnet.getInstance().resource().onClient();

	public TelnetClient(URL url, ChannelHandler handler) throws RemotingException {
		super(url, handler);
	}

	protected void customBootstrap(Bootstrap bootstrap) {
		bootstrap.group(group).channel(Telnet.getInstance().resource().onClientChannel());
	}
	
	/**
	 * The handler names matter: UpgradeHandler removes "encoder", "decoder" and "upgrader" by name
	 * when a connection upgrades.
	 */
	protected void customChannel(SocketChannel ch) {
		ChannelPipeline pipeline = ch.pipeline();
		NettyCodec codec = new StringCodec(getUrl(), this);
		pipeline.addLast("encoder", codec.getEncoder());
        pipeline.addLast("decoder", codec.getDecoder());
        pipeline.addLast("upgrader", new UpgradeHandler(url(), this));
	}
}
