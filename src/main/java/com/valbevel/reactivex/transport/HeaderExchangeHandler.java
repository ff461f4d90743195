/*
 * Sits between the transport and an ExchangeHandler and sorts each incoming message by its option
 * bits; replies go to HeaderExchangeClient's pending futures, and two-way requests are answered
 * once the handler's stage completes.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.exception.RemotingException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Answers two-way requests with the handler's reply, hands one-way requests' data on to it, and
 * completes the waiting requests with the replies.
 */
public class HeaderExchangeHandler implements ChannelHandler {

	private static final Log logger = LogFactory.getLog(HeaderExchangeHandler.class);

	private final ExchangeHandler handler;

	public HeaderExchangeHandler(ExchangeHandler handler) {
		this.handler = handler;
	}

	@Override
	public void connected(Channel channel) throws RemotingException {
		handler.connected(new HeaderExchangeClient(channel));
	}

	@Override
	public void received(Channel channel, Object message) throws RemotingException {
		// A fresh wrapper for each event is enough because HeaderExchangeClient keeps its pending
		// state in a static map.
		ExchangeChannel exchangeChannel = new HeaderExchangeClient(channel);
		// The checks run in this order: a non-Message goes to the handler as it is; no REQUEST bit
		// means a reply; REQUEST with TWO_WAY needs an answer; REQUEST alone is one-way, so only
		// its data is passed on. Example: option 3 is answered, option 1 is handed on.
		Message request = message instanceof Message ? (Message) message : null;
		if (request == null) {
			handler.received(exchangeChannel, message);
		} else if (!request.hasOption(Message.REQUEST)) {
			HeaderExchangeClient.received(request);
		} else if (request.hasOption(Message.TWO_WAY)) {
			reply(exchangeChannel, request);
		} else {
			handler.received(exchangeChannel, request.getData());
		}
	}

	/**
	 * A throw from handler.reply becomes a failed stage, so the requester still gets a status-1
	 * reply instead of waiting for its timeout; a failure to send that reply is only logged.
	 */
	private void reply(ExchangeChannel channel, Message request) {
		CompletionStage<Object> result;
		try {
			result = handler.reply(channel, request.getData());
		} catch (Throwable e) {
			result = CompletableFuture.failedFuture(e);
		}
		result.whenComplete((data, error) -> {
			try {
				// status 1: the data is the error's message
				channel.send(error == null ? request.reply((byte) 0, data)
						: request.reply((byte) 1, String.valueOf(error.getMessage())));
			} catch (RemotingException e) {
				logger.warn("Failed to send the reply of " + request.getId() + ": " + e.getMessage(), e);
			}
		});
	}
}
