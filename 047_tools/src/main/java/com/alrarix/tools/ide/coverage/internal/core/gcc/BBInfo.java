/*
 * Reads a gcov basic-block (.bb) file together with its .bbg flow-graph data to report
 * per-function and whole-file coverage for one source resource. The .bb stream is a run of
 * numbers, each read BB_NUM_SIZE wide. A -1 opens a source-file record and a -2 opens a function
 * record; each carries a string and is closed by the same number. A 0 ends a block, and any other
 * value is a line number. Both parse and getCoverageTotal pair the nth function record with the
 * nth flow graph from bbg, so the two files must list functions in the same order. Line counts
 * reuse one cached parse in fNullFunctions, while the block ratio is cached in totalCoverage until
 * bbg reports a change.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.utils.CPPFilt;
import org.eclipse.cdt.utils.IGnuToolFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class BBInfo implements ICoverageData {

	public static final String BBFILE_EXT = "bb";
	
	private static final int BB_NUM_SIZE = 4;
	
	private final File bbFile;
	private final IFile fCoverageResource;
	private final BBGInfo bbg;
	
	/**
	 * A value of -1 means no ratio has been computed yet; getCoverageTotal and dataAvailable both
	 * test for it.
	 */
	private float totalCoverage = -1f;
	
	/**
	 * Change time of bbg, taken at the start of the last getCoverageTotal run and later passed to
	 * hasChangedSince.
	 */
	private long lastUpdateTime;
	
	/**
	 * Stays null when no binary parser of the project adapts to IGnuToolFactory; function names
	 * are then kept as read, without demangling.
	 */
	private IGnuToolFactory factory;
	
	/**
	 * Functions parsed with a null parent, built on first use by the line-count methods and
	 * dropped by dispose.
	 */
	private CoverageFunction[] fNullFunctions;
	
	/**
	 * The flow-graph file is found by swapping the extension, so "foo.bb" pairs with "foo.bbg".
	 * The loop stops at the first parser extension that yields a tool factory.
	 */
	public BBInfo(IPath bbFilePath, IFile coverageResource, DAInfo daFile) throws CoreException {
		bbg = new BBGInfo(bbFilePath.removeFileExtension().addFileExtension("bbg"), daFile);
		bbFile = bbFilePath.toFile();
		fCoverageResource = coverageResource;
		
		ICExtensionReference[] parsersRef = CCorePlugin.getDefault().getBinaryParserExtensions(coverageResource.getProject());
		
		for(int i=0; i<parsersRef.length && factory == null; i++)
		{
			IBinaryParser parser = (IBinaryParser)parsersRef[i].createExtension();
			
			factory = (IGnuToolFactory)parser.getAdapter(IGnuToolFactory.class);
		}
	}

	/**
	 * Walks every record of the .bb file and returns the functions belonging to this resource,
	 * each linked to its flow graph and to the block index of every line it covers. Records under
	 * another source file still advance the flow-graph iterator but add nothing.
	 */
	private CoverageFunction[] parse(ICoverageFile parent) throws CoreException {
		
		boolean thisFile = false;
		CoverageFunction currentFunction = null;
		GcovInput fInput = null;
		int lineNum = -1;
		int prevLine;
		int lastLine = -1;
		// Counts the 0 terminators since the current function record, giving the index of the
		// block that the following lines belong to.
		int block_num = 0;
		List functions = new ArrayList();	
		
		CPPFilt cppFilt = null;
		
		final IPath coveragePath = getCoverageResource().getFullPath();
		
		// A fresh demangler is taken for each parse and disposed in the finally block.
		if (factory!=null)
			cppFilt = factory.getCPPFilt();
		
		Iterator fIterator = bbg.getFlowGraphs().iterator();
		try
		{
			fInput = new GcovInput(new FileInputStream(bbFile));
			// The loop has no normal exit. End of stream surfaces as EOFException, which ends
			// parsing quietly, and any other read error becomes a CoreException.
			while(true){
				prevLine = lineNum;
				lineNum = fInput.readNum(BB_NUM_SIZE);
				switch(lineNum){
				case -1:	
					String filename = fInput.readString();
					// Stays in force for all function and line records until the next source-file
					// record.
					thisFile = checkFileName(filename, coveragePath);
					if(fInput.readNum(BB_NUM_SIZE) != -1)
						abort(bbFile.getPath() + " (Missing sourcefile terminator)");
					// A function whose lines move back into this file from another file is added
					// at that point unless it is already listed.
					if(thisFile && currentFunction != null && !functions.contains(currentFunction))
						functions.add(currentFunction);					
					break;
				case -2:
					String name = fInput.readString();
					if (cppFilt!=null)
						name = cppFilt.getFunction(name);
					// The function is built even when it belongs to another file, so that the
					// flow-graph iterator keeps step with the function records.
					currentFunction = new CoverageFunction(parent, name, (BBGInfo.FlowGraph)fIterator.next());
					if(fInput.readNum(BB_NUM_SIZE) != -2)
						abort(bbFile.getPath() + " (Missing function terminator)");
					block_num = 0;
					// When a demangler exists, the filter runs on the demangled name. Functions
					// whose names start with "_GLOBAL_" or end in "GCOV" are left out.
					if(thisFile && !currentFunction.getName().startsWith("_GLOBAL_") && !currentFunction.getName().endsWith("GCOV"))
						functions.add(currentFunction);
					break;
				case 0:
					// two block terminators in a row: the new block continues the last line seen
					if(prevLine == 0 && lastLine != -1 && thisFile)
						currentFunction.associate(lastLine, block_num);
					block_num++;
					break;
				default:
					if(thisFile){
						currentFunction.associate(lineNum, block_num);
						// lastLine only records lines of this file, so the two-terminator rule
						// never reuses a line from another source.
						lastLine = lineNum;
					}
					break;
				}
			}
		} catch(EOFException e){
		} catch(IOException e){
			abort(e);
		} finally {
			try{
				if(fInput != null)
					fInput.close();
			} catch (IOException e){
			}
			
			if (cppFilt!=null)
				cppFilt.dispose();
		}
		
		return (CoverageFunction[])functions.toArray(new CoverageFunction[functions.size()]);	
	}
	
	/**
	 * Always throws. Both overloads use code 100 and prefix the message with "BBParser Error:".
	 */
	private static void abort(String message) throws CoreException{
		throw new CoreException(new Status (
				IStatus.ERROR,
				CoverageCorePlugin.getUniqueIdentifier(),
				100,
				"BBParser Error:" + message, null));
	}
	
	private static void abort(Exception e) throws CoreException{
		throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), 100, "BBParser Error:" + e.toString(), e));
	}
	
	/**
	 * Any name whose last segment equals the resource's matches at once, so "src/foo.c" matches
	 * "/proj/lib/foo.c". Otherwise, a relative name with fewer segments drops a leading "." or
	 * ".." segment. It is then compared, with the device removed, against the same number of
	 * trailing segments of the resource path.
	 */
	private static boolean checkFileName(String filename, IPath coveragePath) {
		IPath file = new Path(filename);
		if(file.lastSegment().equals(coveragePath.lastSegment()))
			return true;
		
		if(!file.isAbsolute() && coveragePath.segmentCount() > file.segmentCount()){
			if(file.segment(0).equals("..")|| file.segment(0).equals("."))
				file = file.removeFirstSegments(1);
			coveragePath = coveragePath.removeFirstSegments(coveragePath.segmentCount() - file.segmentCount()).setDevice(null);
			
			if(coveragePath.equals(file))
				return true;
		}
		return false;
	}
	
	/**
	 * Scans a .bb file for the first source-file record whose name without extension equals the
	 * .bb file's base name, so "foo.bb" picks "src/foo.c". Returns null when the stream ends
	 * without a match. Function, terminator and line records are read only to skip them.
	 */
	public static IPath getCoverageLocation(IPath filePath) throws CoreException {
		String fileToMatch = filePath.removeFileExtension().lastSegment();
		GcovInput fInput = null;
		int lineNum = 0;
		File file = filePath.toFile();
		IPath coverName = null;
		
		try{
			fInput = new GcovInput(new FileInputStream(file));
			
			while(true){
				lineNum = fInput.readNum(BB_NUM_SIZE);
				switch(lineNum){
				case -1:
					String filename = fInput.readString();
					if(fInput.readNum(BB_NUM_SIZE) != -1)
						abort(file.getPath() + " (Missing sourcefile terminator)");
					Path cfile = new Path(filename);
					if(cfile.removeFileExtension().lastSegment().equals(fileToMatch)){
						coverName = cfile;
						// Returning inside the try still runs the finally block, which closes the
						// stream.
						return coverName;
					}
					break;
				case -2:
					fInput.readString();
					if(fInput.readNum(BB_NUM_SIZE) != -2)
						abort(file.getPath() + " (Missing function terminator)");
					break;
				case 0:
					break;
				default:
					break;
				}
			}
		} catch(EOFException e){
		} catch(IOException e){
			abort(e);
		} finally{
			try{
				if(fInput != null)
					fInput.close();
			} catch (IOException e){
			}
		}
		return null;
	}
	
	public static boolean isBBFile(IPath file) {
		String ext = file.getFileExtension();
		return ext != null ? ext.equals(BBFILE_EXT) : false;
	}
	
	/**
	 * Parses the file again on every call with the given parent; nothing from this call is cached.
	 */
	public synchronized ICoverageFunction[] getFunctions(ICoverageFile file) throws CoreException {
		ICoverageFunction[] functions = parse(file);
		
		return functions;
	}
	
	public IFile getCoverageResource() {
		return fCoverageResource;
	}
	
	/**
	 * In sync while the resource on disk is no newer than the .bb file. A resource with no local
	 * location counts as out of sync.
	 */
	public boolean isInSync() {
		IPath resPath = fCoverageResource.getLocation();
		if (resPath == null){
			/*Error Condition, cannot find it on disk*/
			return false;
		}
		long timeStamp = resPath.toFile().lastModified();
		return timeStamp <= bbFile.lastModified();
	}

	/**
	 * Parses once with a null parent and caches the result, then sums each function's source-line
	 * count, reporting one unit of work per function.
	 */
	public synchronized int getSourceLines(IProgressMonitor monitor) throws CoreException {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		
		int sourceLines = 0;
		
		if (fNullFunctions == null)
			fNullFunctions = parse(null);
		
		monitor.beginTask("Parsing File", fNullFunctions.length);
		
		try{
			for (int i=0; i<fNullFunctions.length; i++){
				sourceLines += fNullFunctions[i].getSourceLines(null);
				monitor.worked(1);
			}
		}
		finally{
			monitor.done();
		}
		
		return sourceLines;
	}

	/**
	 * Shares the cached parse with getSourceLines and hands each function a one-unit sub-monitor.
	 */
	public synchronized int getSourceLinesExecuted(IProgressMonitor monitor) throws CoreException {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		
		int sourceLinesExecuted = 0;
		
		if (fNullFunctions == null)
			fNullFunctions = parse(null);
		
		monitor.beginTask("Parsing File", fNullFunctions.length);
		
		try{
			for (int i=0; i<fNullFunctions.length; i++){
				sourceLinesExecuted += fNullFunctions[i].getSourceLinesExecuted(new SubProgressMonitor(monitor,1));
			}
		}
		finally{
			monitor.done();
		}
		
		return sourceLinesExecuted;
	}

	public synchronized int getSourceLinesPartial(IProgressMonitor monitor) throws CoreException {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		
		int sourceLinesPartial = 0;
		
		if (fNullFunctions == null)
			fNullFunctions = parse(null);
		
		monitor.beginTask("Parsing File", fNullFunctions.length);
		
		try{
			for (int i=0; i<fNullFunctions.length; i++){
				sourceLinesPartial += fNullFunctions[i].getSourceLinesPartial(new SubProgressMonitor(monitor,1));
			}
		}
		finally{
			monitor.done();
		}
		
		return sourceLinesPartial;
	}

	/**
	 * Returns the fraction of blocks executed across this resource's functions. The .bb file is
	 * rescanned only for source-file and function records, to pick out the matching flow graphs;
	 * line numbers and block terminators are skipped.
	 */
	public synchronized float getCoverageTotal(IProgressMonitor monitor) throws CoreException {
		if (monitor==null)
			monitor = new NullProgressMonitor();
		
		// The cached ratio is reused until bbg reports a change after lastUpdateTime.
		if(totalCoverage != -1f && !bbg.hasChangedSince(lastUpdateTime))
			return totalCoverage;
		
		// The change time is taken before the file is scanned.
		lastUpdateTime = bbg.getLastChangeTime();
		
		boolean thisFile = false;
		int lineNum = -1;
		GcovInput fInput = null;
		List graphList = bbg.getFlowGraphs();
		List newGraphList = new ArrayList(graphList.size());
		BBGInfo.FlowGraph currentGraph = null;
		Iterator fIterator = graphList.iterator();
		final IPath coveragePath = getCoverageResource().getFullPath();
		
		try{
			fInput = new GcovInput(new FileInputStream(bbFile));
			while(true){
				lineNum = fInput.readNum(BB_NUM_SIZE);
				switch(lineNum){
				case -1:	
					String filename = fInput.readString();
					thisFile = checkFileName(filename, coveragePath);
					if(fInput.readNum(BB_NUM_SIZE) != -1)
						abort(bbFile.getPath() + " (Missing sourcefile terminator)");
					// Same re-adding rule as parse: a graph whose function moves back into this
					// file is listed once.
					if(thisFile && currentGraph != null && !newGraphList.contains(currentGraph))
						newGraphList.add(currentGraph);
					break;
				case -2:
					String currentFunction = fInput.readString();
					if(fInput.readNum(BB_NUM_SIZE) != -2)
						abort(bbFile.getPath() + " (Missing function terminator)");
					// A graph is taken for every function record, matching or not, to keep the
					// pairing with bbg.
					currentGraph = (BBGInfo.FlowGraph)fIterator.next();
					if(thisFile && !currentFunction.startsWith("_GLOBAL_") && !currentFunction.endsWith("GCOV"))
						newGraphList.add(currentGraph);
					break;
				default:
					break;
				}
			}
		} catch(EOFException e){
		} catch(IOException e){
			abort(e);
		} finally{
			try{
				if(fInput != null)
					fInput.close();
			} catch (IOException e){
			}
		}
		
		
		monitor.beginTask("Calculating Coverage...", newGraphList.size());
		fIterator = newGraphList.iterator();
		int totalBlocks = 0;
		int block_hit = 0;
		while(fIterator.hasNext()){
			BBGInfo.FlowGraph graph = (BBGInfo.FlowGraph)fIterator.next();
			BasicBlock[] gccBlocks = graph.getBlocks();
			totalBlocks += gccBlocks.length;
			for(int i = 0; i < gccBlocks.length; i++){
				if(gccBlocks[i].hasBeenExecuted())
					block_hit++;
			}
			monitor.worked(1);
		}
		
		// For example, 3 executed blocks out of 4 give 0.75. With no blocks at all, the ratio is
		// 1.
		if(totalBlocks != 0)
			totalCoverage = (float)block_hit / (float)totalBlocks;
		else
			totalCoverage = 1f;
		
		monitor.done();
		
		return totalCoverage;
	}

	/**
	 * Reports no data only when neither cache is filled and bbg has changed since lastUpdateTime.
	 */
	public boolean dataAvailable() {
		return !(fNullFunctions == null && totalCoverage == -1f && bbg.hasChangedSince(lastUpdateTime));
	}

	/**
	 * Drops the cached parse but keeps totalCoverage.
	 */
	public void dispose() {
		bbg.dispose();
		fNullFunctions = null;
	}
}
