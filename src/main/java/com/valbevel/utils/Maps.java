/*
 * Factories for empty HashMap and ConcurrentHashMap instances whose type arguments are inferred at
 * the call site.
 */
package com.valbevel.utils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class Maps {

	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<>();
	}

	public static <K, V> ConcurrentHashMap<K, V> newConcurrentMap() {
		return new ConcurrentHashMap<>();
	}
}
