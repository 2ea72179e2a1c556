package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;

import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The tree has event classes as roots and their Integer event headers as children. Both are built
 * from the unique headers collected by a UniqueEventProcessor.
 */
public class ClassCodeContentProvider implements ITreeContentProvider {

	/**
	 * Tree node for one event class number. Two nodes are equal when their class numbers match.
	 * The label comes from the outer provider's fNameInterpreter, so that must be set first.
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
				if (((TraceEventClassObject) o).fEventClass == fEventClass)
					return true;

				return false;
			}

			return super.equals(o);
		}

		public int hashCode() {
			return fEventClass;
		}
	}

	ITraceEventProvider fEventProvider;

	TraceEventNameInterpreter fNameInterpreter;

	int fFlags = 0; // for the future use

	int[] fCachedHeaders;

	Integer[] fCachedIntegerHeaders;

	TraceEventClassObject[] fCachedTraceEventClasses;

	ITraceFilter fTraceFilters; // future

	public ClassCodeContentProvider(int flags) {
		fFlags = flags;
		fTraceFilters = null;
	}

	/**
	 * Disposes of this content provider. This is called by the viewer when it
	 * is disposed.
	 */
	public void dispose() {
	}

	/**
	 * Sets the conent provider's filters for filtering out events.
	 * 
	 * @param filters
	 */
	public void setFilters(ITraceFilter filters) {
		fTraceFilters = filters;
	}

	/**
	 * Return the filters used to filter out events
	 * 
	 * @return ITraceFilter
	 */
	public ITraceFilter getFilters() {
		return fTraceFilters;
	}

	/**
	 * Notifies this content provider that the given viewer's input has been
	 * switched to a different element.
	 * <p>
	 * A typical use for this method is registering the content provider as a
	 * listener to changes on the new input and unregistering from the old
	 * input. In response, implementors need to ensure that 'getElements' starts
	 * returning items from the new input.
	 * </p>
	 * 
	 * @param viewer
	 *            the viewer
	 * @param oldinput
	 *            the old input element, or <code>null</code> if the viewer did
	 *            not previously have an input
	 * @param newinput
	 *            the new input element, or <code>null</code> if the viewer does
	 *            not have an input
	 */
	public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
		// Clearing fCachedHeaders makes the next getElements rebuild the caches for the new input.
		fCachedHeaders = null;
		fNameInterpreter = null;
		updateInput(newinput);
	}

	/**
	 * Takes the provider directly or through IAdaptable. Any other input leaves fEventProvider
	 * null. An adapter returning null keeps the previous fNameInterpreter.
	 */
	protected ITraceEventProvider updateInput(Object newinput) {
		if (newinput instanceof ITraceEventProvider) {
			fEventProvider = (ITraceEventProvider) newinput;
			fNameInterpreter = new TraceEventNameInterpreter(
					fEventProvider.getEventPropertiesContainer());
		} else if (newinput instanceof IAdaptable) {
			IAdaptable ad = ((IAdaptable) newinput);
			// The class is looked up once and kept in a static shared by all instances. A missing
			// class is rethrown as an error.
			if (traceEventProviderClass == null) {
				try {
					traceEventProviderClass = Class
							.forName("com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			fEventProvider = (ITraceEventProvider) ad
					.getAdapter(traceEventProviderClass);
			if (fEventProvider != null) {
				fNameInterpreter = new TraceEventNameInterpreter(
						fEventProvider.getEventPropertiesContainer());
			}
		} else {
			fEventProvider = null;
		}
		return fEventProvider;
	}

	static Class traceEventProviderClass;

	static Class uniqueEventProcessorClass;

	/**
	 * Rebuilds the class and header caches only when fCachedHeaders is null, which only
	 * inputChanged resets. A filter passed to setFilters afterwards therefore takes effect only
	 * after the next input change. updateInput still runs on every call.
	 */
	public Object[] getElements(Object input) {
		updateInput(input);
		if (fEventProvider == null) {
			return new Object[0];
		}

		if (fCachedHeaders == null) {

			ITraceEventProcessorManager traceEventProcessorManager = fEventProvider
					.getTraceEventProcessorManager();

			if (uniqueEventProcessorClass == null) {
				try {
					uniqueEventProcessorClass = Class
							.forName("com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			UniqueEventProcessor processor = (UniqueEventProcessor) traceEventProcessorManager
					.getDataProcessorByClass(uniqueEventProcessorClass, null);

			// With no UniqueEventProcessor, this returns empty without filling any cache. The next
			// call retries, and fCachedIntegerHeaders stays null until one succeeds.
			if (processor == null)
				return new Object[0];

			fCachedHeaders = processor.getUniqueHeaders();

			ArrayList eventClasses = new ArrayList();
			ArrayList headerIntegerList = new ArrayList();

			TraceEvent tempEvent;

			for (int i = 0; i < fCachedHeaders.length; i++) {
				// The throwaway event carries only the header, so the filter and getEventClass can
				// judge on the header alone.
				tempEvent = new TraceEvent();
				tempEvent.header = fCachedHeaders[i];

				// A rejected header is left out of both lists, so a class appears only if at least
				// one of its headers passes the filter.
				if (fTraceFilters == null || fTraceFilters.select(tempEvent)) {
					headerIntegerList.add(new Integer(tempEvent.header));
					addClass(eventClasses, tempEvent.getEventClass());
				}

			}

			fCachedIntegerHeaders = (Integer[]) headerIntegerList
					.toArray(new Integer[headerIntegerList.size()]);
			fCachedTraceEventClasses = (TraceEventClassObject[]) eventClasses
					.toArray(new TraceEventClassObject[eventClasses.size()]);

		}

		return fCachedTraceEventClasses;
	}

	/**
	 * Linear scan that keeps each class once, in the order of its first accepted header.
	 */
	private void addClass(ArrayList allClasses, int eventClass) {
		for (int i = 0; i < allClasses.size(); i++) {
			TraceEventClassObject cl = (TraceEventClassObject) allClasses
					.get(i);
			if (cl.fEventClass == eventClass)
				return;
		}
		allClasses.add(new TraceEventClassObject(eventClass));
		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parent) {
		// Relies on fCachedIntegerHeaders, which getElements fills. Each class node gets the
		// cached headers whose event class matches its own.
		if (!(parent instanceof TraceEventClassObject)) {
			return new Object[0];
		}
		int eventClass = ((TraceEventClassObject) parent).fEventClass;

		ArrayList allEvents = new ArrayList();

		for (int i = 0; i < fCachedIntegerHeaders.length; i++) {

			if (TraceCodes.getEventClass(fCachedIntegerHeaders[i].intValue()) == eventClass)
				allEvents.add(fCachedIntegerHeaders[i]);

		}

		return allEvents.toArray(new Integer[allEvents.size()]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// Maps a header back to its cached class node. Returns null when that class was filtered
		// out or the caches are for another input.
		if (element instanceof Integer) {
			int eventClass = TraceCodes.getEventClass(((Integer) element)
					.intValue());
			for (int i = 0; i < fCachedTraceEventClasses.length; i++) {
				if (fCachedTraceEventClasses[i].fEventClass == eventClass)
					return fCachedTraceEventClasses[i];
			}
			return null;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// Every cached class node was added together with at least one passing header, so
		// reporting true matches getChildren.
		if (element instanceof TraceEventClassObject)
			return true;

		return false;
	}

}
