/*
 * Lets the user edit the filter of an execution-time view in a resizable title-area dialog that
 * embeds a FiltersPage backed by an in-memory PreferenceStore. The constructor takes the filter
 * from the view's current URI. createDialogArea copies that filter into the store, gives the page
 * the session tree and builds the page controls. Apply and OK both run apply(). apply() has the
 * page write editor values to the store, builds a new ViewFilter from the original filter, fills
 * it from the store, and passes it to the view's filterChanged. While the page reports an error,
 * OK and Apply are disabled.
 */
package com.alrarix.tools.ide.profiler2.ui.dialogs;

import com.alrarix.tools.ide.profiler2.core.profdata.DataHolder;
import com.alrarix.tools.ide.profiler2.core.profdata.ViewFilter;
import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Preference dialog for Execution Time View filters.
 */
public class ExecutionTimeFiltersDialog extends TitleAreaDialog {

    /**
     * Id of the extra Apply button. It is created in createButtonsForButtonBar and intercepted in
     * buttonPressed, so it must differ from the standard OK and Cancel ids.
     */
    private static final int APPLY_ID = 3;
    
    /**
     * Created without a file, it acts as a scratch area: setInitialValues writes filter values
     * into it, the field editors load from it, and performOk writes the edited values back for
     * updateFilter to read.
     */
    private IPreferenceStore store = null;  

    private String fDialogTitle;
    private ExecutionTimeView eview;
	private FiltersPage page;
	/**
	 * Base filter read from the view's current URI when the dialog is built; every apply starts a
	 * new ViewFilter from it.
	 */
	private ViewFilter filter;
	/**
	 * Stays null until the first Apply or OK; getFilterData returns it.
	 */
	private ViewFilter newFilter;
    
    public ExecutionTimeFiltersDialog(Shell parentShell, String title,
            ExecutionTimeView view) {

        super(parentShell);
        fDialogTitle = title;
        
        store = new PreferenceStore();
        
        eview = view;
        
        this.filter = eview.getCurrentUri().getFilter();
        
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(fDialogTitle);
    }

    protected Control createDialogArea(Composite parent) {

        Composite composite = new Composite(parent, SWT.BORDER);
        GridLayout layout = new GridLayout();
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        composite.setLayout(layout);

        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        composite.setLayoutData(data);
        composite.setFont(parent.getFont());

        setTitle("Execution Time View Filters");
        // Overrides the page's error reporting so that a validation error, such as an out-of-range
        // number, also appears in the dialog's title area and disables OK and Apply until the
        // message is cleared with null.
        page = new FiltersPage(){
            public void setErrorMessage(String newMessage) {
                super.setErrorMessage(newMessage);
                ExecutionTimeFiltersDialog.this.setErrorMessage(newMessage);
                setButtonEnabledState(IDialogConstants.OK_ID, newMessage == null);
                setButtonEnabledState(APPLY_ID, newMessage == null);
            }

            private void setButtonEnabledState(int id, boolean state) {
                Button button = getButton(id);
                // JFace builds the dialog area before the button bar, so validation during page
                // creation finds no buttons yet; the null check skips them.
                if (button != null) {
                    button.setEnabled(state);
                }
            }

        };
        // The store must be attached and seeded before createControl, because the field editors
        // load their values from the store when the page contents are created.
        page.setPreferenceStore(store);
        
        page.setInitialValues(filter, store);

        DataHolder ed = eview.getCurrentModeViewer().getData();
        // With empty data the page gets no tree input and its components root stays null.
        if (!ed.isEmpty()) {
			page.setTreeInput(ed.getSession());
		}

        page.createControl(composite);

        return composite;
    }
    
    /**
     * Reseeds the store from the filter of the current mode viewer's URI; the constructor reads
     * from the view's current URI instead.
     */
    public void setDefaultValues(){
        ViewFilter filter = eview.getCurrentModeViewer().getProfilerURI().getFilter();
        
        page.setInitialValues(filter, store);
    }    
    
    protected void createButtonsForButtonBar(Composite parent) {
        // Created before the superclass adds OK and Cancel, so Apply comes first in the button
        // bar.
        createButton(parent, APPLY_ID, "Apply", false);
        
        super.createButtonsForButtonBar(parent);
    }
    
    
    protected void buttonPressed(int buttonId) {
        if (buttonId == APPLY_ID) {
            apply();
        } else {
            super.buttonPressed(buttonId);
        }
    }
    
    /**
     * Applies the edited filter to the view first, then lets the superclass close the dialog.
     */
    protected void okPressed() {
        apply();
        super.okPressed();
     }
    
    private void apply(){
        // Moves the editor values into the store. This must run before updateFilter, which reads
        // only the store.
        page.performOk();
        
        // Starting from the original filter each time keeps any fields the page does not set from
        // that filter.
        newFilter = new ViewFilter(filter);
        
        page.updateFilter(newFilter);
        
        eview.filterChanged(getFilterData());
    }
    
    public int open() {
        // A non-null shell means the dialog has already been created. In that case the store is
        // reseeded from the viewer's filter and performDefaults is run on the page before opening.
        if (getShell()!=null) {
            setDefaultValues();
            page.performDefaults();
        }
        return super.open();
    }
    
    public ViewFilter getFilterData(){
        return newFilter;
    }
}
