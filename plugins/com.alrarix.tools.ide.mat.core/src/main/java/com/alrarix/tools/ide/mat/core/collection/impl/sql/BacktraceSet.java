/*
 * Holds one backtrace set's count and total memory, and fetches its backtraces from the
 * SQLDataCollector only when getBacktraces is first called. The set is keyed either by a numeric
 * id or by a string, depending on which constructor was used, and the other key keeps its default
 * value. The fetch opens its own connection and closes it in all cases.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceStatistics;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryEvent;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A convenience implementation of the <code>IBacktraceSet</code> which caches
 * and retrieve backtraces from the data source only on demand.
 */
public class BacktraceSet extends MemoryEvent
	implements IBacktraceStatistics.IBacktraceSet {
	SQLDataCollector fDataCollector;
	int fCount;
	int fTotalMemory;
	long fBacktraceSetId;
	String fBacktraceSet;
	IBacktrace[] fBacktraces;
	
	public BacktraceSet(SQLDataCollector dc, long id, int count, int totalMemory,
			long backtraceSetId) {
		super(id, 0, 0);
		fDataCollector = dc;
		fCount = count;
		fTotalMemory = totalMemory;
		fBacktraceSetId = backtraceSetId;
	}

	public BacktraceSet(SQLDataCollector dc, long id, int count, int totalMemory,
			String backtraceSet) {
		super(id, 0, 0);
		fDataCollector = dc;
		fCount = count;
		fTotalMemory = totalMemory;
		fBacktraceSet = backtraceSet;
	}
	/* (non-Javadoc)
     * @see com.alrarix.tools.ide.mat.core.collection.IBacktraceStatistics.IBacktraceSet#getBacktraces()
     */
    public IBacktrace[] getBacktraces() {
    	// Every path below gives fBacktraces a non-null array, so the query runs at most once per
    	// instance, even when it failed or found nothing.
    	if (fBacktraces == null) {
    		IBacktrace[] backtraces = null;
    		Connection conn = null;
			try {
	    		 conn = fDataCollector.getConnection(true, null);
	    		 // A positive id wins. With the string constructor the id stays 0, so the string
	    		 // is used instead, and a null or empty string leaves backtraces null.
	    		 if (fBacktraceSetId > 0) {
	    			 backtraces = fDataCollector.getBacktraces(conn, fBacktraceSetId);
	    		 }
	    		 else if (fBacktraceSet != null && fBacktraceSet.length() > 0) {
	    			backtraces = fDataCollector.getBacktraces(conn,fBacktraceSet);
	    		}
			} catch (DataCollectionException e) {
			} catch (SQLException e) {
			} finally {
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
					}
				}
			}
			if (backtraces != null) {
				fBacktraces = backtraces;
			}
			else {
				fBacktraces = new IBacktrace[] {};
			}
    	}
    	return fBacktraces;
	}
	public int getCount() {
		return fCount;
	}
	public int getTotalMemory() {
		return fTotalMemory;
	}
	
}
