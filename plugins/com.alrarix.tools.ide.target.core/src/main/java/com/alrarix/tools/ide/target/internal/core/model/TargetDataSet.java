/*
 * Keeps the history of values for one key of one element, ordered by refresh index in a TreeMap.
 * addData appends values but drops repeats, so a run of equal values keeps only its first and last
 * points, and it trims the oldest entries once the capacity is exceeded. Lookups find the value in
 * force at an index by falling back to the nearest earlier point. They use a sorted key array
 * cached in indexArray, which every change to the map clears. Most methods are synchronized on the
 * instance.
 */
package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataPoint;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/*
 * 	A ( partially ) searcheable list of values
 */
public class TargetDataSet implements ITargetDataSet {

	private final ITargetDataElement element;
	private final DataKey key;
	private final int capacity;
	private final IRefreshIndex creationIndex;
	/**
	 * Maps refresh index to value; keys must be mutually comparable IRefreshIndex objects, since
	 * both the TreeMap and Arrays.binarySearch order them.
	 */
	private TreeMap dataSet = new TreeMap();
	/**
	 * Sorted copy of the keys, rebuilt lazily. It must be set to null after every put or remove,
	 * or the index searches will see stale keys.
	 */
	private IRefreshIndex[] indexArray;
	/**
	 * Whether the previous addData call saw a change; this is used to report one extra change
	 * right after a change.
	 */
	private boolean changedLast;

	public TargetDataSet( ITargetDataElement element, DataKey key, IRefreshIndex creationIndex, int capacity ) {
		this.element = element;
		this.key = key;
		this.capacity = capacity;
		this.creationIndex = creationIndex;
	}

	/*
	 * Returns 0 if nothing was added, 1 if data appeared, 2 if data
	 * disappeared and 3 if the data changed.
	 */
	synchronized int addData( IRefreshIndex index, Object data ) {
		boolean changed = true;

		IRefreshIndex lastIndex = getLastIndex();
		Object lastData = null;
		int result = 0;

		if ( lastIndex != null ) {
			lastData = getData( lastIndex );
		}

		if ( data == null && lastData == null ) {
			return result;
		}

		if ( data == null || lastData == null ) {
			changed = true;
		} else {
			changed = !TargetElementInfo.isDataEqual( data, lastData );
		}

		synchronized( this ) {
			if ( changed ) {
				dataSet.put( index, data );
				indexArray = null;
			} else {
				// Don't need to update the data itself, but we do 
				// change the refresh index
				// if we are removing the last data point
				IRefreshIndex previousIndex = getPreviousIndex( lastIndex );
				Object prevData = null;

				if ( previousIndex != null ) {
					prevData = getData( previousIndex );
				}

				if ( prevData != null ) {
					IRefreshIndex ppi = getPreviousIndex( previousIndex );
					Object prevPrevData = null;

					if ( ppi != null ) {
						prevPrevData = getData( ppi );
					}

					// Remove the last value if we are adding the same data as 
					// the previous value. We only keep the first and last points of unchanged values.
					boolean lastMatch = TargetElementInfo.isDataEqual( lastData, prevData );

					if ( lastMatch ) {
						dataSet.remove( lastIndex );
						dataSet.put( index, data );
					} else {
						dataSet.put( index, data );
					}
					indexArray = null;
				} else {
					dataSet.put( index, data );
					indexArray = null;
				}
			}

			// An unchanged value right after a changed one is still reported as changed once; then
			// changedLast resets, so the next unchanged add reports 0.
			if ( !changed && changedLast ) {
				changedLast = false;
				changed = true;				
			} else {
				changedLast = changed;
			}
		}
		if ( changed ) {
			// Trimming runs only on a reported change: with capacity 3 and points at 1, 2, 3 and
			// 4, the point at 1 is removed. A capacity of zero or less means no limit.
			while ( capacity > 0 && dataSet.size() > capacity ) {
				dataSet.remove( dataSet.firstKey() );
				indexArray = null;
			}
			if ( lastData == null ) {
				result = 1;
			} else if ( data == null ){
				result = 2;
			} else {
				result = 3;
			}
		}

		return result;
	}

	public ITargetDataElement getElement() {
		return element;
	}

	public DataKey getKey() {
		return key;
	}


	public synchronized Object getData() {
		if (!dataSet.isEmpty()) {
			return dataSet.get(dataSet.lastKey());
		}
		return null;
	}

	/**
	 * An index between points gets the value of the nearest earlier point, so with points at 10
	 * and 20, index 15 gives the value at 10. An index before the first point gets the first
	 * point's value.
	 */
	public synchronized Object getData(IRefreshIndex index) {
		if (index == null) return null;
		Object data = dataSet.get(index);
		if (data == null && !dataSet.containsKey(index)) {
			IRefreshIndex prev = getPreviousIndex(index);
			if (prev == null)
				prev = getFirstIndex();
			if (prev == null)
				return null;			
			return dataSet.get(prev);
		} 
		return data;
	}

	/**
	 * The end is inclusive, because the range runs up to but excludes the first point after end:
	 * with points 10, 20 and 30, the range 10 to 20 counts 2. When no point follows end, the whole
	 * tail from start is counted.
	 */
	public synchronized int getNumPointsBetween(IRefreshIndex start, IRefreshIndex end) {
		IRefreshIndex next = getNextIndex( end );
		SortedMap subMap;
		if (next == null) {
			subMap = dataSet.tailMap(start);
		} else {
			subMap = dataSet.subMap(start, next);
		}
		return subMap.size();
	}

	public synchronized IDataPoint[] getDataPoints(IRefreshIndex start, IRefreshIndex end) {
		IRefreshIndex next = getNextIndex( end );
		SortedMap subMap;
		if (next == null) {
			subMap = dataSet.tailMap(start);
		} else {
			subMap = dataSet.subMap(start, next);
		}
		Set entries = subMap.entrySet();
		ArrayList holder = new ArrayList(entries.size());

		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			holder.add(new DataPoint(creationIndex, (IRefreshIndex) entry.getKey(), entry.getValue()));
		}
		return (IDataPoint[]) holder.toArray(new IDataPoint[holder.size()]);
	}


	/**
	 * A negative direction returns up to -direction points ending at start inclusive, a positive
	 * one returns up to direction points from start onward, and zero returns none. With points 10,
	 * 20 and 30, start 20 and direction -2, the result is 10 and 20.
	 */
	public synchronized IDataPoint[] getDataPoints( IRefreshIndex start, int direction) {

		if(direction==0)
			return new IDataPoint[0];

		SortedMap subMap;

		if(direction>0)
			subMap = dataSet.tailMap(start);
		else {
			IRefreshIndex next = getNextIndex(start);

			if(next==null) 
				subMap = dataSet;
			else
				subMap = dataSet.headMap( next );
		}

		int count = direction < 0 ? -direction : direction;

		Set entries = subMap.entrySet();

		ArrayList holder = new ArrayList( count );

		if ( direction <= 0 ) {
			// the last 'count' points up to and including 'start'
			Map.Entry[] entriesArr = (Map.Entry[])entries.toArray(new Map.Entry[entries.size()]); 

			for ( int i = Math.max( 0, entriesArr.length + direction ); i < entriesArr.length; i++ ) {
				holder.add( new DataPoint( creationIndex, (IRefreshIndex) entriesArr[i].getKey(), entriesArr[i].getValue() ) );
			}
		} else {
			Iterator iter = entries.iterator();
			for ( ; direction > 0 && iter.hasNext(); direction-- ) {
				Map.Entry entry = (Map.Entry) iter.next();
				holder.add( new DataPoint( creationIndex, (IRefreshIndex) entry.getKey(), entry.getValue() ) );
			}		
		}

		return (IDataPoint[]) holder.toArray(new IDataPoint[holder.size()]);
	}



	public synchronized IRefreshIndex getLastIndex() {
		if (!dataSet.isEmpty())
			return (IRefreshIndex) dataSet.lastKey();
		return null;
	}

	public synchronized IRefreshIndex getFirstIndex() {
		if (!dataSet.isEmpty())
			return (IRefreshIndex) dataSet.firstKey();
		return null;
	}

	/**
	 * Returns the first index strictly after the given one, or null; with indexes 10, 20 and 30,
	 * both 20 and 25 give 30.
	 */
	public IRefreshIndex getNextIndex( IRefreshIndex index ) {
		IRefreshIndex result = null;		
		IRefreshIndex[] arr = internalGetIndexes();
		int idx = Arrays.binarySearch( arr, index );

		if ( idx < 0 ) {
			// idx is -insertion point index	  
			idx = -idx - 1;
		} else {
			idx++;
		}

		if ( idx < arr.length ) {
			result = arr[idx];
		}

		return result;
	}

	/**
	 * Returns the last index strictly before the given one, or null; with indexes 10, 20 and 30,
	 * 20 gives 10 and 25 gives 20.
	 */
	public IRefreshIndex getPreviousIndex( IRefreshIndex index ) {
		IRefreshIndex result = null;		
		IRefreshIndex[] arr = internalGetIndexes();
		int idx = Arrays.binarySearch( arr, index );

		if ( idx < 0 ) {
			// idx is -insertion point index	  
			idx = -idx - 1;
		} 

		if ( idx > 0 ) {
			result = arr[idx-1];
		}

		return result;
	}

	private synchronized IRefreshIndex[] internalGetIndexes() {
		if ( indexArray == null ) {
			Set indexes = dataSet.keySet();
			indexArray = (IRefreshIndex[]) indexes.toArray( new IRefreshIndex[indexes.size()] );
		}

		return indexArray;
	}
	
	/**
	 * Returns a copy so callers cannot alter the cached array.
	 */
	public IRefreshIndex[] getRefreshIndexes() {
		return internalGetIndexes().clone();
	}

	public synchronized int getSize() {
		return dataSet.size();
	}

	/**
	 * Moves the newest point forward to a later index, so an unchanged value's run now ends at
	 * that index. When the newest point is also the only one, it is copied rather than moved,
	 * which keeps the first point in place.
	 */
	synchronized void markUpdate( IRefreshIndex index ) {
		if ( index != null ) {
			IRefreshIndex last = getLastIndex();

			if ( index.compareTo( last ) > 0 ) {
				Object data;
				
				if ( getPreviousIndex(last) != null )
					data = dataSet.remove(last);
				else 
					data = dataSet.get(last);
				dataSet.put( index, data );
				indexArray = null;
			}
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * True only when a point exists exactly at index and differs from the point before it; the
	 * first point always gives false.
	 */
	public synchronized boolean hasChangedOn( IRefreshIndex index ) {
		if ( index != null ) {
			Object data = dataSet.get( index );
			
			if ( data != null ) {	
				IRefreshIndex prev = getPreviousIndex( index );
				
				if ( prev != null ) {
					Object prevData = getData( prev );
					return prevData == null || !TargetElementInfo.isDataEqual( data, prevData );
				}
			}
			
		}
		
		return false;
	}

	/**
	 * Each end snaps to the point at or before it, and the values at the two points are compared.
	 * When from is null, or snaps to nothing, the result is true if to is not null.
	 */
	public synchronized boolean hasChangedBetween( IRefreshIndex from, IRefreshIndex to ) {

		if (from != null) {
			
			if (!hasDataPointAt(from)) {
				from = getPreviousIndex(from);
			}

			if ( from != null ) {
				if (!hasDataPointAt(to)) {
					to = getPreviousIndex(to);
				}
				if (to != null) {
					Object first = dataSet.get(from);

					if (first != null) {
						Object last = getData( to );
						if (last != null) {

							return !TargetElementInfo.isDataEqual( first, last );
						}
					}
				}
			}
		}

		if (( from == null && to != null) ||
				( from != null && to == null ) ) {
			return true;
		}
		return false;
	}
	
	public boolean hasDataPointAt( IRefreshIndex index ) {
	    return dataSet.containsKey( index );
	}

	public IRefreshIndex getCreationIndex() {
		return creationIndex;
	}

}
