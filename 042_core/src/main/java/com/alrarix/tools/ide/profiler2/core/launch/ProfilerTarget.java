/*
 * Presents a profiler run to the Eclipse debug framework as a debug target tied to one launch,
 * while the profiler work itself goes to an owned Profiler built from the same name and options.
 * Construction fires a CREATE event and subscribes to debug events. Terminate events from
 * processes of the same launch, or of another IQDE launch on the same target process id, end this
 * target or its launch. start initializes and then starts the profiler, and only after both does
 * the target count as started. Suspend, resume, threads, breakpoints and memory are not supported.
 */
package com.alrarix.tools.ide.profiler2.core.launch;

import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;

import java.util.Map;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.RuntimeProcess;

public class ProfilerTarget extends PlatformObject implements IProfilerTarget, IDebugEventSetListener {

	private final Profiler fProfiler;
	private final String fName;
	/**
	 * Set only by the public constructor, which uses it to match incoming terminate events and
	 * hands it to the profiler in start.
	 */
	private ILaunch fLaunch;
	/**
	 * Becomes true only after start has finished both profiler phases, so if initialize or start
	 * throws it stays false; the disconnect and starting states read it.
	 */
	private boolean bStarted = false;

	/**
	 * Shared by the public constructor so the name and the profiler always come from the same
	 * arguments.
	 */
	private ProfilerTarget(String name, Map options) {
		fName = name;
		fProfiler = new Profiler(name, options);
	}

	public ProfilerTarget(ILaunch launch, String name, Map profilerOptions) {
		this(name, profilerOptions);
		fLaunch = launch;
		// CREATE is fired before this target subscribes to debug events, so it does not receive
		// its own creation event.
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));
		DebugPlugin manager = DebugPlugin.getDefault();
		manager.addDebugEventListener(this);
	}

	public void handleDebugEvents(DebugEvent[] events) {
		for (int i = 0; i < events.length; i++) {
			DebugEvent debugEvent = events[i];
			doHandleDebugEvent(debugEvent);
		}
	}

	/**
	 * Only TERMINATE events whose source is a RuntimeProcess are acted on; every other kind or
	 * source falls through the switch and is ignored.
	 */
	protected void doHandleDebugEvent(DebugEvent event) {
		try {
			switch (event.getKind()) {
			case DebugEvent.TERMINATE:
				Object source = event.getSource();
				if (source instanceof RuntimeProcess) {
					ILaunch thisLaunch = ((RuntimeProcess) source).getLaunch();

					if (fLaunch == thisLaunch) {
						terminate();
						break;
					}
					// a different launch of the same target process also ends this one
					if (fLaunch instanceof IQDELaunch && thisLaunch instanceof IQDELaunch) {
						int pid = ((IQDELaunch) fLaunch).getTargetProcessId();
						int thisPid = ((IQDELaunch) thisLaunch).getTargetProcessId();
						if (pid==thisPid){
							// This terminates the whole launch this target belongs to, not just
							// this target, when both launches report the same target process id.
							fLaunch.terminate();
						}
					}
				}
				break;
			}
		} catch (DebugException e) {
			Activator.getDefault().log(e);
		} catch (CoreException e) {
			Activator.getDefault().log(e);
		}
	}


	/**
	 * The monitor gets 2 * 100 = 200 units, split evenly between profiler initialization and
	 * profiler start, each through its own SubProgressMonitor.
	 */
	public void start(IProfilerInputSource source, IProgressMonitor monitor) throws CoreException {

		final int units = 100;
		monitor.beginTask("Initializing target", 2 * units);
		fProfiler.initialize(getLaunch(), new SubProgressMonitor(monitor, 1 * units));
		fProfiler.start(source, new SubProgressMonitor(monitor, 1 * units));
		// Set only when both phases returned without throwing.
		bStarted = true;
		monitor.done();
	}

	public IProfiler getProfiler() {
		return this.fProfiler;
	}

	/**
	 * Returns quietly when no DebugPlugin instance is available, so events fired then are dropped.
	 */
	public void fireEvent(DebugEvent event) {
		DebugPlugin manager = DebugPlugin.getDefault();
		if (manager != null) {
			manager.fireDebugEventSet(new DebugEvent[]{event});
		}
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugTarget#getName()
	 */
	public String getName() {
		return fName;
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugElement#getProcess()
	 */
	public IProcess getProcess() {
		// The target has no IProcess of its own, so callers get null here.
		return null;
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugElement#getDebugTarget()
	 */
	public IDebugTarget getDebugTarget() {
		return this;
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugTarget#getLaunch()
	 */
	public ILaunch getLaunch() {
		return fLaunch;
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugElement#getModelIdentifier()
	 */
	public String getModelIdentifier() {
		return "com.alrarix.tools.ide.profiler2.core";
	}

	/**
	 * @see org.eclipse.debug.core.model.ITerminate#canTerminate()
	 */
	public boolean canTerminate() {
		return !isTerminated();
	}

	/**
	 * @see org.eclipse.debug.core.model.ITerminate#isTerminated()
	 */
	public boolean isTerminated() {
		return fProfiler.isTerminated();
	}

	/**
	 * @see org.eclipse.debug.core.model.ITerminate#terminate()
	 */
	public void terminate() throws DebugException {
		// The listener is removed on every call, even when the profiler has already terminated, so
		// a repeated call fires no second TERMINATE event.
		DebugPlugin manager = DebugPlugin.getDefault();
		manager.removeDebugEventListener(this);
		if (!isTerminated()) {
			fProfiler.terminate();
			fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
		}
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#canResume()
	 */
	public boolean canResume() {
		return false;
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#canSuspend()
	 */
	public boolean canSuspend() {
		return false;
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#isSuspended()
	 */
	public boolean isSuspended() {
		return false;
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#resume()
	 */
	public void resume() {
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#suspend()
	 */
	public void suspend() {
	}

	/** 
	 * @see org.eclipse.core.runtime.PlatformObject#getAdapter(Class)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// IDebugTarget resolves to this target and IProfiler to its profiler; any other type goes
		// to PlatformObject's default lookup.
		if (adapter.equals(IDebugTarget.class))
			return this;
		if (adapter.equals(IProfiler.class))
			return fProfiler;
		return super.getAdapter(adapter);
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugTarget#getThreads()
	 */
	public IThread[] getThreads() {
		return new IThread[0];
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugTarget#hasThreads()
	 */
	public boolean hasThreads() {
		return false;
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugTarget#supportsBreakpoint(IBreakpoint)
	 */
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	/**
	 * @see org.eclipse.debug.core.IBreakpointListener#breakpointAdded(IBreakpoint)
	 */
	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	/**
	 * @see org.eclipse.debug.core.IBreakpointListener#breakpointChanged(IBreakpoint, IMarkerDelta)
	 */
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	/**
	 * @see org.eclipse.debug.core.IBreakpointListener#breakpointRemoved(IBreakpoint, IMarkerDelta)
	 */
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	/**
	 * Disconnect states combine bStarted with the profiler's stopped flag: started and running can
	 * disconnect, started and stopped is disconnected, not started and stopped is still starting.
	 */
	public boolean canDisconnect() {
		return bStarted && !fProfiler.isStopped();
	}

	public void disconnect() {
		// Disconnecting only stops the profiler; the target stays registered and is not
		// terminated.
		fProfiler.stop();
	}

	public boolean isDisconnected() {
		return bStarted && fProfiler.isStopped();
	}

	public boolean isStarting() {
		return !bStarted && fProfiler.isStopped();
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) {
		return null;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}
}
