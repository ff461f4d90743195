/*
 * A Netty line codec for text sessions. The encoder writes each outbound object as one UTF-8 line
 * ending in CRLF, and the decoder splits inbound bytes on LF into trimmed strings. The protected
 * encode and decode hooks decide what a line contains, so a subclass can change the content and
 * keep the framing.
 */
package com.valbevel.telnet.transport;

import com.valbevel.reactivex.transport.ChannelHandler;
import com.valbevel.reactivex.transport.Message;
import com.valbevel.reactivex.transport.NettyCodec;
import com.valbevel.registry.URL;

import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.CharsetUtil;

/**
 * Text lines: written with "\r\n", read up to "\n" and trimmed; blank lines are skipped. A Message
 * is written as its data, anything else as its text; a line is handed on as a String.
 */
public class StringCodec implements NettyCodec {

	public StringCodec(URL url, ChannelHandler handler) {
	}

	@Override
	public io.netty.channel.ChannelHandler getEncoder() {
		return new MessageToByteEncoder<Object>() {
			@Override
			protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) {
				String line = msg instanceof Message ? StringCodec.this.encode((Message) msg) : String.valueOf(msg);
				out.writeCharSequence(line + "\r\n", CharsetUtil.UTF_8);
			}
		};
	}

	@Override
	public io.netty.channel.ChannelHandler getDecoder() {
		return new ByteToMessageDecoder() {
			/**
			 * Takes every complete line of the read at once, so that none is left in here when an
			 * upgrade swaps the codecs.
			 */
			@Override
			protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
				int end;
				// Each pass finds the next LF between the reader and writer index. Bytes after the
				// last LF stay buffered by ByteToMessageDecoder until a later read: "b\nc" yields
				// "b" and holds "c".
				while ((end = in.indexOf(in.readerIndex(), in.writerIndex(), (byte) '\n')) >= 0) {
					// The length runs through the LF inclusive, which moves the reader index past
					// it. trim then drops the CR and any padding spaces.
					String line = in.readCharSequence(end + 1 - in.readerIndex(), CharsetUtil.UTF_8).toString().trim();
					if (!line.isEmpty()) {
						out.add(StringCodec.this.decode(line));
					}
				}
			}
		};
	}

	protected String encode(Message message) {
		// Null data gives an empty string, so the encoder still sends a lone CRLF.
		return message.getData() == null ? "" : String.valueOf(message.getData());
	}

	protected Object decode(String line) {
		return line;
	}
}
