package com.valbevel.telnet.transport;

import com.valbevel.reactivex.transport.ChannelHandler;
import com.valbevel.reactivex.transport.Message;
import com.valbevel.registry.URL;
import com.valbevel.telnet.cmd.Command;
import com.valbevel.utils.StringUtils;

public class TelnetCodec extends StringCodec {

	private static final String Out = "out";

	private static final String Data = " -data ";

	public TelnetCodec(URL url, ChannelHandler handler) {
		super(url, handler);
	}
	
	/**
	 * Output reads "out -id 5 -status 0 -option 2 -data ...". CommandParser reads the options back;
	 * the payload is taken as it stands after " -data ", its line breaks escaped so that it stays
	 * one line.
	 */
	@Override
	protected String encode(Message message) {
		long id = message.getId();
		byte status = message.getStatus();
		byte option = message.getOption();
		String data = super.encode(message).replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
		return "out -id " + id + " -status " + status + " -option "+ option +" -data " + data;
	}

	/**
	 * An "out" line becomes its Message again: a request's payload is the command to run, a reply's
	 * its text. Any other line is a command, run as the request that its toMessage() makes.
	 */
	@Override
	protected Object decode(String line) {
		Command command = Command.parse(line);
		if (!Out.equals(command.getCommand())) {
			return command.toMessage();
		}
		Message message = Command.parse(StringUtils.substringBefore(line, Data)).toMessage();
		String data = unescape(StringUtils.substringAfter(line, Data));
		return message.setData(message.hasOption(Message.REQUEST) ? Command.parse(data) : data);
	}

	private static String unescape(String data) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (c == '\\' && i + 1 < data.length()) {
				c = data.charAt(++i);
				c = c == 'r' ? '\r' : c == 'n' ? '\n' : c;
			}
			text.append(c);
		}
		return text.toString();
	}

}
