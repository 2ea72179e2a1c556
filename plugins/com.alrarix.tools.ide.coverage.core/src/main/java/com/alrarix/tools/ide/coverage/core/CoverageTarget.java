/*
 * Presents a coverage collection session to the debug framework as a debug target, so collection
 * can be shown and controlled like a running program. The constructor registers the target as a
 * session listener and on the process's launch, then announces it with a CREATE debug event.
 * Suspend, resume and terminate requests go to the session. The suspended and terminated flags
 * change only when the session reports a new state through handleEvent, which turns each state
 * into a debug event. Breakpoints, memory retrieval, threads and disconnect are not supported.
 */
package com.alrarix.tools.ide.coverage.core;

import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * Base class for a general debug target used to collect coverage information
 * 
 */
public class CoverageTarget extends PlatformObject implements
        ICoverageCollectionListener, IDebugTarget {

    private final IProcess iProcess;
    private final ICoverageCollectionSession fCSession;
    /**
     * Set once the session reports STATE_STOPPED and never cleared afterwards. It gates
     * canTerminate, canResume and canSuspend.
     */
    private boolean bTerminated;
    /**
     * Follows the session's paused state as last reported through handleEvent, not the last
     * suspend or resume request made on this target.
     */
    private boolean bSuspended;
    private final String fName;

    public CoverageTarget(ICoverageCollectionSession session,
            IQNXProcess process, String name) {
        this.iProcess = process;
        this.fName = name;
        this.fCSession = session;
        // Registering here makes every later session state change arrive in handleEvent, until
        // STATE_STOPPED removes this listener.
        this.fCSession.addCollectionListener(this);
        // Adds the target to the same launch that getLaunch later reads back from the process.
        process.getLaunch().addDebugTarget(this);
        fireEvent(new DebugEvent(this, DebugEvent.CREATE));
    }

    public IProcess getProcess() {
        return this.iProcess;
    }

    /**
     * Wraps the single event in an array for the debug plugin. When DebugPlugin.getDefault returns
     * null, the event is dropped instead of throwing.
     */
    private void fireEvent(DebugEvent event) {
        DebugPlugin manager = DebugPlugin.getDefault();
        if (manager != null) {
            manager.fireDebugEventSet(new DebugEvent[] { event });
        }
    }

    /**
     * @see org.eclipse.debug.core.model.IDebugElement#getName()
     */
    public String getName() {
        return this.fName;
    }

    /**
     * @see org.eclipse.debug.core.model.IDebugElement#getModelIdentifier()
     */
    public String getModelIdentifier() {
        // Uses the core plugin's identifier, which falls back to a fixed string while the plugin
        // instance does not yet exist.
        return CoverageCorePlugin.getUniqueIdentifier();
    }

    /**
     * @see org.eclipse.debug.core.model.IDebugElement#getDebugTarget()
     */
    public IDebugTarget getDebugTarget() {
        return this;
    }

    /**
     * @see org.eclipse.debug.core.model.IDebugElement#getLaunch()
     */
    public ILaunch getLaunch() {
        return this.iProcess.getLaunch();
    }

    /**
     * Get a reference to the session that is collecting coverage data for this
     * target
     * 
     * @return ICoverageCollectionSession
     */
    public ICoverageCollectionSession getCollectionSession() {
        return this.fCSession;
    }

    /**
     * @see org.eclipse.core.runtime.PlatformObject#getAdapter(Class)
     */
    @Override
    public Object getAdapter(Class adapter) {
        // The process, the target itself and the collection session are answered directly. Any
        // other type goes to the platform's adapter lookup.
        if (adapter.equals(IProcess.class)) {
            return this.iProcess;
        } else if (adapter.equals(IDebugTarget.class)) {
            return this;
        } else if (adapter.equals(ICoverageCollectionSession.class)) {
            return this.fCSession;
        }
        return super.getAdapter(adapter);
    }

    /**
     * @see org.eclipse.debug.core.model.ITerminate#canTerminate()
     */
    public boolean canTerminate() {
        return !this.bTerminated;
    }

    /**
     * @see org.eclipse.debug.core.model.ITerminate#isTerminated()
     */
    public boolean isTerminated() {
        return this.bTerminated;
    }

    /**
     * @see org.eclipse.debug.core.model.ITerminate#terminate()
     */
    public void terminate() {
        // Only asks the session to stop. bTerminated stays false until the session reports
        // STATE_STOPPED, so canTerminate can still return true right after this call.
        this.fCSession.terminate();
    }

    /**
     * @see org.eclipse.debug.core.model.ISuspendResume#canResume()
     */
    public boolean canResume() {
        // Resume is offered only while suspended and not yet terminated. For example, after
        // STATE_PAUSED sets bSuspended, this returns true until STATE_STOPPED sets bTerminated.
        if (this.bSuspended && !this.bTerminated) {
            return true;
        }
        return false;
    }

    /**
     * @see org.eclipse.debug.core.model.ISuspendResume#canSuspend()
     */
    public boolean canSuspend() {
        // This is the mirror of canResume, so canResume and canSuspend are never both true.
        if (!this.bSuspended && !this.bTerminated) {
            return true;
        }
        return false;
    }

    /**
     * @see org.eclipse.debug.core.model.ISuspendResume#isSuspended()
     */
    public boolean isSuspended() {
        return this.bSuspended;
    }

    /**
     * @see org.eclipse.debug.core.model.ISuspendResume#resume()
     */
    public void resume() {
        // bSuspended is not changed directly. It follows the session's STATE_PAUSED,
        // STATE_STARTING and STATE_SCANNING notifications in handleEvent.
        fCSession.setPaused(false);
    }

    /**
     * @see org.eclipse.debug.core.model.ISuspendResume#suspend()
     */
    public void suspend() {
        // The flag changes only when the session later reports STATE_PAUSED. The session interface
        // documents the call as having no effect outside the paused, idle and scanning states.
        fCSession.setPaused(true);
    }

    /**
     * @see com.alrarix.tools.ide.coverage.core.ICoverageCollectionListener#handleEvent(CoverageCollectionEvent)
     */
    @Override
    public void handleEvent(CoverageCollectionEvent event) {
        // Events from any other session are ignored.
        if (event.getSource() == this.fCSession) {
            switch (event.getType()) {
            case CoverageCollectionEvent.STATE_CHANGED:
                // The event says only that the state changed, so the current state is read back
                // from the session at handling time.
                switch (this.fCSession.getState()) {
                case ICoverageCollectionSession.STATE_STOPPED:
                    this.bTerminated = true;
                    // After stopping, the target stops listening, so no later state can clear the
                    // terminated flag.
                    this.fCSession.removeCollectionListener(this);
                    fireEvent(new DebugEvent(this, DebugEvent.TERMINATE,
                            DebugEvent.STATE));
                    break;
                // Only STARTING and SCANNING clear bSuspended. Other states leave the suspended
                // flag as it was.
                case ICoverageCollectionSession.STATE_STARTING:
                case ICoverageCollectionSession.STATE_SCANNING:
                    this.bSuspended = false;
                    fireEvent(new DebugEvent(this, DebugEvent.RESUME,
                            DebugEvent.STATE));
                    break;
                case ICoverageCollectionSession.STATE_PAUSED:
                    this.bSuspended = true;
                    fireEvent(new DebugEvent(this, DebugEvent.SUSPEND,
                            DebugEvent.STATE));
                    break;
                // Attaching, attached, idle, disconnected and stopping are all reported
                // as a generic CHANGE.
                default:
                    fireEvent(new DebugEvent(this, DebugEvent.CHANGE,
                            DebugEvent.STATE));
                    break;
                }
                break;
            // Session changes are received but produce no debug event.
            case CoverageCollectionEvent.SESSION_CHANGED:
                break;
            }
        }
    }

    /**
     * @see org.eclipse.debug.core.model.IDisconnect#canDisconnect()
     */
    public boolean canDisconnect() {
        // Disconnect is never offered. The target ends only through terminate.
        return false;
    }

    /**
     * @see org.eclipse.debug.core.model.IDisconnect#disconnect()
     */
    public void disconnect() {
    }

    /**
     * @see org.eclipse.debug.core.model.IDisconnect#isDisconnected()
     */
    public boolean isDisconnected() {
        return false;
    }

    /**
     * @see org.eclipse.debug.core.model.IMemoryBlockRetrieval#supportsStorageRetrieval()
     */
    public boolean supportsStorageRetrieval() {
        return false;
    }

    /**
     * @see org.eclipse.debug.core.model.IMemoryBlockRetrieval#getMemoryBlock(long, long)
     */
    public IMemoryBlock getMemoryBlock(long startAddress, long length) {
        // No memory is exposed, which matches supportsStorageRetrieval returning false.
        return null;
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
     * @see org.eclipse.debug.core.IBreakpointListener#breakpointRemoved(IBreakpoint,
     *      org.eclipse.core.resources.IMarkerDelta)
     */
    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
    }

    /**
     * @see org.eclipse.debug.core.IBreakpointListener#breakpointChanged(IBreakpoint,
     *      org.eclipse.core.resources.IMarkerDelta)
     */
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
    }

    public IThread[] getThreads() {
        // Returns an empty array rather than null, so callers can iterate without a null check.
        // hasThreads agrees by returning false.
        return new IThread[0];
    }

    public boolean hasThreads() {
        return false;
    }
}
