/*
 * Per-consumer buffer of elements that changed and elements that were added, each kept in
 * insertion order without duplicates. Fetching either list returns a snapshot of it and empties
 * it.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfilerContentListener;
import com.alrarix.tools.ide.profiler.core.IProfilerElement;

import java.util.ArrayList;
import java.util.Iterator;

class ContentListener {

	private IProfilerContentListener listener;
	
	private ArrayList updateDeltas = new ArrayList();
	private ArrayList newDeltas = new ArrayList();

	public ContentListener(IProfilerContentListener listener) {
		this.listener = listener;		
	}

	public IProfilerContentListener getListener() {
		return listener;
	}

	public boolean hasDeltas() {
		if(updateDeltas.isEmpty() && newDeltas.isEmpty()) {
			return false;
		}
		return true;		
	}
	
	public void clear() {
		updateDeltas.clear();
		newDeltas.clear();
	}
	
	public IProfilerElement[] getUpdateDeltas() {
		IProfilerElement[] elements = (IProfilerElement[]) updateDeltas.toArray(new IProfilerElement[0]);		
		updateDeltas.clear();
		return elements;
	}

	public IProfilerElement[] getNewDeltas() {
		IProfilerElement[] elements = (IProfilerElement[]) newDeltas.toArray(new IProfilerElement[0]);
		newDeltas.clear();
		return elements;
	}

	public void addUpdateDelta(Object element) {
		// contains uses equals and scans the whole list, so each add takes time linear in the
		// number of pending elements.
		if(!updateDeltas.contains(element))
			updateDeltas.add(element);
	}

	public void addNewDelta(Object element) {
		if(!newDeltas.contains(element))
		newDeltas.add(element);
	}

	/** 
	 * Traverses through the collection and removes all elements that match the given Type
	 */
	public void removeContent(Class type) {
		// Removing through each Iterator lets both lists be changed while they are walked, without
		// a ConcurrentModificationException.
		Iterator[] iterator = {
				updateDeltas.iterator(),
				newDeltas.iterator()
		};

		for (int i = 0; i < iterator.length; i++) {
			while(iterator[i].hasNext()) {
				Object obj = iterator[i].next();
				if(type.isInstance(obj))
					iterator[i].remove();
			}
		}
	}
}
