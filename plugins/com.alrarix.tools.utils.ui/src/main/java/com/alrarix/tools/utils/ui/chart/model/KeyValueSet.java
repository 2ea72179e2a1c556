/*
 * Stores chart values by key in a TreeMap whose comparator fixes the key order, so index-based
 * access follows that order. Writes, reads and subsets synchronize on the map, and add and clear
 * can fire a change event after leaving the lock. fMaxValue tracks the largest value seen. The
 * nested comparators supply orders for quarter names, numeric strings and fixed key lists.
 */
package com.alrarix.tools.utils.ui.chart.model;

import java.util.Comparator;
import java.util.TreeMap;

public class KeyValueSet extends DataSet implements IKeySet {
	private TreeMap fTreeMap;
	private double fMaxValue;

	public KeyValueSet(Comparator comparator) {
		fTreeMap = new TreeMap(comparator);
	}

	public KeyValueSet() {
		this(null);
	}

	public void setComparator(Comparator comparator) {
		synchronized (fTreeMap) {
			// Rebuilding through putAll re-sorts the current entries under the new comparator;
			// keys that the new comparator treats as equal end up as one entry.
			TreeMap temp = new TreeMap(comparator);
			temp.putAll(fTreeMap);
			fTreeMap = temp;
		}
	}

	public void addValue(Comparable key, double value) {
		addValue(key, value, false);
	}

	public void addValue(Comparable key, double value, boolean notify) {
		KeyValue kv;
		synchronized (fTreeMap) {
			kv = (KeyValue) fTreeMap.get(key);
			if (kv == null) {
				kv = new KeyValue(key, value);
			} else {
				kv = new KeyValue(key, kv.getValue() + value);
			}
			fTreeMap.put(key, kv);
			fMaxValue = Math.max(fMaxValue, kv.getValue());
		}
		if (notify) {
			fireChangeEvent();
		}
	}

	public void updateValue(Comparable key, double value, boolean notify) {
		KeyValue kv;
		synchronized (fTreeMap) {
			kv = (KeyValue) fTreeMap.get(key);
			kv = new KeyValue(key, value);
			fTreeMap.put(key, kv);
			fMaxValue = Math.max(fMaxValue, kv.getValue());
		}
		if (notify) {
			fireChangeEvent();
		}
	}

	public double getMaxValue() {
		return fMaxValue;
	}

	public Comparable[] getKeys() {
		synchronized (fTreeMap) {
			return (Comparable[]) fTreeMap.keySet().toArray(new Comparable[0]);
		}
	}

	public Comparable getKey(int index) {
		synchronized (fTreeMap) {
			if (index >= 0 && index < fTreeMap.size()) {
				// getKeys copies every key on each call, so indexed access costs a full copy; the
				// nested lock on the same map is reentrant.
				return getKeys()[index];
			}
		}
		return null;
	}

	public int size() {
		return fTreeMap.size();
	}

	public void clear(boolean notify) {
		synchronized (fTreeMap) {
			fTreeMap.clear();
			fMaxValue = 0;
		}
		if (notify) {
			fireChangeEvent();
		}
	}

	public static class QuarterComparator extends KeysComparator {
		public static final String[] NUMBER_QUARTERS = new String[] { "1", "2", "3", "4" };
		public static final String[] ROMAN_QUARTERS = new String[] { "I", "II", "III", "IV" };
		public static final String[] TEXT_QUARTERS = new String[] { "First", "Second", "Third", "Fourth" };

		public QuarterComparator(String keys[]) {
			super(keys, true);
		}
	}

	public static class StringNumberComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			try {
				String s1 = (String) o1;
				String s2 = (String) o2;
				double d1 = Double.parseDouble(s1);
				double d2 = Double.parseDouble(s2);
				return Double.compare(d1, d2);
			} catch (ClassCastException e) {
			} catch (NumberFormatException e) {
			}
			// If either key is not a String or does not parse as a double, the pair compares as
			// equal, which a TreeMap treats as the same key.
			return 0;
		}
	}

	public static class KeysComparator implements Comparator {
		private static final String[] NO_KEYS = new String[0];

		private String[] fKeys;
		private boolean fIgnoreCase;

		public KeysComparator(String keys[], boolean ignoreCase) {
			fKeys = keys == null ? NO_KEYS : keys;
			fIgnoreCase = ignoreCase;
		}

		int getKeyIndex(String key) {
			for (int i = 0; i < fKeys.length; i++) {
				if (fIgnoreCase) {
					if (fKeys[i].equalsIgnoreCase(key)) {
						// Positions are 1-based so that 0 can mean the key is not listed.
						return i + 1;
					}
				} else {
					if (fKeys[i].equals(key)) {
						return i + 1;
					}
				}
			}
			return 0;
		}

		public int compare(Object o1, Object o2) {
			String s1 = (String) o1;
			String s2 = (String) o2;
			int i1 = getKeyIndex(s1);
			int i2 = getKeyIndex(s2);
			// Unlisted keys get index 0 and sort before all listed ones; with keys
			// {"I","II","III","IV"}, comparing "III" with "I" gives 3 - 1 = 2.
			return i1 - i2;
		}
	}

	public KeyValue[] getKeyValues() {
		synchronized (fTreeMap) {
			return (KeyValue[]) fTreeMap.values().toArray(new KeyValue[0]);
		}
	}

	public KeyValue getKeyValue(Comparable key) {
		synchronized (fTreeMap) {
			return (KeyValue) fTreeMap.get(key);
		}
	}

	public KeyValue getKeyValueAtIndex(int index) {
		synchronized (fTreeMap) {
			if (index >= 0 && index < fTreeMap.size()) {
				return getKeyValues()[index];
			}
		}
		return null;
	}

	public IKeySet subSetFromKey(Comparable key1, Comparable key2) {
		synchronized (fTreeMap) {
			Comparable k1 = key1;
			Comparable k2 = key2;
			// subMap needs the lower key first
			Comparator c = fTreeMap.comparator();
			// With keys 1..5 and bounds (4, 2), the pair is swapped to (2, 4); subMap then
			// includes 2 and 3 but excludes the upper key 4.
			if ((c == null ? key2.compareTo(key1) : c.compare(key2, key1)) < 0) {
				k1 = key2;
				k2 = key1;
			}
			KeyValueSet set = new KeyValueSet(fTreeMap.comparator());
			set.fTreeMap.putAll(fTreeMap.subMap(k1, k2));
			return set;
		}
	}

	public IKeySet subSetFromIndex(int fromIndex, int toIndex) {
		synchronized (fTreeMap) {
			KeyValueSet set = new KeyValueSet(fTreeMap.comparator());
			KeyValue kv[] = getKeyValues();
			for (int i = fromIndex; i <= toIndex; i++) {
				set.addValue(kv[i].getKey(), kv[i].getValue(), false);
			}
			return set;
		}
	}

}
