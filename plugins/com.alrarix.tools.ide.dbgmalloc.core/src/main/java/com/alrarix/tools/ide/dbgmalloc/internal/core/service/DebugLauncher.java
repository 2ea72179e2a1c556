/*
 * Static helpers that link an analysis session to a C debugger and to its running target process.
 * getAttachedDebugger scans the launch's debug targets. sendSignal walks from the session to its
 * process, target launch, connection socket, target name and pid, returning quietly as soon as one
 * is missing. Only when all are present does it open a control service on the socket, send the
 * signal and dispose the service.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.service;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionSession;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.utils.target.TargetServiceCntl;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;

import java.io.IOException;

import org.eclipse.cdt.debug.core.model.ICDebugTarget;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Utility class for debug associations.
 */
public class DebugLauncher {


   /**
    * Get debugger directly attached to given target.
    */
    public static ICDebugTarget getAttachedDebugger(IDebugTarget target) {
        // A target whose launch is null makes this throw NullPointerException. The first C debug
        // target in the launch's order is returned, or null if there is none.
        ILaunch launch = target.getLaunch();
        IDebugTarget[] targets = launch.getDebugTargets();
        int i;
        
        for (i = 0; i < targets.length; i++) {
            if (targets[i] instanceof ICDebugTarget) {
                return (ICDebugTarget)targets[i];
            }
        }
        return null;
    }

    
   /**
    * Resumes the process by sending a signal with code 25 to the process
    * through the Q connection.
    */
    public static void resumeProcess(IAnalysisCollectionSession collectionSession) throws IOException {
        sendSignal(collectionSession, 25);
    }
    
   /**
    * Send the given signal via Q connection.
    */
    public static void sendSignal(IAnalysisCollectionSession collectionSession, int signal) throws IOException {
        IAnalysisSession session = collectionSession.getSession();
        IQNXProcess process = collectionSession.getProcess();
        ILaunch launch = collectionSession.getLaunch();
        // The configuration is only read so that the check below can stop when it is absent.
        ILaunchConfiguration config = (launch != null) ? launch.getLaunchConfiguration() : null;

        // just consult a bunch of things not to break stuff
        if ((session == null) || (process == null) || (launch == null) || (config == null)) {
            return;
        }

        TargetServiceLaunch targetProcess = process.getTargetLaunch();
        if (targetProcess == null) {
            return;
        }
        
        QConnSocket qconn = targetProcess.getQConnSocket();
        if (qconn == null) {
            return;
        }

        String target = qconn.getTargetName();
        if (target == null) {
            return;
        }
        
        int pid = targetProcess.getPid();
        
        // A pid of -1 ends the call without sending anything.
        if (pid == -1) {
            return;
        }

        Util.debugMessage(new StringBuffer("Sending signal ")
            .append(signal).append(" to process ").append(pid).toString()
        );
                
        TargetServiceCntl targetCntl = null;
        
        try {
            // If the constructor throws, targetCntl stays null and nothing is disposed. If kill
            // throws, the finally block still disposes the service and the IOException reaches the
            // caller.
            targetCntl = new TargetServiceCntl(qconn);
            targetCntl.kill(pid, signal);
        } finally {
            if (targetCntl != null) {
                targetCntl.dispose();
            }
        }
    }    
}
