/*
 * Loads the element assigners contributed to a plugin extension point, initializes each one with
 * the event provider, and keeps them in a list that is built on the first call and reused after
 * that. The two query methods call getElementAssigners themselves, so no call order is required.
 * They report the event headers each assigner handles, either one sorted array per assigner or all
 * of them merged into a single sorted array.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPluginRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * TraceEventElementAssignerManager
 */
public class TraceEventElementAssignerManager {

	final String PROCESSOR_ID = "com.alrarix.tools.ide.SystemProfiler.core.TraceEventElementAssigner"; //$NON-NLS-1$

	/**
	 * Stays null until the first getElementAssigners call fills it. After that, the extension
	 * registry is not read again.
	 */
	ArrayList fAssignerList;

	ITraceEventProvider fEventProvider;

	/**
	 * Constructor
	 */
	public TraceEventElementAssignerManager(ITraceEventProvider provider) {
		fEventProvider = provider;
	}

	/**
	 * Return the array of element assigners registered at the extension
	 * point, loading and initializing them on first use.
	 * 
	 * @return the element assigners
	 */
	public ITraceEventElementAssigner[] getElementAssigners() {
		if (fAssignerList == null) {
			fAssignerList = new ArrayList();
			IPluginRegistry registry = Platform.getPluginRegistry();
			IExtensionPoint point =
				registry.getExtensionPoint(PROCESSOR_ID);
			IExtension[] extensions = point.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] elements =
					extensions[i].getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					try {
						Object o = elements[j].createExecutableExtension("class"); //$NON-NLS-1$
						// An object that does not implement the interface is dropped. Only
						// assigners whose init call succeeded are added to the list.
						if (o instanceof ITraceEventElementAssigner) {
							((ITraceEventElementAssigner) o).init(fEventProvider);
							fAssignerList.add(o);
						}
					} catch (Exception e) {
						// Make sure to process all extensions
					}
				}
			}
		}
		return (ITraceEventElementAssigner[]) fAssignerList.toArray(
			new ITraceEventElementAssigner[0]);
	}

	/**
	 * Row i belongs to assigner i, in the order returned by getElementAssigners. Each row is
	 * sorted in place.
	 */
	public int[][] getAssignableEvents() {
		ITraceEventElementAssigner[] assigner = getElementAssigners();
		int[][] assignableEvents = new int[assigner.length][];
		for (int i=0; i<assigner.length; i++){
			assignableEvents[i] = assigner[i].getUpdateCandidateHeaders();
			Arrays.sort(assignableEvents[i]);
		}
		return assignableEvents;
	}
	/**
	 * Sums the lengths in a first pass, then copies in a second, so getUpdateCandidateHeaders must
	 * return the same length both times. Duplicates are kept: {3,1} and {2,3} give {1,2,3,3}.
	 */
	public int[] getAllAssignableEvents(){
		ITraceEventElementAssigner[] assigner = getElementAssigners();
		int len = 0;
		for (int i=0; i<assigner.length; i++){
			len+=assigner[i].getUpdateCandidateHeaders().length;
		}
		int[] allAssignableEvents = new int[len];
		int index = 0;
		for (int i=0; i<assigner.length; i++){
			int[] assignableEvents = assigner[i].getUpdateCandidateHeaders();
			System.arraycopy(assignableEvents, 0, allAssignableEvents, index, assignableEvents.length);
			index+=assignableEvents.length;
		}
		Arrays.sort(allAssignableEvents);
		return allAssignableEvents;
	}
}
