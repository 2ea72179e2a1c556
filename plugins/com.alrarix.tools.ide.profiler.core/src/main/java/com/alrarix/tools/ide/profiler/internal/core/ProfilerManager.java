/*
 * Tracks the profilers of launches by listening to the debug launch manager. A launch whose debug
 * targets include a profiler target has its profiler registered when the launch changes, and
 * deregistered and disposed when the launch is removed. shutdown detaches the listener and
 * disposes every profiler still held.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerTarget;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.model.IDebugTarget;

public class ProfilerManager implements ILaunchListener {

	private ArrayList fProfilers = new ArrayList();
	
	public ProfilerManager() {
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
	}
	
	public void registerProfiler(IProfiler profiler) {
		// Repeated change events for the same launch do not add the profiler twice.
		if (!fProfilers.contains(profiler)) {
			fProfilers.add(profiler);
		}	
	}
	
	public void deregisterProfiler(IProfiler profiler) throws DebugException {
		// Removal comes before dispose, so a dispose failure still leaves the profiler
		// unregistered.
		fProfilers.remove(profiler);
		profiler.dispose();
	}
		
	public void shutdown() {
		
		DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
		
		Iterator i = fProfilers.iterator();
		while (i.hasNext()) {
			IProfiler profiler = (IProfiler) i.next();
			profiler.dispose();
		}
		fProfilers.clear();
		// The list is null afterwards, so nothing may be registered after shutdown.
		fProfilers = null;
	}

	private IProfiler getProfilerFromLaunch(ILaunch launch) {
		// Only the first profiler target's profiler is used.
		IDebugTarget[] target = launch.getDebugTargets();
		for (int i = 0; i < target.length; i++) {
			if (target[i] instanceof IProfilerTarget) {
				return ((IProfilerTarget) target[i]).getProfiler();
			}
		}
		return null;
	}
	
	public void launchAdded(ILaunch launch) {
	}

	public void launchChanged(ILaunch launch) {
		IProfiler profiler = getProfilerFromLaunch(launch);
		
		if (profiler != null) {
			registerProfiler(profiler);
		}
	}

	public void launchRemoved(ILaunch launch) {
		IProfiler profiler = getProfilerFromLaunch(launch);
		
		if (profiler != null) {
			try {
				deregisterProfiler(profiler);
			} catch (DebugException e) {
				// A DebugException from dispose is dropped.
				;
			}
		}
	}
}
