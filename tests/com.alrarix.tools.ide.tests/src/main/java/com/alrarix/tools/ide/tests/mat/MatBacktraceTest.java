/*
 * Builds a tiny C program with the machine's gcc, then finds the address of its leaker function by
 * reading nm's symbol list. It writes a trace log whose single leak record carries a backtrace
 * address inside that function. It imports the log into a fresh session together with the built
 * binary. Finally it checks that the first allocation frame is named leaker.
 */
package com.alrarix.tools.ide.tests.mat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.importd.CreateSessionAction;
import com.alrarix.tools.ide.mat.core.importd.LibmallocImporter;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.ui.importWizards.ImportWork;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * The allocation backtrace of an imported error is resolved to the function of the
 * executable given to the import (built here with the machine's gcc).
 */
public class MatBacktraceTest {

	@Test
	public void errorBacktraceResolvesToTheFunction() throws Exception {
		File dir = Files.createTempDirectory("matbt").toFile(); //$NON-NLS-1$
		File source = new File(dir, "leak.c"); //$NON-NLS-1$
		Files.write(source.toPath(), "#include <stdlib.h>\nvoid *leaker(void)\n{\n\treturn malloc(32);\n}\nint main(void)\n{\n\treturn leaker() == 0;\n}\n" //$NON-NLS-1$
				.getBytes(StandardCharsets.US_ASCII));
		File binary = new File(dir, "leak"); //$NON-NLS-1$
		// -g keeps debug info and -no-pie links at fixed addresses, so the address nm prints is
		// the one the trace names; a nonzero exit from gcc fails the test.
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-no-pie", "-o", binary.getPath(), source.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String address = null;
		Process nm = new ProcessBuilder("nm", binary.getPath()).start(); //$NON-NLS-1$
		try (BufferedReader in = new BufferedReader(new InputStreamReader(nm.getInputStream(), StandardCharsets.US_ASCII))) {
			// nm prints lines like "0000000000401136 T leaker"; the text before the first space is
			// the hex address of that text-segment symbol.
			for (String line; (line = in.readLine()) != null;)
				if (line.endsWith(" T leaker")) //$NON-NLS-1$
					address = line.substring(0, line.indexOf(' '));
		}
		assertNotNull(address);
		File trace = new File(dir, "leak.rmat"); //$NON-NLS-1$
		// The leak record's bracketed backtrace holds one address, the symbol's plus 4, so it
		// falls inside leaker rather than at its entry: 401136 gives 0x40113a.
		Files.write(trace.toPath(), ("= START 1.2 700\n" //$NON-NLS-1$
				+ "LEAK:malloc:0:0x9000:M:32:0:0:700:1:150:[0x" + Long.toHexString(Long.parseLong(address, 16) + 4) + "]:A:memory leak\nFINI\n") //$NON-NLS-1$ //$NON-NLS-2$
						.getBytes(StandardCharsets.US_ASCII));

		CreateSessionAction create = new CreateSessionAction("backtrace", null); //$NON-NLS-1$
		create.run(new NullProgressMonitor());
		IMSession session = create.getSession();
		new ImportWork(new LibmallocImporter(session, trace.getPath(), binary, Collections.emptyList(), Collections.emptyList()))
				.run(new NullProgressMonitor());
		IMemoryEventIterator errors = session.getErrorEvents(null);
		// The log has one LEAK record, so the first error event is that leak; the iterator is
		// closed once it is read.
		IMemoryErrorEvent leak = (IMemoryErrorEvent) errors.next();
		errors.close();
		IBacktrace frame = leak.getAllocationLocator().getBacktraces()[0];
		assertEquals("leaker", frame.getFuntionName()); //$NON-NLS-1$
	}
}
