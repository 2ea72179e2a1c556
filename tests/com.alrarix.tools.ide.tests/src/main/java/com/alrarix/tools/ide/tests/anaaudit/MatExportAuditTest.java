package com.alrarix.tools.ide.tests.anaaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.mat.core.export.EventsExporter;
import com.alrarix.tools.ide.mat.core.importd.CreateSessionAction;
import com.alrarix.tools.ide.mat.core.importd.LibmallocImporter;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.ui.importWizards.ImportWork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * The memory analysis events exporter writes an imported session's trace events as CSV,
 * one row each after the column names. The Excel export (ExportToExcel) needs the JDBC-ODBC
 * bridge that no current JDK has, and is not tested.
 */
public class MatExportAuditTest {

	@Test
	public void exporterWritesTheSessionsEventsAsCsv() throws Exception {
		File dir = Files.createTempDirectory("matExport").toFile(); //$NON-NLS-1$
		File trace = new File(dir, "memtrace.rmat"); //$NON-NLS-1$
		Files.write(trace.toPath(), ("= START 1.2 700\n+ 0x8000 16 24 700 1 0 100\n+ 0x9000 32 40 700 1 0 110\n" //$NON-NLS-1$
				+ "- 0x8000 16 24 700 1 0 120\nFINI\n").getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		File binary = new File(dir, "a.out"); //$NON-NLS-1$
		binary.createNewFile();
		File csv = new File(dir, "events.csv"); //$NON-NLS-1$
		CreateSessionAction create = new CreateSessionAction("exported", null); //$NON-NLS-1$
		create.run(new NullProgressMonitor());
		IMSession session = create.getSession();
		try {
			new ImportWork(new LibmallocImporter(session, trace.getPath(), binary, Collections.emptyList(), Collections.emptyList()))
					.run(new NullProgressMonitor());
			try (OutputStream out = new FileOutputStream(csv)) {
				new EventsExporter(out, new IMSession[] { session }, true).run(new NullProgressMonitor());
			}
			List<String> lines = Files.readAllLines(csv.toPath());
			assertEquals(lines.toString(), 4, lines.size());
			assertTrue(lines.get(0), lines.get(0).startsWith("SESSION NAME,SESSION TIME,EVENT ID,")); //$NON-NLS-1$
			for (String row : lines.subList(1, 4))
				assertTrue(row, row.startsWith("exported,")); //$NON-NLS-1$
		} finally {
			session.delete(null);
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}
}
