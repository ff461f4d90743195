/*
 * Base ExchangeHandler whose callbacks do nothing, so subclasses override only what they need;
 * reply returns null rather than a stage.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.exception.RemotingException;

import java.util.concurrent.CompletionStage;

public class ExchangeHandlerAdapter implements ExchangeHandler {

	@Override
	public void connected(Channel channel) throws RemotingException {
	}

	@Override
	public void received(Channel channel, Object message) throws RemotingException {
	}

	@Override
	public CompletionStage<Object> reply(ExchangeChannel channel, Object request) throws RemotingException {
		return null;
	}
}
