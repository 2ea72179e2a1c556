/*
 * Checks that MemoryBandsEventIterator turns rows sharing an event_id into one bands event and
 * returns null once the rows run out. The rows sit in an in-memory Derby table, read in event_id
 * then band_bin_size order.
 */
package com.alrarix.tools.ide.mat.core.collection.impl.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class MemoryBandsEventIteratorTest {

	// two snapshots, the last one with a single band row
	@Test
	public void nextEndsAfterTheLastSnapshot() throws Exception {
		System.setProperty("derby.system.home", "target"); //$NON-NLS-1$
		Connection conn = DriverManager.getConnection("jdbc:derby:memory:bands;create=true"); //$NON-NLS-1$
		Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		stmt.executeUpdate("CREATE TABLE b ( event_id BIGINT, event_timestamp BIGINT, event_pid BIGINT, band_bin_size BIGINT, band_bin_number_of_blocks BIGINT, band_bin_number_of_frees_blocks BIGINT )"); //$NON-NLS-1$
		// Event 1 has bands of sizes 8 and 16, and event 2 has only a size-8 band.
		stmt.executeUpdate("INSERT INTO b VALUES (1, 10, 500, 8, 10, 4), (1, 10, 500, 16, 6, 6), (2, 20, 500, 8, 9, 3)"); //$NON-NLS-1$
		MemoryBandsEventIterator iterator = new MemoryBandsEventIterator(null, conn, stmt,
				stmt.executeQuery("SELECT * FROM b ORDER BY event_id, band_bin_size")); //$NON-NLS-1$
		assertEquals(2, ((IMemoryBandsEvent) iterator.next()).getBands().length);
		assertEquals(2, iterator.next().getEventID());
		// A third call finds no rows left and gives null instead of throwing.
		assertNull(iterator.next());
		iterator.close();
	}
}
