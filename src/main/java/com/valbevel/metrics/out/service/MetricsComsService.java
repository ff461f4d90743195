/*
 * Single entry point behind both the REST API and the Dubbo service. It turns nullable arguments
 * into concrete values and passes each call to ThreadDumpService, MetricsDumpService or
 * CpuProfileService.
 */
package com.valbevel.metrics.out.service;

import com.valbevel.metrics.metas.MapMeta;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The metrics service shared by the rest api and dubbo
 * 
 *
 */
@Service
public class MetricsComsService {

	@Autowired
	private ThreadDumpService threadDumpService;
	
	@Autowired
	private MetricsDumpService metricsDumpService;
	
	@Autowired
	private CpuProfileService cpuProfileService;

	/**
	 * ThreadDump
	 * 
	 * @param monitors
	 * @param synchronizers
	 * @return
	 */
	public String threadDump(Boolean monitors, Boolean synchronizers) {
		// Null flags mean false, so a Dubbo caller that passes nulls gets a dump without monitor
		// or synchronizer details.
		boolean hasMonitors = monitors != null && monitors;
		boolean hasSynchronizers = synchronizers != null && synchronizers;
		return threadDumpService.threadDump(hasMonitors, hasSynchronizers);
	}
	
	/**
	 * dump the metrics
	 * 
	 * @param machine
	 * @return
	 */
	public List<MapMeta> metricsDump(String machine) {
		return metricsDumpService.metricsDump(machine); 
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
		if (duration == null) {
			duration = 10;
		}
		if (frequency == null) {
			frequency = 100;
		}
		// Frequency is capped but has no lower bound: 2000 becomes 1000, while 0 or a negative
		// value passes through unchanged. Duration is not checked at all.
		if (frequency > 1000) {
			frequency = 1000;
		}
		if (state == null) {
			state = Thread.State.RUNNABLE;
		}
		// Unboxing happens here, which is why every null had to be replaced above.
		return cpuProfileService.cpuProfile(duration, frequency, state);
	}
}
