/*
 * Removes every coverage marker from the selected coverage file and refreshes that element in the
 * coverage view. The action is enabled only when something is selected and the marker manager
 * reports markers for it. The refresh is posted with asyncExec, so the viewer is updated on the
 * display thread after the removal finishes.
 */
package com.alrarix.tools.ide.coverage.internal.ui.actions;

import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageMarkerManager;
import com.alrarix.tools.ide.coverage.internal.ui.views.CoverageView;
import com.alrarix.tools.ide.coverage.ui.CoverageAction;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class RemoveAllMarkers extends CoverageAction {

	protected boolean isEnabled(IAction action) {
		if (selection.isEmpty()) {
			return false;
		}
		// The selected element is cast to ICoverageFile, so the selection must hold a coverage
		// file.
		return CoverageMarkerManager.getDefault().hasMarkers((ICoverageFile)getSelectedElement());
	}

	protected boolean isChecked(IAction action) {
		return false;
	}

	public void run(IAction action) {
		IRunnableWithProgress op= new IRunnableWithProgress() {
			public void run(IProgressMonitor pm) throws InvocationTargetException {
				try {
					CoverageMarkerManager.getDefault().removeAllMarkers((ICoverageFile)getSelectedElement(), pm);
					// The active part is cast to CoverageView and read before the asynchronous
					// refresh is queued.
					final CoverageView view= (CoverageView)getActivePart();
					getShell().getDisplay().asyncExec(new Runnable() {
							public void run() {
								view.getViewer().refresh(getSelectedElement());			
							}
					});
				}
				catch(CoreException e) {
					throw new InvocationTargetException(e);
				}
			}
		};
			
		run(op, "Error removing markers.", 1);
	}
}
