/*
 * Immutable reply carrying an int code and data; success is the only factory, and it uses code 0.
 */
package com.valbevel.entity;

public class Result {

	private final int code;

	private final Object data;

	private Result(int code, Object data) {
		this.code = code;
		this.data = data;
	}

	public static Result success(Object data) {
		return new Result(0, data);
	}

	public int getCode() {
		return code;
	}

	public Object getData() {
		return data;
	}
}
