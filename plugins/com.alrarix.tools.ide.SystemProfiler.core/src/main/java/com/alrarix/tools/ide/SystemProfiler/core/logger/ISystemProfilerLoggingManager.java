/*
 * A process-wide listener registry. INSTANCE holds one Impl, which collects logging listeners in a
 * set and calls each of them with the log file and delegate when notifyComplete is invoked.
 */
package com.alrarix.tools.ide.SystemProfiler.core.logger;

import com.google.common.collect.Sets;

import java.util.Set;

import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public interface ISystemProfilerLoggingManager {
	static final ISystemProfilerLoggingManager INSTANCE = new Impl();

	
	void addListener(ISystemProfilerLoggingListener systemProfilerPerformanceListener);
	
	
	void removeListener(ISystemProfilerLoggingListener systemProfilerPerformanceListener);
	
	
	void notifyComplete(String logFile, ILaunchConfigurationDelegate delegate);


	public class Impl implements ISystemProfilerLoggingManager {
		/**
		 * The set ignores duplicate registrations, and the order in which listeners are notified
		 * is unspecified.
		 */
		private final Set<ISystemProfilerLoggingListener> listeners = Sets.newHashSet();

		public void addListener(ISystemProfilerLoggingListener systemProfilerPerformanceListener) {
			if (systemProfilerPerformanceListener != null)
				listeners.add(systemProfilerPerformanceListener);
		}

		public void removeListener(ISystemProfilerLoggingListener systemProfilerPerformanceListener) {
			if (systemProfilerPerformanceListener != null)
				listeners.remove(systemProfilerPerformanceListener);
		}

		public void notifyComplete(String logFile, ILaunchConfigurationDelegate delegate) {
			// A listener that throws stops the remaining ones. Adding or removing listeners from
			// inside a callback may make the iterator throw ConcurrentModificationException.
			for (ISystemProfilerLoggingListener listener: listeners)
				listener.loggingComplete(logFile, delegate);
		}
	}
}
