/*
 * Toolbar action that zooms out on the pane of the active stack in the current profiler editor.
 * Each run looks up the active editor again, and setEditor only switches the enabled state.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;

import org.eclipse.jface.action.Action;

public class ZoomOutAction extends Action {

	/**
	 * Sets only the label; no image or tooltip is assigned, unlike the no-argument constructor.
	 */
	public ZoomOutAction(String string) {
		super(string);
	}

	public ZoomOutAction() {
		super();
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistryEx().getImageDescriptor("ZOOM_OUT"));
		this.setToolTipText("Zoom out");
	}

	public void run() {
		super.run();
		SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
		if (editor == null) {
			return;
		}

		editor.getActiveStack().getPaneInfo().zoomOut();
	}

	/**
	 * Changes only the enabled state; the argument is not stored, with null disabling the action.
	 */
	public void setEditor(SystemProfilerEditor editor2) {

		if (editor2 == null) {
			this.setEnabled(false);
		} else {
			this.setEnabled(true);
		}
	}
}
