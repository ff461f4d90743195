/*
 * Stands before a handler in a chain and keeps heartbeats from reaching it.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.exception.RemotingException;

/**
 * Answers heartbeat requests and drops heartbeat replies; the rest goes on to the handler.
 */
public class HeartbeatHandler implements ChannelHandler {

	private final ChannelHandler handler;

	public HeartbeatHandler(ChannelHandler handler) {
		this.handler = handler;
	}

	@Override
	public void connected(Channel channel) throws RemotingException {
		handler.connected(channel);
	}

	@Override
	public void received(Channel channel, Object message) throws RemotingException {
		// An EVENT request gets a status-0 reply with no data whose option keeps EVENT and
		// TWO_WAY; an EVENT reply, lacking REQUEST, matches neither branch and is dropped.
		if (!(message instanceof Message && ((Message) message).hasOption(Message.EVENT))) {
			handler.received(channel, message);
		} else if (((Message) message).hasOption(Message.REQUEST)) {
			channel.send(((Message) message).reply((byte) 0, null));
		}
	}
}
