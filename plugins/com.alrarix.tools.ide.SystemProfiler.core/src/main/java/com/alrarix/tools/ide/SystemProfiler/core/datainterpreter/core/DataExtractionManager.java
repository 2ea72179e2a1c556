package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Default implementation of IDataExtractionManager that loads contributions as
 * extensions for the extension point EventDataExtractor. <br>
 * Only one data manager is needed per ITraceEventProvider that has events
 * coming from the same data source.
 * 
 */
public class DataExtractionManager implements IDataExtractionManager {
	/**
	 * Shared instance with no event provider, created on first use. The method is synchronized so
	 * only one instance is built.
	 */
	private static DataExtractionManager fGlobalExtractorManager;

	public static synchronized DataExtractionManager getGlobalDataExtractionManager() {
		if (fGlobalExtractorManager == null) {
			fGlobalExtractorManager = new DataExtractionManager();
		}
		return fGlobalExtractorManager;
	}

	/** An array of all the unique data extractors being used. */
	CompoundDataExtractor[] fExtractorList;
	ITraceEventProvider fEventProvider;
	/**
	 * Sorted ascending and parallel to fExtractorList. Arrays.binarySearch in
	 * getCompoundDataExtractor relies on that order.
	 */
	long[] fExtractorKeyList;

	/**
	 * Default constructor.
	 */
	private DataExtractionManager() {
		this(null);
	}

	public DataExtractionManager(ITraceEventProvider eventProvider) {
		fEventProvider = eventProvider;
		fExtractorList = new CompoundDataExtractor[0];
		fExtractorKeyList = new long[0];
	}

	public ITraceEventProvider getEventProvider() {
		return fEventProvider;
	}

	/**
	 * Finds the data extractor for the given trace event type. If multiple
	 * extractors are found for the same event type, then they will be combined
	 * in a single compound data extractor.
	 * 
	 * @param event
	 *            the trace event to get the data extractors for
	 * @return the IDataExtractor for this trace event.
	 */
	public IDataExtractor getDataExtractor(TraceEvent event) {
		CompoundDataExtractor cde = getCompoundDataExtractor(event);

		if (cde.hasContextDataExtractors()) {
			// A new wrapper is made on each call to bind this event as context. Without context
			// extractors, the cached compound is returned as is.
			return new ContextDataExtractor(cde, event);
		} else {
			// Return the direct CompoundDataExtractor if
		    // no context is used.
			return cde;
		}

	}

	/**
	 * Retrieves the compound data extractor associated with the given event's type.
	 * 
	 * @param event
	 *            the trace event to find the data extractor for
	 * @return the data extractor used for the given type.
	 */
	protected CompoundDataExtractor getCompoundDataExtractor(TraceEvent event) {
		// The class id goes in the upper 32 bits and the event id in the lower 32, each masked as
		// unsigned. Class 1 and event 5 give 0x0000000100000005. Class ids from 0x80000000 up give
		// negative keys, which still sort consistently.
		long search = event.getClassId() & 0xffffffffL;
		search <<= 32;
		search += event.getEventId() & 0xffffffffL;
		int match = Arrays.binarySearch(fExtractorKeyList, search);
		// A miss creates and caches an extractor, so contributions initialize only once per event
		// type.
		if (match < 0) {
			return loadNewExtractors(event, match, search);
		}
		return fExtractorList[match];
	}

	/**
	 * This method is invoked when a new event type is seen that does not have a
	 * data extractor assigned yet. At this point, an extractor is created and
	 * loaded with the extensions for the extractor.
	 * 
	 * @param event
	 *            a trace event
	 * @param insertion
	 *            the negative result of the binary search for the key
	 * @param key
	 *            the combined class and event id of the event
	 * @return the newly created extractor
	 */
	protected synchronized CompoundDataExtractor loadNewExtractors(TraceEvent event, int insertion, long key) {
		long[] newKeyList;
		CompoundDataExtractor[] newList;
		// Another thread may have added this type since the caller searched.
		insertion = Arrays.binarySearch(fExtractorKeyList, key);
		if (insertion >= 0) {
			return fExtractorList[insertion];
		}
		newKeyList = new long[fExtractorList.length + 1];
		newList = new CompoundDataExtractor[fExtractorList.length + 1];
		// binarySearch returns -(insertion point) - 1, so -3 becomes index 2.
		insertion = (-1) * (insertion + 1);
		// Both arrays shift at the same index, which keeps them parallel and sorted.
		System.arraycopy(fExtractorList, 0, newList, 0, insertion);
		System.arraycopy(fExtractorList, insertion, newList, insertion + 1,
				fExtractorList.length - (insertion));
		System.arraycopy(fExtractorKeyList, 0, newKeyList, 0, insertion);
		System.arraycopy(fExtractorKeyList, insertion, newKeyList,
				insertion + 1, fExtractorList.length - insertion);
		newList[insertion] = new CompoundDataExtractor();
		newKeyList[insertion] = key;

		// The arrays are published before the contributions run. A lookup of the same type during
		// initialization finds this extractor while it is still being filled.
		fExtractorList = newList;
		fExtractorKeyList = newKeyList;

		loadExtentionPoint(event, newList[insertion]);

		return newList[insertion];
	}

	static class LoadOrder {
		public int order;
		public IDataExtractorContribution contribution;

		public LoadOrder(IDataExtractorContribution contribution, int order) {
			this.contribution = contribution;
			this.order = order;
		}
	}

	/**
	 * Ascending by hint, so lower hints initialize the extractor first.
	 */
	class LoadOrderComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			return ((LoadOrder) o1).order - ((LoadOrder) o2).order;
		}
	}

	/**
	 * Contributions shared by every manager, loaded once from the extension registry and kept
	 * sorted by hint.
	 */
	static ArrayList masterEventDataExtractorList = new ArrayList(1);

	/**
	 * Loads the data extractor extension point.
	 * 
	 * @param event
	 *            a trace event.
	 * @param extractor
	 *            data extractor fully initialized by the extractor extensions
	 */
	protected void loadExtentionPoint(TraceEvent event, CompoundDataExtractor extractor) {

		synchronized (masterEventDataExtractorList) {
			// If no contribution loads, the list stays empty and the registry is read again on the
			// next call.
			if (masterEventDataExtractorList.size() == 0) {
				IDataExtractorContribution contribution;
				String attr;
				int orderHint;

				IExtensionRegistry registry = Platform.getExtensionRegistry();
				IExtensionPoint point = registry.getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.core.EventDataExtractor");
				IExtension[] extensions = point != null ? point.getExtensions()
						: new IExtension[] {};

				for (int i = 0; i < extensions.length; i++) {

					IConfigurationElement[] elements = extensions[i]
							.getConfigurationElements();

					for (int j = 0; j < elements.length; j++) {
						try {
							try {
								attr = elements[j].getAttribute("orderHint");
								if (attr != null) {
									// Integer.decode accepts decimal, "0x" or "#" hex, and
									// leading-zero octal. A missing or unparsable hint becomes 0.
									orderHint = Integer.decode(attr.trim());
								} else {
									orderHint = 0;
								}
							} catch (Exception e) {
								// The execution order is not a valid number...
								orderHint = 0;
							}

							contribution = (IDataExtractorContribution) elements[j]
									.createExecutableExtension("class");

							masterEventDataExtractorList.add(new LoadOrder(contribution, orderHint));
						} catch (Exception e) {
							// A contribution that fails to load is logged and left out.
							SystemProfilerCorePlugin
									.log("Failed to load extractor contribution");
						}
					}
				}

				// Collections.sort is stable, so equal hints keep registry order.
				Collections.sort(masterEventDataExtractorList, new LoadOrderComparator());
			}
		}

		// Let each contribution initialize the extractor, in order of their hints.
		Iterator it = masterEventDataExtractorList.iterator();
		while (it.hasNext()) {
			// A contribution that throws is logged, and the remaining ones still run.
			try {
				IDataExtractorContribution c = ((LoadOrder) it.next()).contribution;
				c.initializeDataExtractor(this, extractor, event);
			} catch (Exception e) {
				SystemProfilerCorePlugin.log("Failed to initialize extractor contribution");
			}
		}
		
	}

	/**
	 * A wrapper class for an IContextDataExtractor.
	 * <br>
	 * Passes the context event given at construction to every
	 * getDataResult() call of the wrapped extractor.
	 *
	 */
	public static class ContextDataExtractor implements IDataExtractor {
		final TraceEvent fContextEvent;

		final IContextDataExtractor fRealExtractor;

		public ContextDataExtractor(IContextDataExtractor realExtractor, TraceEvent contextEvent) {
			fRealExtractor = realExtractor;
			fContextEvent = contextEvent;
		}

		final public IDataDefinition getDataDefinition(String key) {
			return fRealExtractor.getDataDefinition(key);
		}

		final public IDataDefinition[] getAllDataDefinitions(TraceEvent event) {
			return fRealExtractor.getAllDataDefinitions(event);
		}

		final public String[] getAllKeys(TraceEvent event) {
			return fRealExtractor.getAllKeys(event);
		}

		final public IDataResult getDataResult(String key, byte[] data, int zeroOffset, boolean isle) {
			return fRealExtractor.getDataResult(key, data, zeroOffset, isle, fContextEvent);
		}

		public IContextDataExtractor getRealDataExtractor() {
			return fRealExtractor;
		}

	}

}
