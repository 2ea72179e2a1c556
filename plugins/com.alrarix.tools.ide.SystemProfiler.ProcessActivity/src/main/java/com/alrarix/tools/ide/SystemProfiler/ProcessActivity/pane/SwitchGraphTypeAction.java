/*
 * A JFace action that applies a fixed graph type, chosen at construction, to the pane currently
 * shown in the active profiler editor.
 */
package com.alrarix.tools.ide.SystemProfiler.ProcessActivity.pane;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;

import org.eclipse.jface.action.Action;

public class SwitchGraphTypeAction extends Action {

	private int graphType = 0;
	
	public SwitchGraphTypeAction(String name, int type) {
		super(name);
		graphType = type;		
	}
	
	public void run(){
		super.run();
		SystemProfilerEditor activeEditor = SystemProfilerEditor.getActiveEditor();
		if (activeEditor != null){
			ISystemProfilerPane pane = SystemProfilerEditorUIModel.getUIModel(activeEditor)
					.getActivePaneInfo().getCurrentPane();
			// Does nothing when no editor is active or when the active pane is some other kind of
			// pane; otherwise it passes the stored type to setGraphType.
			if (pane instanceof ProcessActivityPane) {
				((ProcessActivityPane) pane).setGraphType(graphType);
			}
		}
	}

}
