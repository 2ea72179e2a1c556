/*
 * Turns each row of a memory usage query result into a MemoryUsageEvent, with the inherited
 * MemoryEventIterator supplying the current row through getResultSet.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryUsageEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MemoryUsageEventIterator extends MemoryEventIterator {
	
	public MemoryUsageEventIterator(SQLDataCollector dataCollector, Connection conn, Statement stmt, ResultSet set) {
		super(dataCollector, conn, stmt, set);
	}
	
	/**
	 * Maps one row to one usage event with no backtrace lookup. A SQL NULL in any numeric column
	 * reads as 0.
	 */
	protected IMemoryEvent getCurrentMemoryEvent() throws SQLException, DataCollectionException {
		// Columns are read by name, so the query must select event_id, event_timestamp, event_pid
		// and the three usage memory columns, or getLong throws SQLException.
		ResultSet result = getResultSet();
		long event_id = result.getLong("event_id");
		long timestamp = result.getLong("event_timestamp");
		long pid = result.getLong("event_pid");
		long overhead = result.getLong("usage_overhead_memory");
		long use = result.getLong("usage_use_memory");
		long freeMem = result.getLong("usage_free_memory");
		// Overhead, used and free memory are all longs, so swapping two arguments would still
		// compile but mislabel the values.
		return new MemoryUsageEvent(event_id, timestamp, pid, overhead, use, freeMem);
	}
}
