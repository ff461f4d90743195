/*
 * Helper that returns an already completed CompletableFuture; stages added to it without an
 * executor run at once on the calling thread.
 */
package com.valbevel.reactivex.future;

import java.util.concurrent.CompletableFuture;

public class Futures {

	/**
	 * a future already completed with the value
	 */
	public static <T> CompletableFuture<T> future(T value) {
		return CompletableFuture.completedFuture(value);
	}
}
