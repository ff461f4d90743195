/*
 * Watches a connection for a String or Command whose name starts with "upgrade". When one arrives,
 * it puts a TelnetCodec's encoder and decoder at the front of the pipeline and removes the plain
 * "encoder", "decoder" and itself, so later traffic uses the "out" line format. The triggering
 * message is consumed and not passed on. Any other message goes on unchanged.
 */
package com.valbevel.telnet.transport;

import com.valbevel.reactivex.transport.ChannelHandler;
import com.valbevel.reactivex.transport.NettyChannel;
import com.valbevel.reactivex.transport.NettyCodec;
import com.valbevel.registry.URL;
import com.valbevel.telnet.cmd.Command;
import com.valbevel.utils.StringUtils;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;

public class UpgradeHandler extends ChannelDuplexHandler {
	
	private static final String Upgrade = "upgrade";
	
	private static final String Upgrade_OK = "upgrade OK!";
	
	private final URL url;

	/**
	 * 实际业务处理类
	 */
	private final ChannelHandler handler;
	
	public UpgradeHandler(URL url, ChannelHandler handler) {
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		String cmd = null;
		if(msg instanceof String || msg instanceof Command) {
			// A Command contributes its name; other message types leave cmd null and pass through.
			cmd = msg instanceof String ? (String)msg : ((Command)msg).getCommand();
		}
		
		// The prefix match is what lets a client that receives "upgrade OK!" swap its own codecs
		// without replying, because only the exact "upgrade" sends a reply.
		if(cmd != null && StringUtils.startsWith(cmd, Upgrade)) {
			NettyCodec codec = new TelnetCodec(getUrl(), getHandler());
			ctx.channel().pipeline().addFirst("upgrade-encoder", codec.getEncoder());
			// Added with addFirst after the encoder, so the decoder ends up at the very front of
			// the pipeline.
			ctx.channel().pipeline().addFirst("upgrade-decoder", codec.getDecoder());
			ctx.channel().pipeline().remove("encoder");
			ctx.channel().pipeline().remove("decoder");
			// Removing itself means later lines, including another "upgrade", are never checked
			// again.
			ctx.channel().pipeline().remove("upgrader");
			
			if(Upgrade.equals(cmd)) {
				// The reply is written after the pipeline change, so it goes out through the newly
				// installed encoder.
				NettyChannel channel = NettyChannel.getOrAddChannel(url, ctx.channel(), this.handler);
				channel.send(Upgrade_OK);
			}
		}else {
			super.channelRead(ctx, msg);
		}
	}

	public URL getUrl() {
		return url;
	}

	public ChannelHandler getHandler() {
		return handler;
	}
	
}
