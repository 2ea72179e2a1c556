/*
 * Wraps a MATTargetProcess as an Eclipse debug process that can be disconnected as well as
 * terminated. Disconnecting detaches the data collection and the target control without sending
 * the target a signal, then fires a terminate event, and from then on isTerminated reports true.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollection;
import com.alrarix.tools.utils.target.TargetServiceCntl;

import java.util.Map;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDisconnect;
import org.eclipse.debug.core.model.RuntimeProcess;

public class MATLaunchProcess extends RuntimeProcess implements IDisconnect{
    boolean disconnected = false;
    INTODataCollection dataCollection;
    public MATLaunchProcess(INTODataCollection dataCollection,ILaunch launch, MATTargetProcess process, String name, Map attributes) {
        super(launch, process, name, attributes);
        this.dataCollection = dataCollection;
    }

	public boolean canDisconnect() {
		// Disconnect is offered only while the process can still be terminated and has not been
		// disconnected before.
		if(disconnected == false && canTerminate() == true){
		    return true;
		}
		return false;
	}

	public void disconnect() throws DebugException {
        disconnected = true;
        if(this.dataCollection != null){
            try {
                // Replaces the collection options with a null options object; any failure is
                // printed and disconnect carries on.
                dataCollection.getDataCollectionControls().update(new NullNTODataCollectionOptions());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cast holds because the constructor only accepts a MATTargetProcess as the system
        // process; the control is null once the monitor thread has seen the target exit.
        MATTargetProcess process = (MATTargetProcess)getSystemProcess();
        TargetServiceCntl cntl = process.getTargetServiceCntl();
        if(cntl != null){
            cntl.dispose();
        }
		fireTerminateEvent();
	}

	public boolean isDisconnected() {
	    return disconnected;
	}
	public INTODataCollection getDataCollection(){
	    return dataCollection;
	}
	public void setDataCollection(INTODataCollection dc){
	    this.dataCollection = dc;
	}
	
	public boolean isTerminated() {
	    // A disconnected process counts as terminated even though the target may still be running.
	    if(this.isDisconnected()){
	        return true;
	    }
	    else {
	        if(super.isTerminated()){
	            return true;
	        }
	        return false;
	    }
	}

}
