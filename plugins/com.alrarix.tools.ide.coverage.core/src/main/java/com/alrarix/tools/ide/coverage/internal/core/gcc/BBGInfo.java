package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The BBG Info class contains the basic block graph info (flow graphs) for a
 * single executable. To support differing compilers, this class serves as an
 * abstract wrapper around the different data sources, and also internal classes
 * to provide a common interface.
 *
 */

public abstract class BBGInfo {

	protected static final int BBG_NUM_SIZE = 4;
	public static final String FILE_EXT = "bbg"; //$NON-NLS-1$
	protected final IFileStore bbgFile;
	protected final LocalDAInfo daFile;
	private FlowGraph[] graphs;
	private boolean countPassFailed;

	/**
	 * Returns BBGInfo object, decoding base on compiler.
	 * @param bbgPath place to find BBG file
	 * @param daFile Matching data file
	 * @return BBGInfo object
	 * @throws CoreException
	 */
	public static BBGInfo createBBGInfo(IPath bbgPath, LocalDAInfo daFile) throws CoreException {

		// A null id, from a short or unreadable file, falls through to abort. abort always throws,
		// so the null return is never reached.
		String sessionCompilerId = detectCompilerType(bbgPath);
		if ("3.3".equals(sessionCompilerId)) { //$NON-NLS-1$
			// Create new data model with this file
			return new BBGInfo_3_3(bbgPath, daFile);
		}
		if ("2.95".equals(sessionCompilerId)) { //$NON-NLS-1$
			return new BBGInfo_2_95(bbgPath, daFile);
		}
		abort("Cannot detect compiler type");//$NON-NLS-1$
		return null;
	}

	/**
	 * Fetch compiler type. Assumes 2.95, whose files start with a block count, unless it sees
	 * the first 4 bytes as -1, the delimiter before a 3.3 file's first function name
	 * @param bbgPath
	 * @return the compiler id, or null if it could not be read
	 */
	public static String detectCompilerType(IPath bbgPath) throws CoreException {
		IFileStore bbg = EFS.getStore(URIUtil.toURI(bbgPath));
		InputStream s = bbg.openInputStream(EFS.NONE, null);
		try {
			byte[] magic = new byte[BBGInfo.BBG_NUM_SIZE];
			// A read that returns fewer than four bytes yields null rather than a guess.
			if (magic.length == s.read(magic)) {
				if (GcovInput.convertToNumber(magic) == -1) {
					// Compiler 3.3 BBG files start with the -1 before a function name
					return "3.3"; //$NON-NLS-1$
				}
				// Assume 2.95
				return "2.95"; //$NON-NLS-1$
			}
		} catch (IOException e) {
			// ignore
		} finally {
			try {
				s.close();
			} catch (IOException e1) {
				// ignore
			}
		}
		return null;
	}

	protected BBGInfo(IPath bbgPath, LocalDAInfo daFile) throws CoreException {
		bbgFile = EFS.getStore(URIUtil.toURI(bbgPath));
		this.daFile = daFile;
	}

	/**
	 * One graph per function; each block's index equals its position in the array.
	 */
	public static class FlowGraph {
		private final BasicBlock[] blocks;

		FlowGraph(int blockCount) {
			blocks = new BasicBlock[blockCount];
			for (int b = 0; b < blocks.length; b++) {
				blocks[b] = new BasicBlock(0, b);
			}
		}

		void reset() {
			for (int b = 0; b < blocks.length; b++) {
				blocks[b].reset();
			}
		}

		BasicBlock getBlock(int idx) {
			return blocks[idx];
		}

		BasicBlock[] getBlocks() {
			return blocks;
		}
	}

	/**
	 * Creates all the flow graphs.
	 * @return the created {@link FlowGraph}'s
	 * @throws CoreException
	 */
	protected abstract FlowGraph[] createFlowGraphs() throws CoreException;

	/**
	 * Can only be called after creation of flow graphs
	 */
	protected abstract void populateGraphCounts(FlowGraph[] graphs) throws CoreException;

	/**
	 * Can only be called after counts are populated
	 */
	private void solveFlowGraphs() throws CoreException {
		// Each graph is solved by repeated passes until a pass changes nothing. A block with no
		// unsolved arcs on one side takes the sum of that side's arc counts.
		for (int g = 0; g < graphs.length; g++) {
			BasicBlock[] blocks = graphs[g].getBlocks();
			while (true) {
				boolean changes = false;
				for (int b = (blocks.length - 1); b >= 0; b--) {
					if (!blocks[b].isCountValid()) {
						Arc[] arcs = null;
						if (blocks[b].successor_count == 0) {
							arcs = blocks[b].getSuccessors();
						} else if (blocks[b].predecessor_count == 0) {
							arcs = blocks[b].getPredecessors();
						}
						if (arcs != null) {
							BigInteger total = BigInteger.ZERO;
							for (int i = 0; i < arcs.length; i++) {
								total = total.add(arcs[i].getExeCount());
							}
							blocks[b].setExeCount(total);
							changes = true;
						}
					}
					if (blocks[b].isCountValid()) {
						if (blocks[b].successor_count == 1) {
							Arc[] arcs = blocks[b].getSuccessors();
							// With exactly one unsolved successor, that arc gets the block count
							// minus the other arcs. For example, a block count of 10 with known
							// arcs 3 and 4 gives 3. This relies on the unsolved arc still holding
							// zero.
							BigInteger total = blocks[b].getExeCount();
							for (int i = 0; i < arcs.length; i++) {
								total = total.subtract(arcs[i].getExeCount());
							}
							// If we can, put these count on a arc with no
							// counts (on the tree)
							Arc updateArc = null;
							for (int i = 0; i < arcs.length; i++) {
								updateArc = arcs[i];
								if (!updateArc.isCountValid()) {
									break;
								}
							}
							if (updateArc != null) {
								updateArc.setExeCount(total);
								// Both ends are decremented so successor_count and
								// predecessor_count keep counting unsolved arcs at each block.
								blocks[b].successor_count--;
								updateArc.getDestinationBlock().predecessor_count--;
								changes = true;
							} else {
								BBGInfo.abort(bbgFile.toString() + " (Could not solve flow graph)"); //$NON-NLS-1$
							}
						}
						if (blocks[b].predecessor_count == 1) {
							Arc[] arcs = blocks[b].getPredecessors();
							BigInteger total = blocks[b].getExeCount();
							for (int i = 0; i < arcs.length; i++) {
								total = total.subtract(arcs[i].getExeCount());
							}
							// If we can, put these count on a arc with no
							// counts (on the tree)
							Arc updateArc = null;
							for (int i = 0; i < arcs.length; i++) {
								updateArc = arcs[i];
								if (!updateArc.isCountValid()) {
									break;
								}
							}
							if (updateArc != null) {
								updateArc.setExeCount(total);
								blocks[b].predecessor_count--;
								updateArc.getSourceBlock().successor_count--;
								changes = true;
							} else {
								BBGInfo.abort(bbgFile.toString() + " (Could not solve flow graph)"); //$NON-NLS-1$
							}
						}
					}
				}
				// Once a pass changes nothing, every block must have zero unsolved arcs on both
				// sides, or the file is rejected.
				if (!changes) {
					// Do one last check
					for (int b = 0; b < blocks.length; b++) {
						if (blocks[b].successor_count != 0 || blocks[b].predecessor_count != 0) {
							BBGInfo.abort(bbgFile.toString() + " (Flow graph failed resolution check)");//$NON-NLS-1$
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Counts must be loaded before solving; the solver derives the remaining arcs from these.
	 */
	protected void internalPopulateGraphCounts() throws CoreException {
		populateGraphCounts(graphs);
		solveFlowGraphs();
	}

	/**
	 * Graphs are parsed once and cached. Counts are reloaded and re-solved when the data file
	 * reports a change, and again after a pass that failed, as the data file has already taken
	 * the new time by then.
	 */
	public FlowGraph[] getFlowGraphs() throws CoreException {
		if (graphs == null) {
			graphs = createFlowGraphs();
		}
		if (countPassFailed || daFile.hasChanged()) {
			countPassFailed = true;
			internalPopulateGraphCounts();
			countPassFailed = false;
		}
		return graphs;
	}

	/**
	 * Always throws; both overloads report status code 100 under the plugin id.
	 */
	protected static void abort(String message) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), 100,
				"BBGParser Error:" + message, null)); //$NON-NLS-1$
	}

	protected static void abort(Exception e) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), 100,
				"BBGParser Error:" + (e == null ? "" : e.toString()), e)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public DAInfo getDAInfo() {
		return daFile;
	}

}
