/*
 * Presents a profiler session to the Eclipse debug model as a debug target inside a launch. Each
 * instance creates its own Profiler, listens to it, and turns its events into DebugEvents fired
 * through DebugPlugin. Lifecycle state comes from the bStarted flag together with the profiler's
 * isStopped. Threads, breakpoints, suspend, resume, terminate and memory are all reported as
 * unsupported.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerListener;
import com.alrarix.tools.ide.profiler.core.IProfilerTarget;
import com.alrarix.tools.ide.profiler.core.ProfilerEvent;
import com.alrarix.tools.ide.profiler.core.ProfilerTargetInfo;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

public class ProfilerTarget extends PlatformObject implements IProfilerTarget, IProfilerListener {
	private final IProfiler fProfiler;
	private final String fName;
	private ILaunch fLaunch;
	private IQNXProcess fProcess;
	
	/**
	 * Set only after profiler start returns. Combined with isStopped it gives three states:
	 * starting (not started, stopped), running (started, not stopped) and disconnected (started,
	 * stopped).
	 */
	private boolean bStarted = false;
	
	//helper static fields for getAdapter() 
	static Class processClassRef;
	static Class debugTargetClassRef;
	static Class profilerClassRef;
	
	/**
	 * Creates the profiler and subscribes to it before either public constructor adds the target
	 * to a launch, so the target receives profiler events from the moment it is registered.
	 */
	private ProfilerTarget(String name, ProfilerTargetInfo info){
		fName = name;
		fProfiler = new Profiler(this, info);
		fProfiler.addEventListener(this);
	}
	
	/**
	 * Only fLaunch is set here and fProcess stays null, so getProcess returns null for targets
	 * built this way.
	 */
	public ProfilerTarget(ILaunch launch, ProfilerTargetInfo info, String name) {
		this(name, info);		
		fLaunch = launch;
		launch.addDebugTarget(this);
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));
	}
	
	/**
	 * Only fProcess is set here; the launch is always read from the process.
	 */
	public ProfilerTarget(IQNXProcess process, ProfilerTargetInfo info, String name) {
		this(name, info);		
		fProcess = process;		
		process.getLaunch().addDebugTarget(this);
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));
	}

	/**
	 * Events from other sources are ignored. Type 1 stops the profiler and then reports
	 * termination; types 2 and 3 report a state change; type 5 reports a model-specific change;
	 * other types do nothing.
	 */
	public void handleEvent(ProfilerEvent event) {
		if(event.getSource() == fProfiler) {
			switch(event.getType()) {
			
			case 1:{
				disconnect();
				fireEvent(new DebugEvent(this, DebugEvent.TERMINATE, DebugEvent.STATE));				
				break;
			}
			
			case 2:
			case 3:{
				fireEvent(new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.STATE));				
				break;
			}
			
			case 5:{
				fireEvent(new DebugEvent(this, DebugEvent.MODEL_SPECIFIC, DebugEvent.STATE));
				break;
			}
						
			}
		}
		
	}

	/**
	 * If the profiler's start throws, bStarted stays false and the target still counts as
	 * starting.
	 */
	public void start(IProgressMonitor monitor) throws CoreException {
		fProfiler.start(monitor);
		bStarted = true;
	}
	

	public IProfiler getProfiler() {
		return fProfiler;
	}
	
	/**
	 * When DebugPlugin has no default instance, the event is dropped without error.
	 */
	public void fireEvent(DebugEvent event) {
		DebugPlugin manager = DebugPlugin.getDefault();
		if (manager != null) {
			manager.fireDebugEventSet(new DebugEvent[]{event});
		}
	}

	public String getName() {
		return fName;
	}

	public IProcess getProcess() {		
		return fProcess;
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	/**
	 * Prefers the process's launch when a process was given, matching the launch the constructor
	 * registered with.
	 */
	public ILaunch getLaunch() {		
		return fProcess == null ? fLaunch : fProcess.getLaunch();
	}

	public String getModelIdentifier() {
		return "com.alrarix.tools.ide.profiler.core";
	}

	/**
	 * A session is ended through disconnect, not terminate, so every terminate, suspend and resume
	 * query reports false.
	 */
	public boolean canTerminate() {
		return false;
	}

	public boolean isTerminated() {
		return false;
	}

	public void terminate() {
	}

	public boolean canResume() {
		return false;
	}

	public boolean canSuspend() {
		return false;
	}

	public boolean isSuspended() {
		return false;
	}

	public void resume() {
	}

	public void suspend() {
	}

	/**
	 * Each Class is looked up by name on first use and cached in a static field shared by all
	 * targets; a missing class becomes NoClassDefFoundError. Requests for IProcess, IDebugTarget
	 * and IProfiler are checked in that order, and anything else goes to PlatformObject. An
	 * IProcess request on a launch-built target returns null instead of falling through.
	 */
	public Object getAdapter(Class adapter) {
		Class processClass = processClassRef;
		if(processClass == null) {
			try {
				processClass = Class.forName("org.eclipse.debug.core.model.IProcess");								
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			processClassRef = processClass;
		}		
		if (adapter.equals(processClass)) {
			return fProcess;
		}
		
		Class debugTargetClass = debugTargetClassRef;
		if(debugTargetClass == null) {
			try {
				debugTargetClass = Class.forName("org.eclipse.debug.core.model.IDebugTarget");								
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			debugTargetClassRef = debugTargetClass;
		}		
		if (adapter.equals(debugTargetClass)) {
			return this;
		}
		
		Class profilerClass = profilerClassRef;
		if(profilerClass == null) {
			try {
				profilerClass = Class.forName("com.alrarix.tools.ide.profiler.core.IProfiler");								
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			profilerClassRef = profilerClass;
		}		
		if (adapter.equals(profilerClass)) {
			return fProfiler;
		}
		
		return super.getAdapter(adapter);
	}

	public IThread[] getThreads() {
		return new IThread[0];
	}

	public boolean hasThreads() {
		return false;
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {		
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {		
	}

	/**
	 * True only while running, that is, started and not yet stopped.
	 */
	public boolean canDisconnect() {
		if(bStarted && !fProfiler.isStopped()) return true;
		return false;
	}

	/**
	 * Only asks the profiler to stop; isDisconnected becomes true once isStopped reports it.
	 */
	public void disconnect() {
		fProfiler.stop();
	}

	public boolean isDisconnected() {
		if(bStarted && fProfiler.isStopped()) return true;
		return false;
	}

	public boolean isStarting() {
		if(!bStarted && fProfiler.isStopped()) return true;
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) {
		return null;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

}
