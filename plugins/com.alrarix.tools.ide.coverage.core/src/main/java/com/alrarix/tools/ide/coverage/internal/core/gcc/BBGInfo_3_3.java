/*
 * Parses a flow graph file whose function records each start with a name string and a checksum,
 * read through GcovInput_3_3 and kept on FlowGraph_3_3, followed by the same block and arc layout
 * as the older format. How counts are applied depends on the data file's compiler id: for "2.95"
 * one flat table is shared by all functions, and for "3.3" each function is checksum-checked and
 * gets its own table. Off-tree arcs take the counts and lower the open tallies that the base class
 * solver resolves.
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

public class BBGInfo_3_3 extends BBGInfo {

	/**
	 * Keeps each function's name and checksum so that counts can be fetched and checked per
	 * function.
	 */
	class FlowGraph_3_3 extends FlowGraph {
		private final int checksum;
		private final String functionName;

		public FlowGraph_3_3(String functionName, int checksum, int blockCount) {
			super(blockCount);
			this.checksum = checksum;
			this.functionName = functionName;
		}

		public String getFunctionName() {
			return functionName;
		}

		public int getCheckSum() {
			return checksum;
		}
	}

	BBGInfo_3_3(IPath bbgPath, LocalDAInfo daFile) throws CoreException {
		super(bbgPath, daFile);
	}

	@Override
	protected FlowGraph[] createFlowGraphs() throws CoreException {
		GcovInput fInput = null;
		List graphsList = new ArrayList();

		fInput = new GcovInput_3_3(bbgFile.openInputStream(EFS.NONE, null));
		try {
			while (true) {
				String funcName = fInput.readString();
				int chkSum = fInput.readNum(BBGInfo.BBG_NUM_SIZE);
				int blockCount = fInput.readNum(BBGInfo.BBG_NUM_SIZE);
				FlowGraph graph = new FlowGraph_3_3(funcName, chkSum, blockCount);
				graphsList.add(graph);
				BasicBlock[] basicBlock = graph.getBlocks();
				int arcCountF = fInput.readNum(BBGInfo.BBG_NUM_SIZE);
				for (int b = 0; b < blockCount; b++) {
					int arcCountB = fInput.readNum(BBGInfo.BBG_NUM_SIZE);
					for (int a = 0; a < arcCountB; a++) {
						int destBlock = fInput.readNum(BBGInfo.BBG_NUM_SIZE);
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
		// With any other compiler id the table stays empty, so the first off-tree arc makes the
		// method return.
		BigInteger[] da_counts = new BigInteger[0];
		// Check legacy mode
		// If this is legacy format then the data file won't have any
		// checksums. In which case just read the list as a single central
		// table.
		if (daFile.getCompilerId().equals("2.95")) { //$NON-NLS-1$
			// Fetch all the counts
			da_counts = daFile.getCounts();
		}

		for (int g = 0; g < graphs.length; g++) {
			// The cast relies on createFlowGraphs having built every graph as FlowGraph_3_3.
			FlowGraph_3_3 func = (FlowGraph_3_3) graphs[g];
			func.reset();
			if (daFile.getCompilerId().equals("3.3")) { //$NON-NLS-1$
				// Make sure file checks out
				int cksum = daFile.getChksum(func.getFunctionName());
				// A checksum of 0 from the data file passes without comparison; any other value
				// must equal the one read from the graph file.
				if (cksum != 0 && cksum != func.getCheckSum()) {
					// Failed checksum
					abort(bbgFile.toString() + " (Checksums don't match)");
				}
				// Fetch all the counts
				da_counts = daFile.getCounts(func.getFunctionName());
				// Per-function tables restart the index, whereas the legacy table keeps it running
				// across functions.
				daNum = 0;
			}
			BasicBlock[] blocks = func.getBlocks();
			for (int b = 0; b < blocks.length; b++) {
				Arc[] arcs = blocks[b].getSuccessors();
				for (int i = 0; i < arcs.length; i++) {
					Arc arc = arcs[i];
					if (!arc.isOnTree()) {
						if (daNum >= da_counts.length) {
							return;
						}
						arc.setExeCount(da_counts[daNum++]);
						blocks[b].successor_count--;
						arc.getDestinationBlock().predecessor_count--;
					}
				}
			}
			if (daFile.getCompilerId().equals("3.3")) { //$NON-NLS-1$
				// Final check
				if (da_counts.length != 0 && daNum < da_counts.length) {
					// Checked per function: a table of five counts for a function with four
					// off-tree arcs fails here.
					abort(bbgFile.toString() + " (To many counts for flow graph)");//$NON-NLS-1$
				}
			}
		}

		if (daFile.getCompilerId().equals("2.95")) { //$NON-NLS-1$
			// Final check
			if (da_counts.length != 0 && daNum < da_counts.length) {
				// The legacy check runs once, after all functions, against the shared index.
				abort(bbgFile.toString() + " (To many counts for flow graph)");//$NON-NLS-1$
			}
		}
	}
}
