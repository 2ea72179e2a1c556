/*
 * Turns each row of a backtrace-set statistics query into a BacktraceSet, reading the set's id,
 * occurrence count and total memory by column label so the query's column order does not matter.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OutstandingBacktraceStatisticsIterator extends MemoryEventIterator {
	
	public OutstandingBacktraceStatisticsIterator(SQLDataCollector dataCollector, Connection conn, Statement stmt, ResultSet set) {
		super(dataCollector, conn, stmt, set);
	}
	
	protected IMemoryEvent getCurrentMemoryEvent() throws SQLException, DataCollectionException {
		SQLDataCollector dataCollector = getSQLDataCollector();
		ResultSet result = getResultSet();		
		
		int count = result.getInt("backtrace_set_count");
		int totalMemory = result.getInt("backtrace_set_memory_total");
		long backtraceSetId = result.getLong("backtrace_set_event_id");
		// The single id column fills both id arguments of BacktraceSet, and the collector from the
		// base iterator is handed on with it.
		return new BacktraceSet(dataCollector, backtraceSetId, count, totalMemory, backtraceSetId);
	}
}
