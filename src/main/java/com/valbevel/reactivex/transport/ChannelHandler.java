/*
 * Callbacks a transport makes when a channel becomes connected and for each message read from it.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.exception.RemotingException;

public interface ChannelHandler {

	void connected(Channel channel) throws RemotingException;

	void received(Channel channel, Object message) throws RemotingException;
}
