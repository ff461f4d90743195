/*
 * Wraps one ExchangeClient so several holders can share it. Requests, sends and address lookups
 * pass straight through, while a counter tracks the holders. Each extra holder must call
 * incrementAndGetCount, and each holder calls close once; only the close that brings the count to
 * zero closes the wrapped client.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.exception.RemotingException;
import com.valbevel.telnet.cmd.Command;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A client shared by its users: it counts them, and the last close closes the client.
 */
public class ReferenceCountExchangeClient implements ExchangeClient {

	private final ExchangeClient client;

	/**
	 * Starts at 1 for the creator. A second holder's increment makes it 2, and it then takes two
	 * closes to reach 0.
	 */
	private final AtomicInteger referenceCount = new AtomicInteger(1);

	public ReferenceCountExchangeClient(ExchangeClient client) {
		this.client = client;
	}

	public int incrementAndGetCount() {
		return referenceCount.incrementAndGet();
	}

	@Override
	public void close() {
		// Only a decrement that reaches zero or below closes the wrapped client. With a count of
		// 2, the first close leaves 1 and does nothing.
		if (referenceCount.decrementAndGet() <= 0) {
			client.close();
		}
	}

	@Override
	public CompletableFuture<Object> request(Command request, int timeout, Executor executor)
			throws RemotingException {
		return client.request(request, timeout, executor);
	}

	@Override
	public void send(Object message, boolean sent) throws RemotingException {
		client.send(message, sent);
	}

	@Override
	public InetSocketAddress remoteAddress() {
		return client.remoteAddress();
	}

	@Override
	public InetSocketAddress localAddress() {
		return client.localAddress();
	}

	/**
	 * closed once its last user has closed it, though the connection may still be closing
	 */
	@Override
	public boolean isClosed() {
		// Also true when the wrapped client reports itself closed, whatever the count.
		return referenceCount.get() <= 0 || client.isClosed();
	}
}
