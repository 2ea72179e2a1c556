/*
 * Disconnects a selected debug element that implements IDisconnect and stays enabled only while
 * such an element can still disconnect. Its debug event handling narrows the inherited behaviour
 * so that enablement is recomputed only when a profiler target terminates.
 */
package com.alrarix.tools.ide.profiler.internal.ui.actions;

import com.alrarix.tools.ide.profiler.core.IProfilerTarget;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDisconnect;

public class DisconnectActionDelegate extends AbstractProfilerListenerActionDelegate {

	protected void doAction( Object element ) throws DebugException {
		if( element instanceof IDisconnect ) {		
			((IDisconnect)element).disconnect();
		}
	}

	/**
	 * Both checks are needed: the element must support disconnecting and currently report
	 * canDisconnect as true.
	 */
	protected boolean isEnabledFor( Object element ) {
		if( element instanceof IDisconnect )
			if( ((IDisconnect)element).canDisconnect() ) 
				return true;

		return false;
	}

	protected String getStatusMessage() {
		return ProfilerUIPlugin.getResourceString(
			"DisconnectActionDelegate.Exceptions_occurred_attempting_to_disconnect._1"); 
	}

	protected String getErrorDialogMessage() {
		return ProfilerUIPlugin.getResourceString(
			"DisconnectActionDelegate.Disconnect_failed_2"); 
	}

	protected String getErrorDialogTitle() {
		return ProfilerUIPlugin.getResourceString(
			"DisconnectActionDelegate.Disconnect_3"); 
	}	
	
	protected void doHandleDebugEvent( DebugEvent event ) {
			
		// Terminations from other sources are ignored, unlike the base class, which updates on any
		// termination.
		if( event.getKind() == DebugEvent.TERMINATE &&
			event.getSource() instanceof IProfilerTarget ) {

			update( getAction(), getSelection() );
		}
	}		

}
