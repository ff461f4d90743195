package com.valbevel.telnet.transport;

import com.valbevel.reactivex.transport.ChannelHandler;
import com.valbevel.reactivex.transport.Message;
import com.valbevel.registry.URL;

public class TelnetCodec extends StringCodec {

	public TelnetCodec(URL url, ChannelHandler handler) {
		super(url, handler);
	}
	
	/**
	 * Output reads "out -id 5 -status 0 -option 2 -data ...". CommandParser reads this back as
	 * command "out" with those options; a payload containing spaces becomes several -data values
	 * that getString rejoins.
	 */
	@Override
	protected String encode(Message message) {
		long id = message.getId();
		byte status = message.getStatus();
		byte option = message.getOption();
		String data = super.encode(message);
		return "out -id " + id + " -status " + status + " -option "+ option +" -data " + data;
	}

}
