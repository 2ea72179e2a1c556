/*
 * Produces a single memory usage event for a session by summing trace_allocated_size in t_traces
 * twice: once over the allocating trace kinds and once over the releasing ones. The collector's
 * event conditions are ANDed onto both queries. The constructor opens the connection and keeps any
 * failure. The first next() either rethrows that failure or runs both queries, and every later
 * next() returns null. previous() and getCurrentMemoryEvent() yield null, absolute() only replays
 * next() or previous(), and close() releases the connection.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryUsageEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryUsageEvent;
import com.alrarix.tools.ide.mat.internal.core.MATDebug;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class TraceUsageEventIterator implements IMemoryEventIterator, SQLConstants {

	SQLDataCollector fDataCollector;
	Map fAttributes;
	Connection fConnection;
	/**
	 * Holds a failure from opening the connection, so the constructor does not throw; the first
	 * getNextMemoryEvent call rethrows it.
	 */
	SQLException fConnectionError;
	
	/**
	 * Set by the first getNextMemoryEvent call before any query runs, so the usage event, or the
	 * stored connection error, comes out at most once per iterator.
	 */
	boolean done = false;
	
	public TraceUsageEventIterator(SQLDataCollector dataCollector, Map filter) {
		this.fDataCollector = dataCollector;
		try {
			// The connection obtained here is the one both sum queries use and the one close()
			// closes.
			this.fConnection = this.fDataCollector.getConnection(true, null);
		} catch (SQLException e) {
			this.fConnectionError = e;
		}
		// A null filter becomes an empty map, so the attributes != null checks in the query
		// methods pass for every call made from this class.
		this.fAttributes = (filter == null) ? new HashMap() : filter;
	}
	
	protected IMemoryEvent getCurrentMemoryEvent() throws SQLException, DataCollectionException {
		return null;
	}

	/**
	 * Steps from the current position. A positive row calls getNextMemoryEvent that many times:
	 * row 3 runs the queries on the first call and gets null on the other two. A negative row
	 * calls getPreviousMemoryEvent once per step, and row 0 moves nothing. Every case returns
	 * true.
	 */
	public boolean absolute(int row) throws DataCollectionException {
		try {
			if (row > 0) {
				for (int i = 0; i < row; i++) {
					this.getNextMemoryEvent();
				}
				
				return true;
			} 
			
			while (row < 0) {
				this.getPreviousMemoryEvent();
				row++;
			}
			
			return true;
		
		} catch (SQLException e) {
			// Only SQL failures are wrapped here; a DataCollectionException from the query methods
			// passes through unchanged.
			throw new DataCollectionException(e);
		}
	}

	protected IMemoryEvent getNextMemoryEvent() throws SQLException, DataCollectionException {
		IMemoryUsageEvent musage = null;
		
		// done is set before the error check, so a stored connection error is thrown once and
		// later calls just return null.
		if (!done) {
			done = true;
			if (fConnectionError != null) {
				throw fConnectionError;
			}
			// Both sums run as separate queries on the same connection with the same attribute
			// map, so they see the same filter conditions.
			long memoryInUse = getMemoryTraceSumAllocated(fConnection, fAttributes);
			long freeMemory = getMemoryTraceSumFreed(fConnection, fAttributes);
			// The four leading constructor arguments are fixed at zero; only the two sums vary.
			musage = new MemoryUsageEvent(0,0,0,0, memoryInUse, freeMemory);
			
			System.out.println("USAGE: " + memoryInUse + " " + freeMemory);
			
		}
		
		return musage;
	}

	protected IMemoryEvent getPreviousMemoryEvent() throws SQLException, DataCollectionException {
		return null;
	}

	public void close() throws DataCollectionException {
		try {
			// A null connection, left when the constructor failed to connect, is skipped; a
			// failure while closing is dropped and not reported.
			if (this.fConnection != null) {
				this.fConnection.close();
			}
		} catch(SQLException e) {}
	}

	public IMemoryEvent next() throws DataCollectionException {
		try {
			return this.getNextMemoryEvent();
		} catch(SQLException e) {
			throw new DataCollectionException(e);
		}
	}

	public IMemoryEvent previous() throws DataCollectionException {
		try {
			return this.getPreviousMemoryEvent();
		} catch(SQLException e) {
			throw new DataCollectionException(e);
		}
	}
	
	/**
	 * Builds SELECT SUM(trace_allocated_size) AS MAXCOUNT FROM t_traces WHERE trace_kind IN (2, 1,
	 * 7, 4), adds AND plus the collector's conditions when there are any, and returns the single
	 * summed value.
	 */
	public long getMemoryTraceSumAllocated(Connection conn, Map attributes) throws DataCollectionException {
		StringBuffer props = new StringBuffer();
		StringBuffer sqlBuffer = new StringBuffer("SELECT"); //$NON-NLS-1$
		sqlBuffer.append(" ").append("SUM(trace_allocated_size)").append(" ").append("AS").append(" ").append("MAXCOUNT"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sqlBuffer.append(" ").append("FROM").append(" ").append("t_traces"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (attributes != null) {
			// The collector writes its conditions for the attribute map into props. They are
			// spliced in only after the trace_kind list, so an empty buffer leaves the query
			// filtered by trace kind alone.
			fDataCollector.processEventConditions(attributes, props);
		}
		
		sqlBuffer.append(" ").append("WHERE").append(" ").append("trace_kind").append(" IN "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		sqlBuffer.append("("); //$NON-NLS-1$
		// trace kinds that allocate memory
		sqlBuffer.append(2).append(",").append(" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sqlBuffer.append(1).append(",").append(" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sqlBuffer.append(7).append(",").append(" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sqlBuffer.append(4);
		sqlBuffer.append(")"); //$NON-NLS-1$
		
		if (props.length() > 0) {
			// Example: with conditions C from the collector, the query ends in IN (2, 1, 7, 4) AND
			// C.
			sqlBuffer.append(" ").append("AND").append(" "); //$NON-NLS-1$ //$NON-NLS-2$
			sqlBuffer.append(props.toString());
		} 
		
		try {
			String sql = sqlBuffer.toString();
			MATDebug.debugSQLRequests(sql); 
			Statement stmt = conn.createStatement();
			try {
				ResultSet result = stmt.executeQuery(sql);
				
				// An aggregate without GROUP BY returns exactly one row, so next() is not checked.
				// Over no matching rows SUM is SQL NULL, which getLong reads as 0.
				result.next();
				long count = result.getLong("MAXCOUNT");
				result.close();
				
				return count;
			} finally {
				// The statement is closed in finally whether the query succeeds or fails, and a
				// query error still reaches the catch below to be wrapped.
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}
	
	/**
	 * Same query shape as getMemoryTraceSumAllocated, still summing trace_allocated_size, but over
	 * the releasing trace kinds.
	 */
	public long getMemoryTraceSumFreed(Connection conn, Map attributes) throws DataCollectionException {
		// Builds the same query with trace_kind IN (3, 8, 5) and the same AND tail; only the kind
		// list differs from the allocated query.
		StringBuffer props = new StringBuffer();
		StringBuffer sqlBuffer = new StringBuffer("SELECT"); //$NON-NLS-1$
		sqlBuffer.append(" ").append("SUM(trace_allocated_size)").append(" ").append("AS").append(" ").append("MAXCOUNT"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sqlBuffer.append(" ").append("FROM").append(" ").append("t_traces"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (attributes != null) {
			fDataCollector.processEventConditions(attributes, props);
		}
		
		sqlBuffer.append(" ").append("WHERE").append(" ").append("trace_kind").append(" IN "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		sqlBuffer.append("("); //$NON-NLS-1$
		// trace kinds that release memory
		sqlBuffer.append(3).append(",").append(" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sqlBuffer.append(8).append(",").append(" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sqlBuffer.append(5);
		sqlBuffer.append(")"); //$NON-NLS-1$
		
		if (props.length() > 0) {
			sqlBuffer.append(" ").append("AND").append(" "); //$NON-NLS-1$ //$NON-NLS-2$
			sqlBuffer.append(props.toString());
		} 
		
		try {
			String sql = sqlBuffer.toString();
			MATDebug.debugSQLRequests(sql); 
			Statement stmt = conn.createStatement();
			try {
				ResultSet result = stmt.executeQuery(sql);
				
				// Reads the lone aggregate row the same way as the allocated query, so a filter
				// that matches nothing yields 0.
				result.next();
				long count = result.getLong("MAXCOUNT");
				result.close();
				
				return count;
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DataCollectionException(e);
		}
	}
}
