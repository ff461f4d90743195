/*
 * Exposes thread dumps, metrics dumps and CPU profiles over REST under /api/metrics. Optional
 * request parameters are turned into concrete values, every call is passed to MetricsComsService,
 * and each result is wrapped with Result.success.
 */
package com.valbevel.metrics.out.api;

import com.valbevel.annotation.Post;
import com.valbevel.annotation.RestService;
import com.valbevel.entity.Result;
import com.valbevel.metrics.out.service.MetricsComsService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The metrics api
 * 
 *
 */
@RestService(value = "MetricsApi", path = "/api/metrics")
public class MetricsApi {

	@Autowired
	private MetricsComsService metricsService;

	@Post("/thread/dump")
	public Result threadDump(Boolean monitors, Boolean synchronizers) {
		// A missing flag counts as false, so a request without parameters asks for a plain dump.
		boolean hasMonitors = monitors != null && monitors;
		boolean hasSynchronizers = synchronizers != null && synchronizers;
		return Result.success(metricsService.threadDump(hasMonitors, hasSynchronizers));
	}

	@Post("/metrics/dump")
	public Result metricsDump(String name) {
		return Result.success(metricsService.metricsDump(name));
	}

	/**
	 * get the cpu profile
	 * 
	 * @param duration
	 * @param frequency
	 * @param state
	 * @return
	 */
	@Post("/cpu/profile")
	public Result cpuProfile(Integer duration, Integer frequency, Thread.State state) {
		// Defaults: 10 seconds, 100 samples, and threads in the RUNNABLE state.
		if (duration == null) {
			duration = 10;
		}
		if (frequency == null) {
			frequency = 100;
		}
		// Only the upper bound is enforced: a request for 5000 is sent on as 1000, while duration
		// is passed on unchanged.
		if (frequency > 1000) {
			frequency = 1000;
		}
		if (state == null) {
			state = Thread.State.RUNNABLE;
		}
		return Result.success(metricsService.cpuProfile(duration, frequency, state));
	}
}
