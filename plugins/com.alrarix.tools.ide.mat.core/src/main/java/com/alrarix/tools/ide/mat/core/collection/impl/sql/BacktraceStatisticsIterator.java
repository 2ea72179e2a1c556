/*
 * Turns each row of a backtrace-set query into one BacktraceSet event, reading its count, total
 * memory, event id and backtrace list from named columns. Unlike the band and bin iterators, one
 * row is one event, so only getCurrentMemoryEvent is overridden.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Iterator on backtrace sets
 */
public class BacktraceStatisticsIterator extends MemoryEventIterator {

	public BacktraceStatisticsIterator(SQLDataCollector dataCollector,
			Connection conn, Statement stmt, ResultSet set) {
		super(dataCollector, conn, stmt, set);
	}

	/**
	 * Reads only the row under the cursor and never moves it. The collector is passed into each
	 * BacktraceSet along with the row values.
	 */
	protected IMemoryEvent getCurrentMemoryEvent() 
		throws SQLException, DataCollectionException {
		SQLDataCollector dataCollector = getSQLDataCollector();
		ResultSet result = getResultSet();
		String backtraceSet = 
			result.getString("backtrace_set_backtraces");

		int count = result.getInt("backtrace_set_count");
		int totalMemory = result.getInt("backtrace_set_memory_total");
		long eventId = result.getLong("backtrace_set_event_id");
		BacktraceSet btSet =
			new BacktraceSet(dataCollector, eventId, count, totalMemory, backtraceSet);
		return btSet;
	}
	
}
