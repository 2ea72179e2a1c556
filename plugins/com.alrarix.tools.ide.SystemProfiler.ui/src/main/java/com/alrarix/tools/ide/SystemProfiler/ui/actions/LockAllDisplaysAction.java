/*
 * Toolbar action that asks the active editor's split pane container to toggle the locks of all its
 * panes.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class LockAllDisplaysAction extends Action {
 
	/**
	 * Sets only the text; no image or tooltip.
	 */
	public LockAllDisplaysAction(String name) {
		super(name);
	}

	public LockAllDisplaysAction() {
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry()
				.getDescriptor("LOCK_IMAGE"));
		setToolTipText("Toggle Display Lock"); 
		setChecked(false);
	}
	
	
	public void run() { 
		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()); 
		if (model == null) return;
		SplitedPanesContainer container = model.getSplitedPanesContainer();
		if (container == null) return;		
		container.toggleAllLocks();
		// Reset to unchecked after each run, since the lock state lives in the container and not
		// in this button.
		setChecked(false);
	}
	
}
