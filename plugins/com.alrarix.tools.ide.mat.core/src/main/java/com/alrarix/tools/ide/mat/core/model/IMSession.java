/*
 * Describes one memory-analysis session in the model: its processes, source search folders, start
 * time, collected data and boolean status queries, plus lifecycle operations. Delete, rename,
 * connect and disconnect can each fail with MException. Only delete and rename take an
 * IProgressMonitor.
 */
package com.alrarix.tools.ide.mat.core.model;

import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface describing a Session
 */
public interface IMSession extends IMParent, IMElement {
	
	public String getID();
	
	public void delete(IProgressMonitor monitor) throws MException;
	
	public void rename(String name, IProgressMonitor monitor) throws MException;

	public IMProcess[] getProcesses();
	
	public boolean isActive();
	
	public boolean isIndexing();
	
	public boolean isConnected();
		
	public void disconnect() throws MException;
	
	public void connect() throws MException;
	
	public ISearchFolder[] getSourceFolders();
	
	public void setSourceFolders(final ISearchFolder[] folders);
	
	public long getStartTime();
	
	public IDataCollection getDataCollection();
	
	public boolean hasProblems();
	
	public boolean hasLeaks();
	
	public boolean hasTraces();
}
