/*
 * Checks that getMemoryTraceSumAllocated returns a long total from an in-memory Derby t_traces
 * table, so sums past the int range are not cut short.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODerbyDataCollector;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

public class TraceUsageEventIteratorTest {

	// two allocations of 2000000000 bytes each sum beyond the int range
	@Test
	public void allocatedSumBeyondIntRange() throws Exception {
		System.setProperty("derby.system.home", "target"); //$NON-NLS-1$
		Connection conn = DriverManager.getConnection("jdbc:derby:memory:usage;create=true"); //$NON-NLS-1$
		conn.createStatement().executeUpdate("CREATE TABLE t_traces ( trace_kind INT, trace_allocated_size BIGINT )"); //$NON-NLS-1$
		// The expected 4000000000 is 2000000000 + 2000000000 from kinds 1 and 2, so the 8-byte
		// kind-3 row must not be counted.
		conn.createStatement().executeUpdate("INSERT INTO t_traces VALUES (1, 2000000000), (2, 2000000000), (3, 8)"); //$NON-NLS-1$
		TraceUsageEventIterator iterator = new TraceUsageEventIterator(new NTODerbyDataCollector(null, false), null);
		assertEquals(4000000000L, iterator.getMemoryTraceSumAllocated(conn, null));
	}
}
