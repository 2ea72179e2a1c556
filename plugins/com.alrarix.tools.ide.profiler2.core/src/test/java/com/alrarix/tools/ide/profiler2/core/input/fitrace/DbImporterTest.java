package com.alrarix.tools.ide.profiler2.core.input.fitrace;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;

import org.junit.Test;

/**
 * The call tree a function trace builds, per thread.
 */
public class DbImporterTest {

	@Test
	public void switchedOutThreadIsChargedOnlyWhileRunning() throws Exception {
		DbImporter importer = DbImporter.createDbImporter(new ProfDb(), addr -> null);
		// thread 1 calls f from 0x100 to 0x110, then thread 2 runs on the same cpu until 0x130
		importer.record(true, 0x10, 0x100, 1, 0x100, 0);
		AggrRecord call = importer.record(false, 0x10, 0x100, 1, 0x110, 0);
		importer.record(true, 0x20, 0x200, 2, 0x120, 0);
		importer.record(false, 0x20, 0x200, 2, 0x130, 0);
		importer.finish();
		assertEquals(0x10, call.getDuration());
		// thread 1 ran from 0x100 until the switch at 0x120
		assertEquals(0x20, call.getParent().getDuration());
	}
}
