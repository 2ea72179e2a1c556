/*
 * Defers loading a backtrace set until its backtraces are first requested. The constructor stores
 * only the trap function, pointer and set id, and getBacktraces fetches the stacks through the
 * data collector, caches them with setBacktraces and returns the cached value through the
 * superclass.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.impl.BacktraceLocator;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;

public class SQLBacktraceLocator extends BacktraceLocator {

	private SQLDataCollector fDataCollector;
	private boolean backtraceLoaded = false;
	
	
	public SQLBacktraceLocator(SQLDataCollector dataCollector, String trapFunction, BigInteger pointer, long backtraceSetId) {
		super(trapFunction, pointer, null);
		setBacktraceId(backtraceSetId);
		fDataCollector = dataCollector;
		backtraceLoaded = false;
	}
	
	public IBacktrace[] getBacktraces() {
		// The flag is set only after a successful fetch, so a failed load is retried on the next
		// call.
		if (backtraceLoaded == false) {
			Connection conn = null;
			try {
				// backtraces are loaded lazily over a separate connection, closed below
				conn = fDataCollector.getConnection(true, null);
				IBacktrace[] backtraces = fDataCollector.getBacktraces(conn, fBacktraceSetId);
				setBacktraces(backtraces);
				backtraceLoaded = true;
			} catch (DataCollectionException e) {
				// A DataCollectionException is only logged and falls through to return whatever
				// the superclass currently holds.
				MATCorePlugin.log(e);
			} catch (SQLException e) {
				MATCorePlugin.log(e);
				return EMPTY_BACKTRACES;
			} finally {
				// Runs on every path, including when getConnection fails and conn is still null.
				fDataCollector.closeConnection(conn);
			}
		}
		return super.getBacktraces();
	}
}
