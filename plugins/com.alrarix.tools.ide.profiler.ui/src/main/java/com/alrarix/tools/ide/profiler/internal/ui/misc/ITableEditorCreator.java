package com.alrarix.tools.ide.profiler.internal.ui.misc;

import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.widgets.TableItem;

/**
 * Callback the EditorTableViewer calls to create, refresh or replace the editor shown in a row.
 * The editor argument may be null.
 */
public interface ITableEditorCreator
{
    // this method gets called for each table item on an update...
    // element is the data element associated with the tableitem
    // if any widget created is no longer needed the old one should be 
    // disposed and replaced. if a widget is disposed a null should be pushed
    // into the editormap
    public void updateEditor (EditorTableViewer viewer, TableItem tableitem, TableEditor editor, Object element); 
}
