/*
 * Presents a profiler run as an Eclipse debug target, so the debug framework can list it and
 * terminate it. Construction creates a Profiler from the name and options, fires a CREATE event
 * and registers the target for debug events. start() then initializes and starts that profiler.
 * When a RuntimeProcess terminates, the target terminates itself if the process belongs to the
 * same launch. If the process belongs to another IQDELaunch with the same target process id, it
 * terminates its own launch instead. Suspend, resume, threads, breakpoints and memory retrieval
 * report no support. Disconnect stops the profiler. The started flag and the profiler's stopped
 * state together tell starting, running and disconnected apart.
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
	private ILaunch fLaunch;
	/**
	 * Set only after both initialize and start have returned; canDisconnect, isDisconnected and
	 * isStarting combine it with fProfiler.isStopped().
	 */
	private boolean bStarted = false;
	
	/**
	 * Creates the profiler before any launch is known; the public constructor assigns fLaunch
	 * right after.
	 */
	private ProfilerTarget(String name, Map options){
		fName = name;
		fProfiler = new Profiler( name, options );
	}
	
	public ProfilerTarget( ILaunch launch, String name, Map profilerOptions ){
		this( name, profilerOptions );
		fLaunch = launch;
		// fLaunch is already set here, so listeners reacting to CREATE can call getLaunch().
		fireEvent( new DebugEvent( this, DebugEvent.CREATE ) );
		
	    DebugPlugin manager = DebugPlugin.getDefault();
	    manager.addDebugEventListener( this );		
	}
	
	public void handleDebugEvents(DebugEvent[] events) {
		for ( int i = 0; i < events.length; i++ ) {
			DebugEvent debugEvent = events[i];
			doHandleDebugEvent( debugEvent );
		}
	}	
	
	/**
	 * Only TERMINATE events whose source is a RuntimeProcess have any effect; every other kind or
	 * source is ignored.
	 */
	protected void doHandleDebugEvent( DebugEvent event ){
		try {
			switch( event.getKind() ){
			case DebugEvent.TERMINATE :
				Object source = event.getSource();
				if ( source instanceof RuntimeProcess ) {
					RuntimeProcess process = (RuntimeProcess) source;
					ILaunch thisLaunch = process.getLaunch();
					// Launches are compared by identity, not equals.
					if ( fLaunch == thisLaunch ){
						terminate();
					} else {
						// A different launch aimed at the same target process id (for example both
						// report pid 1234) ends this target's whole launch rather than just the
						// target.
						if ( fLaunch instanceof IQDELaunch && thisLaunch instanceof IQDELaunch ){
							int pid = ((IQDELaunch)fLaunch).getTargetProcessId();
							int thisPid = ((IQDELaunch)thisLaunch).getTargetProcessId();
							if ( pid == thisPid ){
								fLaunch.terminate();
							}
						}
					}
				}
				break;
			default :
				break;
			}
		} catch (DebugException e) {
			Activator.getDefault().log(e);
		} catch (CoreException e) {
			Activator.getDefault().log(e);
		}
	}

	/**
	 * The monitor must not be null: 200 units, with 100 for initialize and 100 for start, in that
	 * order. If either step throws, bStarted stays false and done() is not reached.
	 */
	public void start( IProfilerInputSource source, IProgressMonitor monitor ) throws CoreException {
		int units = 100;
		monitor.beginTask( "Initializing target", 2 * units );
		fProfiler.initialize( getLaunch(), new SubProgressMonitor( monitor, 1 * units  ) );
		fProfiler.start( source, new SubProgressMonitor( monitor, 1 * units ) );
		bStarted = true;
		monitor.done();
	}
	
	public IProfiler getProfiler() {
		return fProfiler;
	}
	
	/**
	 * When DebugPlugin.getDefault() returns null, the event is dropped silently.
	 */
	public void fireEvent(DebugEvent event) {
		DebugPlugin manager = DebugPlugin.getDefault();
		if ( manager != null ){
			manager.fireDebugEventSet( new DebugEvent[] { event } );		
		}
	}		

	public String getName() {
		return fName;
	}

	public IProcess getProcess() {
		return null;
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return fLaunch;
	}

	public String getModelIdentifier() {
		return "com.alrarix.tools.ide.profiler2.core";
	}

	public boolean canTerminate() {
		return !isTerminated();
	}

	public boolean isTerminated() {
		return fProfiler.isTerminated();
	}

	/**
	 * The listener is removed before the check, so calling terminate again is harmless; the
	 * TERMINATE event is fired only when the profiler was still running.
	 */
	public void terminate() throws DebugException {
	    DebugPlugin manager = DebugPlugin.getDefault();
	    manager.removeDebugEventListener( this );
		if ( !isTerminated() ){
			fProfiler.terminate();
			fireEvent( new DebugEvent( this, DebugEvent.TERMINATE ) );			
		}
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
	 * IDebugTarget resolves to this target and IProfiler to the wrapped profiler; other types go
	 * to the platform adapter lookup.
	 */
	public Object getAdapter(Class adapter) {
		if ( adapter.equals( IDebugTarget.class ) ){
			return this;
		}
		if ( adapter.equals( IProfiler.class ) ){
			return fProfiler;
		}
		return super.getAdapter( adapter );
	}	

	public IThread[] getThreads(){
		return new IThread[ 0 ];
	}
	
	public boolean hasThreads(){
		return false;
	}
	
	public boolean supportsBreakpoint(IBreakpoint breakpoint){
		return false;
	}
	
	public void breakpointAdded(IBreakpoint breakpoint){
	}
	
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta){
	}
	
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta){		
	}
	
	/**
	 * True only after start() has completed and while the profiler is not stopped.
	 */
	public boolean canDisconnect() {
		if ( bStarted && !fProfiler.isStopped() ){
			return true;
		}
		return false;
	}

	/**
	 * Disconnecting only stops profiling; the target and its listener registration remain until
	 * terminate().
	 */
	public void disconnect() {
		fProfiler.stop();
	}

	public boolean isDisconnected() {
		if ( bStarted && fProfiler.isStopped() ){
			return true;
		}
		return false;
	}

	/**
	 * True before start() has completed, and only while the profiler reports stopped.
	 */
	public boolean isStarting()  {
		if ( !bStarted && fProfiler.isStopped() ){
			return true;
		}
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length){
		return null;
	}
	
	public boolean supportsStorageRetrieval(){
		return false;
	}	
}
