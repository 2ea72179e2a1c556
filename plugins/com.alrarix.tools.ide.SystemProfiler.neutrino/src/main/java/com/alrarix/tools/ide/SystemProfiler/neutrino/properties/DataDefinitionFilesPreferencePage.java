/*
 * Lets the user pick one workspace file that defines user event data formatting, and stores that
 * choice as a setting. createContents builds a text field and a Browse button and fills the field
 * from the stored setting; the Browse handler opens a workspace tree dialog and copies the chosen
 * file's full path into the field. performApply reads the field, stores it with input type 0,
 * passes the path to the shared extractor manager and warns that open logs are unaffected;
 * performOk runs the same steps. The text field is created in createContents, so the apply and
 * defaults handlers rely on that having run first.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.properties;

import com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter.ExtendedEventDataExtractorManager;
import com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter.UserEventUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

public class DataDefinitionFilesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Returned by the browse dialog's validator for every rejected selection.
	 */
	final IStatus ERROR_STATUS = new Status(IStatus.ERROR,"com.alrarix.tools.ide.SystemProfiler.core",IStatus.ERROR,"Invalid selection",null);

	public void init(IWorkbench workbench) {
	}

	
	Text fileLocation;
	Button fileLocationButton;
	
	protected Control createContents (Composite parent)
	{
		Composite container = new Composite(parent,SWT.NONE);
        container.setLayout(new FillLayout());
        container.setLayoutData(new GridData(GridData.FILL_BOTH|GridData.HORIZONTAL_ALIGN_FILL|GridData.VERTICAL_ALIGN_FILL));
        
        Group group = new Group(container,SWT.NONE);
        group.setText("User Event Data Formatting");
        group.setLayout(new GridLayout(1,true));
        
        // File location row
        Composite composite2 = new Composite(group,SWT.NONE);
        // Two columns put the text field and the Browse button on one row, and only the text field
        // takes the extra width.
        composite2.setLayout(new GridLayout(2,false));
        composite2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        fileLocation = new Text(composite2,SWT.BORDER);
        fileLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fileLocationButton = new Button(composite2,SWT.NONE);
        fileLocationButton.setText("Browse...");
        fileLocationButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		handleFileBrowseSelected();
        	}
        });
        
        // initialize the value field from the stored settings
        int type = UserEventUtil.getUserDataDefinitionInputType(null);
        String value = UserEventUtil.getUserDataDefinitionValue(null);
        // Only input type 0 fills the field; any other stored type, or a null value, leaves it
        // empty, and the next apply replaces that stored type with 0.
        if (type == 0 && value != null) {
        	fileLocation.setText(value);
        }
		return container;
	}
	
	protected void handleFileBrowseSelected() {
        WorkbenchLabelProvider labelProvider = new WorkbenchLabelProvider();
        WorkbenchContentProvider contentProvider = new WorkbenchContentProvider();
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), labelProvider, contentProvider);
        dialog.setTitle("Select a file");
        dialog.setMessage("Select event definition file");
        dialog.setAllowMultiple(false);
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
        // The dialog enables OK only for exactly one selected element that is a file; folders,
        // projects, and empty or multiple selections get ERROR_STATUS.
        dialog.setValidator(new ISelectionStatusValidator() {
            public IStatus validate(Object[] selection) {
                if (selection == null || selection.length != 1) return ERROR_STATUS; 
                if (!(selection[0] instanceof IFile)) return ERROR_STATUS;
                return Status.OK_STATUS;
            }
        });
        
        int result = dialog.open();
        // Cancel or close leaves the text field as it was.
        if (result != ElementTreeSelectionDialog.OK) return;
        // The cast holds because the validator accepts nothing but a single IFile.
        IResource res = (IResource) dialog.getFirstResult();
        IPath fullPath = res.getFullPath();
        // The full path is workspace-relative and starts with the project name, e.g. file defs.xml
        // in project p gives "/p/defs.xml".
        String fullPathString = fullPath.toString();
        fileLocation.setText(fullPathString);
	}
	
	protected void handleInlineEdit() {
	}
	
	protected void performApply() {
		// The input type is fixed at 0, the same type createContents requires before it shows the
		// stored value.
		int displayIndex = 0 ; 
		int inputType = displayIndex;
		// Trimming stores "  /p/defs.xml " as "/p/defs.xml"; an empty field is stored and passed
		// on as an empty string.
		String value = fileLocation.getText().trim();
		UserEventUtil.setUserDataDefinitionInput(null, inputType, value);
		// update the extractors 
		ExtendedEventDataExtractorManager.INSTANCE.updateExtractors(value);
		// Shown on every apply, including the one performOk triggers.
		MessageDialog.openInformation(this.getShell(), "Next Open", "Changes won't apply until log files are re-opened");
	}
	
	public boolean performOk() {
		performApply();
		// Returning true lets the preference dialog close once the apply steps finish.
		return true;
	}
	
	protected void performDefaults() {
		// Writes the reset straight to storage with type 0 and a null value, without waiting for
		// apply and without updating the extractor manager.
		UserEventUtil.setUserDataDefinitionInput(null, 0, null);
		fileLocation.setText("");
	}

}
