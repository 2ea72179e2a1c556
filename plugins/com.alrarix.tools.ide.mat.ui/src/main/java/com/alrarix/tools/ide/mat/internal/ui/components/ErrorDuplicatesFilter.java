package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;

import java.util.HashSet;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A viewer filter that selects only "unique" errors - a naive implementation.
 * Errors are compared by allocation pointer, message, backtrace depth and
 * the address of the first allocation backtrace entry.
 */
public class ErrorDuplicatesFilter extends ViewerFilter {
	
	/**
	 * Keys are cleared at the start of each filtering pass, so within a pass this filter passes an
	 * error only the first time an equal key is seen.
	 */
	private HashSet fUniqErrors = new HashSet();
	
	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
		fUniqErrors.clear();
		return super.filter(viewer, parent, elements);
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IMemoryErrorEvent)
			return !isFilteredOut((IMemoryErrorEvent)element);
		// Elements that are not error events are always hidden.
		return false;
	}
	private boolean isFilteredOut(IMemoryErrorEvent error) {
		Object key = getDuplicateKey(error);
		if (fUniqErrors.contains(key))
			return true;
		
		fUniqErrors.add(key);
		return false;
	}
	private Object getDuplicateKey(IMemoryErrorEvent error) {
		return new DuplicateErrorWrapper(error);
	}
	
	static class DuplicateErrorWrapper {
		IMemoryErrorEvent error;
		public DuplicateErrorWrapper(IMemoryErrorEvent error) {
			this.error = error;
		}
		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			if ( ! (obj instanceof DuplicateErrorWrapper))
				return false;
			DuplicateErrorWrapper wr = (DuplicateErrorWrapper)obj;
			// Both errors are expected to have an allocation locator with a non-null pointer, and
			// a non-null message.
			IBacktraceLocator al1 = error.getAllocationLocator();
			IBacktraceLocator al2 = wr.error.getAllocationLocator();
			if ( ! al1.getPointer().equals(al2.getPointer()))
				return false;
			if ( ! error.getMessage().equals(wr.error.getMessage()))
				return false;
			IBacktrace[] backtraces1 = al1.getBacktraces();
			IBacktrace[] backtraces2 = al2.getBacktraces();
			if (backtraces1.length != backtraces2.length)
				return false;
			// Errors with no allocation frames match on pointer and message alone.
			if (backtraces1.length == 0)
				return true;
			// Only the first frame address is compared, so errors differing in deeper frames still
			// count as duplicates.
			if ( ! backtraces1[0].getAddress().equals(backtraces2[0].getAddress()))
				return false;
			return true;
		}
		@Override
		public int hashCode() {
			IBacktraceLocator al1 = error.getAllocationLocator();
			// Only the allocation pointer is hashed, which agrees with equals because equal
			// wrappers always have equal pointers.
			int h = al1.getPointer().hashCode();
			// cheap hash
			return h;
		}
	}
}
