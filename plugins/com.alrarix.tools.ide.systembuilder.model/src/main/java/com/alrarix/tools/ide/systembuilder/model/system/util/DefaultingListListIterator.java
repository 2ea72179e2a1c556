package com.alrarix.tools.ide.systembuilder.model.system.util;

import java.util.ListIterator;

/**
 * ListIterator version of DefaultingListIterator. stepCount is the number of next() calls minus
 * previous() calls, so it equals the cursor index.
 */
class DefaultingListListIterator implements ListIterator {
		private ListIterator delegate;
		private int stepCount;
		private boolean lastWasPrevious;
		final DefaultAttributeAnalyzer.DefaultingList owner;
		DefaultingListListIterator(DefaultAttributeAnalyzer.DefaultingList owner) {
			this.owner = owner;
			delegate = owner.basicDelegateListIterator();
			stepCount = 0;
		}
		
		public boolean hasNext() {
			return delegate.hasNext();
		}
		
		public int nextIndex() {
			return delegate.nextIndex();
		}
		
		public Object next() {
			Object result = delegate.next();
			++stepCount;
			lastWasPrevious = false;
			return result;
		}
		
		public boolean hasPrevious() {
			return delegate.hasPrevious();
		}
		
		public int previousIndex() {
			return delegate.previousIndex();
		}
		
		public Object previous() {
			Object result = delegate.previous();
			// Keeps stepCount equal to the cursor. For example, next, next, previous leaves it at
			// 1.
			--stepCount;
			lastWasPrevious = true;
			return result;
		}
		
		/* marks the list as set and moves a fresh delegate to the current position */
		private void markSet() {
			if (!owner.isSet) {
				owner.markSet();
				delegate = owner.basicDelegateListIterator();
				// The position is restored with forward steps starting from index zero, then one
				// step back and forth if the last move was previous().
				for (int i=0; i<stepCount && delegate.hasNext(); ++i)
					delegate.next();
				if (lastWasPrevious && delegate.hasNext()) {
					delegate.next();
					delegate.previous();
				}
			}
		}
		
		public void remove() {
			// Every mutating call marks the owner set before the change reaches the delegate.
			markSet();
			delegate.remove();
		}
		
		public void add(Object o) {
			markSet();
			delegate.add(o);
		}
		
		public void set(Object o) {
			markSet();
			delegate.set(o);
		}
	}
