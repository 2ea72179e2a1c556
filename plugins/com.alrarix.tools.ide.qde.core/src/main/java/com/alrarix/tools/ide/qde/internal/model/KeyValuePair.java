/*
 * Holds a string key and value on top of Pair and renders them as a dash-prefixed option.
 */
package com.alrarix.tools.ide.qde.internal.model;

import com.alrarix.tools.utils.elements.Pair;

public class KeyValuePair extends Pair {
	
	private boolean spaceSeparated= false;
	
	public KeyValuePair(String key, String value) {
		super(key, value);
	}
	
	public KeyValuePair(String key, String value, boolean spaceSeparated) {
		super(key, value);
		this.spaceSeparated= spaceSeparated;
	}
	
	public String getKey() {
		return (String)getFirst();
	}

	public String getValue() {
		return (String)getSecond();
	}

	public void separateWithSpace(boolean yes) {
		spaceSeparated= yes;
	}
	
	public boolean separatedWithSpace() {
		return spaceSeparated;
	}
	
	public boolean hasSameKey(KeyValuePair other) {
		// Two keys count as the same when both are null or when they are equal strings.
		return compareStrings(getKey(), other.getKey());
	}

	private boolean compareStrings(String s1, String s2) {
		if (s1 != null)	return s1.equals(s2);
		if (s2 == null)	return true;
		return false;
	}
	
	/**
	 * e.g. key "o" and value "out" give "-o out" when space-separated and "-oout" otherwise; a
	 * null key gives only the value, and when both are null the result is "".
	 */
	public String toString() {
		StringBuffer sb= new StringBuffer();
		if (getKey() != null) {
			sb.append('-');
			sb.append(getKey());
			if (spaceSeparated) {
				sb.append(' ');
			}
		}
		if (getValue() != null)
			sb.append(getValue());
		return sb.toString();
	}
}
