/*
 * Writes a C source, a notes file and a data file into a scratch project, and collects them with a
 * LocalFileCollectionSession using the gcc 4.7 factory id and CPU "x86". It then finds the first
 * coverage file in the session tree and compares its sorted function names. The two binary files
 * are built from int tables by words. The session, if one was made, and the project are deleted in
 * finally.
 */
package com.alrarix.tools.ide.tests.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.coverage.core.gcc.LocalFileCollectionSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * The gcc 4.7 coverage data of an x86 program names its C++ functions as the source does:
 * the mangled names of the notes go through the SDK's c++filt for the CPU (ntox86-c++filt). The
 * notes and data are the hand-made pair of coverage.core's tests, with abs_val a C++ function
 * (_Z7abs_vali).
 */
public class CoverageFunctionNamesTest {

	/**
	 * Notes words, written out in order as little-endian 32-bit values by words and stored as
	 * prog.gcno.
	 */
	private static final int[] GCNO = { 0x67636e6f, 0x3330342a, 0x12345678, 0x1000000, 10, 1, 0x1111, 3, 0x61375a5f, 0x765f7362,
			0x696c61, 2, 0x676f7270, 0x632e, 2, 0x1410000, 5, 0, 0, 0, 0, 0, 0x1430000, 3, 0, 1, 0, 0x1430000, 5, 1, 2, 0, 3, 1,
			0x1430000, 3, 2, 4, 1, 0x1430000, 3, 3, 4, 1, 0x1450000, 8, 1, 0, 2, 0x676f7270, 0x632e, 4, 0, 0, 0x1450000, 8, 2, 0, 2,
			0x676f7270, 0x632e, 4, 0, 0, 0x1450000, 8, 3, 0, 2, 0x676f7270, 0x632e, 5, 0, 0, 0x1000000, 9, 2, 0x2222, 2, 0x6e69616d, 0,
			2, 0x676f7270, 0x632e, 8, 0x1410000, 3, 0, 0, 0, 0x1430000, 3, 0, 1, 0, 0x1430000, 3, 1, 2, 1, 0x1450000, 8, 1, 0, 2,
			0x676f7270, 0x632e, 10, 0, 0, 0x1000000, 9, 3, 0x3333, 2, 0x73756e75, 0x6465, 2, 0x676f7270, 0x632e, 13, 0x1410000, 3, 0,
			0, 0, 0x1430000, 3, 0, 1, 0, 0x1430000, 3, 1, 2, 1, 0x1450000, 8, 1, 0, 2, 0x676f7270, 0x632e, 15, 0, 0 };
	/**
	 * Data words, written the same way and stored as prog.gcda.
	 */
	private static final int[] GCDA = { 0x67636461, 0x3330342a, 0x12345678, 0x1000000, 2, 1, 0x1111, 0x1a10000, 4, 1, 0, 0, 0,
			0x1000000, 2, 2, 0x2222, 0x1a10000, 2, 1, 0, 0x1000000, 2, 3, 0x3333, 0x1a10000, 2, 0, 0 };
	/**
	 * Contents of prog.c, stored as US-ASCII bytes.
	 */
	private static final String SOURCE = "\nint abs_val(int x)\n{\n\tif (x < 0) return -x;\n\treturn x;\n}\n\nint main(void)\n{\n" //$NON-NLS-1$
			+ "\treturn abs_val(3) - 3;\n}\n\nint unused(void)\n{\n\treturn 1;\n}\n"; //$NON-NLS-1$

	@Test
	public void functionsAreNamedAsInTheSource() throws Exception {
		IProject project = UiSupport.project("coverageNames"); //$NON-NLS-1$
		ICoverageSession session = null;
		try {
			project.getFile("prog.c").create(new ByteArrayInputStream(SOURCE.getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$
			project.getFile("prog.gcno").create(words(GCNO), true, null); //$NON-NLS-1$
			project.getFile("prog.gcda").create(words(GCDA), true, null); //$NON-NLS-1$
			// Arguments: the factory id, the project's location as the root to scan, session name
			// "names", CPU "x86", and null for the last argument.
			LocalFileCollectionSession collection = new LocalFileCollectionSession("com.alrarix.tools.ide.coverage.core.gcc.47", //$NON-NLS-1$
					project.getLocationURI(), "names", "x86", null); //$NON-NLS-1$ //$NON-NLS-2$
			collection.addProjectRoot(project);
			collection.start(new NullProgressMonitor());
			// The status text is the assertion message, so a failed collection shows its reason.
			assertTrue(collection.getStatus().toString(), collection.getStatus().isOK());
			session = collection.getCoverageSession();
			ICoverageFile file = file(session);
			// Sorting makes the check independent of getFunctions order. abs_val must carry its
			// parameter list, while main and unused stay bare.
			assertEquals("[abs_val(int), main, unused]", //$NON-NLS-1$
					Arrays.toString(Arrays.stream(file.getFunctions()).map(ICoverageFunction::getName).sorted().toArray()));
		} finally {
			// session stays null if the collection threw or its status assertion failed before
			// getCoverageSession was reached.
			if (session != null)
				session.delete(null);
			project.delete(true, true, null);
		}
	}

	/**
	 * Depth-first search that returns the first ICoverageFile met, or null if the tree has none. A
	 * file element is returned without looking under it.
	 */
	private static ICoverageFile file(ICoverageElement element) throws Exception {
		if (element instanceof ICoverageFile)
			return (ICoverageFile) element;
		if (element instanceof ICoverageParent)
			for (ICoverageElement child : ((ICoverageParent) element).getChildren()) {
				ICoverageFile file = file(child);
				if (file != null)
					return file;
			}
		return null;
	}

	/**
	 * Four bytes per int in little-endian order, so for example 0x01020304 becomes the bytes 04 03
	 * 02 01.
	 */
	private static ByteArrayInputStream words(int[] words) {
		ByteBuffer b = ByteBuffer.allocate(words.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int w : words)
			b.putInt(w);
		return new ByteArrayInputStream(b.array());
	}
}
