/*
 * Checks that getImportType picks the import type from the file name when the name matches a known
 * pattern, and otherwise from what the path is on disk: missing paths and directories are not
 * files, and an existing plain file is unknown.
 */
package com.alrarix.tools.ide.profiler2.core.input;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * The import dispatch by file name, and by what is on disk when the name says nothing.
 */
public class ImportTypeTest {

	@Test
	public void dispatchesByName() throws Exception {
		// An upper-case extension still maps to its type.
		assertEquals(ProfilerImportHandler.IMPORT_KEV, ProfilerImportHandler.getImportType("/x/trace.KEV")); //$NON-NLS-1$
		assertEquals(ProfilerImportHandler.IMPORT_GMON, ProfilerImportHandler.getImportType("/x/gmon.out")); //$NON-NLS-1$
		// gmon names match with a numeric suffix or with a prefix.
		assertEquals(ProfilerImportHandler.IMPORT_GMON, ProfilerImportHandler.getImportType("/x/gmon.out.1234")); //$NON-NLS-1$
		assertEquals(ProfilerImportHandler.IMPORT_GMON, ProfilerImportHandler.getImportType("/x/app.gmon.out")); //$NON-NLS-1$
		assertEquals(ProfilerImportHandler.IMPORT_PTRACE, ProfilerImportHandler.getImportType("/x/prof123.ptrace")); //$NON-NLS-1$
		assertEquals(ProfilerImportHandler.IMPORT_XML, ProfilerImportHandler.getImportType("/x/sessions.xml")); //$NON-NLS-1$
		// An empty path counts as not a file.
		assertEquals(ProfilerImportHandler.IMPORT_NOTAFILE, ProfilerImportHandler.getImportType(Path.EMPTY));
	}

	@Test
	public void otherNamesAskTheDisk() throws Exception {
		// The temporary file only reserves a unique name; deleting it and making a directory there
		// gives a fresh, empty folder.
		File dir = File.createTempFile("prof", ".d"); //$NON-NLS-1$ //$NON-NLS-2$
		dir.delete();
		dir.mkdir();
		File data = new File(dir, "data.bin"); //$NON-NLS-1$
		// The file has not been created yet, so it is not a file.
		assertEquals(ProfilerImportHandler.IMPORT_NOTAFILE, ProfilerImportHandler.getImportType(data.getPath()));
		data.createNewFile();
		assertEquals(ProfilerImportHandler.IMPORT_UNKNOWN, ProfilerImportHandler.getImportType(data.getPath()));
		assertEquals(ProfilerImportHandler.IMPORT_NOTAFILE, ProfilerImportHandler.getImportType(dir.getPath()));
	}
}
