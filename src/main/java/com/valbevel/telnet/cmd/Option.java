/*
 * A named option with an ordered list of values. The typed getters convert only the first value,
 * while getString joins all values with spaces.
 */
package com.valbevel.telnet.cmd;

import com.valbevel.utils.Lists;
import com.valbevel.utils.StringUtils;

import java.util.List;

public class Option {
	private String name;
	private List<Object> values = Lists.newArrayList();

	/**
	 * Null is dropped, so an option given without a value keeps an empty list, and every getter
	 * then returns null.
	 */
	public Option addValue(Object value) {
		if(value != null) {
			values.add(value);
		}
		return this;
	}
	
	@Override
	public int hashCode() {
		// Equality and hash use only the name.
		return this.name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return this.name.equals(((Option)obj).name);
	}
	
	/**
	 * A Long is returned as is; any other value is parsed from its String form. "5" gives 5, and
	 * "abc" throws NumberFormatException.
	 */
	public Long getLong() {
		return values.isEmpty() ? null
			: Long.valueOf(values.get(0) instanceof Long ? (Long)values.get(0) 
					: Long.parseLong(String.valueOf(values.get(0))));
	}
	
	/**
	 * Byte.parseByte accepts only -128 to 127, so "200" throws NumberFormatException.
	 */
	public Byte getByte() {
		return values.isEmpty() ? null
			: Byte.valueOf(values.get(0) instanceof Byte ? (Byte)values.get(0) 
					: Byte.parseByte(String.valueOf(values.get(0))));
	}
	
	/**
	 * Boolean.parseBoolean gives true only for "true" in any case; "yes" or "1" give false.
	 */
	public Boolean getBoolean() {
		return values.isEmpty() ? null
			: Boolean.valueOf(values.get(0) instanceof Boolean ? (Boolean)values.get(0) 
					: Boolean.parseBoolean(String.valueOf(values.get(0))));
	}
	
	public String getString() {
		return values.isEmpty() ? null : StringUtils.join(values, " ");
	}
	
	@Override
	public String toString() {
		// "-name v1 v2"; with no values the text ends in "-name ".
		return "-" + name + " " + StringUtils.join(values, " ");
	}

	public static Option of(String name) {
		return new Option().setName(name);
	}

	public static Option of(String name, Object value) {
		return new Option().setName(name).addValue(value);
	}

	public String getName() {
		return name;
	}

	public List<Object> getValues() {
		return values;
	}

	public Option setName(String name) {
		this.name = name;
		return this;
	}

	public Option setValues(List<Object> values) {
		this.values = values;
		return this;
	}
}
