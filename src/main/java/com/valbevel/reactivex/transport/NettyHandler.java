/*
 * Bridges Netty callbacks to a ChannelHandler, passing the shared NettyChannel of each Netty
 * channel; @Sharable lets one instance serve every accepted or connected channel.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.registry.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import io.netty.channel.ChannelHandler.Sharable;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * Hands the events of Netty's channels to a ChannelHandler, and sends a heartbeat request when a
 * channel has been idle.
 */
@Sharable
class NettyHandler extends ChannelInboundHandlerAdapter {

	private static final Log logger = LogFactory.getLog(NettyHandler.class);

	private final URL url;

	private final ChannelHandler handler;

	NettyHandler(URL url, ChannelHandler handler) {
		this.url = url;
		this.handler = handler;
	}

	private NettyChannel channel(ChannelHandlerContext ctx) {
		return NettyChannel.getOrAddChannel(url, ctx.channel(), handler);
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		// The handler hears of the connection before later handlers in the pipeline get
		// channelActive.
		handler.connected(channel(ctx));
		super.channelActive(ctx);
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		// msg is passed on as it was decoded and isn't forwarded further down the pipeline.
		handler.received(channel(ctx), msg);
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		// An IdleStateEvent comes from the client's IdleStateHandler; the heartbeat is a TWO_WAY
		// EVENT request with a new id, and any other event continues down the pipeline.
		if (evt instanceof IdleStateEvent) {
			channel(ctx).send(Message.forRequest().addOption((byte) (Message.TWO_WAY | Message.EVENT)));
		} else {
			super.userEventTriggered(ctx, evt);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		// Only logs the exception; the channel is left open.
		logger.warn("channel " + ctx.channel() + ": " + cause.getMessage(), cause);
	}
}
