/*
 * Models one memory-analysis session as a model element of type 11 whose children are processes,
 * each built from a process ID reported by the session's data collector. Connection, activity and
 * indexing state are read live from the collector or the collection controls, and a missing
 * collection, a missing collector or a collection error each turn into false. The problem, leak
 * and trace flags are counted through the collector and cached only once collection is no longer
 * active, so a live session is asked again on every call. Source folders sit in a synchronized
 * list, and replacing them saves all sessions through the model manager.
 */
package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;
import com.alrarix.tools.ide.mat.core.model.IMModel;
import com.alrarix.tools.ide.mat.core.model.IMProcess;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class MSession extends MData implements IMSession {
	/**
	 * Joined to the start time to form the default session ID.
	 */
	public static final String SESSION_ID_PREFIX = "mat";  //$NON-NLS-1$
	
	IDataCollection fDataCollection;
	String fID;
	long fStartTime;
	List fSourceFolders;	
	/**
	 * These three flags cache the answers of hasProblems, hasLeaks and hasTraces; null means not
	 * yet cached, either never asked or asked only while collection was active.
	 */
	Boolean hasProblems;
	Boolean hasLeaks;
	Boolean hasTraces;
	
	public MSession(IDataCollection dataCollection, String name) {
		// A start time of 0 and a null ID make the other constructor take the current time and
		// derive the ID from it.
		this(dataCollection, name, 0, null, MModelManager.getModelManager().getModel());
	}

	MSession(IDataCollection dataCollection, String name, long startTime, String id, IMModel parent) {
		// 11 is the session element type
		super(name, 11, parent);
		fDataCollection = dataCollection;
		fStartTime = (startTime == 0 ? System.currentTimeMillis() : startTime);
		// A start time of 12345 with no ID gives the ID "mat12345".
		fID = (id == null ? SESSION_ID_PREFIX + Long.toString(fStartTime) : id);
		// The synchronized wrapper makes single adds and removes atomic; bulk replacement still
		// takes the list's lock in setSourceFolders.
		fSourceFolders = Collections.synchronizedList(new ArrayList());
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.model.IMSession#getID()
	 */
	public String getID() {
		return fID;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.model.IMElement#delete()
	 */
	public void delete(IProgressMonitor monitor) throws MException {
		MModelManager manager = MModelManager.getModelManager();
		manager.delete(this, monitor);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.model.IMElement#rename(java.lang.String)
	 */
	public void rename(String newName, IProgressMonitor monitor) throws MException {
		MModelManager manager = MModelManager.getModelManager();
		manager.rename(this, newName, monitor);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.model.IMSession#getProcesses()
	 */
	public IMProcess[] getProcesses() {
		// 12 is the process element type
		List list = getChildrenOfType(12);
		// The children list is copied into a typed array so callers get IMProcess elements.
		IMProcess[] array = new IMProcess[list.size()];
		list.toArray(array);
		return array;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.model.IMElement#isActive()
	 */
	public synchronized boolean isActive() {
		// Without a collection, without controls, or on a collection error, the session counts as
		// inactive.
		if (fDataCollection != null) {
			try {
				IDataCollectionControls controls = getDataCollection().getDataCollectionControls();
				if (controls == null) {
					return false;
				} else {
					return controls.isActive();
				}
			} catch (DataCollectionException e) {
				return false;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.model.IMElement#isIndexing()
	 */
	public synchronized boolean isIndexing() {
		if (fDataCollection != null) {
			try {
				IDataCollector collector = getDataCollection().getDataCollector();
				if (collector == null) {
					return false;
				} else {
					return collector.isIndexing();
				}
			} catch (DataCollectionException e) {
				return false;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.model.IMElement#isConnected()
	 */
	public synchronized boolean isConnected() {
		if (fDataCollection == null) {
			return false;
		}
		try {
			IDataCollector collector = getDataCollection().getDataCollector();
			if (collector == null) {
				return false;
			} else {
				return collector.isConnected();
			}
		} catch (DataCollectionException e) {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.model.IMElement#disconnect()
	 */
	public synchronized void disconnect() throws MException {
		// A null collector makes this a no-op; collection errors are wrapped in MException.
		try {
			IDataCollector collector = getDataCollection().getDataCollector();
			if (collector != null) {
				collector.shutdown();
			}
		} catch (DataCollectionException e) {
			throw new MException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.model.IMElement#connect()
	 */
	public synchronized void connect() throws MException {
		try {
			// Mirrors disconnect, starting the collector instead of shutting it down.
			IDataCollector collector = getDataCollection().getDataCollector();
			if (collector != null) {
				collector.startup();
			}
		} catch (DataCollectionException e) {
			throw new MException(e);
		}
	}

	/**
	 * @return Returns the dataCollection.
	 */
	public IDataCollection getDataCollection() {
		return fDataCollection;
	}
	
	/**
	 * @return Returns the fStartTime.
	 */
	public long getStartTime() {
		return fStartTime;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof MSession) {
			MSession other = (MSession) o;
			// Equality rests on the ID alone, so two instances with the same ID are equal even
			// with different collections; hashCode uses the same ID to stay consistent.
			return fID.equals(other.fID);
		}
		return false;
	}

	public int hashCode() {
		return fID.hashCode();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.model.IMSession#getSourceFolders()
	 */
	public ISearchFolder[] getSourceFolders() {
		// toArray on the synchronized list runs under the list's lock, so it sees a whole
		// replacement or none of it.
		return (ISearchFolder[]) fSourceFolders.toArray(new ISearchFolder[0]);
	}

	public void setSourceFolders(ISearchFolder[] srcFolders) {
		// Holding the list's lock makes clear and addAll look like one step to other users of the
		// list.
		synchronized (fSourceFolders) {
			fSourceFolders.clear();
			fSourceFolders.addAll(Arrays.asList(srcFolders));
		}
		MModelManager manager = MModelManager.getModelManager();
		// Every replacement is saved at once, whereas addSourceFolder and removeSourceFolder do
		// not save.
		manager.saveSessions();
	}

	void addSourceFolder(ISearchFolder srcFolder) {
		fSourceFolders.add(srcFolder);
	}

	void removeSourceFolder(ISearchFolder srcFolder) {
		fSourceFolders.remove(srcFolder);
	}

	protected void generateInfos() {
		try {
			IMSession session = getSession();
			if (session != null) {
				// Each PID the collector reports becomes an MProcess child with an empty name and
				// this session as parent.
				IDataCollector collector = session.getDataCollection().getDataCollector();
				if (collector != null) {
					int pids[] = collector.getPIDs();
					for (int i = 0; i < pids.length; i++) {
						addChild(new MProcess("", pids[i], this)); //$NON-NLS-1$
					}
				}
			}
		} catch (DataCollectionException e) {
			// Collection errors are ignored, leaving any children already added before the error.
			;
		}
	}
	
	public synchronized boolean hasProblems() {
		// A disconnected session reports false without reading or filling the cache.
		if (!isConnected()) {
			return false;
		}
		if (hasProblems != null) {
			return hasProblems.booleanValue();
		}
		try {
			HashMap attributes = new HashMap();
			// severity 3 marks leaks
			attributes.put("error_severity", new Integer(3)); //$NON-NLS-1$
			int leaks = getDataCollection().getDataCollector().getMemoryErrorsCount(attributes);
			// The count with no attributes serves as the total of all memory errors.
			int all = getDataCollection().getDataCollector().getMemoryErrorsCount(new HashMap());
			// Problems are errors that are not leaks: 10 errors with 3 leaks gives 7, so true; 3
			// errors that are all leaks gives 0, so false.
			boolean p = all - leaks > 0;
			// While collection is active the counts can still change, so the result is cached only
			// after it stops.
			if (!isActive()) {
				hasProblems = Boolean.valueOf(p);
			}
			return p;
		} catch (DataCollectionException e) {
			return false;
		}
	}
	
	public synchronized boolean hasLeaks() {
		if (!isConnected()) {
			return false;
		}
		if (hasLeaks != null) {
			return hasLeaks.booleanValue();
		}
		try {
			HashMap attributes = new HashMap();
			attributes.put("error_severity", new Integer(3)); //$NON-NLS-1$
			int leaks = getDataCollection().getDataCollector().getMemoryErrorsCount(attributes);
			// Any error with severity 3 makes this true; a count of 0 gives false.
			boolean p = leaks > 0;
			if (!isActive()) {
				hasLeaks = Boolean.valueOf(p);
			}
			return p;
		} catch (DataCollectionException e) {
			return false;
		}
	}

	public synchronized boolean hasTraces() {
		if (!isConnected()) {
			return false;
		}
		if (hasTraces != null) {
			return hasTraces.booleanValue();
		}
		try {
			// The trace count with no attributes decides the flag; it is cached under the same
			// inactive-only rule as the other two flags.
			boolean p = getDataCollection().getDataCollector().getMemoryTracesCount(new HashMap()) > 0;
			if (!isActive()) {
				hasTraces = Boolean.valueOf(p);
			}
			return p;
		} catch (DataCollectionException e) {
			return false;
		}
	}

}
