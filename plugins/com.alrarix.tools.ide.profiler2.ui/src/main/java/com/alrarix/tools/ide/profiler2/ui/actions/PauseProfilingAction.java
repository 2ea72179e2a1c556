/*
 * Pauses profiling of a selected active session without pausing the profiled application.
 * isApplicable allows it only when the session's data collector exists and is not stopped, and its
 * input source is stoppable and reports pause and resume support. processOne first stops the
 * collector and then asks the input source to pause.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerStoppable;
import com.alrarix.tools.ide.profiler2.core.launch.IProfiler;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.ui.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IViewActionDelegate;

/**
 * This class pauses profiling. 
 *
 */
public class PauseProfilingAction extends AbstractSessionSelectionAction implements IRunnableWithProgress, IViewActionDelegate{
	public static String ID = "com.alrarix.tools.ide.profiler2.ui.actions.pauseProfiling"; //$NON-NLS-1$

	public PauseProfilingAction() {
			super("Pause Profiling"); //$NON-NLS-1$
			setToolTipText("Pause Profiling; this does not pause application"); //$NON-NLS-1$
		    setId(ID);
		    setImageDescriptor(Activator.getImageDescriptor("icons/clcl16/profiler_pause.gif")); //$NON-NLS-1$
	}

	
	protected boolean isApplicable(IQSession session) {
		IProfiler profiler = getProfiler(session);
		if (session.isActive() && profiler != null && !profiler.isStopped()) {
			// only allow pause/resume if they are really available from the input source
			if((profiler.getSource() instanceof IProfilerStoppable) && ((IProfilerStoppable)profiler.getSource()).isPauseResumeSupported())
				return true;
		}
		return false;
	}

	private IProfiler getProfiler(IQSession session) {
		return ProfilerSessionManager.getInstance().getProfilerDataCollector(session);
	}

	protected void processOne(IQSession session, IProgressMonitor monitor) throws InvocationTargetException {
		// Three units: one before the lookup, one after stopping the collector, one after pausing
		// the source.
		monitor.beginTask("Pausing profiling", 3); //$NON-NLS-1$
		try {
				monitor.worked(1);
				IProfiler profiler = getProfiler(session);
				// The collector is stopped before the source is paused. If pausing then throws a
				// CoreException, the collector stays stopped and the failure reaches the caller
				// wrapped in InvocationTargetException.
				profiler.stop();
				monitor.worked(1);
				IProfilerInputSource s = profiler.getSource();
				// When the source is not stoppable or does not support pause and resume, only the
				// collector is stopped.
				if((s instanceof IProfilerStoppable) && ((IProfilerStoppable)profiler.getSource()).isPauseResumeSupported())
					try {
						((IProfilerStoppable)s).pauseProfiling();
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
				monitor.worked(1);
		} finally{
			monitor.done();
		}
		
	}
}
