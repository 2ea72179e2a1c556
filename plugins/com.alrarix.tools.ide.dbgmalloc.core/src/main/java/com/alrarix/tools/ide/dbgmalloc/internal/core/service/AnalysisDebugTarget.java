/*
 * Presents an analysis collection session to the Eclipse debug framework as a debug target. Every
 * lifecycle operation and query (terminate, disconnect, suspend, resume and their can/is checks)
 * is forwarded to the session, and a failure reported by the session is rethrown as a
 * DebugException through throwDebugException. The target has no threads, serves no memory blocks
 * and accepts no breakpoints. getAdapter lets callers reach the target, its process, its launch or
 * its session through the adaptable interface.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.service;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.service.AnalysisServiceException;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionSession;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisDebugTarget;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;

import java.text.MessageFormat;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * Debugger model presentation of an analysis debug target.
 */
public class AnalysisDebugTarget extends PlatformObject implements IAnalysisDebugTarget {

	/**
	 * The threads of this target
	 */
	private static final IThread[] NO_THREADS = new IThread[0];
 
 /**
  * The name of this target
  */
 private String fName;    
 
 /**
  * The collection session
  * associated with this debug target.
  */
 private IAnalysisCollectionSession fCollectionSession;
 
 /**
  * Both fields are assigned only here and never change. The session is not checked, so a null
  * session makes every forwarding method throw NullPointerException.
  */
 public AnalysisDebugTarget (String name, IAnalysisCollectionSession collectionSession) {
     super();
     fName = name;
     fCollectionSession = collectionSession;
 }


 /**
  * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisDebugTarget#getName()
  */
 public String getName () {
     return fName;
 }

 /**
  * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisDebugTarget#getCollectionSession()
  */
 public IAnalysisCollectionSession getCollectionSession() {
     return fCollectionSession;
 }

 /**
  * @see org.eclipse.debug.core.model.IDebugElement#getModelIdentifier()
  */
 public String getModelIdentifier() {
     // Uses the same plugin identifier that throwDebugException puts into its error status, so the
     // element and its errors name the same plugin.
     return MemoryAnalysisCorePlugin.getUniqueIdentifier();
 }

 /**
  * @see org.eclipse.debug.core.model.IDebugElement#getDebugTarget()
  */
 public IDebugTarget getDebugTarget() {
     // The target is the root element of its own model, so it returns itself.
     return this;
 }

 /**
  * @see org.eclipse.debug.core.model.IDebugTarget#getProcess()
  */
 public IProcess getProcess() {
     // The process and launch are read from the session on every call rather than stored, so they
     // follow whatever the session currently reports.
     return fCollectionSession.getProcess();
 }

 /**
  * @see org.eclipse.debug.core.model.IDebugElement#getLaunch()
  */
 public ILaunch getLaunch() {
     return fCollectionSession.getLaunch();
 }

 /**
  * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
  */
 public Object getAdapter(Class adapter) {
     // Each branch checks for the exact requested interface with equals, so a subtype of one of
     // these interfaces is not matched here. IProcess and IQNXProcess both yield the session's
     // process. For example, getAdapter(ILaunch.class) returns getLaunch(), and any other type
     // falls through to PlatformObject.
     if (adapter.equals(IAnalysisDebugTarget.class)) {
         return this;
     } else if (adapter.equals(IDebugTarget.class)) {
         return this;
     } else if (adapter.equals(IProcess.class)) {
         return this.getProcess();
     } else if (adapter.equals(IQNXProcess.class)) {
         return this.getProcess();
     } else if (adapter.equals(ILaunch.class)) {
         return this.getLaunch();
     } else if (adapter.equals(IAnalysisCollectionSession.class)) {
         return this.getCollectionSession();
     }
     return super.getAdapter(adapter);
 }

 /**
  * @see org.eclipse.debug.core.model.IDebugTarget#getThreads()
  */
 public IThread[] getThreads() throws DebugException {
     // A single shared empty array is returned; with zero length there is nothing a caller could
     // modify.
     return NO_THREADS;
 }

 /**
  * @see org.eclipse.debug.core.model.IDebugTarget#hasThreads()
  */
 public boolean hasThreads() throws DebugException {
     return false;
 }


 /**
  * @see org.eclipse.debug.core.model.IMemoryBlockRetrieval#supportsStorageRetrieval()
  */
 public boolean supportsStorageRetrieval() {
     // Memory retrieval is not supported, which is why getMemoryBlock returns null for any address
     // and length.
     return false;
 }

 /**
  * @see org.eclipse.debug.core.model.IMemoryBlockRetrieval#getMemoryBlock(long, long)
  */
 public IMemoryBlock getMemoryBlock(long startAddress, long length) {
     return null;
 }

 /**
  * @see org.eclipse.debug.core.model.ITerminate#canTerminate()
  */
 public boolean canTerminate() {
     return fCollectionSession.canTerminate();
 }

 /**
  * @see org.eclipse.debug.core.model.ITerminate#isTerminated()
  */
 public boolean isTerminated() {
     return fCollectionSession.isTerminated();
 }

 /**
  * @see org.eclipse.debug.core.model.ITerminate#terminate()
  */
 public void terminate() throws DebugException {
     // throwDebugException always throws, so the catch block ends the method with a DebugException
     // carrying the session exception as its cause.
     try {
         fCollectionSession.terminate();
     } catch (AnalysisServiceException e) {
         // The session message is substituted into the pattern; a message "timeout" becomes
         // "Target request failed: timeout.".
         throwDebugException(MessageFormat.format("Target request failed: {0}.", new String[] { e.getMessage() }), 5010, e); 
     }
 }

 /**
  * @see org.eclipse.debug.core.model.IDisconnect#canDisconnect()
  */
 public boolean canDisconnect() {
     return fCollectionSession.canDisconnect();
 }

 /**
  * @see org.eclipse.debug.core.model.IDisconnect#disconnect()
  */
 public void disconnect() throws DebugException {
     try {
         fCollectionSession.disconnect();
     } catch (AnalysisServiceException e) {
         throwDebugException(MessageFormat.format("Target request failed: {0}.", new String[] { e.getMessage() }), 5010, e); 
     }
 }

 /**
  * @see org.eclipse.debug.core.model.IDisconnect#isDisconnected()
  */
 public boolean isDisconnected() {
     return fCollectionSession.isDisconnected();
 }

 /**
  * @see org.eclipse.debug.core.model.ISuspendResume#canSuspend()
  */
 public boolean canSuspend() {
     return fCollectionSession.canSuspend();
 }

 /**
  * @see org.eclipse.debug.core.model.ISuspendResume#isSuspended()
  */
 public boolean isSuspended() {
     return fCollectionSession.isSuspended();
 }

 /**
  * @see org.eclipse.debug.core.model.ISuspendResume#suspend()
  */
 public void suspend() throws DebugException {
     try {
         fCollectionSession.suspend();
     } catch (AnalysisServiceException e) {
         throwDebugException(MessageFormat.format("Target request failed: {0}.", new String[] { e.getMessage() }), 5010, e); 
     }
 }

 /**
  * @see org.eclipse.debug.core.model.ISuspendResume#canResume()
  */
 public boolean canResume() {
     return fCollectionSession.canResume();
 }

 /**
  * @see org.eclipse.debug.core.model.ISuspendResume#resume()
  */
 public void resume() throws DebugException {
     try {
         fCollectionSession.resume();
     } catch (AnalysisServiceException e) {
         throwDebugException(MessageFormat.format("Target request failed: {0}.", new String[] { e.getMessage() }), 5010, e); 
     }
 }

 /**
  * @see org.eclipse.debug.core.model.IDebugTarget#supportsBreakpoint(org.eclipse.debug.core.model.IBreakpoint)
  */
 public boolean supportsBreakpoint(IBreakpoint breakpoint) {
     // No breakpoint is ever accepted, which is why the three listener callbacks below do nothing.
     return false;
 }

 /**
  * @see org.eclipse.debug.core.IBreakpointListener#breakpointAdded(org.eclipse.debug.core.model.IBreakpoint)
  */
 public void breakpointAdded(IBreakpoint breakpoint) {
 }

 /**
  * @see org.eclipse.debug.core.IBreakpointListener#breakpointRemoved(org.eclipse.debug.core.model.IBreakpoint, org.eclipse.core.resources.IMarkerDelta)
  */
 public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
 }

 /**
  * @see org.eclipse.debug.core.IBreakpointListener#breakpointChanged(org.eclipse.debug.core.model.IBreakpoint, org.eclipse.core.resources.IMarkerDelta)
  */
 public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
 }
 
 /**
  * Always throws; the ERROR status carries the plugin identifier, the given code and message, and
  * the original exception as its cause.
  */
 private void throwDebugException(String message, int code, Throwable exception) throws DebugException {
     throw new DebugException(new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), code, message, exception));
 }
}
