/*
 * Tracks the workspace markers that coverage display creates on one coverage file, grouped by
 * marker type ID. A type counts as enabled once it has an entry in the map, even if the entry
 * holds no markers. A type must be enabled before createMarker is called for it. disableMarker
 * deletes one type's markers and drops its entry, and removeAllMarkers does that for every type.
 * The markers are created on the IFile adapted from the ICoverageFile.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Assert;

class CoverageMarkerResult {
	private ICoverageFile cFile;
	/**
	 * Maps marker type ID to an ArrayList of IMarker; the presence of a key is what marks the type
	 * as enabled.
	 */
	private HashMap markerMap;

	public CoverageMarkerResult( ICoverageFile file) {
		this.cFile = file;
		this.markerMap = new HashMap();
	}

	public boolean hasMarkers(){
		return !markerMap.isEmpty();
	}
	
	/**
	 * Calling this again for an enabled type keeps its existing list and markers.
	 */
	public void enableMarker( String marker) {
		ArrayList markers = (ArrayList) markerMap.get( marker);
		if( markers == null) {
			markers = new ArrayList();
			markerMap.put( marker, markers);
		}
	}
	
	/**
	 * A type that is not enabled returns at once, but the finally block still calls
	 * monitor.done(). If a delete throws, the undeleted markers stay in the list and the type
	 * stays enabled.
	 */
	public void disableMarker( String markerID, IProgressMonitor monitor) throws CoreException {
		try {
			ArrayList markers = (ArrayList) markerMap.get( markerID);
			if( markers == null) {
				return;
			}
			monitor.beginTask( "", markers.size()); //$NON-NLS-1$
			Iterator markerIter = markers.iterator();
			while( markerIter.hasNext()) {
				IMarker marker = (IMarker)markerIter.next();
				marker.delete();
				monitor.worked(1);
			}
			markers.clear();
			markerMap.remove( markerID);
		} finally {
			monitor.done();
		}
	}
	public boolean isMarkerEnabled( String type) {
		return markerMap.containsKey( type);
	}
	
	public String[] getEnabledMarkerTypes() {
		return (String[]) markerMap.keySet().toArray(new String[0]);
	}
	
	/**
	 * The Assert fails before any marker is created if the type was never enabled.
	 */
	public IMarker createMarker( String markerID) throws CoreException {
		ArrayList markers = (ArrayList) markerMap.get( markerID);
		Assert.isNotNull(markers);
		IMarker marker = getFile().createMarker(markerID);
		markers.add(marker);
		return marker;
	}
	
	/**
	 * The list is found by the marker's own type, so the marker must belong to an enabled type; it
	 * is dropped from the list before being deleted.
	 */
	public void deleteMarker( IMarker marker) throws CoreException {
		ArrayList markers = (ArrayList) markerMap.get( marker.getType());
		Assert.isNotNull(markers);
		markers.remove( marker);
		marker.delete();
	}
	
	public IFile getFile() {
		return (IFile) cFile.getAdapter(IResource.class);
	}

	public ICoverageFile getCoverageFile() {
		return cFile;
	}

	public IMarker[] getMarkers( String type) {
		List markers = (List) markerMap.get(type);
		if( markers == null) {
			return new IMarker[0];
		}
		return (IMarker[]) markers.toArray( new IMarker[markers.size()]);
	}
	
	/**
	 * Reports one unit of work per marker type. Clearing the map afterwards leaves every type
	 * disabled.
	 */
	public void removeAllMarkers( IProgressMonitor monitor) throws CoreException {
		monitor.beginTask( "", markerMap.entrySet().size()); //$NON-NLS-1$
		Iterator iter = markerMap.entrySet().iterator();
		while( iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			ArrayList markers = (ArrayList)entry.getValue();
			Iterator mIter = markers.iterator();
			while( mIter.hasNext()) {
				((IMarker)mIter.next()).delete();
			}
			monitor.worked(1);
			markers.clear();
		}
		markerMap.clear();
		monitor.done();
	}
}
