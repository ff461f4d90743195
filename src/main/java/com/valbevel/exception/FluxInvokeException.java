/*
 * Unchecked exception built from a message and a cause, both kept by RuntimeException.
 */
package com.valbevel.exception;

public class FluxInvokeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FluxInvokeException(String message, Throwable cause) {
		super(message, cause);
	}
}
