/*
 * Parses a flow graph file as repeated function records and loads counts into them from one flat
 * table. Each record holds a block count, a total arc count, then per block an arc count followed
 * by destination and flag pairs, and it ends with a -1 separator; end of file ends parsing. Counts
 * go, in block and successor order, to each arc not on the tree, lowering the open successor and
 * predecessor tallies that the base class solver later drives to zero.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class BBGInfo_2_95 extends BBGInfo {

	public BBGInfo_2_95(IPath bbgPath, LocalDAInfo daFile) throws CoreException {
		super(bbgPath, daFile);
	}

	@Override
	protected FlowGraph[] createFlowGraphs() throws CoreException {
		GcovInput fInput = null;
		List graphsList = new ArrayList();

		fInput = new GcovInput(bbgFile.openInputStream(EFS.NONE, null));
		try {
			while (true) {
				int blockCount = fInput.readNum(BBGInfo.BBG_NUM_SIZE);
				FlowGraph graph = new FlowGraph(blockCount);
				graphsList.add(graph);
				BasicBlock[] basicBlock = graph.getBlocks();
				int arcCountF = fInput.readNum(BBGInfo.BBG_NUM_SIZE);
				for (int b = 0; b < blockCount; b++) {
					int arcCountB = fInput.readNum(BBGInfo.BBG_NUM_SIZE);
					for (int a = 0; a < arcCountB; a++) {
						int destBlock = fInput.readNum(BBGInfo.BBG_NUM_SIZE);
						// Destinations must index a block of this function, for example 0 to 4
						// when blockCount is 5.
						if (destBlock < 0 || destBlock >= blockCount) {
							abort(bbgFile.toString() + " (Block out of range [" + destBlock + "])"); //$NON-NLS-1$//$NON-NLS-2$
						}
						int flags = fInput.readNum(BBGInfo.BBG_NUM_SIZE);
						new Arc(basicBlock[b], basicBlock[destBlock], flags);
						if ((arcCountF--) < 0) {
							abort(bbgFile.toString() + " (Not enough Arcs in Function)"); //$NON-NLS-1$
						}
					}
				}
				if (arcCountF != 0) {
					abort(bbgFile.toString() + " (To many Arcs in Function)"); //$NON-NLS-1$
				}
				// Function separator Exists in BBG file
				if (fInput.readNum(BBGInfo.BBG_NUM_SIZE) != -1) {
					abort(bbgFile.toString() + " (Expecting Function seperator)");//$NON-NLS-1$
				}
			}
		} catch (EOFException e) {
			// Expected end of file
		} catch (IOException e) {
			abort(e);
		} finally {
			try {
				fInput.close();
			} catch (IOException e1) {
				// Ignore
			}
		}
		return ((FlowGraph[]) graphsList.toArray(new FlowGraph[graphsList.size()]));
	}

	@Override
	protected void populateGraphCounts(FlowGraph[] graphs) throws CoreException {
		int daNum = 0;
		BigInteger[] da_counts = daFile.getCounts();

		for (int g = 0; g < graphs.length; g++) {
			FlowGraph func = graphs[g];
			func.reset();
			BasicBlock[] blocks = func.getBlocks();
			for (int b = 0; b < blocks.length; b++) {
				Arc[] arcs = blocks[b].getSuccessors();
				for (int i = 0; i < arcs.length; i++) {
					Arc arc = arcs[i];
					if (!arc.isOnTree()) {
						// When the table runs out, the method returns at once, leaving the
						// remaining arcs without counts and skipping the final check.
						if (daNum >= da_counts.length) {
							return;
						}
						arc.setExeCount(da_counts[daNum++]);
						blocks[b].successor_count--;
						arc.getDestinationBlock().predecessor_count--;
					}
				}
			}
		}
		// Final check
		if (da_counts.length != 0 && daNum < da_counts.length) {
			// Reached when counts are left over: two graphs with three off-tree arcs each and a
			// table of seven counts end with daNum at 6.
			abort(bbgFile.toString() + " (To many counts for flow graph)");//$NON-NLS-1$
		}
	}
}
