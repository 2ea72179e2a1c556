package com.alrarix.tools.ide.profiler2.ui.views.ct;

import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Callback the TreeViewerWithEditors calls to create, refresh or replace the editor shown in a
 * row. The editor argument may be null.
 */
public interface ITreeEditorCreator {

	public void updateEditor(TreeViewerWithEditors viewer, TreeItem item, TreeEditor editor, Object element);
}
