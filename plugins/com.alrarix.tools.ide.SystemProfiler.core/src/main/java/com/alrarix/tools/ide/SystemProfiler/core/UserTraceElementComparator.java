package com.alrarix.tools.ide.SystemProfiler.core;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/*
 * UserTraceElementComparator is an object that can be used to compare two ITraceElement objects.
 * Using setCompareMap, a <ITraceElement,Number> map must be provided, the ITraceElements
 * will then be compared using the values in the given map.
 */
public class UserTraceElementComparator implements Comparator {
	HashMap fCompareHashMap = null;
	public UserTraceElementComparator( HashMap compareMap ) {
		fCompareHashMap = new HashMap();
		if ( compareMap != null ) setCompareMap( compareMap );
	}
	
	public HashMap getCompareMap() {
		return new HashMap( fCompareHashMap );
	}
	
	/**
	 * The map is copied only if every key is an ITraceElement and every value a Number; otherwise
	 * the old map stays and false is returned.
	 */
	public boolean setCompareMap( HashMap map ) {
		Iterator it = map.keySet().iterator();
		while ( it.hasNext() ) {
			if ( !( it.next() instanceof ITraceElement ) ) return false;
		}
		it = map.values().iterator();
		while ( it.hasNext() ) {
			if ( !( it.next() instanceof Number ) ) return false;
		}
		fCompareHashMap = new HashMap( map );
		return true;
	}

	public int compare(Object o1, Object o2 ) {
		// Any non-ITraceElement argument sorts first.
		if ( !( o1 instanceof ITraceElement ) || !( o2 instanceof ITraceElement ) ) return -1;
		ITraceElement e1 = (ITraceElement)o1;
		ITraceElement e2 = (ITraceElement)o2;
		// Both elements must be keys of the compare map; their values are compared as ints.
		Number n1 = (Number)fCompareHashMap.get(e1);
		Number n2 = (Number)fCompareHashMap.get(e2);
		int i1 = n1.intValue();
		int i2 = n2.intValue();
		return ( i1 < i2 ) ? -1 : ( ( i1 > i2 ) ? 1 : 0 ); 
	}	
}
