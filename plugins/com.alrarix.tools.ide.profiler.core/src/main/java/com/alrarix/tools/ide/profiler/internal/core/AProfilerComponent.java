/*
 * Keeps one ContentListener per registered consumer, so each consumer gets its own queue of
 * changed elements and of newly added elements. Package code pushes an element into every queue
 * through addUpdateDeltas or addNewDeltas. checkListeners then calls contentChanged on each
 * consumer whose queue is non-empty, and that consumer pulls and drains its own queue with
 * getUpdateDeltas or getAdditionDeltas.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerContentListener;
import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.utils.ListenerList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;

public abstract class AProfilerComponent extends PlatformObject implements IProfilerComponent {

	protected ListenerList contentListeners = new ListenerList(2);

	@Override
	public void registerContentListener(IProfilerContentListener listener) {
		// Registering the same listener twice has no effect, because findListener matches by
		// identity.
		if (findListener(listener) == null) {
			ContentListener plistener = new ContentListener(listener);
			contentListeners.add(plistener);
		}
	}

	/**
	 * Each wrapper drops the element if it is already pending, so repeated pushes before a fetch
	 * yield one entry.
	 */
	synchronized void addUpdateDeltas(IProfilerElement element) {
		Object[] clist = contentListeners.getListeners();
		for (int i = 0; i < clist.length; i++) {
			((ContentListener) clist[i]).addUpdateDelta(element);
		}
	}

	synchronized void addNewDeltas(IProfilerElement element) {
		Object[] clist = contentListeners.getListeners();
		for (int i = 0; i < clist.length; i++) {
			((ContentListener) clist[i]).addNewDelta(element);
		}
	}

	/**
	 * Returns the pending deltas and clears them; a listener that is not registered gets an empty
	 * array.
	 */
	@Override
	public synchronized IProfilerElement[] getUpdateDeltas(IProfilerContentListener listener) {
		ContentListener clistener = findListener(listener);
		if (clistener != null) {
			return clistener.getUpdateDeltas();
		}
		return new IProfilerElement[0];
	}

	@Override
	public synchronized IProfilerElement[] getAdditionDeltas(IProfilerContentListener listener) {
		ContentListener clistener = findListener(listener);
		if (clistener != null) {
			return clistener.getNewDeltas();
		}
		return new IProfilerElement[0];
	}

	@Override
	public synchronized void deregisterContentListener(IProfilerContentListener listener) {
		ContentListener plistener = findListener(listener);
		if (plistener != null) {
			// Pending deltas are cleared before the wrapper is removed.
			plistener.clear();
			contentListeners.remove(plistener);
		}
	}

	/**
	 * Drops pending deltas of the given class from both queues, for example all pending arcs, and
	 * keeps the other elements.
	 */
	protected void resetListener(IProfilerContentListener listener, Class type) {
		ContentListener clistener = findListener(listener);
		if (clistener != null) {
			clistener.removeContent(type);
		}
	}

	protected ContentListener findListener(IProfilerContentListener listener) {
		Object[] clist = contentListeners.getListeners();
		for (int i = 0; i < clist.length; i++) {
			ContentListener clistener = (ContentListener) clist[i];
			// Compared with ==, not equals.
			if (clistener.getListener() == listener)
				return clistener;
		}
		return null;
	}

	/**
	 * Notification does not drain the queues: deltas stay until they are fetched, so a consumer
	 * that never fetches is notified on every call.
	 */
	protected void checkListeners() {
		Object[] listeners = contentListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			if (((ContentListener) listeners[i]).hasDeltas())
				((ContentListener) listeners[i]).getListener().contentChanged(this);
		}
	}


	public IPath getSymbolFile() {
		return null;
	}

	/**
	 * Symbols are read when the component is made, so they are never still loading.
	 */
	public boolean loadingSymbols() {
		return false;
	}

	public boolean hasSymbolsLoaded() {
		return true;
	}

	public boolean hasSymbols() {
		return true;
	}
}
