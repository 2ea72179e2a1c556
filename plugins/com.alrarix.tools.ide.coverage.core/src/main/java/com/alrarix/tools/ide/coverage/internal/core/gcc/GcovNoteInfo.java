/*
 * Loads the functions of one gcc notes file and fills in their execution counts. The constructor
 * opens the file only to check its magic through GcovInput_3_4 and keep its timestamp. getFunction
 * reopens it: readNotesFile builds GcovFunction objects with their blocks, arcs and line links,
 * and the paired GcovDataInfo fills in counters. solveFlowGraph then derives each block and arc
 * count from the counted arcs by flow conservation, throwing CoreException when a graph cannot be
 * solved. Static helpers recognise notes files by extension and scan one for the source file it
 * covers.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.utils.CPPFilt;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class GcovNoteInfo extends GCCCoverageConstants{
	public static final byte[] GCOV_NOTE_MAGIC = new byte[]{0x67,0x63,0x6e,0x6f};
	public static final String FILE_EXT = "gcno";
	private final IFileStore gcnoFile;
	private final GcovDataInfo gcdaFile;
	private final long timeStamp;
	private final IPath srcPath;
	public GcovNoteInfo(IPath gcnoPath,GcovDataInfo daFile, IPath srcPath)
			throws
				CoreException {
		// The file is opened here only for its header and is reopened by each getFunction call.
		this.gcnoFile = EFS.getStore(URIUtil.toURI(gcnoPath));
		this.gcdaFile = daFile;
		this.srcPath = srcPath;

		GcovInput_3_4 input;
		try {
			input = new GcovInput_3_4(gcnoFile.openInputStream(EFS.NONE, null), GCOV_NOTE_MAGIC);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR,
					CoverageCorePlugin.getUniqueIdentifier(), -1,
					"Error reading notes file", e));

		}

		// Only the timestamp is kept from the header; a failure to close is ignored.
		timeStamp = input.getTimeStamp();
		try {
			input.close();
		} catch (IOException e) {
			// ignore;
		}

	}

	public GcovFunction[] getFunction(CPPFilt cppfilt)
			throws
				CoreException {

		// Order matters: solveFlowGraph reads counters through getCount, so the data file has to
		// be applied to this same array first.
		GcovFunction[] functions = readNotesFile(cppfilt);
		gcdaFile.readDataFile(functions);
		solveFlowGraph(functions);
		return functions;
	}

	public static boolean isGCNOFile(IPath path) {
		String ext = path.getFileExtension();
		return (ext!=null)? ext.equals(FILE_EXT) : false;

	}

	/**
	 * Per function, each non-tree arc takes the next counter. successor_count and
	 * predecessor_count are then decremented as arcs become known, so 0 means a side is fully
	 * known and 1 means one arc is missing. Blocks are solved by conservation until both work
	 * lists are empty, and any block left unsolved aborts.
	 */
	private void solveFlowGraph(GcovFunction[] functions)
			throws
				CoreException {
		for (int i = 0; i < functions.length; i++) {

			int count = 0;
			ArrayList invalidBlocks = new ArrayList();
			ArrayList validBlocks = new ArrayList();
			GcovFunction function = functions[i];
			BasicBlock[] blocks = function.getBlocks();
			int numBlocks = function.getNumBlocks();
			for (int j = 0; j < numBlocks; j++) {
				blocks[j].reset();
			}
			/* Cannot solve flow graphs which don't have a unique
			   entry and exit.  */

			if (numBlocks < 0) {
				abort("lacks entry and/or exit");
				return;
			}
			// The entry block must have no incoming arcs; its predecessor side is then set to -1,
			// so it never counts as 0 or 1 and is solved only from its successors.
			if (function.getBlock(0).predecessor_count > 0) {
				abort("has arcs to entry block");
				return;
			}
			/* The entry block count cannot be deduced from its
			   predecessors, so chop them off.  */
			function.getBlock(0).predecessor_count = -1;

			/* There should be no arcs from the exit block.  */
			if (function.getBlock(function.getNumBlocks() - 1).successor_count > 0) {
				abort("has arc from exit");
				return;
			}
			/* Chop off the EXIT block as well.  */
			function.getBlock(numBlocks - 1).successor_count = -1;

			
			/* For each block, take the counts of its non-tree arcs. */
			for (int j = 0; j < numBlocks; j++) {
				boolean out_of_order = false;
				int non_fake_succ = 0;
				int prev_dst = 0;
				BasicBlock block = function.getBlock(j);

				Arc[] arcs = block.getSuccessors();
				for (int k = 0; k < arcs.length; k++) {
					Arc arc = arcs[k];
					if (!arc.isFake()) {
						non_fake_succ++;
					}
					if (!arc.isOnTree()) {
						// Counters are used in block order, then arc order, so the n-th counter
						// belongs to the n-th non-tree arc met in this walk.
						arc.setExeCount(function.getCount(count++));
						block.successor_count--;
						arc.getDestinationBlock().predecessor_count--;
					}
					// Descending destinations such as 3 after 5 mark the list for sorting; a
					// preceding destination of 0 never does.
					if (prev_dst > 0 && prev_dst > arc.getDestinationBlock().getIndex()) {
						out_of_order = true;
					}
					prev_dst = arc.getDestinationBlock().getIndex();
					
				}
				
				
				/* A single real successor arc is unconditional.	 */
				if (non_fake_succ == 1) {
					// Besides the unconditional flag, when the block is a call site and this arc
					// falls through to a block whose sole predecessor it is, that block is flagged
					// as a call return.
					arcs = block.getSuccessors();
					for (int k = 0; k < arcs.length; k++) {
						Arc arc = arcs[k];
						if (!arc.isFake()) {
							arc.setFlag(GCOV_ARC_UNCONDITIONAL);
							if(block.isCallSite() && arc.isFallThrough()){
								if (arc.getDestinationBlock().getPredecessors()[0].equals(arc) &&
										arc.getDestinationBlock().getPredecessors().length==1) {
									arc.getDestinationBlock().setFlag(GCOV_BLOCK_CALL_RETURN);
								}	
							}
						}
					}
				}
						
				
				/* Sort the successor arcs. */
				if (out_of_order) {
					List arcList = block.getSuccessorsList();
					Collections.sort(arcList,  new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							Arc arc1 = (Arc)o1;
							Arc arc2 = (Arc)o2;
							return arc1.getDestinationBlock().getIndex()-arc2.getDestinationBlock().getIndex();
						}} );
				}
				// Adding at the front keeps the list in reverse block order, so the first pass
				// starts from the exit block.
				invalidBlocks.add(0,block);
			}
			/* 
				Now go over the blocks, and try to calculate counts that
				validate
			 */
			
			while (invalidBlocks.size() > 0 || validBlocks.size() > 0) {
				
				Iterator iterator = invalidBlocks.iterator();
				while (iterator.hasNext()) {
					BigInteger total = BigInteger.ZERO;
					/* If all outgoing or incoming edges have
					   their counts known, then the count of this block
					   is known.  */
					BasicBlock block =  (BasicBlock)iterator.next();
					// The block leaves the list even when it is skipped below, and it only returns
					// if a later step re-queues it once a side is fully known.
					iterator.remove();
					Arc[] arcs;
					// No unknown outgoing arcs means the count is the sum of the successors;
					// failing that, no unknown incoming arcs uses the predecessors.
					if (block.successor_count == 0)
						arcs = block.getSuccessors();
					else if (block.predecessor_count == 0)
						arcs = block.getPredecessors();
					else continue;
					
					if (arcs!=null) {
						for (int k = 0; k < arcs.length; k++) {
							if (arcs[k].isCountValid())
								total = total.add(arcs[k].getExeCount());
						}
					}
					block.setExeCount(total);
					validBlocks.add(0,block);
				}
				iterator = validBlocks.iterator();
				while (iterator.hasNext()) {
					BigInteger total = BigInteger.ZERO;
					/* If one of the direction has a single
					   arc missing, we can find its count.  */
					BasicBlock block =  (BasicBlock)iterator.next();	
					iterator.remove();
					// With one outgoing arc unknown, that arc gets the block count less the arc
					// counts, so block 10 with known arcs 3 and 4 gives it 3.
					if (block.successor_count == 1) {
						Arc inv_arc = null;
						total = block.getExeCount();
						Arc[] arcs = block.getSuccessors();
						for (int j = 0; j < arcs.length; j++) {
							total = total.subtract(arcs[j].getExeCount());
							if (!arcs[j].isCountValid()) {
								inv_arc = arcs[j];
							}
						}
						if (inv_arc == null) {
							abort("Parse error");
							return;
						}
						BasicBlock dest = inv_arc.getDestinationBlock();
						inv_arc.setExeCount(total);						
						block.successor_count--;
						dest.predecessor_count--;
						if (dest.isCountValid()) {
							// A solved destination that is down to one unknown incoming arc can be
							// finished from that side, so it is queued and a fresh iterator is
							// taken because the list changed.
							if (dest.predecessor_count == 1 && !validBlocks.contains(dest)) {
								validBlocks.add(0,dest);
								iterator = validBlocks.iterator();								
							}
						} else {
							// An unsolved destination whose incoming arcs are now all known goes
							// back to the invalid list for the next round.
							if (dest.predecessor_count == 0 && !invalidBlocks.contains(dest))
								invalidBlocks.add(0,dest);
						}
					}
					// Mirror case for one unknown incoming arc, tried on the same block in the
					// same pass; the arc's source is queued by the same rules.
					if (block.predecessor_count == 1) {
						Arc inv_arc = null;
						total = block.getExeCount();
						Arc[] arcs = block.getPredecessors();
						for (int j = 0; j < arcs.length; j++) {
							total = total.subtract(arcs[j].getExeCount());
							if (!arcs[j].isCountValid()) {
								inv_arc = arcs[j];
							}
						}
						if (inv_arc == null) {
							abort("Parse error");
							return;
						}
						BasicBlock src = inv_arc.getSourceBlock();
						inv_arc.setExeCount(total);
						block.predecessor_count--;
						src.successor_count--;
						if (src.isCountValid()) {
							if (src.successor_count == 1 && !validBlocks.contains(src)) {
								validBlocks.add(0,src);
								iterator = validBlocks.iterator();								
							}
						} else {
							if (src.successor_count == 0 && !invalidBlocks.contains(src))
								invalidBlocks.add(0,src);
						}
					}
				}
				
			}
			for (int j = 0; j < blocks.length; j++) {
				if (!blocks[j].isCountValid()) {
					abort("Graph failed resolution check");
					return;
				}
			}		
		}
	}

	/**
	 * Builds one GcovFunction per function record in file order; the blocks, arcs and lines
	 * records that follow attach to the latest function until a record that is not its sub-tag
	 * clears it.
	 */
	private GcovFunction[] readNotesFile(CPPFilt cppfilt) throws CoreException {
		ArrayList functions = new ArrayList();

		GcovInput_3_4 input = null;
		try {

			input = new GcovInput_3_4(gcnoFile.openInputStream(EFS.NONE,null), GCOV_NOTE_MAGIC);

			GcovFunction function = null;
			long current_tag=0;
			long tag;
			
			GcovIO.GcovRecord record = input.readRecord();
			tag = 0;
			tagloop: while (record!=null){
				tag = record.getTag();
				if (tag == 0x01000000L) { // function record
					long ident = record.readUnsigned();
					long checksum = record.readUnsigned();
					String name = record.readString();
					if (cppfilt!=null) name = cppfilt.getFunction(name);
					String source = record.readString();
					long lineno = record.readUnsigned();
					function = new GcovFunction(name, ident, checksum, lineno, source);
					functions.add(function);
					current_tag = tag;
	
				} else if (function != null && tag == 0x01410000L) { // blocks record
					// Only the first blocks record of a function fills it; later ones are passed
					// over.
					if (function.getNumBlocks() == 0) {
						long num_blocks = GCOV_TAG_BLOCKS_NUM(record.getLength());
						for (int ix = 0; ix != num_blocks; ix++) {
							function.addBlock(record.readUnsigned());
						}
					}
				} else if (function != null && tag == 0x01430000L) { // arcs record
					long srcBlock;
					long numDests = GCOV_TAG_ARCS_NUM(record.getLength());
					srcBlock = record.readUnsigned();
					
					// Aborts when the source index is beyond the blocks or that block already has
					// successors, so a second arcs record for one source block is rejected.
					if ((int)srcBlock >= function.getNumBlocks() || function.getBlock((int)srcBlock).successor_count>0) 
						abort("Corrupt notes file");
	
					while (numDests > 0) {
						long dest = record.readUnsigned();
						long flags = record.readUnsigned();
						if ((int)dest>=function.getNumBlocks()) 
							abort("Corrupt notes file");
	
						// The arc is held in no local; each one off the tree adds a counter to the
						// function, the same number solveFlowGraph later reads.
						Arc arc = new Arc(function.getBlock((int)srcBlock),function.getBlock((int)dest),flags);
						if (!arc.isOnTree()) {
							function.setNumCount(function.getNumCounts()+1);
						}
						numDests--;
					}
					record = input.readRecord();
					continue tagloop;
				} else if (function != null && tag == GCOV_TAG_LINES) {
					long blockno = record.readUnsigned();
					
					long lineno;
					String file_name;
					
					if ((int)blockno>=function.getNumBlocks()) 
						abort("Corrupt notes file");
				
					/* A zero line number is followed by a file name; an empty
					   file name ends the record.  */
					file_name = "";
					while (true) {
						lineno = record.readUnsigned();
						if (lineno > 0) {
							if (file_name.equals(function.getSource()))
								function.associate((int)lineno, (int)blockno);
							continue;
						}
						file_name = record.readString();
						if (file_name.length() == 0) break;
					}
				} else if (current_tag!=0 && ! GCOV_TAG_IS_SUBTAG(current_tag, tag)) {
					function = null;
					current_tag = 0;
				}
				record = input.readRecord();
			}
			
			return (GcovFunction[]) functions.toArray(new GcovFunction[functions.size()]);
			
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR,
					CoverageCorePlugin.getUniqueIdentifier(), -1,
					"Error reading notes file", e));
		} finally {
			try {
				if (input!=null)
					input.close();
			} catch (IOException e1) {
				// ignore;
			}		
		}
	}


	private static boolean checkFileName(String filename, IPath coveragePath) {
		
		IPath file = new Path(filename);
		if (file.lastSegment().equals(coveragePath.lastSegment()))
			return true;
		
		/* Otherwise compare the relative file name with the trailing
		   segments of the coverage path */
		if (!file.isAbsolute() && coveragePath.segmentCount() > file.segmentCount()) {
			// Only one leading . or .. is dropped before the rest is compared with the same number
			// of trailing segments of the coverage path, with its device removed.
			if (file.segment(0).equals("..") || file.segment(0).equals(".")) //$NON-NLS-1$ //$NON-NLS-2$
				file = file.removeFirstSegments(1);
			coveragePath = coveragePath.removeFirstSegments(coveragePath.segmentCount()-file.segmentCount() );
			coveragePath = coveragePath.setDevice(null);
			if (coveragePath.equals(file))
				return true;
		}
		return false;
		
	}
	private static void abort(String message)
	throws
		CoreException
	{
		throw new CoreException(new Status(IStatus.ERROR,
				CoverageCorePlugin.getUniqueIdentifier(), 100,
				"BBParser Error:" + message, null));
	}

	/**
	 * @return Returns the path.
	 */
	public IPath getSrcPath() {
		return srcPath;
	}
	public static boolean isNoteFile(IPath path) {
		String ext = path.getFileExtension();
		if (ext == null)
			return false;
		return path.getFileExtension().equals(FILE_EXT);
		
	}
	

	public static IPath getSourceFileLocation(IFileStore fileStore)
	throws 
		CoreException
	{
		// Base name of the notes file without extension, such as foo for /b/foo.gcno.
		String fileToMatch = new Path(fileStore.toURI().getPath()).removeFileExtension().lastSegment();
		GcovInput_3_4 input = null;
		Path possibleLocation = null;
		try {
			input = new GcovInput_3_4(fileStore.openInputStream(EFS.NONE, null), GCOV_NOTE_MAGIC);
			GcovIO.GcovRecord record = input.readRecord();
			while (record!=null) {
				long tag = record.getTag();
				if (tag == GCOV_TAG_LINES) {
					long lineno;
					String file_name;
	
					// skip the block number
					record.readUnsigned();
	
					while (true) {
						lineno = record.readUnsigned();
						if (lineno != 0)
							continue;
						file_name = record.readString();
						if (file_name.length() == 0) break;
						Path cfile = new Path(file_name);
						// A match whose last segment has an h after its first character, such as
						// foo.h, is kept only as a fallback; any other match, such as foo.c, is
						// returned at once.
						if(cfile.removeFileExtension().lastSegment().equals(fileToMatch)) {
							if (cfile.lastSegment().indexOf("h")>0)
								possibleLocation=cfile;
							else
								return cfile;
						}
					}
				}
				record = input.readRecord();
			}
			return possibleLocation;		
		} catch (IOException e) {

		} finally {
			try {
				if (input!=null)
					input.close();
			} catch (IOException e1) {
				// ignore;
			}		
		}		
		// A read error ends the scan quietly, returning the fallback found so far, or null.
		return possibleLocation;
	}


	/**
	 * @return Returns the gcdaFile.
	 */
	public GcovDataInfo getDataInfo() {
		return gcdaFile;
	}

	public IPath getPath() {
		return URIUtil.toPath(gcnoFile.toURI());
			
	}
}
