/*
 * Builds a two-level tree for a JFace tree viewer: event classes at the top and, under each class,
 * the trace events of that class. The viewer input is resolved to an ITraceEventProvider either
 * directly or through IAdaptable, and a name interpreter is built from the provider's event
 * properties. getElements asks the provider's processor manager for the UniqueEventProcessor's
 * unique headers and wraps each header in a blank TraceEvent. It applies the optional filter and
 * caches both the events and the deduplicated class objects. getChildren and getParent read only
 * those caches, so they depend on getElements having run first.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;

import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TraceEventContentProvider implements ITreeContentProvider {
    ITraceEventProvider fEventProvider;
    TraceEventNameInterpreter fNameInterpreter;
    ITraceFilter fTraceFilters;
    int fFlags = 0;

    /**
     * A null value means the caches are stale; once set, fCachedTraceEvents and
     * fCachedTraceEventClasses hold the results built from it. setFilters does not reset it.
     */
    int[] fCachedHeaders;
    TraceEvent[] fCachedTraceEvents;
    TraceEventClassObject[] fCachedTraceEventClasses;

    /**
     * Lazily resolved Class objects, shared by every instance and filled on the first lookup.
     */
    static Class traceEventProviderClass;
    static Class uniqueEventProcessorClass;

        
    /**
     * Top-level tree node wrapping one event class number. It is an inner class, so toString uses
     * the enclosing provider's current name interpreter. Equality and hashCode depend only on
     * fEventClass, so two wrappers of the same class match in viewer lookups.
     */
    public class TraceEventClassObject {

        public int fEventClass;

        public TraceEventClassObject(int event_class) {
            fEventClass = event_class;
        }

        public String toString() {
            return fNameInterpreter.getClassString(fEventClass);
        }

        public boolean equals(Object o) {
            if (o instanceof TraceEventClassObject) {
                if (((TraceEventClassObject) o).fEventClass == fEventClass) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // For any object that is not a class wrapper, this falls back to the inherited
                // equality.
                return super.equals(o);
            }
        }

        public int hashCode() {
            return fEventClass;
        }
    }

    public TraceEventContentProvider(int flags) {
        fFlags = flags;
        fTraceFilters = null;
    }
    
    public void dispose() {
    }

    public void setFilters(ITraceFilter filters) {
        fTraceFilters = filters;
    }

    public ITraceFilter getFilters() {
        return fTraceFilters;
    }

    /**
     * Clearing the header cache here forces the next getElements to rebuild both caches for the
     * new input.
     */
    public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
        fCachedHeaders = null;
        fNameInterpreter = null;

        updateInput(newinput);
    }
    
    /**
     * Returns the resolved provider or null. If an IAdaptable yields no adapter, fEventProvider
     * becomes null and fNameInterpreter keeps its previous value.
     */
    protected ITraceEventProvider updateInput(Object newinput) {
        if (newinput instanceof ITraceEventProvider) {
            fEventProvider = (ITraceEventProvider) newinput;
            fNameInterpreter = new TraceEventNameInterpreter(fEventProvider.getEventPropertiesContainer());

        } else if (newinput instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) newinput;
            Class providerClass = traceEventProviderClass;
            if (providerClass == null) {
                try {
                	// The class is looked up by name once and then cached. If the class is absent,
                	// the failure is rethrown as NoClassDefFoundError.
                	providerClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider");
                } catch (ClassNotFoundException e) {
                	throw new NoClassDefFoundError(e.getMessage());
                }
                traceEventProviderClass = providerClass;
            }
            fEventProvider = (ITraceEventProvider) adaptable.getAdapter(providerClass);
            if (fEventProvider != null) {
                fNameInterpreter = new TraceEventNameInterpreter(fEventProvider.getEventPropertiesContainer());
            }
        } else {
            fEventProvider = null;
        }
        return fEventProvider;
    }
        
    /**
     * The input is re-resolved on every call, but the caches are rebuilt only while fCachedHeaders
     * is null.
     */
    public Object[] getElements(Object input) {

        updateInput(input);
        
        if (fEventProvider == null) {
            return new Object[0];
        }
        
        if (fCachedHeaders == null) {
            ITraceEventProcessorManager traceEventProcessorManager = fEventProvider.getTraceEventProcessorManager();
            Class processorClass = uniqueEventProcessorClass;
            if (processorClass == null) {
                try {
                	processorClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor");
                } catch (ClassNotFoundException e) {
                	throw new NoClassDefFoundError(e.getMessage());
                }
                uniqueEventProcessorClass = processorClass;
            }
        	UniqueEventProcessor processor = (UniqueEventProcessor) traceEventProcessorManager.getDataProcessorByClass(processorClass, null);
        	// Without a registered unique-event processor this returns an empty array and leaves
        	// fCachedHeaders null, so the next call tries again.
        	if(processor == null) return new Object[0];
        	fCachedHeaders = processor.getUniqueHeaders();

            ArrayList traceEventList = new ArrayList();
            for (int i = 0; i < fCachedHeaders.length; i++) {

                // Each template event carries only its header, and the filter and the class
                // grouping work on that alone.
                TraceEvent tempEvent = new TraceEvent();
                tempEvent.header = fCachedHeaders[i];

                if (fTraceFilters == null || fTraceFilters.select(tempEvent)) {
                    traceEventList.add(tempEvent);
                }
            }
            fCachedTraceEvents = (TraceEvent[]) traceEventList.toArray(new TraceEvent[traceEventList.size()]);

            ArrayList eventClasses = new ArrayList();
            for (int i = 0; i < fCachedTraceEvents.length; i++) {
                // Classes are kept in first-seen order without repeats. For example, events whose
                // classes are 3, 5, 3 yield two nodes, for 3 and then 5.
                addClass(eventClasses, fCachedTraceEvents[i].getEventClass());
            }
            fCachedTraceEventClasses = (TraceEventClassObject[]) eventClasses.toArray(new TraceEventClassObject[eventClasses.size()]);
            
        }
        return fCachedTraceEventClasses;
    }

    private void addClass(ArrayList allClasses, int eventClass) {
        //check if the class already exists
        for (int i = 0; i < allClasses.size(); i++) {
            TraceEventClassObject cl = (TraceEventClassObject) allClasses.get(i);
            if (cl.fEventClass == eventClass) {
                return;
            }
        }
        allClasses.add(new TraceEventClassObject(eventClass));
    }

    /**
     * Children come from the cached events, matched by class number and passed again through the
     * current filter. A filter set after the cache was built therefore narrows the children while
     * the class list stays the same.
     */
    public Object[] getChildren(Object parent) {
        if (!(parent instanceof TraceEventClassObject)) {
            return new Object[0];
        }
        
        int eventClass = ((TraceEventClassObject) parent).fEventClass;
        
        ArrayList allEvents = new ArrayList();
        for (int i = 0; i < fCachedTraceEvents.length; i++) {
            if (fCachedTraceEvents[i].getEventClass() == eventClass) {
                if (fTraceFilters == null || fTraceFilters.select(fCachedTraceEvents[i])) {
                    allEvents.add(fCachedTraceEvents[i]);
                }
            }
        }
        
        return allEvents.toArray(new TraceEvent[0]);
    }

    /**
     * Maps an event to the cached class node with the same class number. It returns null when no
     * cached node matches or when the element is not a TraceEvent.
     */
    public Object getParent(Object element) {
        if (element instanceof TraceEvent) {
            int eventClass = ((TraceEvent) element).getEventClass();
            for (int i = 0; i < fCachedTraceEventClasses.length; i++) {
                if (fCachedTraceEventClasses[i].fEventClass == eventClass) {
                    return fCachedTraceEventClasses[i];
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Every class node reports children, even when filtering leaves getChildren with nothing to
     * return.
     */
    public boolean hasChildren(Object element) {
        if (element instanceof TraceEventClassObject) {
            return true;
        } else {
            return false;
        }
    }
}
