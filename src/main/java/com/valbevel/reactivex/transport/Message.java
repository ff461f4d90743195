/*
 * Mutable message with fluent setters; forRequest and reply are the two ways the transport builds
 * one, and hasOption tests its bit flags.
 */
package com.valbevel.reactivex.transport;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A request or a reply. The option bits: REQUEST (a reply has none), TWO_WAY (a reply is
 * awaited, and a reply carries it), EVENT (a heartbeat). Status 0 is success, any other an error
 * whose data is its message.
 */
public class Message {

	public static final byte REQUEST = 1;

	public static final byte TWO_WAY = 2;

	public static final byte EVENT = 4;

	/**
	 * Shared by every message in the JVM; the first id is 1, and replies reuse the request's id
	 * instead of taking a new one.
	 */
	private static final AtomicLong Ids = new AtomicLong();

	private long id;

	private byte status;

	private byte option;

	private Object data;

	/**
	 * a one-way request with a new id
	 */
	public static Message forRequest() {
		return new Message().setId(Ids.incrementAndGet()).setOption(REQUEST);
	}

	/**
	 * the reply to this request: its id and option bits, REQUEST cleared
	 */
	public Message reply(byte status, Object data) {
		// Only REQUEST is cleared and the other bits are kept: a heartbeat request with option 7
		// gets a reply with option 6.
		return new Message().setId(id).setOption((byte) (option & ~REQUEST)).setStatus(status).setData(data);
	}

	public Message addOption(byte option) {
		this.option |= option;
		return this;
	}

	/**
	 * True when any bit of the mask is set, so hasOption(3) holds for a one-way request with
	 * option 1.
	 */
	public boolean hasOption(byte option) {
		return (this.option & option) != 0;
	}

	public long getId() {
		return id;
	}

	public byte getStatus() {
		return status;
	}

	public byte getOption() {
		return option;
	}

	public Object getData() {
		return data;
	}

	public Message setId(long id) {
		this.id = id;
		return this;
	}

	public Message setStatus(byte status) {
		this.status = status;
		return this;
	}

	/**
	 * Replaces all the bits, unlike addOption, which ORs them in.
	 */
	public Message setOption(byte option) {
		this.option = option;
		return this;
	}

	public Message setData(Object data) {
		this.data = data;
		return this;
	}
}
