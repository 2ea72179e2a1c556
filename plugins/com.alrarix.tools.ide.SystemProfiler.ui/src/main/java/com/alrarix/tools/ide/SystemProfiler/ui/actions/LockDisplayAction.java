/*
 * Toolbar action that flips the lock flag of one pane's info and shows the new flag as its checked
 * state. It acts on the pane of the given stack, or, without one, on the active pane of the active
 * editor.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.StackedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class LockDisplayAction extends Action {
	
	/**
	 * Null means the pane is resolved from the active editor on each run.
	 */
	StackedPanesContainer fTargetStack;
	
	public LockDisplayAction(StackedPanesContainer targetStack) {
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry()
				.getDescriptor("LOCK_IMAGE"));
		setToolTipText("Toggle Display Lock"); 
		setChecked(false);
		fTargetStack = targetStack;
	}

	public LockDisplayAction() {
		this(null);
	}
	
	
	public void run() { 
		PaneInfo info;		
		if (fTargetStack == null) { 		
			SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()); 
			if (model == null) return;
			info = model.getActivePaneInfo();
		} else { 
			info = fTargetStack.getPaneInfo();
		}
		if (info == null) return;
		
		info.setInfoLocked(!info.isInfoLocked());
		// Read back after the flip, so the button mirrors the stored flag.
		setChecked(info.isInfoLocked());
	}
	
}
