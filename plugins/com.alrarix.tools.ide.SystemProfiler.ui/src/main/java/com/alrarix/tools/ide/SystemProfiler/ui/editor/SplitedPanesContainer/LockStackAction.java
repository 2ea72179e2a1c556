/*
 * A JFace action, a checkbox by default, that flips the locked flag on the active pane info of the
 * active editor's UI model. It does nothing when that editor has no UI model or no active pane.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class LockStackAction extends Action {

	public LockStackAction(String text, int style) {
		super(text, style);
	}
	
	public LockStackAction(int style) {
		super(null, style);
	}

	public LockStackAction() {
		super(null, Action.AS_CHECK_BOX);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		if (model == null) {
			return;
		}
		PaneInfo info = model.getActivePaneInfo();
		if(info == null) return;
		// The new value comes from the pane's own flag, not from the action's checked state, so
		// the lock always inverts whatever the pane currently holds.
		boolean currentValue = info.isInfoLocked();
		info.setInfoLocked(!currentValue);
	}

}
