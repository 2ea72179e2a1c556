/*
 * Aggregates the summaries of a process's children: the total and each per-partition figure are
 * the sums of the children's values. Each sum is computed on first request and cached. Adding a
 * child clears both caches, so the next call recomputes.
 */
package com.alrarix.tools.ide.SystemProfiler.aps;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <b>NOT THREAD-SAFE</b>
 * 
 *
 */
public class ProcessPartitionSummaryData implements IElementPartitionSummaryData {

	private TraceProcessElement process;
	private List childData;
	
	// Cached values.
	private Long totalNS;
	/**
	 * Maps a partition id to its cached nanosecond sum; ids are autoboxed to Integer keys.
	 */
	private Map nsByPartition;
	
	public ProcessPartitionSummaryData( TraceProcessElement process ) {
		this.process = process;
		this.childData = new ArrayList();
		this.totalNS = null;
		this.nsByPartition = new HashMap();
		
	}
	
	public void addChildData( IElementPartitionSummaryData data ) {
		childData.add( data );
		
		// force re-computation of values
		totalNS = null;
		nsByPartition.clear();
	}
	
	public List getChildData() {
		return Collections.unmodifiableList( childData );
	}
	
	public ITraceElement getElement() {
		return (ITraceElement)process;
	}
	
	public long getTotalNS() {
		if( totalNS == null ) {
			totalNS = calculateTotalNS();
		}
		// Unboxes the cached Long. It is null only before the first call or after a child was
		// added, and it is filled just above.
		return totalNS;
	}
	
	public long getNSByPartition(int id) {
		Long partitionNS = (Long)nsByPartition.get( id );
		if( partitionNS == null ) {
			partitionNS = calculatePartitionNS( id );
			// A computed zero is cached too, so a partition with no time is not summed again until
			// a child is added.
			nsByPartition.put( id, partitionNS );
		}
		return partitionNS;
	}
	
//****** Calculation methods *****//
	
	private Long calculateTotalNS() {
		long result = 0;
		Iterator it = childData.iterator();
		while( it.hasNext() ) {
			IElementPartitionSummaryData data = (IElementPartitionSummaryData)it.next();
			result += data.getTotalNS();
		}
		return result;
	}
	
	private Long calculatePartitionNS( int id ) {
		long result = 0;
		Iterator it = childData.iterator();
		while( it.hasNext() ) {
			IElementPartitionSummaryData data = (IElementPartitionSummaryData)it.next();
			result += data.getNSByPartition( id );
		}
		return result;
	}
}
