package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.IExportableLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Generic action that will copy the text representation of a selected element to the clipboard.
 * 
 * It will use provided Label Provider to make the string representation.
 * In the case where Label Provider is an ITableLabelProvider it will extract text for each of the cells.
 * if Label Provider is an IExportableLabelProvider it will ask provider to "prepare" for export
 * before it will request the "text".
 * Otherwise it will just get the "text" from the Label Provider.
 */
public class CopySelectionToClipboardAction extends Action {

// VIEWER REFERENCE
    
    StructuredViewer[] fTablesToCopy;
    /**
     * When true, only the first viewer whose control has focus is copied.
     */
    boolean fCopyOnlyFocus;
    
// LIFE CYCLE
    
    public CopySelectionToClipboardAction(StructuredViewer[] tables, boolean onlyWithFocus){
        super ("Copy");
        fTablesToCopy = tables;
        fCopyOnlyFocus = onlyWithFocus;
        
        ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();        
        setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
     }

// ACTION INTERFACE
    
    Control getControl (StructuredViewer viewer)
    {
        
        // Only table and tree viewers have a control here; for others this returns
        // null, and in focus-only mode they are skipped.
        if (viewer instanceof TableViewer)
            return ((TableViewer)viewer).getTable();
        else if (viewer instanceof TreeViewer)
            return ((TreeViewer)viewer).getTree();
        
        return null;
    }
    
    /**
     * Other viewer types yield an empty array, so they get no header line.
     */
    String[] getTableColumnsHeaders (StructuredViewer viewer)
    {
        ArrayList headers = new ArrayList();
        if (viewer instanceof TableViewer)
        {
            TableColumn[] columns = ((TableViewer)viewer).getTable().getColumns();
            for (int i = 0; i < columns.length; i++)
            {
                headers.add(columns[i].getText());
            }
        }
        else if (viewer instanceof TreeViewer)
        {
            TreeColumn[] columns = ((TreeViewer)viewer).getTree().getColumns();
            for (int i = 0; i < columns.length; i++)
            {
                headers.add(columns[i].getText());
            }
        } 
        
        return (String[])headers.toArray(new String[headers.size()]);
    }
    
    public void run (){
        String textData = null;
        
        // Copy the selected items from all tables if they contain items
        for (int i = 0; i < fTablesToCopy.length; i++ )
        {
            Control table = getControl(fTablesToCopy[i]);
            
            if (fCopyOnlyFocus && (table == null || !table.isFocusControl()))
                continue;
                
            String newTextData = createSelectionString(fTablesToCopy[i]);
            
            // Text from several viewers is joined with CRLF; a viewer with an empty selection
            // returns null and adds nothing.
            if (newTextData != null && textData != null)
            {
                textData = textData + "\r\n" + newTextData;
            }
            else if (newTextData != null)
            {
                textData = newTextData;
            }
            
            if (fCopyOnlyFocus) // Only copy the first focused table if this flag was set
            	break;
        }
        
        // An empty result leaves the clipboard untouched.
        if (textData  == null || textData.length() == 0)
            return;
       
        // Copy to the clipboard
        Clipboard clipboard = new Clipboard(fTablesToCopy[0].getControl().getDisplay());
        TextTransfer textTransfer = TextTransfer.getInstance();
        clipboard.setContents(new Object[] { textData }, new Transfer[] { textTransfer });
        clipboard.dispose();
    }
    
// METHOD
    
    /**
     * Create string representation of the selection.
     * @return <code>null</code> if selection is empty text representation
     * otherwise. 
     */
    protected String createSelectionString (StructuredViewer viewer){
        // The output is a header line of column names joined by ", ", then one CRLF-prefixed line
        // per element, e.g. "Time, Event\r\nrow1\r\nrow2".
        String fieldDelimiter = ", ";
        String entryDelimiter = "\r\n";
        StringBuffer buffer = new StringBuffer();
        IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
        if (selection.isEmpty())
            return null;
        
        String[] column = getTableColumnsHeaders(viewer);
        for (int i = 0; i < column.length; i++) {
            if (i != 0)
                buffer.append(fieldDelimiter);
            buffer.append(column[i]);
        }
        // The viewer's label provider must implement ILabelProvider, otherwise the cast throws.
        ILabelProvider labelProvider = (ILabelProvider)viewer.getLabelProvider();
        ITableLabelProvider tableLabelProvider = null;
        if (labelProvider instanceof ITableLabelProvider)
            tableLabelProvider = (ITableLabelProvider)labelProvider;
        IExportableLabelProvider elp = null;
        Object elpState = null;
        // The state from prepareForExport is handed back to resetAfterExport once all rows are
        // written.
        if (labelProvider instanceof IExportableLabelProvider) {
            elp = (IExportableLabelProvider)labelProvider;
            elpState = elp.prepareForExport();
        }
        ITreeContentProvider cp = null;
        // Tree viewers must have an ITreeContentProvider, otherwise the cast throws.
        if(viewer instanceof AbstractTreeViewer)
            cp = (ITreeContentProvider)viewer.getContentProvider();
        
        Iterator it = selection.iterator();
        while(it.hasNext()){
            ArrayList entryList = new ArrayList(1);
            entryList.add(it.next());
            // Children of a collapsed element are appended to the list being walked, so the whole
            // collapsed subtree is copied after it, breadth first; an expanded element contributes
            // only itself.
            for (int e = 0; e < entryList.size(); e++) {
                Object entry = entryList.get(e);
                if (cp != null){
                    AbstractTreeViewer ttviewer = (AbstractTreeViewer)viewer;
                    if(cp.hasChildren(entry) && !ttviewer.getExpandedState(entry)){
                        Object [] kids = cp.getChildren(entry);
                        if (kids != null && kids.length > 0)
                            entryList.addAll(Arrays.asList(kids));
                    }
                }
                buffer.append(entryDelimiter);
                if (tableLabelProvider != null) {
                    // Column texts are fetched by header position, so the header count decides how
                    // many cells each row gets.
                    for (int i = 0; i < column.length; i++) {
                        if (i != 0)
                            buffer.append(fieldDelimiter);
                        buffer.append(tableLabelProvider.getColumnText(entry, i));
                    }
                } else
                    buffer.append(labelProvider.getText(entry));
            }
        }
        if (elp != null)
            elp.resetAfterExport(elpState);
        return buffer.toString();
    }  
}
