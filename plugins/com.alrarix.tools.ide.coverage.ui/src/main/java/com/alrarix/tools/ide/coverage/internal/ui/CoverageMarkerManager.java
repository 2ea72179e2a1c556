/*
 * Keeps coverage markers on workspace files in step with the coverage model, and records which
 * marker types are enabled for each coverage file. Each enabled coverage file has one
 * CoverageMarkerResult, indexed twice: by workspace file in fileMap and by session, then coverage
 * file, in sessionMap. addResult and removeResult keep both indexes in step. Public methods find
 * or create that result, then add, refresh or delete markers inside workspace runnables so marker
 * changes are batched. Model change events either drop all results of a session or recompute the
 * markers of every enabled type for it.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.ide.coverage.core.CoverageChangeEvent;
import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.ICoverageChangeListener;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageLine;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CoverageMarkerManager implements ICoverageChangeListener{

	/**
	 * Maps a workspace IFile to the list of results for coverage files that adapt to it; a list is
	 * dropped once it empties, so no empty lists are kept.
	 */
	protected Map fileMap;
	/**
	 * Maps marker ID to definition; stays null until getMarkerDefinitions first loads it.
	 */
	protected Map definitionMap;
	/**
	 * Maps a session to a map from coverage file to its result; enableMarkers creates the inner
	 * map before any result is added.
	 */
	protected Map sessionMap;
	private static CoverageMarkerManager fDefault;
	
	/**
	 * Registers itself with the core coverage model, so from construction on it receives change
	 * events through coverageChanged.
	 */
	protected CoverageMarkerManager() {
		fileMap = new HashMap();
		sessionMap = new HashMap();
		
		CoverageCorePlugin.getDefault().getCoverageModel().addCoverageChangeListener(this);
	}
	
	/**
	 * A single shared instance, created on the first call.
	 */
	public static CoverageMarkerManager getDefault() {
		if (fDefault == null) {
			fDefault = new CoverageMarkerManager();
		}
		return fDefault;
	}

	public CoverageMarkerDefinition [] getMarkerDefinitions() {
		if (definitionMap == null) {
			loadDefinitions();
		}
		// The array order follows the HashMap and is not fixed.
		return (CoverageMarkerDefinition [])definitionMap.values().toArray(new CoverageMarkerDefinition[definitionMap.size()]);
	}
	
	private void loadDefinitions() {
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(CoverageUIPlugin.getUniqueIdentifier(), "coverageMarkerDefinition"); //$NON-NLS-1$
		IConfigurationElement[] infos = extensionPoint.getConfigurationElements();
		definitionMap = new HashMap(infos.length);
		
		int i;
		for(i=0; i<infos.length; i++) {
			IConfigurationElement configurationElement = infos[i];
			CoverageMarkerDefinition definition = new CoverageMarkerDefinition(configurationElement);
			// Keyed by marker ID, so a later definition with the same ID replaces an earlier one.
			definitionMap.put(definition.getMarkerID(), definition);
		}
	}
	
	
	private void addRemoveMarkers(final CoverageMarkerResult result, final String markerID,  IProgressMonitor monitor) throws CoreException {
		ICoverageFile coverageFile = result.getCoverageFile();
		monitor.beginTask("Updating Coverage Markers", coverageFile.getFunctions().length); //$NON-NLS-1$
		ICoverageFunction func;
		ICoverageLine line;
		float coverage;
		Iterator funcIter = Arrays.asList(coverageFile.getFunctions()).iterator();
		Iterator lineIter;
		IMarker marker;
		// Snapshot of the markers of this type that existed before the pass; markers created below
		// are not added to it, and lines are matched against it by position.
		List previousMarkers = new ArrayList(Arrays.asList(result.getMarkers(markerID)));
		while(funcIter.hasNext()) {
			func = (ICoverageFunction)funcIter.next();
			lineIter = Arrays.asList(func.getLines()).iterator();
			while(lineIter.hasNext()) {
				line = (ICoverageLine)lineIter.next();
				String message="";				 //$NON-NLS-1$
				boolean createMarker = false;
				coverage = line.getCoverage(); 
				if (coverage==1.0) {
					if (markerID.equals(ICoverageUIConstants.COVERAGE_MARKER_FULL)) {
						message="Line completely covered"; //$NON-NLS-1$
						createMarker=true;
					}
				} else if (coverage==0.0) {
					if (markerID.equals(ICoverageUIConstants.COVERAGE_MARKER_NONE)) {
						message="Line not covered"; //$NON-NLS-1$
						createMarker = true;
					}
				} else {
					if (markerID.equals(ICoverageUIConstants.COVERAGE_MARKER_PARTIAL)) {
						message = MessageFormat.format("Line {0}% covered", new Object [] {new Float(coverage*100)}); //$NON-NLS-1$
						createMarker=true;
					}
				}
				
				
				
				// An existing marker at the same character range and line number is reused, so
				// repeated passes only update its message instead of creating duplicates.
				marker = getMarkerForLine(line, previousMarkers);
				if (createMarker) {
					if (marker==null) {
						marker = result.createMarker(markerID);
						HashMap attributes = new HashMap(3);
						attributes.put(IMarker.CHAR_START, new Integer(line.getCharStart()));
						attributes.put(IMarker.CHAR_END, new Integer(line.getCharEnd()));
						attributes.put(IMarker.LINE_NUMBER, new Integer(line.getLineNumber()));
						// Position attributes are set only on creation; getMarkerForLine matches
						// on these three Integer values.
						marker.setAttributes(attributes);
					}
					
					marker.setAttribute(IMarker.MESSAGE, message);
				} else  {
					if (marker != null) {
						// The marker is also dropped from the snapshot, so no later line can match
						// the deleted marker.
						previousMarkers.remove(marker);
						result.deleteMarker(marker);
					}
				} 
			}
			// One unit per function, matching the total given to beginTask.
			monitor.worked(1);
		}
		
	}
	/**
	 * A linear scan that returns the first marker whose character start, character end and line
	 * number all equal the line's, or null if none does.
	 */
	private IMarker getMarkerForLine(ICoverageLine line, List markers) throws CoreException {
		int i;
		IMarker marker;
		Map attributes;
		for (i=0; i<markers.size(); i++) {
			marker = (IMarker)markers.get(i);
			attributes = marker.getAttributes();
			if (attributes.get(IMarker.CHAR_START).equals(new Integer(line.getCharStart())) &&
				attributes.get(IMarker.CHAR_END).equals(new Integer(line.getCharEnd())) &&
				attributes.get(IMarker.LINE_NUMBER).equals(new Integer(line.getLineNumber()))) {
				return marker;
			}
			
		}
		return null;
		
	}
	/**
	 * Registers a result under both indexes; the session's inner map must already exist in
	 * sessionMap.
	 */
	private void addResult(CoverageMarkerResult result) {
		IFile file = result.getFile();
		ArrayList list = (ArrayList)fileMap.get(file);
		if (list==null) {
			list = new ArrayList();
			fileMap.put(file, list);
		}
		list.add(result);
		Map markerMap = (Map)sessionMap.get(result.getCoverageFile().getSession());
		markerMap.put(result.getCoverageFile(), result);
	}
	/**
	 * Unregisters the result from both indexes, then deletes every marker it holds; the result
	 * must be registered in fileMap.
	 */
	private void removeResult(CoverageMarkerResult result, IProgressMonitor monitor) throws CoreException {
		ArrayList list = (ArrayList)fileMap.get(result.getFile());
		list.remove(result);
		if (list.size()==0) 
			fileMap.remove(result.getFile());
		
		Map markerMap = (Map)sessionMap.get(result.getCoverageFile().getSession());
		markerMap.remove(result.getCoverageFile());
		result.removeAllMarkers(monitor);
	}
	
	/**
	 * Recomputes the markers of each enabled type for every result of the session, in one
	 * workspace runnable; does nothing for a session with no results.
	 */
	private void updateMarkers(final ICoverageSession session) throws CoreException  {
		CoverageUIPlugin.getWorkspace().run(
				new IWorkspaceRunnable() {
					public void run(IProgressMonitor monitor) throws CoreException {
						Map markerMap = (Map)sessionMap.get(session);
						if (markerMap != null) {
							Iterator results = markerMap.values().iterator();
							CoverageMarkerResult result;
							while ( results.hasNext()) {
								result = (CoverageMarkerResult)results.next();
								String types [] = result.getEnabledMarkerTypes();
								int i;
								for (i=0; i<types.length; i++) {
									addRemoveMarkers(result, types[i], monitor);
								}
							}
										
						}
					
					}
		}, new NullProgressMonitor());
		
		
	}
	
	
	/**
	 * Enables one marker type for a coverage file and creates its markers. With exclusive set,
	 * results of other coverage files on the same workspace file are removed first, together with
	 * their markers, so only this coverage file's markers remain on it.
	 */
	public synchronized void enableMarkers(final String markerID, final ICoverageFile coverageFile, IProgressMonitor monitor, final boolean exclusive) throws CoreException {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		CoverageUIPlugin.getWorkspace().run(
			new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					// The workspace file comes from adapting the coverage file to IResource.
					IFile file = (IFile)coverageFile.getAdapter(IResource.class);
					CoverageMarkerResult result;
					Map markerMap = (Map)sessionMap.get(coverageFile.getSession());
					if (markerMap==null) {
						markerMap = new HashMap();
						sessionMap.put(coverageFile.getSession(), markerMap);
					}
					try {
						
						List resultList = (List)fileMap.get(file);
						if (exclusive && resultList != null) {
							// The list is copied to an array because removeResult changes the list
							// being walked.
							CoverageMarkerResult [] results = (CoverageMarkerResult [])resultList.toArray(new CoverageMarkerResult[resultList.size()]);
							int i;
							for (i=0; i<results.length; i++) {
								if (!coverageFile.equals(results[i].getCoverageFile()))
									removeResult(results[i], new NullProgressMonitor());
									
							}
							
						}
						
						result = (CoverageMarkerResult)markerMap.get(coverageFile);
						// A coverage file seen for the first time gets a new result, registered in
						// both indexes.
						if (result==null) {
							result = new CoverageMarkerResult(coverageFile);
							addResult(result);
						}
						result.enableMarker(markerID);
						addRemoveMarkers(result, markerID, monitor);
					} finally {
						// Runs on both success and failure, so the monitor is ended either way.
						monitor.done();
					}
				}
			}, monitor);
	}
	
	/**
	 * Returns false when the session or the file has no result.
	 */
	public boolean isMarkerEnable(String markerID, ICoverageFile file) {
		Map markerMap = (Map)sessionMap.get(file.getSession());
		if (markerMap != null) {
			CoverageMarkerResult result = (CoverageMarkerResult)markerMap.get(file);
			return (result != null && result.isMarkerEnabled(markerID));
		}
		return false;
	}
	
	public IMarker[] getMarkers(String markerID, ICoverageElement file) {
		Map markerMap = (Map)sessionMap.get(file.getSession());
		CoverageMarkerResult result = markerMap == null ? null : (CoverageMarkerResult)markerMap.get(file);
		// Returns an empty array rather than null when nothing is tracked.
		return result == null ? new IMarker[0] : result.getMarkers(markerID);
	}

	public boolean hasMarkers(ICoverageFile file) {
		Map markerMap = (Map)sessionMap.get(file.getSession());
		if (markerMap != null) {
			CoverageMarkerResult result = (CoverageMarkerResult)markerMap.get(file);
			return (result != null && result.hasMarkers());
		}
		return false;
	}
	
	/**
	 * Removes the markers of every file of the given session.
	 */
	public synchronized void disableAllMarkers(ICoverageSession session, IProgressMonitor monitor) throws CoreException{
		if (monitor==null) 
			monitor = new NullProgressMonitor();
		Map markerMap = (Map)sessionMap.get(session);
		if (markerMap != null) {
			// iterate over a copy, removeResult modifies markerMap
			Iterator iter = new ArrayList(markerMap.values()).iterator();
			monitor.beginTask("", markerMap.size()); //$NON-NLS-1$
			
			while(iter.hasNext()) {
				removeResult((CoverageMarkerResult)iter.next(),new SubProgressMonitor(monitor, 1));
			}
			monitor.done();
		}
		
	}

	
	/**
	 * Returns without touching the workspace unless the type is enabled for this file. After
	 * disabling, a result left with no markers is unregistered.
	 */
	public synchronized void disableMarker(final String markerID, final ICoverageFile coverageFile, IProgressMonitor monitor) throws CoreException {
		
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		Map markerMap = (Map)sessionMap.get(coverageFile.getSession());
		if (markerMap==null) return;
		final CoverageMarkerResult result = (CoverageMarkerResult)markerMap.get(coverageFile);
		if (result==null) return;
		if (!result.isMarkerEnabled(markerID)) return;
		
		
		CoverageUIPlugin.getWorkspace().run(
			new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					
						result.disableMarker(markerID, monitor);
						if (!result.hasMarkers()) {
							removeResult(result, new NullProgressMonitor());
						}
					
					monitor.done();
				}
			}, monitor);
	}
	
	/**
	 * Deletes all markers of one coverage file and unregisters its result; does nothing when the
	 * file has no result.
	 */
	public synchronized void removeAllMarkers(ICoverageFile coverageFile, IProgressMonitor monitor) throws CoreException{
				
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		Map markerMap = (Map)sessionMap.get(coverageFile.getSession());
			if (markerMap==null) return;
			final CoverageMarkerResult result = (CoverageMarkerResult)markerMap.get(coverageFile);
			if (result==null) return;
		
		CoverageUIPlugin.getWorkspace().run(
			new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					removeResult(result, monitor);
				}
		}, monitor);

	}
	
	/**
	 * Forgets all results and deletes every coverage marker, including subtypes, anywhere under
	 * the workspace root, whether it is tracked here or not.
	 */
	public synchronized void removeAllMarkers(IProgressMonitor monitor) throws CoreException{
		
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask("", 1); //$NON-NLS-1$
		fileMap.clear();
		sessionMap.clear();
		CoverageUIPlugin.getWorkspace().getRoot().deleteMarkers(ICoverageUIConstants.COVERAGE_MARKER, true, IResource.DEPTH_INFINITE);
		monitor.worked(1);
		monitor.done();
	}
	/**
	 * Event type 0 removes all results and markers of the event's session, and type 2 recomputes
	 * them; other types are ignored. CoreExceptions are logged rather than thrown.
	 */
	public synchronized void coverageChanged(CoverageChangeEvent event) {
		if (event.getType()==0) {
			try {
				disableAllMarkers(event.getSession(), null);
			} catch (CoreException e) {
				CoverageUIPlugin.log(e);
			}
		} else if (event.getType()==2) {
			try {
				updateMarkers(event.getSession());
			} catch (CoreException e) {
				CoverageUIPlugin.log(e);
			}
		}
		
	}

}
