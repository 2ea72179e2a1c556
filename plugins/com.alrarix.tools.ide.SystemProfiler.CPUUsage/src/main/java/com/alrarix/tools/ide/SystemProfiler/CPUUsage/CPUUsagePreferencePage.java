/*
 * Preference page with two read-only combos, one for chart type and one for table data format;
 * each item carries its integer preference value as data stored under its label. The workbench
 * calls init first to attach the plugin's store. createContents then builds the widgets and
 * selects the items that match the stored ints. performOk writes the selected items' values back,
 * and performDefaults resets both keys in the store and reselects to match.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage;

import com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane.CPUUsageLabelProvider;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CPUUsagePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public CPUUsagePreferencePage() {
		super();
	}
	public CPUUsagePreferencePage(String title) {
		super(title);
	}
	public CPUUsagePreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}
	/**
	 * Created in createContents; the update, apply and select helpers use these combos, so those
	 * helpers must only run after the page contents exist.
	 */
	Combo chartFormatCombo;
	Combo tableFormatCombo;
	
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
        // Two columns place each label beside its combo.
        GridLayout layout = new GridLayout(2, false);
        composite.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(data);
		
        Label label = new Label(composite, SWT.NONE);
        data= new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        label.setLayoutData(data);
        label.setText("Chart Type:");					
         
        chartFormatCombo = new Combo(composite, SWT.READ_ONLY);
        chartFormatCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        chartFormatCombo.add("Area Chart");
        // The value is stored under the item's own text, so labels within one combo must stay
        // distinct or a later setData would replace an earlier item's value.
        chartFormatCombo.setData(chartFormatCombo.getItem(chartFormatCombo.getItemCount()-1), new Integer(12));
        chartFormatCombo.add("Line Chart");
        // Line Chart stores SWT.NONE, which is 0; selectComboItem matches stored ints against
        // these values exactly.
        chartFormatCombo.setData(chartFormatCombo.getItem(chartFormatCombo.getItemCount()-1), new Integer(SWT.NONE));
   
        label = new Label(composite, SWT.NONE);
        data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        label.setLayoutData(data);
        label.setText("Table Data Format:");					
        
        tableFormatCombo = new Combo(composite, SWT.READ_ONLY);
        tableFormatCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        tableFormatCombo.add("Time");
        tableFormatCombo.setData(tableFormatCombo.getItem(tableFormatCombo.getItemCount()-1), new Integer(CPUUsageLabelProvider.DISPLAY_TIME));
        tableFormatCombo.add("Percentage");
        tableFormatCombo.setData(tableFormatCombo.getItem(tableFormatCombo.getItemCount()-1), new Integer(CPUUsageLabelProvider.DISPLAY_PERCENT));
        tableFormatCombo.add("Time (Percentage)");
        tableFormatCombo.setData(tableFormatCombo.getItem(tableFormatCombo.getItemCount()-1), new Integer(CPUUsageLabelProvider.DISPLAY_TIME_PERCENT));
        tableFormatCombo.add("Percentage (Time)");
        tableFormatCombo.setData(tableFormatCombo.getItem(tableFormatCombo.getItemCount()-1), new Integer(CPUUsageLabelProvider.DISPLAY_PERCENT_TIME));
   
        // The selection is read from the store only after every item and its data exist; a stored
        // int that matches no item leaves the combo with nothing selected.
        updateUIFromPreferenceStore();
   
		return composite;
	}
    protected void updateUIFromPreferenceStore() {
    	IPreferenceStore store = getPreferenceStore();
    	// getPreferenceStore returns null until init or setPreferenceStore has run, and the combos
    	// then keep no selection.
    	if (store == null) {
    		return;
    	}
    	int chartType = store.getInt("cpuUsageChartType");
    	selectComboItem(chartFormatCombo, chartType);

    	int tableFormat = store.getInt("cpuUsageTableFormat");
    	selectComboItem(tableFormatCombo, tableFormat);
    }
    protected void performDefaults() {
        IPreferenceStore store = getPreferenceStore();
    	// setToDefault changes the store at once, before OK is pressed, so the refresh below reads
    	// the values the initializer registered.
    	store.setToDefault("cpuUsageChartType");
    	store.setToDefault("cpuUsageTableFormat");        
		updateUIFromPreferenceStore();
        super.performDefaults();
    }
    private boolean applyComboItem(IPreferenceStore store, Combo combo, String formatType) {
    	int index = combo.getSelectionIndex();
        // With no selection nothing is written, and performOk then returns false.
        if (index == -1) return false;
        
        // Looks up the Integer that createContents stored under the selected label.
        Integer value = (Integer) combo.getData(combo.getItem(index));
        
        store.setValue(formatType, value.intValue());
        return true;    	
    }
    public boolean performOk() {
        IPreferenceStore store = getPreferenceStore();
        // The chart type is written before the table format is checked, so a missing table
        // selection can leave the chart change already in the store.
        if (!applyComboItem(store, chartFormatCombo, "cpuUsageChartType")) return false;
        if (!applyComboItem(store, tableFormatCombo, "cpuUsageTableFormat")) return false;
        return super.performOk();
    }
    private void selectComboItem(Combo combo, int value) {
		// Clearing first means a value with no matching item leaves no stale selection; the loop
		// stops at the first item whose data equals the value.
		combo.deselectAll();
		for (int i=0;i<combo.getItemCount();i++) {
			Integer current = (Integer) combo.getData(combo.getItem(i));
			if (current.intValue() == value) {
				combo.select(i);
				break;
			}
		}    		
	}	
	public void init(IWorkbench workbench) {
		// Runs before createContents, so the store is present when the combos are first filled.
		setPreferenceStore(CPUUsagePlugin.getDefault().getPreferenceStore());
	}
}
