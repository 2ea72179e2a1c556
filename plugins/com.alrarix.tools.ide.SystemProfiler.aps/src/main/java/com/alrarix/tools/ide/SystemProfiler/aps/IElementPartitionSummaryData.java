/*
 * Time a trace element spent running, in nanoseconds, overall and per partition id.
 */
package com.alrarix.tools.ide.SystemProfiler.aps;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;

public interface IElementPartitionSummaryData {

	public ITraceElement getElement();
		
	public long getTotalNS();
	
	public long getNSByPartition(int id);
}
