/*
 * Checked failure that the transport's channels and handlers declare when sending or handling
 * messages.
 */
package com.valbevel.exception;

public class RemotingException extends Exception {

	private static final long serialVersionUID = 1L;

	public RemotingException(String message) {
		super(message);
	}
}
