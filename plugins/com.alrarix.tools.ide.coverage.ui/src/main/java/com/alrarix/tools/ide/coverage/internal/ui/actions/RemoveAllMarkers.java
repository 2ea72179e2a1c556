/*
 * Removes the coverage annotations of the selected element and then refreshes that element in the
 * coverage view. The action is enabled only for a non-empty selection whose element has markers,
 * as reported by CoverageAnnotationManager.
 */
package com.alrarix.tools.ide.coverage.internal.ui.actions;

import com.alrarix.tools.ide.coverage.internal.ui.editor.CoverageAnnotationManager;
import com.alrarix.tools.ide.coverage.internal.ui.views.CoverageView;
import com.alrarix.tools.ide.coverage.ui.CoverageAction;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Removes all markers in the selected element.
 * 
 */
public class RemoveAllMarkers extends CoverageAction {

	public RemoveAllMarkers() {
		super();
	}

	/*
	 * @see com.alrarix.tools.ide.coverage.ui.CoverageAction#isEnabled(org.eclipse.jface.action.IAction)
	 */
	protected boolean isEnabled(IAction action) {
		// The empty check comes first, so getSelectedElement is not consulted when nothing is
		// selected.
		if (selection.isEmpty())
			return false;
		return CoverageAnnotationManager.getDefault().hasMarkers(getSelectedElement());
	}

	/*
	 * @see com.alrarix.tools.ide.coverage.ui.CoverageAction#isChecked(org.eclipse.jface.action.IAction)
	 */
	protected boolean isChecked(IAction action) {
		return false;
	}

	/*
	 * @see IAction.run
	 */
	public void run(IAction action) {
		IRunnableWithProgress op = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
            	CoverageAnnotationManager.getDefault().removeAnnotations(getSelectedElement());
            	// The cast assumes the active part is a CoverageView.
            	final CoverageView view = (CoverageView)getActivePart();
            	// The refresh is queued with asyncExec, so the viewer's SWT widgets are touched on
            	// the display's UI thread.
            	getShell().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        view.getViewer().refresh(getSelectedElement());
                    }
            	});
            }
        };
		run(op, "Error removing coverage markup.", 1);
	}
}
