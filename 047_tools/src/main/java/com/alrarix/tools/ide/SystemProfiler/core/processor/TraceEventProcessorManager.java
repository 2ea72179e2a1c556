package com.alrarix.tools.ide.SystemProfiler.core.processor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPluginRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * TraceEventProcessorManager
 * 
 * Manages all event processors.
 */
public class TraceEventProcessorManager implements ITraceEventProcessorManager {
    /**
     * Extension point id; every configuration element under it is created through its "class"
     * attribute.
     */
    final String PROCESSOR_ID = "com.alrarix.tools.ide.SystemProfiler.core.TraceEventProcessor"; //$NON-NLS-1$
    ITraceEventProvider eventProvider;
    /**
     * Processors that initialized successfully; they are searched first so each is initialized
     * only once.
     */
    ArrayList activeProcessorList = new ArrayList();
    /**
     * Stays null until the extensions are first needed, so the registry is read at most once per
     * manager.
     */
    ArrayList inactiveProcessorList = null;

    public TraceEventProcessorManager(ITraceEventProvider provider) {
        this.eventProvider = provider;
    }

    /**
     * Returns an event processor by class name. 
     * 
     * @param processorType - the processor type
     * @param monitor - the progress monitor
     * 
     * @return Object
     */
    public Object getDataProcessorByClass(Class processorType, IProgressMonitor monitor) {
        int i;

        // look through all active processor for a match
        // by class hiearchy
        for (i = 0; i < activeProcessorList.size(); i++) {

            // check each activated processor
            Object candidate = activeProcessorList.get(i);

            // Matches when the candidate's class is the requested type or a subtype of it.
            if (processorType.isAssignableFrom(candidate.getClass())) {

                // found cached instance return it
                return candidate;
            }
        }

        // place all processor extensions in the inactive processor list
        if (inactiveProcessorList == null)
            loadAllProcessorExtensionPoints();

        // look through all inactive processor for a match
        for (i = 0; i < inactiveProcessorList.size(); i++) {

            // check each processor against requested type
            Object candidate = inactiveProcessorList.get(i);

            // Same class test as for the active list.
            if (processorType.isAssignableFrom(candidate.getClass())) {
                try {
                    // found a match, now initialize it;
                    // a failure is treated as a mismatch
                    ITraceEventProcessor processor = (ITraceEventProcessor) candidate;
                    // The processor is only moved to the active list after initialize returns, so
                    // one that throws stays inactive and is tried again on a later request.
                    processor.initialize(eventProvider, monitor);
                    inactiveProcessorList.remove(candidate);
                    activeProcessorList.add(candidate);
                    return candidate;
                } catch (Exception e) {
                }
            }
        }
        // fail
        return null;
    }

    /**
     * Create all data processor extension point objects
     */
    private void loadAllProcessorExtensionPoints() {
        // Set before reading the registry, so later calls never reload, even if nothing could be
        // created.
        inactiveProcessorList = new ArrayList();
        IPluginRegistry registry = Platform.getPluginRegistry();
        IExtensionPoint point = registry.getExtensionPoint(PROCESSOR_ID);
        IExtension[] extensions = point.getExtensions();
        for (int i = 0; i < extensions.length; i++) {
            IConfigurationElement[] elements = extensions[i].getConfigurationElements();
            for (int j = 0; j < elements.length; j++) {
                /*
                 * ignores extensions that cannot be created
                 */
                try {
                    // Elements whose class cannot be created are dropped without notice and are
                    // never offered.
                    Object o = elements[j].createExecutableExtension("class"); //$NON-NLS-1$
                    inactiveProcessorList.add(o);
                } catch (Exception e) {
                }
            }
        }
    }
}
