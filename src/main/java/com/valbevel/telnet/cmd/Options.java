/*
 * An insertion-ordered set of Options keyed by name. The static initializer tries to open
 * LinkedHashMap's private head and tail fields so first() and last() can read the ends of the map
 * directly; when that fails, both fall back to iterating. last() is what Command.currentOption()
 * returns during parsing, so the order that add() keeps decides which option receives the next
 * parsed values.
 */
package com.valbevel.telnet.cmd;

import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Options implements Iterable<Option> {

	private static Field HEAD = null;
	private static Field TAIL = null;

	static {
		try {
			// head and tail are the map's first and last entries; reading them avoids walking the
			// whole map.
			HEAD = LinkedHashMap.class.getDeclaredField("head");
			HEAD.setAccessible(true);
			TAIL = LinkedHashMap.class.getDeclaredField("tail");
			TAIL.setAccessible(true);
		} catch (NoSuchFieldException | SecurityException | InaccessibleObjectException e) {
			// java.util is not open to this module: first() and last() walk the map instead.
			HEAD = null;
			TAIL = null;
		}
	}

	private LinkedHashMap<String, Option> map = new LinkedHashMap<>();

	/**
	 * A repeated name replaces the earlier Option and moves it to the end of the order.
	 */
	public Options add(Option option) {
		// A plain put on an existing key keeps its old position, so the remove is needed for
		// last() to return the re-added option. With "-a 1 -b -a 3" the order becomes b then a, 3
		// goes to the new a, and the earlier value 1 is gone.
		map.remove(option.getName());
		map.put(option.getName(), option);
		return this;
	}

	@SuppressWarnings("unchecked")
	public Option first() {
		if (HEAD == null) {
			// Without reflection the first value from iteration is the head.
			return map.isEmpty() ? null : map.values().iterator().next();
		}
		try {
			// The field holds null on an empty map, which gives null here.
			Map.Entry<String, Option> entry = (Map.Entry<String, Option>) HEAD.get(map);
			return entry != null ? entry.getValue() : null;
		} catch (IllegalArgumentException | IllegalAccessException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public Option last() {
		if (TAIL == null) {
			// Walks every entry to reach the tail, which costs time in proportion to the number of
			// options.
			Option last = null;
			for (Option option : map.values()) {
				last = option;
			}
			return last;
		}
		try {
			Map.Entry<String, Option> entry = (Map.Entry<String, Option>) TAIL.get(map);
			return entry != null ? entry.getValue() : null;
		} catch (IllegalArgumentException | IllegalAccessException e) {
			return null;
		}
	}

	public Option get(String name) {
		return map.get(name);
	}

	@Override
	public Iterator<Option> iterator() {
		return map.values().iterator();
	}

	public Long getLong(String name) {
		// An absent name gives null; conversion errors from Option propagate to the caller.
		Option option = map.get(name);
		if (option != null) {
			return option.getLong();
		}
		return null;
	}

	public Byte getByte(String name) {
		Option option = map.get(name);
		if (option != null) {
			return option.getByte();
		}
		return null;
	}

	public Boolean getBoolean(String name) {
		Option option = map.get(name);
		if (option != null) {
			return option.getBoolean();
		}
		return null;
	}

	public String getString(String name) {
		Option option = map.get(name);
		if (option != null) {
			return option.getString();
		}
		return null;
	}

	public Options addOption(String name, Object value) {
		// A null value produces an option with no values, because addValue ignores null.
		add(Option.of(name, value));
		return this;
	}

	@Override
	public String toString() {
		StringBuilder cmd = new StringBuilder();
		for (Option option : this) {
			cmd.append(option.toString()).append(" ");
		}
		return cmd.toString();
	}

	public LinkedHashMap<String, Option> getMap() {
		return map;
	}

	public Options setMap(LinkedHashMap<String, Option> map) {
		this.map = map;
		return this;
	}

}
