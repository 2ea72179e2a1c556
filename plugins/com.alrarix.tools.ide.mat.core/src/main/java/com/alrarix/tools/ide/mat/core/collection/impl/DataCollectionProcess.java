/*
 * Shows a memory data collection in the debug model as a process, and keeps it in step with the
 * parent process through debug events. The constructor registers it as a debug event listener. The
 * listener is removed when the parent ends or when terminate() is called. Being terminated is
 * computed on each call from three sources: a local flag, the parent, and the collection controls.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.core.model.ITerminate;

/**
 * The memory data collector shown as a process of the launch, beside the process it collects
 * from (the parent). Terminating it stops the collection; it counts as terminated once the
 * collection is stopped or the parent has ended. When the parent ends the collection takes the
 * events still on their way and then stops (terminateOnExit), storing the last one.
 */
public class DataCollectionProcess extends PlatformObject implements IProcess, IDebugEventSetListener {

	private final ILaunch fLaunch;
	private final IDataCollection fDataCollection;
	private final ITerminate fParent;
	private final String fLabel;
	/**
	 * Holds a copy of the attributes given to the constructor, so later setAttribute calls do not
	 * change the caller's map.
	 */
	private final Map fAttributes = new HashMap();
	/**
	 * Only terminate() sets this flag.
	 */
	private boolean fTerminated;

	public DataCollectionProcess(ILaunch launch, IDataCollection dataCollection, ITerminate parent, String label, Map attributes) {
		fLaunch = launch;
		fDataCollection = dataCollection;
		fParent = parent;
		fLabel = label;
		if (attributes != null) {
			fAttributes.putAll(attributes);
		}
		DebugPlugin.getDefault().addDebugEventListener(this);
	}

	public void handleDebugEvents(DebugEvent[] events) {
		for (int i = 0; i < events.length; i++) {
			// The source is matched by identity, so events from other sources are ignored, and
			// none match when fParent is null.
			if (events[i].getKind() == DebugEvent.TERMINATE && events[i].getSource() == fParent) {
				DebugPlugin.getDefault().removeDebugEventListener(this);
				try {
					// If the collection was already terminated by the user, terminateOnExit is
					// skipped.
					if (!fTerminated)
						fDataCollection.getDataCollectionControls().terminateOnExit();
				} catch (DataCollectionException e) {
					MATCorePlugin.log(e);
				}
			}
		}
	}

	public IDataCollection getDataCollection() {
		return fDataCollection;
	}

	public String getLabel() {
		return fLabel;
	}

	public ILaunch getLaunch() {
		return fLaunch;
	}

	public IStreamsProxy getStreamsProxy() {
		return null;
	}

	public void setAttribute(String key, String value) {
		fAttributes.put(key, value);
	}

	public String getAttribute(String key) {
		return (String) fAttributes.get(key);
	}

	public int getExitValue() throws DebugException {
		if (!isTerminated()) {
			throw new DebugException(new Status(IStatus.ERROR, MATCorePlugin.PLUGIN_ID, DebugException.TARGET_REQUEST_FAILED, "Data collection is running", null)); //$NON-NLS-1$
		}
		// The exit value is always 0 once terminated.
		return 0;
	}

	public boolean canTerminate() {
		return !isTerminated();
	}

	/**
	 * A DataCollectionException from the controls also counts as terminated, so an unreachable
	 * collection can no longer be terminated.
	 */
	public boolean isTerminated() {
		if (fTerminated) {
			return true;
		}
		if (fParent != null && fParent.isTerminated()) {
			return true;
		}
		try {
			return !fDataCollection.getDataCollectionControls().isActive();
		} catch (DataCollectionException e) {
			return true;
		}
	}

	public void terminate() throws DebugException {
		// The listener is removed first, so that a later parent TERMINATE event does not also call
		// terminateOnExit.
		DebugPlugin.getDefault().removeDebugEventListener(this);
		try {
			fDataCollection.getDataCollectionControls().terminate();
		} catch (DataCollectionException e) {
			throw new DebugException(new Status(IStatus.ERROR, MATCorePlugin.PLUGIN_ID, DebugException.TARGET_REQUEST_FAILED, e.getMessage(), e));
		} finally {
			// Because this runs in finally, the flag is set and the TERMINATE event fires even
			// when stopping the collection fails.
			fTerminated = true;
			DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, DebugEvent.TERMINATE) });
		}
	}
}
