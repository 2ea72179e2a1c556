/*
 * Runs a dialog for managing trace filters: a sorted, multi-select table shows the filters held by
 * TraceFilterManager and marks the one that ITraceFilterUIManager.INSTANCE reports as active for
 * this dialog's window. The side buttons set the active filter, create, combine, duplicate,
 * delete, rename, import and export filters. Each handler reads the table selection, calls the
 * manager, and then resets the table input so that labels and sort order show the change. The
 * constructor registers a listener with the global UI manager and close removes it, so changes
 * made elsewhere also refresh the table. Button enablement is recomputed whenever the selection or
 * the lock checkbox changes.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager.TraceFilterDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilterManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

public class FiltersConfigurationDialog extends Dialog {
    /**
     * Export file names are built from these: a single selected filter named "Foo" gets the
     * default name "Foo.xml", and two or more get "filters.xml".
     */
    private static final String EXPORT_FILTER_FILE_EXTENSION = ".xml";
    private static final String EXPORT_MULTIPLE_FILTERS_FILE_NAME = "filters.xml";
    // UI controls
    private IWorkbenchWindow window;
    private TableViewer filtersTable;
    private Button setActiveButton;
    private Button newButton;
    private Button combineButton;
    private Button duplicateButton;
    private Button deleteButton;
    private Button renameButton;
    private Button importButton;
    private Button exportButton;
    private Button lockActive;
    
    /**
     * The same instance is kept so that close can remove exactly the listener the constructor
     * added.
     */
    private ITraceFilterUIManagerListener filterManagerListener;
    
    /**
     * The listener is registered here, before any controls exist, and stays registered until close
     * runs.
     */
    public FiltersConfigurationDialog(Shell parentShell, IWorkbenchWindow window) {
        super(parentShell);
        this.window = window;
        filterManagerListener = createFilterManagerListener();
        ITraceFilterUIManager.INSTANCE.addListener(filterManagerListener);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#close()
     */
    public boolean close() {
        // Remove the global listener and close the dialog
        ITraceFilterUIManager.INSTANCE.removeListener(filterManagerListener);
        // Filters are saved on every close, so all edits made in the dialog are persisted when it
        // is dismissed. The only button-bar button is OK_ID, and JFace routes it through close.
        TraceFilterManager.getInstance().saveFilters();
        return super.close();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        Composite dlgParent = (Composite) super.createDialogArea(parent);
        Composite root = new Group(dlgParent, SWT.NONE);
        root.setLayout(new GridLayout(1, false));
        root.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        Group optionsGroup = new Group(root, SWT.NONE);
        optionsGroup.setText("&Options");
        optionsGroup.setLayout(new GridLayout(1, false));
        lockActive = new Button(optionsGroup, SWT.CHECK);
        lockActive.setText("&Lock active filter");
        // The checkbox starts from the lock state the UI manager holds for this window, not from a
        // stored value.
        lockActive.setSelection(ITraceFilterUIManager.INSTANCE.isActiveLocked(window));
        lockActive.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ITraceFilterUIManager.INSTANCE.setActiveLocked(lockActive.getSelection(), window);
                // The button states are refreshed because Set Active is enabled only while the
                // lock is off.
                updateButtonEnablementStates();
            }
        });
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        optionsGroup.setLayoutData(gd);
        
        Group filtersGroup = new Group(root, SWT.NONE);
        filtersGroup.setText("&Filters");
        filtersGroup.setLayout(new GridLayout(2, false));
        filtersGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // The table
        Composite tableComposite = new Composite(filtersGroup, SWT.NONE);
        tableComposite.setLayout(new GridLayout(1, false));
        GridData tableLayoutData = new GridData(GridData.FILL_BOTH);
        // The width and height hints give the table an initial size of about 300 by 400 pixels.
        // FILL_BOTH still lets it grow.
        tableLayoutData.widthHint = 300;
        tableLayoutData.heightHint = 400;
        tableComposite.setLayoutData(tableLayoutData);
        // SWT.MULTI allows several rows to be selected, which Combine, Delete and Export depend
        // on.
        filtersTable = new TableViewer(tableComposite, SWT.BORDER | SWT.MULTI);
        filtersTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
        filtersTable.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                TraceFilterDefinition filter = (TraceFilterDefinition) element;
                StringBuffer buf = new StringBuffer(filter.getName());
                // This is an identity comparison, so the suffix goes only on the exact instance
                // the manager returns as active, not on another definition that has the same name.
                if(filter == ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window))
                    buf.append(" (Active)");
                return buf.toString();
            }
        });
        filtersTable.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtonEnablementStates();
            }
        });
        // The default ViewerSorter orders rows by their label text, including the " (Active)"
        // suffix.
        filtersTable.setSorter(new ViewerSorter());
        filtersTable.setContentProvider(new ArrayContentProvider());
        // The input is reset after every change instead of calling refresh, so a new list from the
        // manager is picked up.
        filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());
        
        // The buttons
        Composite buttonsComposite = new Composite(filtersGroup, SWT.NONE);
        GridLayout buttonsLayout = new GridLayout(1, false);
        buttonsLayout.marginRight = 0;
        buttonsLayout.marginLeft = 0;
        buttonsComposite.setLayout(buttonsLayout);
        GridData layoutData = new GridData(GridData.FILL_VERTICAL);
        buttonsComposite.setLayoutData(layoutData);
        setActiveButton = new Button(buttonsComposite, SWT.PUSH);
        setActiveButton.setText("Set &Active");
        setActiveButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        setActiveButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleSetActiveButton();
            }
        });
        newButton = new Button(buttonsComposite, SWT.PUSH);
        newButton.setText("&New");
        newButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        newButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleNewButton();
            }
        });
        combineButton = new Button(buttonsComposite, SWT.PUSH);
        combineButton.setText("&Combine");
        combineButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        combineButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleCombineButton();
            }
        });
        duplicateButton = new Button(buttonsComposite, SWT.PUSH);
        duplicateButton.setText("D&uplicate");
        duplicateButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        duplicateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleDuplicateButton();
            }
        });
        deleteButton = new Button(buttonsComposite, SWT.PUSH);
        deleteButton.setText("&Delete");
        deleteButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        deleteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleDeleteButton();
            }
        });
        renameButton = new Button(buttonsComposite, SWT.PUSH);
        renameButton.setText("&Rename");
        renameButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        renameButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleRenameButton();
            }
        });
        importButton = new Button(buttonsComposite, SWT.PUSH);
        importButton.setText("&Import");
        importButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        importButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleImportButton();
            }
        });
        exportButton = new Button(buttonsComposite, SWT.PUSH);
        exportButton.setText("&Export");
        exportButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        exportButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleExportButton();
            }
        });
        
        // Finish up
        getShell().setText("Configure System Profiler Filters");
        // This must run after every button has been created, because the method dereferences each
        // button field.
        updateButtonEnablementStates();
        
        return dlgParent;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // Only a Close button is added and there is no Cancel, so each action takes effect as soon
        // as it runs.
        createButton(parent, IDialogConstants.OK_ID, "Close", true);
    }
    
    /**
     * The Set Active button is enabled whatever the selection size, so this guard ignores the
     * click unless exactly one filter is selected.
     */
    protected void handleSetActiveButton() {
        List filters = getSelectedFilters();
        if(filters.size() != 1)
            return;
        TraceFilterDefinition filter = (TraceFilterDefinition)filters.get(0);
        ITraceFilterUIManager.INSTANCE.setActive(filter.getName(), window);
        // The input is reset so that the " (Active)" suffix moves to the newly active row.
        filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());
    }

    /**
     * The validator has no exceptions, so it rejects an empty name or any existing name. The table
     * is reset even when the user cancels.
     */
    protected void handleNewButton() {
        InputDialog dlg = new InputDialog(newButton.getShell(), "Create New Filter",
                "Provide a name for the new filter.", "", new FilterNameValidator());
        if(dlg.open() == Window.OK)
            TraceFilterManager.getInstance().addFilter(dlg.getValue());
        filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());
    }

    protected void handleCombineButton() {
        List filters = getSelectedFilters();
        // Combining needs at least two selected filters, which matches the button enablement.
        if(filters.size() < 2)
            return;
        InputDialog dlg = new InputDialog(newButton.getShell(), "Combine Filters",
                "Provide a name for the new filter.", "", new FilterNameValidator());
        if(dlg.open() == Window.OK) {
            TraceFilterManager.getInstance().combineFilters(filters, dlg.getValue());
        }
        filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());
    }

    protected void handleDuplicateButton() {
        List filters = getSelectedFilters();
        if(filters.size() != 1)
            return;
        TraceFilterDefinition existingFilter = (TraceFilterDefinition) filters.get(0);
        // The prompt starts with the existing name, which the validator rejects as a duplicate.
        // For example, duplicating "Foo" stays blocked until the user types a different name.
        InputDialog dlg = new InputDialog(newButton.getShell(), "Duplicate Filter",
                "Provide a name for the new filter.", existingFilter.getName(),
                new FilterNameValidator());
        if(dlg.open() == Window.OK)
            TraceFilterManager.getInstance().duplicateFilter(existingFilter, dlg.getValue());
        filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());
    }

    protected void handleDeleteButton() {
        List filters = getSelectedFilters();
        // Nothing is deleted when the selection is empty or covers every filter, so at least one
        // filter always remains. For example, with 3 filters, selecting all 3 does nothing.
        if(filters.size() < 1 || filters.size() == TraceFilterManager.getInstance().getTraceFilters().size())
            return;
        if(MessageDialog.openConfirm(deleteButton.getShell(), "Delete Filter",
                "Are you sure that you want to delete the selected filters?")) {
            Iterator it = filters.iterator();
            while(it.hasNext())
                TraceFilterManager.getInstance().removeFilter(((TraceFilterDefinition)it.next()).getName());
        }
        filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());
    }

    protected void handleRenameButton() {
        List filters = getSelectedFilters();
        if(filters.size() != 1)
            return;
        TraceFilterDefinition existingFilter = (TraceFilterDefinition) filters.get(0);
        InputDialog dlg = new InputDialog(newButton.getShell(), "Rename Filter",
                "Provide a name for the filter.", existingFilter.getName(),
                new FilterNameValidator(Collections.singletonList(filters.get(0))));
        if(dlg.open() == Window.OK)
            TraceFilterManager.getInstance().renameFilter((TraceFilterDefinition) filters.get(0), dlg.getValue());
        filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());
    }

    protected void handleImportButton() {
        FileDialog dlg = new FileDialog(importButton.getShell(), SWT.OPEN);
        // FileDialog.open returns null when the user cancels, and in that case nothing is
        // imported.
        String filePath = dlg.open();
        if(filePath != null)
            TraceFilterManager.getInstance().importFilters(filePath);
        filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());
    }
    
    protected void handleExportButton() {
        List filters = getSelectedFilters();
        if(filters.size() == 0)
            return;
        FileDialog dlg = new FileDialog(exportButton.getShell(), SWT.SAVE);
        // One filter gives its name plus ".xml" as the default file name, and any larger selection
        // gives "filters.xml".
        dlg.setFileName(filters.size() != 1 ? EXPORT_MULTIPLE_FILTERS_FILE_NAME :
            new StringBuilder(String.valueOf(((TraceFilterDefinition)filters.get(0)).getName())).append(EXPORT_FILTER_FILE_EXTENSION).toString());
        String filePath = dlg.open();
        if(filePath != null) {
            TraceFilterManager.getInstance().exportFilters(filters, filePath);
        }
        filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());
    }

    /**
     * Set Active depends only on the lock state. Combine needs more than one selected filter,
     * Duplicate and Rename need exactly one, and Export needs at least one. New and Import are
     * always enabled.
     */
    private void updateButtonEnablementStates() {
        IStructuredSelection selection = (IStructuredSelection) filtersTable.getSelection();
        int selectionSize = selection.size();
        setActiveButton.setEnabled(!lockActive.getSelection());
        newButton.setEnabled(true);
        combineButton.setEnabled(selectionSize > 1);
        duplicateButton.setEnabled(selectionSize == 1);
        // The rule for Delete matches the guard in handleDeleteButton: the selection must be
        // non-empty and must not cover every filter.
        deleteButton.setEnabled(selectionSize > 0 &&
                selectionSize != TraceFilterManager.getInstance().getTraceFilters().size());
        renameButton.setEnabled(selectionSize == 1);
        importButton.setEnabled(true);
        exportButton.setEnabled(selectionSize > 0);
    }
    
    /**
     * The list comes from the table's structured selection, so it holds TraceFilterDefinition
     * elements in selection order.
     */
    private List getSelectedFilters() {
        IStructuredSelection selection = (IStructuredSelection) filtersTable.getSelection();
        return selection.toList();        
    }
    
    /**
     * Lock and activation events carry a window and are handled only when that window equals this
     * dialog's window. Add, remove and rename events are handled for every window. A rename does
     * not change the number of filters, so only the table is reset.
     */
    private ITraceFilterUIManagerListener createFilterManagerListener() {
        return new TraceFilterUIManagerListener() {
            public void activeFilterLockModified(boolean locked, IWorkbenchWindow window) {
                if(FiltersConfigurationDialog.this.window.equals(window)) {
                    lockActive.setSelection(locked);
                    updateButtonEnablementStates();
                }
            }
            
            public void filterActivated(TraceFilterDefinition newFilter, TraceFilterDefinition oldFilter,
                    IWorkbenchWindow window) {
                if(FiltersConfigurationDialog.this.window.equals(window)) {
                    updateButtonEnablementStates();
                    filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());                    
                }
            }
            
            public void filterAdded(TraceFilterDefinition filterDefinition) {
                updateButtonEnablementStates();
                filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());
            }
            
            public void filterRemoved(TraceFilterDefinition filterDefinition) {
                updateButtonEnablementStates();
                filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());
            }

            public void filterRenamed(TraceFilterDefinition filterDefinition, String oldName) {
                filtersTable.setInput(TraceFilterManager.getInstance().getTraceFilters());
            }
        };
    }
    
    /**
     * Names in filterNameExceptions are accepted even if a filter with that name already exists.
     * Rename uses this to allow the current name.
     */
    private class FilterNameValidator implements IInputValidator {
        Set filterNameExceptions;
        
        public FilterNameValidator(List filterExceptions) {
            filterNameExceptions = new HashSet(filterExceptions.size());
            Iterator it = filterExceptions.iterator();
            while(it.hasNext())
                filterNameExceptions.add(((TraceFilterDefinition) it.next()).getName());
        }
        
        public FilterNameValidator() {
            // With no exceptions, an immutable empty set is enough because the set is only queried
            // with contains.
            filterNameExceptions = Collections.EMPTY_SET;
        }

        /**
         * Following the IInputValidator contract, null means valid and any other string is the
         * error shown. The empty check comes first, then the exception set, then the lookup in the
         * manager.
         */
        public String isValid(String newText) {
            if(newText == null || newText.length() == 0)
                return "Please provide a name for the filter.";
            if(filterNameExceptions.contains(newText))
                return null;
            TraceFilterDefinition existingFilter = TraceFilterManager.getInstance().getTraceFilter(newText);
            if(existingFilter != null)
                return "A filter with the name you provided already exists.";
            return null;
        }
    }
}
