/*
 * Deprecated remote contract for the metrics operations. Its Boolean and Integer parameters can be
 * null, which lets callers omit values; the shared metrics service then fills in defaults.
 */
package com.valbevel.metrics.out.dubbo;

import com.valbevel.metrics.metas.MapMeta;

import java.util.List;

@Deprecated
public interface MetricsService {

	/**
	 * ThreadDump
	 * 
	 * @param monitors
	 * @param synchronizers
	 * @return
	 */
	public String threadDump(Boolean monitors, Boolean synchronizers);

	/**
	 * dump the metrics
	 * 
	 * @param machine
	 * @return
	 */
	public List<MapMeta> metricsDump(String machine);

	/**
	 * get the cpu profile
	 * 
	 * @param duration
	 * @param frequency
	 * @param state
	 * @return
	 */
	public String cpuProfile(Integer duration, Integer frequency, Thread.State state);
}
