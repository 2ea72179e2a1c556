package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.BacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryErrorEvent;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * An iterator for use with a SQLDataCollector.  This iterator returns an 
 * IMemoryEvent based on the result set.
 */
public class MemoryErrorEventIterator extends MemoryEventIterator {

	  boolean noBacktrace;
	/**
	 * Constructs a MemoryErrorEventIterator that iterates over memory error
	 * events in the specified resultSet.
	 * 
	 * @param conn
	 * @param stmt
	 * @param resultSet A result set whose entries represent memory error events.
	 * @param noBacktrace If true, events returned by this iterator will not 
	 * attempt to resolve backtraces for the events.
	 */
	public MemoryErrorEventIterator(SQLDataCollector dataCollector,
			Connection conn, Statement stmt, ResultSet resultSet, boolean noBacktrace) {
		super(dataCollector, conn, stmt, resultSet);
		this.noBacktrace = noBacktrace;
	}

	protected IMemoryEvent getCurrentMemoryEvent() throws SQLException, DataCollectionException {
		MemoryErrorEvent event;
		ResultSet result = getResultSet();

		long event_id = result.getLong("event_id");//$NON-NLS-1$

		long timestamp = result.getLong("event_timestamp");//$NON-NLS-1$

		long pid = result.getLong("event_pid");//$NON-NLS-1$

		int severity = result.getInt("error_severity");//$NON-NLS-1$

		String message = result.getString("error_message");//$NON-NLS-1$

		int cpu = result.getInt("event_cpu");//$NON-NLS-1$

		int tid = result.getInt("event_tid");//$NON-NLS-1$

		long p = result.getLong("event_pointer");//$NON-NLS-1$
		BigInteger pointer = BigInteger.valueOf(p);
		String trap = result.getString("event_trap_function");//$NON-NLS-1$

		long backtraceSetId = result
				.getLong("event_backtrace_set_id");//$NON-NLS-1$

		long allocationBacktraceSetId = result
				.getLong("error_allocation_backtrace_set_id");//$NON-NLS-1$

		int operationType = 0;
		int state = 0;
		try {
			operationType = result.getInt("error_operation");//$NON-NLS-1$
			state = result.getInt("error_state");//$NON-NLS-1$
		}
		catch(SQLException se) {
			
		}
		IBacktrace[] backtraces = null;
		if (!noBacktrace && backtraceSetId != 0) {
			SQLDataCollector dataCollector = getSQLDataCollector(); 
			Connection conn = getConnection();
			backtraces = dataCollector.getBacktraces(conn, backtraceSetId);
		}
		IBacktrace[] allocationBacktraces = null;
		if (!noBacktrace && allocationBacktraceSetId != 0) {
			SQLDataCollector dataCollector = getSQLDataCollector(); 
			Connection conn = getConnection();
			allocationBacktraces = dataCollector.getBacktraces(conn, allocationBacktraceSetId);
		}
		
		BacktraceLocator eventLocator = new BacktraceLocator(trap, pointer,
				backtraces);
		eventLocator.setBacktraceId(backtraceSetId);

		BacktraceLocator allocLocator = new BacktraceLocator(MemoryErrorEvent.operationTypeToString(operationType), pointer,
				allocationBacktraces);
		allocLocator.setBacktraceId(allocationBacktraceSetId);
		
		event = new MemoryErrorEvent(event_id, timestamp, pid, tid, cpu, severity, state, operationType, message, 
				 eventLocator, allocLocator);
		return event;

	}

}
