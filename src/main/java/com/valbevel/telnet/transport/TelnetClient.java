package com.valbevel.telnet.transport;

import com.valbevel.Constants;
import com.valbevel.exception.RemotingException;
import com.valbevel.reactivex.transport.Channel;
import com.valbevel.reactivex.transport.ChannelHandler;
import com.valbevel.reactivex.transport.NettyClient;
import com.valbevel.reactivex.transport.NettyCodec;
import com.valbevel.registry.URL;
import com.valbevel.telnet.Telnet;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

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
		// requests go out as "out" lines: wait until "upgrade OK!" has swapped the codecs
		long deadline = System.currentTimeMillis() + Constants.Default_Timeout;
		while (channel.pipeline().get("upgrader") != null) {
			if (System.currentTimeMillis() > deadline) {
				close();
				throw new RemotingException("No upgrade OK! from " + url.getAddress());
			}
			LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
		}
	}

	/**
	 * The client asks for the upgrade at once and sends no welcome of its own.
	 */
	@Override
	public void connected(Channel channel) throws RemotingException {
		channel.send("upgrade");
	}

	/**
	 * A plain line from the server, such as its welcome, is not a request.
	 */
	@Override
	public void received(Channel channel, Object message) throws RemotingException {
		if (!(message instanceof String)) {
			super.received(channel, message);
		}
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
