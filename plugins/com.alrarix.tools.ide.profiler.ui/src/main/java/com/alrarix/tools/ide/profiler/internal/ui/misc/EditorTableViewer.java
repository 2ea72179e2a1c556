/*
 * Keeps a map from each table row to the TableEditor placed on it, so that an ITableEditorCreator
 * can build or refresh per-row editors whenever the viewer refreshes a row. doUpdateItem passes
 * the creator the row, its current editor or null, and its element. disassociate disposes a row's
 * editor when the viewer detaches the row. holdEditorUpdate suspends these callbacks during batch
 * changes.
 */
package com.alrarix.tools.ide.profiler.internal.ui.misc;

import java.util.HashMap;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

public class EditorTableViewer extends TableViewer
{
    /**
     * Keys are TableItem rows and values their TableEditor, registered by the creator through
     * addEditor; the map is untyped, so lookups are cast.
     */
    private HashMap editorMap = new HashMap();
    ITableEditorCreator editorCreator;
    boolean doEditorUpdates = true;
    
    public EditorTableViewer(Composite parent)
    {
        super (parent, SWT.MULTI);
    }
    
    protected void disassociate(Item item) {
        super.disassociate(item);
        TableEditor e  = (TableEditor) editorMap.get(item);
        if (e != null) removeEditor ( e );
    }
    
    public void setEditorCreator (ITableEditorCreator ec) {
        editorCreator = ec;
    }
    
    protected void doUpdateItem(Widget widget,
                                Object element,
                                boolean fullMap)
    {
        super.doUpdateItem(widget,element,fullMap);
        if (editorCreator != null && doEditorUpdates)
            editorCreator.updateEditor(this, (TableItem)widget,(TableEditor) editorMap.get(widget), element);
    }
    
    public void addEditor (TableEditor editor, TableItem item)
    {
        editorMap.put(item,editor);
    }
    public void removeEditor (TableEditor editor)
    {
        editorMap.remove(editor.getItem());
        editor.dispose();
    }
    public void holdEditorUpdate (boolean holdOff)
    {
        // Releasing the hold replays the creator for every current row with that row's data, so
        // rows refreshed while held still get their editors updated.
        doEditorUpdates = !holdOff;
        if (doEditorUpdates) {
            TableItem[] items = getTable().getItems();
            for (int i=0; i < items.length; i++)
                editorCreator.updateEditor(this,items[i],(TableEditor) editorMap.get(items[i]), items[i].getData());    
        }
    }
}
