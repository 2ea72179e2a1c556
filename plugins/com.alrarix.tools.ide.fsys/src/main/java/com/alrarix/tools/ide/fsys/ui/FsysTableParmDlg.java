/*
 * Lets the user choose whether the file system view uses a table and which of its columns are
 * shown. A check box switches the table on or off and enables the checkbox list of column
 * properties to match. The list shows each property through a localized label and starts with the
 * given selection checked. On OK the checked properties replace the selection only while the table
 * choice is on, and callers read the result through getSelectedColumns and getShowTable.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class FsysTableParmDlg extends Dialog {
    protected CheckboxTableViewer listColumns;
    protected Button btnUseTable;
    /**
     * Every column property offered in the list; this array itself is the viewer input.
     */
    private String[] properties;
    /**
     * Starts as the caller's selection and is replaced in okPressed; it is returned unchanged when
     * the table is off.
     */
    private String[] selectedProperties;
    private String[] colHeaders;
    protected boolean bShowTable;
    
    protected FsysTableParmDlg(Shell shell, String properties[], String selectedProperties[],
        boolean bShowTable) 
    {
        super(shell);
        this.properties = properties;
        this.selectedProperties = selectedProperties;
        this.bShowTable = bShowTable;
    }
    
    protected Control createDialogArea(Composite parent) {
        Composite composite = ControlFactory.createComposite(parent, 1);
        btnUseTable = ControlFactory.createCheckBox(composite, Messages.getString("FsysTableParmDlg.use_table"));
        // Keeps bShowTable in step with the check box and disables the column list when the box is
        // cleared.
        btnUseTable.addSelectionListener(new SelectionAdapter() {
            public void	widgetSelected(SelectionEvent e) {
                bShowTable = btnUseTable.getSelection();
                listColumns.getTable().setEnabled(bShowTable);
            }
        });
        btnUseTable.setSelection(bShowTable);
        ControlFactory.insertSpace(composite, 1, 10);
        ControlFactory.createLabel(composite, Messages.getString("FsysTableParmDlg.sel_columns"));
        listColumns = ControlFactory.createListViewer(composite, null, -1, -1, GridData.FILL_BOTH);
        listColumns.setLabelProvider(new TableLabelProvider());
        listColumns.setContentProvider(new TableContentProvider());
        listColumns.setInput(properties);
        listColumns.setCheckedElements(selectedProperties);
        // The list starts disabled when the table is off at first.
        listColumns.getTable().setEnabled(bShowTable);
        return composite;
    }
    
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("FsysTableParmDlg.caption"));
    }
    
    protected void okPressed() {
        // With the table off the checked list is not read, so the original selection is kept even
        // if boxes were changed earlier.
        if(bShowTable) {
            Object selection[] = listColumns.getCheckedElements();
            // Copies the checked elements into a new String array, in the order the viewer returns
            // them.
            selectedProperties = new String[selection.length];
            for(int i = 0; i < selection.length; i++) {
                selectedProperties[i] = (String)selection[i];
            }
        }
        super.okPressed();
    }
    
    /**
     * Get the list of columns that have been selected by the user.
     * @return String[] selected columns.
     */
    public String[] getSelectedColumns() {
        return selectedProperties;
    }
    
    /**
     * Get table display choice.
     * @return boolean TRUE => Show table.
     */
    public boolean getShowTable() {
        return bShowTable;
    }
       
    protected static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
        public String getColumnText(Object o, int column) {
            // Each property name becomes a message key, e.g. "size" is looked up as
            // "FileSystemView.size".
            return Messages.getString("FileSystemView." + o);
        }
    
        public Image getColumnImage(Object object, int column) {
            return null;
        }
    }
    
    protected static class TableContentProvider implements IStructuredContentProvider {
        /**
         * The input must be the String array of properties; it is returned directly as the
         * elements.
         */
        public Object[] getElements(Object inputElement) {
            return (Object [])inputElement;
        }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
        public void dispose() {
        }
    }
}
