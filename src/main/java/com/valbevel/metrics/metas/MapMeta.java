/*
 * Serializable holder that pairs a metric name with a map of values; MetricsDumpService builds it
 * with a single "value" entry.
 */
package com.valbevel.metrics.metas;

import java.io.Serializable;
import java.util.Map;

/**
 * One metric: its name and its values.
 */
public class MapMeta implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Map<String, Object> values;

	public MapMeta(String name, Map<String, Object> values) {
		this.name = name;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
