/*
 * Keeps a named tree of settings in memory, where each node holds sorted maps of child nodes and
 * of values keyed by string. Values are stored as given (strings, boxed primitives, or copied
 * lists), and the typed getters convert on read: they use a stored number or boolean directly and
 * otherwise parse its string form. Child nodes are made only through createSubSettings, which
 * refuses a duplicate name.
 */
package com.alrarix.tools.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Standard Java-based implementation of {@link ISettings}
 */
public class BasicSettings implements ISettings {
	/**
	 * Factory for standard Java-based BasicSettings model objects
	 */
	public static final class Factory implements ISettings.Factory<ISettings> {
		public BasicSettings create(String name) {return new BasicSettings(name);}
	};
	
	private final String name;
	
	/**
	 * Tree maps keep keys sorted, so getSubSettings() yields children in name order, as a live
	 * view of the map's values.
	 */
	private final Map<String, ISettings> subs = Maps.newTreeMap();
	private final Map<String, Object> values = Maps.newTreeMap();
	
	/**
	 * Creates a new basic settings object.
	 * 
	 * @param name name for this set of settings
	 */
	public BasicSettings(String name) {
		this.name = name;
	}
	
	public String getName() {return name;}
	
	public ISettings createSubSettings(String name) {
		// A duplicate name throws instead of replacing, so an existing child and its values
		// survive.
		if (subs.containsKey(name))
			throw new IllegalArgumentException("sub-settings already exist: " + name); //$NON-NLS-1$

		final ISettings result = new BasicSettings(name);
		subs.put(name, result);
		return result;
	}
	
	public ISettings getSubSettings(String key) {return subs.get(key);}
	
	public Iterable<? extends ISettings> getSubSettings() {
		return subs.values();
	}
	
	public String get(String key) {
		final Object result = values.get(key);
		// Missing keys give null; any other value gives its string form, e.g. a stored int 5 gives
		// "5".
		return (result == null) ? null : String.valueOf(result);
	}
	
	public Iterable<String> getMany(String key) {
		// Returns the list copied when it was put, or null when the key is absent.
		return (Iterable<String>) values.get(key);
	}
	
	public boolean getBoolean(String key) {
		final Object result = values.get(key);
		// A missing key becomes "null", which parses to false; a stored string "TRUE" parses to
		// true.
		return (result instanceof Boolean) ? ((Boolean) result) : Boolean.valueOf(String.valueOf(result));
	}
	
	public int getInt(String key) {
		final Object result = values.get(key);
		// A stored double 3.9 truncates to 3, a string "7" parses to 7, and a missing key throws
		// NumberFormatException on "null".
		return (result instanceof Number) ? ((Number) result).intValue() : Integer.valueOf(String.valueOf(result));
	}
	
	public long getLong(String key) {
		final Object result = values.get(key);
		return (result instanceof Number) ? ((Number) result).longValue() : Long.valueOf(String.valueOf(result));
	}
	
	public float getFloat(String key) {
		final Object result = values.get(key);
		return (result instanceof Number) ? ((Number) result).floatValue() : Float.valueOf(String.valueOf(result));
	}
	
	public double getDouble(String key) {
		final Object result = values.get(key);
		return (result instanceof Number) ? ((Number) result).doubleValue() : Double.valueOf(String.valueOf(result));
	}
	
	public void put(String key, String value) {
		values.put(key, value);
	}
	
	public void put(String key, Iterable<String> value) {
		// Copied, so later changes to the caller's iterable do not show here.
		values.put(key, Lists.newArrayList(value));
	}
	
	public void put(String key, String[] value) {
		values.put(key, Lists.newArrayList(value));
	}
	
	public void put(String key, boolean value) {
		values.put(key, value);
	}
	
	public void put(String key, int value) {
		values.put(key, value);
	}
	
	public void put(String key, long value) {
		values.put(key, value);
	}
	
	public void put(String key, float value) {
		values.put(key, value);
	}
	
	public void put(String key, double value) {
		values.put(key, value);
	}

}
