/*
 * Supplies one channel's encoder and decoder as Netty handlers.
 */
package com.valbevel.reactivex.transport;

/**
 * The Netty encoder and decoder of one channel.
 */
public interface NettyCodec {

	io.netty.channel.ChannelHandler getEncoder();

	io.netty.channel.ChannelHandler getDecoder();
}
