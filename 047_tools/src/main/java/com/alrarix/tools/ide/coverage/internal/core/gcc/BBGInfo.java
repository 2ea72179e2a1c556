/*
 * Reads a gcov basic-block graph file into one FlowGraph per function, then fills in arc execution
 * counts from the counts held by the DAInfo and works out the remaining block and arc counts by
 * flow conservation. The constructor builds the graphs first and counts them second, because
 * counting walks graphsList in file order. Both passes share graphsList and lastUpdate.
 * getFlowGraphs and FlowGraph.hasChangedSince rerun the counting pass in place whenever the DAInfo
 * modification time no longer matches lastUpdate.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BBGInfo {

	/**
	 * DAInfo modification time stored at the end of the last counting pass; getFlowGraphs compares
	 * it with the current time to decide whether to recount.
	 */
	private long lastUpdate;

	public static final String BBGFILE_EXT = "bbg"; //$NON-NLS-1$

	/**
	 * Every number in the graph file is read as a 4-byte value.
	 */
	private static final int BBG_NUM_SIZE = 4;

	private final DAInfo daFile;

	private final IPath bbgPath;

	private final ArrayList graphsList = new ArrayList();

	/**
	 * Flag bits of an arc record. On-tree arcs get no count from the DA data and are left for
	 * solveFlowGraphs.
	 */
	private final static int FLAG_ON_TREE = 1;

	private final static int FLAG_FAKE = 2;

	private final static int FLAG_FALL_THROUGH = 4;

	/**
	 * Graphs must exist before populateGraphCounts runs, since counts are handed out by walking
	 * graphsList.
	 */
	public BBGInfo(IPath bbgPath, DAInfo daFile) throws CoreException {
		this.bbgPath = bbgPath;
		this.daFile = daFile;
		createFlowGraphs();
		populateGraphCounts();
		return;
	}
	
	public void dispose() {
		graphsList.clear();
	}

	public class FlowGraph {
		private final BasicBlock blocks[];

		private final int checksum;

		private final String functionName;

		FlowGraph(int blockCount) {
			this(null, -1, blockCount);
		}

		public FlowGraph(String functionName, int checksum, int blockCount) {
			this.blocks = new BasicBlock[blockCount];
			for (int i = 0; i < blocks.length; i++) {
				this.blocks[i] = new BasicBlock();
			}
			this.checksum = checksum;
			this.functionName = functionName;
		}
		void reset() {
			for (int i = 0; i < blocks.length; i++) {
				blocks[i].reset();
			}
		}

		public BasicBlock getBlock(int idx) {
			return blocks[idx];
		}

		public BasicBlock[] getBlocks() {
			return blocks;
		}

		public long getLastChangeTime() {
			return BBGInfo.this.getLastChangeTime();
		}
		
		/**
		 * A change recounts every graph of the enclosing BBGInfo, not only this one, updating the
		 * blocks already handed out.
		 */
		public boolean hasChangedSince(long time) throws CoreException {
			if(BBGInfo.this.hasChangedSince(time)) {
				BBGInfo.this.populateGraphCounts();
				return true;
			}
			return false;
		}
	}

	/**
	 * Each function record is either a header (-1, name string, -1 terminator, checksum, block
	 * count) or just a block count. Either form is followed by the arc total, then, for each
	 * block, a successor count and (destination, flags) pairs, and ends with a -1 separator. The
	 * loop has no exit condition of its own and ends when EOFException is thrown.
	 */
	private void createFlowGraphs() throws CoreException {
		int fIndex;
		int fArcs;
		int fCount;

		GcovInput fInput = null;
		try {
			fInput = new GcovInput(new FileInputStream(bbgPath.toFile()));
			// reads functions until the end of the file is reached
			for (fIndex = 0;; fIndex++) {
				fCount = fInput.readNum(BBG_NUM_SIZE);
				FlowGraph r;
				// A leading -1 marks a named function header rather than a bare block count.
				if (fCount == -1) {
					String sName = fInput.readStringGCC3();
					if (fInput.readNum(BBG_NUM_SIZE) != -1)
						abort(bbgPath + " (Missing sourcefile terminator)"); //$NON-NLS-1$
					int checksum = fInput.readNum(BBG_NUM_SIZE);
					fCount = fInput.readNum(BBG_NUM_SIZE);
					r = new FlowGraph(sName, checksum, fCount);
				}
				else {
					// Graphs without a header get a null name and checksum -1.
					r = new FlowGraph(fCount);
				}
				graphsList.add(r);
				BasicBlock[] fGraph = r.getBlocks();
				fArcs = fInput.readNum(BBG_NUM_SIZE);
				for (int bIdx = 0; bIdx < fCount; bIdx++) {

					int fSucCount = fInput.readNum(BBG_NUM_SIZE);

					for (int aIdx = 0; aIdx < fSucCount; aIdx++) {
						int bDest = fInput.readNum(BBG_NUM_SIZE);
						// Destinations index the block array of this function, so they must lie in
						// 0..fCount-1.
						if (bDest < 0 || bDest >= fCount)
							abort(bbgPath + " (Block out of range [" + bDest + "])"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

						int flag_bits = fInput.readNum(BBG_NUM_SIZE);
						Arc a = new Arc((flag_bits & FLAG_ON_TREE)>0, (flag_bits & FLAG_FAKE)>0, (flag_bits & FLAG_FALL_THROUGH)>0);
						a.connect(fGraph[bIdx], fGraph[bDest]);
						if (fArcs-- < 0)
							abort(bbgPath + " (Not enough Arcs in Function)"); //$NON-NLS-1$
					}
				}
				// The arc total declared for the function must be used up exactly by the arcs
				// read.
				if (fArcs != 0)
					abort(bbgPath + " (To many Arcs in Function)"); //$NON-NLS-1$
				if (fInput.readNum(BBG_NUM_SIZE) != -1)
					abort(bbgPath + " (Expecting Function seperator)"); //$NON-NLS-1$
			}
		}
		catch (EOFException e) {
			// ignore
		}
		catch (IOException e2) {
			// Any I/O failure other than end of file is raised as a CoreException.
			abort(e2);
		}
		finally {
			try {
				if (fInput != null) {
					// The stream is closed on every path, and errors from closing are dropped.
					fInput.close();
				}
			}
			catch (IOException e1) {
			}
		}
	}

	/**
	 * Counts are consumed strictly in graph order, then block order, then successor-arc order, and
	 * only for off-tree arcs. Each count marks its arc valid and lowers the source's
	 * successor_count and the target's predecessor_count, so these fields track how many arcs of a
	 * block are still unknown.
	 */
	protected void populateGraphCounts() throws CoreException {
		// The time is taken before counting but kept only once the pass ends without error, so a
		// pass that aborts is repeated, and fails again, on the next getFlowGraphs call.
		long stamp = daFile.getModificationTimeStamp();
		BigInteger da_counts[] = daFile.getCounts();
		int daNum = 0;
		for (Iterator graphs = graphsList.iterator(); graphs.hasNext();) {
			FlowGraph func = (FlowGraph) graphs.next();
			// The graph is reset on every pass before its arcs are recounted.
			func.reset();			
			BasicBlock[] blocks = func.getBlocks();

			for (int b = 0; b < blocks.length; b++) {
				for (Iterator arcs = blocks[b].successorArc.iterator(); arcs.hasNext();) {
					BigInteger global = BigInteger.ZERO;
					Arc arc = (Arc) arcs.next();
					
					if (!arc.isOnTree()) // reverse da record merge to populate only off tree arcs
					{
						// With no counts at all, the graphs are left unsolved; counts that run
						// out part way are an error.
						if (daNum >= da_counts.length) {
							if (da_counts.length != 0)
								abort(bbgPath + " (Not enough counts for flow graph)");
							this.lastUpdate = stamp;
							return;
						}
						
						global = da_counts[daNum++];
						arc.exeCount = global;
						// Counters are lowered only when an arc first becomes valid, so an arc
						// that is already valid is not counted twice.
						if (!arc.countValid) {
							arc.countValid = true;
							blocks[b].successor_count--;
							arc.targetBlock.predecessor_count--;
						}

					}
				}
			}
		}
		// Leftover counts are an error, and solving is skipped when the DA data had no counts at
		// all.
		if (da_counts.length != 0) {
			if(daNum<da_counts.length)
				abort(bbgPath + " (To many counts for flow graph)");
			solveFlowGraphs();
		}
		this.lastUpdate = stamp;
	}

	/**
	 * Sweeps each graph's blocks from last to first. A block with no unknown arcs on one side
	 * takes the sum of those arcs as its count. A block with a known count and exactly one unknown
	 * arc on one side gives that arc the block count minus the sum over that side's list; for
	 * example, a count of 10 against a sum of 7 gives 3.
	 */
	private void solveFlowGraphs() throws CoreException {
		for (Iterator graphs = graphsList.iterator(); graphs.hasNext();) {
			FlowGraph func = (FlowGraph) graphs.next();
			BasicBlock[] blocks = func.getBlocks();
			boolean changes;

			// Sweeps repeat until a full pass assigns nothing new.
			do {
				changes = false;
				for (int i = blocks.length - 1; i >= 0; i--) {
					if (!blocks[i].countValid()) {
						Iterator arcs = null;
						if(blocks[i].successor_count == 0) 
							arcs = blocks[i].successorArc.iterator();
						else if (blocks[i].predecessor_count == 0)
							arcs = blocks[i].predecessorArcs.iterator();
						if (arcs != null) {
							BigInteger total = BigInteger.ZERO;
							
							for (;arcs.hasNext();) {
								total = total.add(((Arc) arcs.next()).exeCount);
							}
							blocks[i].setExeCount(total);
							changes = true;
						}
					}
					if (blocks[i].countValid()) {
						if (blocks[i].successor_count == 1) {
							Iterator arc = blocks[i].successorArc.iterator();
							BigInteger total = BigInteger.ZERO;
							for (; arc.hasNext();) {
								total = total.add(((Arc) arc.next()).exeCount);
							}
							total = blocks[i].getExeCount().subtract(total);
							arc = blocks[i].successorArc.iterator();
							Arc updateArc = null;
							for (; arc.hasNext();) {
								updateArc  = (Arc) arc.next();
								// The first arc without a valid count is the one that receives the
								// derived value.
								if(!updateArc.countValid)
									break;
							}
							if(updateArc==null)
								abort(bbgPath + " (Could not solve flow graph)");
							updateArc.countValid = true;
							updateArc.exeCount = total;
							blocks[i].successor_count--;
							updateArc.targetBlock.predecessor_count--;
							changes = true;
						}
						if (blocks[i].predecessor_count == 1) {
							Iterator arcs = blocks[i].predecessorArcs.iterator();
							BigInteger total = BigInteger.ZERO;
							for (; arcs.hasNext();) {
								total = total.add(((Arc) arcs.next()).exeCount);
							}
							total = blocks[i].getExeCount().subtract(total);
							arcs = blocks[i].predecessorArcs.iterator();
							Arc updateArc = null; 
							for (; arcs.hasNext();) {
								updateArc = (Arc) arcs.next();
								if(!updateArc.countValid)
									break;
							}
							if(updateArc==null)
								abort(bbgPath + " (Could not solve flow graph)");
							updateArc.countValid = true;
							updateArc.exeCount = total;
							blocks[i].predecessor_count--;
							updateArc.sourceBlock.successor_count--;
							changes = true;
						}
					}
				}
			}
			while (changes);
			// validate graph
			for (int i = 0; i < blocks.length; i++) {
				// After solving, no block may have an unknown arc left on either side.
				if (blocks[i].successor_count != 0 || blocks[i].predecessor_count != 0)
					abort(bbgPath + " (Flow graph failed resolution check)");
			}
		}
	}
	/**
	 * Returns the live list after recounting it if the DA file time has changed.
	 */
	public List getFlowGraphs() throws CoreException{
		if(hasChangedSince(lastUpdate)) {
			populateGraphCounts();
		}
		return graphsList;
	}
	
	public boolean hasChangedSince(long time) {
		// Any difference counts as a change, whether the time is older or newer.
		if(time != daFile.getModificationTimeStamp())
			return true;
		return false;
	}
	
	public long getLastChangeTime() {
		return daFile.getModificationTimeStamp();
	}

	/**
	 * Wraps parse failures in a CoreException with ERROR severity and code 100, prefixed with the
	 * parser label.
	 */
	private void abort(String message) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), 100,
				"BBGParser Error:" + message, null)); //$NON-NLS-1$
	}

	private void abort(Exception e) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), 100,
				"BBGParser Error:" + (e == null ? "" : e.toString()), e)); //$NON-NLS-1$
	}

}
