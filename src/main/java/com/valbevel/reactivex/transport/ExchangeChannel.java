/*
 * A Channel that also pairs requests with replies: request sends a Command and hands back a future
 * for the reply; HeaderExchangeClient implements it.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.exception.RemotingException;
import com.valbevel.telnet.cmd.Command;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface ExchangeChannel extends Channel {

	/**
	 * sends the command as a two-way request; the future completes with the reply's data, or fails
	 * with its error or after timeout milliseconds; on the executor when there is one
	 */
	CompletableFuture<Object> request(Command request, int timeout, Executor executor) throws RemotingException;
}
