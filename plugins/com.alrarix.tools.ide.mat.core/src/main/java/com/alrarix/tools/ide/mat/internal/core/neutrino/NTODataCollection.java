/*
 * Holds what a memory-analysis data collection knows about its target process, namely pid, CPU
 * architecture and qconn descriptor, plus options taken from a launch configuration or from
 * defaults. Subclasses supply the id, capabilities and collector; the constructor sets
 * capabilities and, when asked, default options and a collector, and an init overload then fills
 * in the target details. Project name, program name and extra library paths are read from the
 * launch configuration only when the options came from one.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.impl.DataCollection;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollection;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionCapabilities;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionControls;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollector;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;

public abstract class NTODataCollection extends DataCollection implements INTODataCollection {
	int fPID; //AKA procid
	String fArch;
	
	IQConnDescriptor qcd;
	
	public NTODataCollection(boolean initNull) {
		// getId is abstract and runs here during construction, before subclass fields are
		// initialized, so it must not rely on them.
		getProperties().put("id", getId());
		setDataCollectionCapabilities(createNTODataCollectionCapabilities(true, true, true));
		if(initNull){
			try {
				// With a null configuration this gives the default options working copy; a
				// CoreException leaves the options unset.
				setDataCollectionOptions(createNTODataCollectionOptions(null));
			} catch (CoreException e) {
			}

			// The default collector gets no database name and no background processing.
			setDataCollector(createNTODataCollector(null,false));
		}
	}
	
	protected void init(String dbName, boolean backgroundProcessing) {
		setDataCollector(createNTODataCollector(dbName,backgroundProcessing));
	}
	protected void init(IQConnDescriptor qcd, int pid) throws DataCollectionException{
		try {					
			fPID = pid;
			this.qcd = qcd;
			// Clearing the architecture makes getArch fall back to "x86".
			fArch = null;
		}catch (Exception e) {
			throw new DataCollectionException(e);
		}		
	}
	public IQConnDescriptor getQconnDescriptor(){
		return qcd;
	}
	protected void init(ILaunchConfiguration config) throws DataCollectionException {
		try {
			setDataCollectionOptions(createNTODataCollectionOptions(config));
		} catch (CoreException e) {
			throw new DataCollectionException(e);
		}
	}
	protected void init(IQNXProcess process) throws DataCollectionException {
		try {
			// The pid, CPU property and descriptor all come from the process's target launch; any
			// exception on the way is wrapped in DataCollectionException.
			this.fPID = process.getTargetLaunch().getPid();

			TargetServiceLaunch launch = process.getTargetLaunch();
			this.fArch =  launch.getQConnSocket().getProperties().getProperty("CPU");
			qcd = launch.getQConnSocket().getQConnDescriptor();
		} catch (Exception e) {
			throw new DataCollectionException(e);
		}
	}
	
	protected abstract INTODataCollectionCapabilities createNTODataCollectionCapabilities(boolean controls, boolean options, boolean data);
	
	protected INTODataCollectionOptions createNTODataCollectionOptions(ILaunchConfiguration config) throws CoreException  {					
		// Launch-based options when a configuration is given, defaults otherwise; the getters
		// below test for the launch-based type to decide whether a configuration exists.
		if (config != null)
			return new NTOLaunchDataCollectionOptions(config);
		else
			return new NTODefaultDataCollectionOptionsWorkingCopy();
	}
	
	/**
	 * @param backgroundProcessing - true if events should be processed by a background thread otherwise false
	 */
	protected abstract INTODataCollector createNTODataCollector(String dbName, boolean backgroundProcessing);

	public abstract String getId();
	
	public int getPID() {
		return fPID;
	}
	
	public String getProjectName() throws DataCollectionException {
		try {
			INTODataCollectionOptions options = getNTODataCollectionOptions();
			// Without launch-based options the name is the empty string; with them, a missing
			// attribute yields null.
			if (!(options instanceof NTOLaunchDataCollectionOptions))
				return "";
			NTOLaunchDataCollectionOptions ntoOptions = (NTOLaunchDataCollectionOptions)options;
			ILaunchConfiguration configuration = ntoOptions.getLaunchConfiguration();
			return configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", (String)null);
		} catch (CoreException e) {
			throw new DataCollectionException(e);
		}
	}
	
	public String getProgramName() throws DataCollectionException {
		try {
			INTODataCollectionOptions options = getNTODataCollectionOptions();
			if (!(options instanceof NTOLaunchDataCollectionOptions))
				return "";
			NTOLaunchDataCollectionOptions ntoOptions = (NTOLaunchDataCollectionOptions)options;
			ILaunchConfiguration configuration = ntoOptions.getLaunchConfiguration();
			return configuration.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", (String)null);
		} catch (CoreException e) {
			throw new DataCollectionException(e);
		}
	}
	
	public String getArch() {
		return fArch == null ? "x86" : fArch;
	}
	
	public IPath[] getExtraLibraryPaths() throws DataCollectionException {
		try {
			INTODataCollectionOptions options = getNTODataCollectionOptions();
			if (options instanceof NTOLaunchDataCollectionOptions) {
				NTOLaunchDataCollectionOptions ntoOptions = (NTOLaunchDataCollectionOptions)options;
				ILaunchConfiguration configuration = ntoOptions.getLaunchConfiguration();
				// The list is stored as a count plus one indexed attribute per entry: with a count
				// of 2 the paths come from ATTR_LIB_LOCAL_NAME + ".0" and ".1", and a missing
				// entry becomes a path built from "".
				int count = configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
				IPath[] paths = new IPath[count];
				for(int i = 0;i < count;++i){
					paths[i] = new Path(configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i , ""));
				}
				return paths;
			}
			// Returns null rather than an empty array when the options are not launch-based.
			return null;
		} catch (CoreException e) {
			throw new DataCollectionException(e);
		}
    }
	
    public INTODataCollectionOptions getNTODataCollectionOptions() throws DataCollectionException  {
    	return (INTODataCollectionOptions )getDataCollectionOptions();
    }
    
	public INTODataCollectionControls getNTODataCollectionControls() throws DataCollectionException {
		IDataCollectionControls controls = getDataCollectionControls();
		// Returns null when the controls are not of the NTO type; getNTODataCollector below treats
		// a non-NTO collector the same way.
		if (controls instanceof INTODataCollectionControls)
			return (INTODataCollectionControls)controls;
		else
			return null;
	}
    
	public INTODataCollector getNTODataCollector() throws DataCollectionException {
		IDataCollector dataCollector = getDataCollector();
		if (dataCollector instanceof INTODataCollector)
			return (INTODataCollector)dataCollector;
		else
			return null;
	}

}
