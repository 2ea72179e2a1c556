package com.alrarix.tools.ide.profiler2.core.exports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alrarix.tools.ide.profiler2.core.db.BinaryObject;
import com.alrarix.tools.ide.profiler2.core.db.CallPair;
import com.alrarix.tools.ide.profiler2.core.db.Function;
import com.alrarix.tools.ide.profiler2.core.db.Location;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.db.Sample;
import com.alrarix.tools.ide.profiler2.core.db.SourceFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * A session database saved as prof.xml and loaded back (the session store and the XML
 * export), and the CSV lines of the CSV export read back field by field.
 */
public class ExportTest {

	@Test
	public void databaseSurvivesProfXml() throws Exception {
		ProfDb db = new ProfDb();
		SourceFile file = db.getSourceFiles().add(new SourceFile("prog.c")); //$NON-NLS-1$
		BinaryObject bin = db.getBinaries().add(new BinaryObject("prog")); //$NON-NLS-1$
		Location workLoc = new Location(Long.valueOf(0x8048074L), file, 1, bin);
		db.add(workLoc);
		db.add(new Function("work", workLoc)); //$NON-NLS-1$
		Location callSite = new Location(Long.valueOf(0x80480afL), file, 2, bin);
		db.add(callSite);
		db.getSamples().addOrUpdate(new Sample(80, workLoc, 1));
		db.getCallpairs().addOrUpdate(new CallPair(callSite, workLoc, 3, 1));
		db.setSampingRate(100);

		File dir = Files.createTempDirectory("session").toFile(); //$NON-NLS-1$
		new DbExporter().save(db, dir);
		ProfDb loaded = new DbExporter().load(new ProfDb(), dir, new NullProgressMonitor());

		assertEquals(100, loaded.getSamplingRate());
		Sample sample = (Sample) loaded.getSamples().iterator().next();
		assertEquals(80, sample.getCount());
		assertEquals("work", sample.getLoc().getFunction().getName()); //$NON-NLS-1$
		// The name indexes are not saved: they are rebuilt and point at the loaded rows.
		assertSame(sample.getLoc().getBinary(), loaded.getBinaries().findBinary("prog")); //$NON-NLS-1$
		assertSame(sample.getLoc().getSourceFile(), loaded.getSourceFiles().findFile("prog.c")); //$NON-NLS-1$
		CallPair pair = (CallPair) loaded.getCallpairs().iterator().next();
		assertEquals(3, pair.getCallCount());
		assertSame(sample.getLoc(), pair.getTo());
		assertNull(loaded.getBinaries().findBinary("other")); //$NON-NLS-1$
	}

	@Test
	public void csvFieldsReadBack() throws Exception {
		List<String> fields = Arrays.asList("work", "a,b", "say \"hi\"", " padded", "12"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CsvExporter exporter = new CsvExporter(out);
		exporter.printLine(fields);
		exporter.printLine(new Object[] { null, "x" }); //$NON-NLS-1$
		CsvImporter importer = new CsvImporter(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(fields, importer.readLine());
		assertEquals(Arrays.asList("null", "x"), importer.readLine()); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(importer.readLine());
	}
}
