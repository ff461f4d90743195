/*
 * Tests the line framing on an EmbeddedChannel, the telnet message form in both directions, and
 * TelnetUtils' column layout.
 */
package com.valbevel.telnet.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valbevel.reactivex.transport.Message;
import com.valbevel.telnet.cmd.Command;

import java.util.Arrays;

import org.junit.Test;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.CharsetUtil;

public class TelnetCodecTest {

	@Test
	public void readsEveryCompleteLineTrimmedAndSkipsBlanks() {
		EmbeddedChannel channel = new EmbeddedChannel(new StringCodec(null, null).getDecoder());
		// A padded line, a blank line, a bare-LF line and an unfinished "c" arrive in one read.
		// Two strings come out, and "c" waits for its line end.
		channel.writeInbound(Unpooled.copiedBuffer(" a \r\n\r\nb\nc", CharsetUtil.UTF_8));
		assertEquals("a", channel.readInbound());
		assertEquals("b", channel.readInbound());
		assertNull(channel.readInbound());
		channel.writeInbound(Unpooled.copiedBuffer("\r\n", CharsetUtil.UTF_8));
		assertEquals("c", channel.readInbound());
	}

	@Test
	public void carriesTheTextOfAMessageOnOneLine() {
		TelnetCodec codec = new TelnetCodec(null, null);
		String text = "a  b\\n -id 9\r\nc";
		String line = codec.encode(new Message().setId(5).setOption(Message.TWO_WAY).setStatus((byte) 1).setData(text));
		// Backslashes are doubled and CR and LF become \r and \n, so data holding its own "-id 9"
		// stays inside -data on one line and decodes back exactly.
		assertEquals("out -id 5 -status 1 -option 2 -data a  b\\\\n -id 9\\r\\nc", line);
		Message reply = (Message) codec.decode(line);
		assertEquals(5, reply.getId());
		assertEquals(1, reply.getStatus());
		assertEquals(2, reply.getOption());
		assertEquals(text, reply.getData());

		// A framed request's data is parsed into a Command; a bare command line with -id also
		// decodes to a Message.
		Message request = (Message) codec.decode("out -id 6 -status 0 -option 3 -data help cpu");
		assertEquals(Arrays.asList("cpu"), ((Command) request.getData()).getArgs());
		assertEquals(7, ((Message) codec.decode("cpu -id 7")).getId());
	}

	@Test
	public void alignsTheColumns() {
		assertEquals("cpu   Show Cpu info\r\nhelp  show all cmd.",
				TelnetUtils.toList(Arrays.asList(Arrays.asList("cpu", "Show Cpu info"), Arrays.asList("help", "show all cmd."))));
	}
}
