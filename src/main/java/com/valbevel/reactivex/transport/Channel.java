/*
 * Transport-neutral view of one connection: its two endpoints, sending with an optional wait for
 * the write, and closing.
 */
package com.valbevel.reactivex.transport;

import com.valbevel.exception.RemotingException;

import java.net.InetSocketAddress;

public interface Channel {

	InetSocketAddress remoteAddress();

	InetSocketAddress localAddress();

	/**
	 * writes the message; with sent, waits until it has been written
	 */
	void send(Object message, boolean sent) throws RemotingException;

	/**
	 * Fire-and-forget: returns without waiting for the write to finish.
	 */
	default void send(Object message) throws RemotingException {
		send(message, false);
	}

	void close();

	boolean isClosed();
}
