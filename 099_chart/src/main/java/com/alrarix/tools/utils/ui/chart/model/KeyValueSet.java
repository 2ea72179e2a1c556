/*
 * Holds chart values under keys kept in TreeMap order, which is either the keys' natural order or
 * the order of one of the nested comparators. Adding to an existing key sums the values, updating
 * replaces them, and both can raise a running maximum. Every read and write locks the current map.
 * Index lookups first copy the keys or values into an array in key order.
 */
package com.alrarix.tools.utils.ui.chart.model;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * Class to hold a set of values indexed by keys
 */
public class KeyValueSet extends DataSet implements IKeySet
{
	private TreeMap fTreeMap; // key -> KeyValue
    /**
     * Running maximum: it starts at 0, only rises on add or update, and goes back to 0 only in
     * clear, so a set of all-negative values reports 0.
     */
    private double fMaxValue;

	public static class StringNumberComparator implements Comparator
	{

		/**
		 * Orders numeric strings by their parsed value, so "10" sorts after "9". If either key is
		 * not a String or does not parse, the pair compares as equal, and a TreeMap then treats
		 * the two keys as one entry.
		 */
		public int compare(Object o1, Object o2)
		{
			try
			{
				String s1 = (String) o1;
				String s2 = (String) o2;
				double d1 = Double.parseDouble(s1);
				double d2 = Double.parseDouble(s2);
				return Double.compare(d1,d2);
			}
			catch (ClassCastException e)
			{
			} 
			catch (NumberFormatException e)
			{
			} 
			return 0;
		}
		
	}
	/**
	 * Compares quarter labels by their place in the given array, ignoring case.
	 */
	public static class QuarterComparator extends KeyValueSet.KeysComparator
	{
		public static final String NUMBER_QUARTERS[] = { "1", "2", "3", "4" };
		public static final String ROMAN_QUARTERS[] = { "I", "II", "III", "IV" };
		public static final String TEXT_QUARTERS[] = { "First", "Second", "Third", "Fourth" };

		public QuarterComparator(String strings[])
		{
			super(strings, true);
		}
	
	}
	public static class KeysComparator implements Comparator
	{
		private static final String NO_KEYS[] = new String[0];
		private String[] fKeys;
		private boolean fIgnoreCase;

		public KeysComparator(String[] keys, boolean ignoreCase)
		{
			fKeys = (keys == null)?NO_KEYS:keys;
			fIgnoreCase = ignoreCase;
		}
		
		/**
		 * Returns the 1-based position of akey in the list, or 0 when it is absent. Keys that are
		 * not listed therefore sort before every listed key and tie with each other.
		 */
		int getKeyIndex(String akey)
		{
			for (int j=0;j<fKeys.length;j++)
			{
				if ((fIgnoreCase) && (fKeys[j].equalsIgnoreCase(akey)))
				{
					return j+1;
				}
				if (fKeys[j].equals(akey))
				{
					return j+1;
				}
				
			}
			return 0;
		}
		
		/**
		 * Example with ROMAN_QUARTERS: compare("II", "IV") gives 2 - 4 = -2, so II sorts first.
		 */
		public int compare(Object obj1, Object obj2)
		{
			String s1 = (String) obj1;
			String s2 = (String) obj2;
			
			int i1 = getKeyIndex(s1);
			int i2 = getKeyIndex(s2);
			return i1-i2;

		}		

	}
	public KeyValueSet(Comparator keysComparator)
	{
		fTreeMap = new TreeMap(keysComparator);
	}

	public KeyValueSet()
	{
		this(null);
	}

	/**
	 * Copies every entry into a new map ordered by keysComparator; a null comparator falls back to
	 * the keys' natural order.
	 */
	public void setComparator(Comparator keysComparator)
	{
		synchronized (fTreeMap)
		{
			TreeMap temp = new TreeMap(keysComparator);
			temp.putAll(fTreeMap);
			fTreeMap = temp;
		}
	}
	
	public void addValue(Comparable key, double value)
	{
		addValue(key,value,false);
	}
	
	/**
	 * Sums into any existing value: adding 2 to a key holding 3 stores a new KeyValue of 5. The
	 * event fires only after the lock is released.
	 */
	public void addValue(Comparable key, double value, boolean notify)
	{
		synchronized (fTreeMap)
		{
			KeyValue kv = (KeyValue) fTreeMap.get(key);
			if (kv == null)
				kv = new KeyValue(key, value);
			else
				kv = new KeyValue(key,kv.getValue()+value);
			fTreeMap.put(key,kv);
			fMaxValue = Math.max(fMaxValue,kv.getValue());
		}
		if (notify)
			fireChangeEvent();
	}

	/**
	 * Replaces the value outright, and the key need not exist yet.
	 */
	public void updateValue(Comparable key, double value, boolean notify)
	{
		synchronized (fTreeMap)
		{
			KeyValue kv = (KeyValue) fTreeMap.get(key);
			kv = new KeyValue(key,value);
			fTreeMap.put(key,kv);
			fMaxValue = Math.max(fMaxValue,kv.getValue());
		}
		if (notify)
			fireChangeEvent();
	}

	public double getMaxValue()
	{
		return fMaxValue;
	}
	
	
	public Comparable[] getKeys()
	{
		synchronized (fTreeMap)
		{
			return (Comparable[])fTreeMap.keySet().toArray(new Comparable[0]);
		}
	}

	public Comparable getKey(int index)
	{
		synchronized (fTreeMap)
		{
			if ((index < 0) || (index >= fTreeMap.size()))
				return null;
			return (Comparable)getKeys()[index];
		}
		
	}
	
	public int size()
	{
		return fTreeMap.size();
	}

    public void clear(boolean notify)
    {
    	synchronized (fTreeMap)
    	{
    		fTreeMap.clear();
    		fMaxValue = 0;
    	}
    	if (notify)
    		fireChangeEvent();
	}
	
	public KeyValue[] getKeyValues()
	{
		synchronized (fTreeMap)
		{
			return (KeyValue[])fTreeMap.values().toArray(new KeyValue[0]);
		}
	}
	
	
	public KeyValue getKeyValue(Comparable key)
	{
		synchronized (fTreeMap)
		{
			return (KeyValue)fTreeMap.get(key);
		}
	}
	
	public KeyValue getKeyValueAtIndex(int index)
	{
		synchronized (fTreeMap)
		{
			if ((index < 0) || (index >= fTreeMap.size()))
			return null;

			return (KeyValue)getKeyValues()[index];
		}
	}

	public IKeySet subSetFromKey(Comparable key1, Comparable key2)
	{
		synchronized (fTreeMap)
		{
            // order the keys so that key2 is the lower bound
            if ((fTreeMap.comparator() != null ? fTreeMap.comparator().compare(key2, key1) : key2.compareTo(key1)) >= 0)
            {
                Comparable k=key2;
                key2 = key1;
                key1 = k;
            }
            
			// The copy shares this comparator, but entries go straight into its map, so its
			// getMaxValue stays 0.
			KeyValueSet set=new KeyValueSet(fTreeMap.comparator());
			// subMap includes key2 and excludes key1, so on keys 1 to 5 a call with (2, 4) or (4,
			// 2) keeps 2 and 3.
			set.fTreeMap.putAll(fTreeMap.subMap(key2,key1));
			
			return set;
		}
	}

	public IKeySet subSetFromIndex(int fromIndex, int toIndex)
	{
		synchronized (fTreeMap)
		{
			KeyValueSet set=new KeyValueSet(fTreeMap.comparator());
			
			KeyValue kv[]=getKeyValues();
			// Both indices are inclusive and count in key order; an index outside the set throws.
			for (int i=fromIndex;i<=toIndex;i++)
				set.addValue(kv[i].getKey(),kv[i].getValue(),false);
			
			return set;
		}
	}

}
