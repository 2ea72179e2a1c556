/*
 * Toolbar action that zooms in on the pane of the active stack in the current profiler editor.
 * Each run looks up the active editor again, and setEditor records an editor and switches the
 * enabled state.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;

import org.eclipse.jface.action.Action;

public class ZoomInAction extends Action {
	/**
	 * Sets only the label; no image or tooltip is assigned, unlike the no-argument constructor.
	 */
	public ZoomInAction(String string) {
		super(string);
	}

	SystemProfilerEditor	editor	= null;

	public ZoomInAction() {
		super();
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistryEx().getImageDescriptor("ZOOM_IN"));
		this.setToolTipText("Zoom in");
	}

	/**
	 * Does nothing when no profiler editor is active.
	 */
	public void run() {
		super.run();
		SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
		if (editor == null) {
			return;
		}

		editor.getActiveStack().getPaneInfo().zoomIn();
	}

	/**
	 * A null editor disables the action; any other editor enables it.
	 */
	public void setEditor(SystemProfilerEditor editor2) {
		this.editor = editor2;
		if (editor2 == null) {
			this.setEnabled(false);
		} else {
			this.setEnabled(true);
		}
	}

}
