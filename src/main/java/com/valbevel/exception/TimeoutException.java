/*
 * RemotingException raised when a write or a reply doesn't finish within its timeout.
 */
package com.valbevel.exception;

public class TimeoutException extends RemotingException {

	private static final long serialVersionUID = 1L;

	public TimeoutException(String message) {
		super(message);
	}
}
