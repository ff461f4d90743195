/*
 * Deprecated Dubbo-exported implementation of MetricsService. It passes each call unchanged to the
 * shared MetricsComsService, so remote callers get the same null handling and defaults as the REST
 * API.
 */
package com.valbevel.metrics.out.dubbo;

import com.valbevel.metrics.metas.MapMeta;
import com.valbevel.metrics.out.service.MetricsComsService;

import java.util.List;

import org.apache.dubbo.config.annotation.DubboService;
import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
@DubboService
public class MetricsServiceImpl implements MetricsService {

	@Autowired
	private MetricsComsService metricsService;

	/**
	 * ThreadDump
	 * 
	 * @param monitors
	 * @param synchronizers
	 * @return
	 */
	public String threadDump(Boolean monitors, Boolean synchronizers) {
		return metricsService.threadDump(monitors, synchronizers);
	}

	/**
	 * dump the metrics
	 * 
	 * @param machine
	 * @return
	 */
	public List<MapMeta> metricsDump(String machine) {
		return metricsService.metricsDump(machine);
	}

	/**
	 * get the cpu profile
	 * 
	 * @param duration
	 * @param frequency
	 * @param state
	 * @return
	 */
	public String cpuProfile(Integer duration, Integer frequency, Thread.State state) {
		// Null values reach MetricsComsService as they are, and it fills in duration 10, frequency
		// 100 and state RUNNABLE.
		return metricsService.cpuProfile(duration, frequency, state);
	}

}
