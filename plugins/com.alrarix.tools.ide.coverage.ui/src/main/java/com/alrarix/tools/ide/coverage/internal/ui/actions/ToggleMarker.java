/*
 * Shows or hides one kind of coverage marker, full, none or partial, on the selected coverage
 * file, with the kind chosen from the action's id. isChecked asks the marker manager whether that
 * kind is enabled for the selection. run enables or disables it to match the action's checked
 * state inside a progress runnable, then queues a refresh of the coverage view. An id outside the
 * three gives no marker, so the action shows unchecked and run changes nothing.
 */
package com.alrarix.tools.ide.coverage.internal.ui.actions;

import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageMarkerManager;
import com.alrarix.tools.ide.coverage.internal.ui.ICoverageUIConstants;
import com.alrarix.tools.ide.coverage.internal.ui.views.CoverageView;
import com.alrarix.tools.ide.coverage.ui.CoverageAction;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ToggleMarker extends CoverageAction {

	protected boolean isEnabled(IAction action) {
		return true;
	}

	protected boolean isChecked(IAction action) {
		String marker = null;

		// Tested before the selection is cast to ICoverageFile below.
		if (getSelectedElement() == null)
			return false;

		if (action.getId().equals(
				ICoverageUIConstants.ACTION_ID_COVERAGE_FULL))
			marker = ICoverageUIConstants.COVERAGE_MARKER_FULL;
		else if (action.getId().equals(
				ICoverageUIConstants.ACTION_ID_COVERAGE_NONE))
			marker = ICoverageUIConstants.COVERAGE_MARKER_NONE;
		else if (action.getId().equals(
				ICoverageUIConstants.ACTION_ID_COVERAGE_PARTIAL)) {
			marker = ICoverageUIConstants.COVERAGE_MARKER_PARTIAL;
		}
		if (marker != null
				&& CoverageMarkerManager.getDefault().isMarkerEnable(marker,
						(ICoverageFile) getSelectedElement()))
			return true;
		else
			return false;
	}

	public void run(final IAction action) {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException {
				String marker = null;
				if (action.getId().equals(
						ICoverageUIConstants.ACTION_ID_COVERAGE_FULL))
					marker = ICoverageUIConstants.COVERAGE_MARKER_FULL;
				else if (action.getId().equals(
						ICoverageUIConstants.ACTION_ID_COVERAGE_NONE))
					marker = ICoverageUIConstants.COVERAGE_MARKER_NONE;
				else if (action.getId().equals(
						ICoverageUIConstants.ACTION_ID_COVERAGE_PARTIAL))
					marker = ICoverageUIConstants.COVERAGE_MARKER_PARTIAL;

				if (marker != null) {
					try {
						// Checked means enable and unchecked means disable, using the state the
						// action holds when the runnable executes.
						if (action.isChecked()) {
							CoverageMarkerManager.getDefault().enableMarkers(
									marker,
									(ICoverageFile) getSelectedElement(),
									monitor, false);
						} else {
							CoverageMarkerManager.getDefault().disableMarker(
									marker,
									(ICoverageFile) getSelectedElement(),
									monitor);
						}
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
					// The active part is taken to be the coverage view whose viewer shows the
					// selected element.
					final CoverageView view = (CoverageView) getActivePart();
					// asyncExec queues the refresh on the display thread without making the
					// operation wait for it.
					getShell().getDisplay().asyncExec(new Runnable() {
						public void run() {
							view.getViewer().refresh(getSelectedElement());
						}

					});
				}
			}
		};
		run(op, "Error setting/unsetting marker.", 1);
	}
}
