/*
 * Resumes profiling of a selected active session without resuming the application itself.
 * isApplicable accepts a session only when it is active and its data collector exists, still has
 * an input source and is stopped. processOne then resumes the collector first and, if the source
 * is stoppable, resumes the source.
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
 * This class resumes profiling.
 * 
 */
public class ResumeProfilingAction extends AbstractSessionSelectionAction implements IRunnableWithProgress, IViewActionDelegate{
	public static String ID = "com.alrarix.tools.ide.profiler2.ui.actions.resumeProfiling"; //$NON-NLS-1$

	public ResumeProfilingAction() {
			super("Resume Profiling"); //$NON-NLS-1$
			setToolTipText("Resume Profiling; this does not resume application"); //$NON-NLS-1$
		    setId(ID);
		    setImageDescriptor(Activator.getImageDescriptor("icons/clcl16/profiler_play.gif")); //$NON-NLS-1$
	}

	protected boolean isApplicable(IQSession session) {
		
		boolean active = session.isActive();
		if (active == false) 
			return false;
		
		// A collector with no input source cannot be resumed, so such a session is rejected even
		// when its collector is stopped.
		IProfiler profiler = getProfiler(session);
		if (profiler != null && profiler.getSource() == null) {
			// profiler exists but src not there
			// resume not allowed
			return false;
		}
		
		// This line is reached with either no collector or a collector that has a source; only a
		// stopped collector makes the action applicable.
		if (session.isActive() && profiler != null && profiler.isStopped()) {
			return true;
		}
		return false;
	}

    public void processOne(IQSession session, IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException{ 
        // Three units, matching the pause action: one before the lookup, one after resuming the
        // collector, one after resuming the source.
        monitor.beginTask("Resuming profiling", 3); //$NON-NLS-1$
        try {
                monitor.worked(1);
                IProfiler profiler = getProfiler(session);
                profiler.resume();
                monitor.worked(1);
                IProfilerInputSource s = profiler.getSource();
                // Unlike pausing, isPauseResumeSupported is not checked here: any stoppable source
                // is told to resume. If that throws, the collector has already been resumed and
                // the failure reaches the caller wrapped.
                if((s instanceof IProfilerStoppable))
                    try {
                        ((IProfilerStoppable)s).resumeProfiling();
                    } catch (CoreException e) {
                        throw new InvocationTargetException(e);
                    }
                monitor.worked(1);
        } finally{
            monitor.done();
        }
        
    }
	
	private IProfiler getProfiler(IQSession session) {
		return ProfilerSessionManager.getInstance().getProfilerDataCollector(session);
	}
}
