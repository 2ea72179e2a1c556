/*
 * Builds an ITraceEventProvider for a workspace file. It reads the file's event properties,
 * creates a TraceEventProvider with them and has it interpret the file at its file-system
 * location. When profiling is on, the entry and each exit are recorded with ProfilingManager under
 * a method id built from the method name and the parameter types resolved in the static
 * initializer.
 */
package com.alrarix.tools.ide.SystemProfiler.core;

import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class TraceEventProviderManager {

	// Method constants
	private static final String METHOD_NAME_getTraceEventProvider = "getTraceEventProvider";
	/**
	 * Parameter types of getTraceEventProvider, resolved once when the class loads and reused by
	 * every profiling call.
	 */
	private static final Class[] METHOD_PARAMETERS_getTraceEventProvider;

	// Cached parameter classes
	static Class resourceClass, progressMonitorClass;

	static {
		Class[] methodParameters = new Class[2];
		Class clazz;

		// The cached fields are still null here, so forName runs each time; a class that cannot be
		// found makes class initialization fail with NoClassDefFoundError.
		if ((clazz = resourceClass) == null) {
			try {
				resourceClass = clazz = Class.forName("org.eclipse.core.resources.IResource");
			} catch (ClassNotFoundException exception) {
				throw new NoClassDefFoundError(exception.getMessage());
			}
		}
		methodParameters[0] = clazz;
		
		if ((clazz = progressMonitorClass) == null) {
			try {
				progressMonitorClass = clazz = Class.forName("org.eclipse.core.runtime.IProgressMonitor");
			} catch (ClassNotFoundException exception) {
				throw new NoClassDefFoundError(exception.getMessage());
			}
		}
		methodParameters[1] = clazz;
		
		METHOD_PARAMETERS_getTraceEventProvider = methodParameters;
		
	}

  public ITraceEventProvider getTraceEventProvider(IResource file, IProgressMonitor monitor) throws Exception {

  	if (ProfilingManager.getProfilingManager().isProfiling())
			ProfilingManager.getProfilingManager().recordEntry(this,ProfilingManager.getMethodId(this,METHOD_NAME_getTraceEventProvider,METHOD_PARAMETERS_getTraceEventProvider));
			
    IPath path = file.getLocation();
    // With no file-system location, no provider is made; the exit is still recorded so entries and
    // exits stay paired.
    if (path == null) {
    	
    	if (ProfilingManager.getProfilingManager().isProfiling())
				ProfilingManager.getProfilingManager().recordExit(this,ProfilingManager.getMethodId(this,METHOD_NAME_getTraceEventProvider,METHOD_PARAMETERS_getTraceEventProvider));
    	
      return null;
    }

    // A null monitor is replaced so that interpretFile always gets a monitor it can report to.
    if (monitor == null) monitor = new NullProgressMonitor();

    EventPropertiesContainer eventProperties = null;
    
    {
      eventProperties =
				(EventPropertiesContainer) SystemProfilerProperties.getProperties(
						"com.alrarix.tools.ide.SystemProfiler.core.properties.events", file);
    }

    TraceEventProvider eventProvider = new TraceEventProvider(eventProperties);
    // The file is fully interpreted within this call, on the caller's thread, before the provider
    // is returned.
    eventProvider.interpretFile(path.toOSString(), monitor);
    
  	if (ProfilingManager.getProfilingManager().isProfiling())
			ProfilingManager.getProfilingManager().recordExit(this,ProfilingManager.getMethodId(this,METHOD_NAME_getTraceEventProvider,METHOD_PARAMETERS_getTraceEventProvider));
    
    return eventProvider;
  }

}
