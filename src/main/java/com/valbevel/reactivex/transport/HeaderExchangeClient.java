/*
 * Pairs requests with replies by message id over any Channel. request registers a future in the
 * shared Pending map under a new id, arms a timer and sends. received, called by
 * HeaderExchangeHandler for each reply, then completes that future and removes it. Instances are
 * thin wrappers around a channel and hold no state of their own, so creating a new one for each
 * event is enough.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.exception.RemotingException;
import com.valbevel.exception.TimeoutException;
import com.valbevel.telnet.cmd.Command;
import com.valbevel.utils.Maps;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Requests and replies over a channel: a reply completes the waiting request of its id.
 */
public class HeaderExchangeClient implements ExchangeClient {

	/**
	 * Static so that a reply finds its future whichever wrapper sent the request; ids come from
	 * Message's JVM-wide counter, so they don't collide across channels.
	 */
	private static final Map<Long, CompletableFuture<Object>> Pending = Maps.newConcurrentMap();

	private final Channel channel;

	public HeaderExchangeClient(Channel channel) {
		this.channel = channel;
	}

	@Override
	public CompletableFuture<Object> request(Command request, int timeout, Executor executor)
			throws RemotingException {
		Message message = request.toMessage();
		CompletableFuture<Object> future = new CompletableFuture<>();
		// Registered before sending so that a reply arriving at once still finds it; any
		// completion, whether reply, error or timeout, removes it.
		Pending.put(message.getId(), future);
		future.whenComplete((result, error) -> Pending.remove(message.getId()));
		// Timer that fails the future with TimeoutException after timeout ms, for example 3000; if
		// a reply came first, completeExceptionally does nothing.
		CompletableFuture.delayedExecutor(timeout, TimeUnit.MILLISECONDS)
				.execute(() -> future.completeExceptionally(new TimeoutException("Waiting server-side response timeout. "
						+ "timeout: " + timeout + " ms, request: " + request + ", channel: " + remoteAddress())));
		channel.send(message);
		// With an executor, callers get a dependent future that completes on that executor, so
		// their stages run there instead of on the thread that completed the original.
		return executor == null ? future : future.whenCompleteAsync((result, error) -> {
		}, executor);
	}

	/**
	 * completes the request of the reply's id with its data, or with its data as the error
	 */
	static void received(Message reply) {
		// Removing first means a late or repeated reply, arriving after a timeout or after another
		// reply, finds nothing and is dropped.
		CompletableFuture<Object> future = Pending.remove(reply.getId());
		if (future == null) {
			return;
		}
		if (reply.getStatus() == 0) {
			future.complete(reply.getData());
		} else {
			future.completeExceptionally(new RemotingException(String.valueOf(reply.getData())));
		}
	}

	/**
	 * a command goes as a one-way request, anything else as it is
	 */
	@Override
	public void send(Object message, boolean sent) throws RemotingException {
		// A Command is wrapped in a one-way request with a fresh id, so no reply is expected or
		// waited for.
		channel.send(message instanceof Command ? Message.forRequest().setData(message) : message, sent);
	}

	@Override
	public InetSocketAddress remoteAddress() {
		return channel.remoteAddress();
	}

	@Override
	public InetSocketAddress localAddress() {
		return channel.localAddress();
	}

	@Override
	public void close() {
		channel.close();
	}

	@Override
	public boolean isClosed() {
		return channel.isClosed();
	}
}
