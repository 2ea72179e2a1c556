/*
 * Walks a DefaultingList through its delegate iterator and counts next() calls. Before remove(),
 * if the owner is not yet set, it marks the owner set, takes a fresh delegate and replays that
 * count to return to the same position.
 */
package com.alrarix.tools.ide.systembuilder.model.system.util;

import java.util.Iterator;

class DefaultingListIterator implements Iterator {
	private Iterator delegate;
	private int stepCount;
	final DefaultAttributeAnalyzer.DefaultingList owner;
	DefaultingListIterator(DefaultAttributeAnalyzer.DefaultingList owner) {
		this.owner = owner;
		delegate = owner.basicDelegateIterator();
		stepCount = 0;
	}
	
	public boolean hasNext() {
		return delegate.hasNext();
	}
	
	public Object next() {
		Object result = delegate.next();
		++stepCount;
		return result;
	}
	
	/* marks the list as set and moves a fresh delegate to the current position */
	private void markSet() {
		if (!owner.isSet) {
			owner.markSet();
			delegate = owner.basicDelegateIterator();
			// After two next() calls stepCount is 2, so the fresh delegate steps twice and
			// remove() then drops that second element.
			for (int i=0; i<stepCount && delegate.hasNext(); ++i)
				delegate.next();
		}
	}
	
	public void remove() {
		if (stepCount > 0)
			markSet();
		delegate.remove();
	}
}
