/*
 * Warning dialog that lets the user pair each address-translation binary that did not match the
 * trace with one of the trace's process names. The constructor reads the unmatched binaries from
 * the status, collects and sorts the top-level process names, and maps every binary to the first
 * name. createCustomArea shows that map as a two-column table whose second column is a read-only
 * combo over the sorted names. The cell modifier converts between combo indexes and names and
 * writes straight into the map, which callers read through getBinaryToProcessMap once the dialog
 * closes.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

@SuppressWarnings({"nls","restriction"})
public class UnmatchedBinariesDialog extends MessageDialog {

    private static final String MESSAGE = "The address translation binary information defined for this trace "
            + "does not match the list of processes in the trace. "
            + "You may use the table below to reassign your address translation information. "
            + "If you choose not to, address translation will not work correctly for your trace.";
    private TableViewer tableViewer;
    private ITraceEventProvider eventProvider;
    // Binaries named by the status; the table gets one row per binary.
    private List<String> missingBinaries;
    // maintain the list of process names in the trace
    // sorted by name.
    private String []processNames;
    // the set of binaries, mapped to the current matching process name
    private Map<String,String> binaryToProcessMap;

    public UnmatchedBinariesDialog(Shell parentShell, IStatus status, ITraceEventProvider eventProvider) {
        super(parentShell, "Unmatched Binary in Address Translation", null, MESSAGE,
                MessageDialog.WARNING, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
        // The status must be an UnmatchedBinaryStatus; any other type throws a ClassCastException
        // here.
        missingBinaries = ((UnmatchedBinaryStatus) status).getBinaries();
        this.eventProvider = eventProvider;
        // eventProvider has to be assigned first, since getProcessNames reads it.
        processNames = getProcessNames();
        binaryToProcessMap = new HashMap<String,String>();
        // default binary to process name mapping is name of first process
        for (String binary: missingBinaries) {
            // Needs at least one process in the trace; the alphabetically first name becomes every
            // binary's starting match, e.g. names {"init","shell"} map each binary to "init".
            binaryToProcessMap.put(binary, processNames[0]);
        }
    }

    private String[] getProcessNames() {
        ITraceElement topElements[] = eventProvider.getTraceElementManager().getTopLevelElements();
        List<String> processList = new ArrayList<String>(topElements.length);
        for (ITraceElement element: topElements) {
            // Only top-level process elements count; other top-level element kinds are skipped.
            if (element instanceof TraceProcessElement) {
                processList.add(element.getName());
            }
        }
        String []processArray = processList.toArray(new String[processList.size()]);
        // Sorting is required: getValue finds a name's combo index with a binary search over this
        // array, and the combo lists the names in this same order.
        Arrays.sort(processArray);
        return processArray;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        tableViewer = new TableViewer(parent);
        GridData data = new GridData(GridData.FILL_BOTH);
        tableViewer.getTable().setLayoutData(data);
        tableViewer.getTable().setHeaderVisible(true);
        tableViewer.setContentProvider(new UnmatchedBinariesContentProvider());
        tableViewer.setLabelProvider(new UnmatchedBinariesLabelProvider());
        tableViewer.setCellModifier(new UnmatchedBinariesCellModifier());

        TableColumn column0 = new TableColumn(tableViewer.getTable(),SWT.NONE);
        column0.setWidth(200);
        column0.setText("Defined Binary");

        TableColumn column1 = new TableColumn(tableViewer.getTable(),SWT.NONE);
        column1.setWidth(200);
        column1.setText("Matching Process");

        // These property names are what the cell modifier receives; canModify compares against
        // "Matching Process", so the two must stay identical.
        tableViewer.setColumnProperties( new String[] { "Defined Binary", "Matching Process" });

        CellEditor[] editors = new CellEditor[2];
        editors[0] = new TextCellEditor(tableViewer.getTable(),SWT.NONE | SWT.READ_ONLY);
        // The combo's items are processNames, so combo index i stands for processNames[i].
        editors[1] = new ComboBoxCellEditor(tableViewer.getTable(),processNames,SWT.READ_ONLY);

        tableViewer.setCellEditors(editors);
        // The map itself is the input; the content provider turns it into one row per entry.
        tableViewer.setInput(binaryToProcessMap);
        return tableViewer.getTable();
    }

    public Map<String,String> getBinaryToProcessMap() {
        // Read-only view of the live map, so it reflects every edit made in the table.
        return Collections.unmodifiableMap(binaryToProcessMap);
    }

    private class UnmatchedBinariesContentProvider implements IStructuredContentProvider {

        @SuppressWarnings("unchecked")
        public Object[] getElements(Object inputElement) {
            Map map = (Map) inputElement;
            // Rows are the map's entry objects; the label provider and cell modifier cast them
            // back to Map.Entry.
            return map.entrySet().toArray(new Object[]{});
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput,
                Object newInput) {
        }
    }

    private class UnmatchedBinariesLabelProvider implements ITableLabelProvider {

        @SuppressWarnings("unchecked")
        public String getColumnText(Object element, int columnIndex) {
            if (columnIndex == 0) {
                return ((Map.Entry<String, String>) element).getKey();
            } else if (columnIndex == 1) {
                return ((Map.Entry<String, String>) element).getValue();
            }
            return null;
        }

        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
        }

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
    }

    private class UnmatchedBinariesCellModifier implements ICellModifier {

        public boolean canModify(Object element, String property) {
            // Only the second column is editable; the binary name column stays fixed.
            return "Matching Process".equals(property);
        }

        @SuppressWarnings("unchecked")
        public Object getValue(Object element, String property) {
            Map.Entry<String,String> mapEntry = (Map.Entry<String,String>) element;
            // Each stored value was taken from processNames, so the search returns its index,
            // which is the selection the combo editor starts with.
            return new Integer(Arrays.binarySearch(processNames,mapEntry.getValue()));
        }

        @SuppressWarnings("unchecked")
        public void modify(Object element, String property, Object value) {
            // Here the viewer passes the table item rather than the row, so the entry is read from
            // the item's data.
            TableItem item = (TableItem) element;
            Map.Entry<String,String> mapEntry = (Map.Entry<String,String>) item.getData();
            // The combo's selected index is turned back into a name and stored under the row's
            // binary, replacing its previous match.
            binaryToProcessMap.put(mapEntry.getKey(), processNames[((Integer)value).intValue()]);
            // Refreshes that row so the label provider shows the new name.
            tableViewer.update(item.getData(), null);
        }
    }
}
