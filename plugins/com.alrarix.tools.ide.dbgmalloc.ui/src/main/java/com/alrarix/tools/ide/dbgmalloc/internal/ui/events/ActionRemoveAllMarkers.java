/*
 * Toolbar action that deletes every event marker of a fixed list of marker types, whatever is
 * selected. run passes the type list to the shared EventMarkerManager inside a runnable given to
 * the workbench progress service's busyCursorWhile, so the removal reports through a progress
 * monitor. An exception inside the runnable is shown in an error dialog on the part's shell.
 * Cancellation is dropped without a message.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.EventMarkerManager;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.ImageManager;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.progress.IProgressService;

/**
 * An action to remove all event markers
 */
public class ActionRemoveAllMarkers extends SelectionProviderAction {
	private IWorkbenchPart part;
	private String[] types;
	
	public ActionRemoveAllMarkers (String[] markerTypes, IWorkbenchPart part, ISelectionProvider provider) {
		super(provider, Messages.getString("deleteAllAction.title"));
		this.part = part;
		// Copying means later changes to the caller's array don't change which types are removed;
		// a null array throws NullPointerException here.
		types = new String[markerTypes.length];
		System.arraycopy(markerTypes, 0, types, 0, markerTypes.length);
		setImageDescriptor(ImageManager.getImageDescriptor("IMG_TOOL_CLEAR_MARKERS"));
		setDisabledImageDescriptor(ImageManager.getImageDescriptor("IMG_TOOL_CLEAR_MARKERS_DISABLED"));
		setToolTipText(Messages.getString("deleteAllAction.tooltip"));
		// This action starts enabled, and selectionChanged never changes that.
		setEnabled(true);
	}
	
	public void run () {
		if (!isEnabled())
			return;
		
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run (IProgressMonitor monitor) throws InvocationTargetException {
				EventMarkerManager mgr = EventMarkerManager.getDefault();
				mgr.removeMarkers(types, monitor);
			}
		};
		IProgressService service = PlatformUI.getWorkbench().getProgressService();
		try {
			// busyCursorWhile wraps any exception thrown from the runnable in
			// InvocationTargetException, which is why the runnable declares it.
			service.busyCursorWhile(runnable);
		} catch (InvocationTargetException ex) {
			Util.errorDialog(part.getSite().getShell(), 
					Messages.getString("RemoveMarker.errorTitle"), 
					ex.getMessage(), ex);
		} catch (InterruptedException ex) {
			// ignored
			return;
		}
	}
		
	/**
	 * Left empty, because the selection affects neither which markers are removed nor whether the
	 * action is enabled.
	 */
	public void selectionChanged (IStructuredSelection selection) {
	}
}
