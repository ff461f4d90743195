package com.valbevel.registry;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * protocol://host:port/path?key=value&..., the parameters in name order; immutable.
 */
public class URL {

	private final String protocol;

	private final String host;

	private final int port;

	private final String path;

	private final Map<String, String> parameters;

	public URL(String protocol, String host, int port, Map<String, String> parameters) {
		this(protocol, host, port, null, parameters);
	}

	public URL(String protocol, String host, int port, String path, Map<String, String> parameters) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path;
		// Copying into a TreeMap detaches the record from the caller's map and sorts the keys, so
		// toString lists parameters alphabetically. A null map or a null key throws
		// NullPointerException here.
		this.parameters = Collections.unmodifiableMap(new TreeMap<>(parameters));
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getAddress() {
		return host + ":" + port;
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	public boolean getParameter(String key, Boolean defaultValue) {
		String value = getParameter(key);
		// A missing key gives the default. Any text other than "true" (case ignored) gives false,
		// so "yes" gives false. A null default throws on unboxing when the key is missing.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public int getParameter(String key, int defaultValue) {
		String value = getParameter(key);
		// Unlike the boolean form, text that is not an integer throws NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	/**
	 * a copy with the parameter added
	 */
	public URL addParameter(String key, String value) {
		Map<String, String> parameters = new TreeMap<>(this.parameters);
		parameters.put(key, value);
		return new URL(protocol, host, port, path, parameters);
	}

	@Override
	public String toString() {
		StringBuilder url = new StringBuilder(protocol).append("://").append(getAddress());
		// The four-argument constructor leaves path null, so nothing follows the port.
		if (path != null) {
			url.append('/').append(path);
		}
		// The first parameter gets "?" and later ones "&". With no parameters, nothing is
		// appended.
		String separator = "?";
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			url.append(separator).append(parameter.getKey()).append('=').append(parameter.getValue());
			separator = "&";
		}
		return url.toString();
	}
}
