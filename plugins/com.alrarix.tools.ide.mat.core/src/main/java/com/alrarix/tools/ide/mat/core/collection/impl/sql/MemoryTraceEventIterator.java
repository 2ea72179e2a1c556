package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.BacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryTraceEvent;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MemoryTraceEventIterator extends MemoryEventIterator {

	boolean noBacktrace;
	
	/**
	 * headers hold the current fields that are active in the memory trace event, it is simply the attributes fields in the query
	 */
	String[] headers;
	
	public MemoryTraceEventIterator(SQLDataCollector dataCollector, Connection conn, Statement stmt, ResultSet set, boolean noBacktrace) {
		this(dataCollector, conn, stmt, set, noBacktrace, null);
	}
	
	/**
	 * headers null means every column is read. Otherwise only the named columns are read, and all
	 * other fields keep the defaults set below.
	 */
	public MemoryTraceEventIterator(SQLDataCollector dataCollector, Connection conn, Statement stmt, ResultSet set, boolean noBacktrace, String[] headers) {
		super(dataCollector, conn, stmt, set);
		this.noBacktrace = noBacktrace;
		this.headers = headers;
	}
	
	protected IMemoryEvent getCurrentMemoryEvent() throws SQLException, DataCollectionException {
		ResultSet result = getResultSet();
		long event_id = 0;
		long timestamp = 0;
		long pid = 0;
		int kind = 0;
		long allocatedSize = 0;
		long requestedSize = 0;
		int cpu = 0;
		int tid = 0;
		BigInteger pointer = BigInteger.ZERO;
		String trap = null;
		long backtraceSetId = 0;
		long matchingFree = 0;
		
		//grab the resultset attributes according to the fields in the headers only instead of select all
		if (headers != null){
			for (int i = 0; i < headers.length; i++){
				if (headers[i].equals("event_id")){
				    event_id = result.getLong("event_id");
				}else if (headers[i].equals("event_timestamp")){
				    timestamp = result.getLong("event_timestamp");
				}else if (headers[i].equals("trace_requested_size")){
				    requestedSize = result.getLong("trace_requested_size");
				}else if (headers[i].equals("trace_kind")){
				    kind = result.getInt("trace_kind");
				}else if (headers[i].equals("trace_allocated_size")){
				    allocatedSize = result.getLong("trace_allocated_size");
				}else if (headers[i].equals("event_cpu")){
				    cpu = result.getInt("event_cpu");
				}else if (headers[i].equals("event_tid")){
				    tid = result.getInt("event_tid");
				}else if (headers[i].equals("event_pointer")){
				    long pointerValue = result.getLong("event_pointer");
				    pointer = BigInteger.valueOf(pointerValue);
				}else if (headers[i].equals("event_trap_function")){
				    trap = result.getString("event_trap_function");
				}else if (headers[i].equals("event_pid")){
				    pid = result.getLong("event_pid");
				}else if (headers[i].equals("trace_matching_event")){
				    matchingFree = result.getLong("trace_matching_event");
				}else{
                    if (! noBacktrace) {    // backtraceSetId won't be used in this case
                        backtraceSetId = result.getLong("event_backtrace_set_id");
                    }
                }
				
			}
		}else{   //else grab everything
		    // On this path backtraceSetId is read even when noBacktrace is set.
		    event_id = result.getLong("event_id");
		    timestamp = result.getLong("event_timestamp");
		    pid = result.getLong("event_pid");
		    kind = result.getInt("trace_kind");
		    allocatedSize = result.getLong("trace_allocated_size");
		    requestedSize = result.getLong("trace_requested_size");
		    cpu = result.getInt("event_cpu");
		    tid = result.getInt("event_tid");
		    long pointerValue = result.getLong("event_pointer");
		    pointer = BigInteger.valueOf(pointerValue);
		    trap = result.getString("event_trap_function");
		    backtraceSetId = result.getLong("event_backtrace_set_id");
		    matchingFree = result.getLong("trace_matching_event");
		}
		
		// only fill in a tiny bit of information which can be used to retrieve the rest of the event
		SQLDataCollector dataCollector = getSQLDataCollector();
		// it is important to pass the SQLDataCollector because we need the db connection to fetch the stacks with
		BacktraceLocator locator = new SQLBacktraceLocator(dataCollector, trap, pointer, backtraceSetId);
		return new MemoryTraceEvent(event_id, timestamp, pid, tid, cpu, kind, requestedSize, allocatedSize, matchingFree, locator);
	}
}
