/*
 * Maps a profiler element to its target by scanning every debug target of every current launch.
 * getDefault lazily creates one shared instance under the class lock.
 */
package com.alrarix.tools.ide.profiler.core;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Finds the profiler target that a profiler element belongs to, among the debug targets of the
 * current launches.
 */
public class ProfilerTargetManager {

	private static ProfilerTargetManager fDefault;

	public static synchronized ProfilerTargetManager getDefault() {
		if (fDefault == null)
			fDefault = new ProfilerTargetManager();
		return fDefault;
	}

	public IProfilerTarget getTarget(IProfilerElement element) {
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		for (int i = 0; i < launches.length; i++) {
			IDebugTarget[] targets = launches[i].getDebugTargets();
			for (int j = 0; j < targets.length; j++) {
				// A match needs the very same profiler object, compared by reference, and the
				// first match found wins.
				if (targets[j] instanceof IProfilerTarget
						&& ((IProfilerTarget) targets[j]).getProfiler() == element.getProfiler())
					return (IProfilerTarget) targets[j];
			}
		}
		// Null when no current launch holds a target with this element's profiler.
		return null;
	}
}
