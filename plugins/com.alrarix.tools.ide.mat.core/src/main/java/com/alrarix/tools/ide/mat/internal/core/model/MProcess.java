/*
 * Models one process by its PID and builds its children from the session's data collector: threads
 * from the collector's TIDs for this PID, then resources, then shared libraries. The typed getters
 * select children by element type code through MParent.getChildrenOfType, so they return empty
 * arrays while the session is disconnected. The event filter is the parent's filter plus this PID.
 * An empty name is replaced by one built from the session name.
 */
package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMProcess;
import com.alrarix.tools.ide.mat.core.model.IMResource;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.IMSharedLib;
import com.alrarix.tools.ide.mat.core.model.IMThread;

import java.util.List;
import java.util.Map;

public class MProcess extends MData implements IMProcess {

	int fPID;
	
	public MProcess(String name, int PID, IMElement parent) {
		super(name, 12, parent);
		fPID = PID; 
	}

	public IMThread[] getThreads() {
        List list = getChildrenOfType(14);
        IMThread[] array = new IMThread[list.size()];
        list.toArray(array);
        return array;
    }

	public IMResource[] getResources() {
        List projectList = getChildrenOfType(20);
        IMResource[] array = new IMResource[projectList.size()];
        projectList.toArray(array);
        return array;
    }

	public IMSharedLib[] getSharedLibs() {
        List projectList = getChildrenOfType(13);
        IMSharedLib[] array = new IMSharedLib[projectList.size()];
        projectList.toArray(array);
        return array;
    }

    /**
     * Each of the three lookups has its own try block, so a DataCollectionException while reading
     * TIDs still lets resources and shared libraries be added.
     */
    protected void generateInfos() {
		try {
			IMSession session = getSession();
			if(session != null) {
				IDataCollector collector = session.getDataCollection().getDataCollector();
				if(collector != null) {
					int tids[] = collector.getTIDs(fPID);
					for(int i = 0; i < tids.length; i++) {
						addChild(new MThread("", tids[i], this));
					}
				}
			}
		} catch (DataCollectionException e) {
			// TODO Cannot get children
		}
		
		try {
			IMSession session = getSession();
			if(session != null) {
				IDataCollector collector = session.getDataCollection().getDataCollector();
				if(collector != null) {
					String filenames[] = collector.getResources();
					for(int i = 0; i < filenames.length; i++) {
						addChild(new MResource(filenames[i], this));
					}
				}
			}
		} catch (DataCollectionException e) {
			// TODO Cannot get children
			e.printStackTrace();
		}

		try {
			IMSession session = getSession();
			if(session != null) {
				IDataCollector collector = session.getDataCollection().getDataCollector();
				if(collector != null) {
					String srcs[] = collector.getDLLNames();
					for(int i = 0; i < srcs.length; i++) {
						String libname = srcs[i];
						// Null or empty library names are skipped rather than added as children.
						if(libname != null && libname.length() > 0) {
							addChild(new MSharedLib(libname, this));
						}
					}
				}
			}
		} catch (DataCollectionException e) {
			// TODO Cannot get children
		}
    }

	/**
	 * Order matters: parent entries overwrite same-named keys from super's map, and event_pid is
	 * set last. A parent with event_pid 5 and this PID 7 gives 7. The parent must be an MData.
	 */
	protected synchronized Map getInternalFilter() {
		Map parentFilter = ((MData)getParent()).getInternalFilter();
		Map filter = super.getInternalFilter();
		if(parentFilter != null) {
			filter.putAll(parentFilter);
		}
		filter.put("event_pid", new Integer(fPID)); //$NON-NLS-1$
		return filter;
	}

    public int getPID() {
		return fPID;
	}

    public String getName() {
    	String name = super.getName();
    	// Example: session "run1" and PID 42 give "run1 pid:42", which setName stores so later
    	// calls return it directly.
    	if(name == null || name.length() == 0) {
    		name = getSession().getName() + " pid:" + getPID(); //$NON-NLS-1$
    		setName(name);
    	}
    	return name;
    }
}
