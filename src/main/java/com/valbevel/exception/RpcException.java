/*
 * Unchecked exception carrying an int code with its message and cause; getCode returns the code.
 */
package com.valbevel.exception;

public class RpcException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public RpcException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
