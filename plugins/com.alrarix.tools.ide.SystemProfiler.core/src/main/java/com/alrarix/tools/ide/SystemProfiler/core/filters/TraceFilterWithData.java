package com.alrarix.tools.ide.SystemProfiler.core.filters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * An abstract implementation of a trace filter in which the filter state itself
 * is kept in a set of data that is referenced by a string. Implementors
 * of this class are expected to implement their logic based on the description
 * provided with the data. The 'clone()' and 'combine()' methods of the
 * ITraceFilterWithData are not implemented.
 * 
 */
public abstract class TraceFilterWithData extends TraceFilter 
	implements ITraceFilterWithData {
	
	/**
	 * String == data reference; Object[] the data itself. Each element
	 * of the array must implement equals() and hashCode() so that combining
	 * trace filters can work.
	 */
	private Map data = new HashMap();
	
	/**
	 * No-arg constructor for use when subclassing this class.
	 */
	public TraceFilterWithData() {
		
	}
	
	/**
	 * A convenience constructor for creating a filter with one data reference.
	 * @param key The data reference.
	 * @param filterData The data itself.
	 */
	public TraceFilterWithData(String key, Object[] filterData) {
		// The array is stored as given, not copied.
		data.put(key, filterData);
	}

	/**
	 * @param key The data reference
	 * @return The data associated with the reference, or null if no such
	 * data exists.
	 */
	public Object[] getFilterData(String key) {
		return (Object[])data.get(key);
	}
	
	/**
	 * Sets the data associated with the given reference.
	 * @param key The data reference.
	 * @param filterData the data itself.
	 */
	protected void setFilterData(String key, Object[] filterData) {
		data.put(key, filterData);
	}
	
	/**
	 * Adjusts the filter data for the given data reference.
	 * @param newData The new data
	 * @param key The reference to which the data corresponds.
	 * @param adjustmentType 1 (addition), 2 (deletion) or 4 (replacement). On addition the
	 * given data is added to the data already associated with the reference. On deletion
	 * the data will be removed from the existing set of data. On replacement the
	 * old data will be replaced with the given data. Other values are ignored.
	 * @param filteringScope The scope to filter using.
	 */
	public void adjustFilterData(Object[] newData, String key, int adjustmentType,
			int filteringScope) {
		switch (adjustmentType) {
		case 1:
			// Addition merges through a HashSet, so duplicates collapse and order is lost. For
			// example, existing [a, b] plus [b, c] stores {a, b, c}. A missing key starts from an
			// empty set.
			Set results = data.get(key) == null ? new HashSet() : new HashSet(Arrays.asList((Object[])data.get(key)));
			for (int i = 0; i < newData.length; i++) {
				results.add(newData[i]);
			}
			data.put(key, results.toArray());
			break;
		case 2:
			// Deletion keeps the elements not equal to any in newData, so [a, b, c] minus [b]
			// stores [a, c]. A missing key stores an empty array.
			results = data.get(key) == null ? new HashSet() : new HashSet(Arrays.asList((Object[])data.get(key)));
			Iterator it = results.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				for (int i = 0; i < newData.length; i++) {
					if (newData[i].equals(obj)) {
						it.remove();
						break;
					}
				}
			}
			data.put(key, results.toArray());
			break;
		case 4:
			// Replacement stores the caller's array itself, so later changes to that array show
			// through.
			data.put(key, newData);
			break;
		}
	}
    
    /**
     * Collapses the given filter data into this one. In general, if two different identifiers in
     * the given filter data are the same object, then their definitions are combined. 
     * @param filter The filter to combine into this one.
     */
    public abstract void combine(ITraceFilterWithData filter);
    
    /**
     * @return A duplicate of this trace filter.
     * @see java.lang.Object#clone()
     */
    public abstract Object clone();

}
