/*
 * Builds a mutable ArrayList from varargs; unlike Arrays.asList alone, the result can grow.
 */
package com.valbevel.utils;

import java.util.ArrayList;
import java.util.Arrays;

public class Lists {

	@SafeVarargs
	public static <E> ArrayList<E> newArrayList(E... elements) {
		return new ArrayList<>(Arrays.asList(elements));
	}
}
