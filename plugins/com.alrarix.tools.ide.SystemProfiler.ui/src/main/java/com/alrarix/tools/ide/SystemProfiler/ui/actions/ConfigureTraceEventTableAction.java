/*
 * Lets the user choose which trace event columns a table or tree shows, then rebuilds the columns
 * in place. customizeWindow saves the selection and splits all known headers into unused and
 * current lists for a ListSelectionDialog. It turns the chosen headers into tags for the label
 * provider, then disposes and recreates the widget columns using the provider's headers and
 * widths. Finally it refreshes the widget and restores the selection. The viewer constructor sets
 * exactly one of fTable or fTree, and the table constructor sets only fTable.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventLabelProvider;
import com.alrarix.tools.swt.ListSelectionDialog;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * ConfigureTraceEventTableAction - An action for selecting which trace event columns
 * to display.
 */
public class ConfigureTraceEventTableAction extends Action
{
    Shell fShell;
    Table fTable;
    Tree  fTree;
    /**
     * Holds the column configuration; its headers and widths drive the rebuilt columns.
     */
    TraceEventLabelProvider fLabelProvider;
    /**
     * Null when built from a bare table; refresh then falls back to clearing the widget.
     */
    StructuredViewer fViewer;

    /**
     * Create a new instance of the ConfigureTraceEventTableAction action
     * for the given table and label provider.
     */
    public ConfigureTraceEventTableAction(Shell shell, Table table, TraceEventLabelProvider labelProvider)
    {
        super("Configure Trace Event Table");

        fShell = shell;
        fTable = table;
        fTree = null;
        fLabelProvider = labelProvider;
        fViewer = null;
     }

    public ConfigureTraceEventTableAction(Shell shell, StructuredViewer viewer)
    {
        super("Configure Trace Event Table");

        fShell = shell;
        fTable = null;
        fTree = null;
        fViewer = viewer;

        // Only table and tree viewers are supported; the assertion below rejects any
        // other viewer.
        if (fViewer instanceof TableViewer)
            fTable = ((TableViewer)fViewer).getTable();
        else if (fViewer instanceof TreeViewer)
            fTree = ((TreeViewer)fViewer).getTree();

        // The viewer's label provider must be a TraceEventLabelProvider, or this cast throws
        // ClassCastException.
        fLabelProvider = (TraceEventLabelProvider)viewer.getLabelProvider();
        Assert.isLegal(fTable != null || fTree != null);
     }

    /**
     * Runs this action, running the customize window immediately
     */
    public void run()
    {
        customizeWindow();
    }

    protected Shell getShell()
    {
        return fShell;
    }
  
    protected TraceEventLabelProvider getLabelProvider ()
    {
        return fLabelProvider;
    }
    
    // return a stored selection that will be passed to restoreSelection
    protected Object saveSelection()
    {
        // A tree selection is kept as item objects and a table selection as row indices;
        // restoreSelection casts them back using the same widget test.
        if (fTree != null)
            return fTree.getSelection();
        if (fTable != null)
            return fTable.getSelectionIndices();
        return null;
    }
    
    protected void restoreSelection(Object storedData)
    {
        if (storedData == null)
            return;
        
        if (fTree != null)
        {
            // Items disposed while the columns were rebuilt cannot be selected again.
            TreeItem[] saved = (TreeItem[])storedData;
            ArrayList liveItems = new ArrayList();
            for (int i = 0; i < saved.length; i++)
                if (!saved[i].isDisposed())
                    liveItems.add(saved[i]);
            // If every saved item was disposed, an empty array is passed, which leaves nothing
            // selected.
            fTree.setSelection((TreeItem[])liveItems.toArray(new TreeItem[liveItems.size()]));
        }
        else if (fTable != null)
            fTable.setSelection((int[])storedData);
    }

    protected void customizeWindow()
    {
        Object oldSelection = saveSelection();
        
        final TraceEventLabelProvider labelProvider = getLabelProvider();
        
        // Get the list of headers that are not used
        ArrayList notUsedList = new ArrayList();
        String[] allHeaders = TraceEventLabelProvider.getAllHeaders();
        String[] currentHeaders = labelProvider.getColumnHeaders();
        
        // Matching entries are set to null in place so they are skipped; for example, all headers
        // A,B,C,D with current B,D give the unused list A,C, keeping the order of allHeaders.
        for (int i = 0; i < allHeaders.length; i++)
        {
            for(int j = 0; j < currentHeaders.length; j++)
            {
                if (allHeaders[i].equals(currentHeaders[j]))
                {
                    allHeaders[i] = null;
                    break;
                }
            }
            
            if (allHeaders[i] != null)
            {
                notUsedList.add(allHeaders[i]);
            }                
        }
        
        // create the type dialog.
        final ListSelectionDialog dialog = new ListSelectionDialog(getShell(), "Select Columns");
        // Unused headers go in as the available list and current headers as the selected one.
        dialog.setStartState((String[])notUsedList.toArray(new String[notUsedList.size()]), currentHeaders);
        dialog.setBlockOnOpen(true);
        
        // If the dialog was canceled
        if (dialog.open() == ListSelectionDialog.CANCEL)
            return;
        
        String[] newHeaders = dialog.getNewSelection();
        // Sized to the chosen headers and filled in place by getTagsFromHeaders.
        int[] newHeaderTags = new int[newHeaders.length];

        //Get the correct indices for the new headers selection
        TraceEventLabelProvider.getTagsFromHeaders(newHeaders,newHeaderTags,0);

        // The provider is updated before the columns are rebuilt, so the headers and widths read
        // below reflect the new choice.
        labelProvider.setColumnIndices(newHeaderTags);
        int oldCount = 0;
        if (fTable != null)
        {
            // For a virtual widget the item count is saved and set to zero before the columns are
            // disposed, and restored after the new columns exist; for a non-virtual widget
            // oldCount stays 0.
            if ((fTable.getStyle() & SWT.VIRTUAL) != 0)
            {
                oldCount = fTable.getItemCount();
                fTable.setItemCount(0);
            }
            
            TableColumn[] columns = fTable.getColumns();
            for (int i = 0; i < columns.length; i++)
                columns[i].dispose();
        }
        else if (fTree != null)
        {
            if ((fTree.getStyle() & SWT.VIRTUAL) != 0)
            {
                oldCount = fTree.getItemCount();
                fTree.setItemCount(0);
            }
                
            TreeColumn[] columns = fTree.getColumns();
            for (int i = 0; i < columns.length; i++)
                columns[i].dispose();
        }
        
        TableLayout tableLayout = new TableLayout();
        // Widths are indexed in step with the headers, so the provider must return at least as
        // many widths as headers.
        int[] newWidths = labelProvider.getColumnWidth();
        String[] newTableHeaders = labelProvider.getColumnHeaders();

        if (fTable != null)
        {            
            for (int i = 0; i < newTableHeaders.length; i++)
            {
                // Every column gets weight 1 with the provider width as its minimum, so extra
                // space is shared equally.
                tableLayout.addColumnData(new ColumnWeightData(1,newWidths[i]));
                TableColumn column = new TableColumn(fTable, SWT.NONE);
                column.setText(newTableHeaders[i]);
            }
            
            // A zero count means a non-virtual widget or an empty virtual one; in both cases no
            // count is restored.
            if (oldCount != 0)
                fTable.setItemCount (oldCount);
            fTable.setLayout (tableLayout);
            fTable.layout ();
        }
        else if (fTree != null)
        {
            for (int i = 0; i < newTableHeaders.length; i++)
            {
                tableLayout.addColumnData(new ColumnWeightData(1, newWidths[i]));
                TreeColumn column = new TreeColumn(fTree, SWT.NONE);
                column.setText(newTableHeaders[i]);
            }
            
            if (oldCount != 0)
                fTree.setItemCount (oldCount);
            fTree.setLayout (tableLayout);
            fTree.layout ();
        }
       
        // With a viewer, refresh redraws from the model; without one, clearAll (recursive for
        // trees) makes the widget request its item data again.
        if (fViewer != null)
        {
            fViewer.refresh();
        }
        else
        {
            if (fTable != null)
                fTable.clearAll();
            else if (fTree != null)
                fTree.clearAll(true);
        }
        
        // The selection is restored last, after the refresh or clear, so it applies to the rebuilt
        // items.
        restoreSelection(oldSelection);
    }
}
