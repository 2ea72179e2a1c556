package com.alrarix.tools.ide.tests.coverage;

import static org.junit.Assert.fail;

import com.alrarix.tools.ide.coverage.internal.core.gcc.BBGInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.BBGInfo_2_95;
import com.alrarix.tools.ide.coverage.internal.core.gcc.LocalDAInfo;

import java.nio.file.Files;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * Flow graphs of a gcc 2.95 .bbg file, counted from a .da file. The graph has two blocks and three
 * arcs off the spanning tree (two from block 0 to 1, one back), so it needs three counts.
 */
public class FlowGraphCountsTest {

	// block count, arc count, then per block its arcs as (destination, flags), then -1
	private static final int[] BBG = { 2, 3, 2, 1, 0, 1, 0, 1, 0, 0, -1 };

	@Test
	public void fileOfGcc295IsSolved() throws Exception {
		BBGInfo.createBBGInfo(file("prog.bbg", 4, BBG), daInfo(3, 3, 2, 5)).getFlowGraphs(); //$NON-NLS-1$
	}

	@Test
	public void tooFewCountsFailOnEveryCall() throws Exception {
		BBGInfo info = new BBGInfo_2_95(file("prog.bbg", 4, BBG), daInfo(1, 3)); //$NON-NLS-1$
		for (int call = 1; call <= 2; call++) {
			try {
				info.getFlowGraphs();
				fail("call " + call + " solved the graph from one count of three"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (CoreException e) {
				// expected
			}
		}
	}

	/** A .da file holding the number of counts and then the counts. */
	private static LocalDAInfo daInfo(int... numbers) throws Exception {
		return new LocalDAInfo(new Path("prog.c"), EFS.getStore(URIUtil.toURI(file("prog.da", 8, numbers)))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static IPath file(String name, int size, int[] numbers) throws Exception {
		java.nio.file.Path dir = Files.createTempDirectory("bbg"); //$NON-NLS-1$
		return new Path(Files.write(dir.resolve(name), words(size, numbers)).toString());
	}

	/** Numbers of the given size, least significant byte first, with the sign in the top bit. */
	private static byte[] words(int size, int[] numbers) {
		byte[] bytes = new byte[numbers.length * size];
		for (int i = 0; i < numbers.length; i++) {
			bytes[i * size] = (byte) Math.abs(numbers[i]);
			if (numbers[i] < 0)
				bytes[i * size + size - 1] = (byte) 0x80;
		}
		return bytes;
	}
}
