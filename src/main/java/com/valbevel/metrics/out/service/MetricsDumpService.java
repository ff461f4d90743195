/*
 * Keeps a private Dropwizard registry of JVM gauges and lists those whose names start with a
 * prefix, each one as a MapMeta.
 */
package com.valbevel.metrics.out.service;

import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.jvm.GarbageCollectorMetricSet;
import com.codahale.metrics.jvm.MemoryUsageGaugeSet;
import com.codahale.metrics.jvm.ThreadStatesGaugeSet;
import com.valbevel.metrics.metas.MapMeta;
import com.valbevel.utils.Maps;
import com.valbevel.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Dumps the JVM's memory, thread and GC gauges.
 */
@Service
public class MetricsDumpService {

	/**
	 * Private to this service, so only the three sets registered below are ever in it.
	 */
	private final MetricRegistry registry = new MetricRegistry();

	/**
	 * Registering a metric set prefixes each of its metric names with the given name, so every
	 * thread gauge starts with jvm.threads.
	 */
	public MetricsDumpService() {
		registry.register("jvm.memory", new MemoryUsageGaugeSet());
		registry.register("jvm.threads", new ThreadStatesGaugeSet());
		registry.register("jvm.gc", new GarbageCollectorMetricSet());
	}

	/**
	 * the gauges whose names start with name, all when it is empty
	 * 
	 * @param name
	 * @return
	 */
	public List<MapMeta> metricsDump(String name) {
		// getGauges returns a map sorted by name, so the list comes out in name order, and each
		// gauge is read at call time; for example, the prefix jvm.gc keeps only the GC gauges.
		return registry.getGauges(MetricFilter.startsWith(StringUtils.defaultString(name))).entrySet().stream()
				.map(gauge -> {
					Map<String, Object> values = Maps.newHashMap();
					values.put("value", gauge.getValue().getValue());
					return new MapMeta(gauge.getKey(), values);
				}).collect(Collectors.toList());
	}
}
