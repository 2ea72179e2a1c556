/*
 * Base class for one coverage file node: it groups gcov function records by source file and builds
 * coverage summaries from them. Subclasses supply the records through getFunctionInfo and report
 * stale data through isDataModified. Each cached map or array here is rebuilt when it is null or
 * when that check is true. getCoverageSummary computes one total over all records and keeps a
 * per-source breakdown, then answers through getCoverageSummaryPerSource for this file's own
 * source path. Source matching falls back to comparing trailing path segments against the
 * workspace root, which is the parent of the .gcc_coverage_data folder in the session-area path.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFileInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunctionInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;
import com.alrarix.tools.ide.coverage.internal.core.model.AccumulatingSummary;
import com.alrarix.tools.ide.coverage.internal.core.model.CoverageEmbeddedFile;
import com.alrarix.tools.utils.elements.Pair;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public abstract class CoverageFileInfo implements ICoverageFileInfo {
	/**
	 * Maps each source URI to the List of function records whose source string converts to it;
	 * built by getFunctionInSources and reused until the data changes.
	 */
	protected Map functionsInSources;
	
	/**
	 * Total over every function of this file, or null until getCoverageSummary runs;
	 * summaryAvailable reports whether it is set.
	 */
	protected AccumulatingSummary summary;
	
	/**
	 * Per-source summaries keyed by resolved source URI, filled by getCoverageSummary and extended
	 * on demand by getCoverageSummaryPerSource.
	 */
	protected Map summariesPerSource;

	protected String fCPUArch;
	
	ICoverageResource fCoverageResource;

	private static final boolean fDoNotCountEmbeddedFiles = true;
	
	/**
	 * Cached records from getFunctionInfo, reloaded when null or when isDataModified is true.
	 */
	protected ICoverageFunctionInfo[] functionInfo;
	
	public CoverageFileInfo(ICoverageResource coverageResource) {
		fCoverageResource = coverageResource;
	}

	public boolean isInSync() {
		return true;
	}

	public ICoverageResource getCoverageResource() {
		return fCoverageResource;
	}

	/**
	 * With at most one source location the children are just the functions. Otherwise the result
	 * holds one embedded-file node for each other source, followed by the functions of this file.
	 * This file's own path is skipped whether it matches exactly or only relative to the
	 * workspace. With three sources where one is this file, that gives two embedded nodes and then
	 * this file's functions.
	 */
	public ICoverageElement[] getChildren(ICoverageResource parent) throws CoreException {
		URI[] files = getSourcesLocations();
		IPath thisFile = ((ICoverageFile) getCoverageResource()).getSrcFullPath();
		if (files.length <= 1) {
			return getFunctions(parent);
		} 
		ICoverageElement[] functionsFromThisFile = getFunctionsFromSourceFile(
					parent, thisFile.toString());
		List result = new ArrayList();
		for (int i = 0; i < files.length; i++) {			
			IPath path = URIUtil.toPath(files[i]);
			if (!(thisFile.equals(path) ||
					samePathRelativeToWorkspace(thisFile, path))) {
				result.add(new CoverageEmbeddedFile((ICoverageFile) getCoverageResource(), path.lastSegment(), path.toString()));
			}
		}
		result.addAll(new ArrayList(Arrays.asList(functionsFromThisFile)));
		return (ICoverageElement[])result.toArray(new ICoverageElement[result.size()]);
	}

	public int getType() {
		return 3;
	}

	/**
	 * The total is rebuilt only when the records are reloaded or no summary exists yet. Records
	 * with the same start line and source are merged first, so a function reported twice counts
	 * once, with the higher per-line coverage. Each merged summary then goes into the total and
	 * into the accumulator for its resolved source URI.
	 */
	public ICoverageSummary getCoverageSummary(IProgressMonitor monitor) throws CoreException {
		if (functionInfo == null || isDataModified()) {
			functionInfo = getFunctionInfo();
			summary = null;
		}
		if (summary == null) {
			summariesPerSource = new HashMap();
			// calculate coverage of all info
			AccumulatingSummary accumulatedSummary = new AccumulatingSummary();
			monitor.beginTask("Calculating Coverage Summary...", functionInfo.length);
			Map coverageSummaries = new HashMap();
			for (int i = 0; i < functionInfo.length; i++) {
				CoverageSummaryEx coverageSummary = CoverageFunction.calculateCoverage(functionInfo[i], new SubProgressMonitor(monitor, 1));
				// The key is the start line plus the raw source string; the function name is not
				// part of it, unlike the key in combineDuplicateMethods.
				Pair key = new Pair(new Integer(functionInfo[i].getStartLineNumber()), functionInfo[i].getSource());
				CoverageSummaryEx oldCoverageSummary = (CoverageSummaryEx) coverageSummaries.get(key);
				if (oldCoverageSummary != null) {
					coverageSummary = mergeCoverageSummary(functionInfo[i], oldCoverageSummary, coverageSummary);
				}
				coverageSummaries.put(key, coverageSummary);
			}
			for (Iterator i = coverageSummaries.keySet().iterator(); i.hasNext();) {
				Pair key = (Pair)i.next();
				
				CoverageSummaryEx coverageSummary = (CoverageSummaryEx) coverageSummaries.get(key);
				accumulatedSummary.add(coverageSummary);
				// Resolved through the overridable hook, so the per-source map is keyed by the
				// resolved URI and not by the raw string.
				URI sourceURI = calculateSourceLocationFromGCNORelativePath((String)key.getSecond());
				AccumulatingSummary sourceSummary = (AccumulatingSummary) summariesPerSource.get(sourceURI);
				if (sourceSummary == null) {
					sourceSummary = new AccumulatingSummary();
					summariesPerSource.put(sourceURI, sourceSummary);
				}
				sourceSummary.add(coverageSummary);				
			}
			monitor.done();
			summary = accumulatedSummary;
		}
		// and then find only those that are bound for this file
		// see whether we have a version of summary for that file
		return getCoverageSummaryPerSource(((ICoverageFile) getCoverageResource()).getSrcFullPath().toString(), monitor);
	}

	/**
	 * Treats the recorded source string as a file-system path and converts it to a URI unchanged.
	 */
	protected URI calculateSourceLocationFromGCNORelativePath(String gcnoRelativePath) throws CoreException {
		return URIUtil.toURI(gcnoRelativePath);
	}
	
	/**
	 * Looks up the exact URI first, then any cached key that names the same file relative to the
	 * workspace root. On a miss it computes the summary from getFunctionFromSource and caches it
	 * under the requested URI. Later calls reuse that entry until isDataModified empties the map.
	 */
	synchronized public ICoverageSummary getCoverageSummaryPerSource(String sourcePath, IProgressMonitor monitor) throws CoreException {
		if (summariesPerSource == null || isDataModified()) {
			summariesPerSource = new HashMap();
		}
		URI sourceURI = URIUtil.toURI(sourcePath);
		AccumulatingSummary accumulatedSummary = (AccumulatingSummary)summariesPerSource.get(sourceURI);
		if (accumulatedSummary == null) {
			for (Iterator i = summariesPerSource.entrySet().iterator(); i.hasNext();) {
				Map.Entry pair = (Map.Entry)i.next();
				IPath curSourcePath = URIUtil.toPath((URI)pair.getKey());
				if (samePathRelativeToWorkspace(URIUtil.toPath(sourceURI), curSourcePath)) {
					accumulatedSummary = (AccumulatingSummary) summariesPerSource.get(pair.getKey());
					break;
				}
			}
		}
		if (accumulatedSummary == null) {
			// summary for this source hasn't been calculated yet
			accumulatedSummary = new AccumulatingSummary();
			monitor.beginTask("Calculating Coverage Summary...", functionInfo.length);
			ICoverageFunctionInfo[] functions = getFunctionFromSource(sourcePath);
			for (int i = 0; i < functions.length; i++) {
				accumulatedSummary.add(CoverageFunction34.calculateCoverage(functions[i], new SubProgressMonitor(monitor, 1)));
			}
			summariesPerSource.put(sourceURI, accumulatedSummary);
			monitor.done();
			return accumulatedSummary;
		}
		return accumulatedSummary;
	}
	
	public boolean summaryAvailable() throws CoreException {
		if (summary != null) {
			return true;
		}
		return false;
	}

	protected abstract boolean isDataModified();

	/**
	 * Returns the keys of the source map, so each distinct source URI appears once; the order
	 * follows the HashMap and is unspecified.
	 */
	public URI[] getSourcesLocations() throws CoreException {
		if (functionsInSources == null || isDataModified()) { 
			functionsInSources = getFunctionInSources();
		}
		return (URI[]) functionsInSources.keySet().toArray(new URI[functionsInSources.size()]);	
	}
	
	protected abstract ICoverageFunctionInfo[] getFunctionInfo() throws CoreException;

	/**
	 * Groups the records by the URI of their source string. A record that is already in its list,
	 * compared by equals, is not added again.
	 */
	private Map getFunctionInSources() throws CoreException {
		Map functions = new HashMap();
		if (functionInfo == null || isDataModified()) {
			functionInfo = getFunctionInfo();
		}
		for (int i = 0; i < functionInfo.length; i++) {
			String sourcePath = functionInfo[i].getSource();
			URI sourceURI = URIUtil.toURI(sourcePath);
			List functionsInSrcFile = (List) functions.get(sourceURI);
			if (functionsInSrcFile == null) {
				functionsInSrcFile = new ArrayList();
				functions.put(sourceURI, functionsInSrcFile);
			}
			if (!functionsInSrcFile.contains(functionInfo[i])) {
				functionsInSrcFile.add(functionInfo[i]);
			}
 		}
		return functions;
	}

	/**
	 * Tries an exact URI match first, then the first key whose path matches relative to the
	 * workspace. Returns an empty array, never null, when nothing matches.
	 */
	public ICoverageFunctionInfo[] getFunctionFromSource(String sourcePath) throws CoreException {
		if (functionsInSources == null || isDataModified()) { 
			functionsInSources = getFunctionInSources();
		}
		URI sourceURI = URIUtil.toURI(sourcePath);
		List functions = (List) functionsInSources.get(sourceURI);
		if (functions == null) {
			// widen the search a bit to cover similar-named files in same src tree
			for (Iterator i = functionsInSources.entrySet().iterator(); i.hasNext();) {
				Map.Entry pair = (Map.Entry)i.next();
				IPath curSourcePath = URIUtil.toPath((URI)pair.getKey());
				if (samePathRelativeToWorkspace(URIUtil.toPath(sourceURI), curSourcePath)) {
					functions = (List) functionsInSources.get(pair.getKey());
					break;
				}
			}
		}
		if (functions != null) {
			return (ICoverageFunctionInfo[]) functions.toArray(new ICoverageFunctionInfo[functions.size()]);
		}
		return new ICoverageFunctionInfo[0];
	}

	/**
	 * Walks up from the session-area path until its last segment is .gcc_coverage_data, then drops
	 * that segment too, so /ws/.gcc_coverage_data/s/f gives /ws.
	 */
	private IPath getworkspaceRootPath() {
		IPath workspaceRootPath = getPathInSessionArea();
		while (!workspaceRootPath.lastSegment().equals(".gcc_coverage_data")) { //$NON-NLS-1$
			workspaceRootPath = workspaceRootPath.removeLastSegments(1);
		}
		workspaceRootPath = workspaceRootPath.removeLastSegments(1);
		return workspaceRootPath;
	}

	/**
	 * Strips matching trailing segments from both paths until relativePath is empty; any mismatch
	 * returns false. What remains of fullPath must then equal the workspace root. Example:
	 * fullPath /ws/proj/src/a.c and relativePath proj/src/a.c lose three segments, leaving /ws,
	 * which gives true when the root is /ws.
	 */
	private boolean samePathRelativeToWorkspace(IPath fullPath,
			IPath relativePath) {
		while (relativePath.segmentCount() > 0) {
			if (!relativePath.lastSegment().equals(fullPath.lastSegment())) {
				return false;
			}
			relativePath = relativePath.removeLastSegments(1);
			fullPath = fullPath.removeLastSegments(1);
		}
		if (fullPath.equals(getworkspaceRootPath())) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps the function nodes whose recorded source equals sourcePath either as a plain URI or
	 * after calculateSourceLocationFromGCNORelativePath. Only when none match does it retry with
	 * the workspace-relative comparison.
	 */
	public ICoverageFunction[] getFunctionsFromSourceFile(ICoverageParent parent, String sourcePath) throws CoreException {
		ICoverageFunction[] functions = getFunctions(parent);
		List functionsFromSource = new ArrayList();
		URI sourceURI = URIUtil.toURI(sourcePath);
		for (int i = 0; i < functions.length; i++) {
			String path = functions[i].getFunctionInfo().getSource();
			if (sourceURI.equals(URIUtil.toURI(path)) ||
					sourceURI.equals(calculateSourceLocationFromGCNORelativePath(path))) {
				functionsFromSource.add(functions[i]);
			}
		}
		// if none present retry by removing the known src path correction part
		if (functionsFromSource.isEmpty()) {
			IPath sourcePathObj = URIUtil.toPath(URIUtil.toURI(sourcePath));
			for (int i = 0; i < functions.length; i++) {
				IPath path = URIUtil.toPath(URIUtil.toURI(functions[i].getFunctionInfo().getSource()));
				if (samePathRelativeToWorkspace(sourcePathObj, path)) {
					functionsFromSource.add(functions[i]);
				}
			}
		}
		return (ICoverageFunction[])functionsFromSource.toArray(new ICoverageFunction[functionsFromSource.size()]);
	}

	/**
	 * Each line takes the larger coverage value from s1 and s2, so 0 and 3 give 3. The block
	 * totals and the ignore-hidden totals are added, so 5 and 5 blocks give 10.
	 */
	private CoverageSummaryEx mergeCoverageSummary(ICoverageFunctionInfo functionInfo, CoverageSummaryEx s1, CoverageSummaryEx s2) {
		int[] lineNumbers = functionInfo.getLineNumbers();
		int[] lineCoverages = new int[lineNumbers.length];
		int nTotalBlocks = 0;
		int nTotalExecuted = 0;
		int nTotalIgnoreHiddenCodeBlocks = 0;
		int nTotalIgnoreHiddenCodeExecuted = 0;
		Arrays.fill(lineCoverages, 0);
		for(int i = 0; i < lineNumbers.length; i++) {
			int lineNumber = lineNumbers[i];
			// maximum value for line looks best.
			lineCoverages[i] = Math.max(lineCoverages[i], s1.getLineCoverage(lineNumber));
			lineCoverages[i] = Math.max(lineCoverages[i], s2.getLineCoverage(lineNumber));
		}
		CoverageSummaryEx newSummary;

		nTotalBlocks += s1.getTotalCode();
		nTotalExecuted += s1.getTotalCodeExecuted();
		nTotalIgnoreHiddenCodeBlocks += s1.getTotalIgnoreHiddenCode();
		nTotalIgnoreHiddenCodeExecuted += s1.getTotalIgnoreHiddenCodeExecuted();
		nTotalBlocks += s2.getTotalCode();
		nTotalExecuted += s2.getTotalCodeExecuted();
		nTotalIgnoreHiddenCodeBlocks += s2.getTotalIgnoreHiddenCode();
		nTotalIgnoreHiddenCodeExecuted += s2.getTotalIgnoreHiddenCodeExecuted();
		
		for (int i = 0; i < lineNumbers.length; i++) {
			switch (lineCoverages[i]) {
			}
		}
		newSummary = new CoverageSummaryEx(lineNumbers, lineCoverages, nTotalBlocks, nTotalExecuted, nTotalIgnoreHiddenCodeBlocks, nTotalIgnoreHiddenCodeExecuted); 
		return newSummary;
	}

	public IPath getPathInSessionArea() {
		return fCoverageResource.getPathInSessionArea();
	}

	public ICoverageSession getSession() {
		return fCoverageResource.getSession();
	}
	
	/**
	 * Merges records that share start line, source and name. The record with more blocks is kept.
	 * Each block count of the shorter record is added to the block at the same index in the kept
	 * record, but only when both counts are valid. Example: kept counts 1,2,3 plus new counts 4,5
	 * give 5,7,3. The kept record's blocks change in place, and the output order follows the
	 * HashMap.
	 */
	protected ICoverageFunctionInfo[] combineDuplicateMethods(ICoverageFunctionInfo[] functions) {
		HashMap combinedFunctions = new HashMap();
		for (int i = 0; i < functions.length; i++) {
			Pair key = new Pair(new Integer(functions[i].getStartLineNumber()), functions[i].getSource() + functions[i].getName());
			if (combinedFunctions.containsKey(key)) {
				// need to merge
				ICoverageFunctionInfo functionInfo = (ICoverageFunctionInfo) combinedFunctions.get(key);
				BasicBlock[] blocksNew = functions[i].getBlocks();
				BasicBlock[] blocksOld = functionInfo.getBlocks();
				// When the new record has more blocks, it becomes the stored target and the old
				// record's counts are added into it.
				if (blocksNew.length > blocksOld.length) {
					// swap
					BasicBlock[] tmp = blocksNew;
					blocksNew = blocksOld;
					blocksOld = tmp;
					combinedFunctions.put(key, functions[i]);
				}
				for (int j = 0; j < blocksNew.length; j++) {
					// accumulate block exe counts
					if (blocksOld[j].isCountValid() && blocksNew[j].isCountValid()) {
						blocksOld[j].setExeCount(blocksOld[j].getExeCount().add(blocksNew[j].getExeCount()));
					}
				}
			} else {
				combinedFunctions.put(key, functions[i]);
			}
		}
		Collection entries = combinedFunctions.values();
		return (ICoverageFunctionInfo[]) entries.toArray(new ICoverageFunctionInfo[entries.size()]);
	}

}
