/*
 * Holds load-balancing strategies; RandomLoad picks uniformly from the latest list.
 */
package com.valbevel.loadbalance;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class LoadBalances {

	/**
	 * Picks one item at random, null when there are none.
	 */
	public static class RandomLoad<T> implements LoadBalance<T> {

		/**
		 * volatile so that a refresh on one thread is seen by select on another; it starts empty,
		 * so select returns null before any refresh.
		 */
		private volatile List<T> items = Collections.emptyList();

		public static <T> LoadBalance<T> newLoadBalance() {
			return new RandomLoad<>();
		}

		@Override
		public void onRefresh(List<T> items) {
			this.items = items;
		}

		@Override
		public T select() {
			// Read once into a local so the check and the index use the same list; with 3 items,
			// nextInt(3) gives 0, 1 or 2.
			List<T> items = this.items;
			return items.isEmpty() ? null : items.get(ThreadLocalRandom.current().nextInt(items.size()));
		}
	}
}
