/*
 * Attaches one NettyChannel to each Netty channel through a channel attribute, so NettyHandler and
 * NettyClient get the same object when they look it up. It forwards calls to the Netty channel and
 * uses the url only for the send timeout.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.Constants;
import com.valbevel.exception.RemotingException;
import com.valbevel.exception.TimeoutException;
import com.valbevel.registry.URL;

import java.net.InetSocketAddress;

import io.netty.channel.ChannelFuture;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

/**
 * The Channel of one Netty channel, kept on it.
 */
public class NettyChannel implements Channel {

	/**
	 * Attribute key named after this class; valueOf returns the same key for that name on every
	 * call.
	 */
	private static final AttributeKey<NettyChannel> Key = AttributeKey.valueOf(NettyChannel.class.getName());

	private final URL url;

	private final io.netty.channel.Channel channel;

	private NettyChannel(URL url, io.netty.channel.Channel channel) {
		this.url = url;
		this.channel = channel;
	}

	/**
	 * Checking with get first avoids building an object in the common case; setIfAbsent settles a
	 * race so that every caller gets the first one stored, along with the url of whoever stored
	 * it.
	 */
	public static NettyChannel getOrAddChannel(URL url, io.netty.channel.Channel channel, ChannelHandler handler) {
		Attribute<NettyChannel> attribute = channel.attr(Key);
		NettyChannel existing = attribute.get();
		if (existing != null) {
			return existing;
		}
		NettyChannel created = new NettyChannel(url, channel);
		existing = attribute.setIfAbsent(created);
		return existing != null ? existing : created;
	}

	@Override
	public InetSocketAddress remoteAddress() {
		return (InetSocketAddress) channel.remoteAddress();
	}

	@Override
	public InetSocketAddress localAddress() {
		return (InetSocketAddress) channel.localAddress();
	}

	@Override
	public void send(Object message, boolean sent) throws RemotingException {
		ChannelFuture future = channel.writeAndFlush(message);
		if (sent) {
			// Only a waiting send reads the url's timeout, 3000 ms by default;
			// awaitUninterruptibly ignores interrupts and returns false when the write isn't done
			// in time.
			int timeout = url.getParameter("timeout", Constants.Default_Timeout);
			if (!future.awaitUninterruptibly(timeout)) {
				throw new TimeoutException("Failed to send message " + message + " to " + remoteAddress()
						+ " in timeout(" + timeout + "ms)");
			}
		}
	}

	@Override
	public void close() {
		channel.close();
	}

	@Override
	public boolean isClosed() {
		// Not active covers both a channel not yet connected and one already closed.
		return !channel.isActive();
	}
}
