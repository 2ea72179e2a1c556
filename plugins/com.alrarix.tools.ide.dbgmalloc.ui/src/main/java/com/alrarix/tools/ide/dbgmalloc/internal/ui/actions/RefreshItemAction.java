/*
 * Refreshes the selected elements in a structured viewer, one refresh call per element. The action
 * starts disabled. It becomes enabled only when the base selection check passes and every selected
 * element is either an IAnalysisSession or an IAnalysisResource.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisResource;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.ImageManager;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.actions.SelectionListenerAction;

public class RefreshItemAction extends SelectionListenerAction {

	private StructuredViewer fViewer;

	public RefreshItemAction(StructuredViewer viewer) {
		super(Messages.getString("ActionRefresh.label")); //$NON-NLS-1$
		this.fViewer = viewer;
	
		setImageDescriptor(ImageManager.getImageDescriptor("IMG_TOOL_REFRESH")); //$NON-NLS-1$
		setDisabledImageDescriptor(ImageManager.getImageDescriptor("IMG_DTOOL_REFRESH_D")); //$NON-NLS-1$
		setToolTipText(Messages.getString("ActionRefresh.tooltip")); //$NON-NLS-1$
		// Stays disabled until a selection update enables it.
		setEnabled(false);
	}

	/*
	 * @see IAction#run()
	 */
	public void run() {
		IStructuredSelection sel = getStructuredSelection();
		if (sel.isEmpty()) {
			return;
		}
		// Each element is refreshed on its own instead of the whole viewer.
		for (Iterator iter = sel.iterator(); iter.hasNext(); ) {
			fViewer.refresh(iter.next());
		}
	}

	/*
	 * @see SelectionListenerAction#updateSelection(IStructuredSelection)
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		if (!super.updateSelection(selection)) {
			return false;
		}
		Object element;
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			element = iter.next();
			// For example, a session plus a resource keeps the action enabled, but adding any
			// other kind of element disables it.
			if (!(element instanceof IAnalysisSession) && !(element instanceof IAnalysisResource)) {
				return false;
			}
		}
		return true;
	}
}
