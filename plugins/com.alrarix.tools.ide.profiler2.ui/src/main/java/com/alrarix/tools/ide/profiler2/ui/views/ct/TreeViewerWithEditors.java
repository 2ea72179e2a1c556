/*
 * Extends a TreeViewer so rows can carry a TreeEditor kept in a map keyed by TreeItem; an
 * ITreeEditorCreator creates, refreshes or removes editors as rows are mapped, and an editor is
 * disposed when its item is disassociated from its element.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct;

import java.util.HashMap;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class TreeViewerWithEditors extends TreeViewer {

	private HashMap editorMap = new HashMap();
	ITreeEditorCreator editorCreator;
	boolean doEditorUpdates = true;

	public TreeViewerWithEditors(final Composite parent, final int style) {
		super(parent,style);
	}
	
	protected void disassociate(final Item item) {
		super.disassociate(item);
		// Dropping the editor here keeps it from staying on an item that no longer shows its
		// element.
		TreeEditor editor = (TreeEditor)editorMap.get(item);
		if (editor != null)
      	{
			removeEditor(editor);
      	}
	}
	
	public void setEditorCreator(final ITreeEditorCreator creator)
	{
		editorCreator = creator;
	}
	
	protected void doUpdateItem(final Widget widget, final Object element, final boolean fullMap) {
		super.doUpdateItem(widget, element, fullMap);
		if (editorCreator != null && doEditorUpdates) {	
			if (fullMap)
            {    	
				editorCreator.updateEditor(this, (TreeItem)widget, (TreeEditor)editorMap.get(widget), element);
            }
		}
	}

	public void addEditor(final TreeEditor editor, final TreeItem item)
	{
		editorMap.put(item, editor);
	}

	public void removeEditor(final TreeEditor editor) {
		// Removes the entry by value, since only the editor is at hand, then disposes the editor.
		editorMap.values().remove(editor);
		editor.dispose();
	}

	public void setUpdate(final boolean update) {
		doEditorUpdates = update;
	}

	/**
	 * Refreshes editors for the top-level items only; editorCreator must be set before this is
	 * called.
	 */
	public void performUpdate() {
		if (doEditorUpdates) {
			TreeItem[] items = getTree().getItems();
			for (int i = 0; i < items.length; i++) {
				editorCreator.updateEditor(this, items[i], (TreeEditor)editorMap.get(items[i]), items[i].getData());
			}
		}
	}
}
