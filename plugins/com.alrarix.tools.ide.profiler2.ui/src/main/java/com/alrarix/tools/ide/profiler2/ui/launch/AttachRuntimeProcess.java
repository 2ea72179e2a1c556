/*
 * Wraps a TargetProcessEmulation in a debug-platform RuntimeProcess that can be disconnected.
 * Disconnecting happens once: the first call sets the flag and disposes the emulated process's
 * target service controller, and later calls do nothing.
 */
package com.alrarix.tools.ide.profiler2.ui.launch;

import com.alrarix.tools.ide.utils.target.TargetServiceCntl;

import java.util.Map;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDisconnect;
import org.eclipse.debug.core.model.RuntimeProcess;

public class AttachRuntimeProcess extends RuntimeProcess implements IDisconnect {
    /**
     * Starts false and is only ever set to true, in disconnect. canDisconnect and isDisconnected
     * both read it.
     */
    boolean disconnected = false;

    public AttachRuntimeProcess(ILaunch launch, TargetProcessEmulation process,
            String name, Map attributes) {
        super(launch, process, name, attributes);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.core.model.IDisconnect#canDisconnect()
     */
    public boolean canDisconnect() {
        return !disconnected;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.core.model.IDisconnect#disconnect()
     */
    public void disconnect() throws DebugException {
        // Makes repeated calls harmless, because the controller is disposed only on the first
        // call.
        if (!isDisconnected()) {
            disconnected = true;
            // getSystemProcess returns the process handed to the constructor, which only accepts a
            // TargetProcessEmulation, so this cast holds.
            TargetProcessEmulation process = (TargetProcessEmulation) getSystemProcess();
            if (process != null) {
                TargetServiceCntl cntl = process.getTargetServiceCntl();
                if (cntl != null) {
                    cntl.dispose();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.core.model.IDisconnect#isDisconnected()
     */
    public boolean isDisconnected() {
        return disconnected;
    }
}
