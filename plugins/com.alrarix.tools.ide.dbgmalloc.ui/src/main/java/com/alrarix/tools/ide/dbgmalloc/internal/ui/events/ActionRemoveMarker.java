/*
 * Delete action for the markers currently selected in the viewer. selectionChanged enables it only
 * when the selection is non-empty and every element is an IEventMarker. run filters the selection
 * again and copies the markers into an array. It then removes them through EventMarkerManager
 * inside a busy-cursor progress runnable. If the removal throws, an error dialog is shown; a
 * cancellation does nothing.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.EventMarkerManager;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.progress.IProgressService;

/**
 * Triggers removal of markers
 */
public class ActionRemoveMarker extends SelectionProviderAction {
	private IWorkbenchPart part;
	
	public ActionRemoveMarker(IWorkbenchPart part, ISelectionProvider provider) {
		super(provider, Messages.getString("deleteAction.title"));
		this.part = part;
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
		setToolTipText(Messages.getString("deleteAction.tooltip"));
		setEnabled(false);
	}

	public void run () {
		if (!isEnabled())
			return;

		IStructuredSelection sel = getStructuredSelection();
		if (sel != null && !sel.isEmpty()) {
			// Sized to the selection, the most elements it can ever receive, so it never has to
			// grow.
			ArrayList markerList = new ArrayList(sel.size());
			
			Iterator it = sel.iterator();
			while (it.hasNext()) {
				Object marker = it.next();
				// Non-marker elements are skipped instead of failing the array cast below, so the
				// array holds only markers.
				if (!(marker instanceof IEventMarker))
					continue;
				
				markerList.add(marker);
			}
			
			// The array is final so the anonymous runnable can capture it; for example, three
			// selected markers become a three-element array removed in a single removeMarkers
			// call.
			final IEventMarker[] markers = 
					(IEventMarker[])markerList.toArray(
							new IEventMarker[markerList.size()]);
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run (IProgressMonitor monitor) throws InvocationTargetException {
					EventMarkerManager mgr = EventMarkerManager.getDefault();
					mgr.removeMarkers(markers, monitor);
				}
			};
			IProgressService service = PlatformUI.getWorkbench().getProgressService();
			try {
				service.busyCursorWhile(runnable);
			} catch (InvocationTargetException ex) {
				Util.errorDialog(part.getSite().getShell(), 
						Messages.getString("RemoveMarker.errorTitle"), 
						ex.getMessage(), ex);
			} catch (InterruptedException ex) {
				// ignored
			}
		}
	}
	
	public void selectionChanged(IStructuredSelection selection) {
		// Disabling first means every early return below leaves the action disabled; for example,
		// a selection of two markers and one other object stops at that object and stays disabled.
		setEnabled(false);
		if (selection == null || selection.isEmpty())
			return;
		// enabled only when every selected element is a marker
		Iterator it = selection.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (!(obj instanceof IEventMarker)) {
				return;
			}
		}
		setEnabled(true);
	}
}
