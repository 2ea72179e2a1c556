package com.alrarix.tools.ide.coverage.internal.core.gcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The gcc 3.4 notes/data readers on hand-made files in that layout (src/test/resources/gcov: prog.gcno
 * and prog.gcda of prog.c after one run; words little-endian, record lengths in words): abs_val()
 * with blocks 1 and 2 on line 4 (1 run once, 2 never) and block 3 on line 5; main() line 10 run
 * once; unused() line 15 never run.
 */
public class GcovReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startFileSystem() throws Exception {
		StandaloneFileSystem.start();
	}

	private File copy(String name) throws Exception {
		File f = new File(tmp.getRoot(), name);
		if (!f.exists())
			Files.copy(Paths.get(getClass().getResource("/gcov/" + name).toURI()), f.toPath()); //$NON-NLS-1$
		return f;
	}

	private static IFileStore store(File f) {
		return EFS.getLocalFileSystem().getStore(new Path(f.getPath()));
	}

	/** The functions of prog.gcno with the counts of the given data file. */
	private GcovFunction[] read(File gcda) throws Exception {
		File gcno = copy("prog.gcno"); //$NON-NLS-1$
		return new GcovNoteInfo(new Path(gcno.getPath()), new GcovDataInfo(store(gcda)), new Path("prog.c")).getFunction(null); //$NON-NLS-1$
	}

	private static long count(GcovFunction f, int line) {
		BigInteger sum = BigInteger.ZERO;
		for (BasicBlock b : f.getBlocksForLine(line))
			sum = sum.max(b.getExeCount());
		return sum.longValue();
	}

	@Test
	public void notesAndDataGivePerLineCounts() throws Exception {
		GcovFunction[] f = read(copy("prog.gcda")); //$NON-NLS-1$
		assertEquals("[abs_val, main, unused]", Arrays.toString(Arrays.stream(f).map(GcovFunction::getName).toArray())); //$NON-NLS-1$
		assertEquals("prog.c", f[0].getSource()); //$NON-NLS-1$
		assertArrayEquals(new int[] { 4, 5 }, f[0].getLineNumbers());
		assertEquals(1, count(f[0], 4));
		assertEquals(1, count(f[0], 5));
		assertEquals(1, count(f[1], 10));
		assertEquals(0, count(f[2], 15));

		CoverageSummaryEx absVal = CoverageFunction.calculateCoverage(f[0], new NullProgressMonitor());
		assertEquals(CoverageSummaryEx.PARTIALY_COVERED, absVal.getLineCoverage(4));
		assertEquals(CoverageSummaryEx.COVERED, absVal.getLineCoverage(5));
		assertEquals(2, absVal.getSourceLines());
		assertEquals(1, absVal.getSourceLinesExecuted());
		assertEquals(1, absVal.getSourceLinesPartial());
		assertEquals(0, CoverageFunction.calculateCoverage(f[2], new NullProgressMonitor()).getSourceLinesExecuted());
	}

	@Test
	public void mergingRunsAddsTheirCountsAndRefusesAnotherBuild() throws Exception {
		File session = new File(tmp.newFolder("session"), "prog.gcda"); //$NON-NLS-1$ //$NON-NLS-2$
		GcovDataInfo dest = new GcovDataInfo(store(session));
		dest.merge(store(copy("prog.gcda"))); //$NON-NLS-1$
		dest.merge(store(copy("prog.gcda"))); //$NON-NLS-1$
		GcovFunction[] f = read(session);
		assertEquals(2, count(f[0], 5));
		assertEquals(2, count(f[1], 10));

		// the same program built again: another time stamp (header word 3)
		byte[] other = Files.readAllBytes(copy("prog.gcda").toPath()); //$NON-NLS-1$
		other[8]++;
		File rebuilt = tmp.newFile("rebuilt.gcda"); //$NON-NLS-1$
		Files.write(rebuilt.toPath(), other);
		try {
			new GcovDataInfo(store(session)).merge(store(rebuilt));
			fail("merged data of another build"); //$NON-NLS-1$
		} catch (CoreException e) {
			assertTrue(e.getMessage().startsWith("Timestamp mismatch")); //$NON-NLS-1$
		}
	}

	@Test
	public void truncatedDataFileLosesOnlyTheCutCounts() throws Exception {
		byte[] data = Files.readAllBytes(copy("prog.gcda").toPath()); //$NON-NLS-1$
		File cut = tmp.newFile("cut.gcda"); //$NON-NLS-1$
		// ends inside the counter record of main()
		Files.write(cut.toPath(), Arrays.copyOf(data, 80));
		GcovFunction[] f = read(cut);
		assertEquals(1, count(f[0], 5));
		assertEquals(0, count(f[1], 10));
		assertFalse(f[1].getBlock(1).hasBeenExecuted());

		// a header cut short is an error
		Files.write(cut.toPath(), Arrays.copyOf(data, 6));
		try {
			read(cut);
			fail("read a data file without header"); //$NON-NLS-1$
		} catch (CoreException e) {
			assertEquals("Error reading data file", e.getMessage()); //$NON-NLS-1$
		}
	}

	@Test
	public void notesOfThisMachinesGccAreRefused() throws Exception {
		// gcc 12 writes record and string lengths in bytes and more header words
		copy("prog.c"); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("gcc", "--coverage", "-o", "prog", "prog.c").directory(tmp.getRoot()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals(0, new ProcessBuilder(new File(tmp.getRoot(), "prog").getPath()).directory(tmp.getRoot()).start().waitFor()); //$NON-NLS-1$
		File gcno = new File(tmp.getRoot(), "prog.gcno"); //$NON-NLS-1$
		assertEquals(null, GcovNoteInfo.getSourceFileLocation(store(gcno)));
		try {
			new GcovNoteInfo(new Path(gcno.getPath()), new GcovDataInfo(store(new File(tmp.getRoot(), "prog.gcda"))), new Path("prog.c")).getFunction(null); //$NON-NLS-1$ //$NON-NLS-2$
			fail("read files of another layout"); //$NON-NLS-1$
		} catch (CoreException e) {
			// whether the data or the notes file is refused first depends on the counts gcc wrote
			assertTrue(e.getMessage(), e.getMessage().equals("Error reading notes file") || e.getMessage().equals("Error reading data file")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
