/*
 * Handler for an exchange: besides handling a connect and one-way messages, it computes the data
 * of the reply to each two-way request.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.exception.RemotingException;

import java.util.concurrent.CompletionStage;

public interface ExchangeHandler extends ChannelHandler {

	/**
	 * the reply's data to a two-way request
	 */
	CompletionStage<Object> reply(ExchangeChannel channel, Object request) throws RemotingException;
}
