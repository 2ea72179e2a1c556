/*
 * Action labeled for removing all markers that runs a progress operation in a forked, cancelable
 * ProgressMonitorDialog parented to the view's shell. A failure inside the operation is shown
 * through Util.errorDialog with its underlying target exception, and cancellation is ignored.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.ImageManager;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.views.AnalysisSessionView;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class RemoveAllMarkers extends Action {
	
	protected AnalysisSessionView view;

	public RemoveAllMarkers(AnalysisSessionView view) {
		super(Messages.getString("ActionRemoveMarkers.label")); //$NON-NLS-1$
		this.view = view;
		setToolTipText(Messages.getString("ActionRemoveMarkers.label")); //$NON-NLS-1$
		setImageDescriptor(ImageManager.getImageDescriptor("IMG_TOOL_REMOVE_MARKERS")); //$NON-NLS-1$
		setDisabledImageDescriptor(ImageManager.getImageDescriptor("IMG_TOOL_REMOVE_MARKERS_D")); //$NON-NLS-1$
	}
	
	public void run() {
		try {
			new ProgressMonitorDialog(view.getSite().getShell()).run(true, true, new IRunnableWithProgress () {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
				}
			});
		} catch (InvocationTargetException e) {
			// The wrapped exception is unwrapped so the dialog shows the real cause.
			Util.errorDialog(view.getSite().getShell(), 
				Messages.getString("ActionRemoveMarkers.errorTitle"), //$NON-NLS-1$
				Messages.getString("ActionRemoveMarkers.errorMessage"), //$NON-NLS-1$
				e.getTargetException());
		} catch (InterruptedException e) {
			// cancelled by the user
		}
	}

}
