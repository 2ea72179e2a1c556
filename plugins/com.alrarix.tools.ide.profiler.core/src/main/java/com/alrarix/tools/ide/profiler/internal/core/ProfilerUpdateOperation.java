package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfilerElement;

import java.util.HashSet;

/**
 * Records list of elements that have been added, changed or removed as
 * the result of a profiler update.
 * 
 */
public class ProfilerUpdateOperation {

	/**
	 * New elements.
	 */
	private HashSet fNewElements;

	/**
	 * Updated elements.
	 */
	private HashSet fUpdateElements;

	/**
	 * Removed elements.
	 */
	private HashSet fRemovedElements;

	/**
	 * Create an empty operation.
	 */
	public ProfilerUpdateOperation() {
		// Sets collapse duplicates using each element's equals and hashCode, and one element may
		// appear in more than one set.
		fNewElements = new HashSet();
		fUpdateElements = new HashSet();
		fRemovedElements = new HashSet();
	}

	/**
	 * @return true if one or more new elements exist.
	 */
	public boolean hasNewElements() {
		return !fNewElements.isEmpty();
	}

	/**
	 * @return true if one or more updated elements exist.
	 */
	public boolean hasUpdateElement() {
		return !fUpdateElements.isEmpty();
	}

	/**
	 * @return true if one or more removed elements exist.
	 */
	public boolean hasRemovedElement() {
		return !fRemovedElements.isEmpty();
	}

	/**
	 * Add new element reference
	 * 
	 * @param element
	 */
	public void addNewElement(IProfilerElement element) {
		// HashSet accepts null, which would then appear in the returned array.
		fNewElements.add(element);
	}

	/**
	 * Add updated element reference
	 * 
	 * @param element
	 */
	public void addUpdatedElement(IProfilerElement element) {
		fUpdateElements.add(element);
	}

	/**
	 * Add removed element reference
	 * 
	 * @param element
	 */
	public void addRemovedElement(IProfilerElement element) {
		fRemovedElements.add(element);
	}

	/**
	 * @return new elements
	 */
	public IProfilerElement[] getNewElements() {
		// Returns a new array in unspecified order; changing it does not affect the recorded set.
		return (IProfilerElement[]) fNewElements
				.toArray(new IProfilerElement[fNewElements.size()]);
	}

	/**
	 * @return updated elements
	 */
	public IProfilerElement[] getUpdateElements() {
		return (IProfilerElement[]) fUpdateElements
				.toArray(new IProfilerElement[fUpdateElements.size()]);
	}

	/**
	 * @return removed elements
	 */
	public IProfilerElement[] getRemovedElements() {
		return (IProfilerElement[]) fRemovedElements
				.toArray(new IProfilerElement[fRemovedElements.size()]);
	}

	/**
	 * Clear out current collection of elements.
	 */
	public void clear() {
		// Empties all three sets so the same operation can be reused for the next update.
		fNewElements.clear();
		fUpdateElements.clear();
		fRemovedElements.clear();
	}

}
