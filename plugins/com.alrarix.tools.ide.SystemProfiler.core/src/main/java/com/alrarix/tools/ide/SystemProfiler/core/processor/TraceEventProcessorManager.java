package com.alrarix.tools.ide.SystemProfiler.core.processor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * TraceEventProcessorManager, the implementation of the ITraceEventProcessorManager
 * interface.
 * Through this interface one can acquire access
 * to the processors by class or to an already instantiated instance of a
 * processor
 */
public class TraceEventProcessorManager implements ITraceEventProcessorManager
{
    ITraceEventProvider eventProvider;
    /**
     * Holds processors that are initialized and handed out. inactiveProcessorList holds
     * instantiated extensions that have not been initialized yet.
     */
    ArrayList activeProcessorList;
    ArrayList inactiveProcessorList;
        
    public TraceEventProcessorManager(ITraceEventProvider _eventProvider)
    {
        eventProvider = _eventProvider;
        activeProcessorList = new ArrayList();
        // Null means the extensions have not been read yet. They are loaded on the first lookup
        // that misses the active list.
        inactiveProcessorList = null;
    }
    
    public Object isProcessorLoaded( Class toLoadClass )
    {
        synchronized (activeProcessorList) {
            for (int i = 0; i < activeProcessorList.size(); i++) {
                Object tmpProsessorObject = activeProcessorList.get(i);
                // This matches the exact class name only, so an instance of a subclass or
                // superclass is not found here.
                if (tmpProsessorObject.getClass().getName().equals(toLoadClass.getName())) {
                    return tmpProsessorObject;
                }
            }
            return null;
        }
    }

    public Object getDataProcessorByClass(Class toLoadClass, IProgressMonitor progress)
    {
        // Lookup, loading and initialization all run under one lock, so two callers cannot
        // initialize the same processor twice.
        synchronized (activeProcessorList) {
            // first, look in the active list
            for (int i = 0; i < activeProcessorList.size(); i++) {
                Object tmpProsessorObject = activeProcessorList.get(i);
                // This matches when the loaded processor's class is the requested class or one of
                // its subtypes.
                if (toLoadClass.isAssignableFrom(tmpProsessorObject.getClass())) {
                    return tmpProsessorObject;
                }
            }
            
            // then we must look in the inactive list
            if (inactiveProcessorList == null) loadAllProcessorExtensionPoints();
            for (int i = 0; i < inactiveProcessorList.size(); i++) {
                Object obj = inactiveProcessorList.get(i);
                if (toLoadClass.isAssignableFrom(obj.getClass())) {
                    try {
                        // An extension that is not an ITraceEventProcessor throws
                        // ClassCastException here, which the catch below absorbs.
                        ITraceEventProcessor df = (ITraceEventProcessor)obj;
                        // Initialization runs before the lists change. If it throws, the object
                        // stays inactive and the loop tries the next candidate. When nothing
                        // succeeds, the method returns null.
                        df.initialize(eventProvider, progress);
                        // Removing during the loop is safe only because the method returns right
                        // after.
                        inactiveProcessorList.remove(obj);
                        activeProcessorList.add(obj);
                        return obj;
                    } catch (Exception e) {
                        System.out.println("Problem initializing processor " + toLoadClass.toString());
                    }
                }
            }
            return null;
        }
    }
    
    private void loadAllProcessorExtensionPoints()
    {
        // The list is assigned before the registry is read, so later calls skip loading even if
        // reading fails part way.
        inactiveProcessorList = new ArrayList();
        
        // First get a reference to the extension point
        IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint(
                "com.alrarix.tools.ide.SystemProfiler.core.TraceEventProcessor");
        
        // Then, get all of the extension references - this will allow
        // us to get all of the known processors. There can be multiple
        // processors specified within a single extension ref.
        IExtension[] allExtensionRefs = extPoint.getExtensions();
        for (int i = 0; i < allExtensionRefs.length; i++) {
            // now, for each extension ref, we will get all of the configuration
            // elements and instantiate their "class" attribute
            IConfigurationElement[] allConfigurationElements 
                                = allExtensionRefs[i].getConfigurationElements();
            for (int j = 0; j < allConfigurationElements.length; j++) {
                try {
                    Object curFilterObj = allConfigurationElements[j].
                                createExecutableExtension("class");
                    // Each configuration element is instantiated once from its "class" attribute.
                    // Elements that fail are skipped and do not stop the rest.
                    inactiveProcessorList.add(curFilterObj);
                } catch(Exception e) {
                    // TODO: HANDLE ERROR...
                    System.out.println("Problem loading processor extension: " + e.toString());
                }
            }   
        }
    }
}
