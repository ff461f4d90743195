/*
 * Chooses one item on each select from the list last given to onRefresh.
 */
package com.valbevel.loadbalance;

import java.util.List;

public interface LoadBalance<T> {

	/**
	 * the items to choose from
	 */
	void onRefresh(List<T> items);

	T select();
}
