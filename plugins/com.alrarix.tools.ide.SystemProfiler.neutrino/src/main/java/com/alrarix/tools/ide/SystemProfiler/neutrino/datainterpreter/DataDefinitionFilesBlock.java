package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * A text field and Browse button for choosing the user event data definition file. The path field
 * mirrors the text field.
 */
public class DataDefinitionFilesBlock
{
    /**
     * Returned by the dialog validator so OK stays disabled until exactly one file is selected.
     */
    private static final IStatus ERROR_STATUS = new Status(IStatus.ERROR, "com.alrarix.tools.ide.SystemProfiler.core", 4,
            "Invalid selection", null);
    
    String path;
    Text fileLocation;
    Button fileLocationButton;
    
    /**
     * Must run before the other methods, because they all dereference fileLocation.
     */
    public void fillComposite(Composite aParent) {
        // set up a composite to contain the user defined input group
        Composite inputComposite = new Composite(aParent, SWT.NONE);
        
        inputComposite.setLayout(new FillLayout());
        inputComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // initialize the user defined input group
        Group c = new Group(inputComposite, SWT.NONE);
        c.setText("User Event Data Formatting");

        // top level composite to contain the text field/file picker
        
        c.setLayout(new GridLayout(1, true));
        c.setBackground(aParent.getBackground());

        // add a contained composite group for the text field and button
        inputComposite = new Composite(c, SWT.NONE);
        inputComposite.setLayout(new GridLayout(2, false));
        inputComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
        inputComposite.setBackground(aParent.getBackground());

        // create the location field
        fileLocation = new Text(inputComposite, SWT.BORDER);
        fileLocation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
        fileLocation.addModifyListener(new ModifyListener() {

            // This fires on every change, including setText calls, so path always tracks the
            // field.
            public void modifyText(ModifyEvent event) {
                path = fileLocation.getText();
            }
        });

        // create the 'browse' button and corresponding handler
        fileLocationButton = new Button(inputComposite, SWT.NONE);
        
        fileLocationButton.setText("Browse...");
        
        fileLocationButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                handleFileBrowseSelected();
            }
        });
    }
    
    protected void handleFileBrowseSelected() {
        WorkbenchLabelProvider labelProvider = new WorkbenchLabelProvider();

        // create the dialog that the user will navigate to find the file
        WorkbenchContentProvider contentProvider = new WorkbenchContentProvider();
        
        // The tree covers the whole workspace root, sorted by name.
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(fileLocation.getShell(), labelProvider, contentProvider);
        
        dialog.setTitle("Select a file");
        dialog.setMessage("Select event definition file");
        dialog.setAllowMultiple(false);
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));

        dialog.setValidator(new ISelectionStatusValidator() {
            public IStatus validate(Object[] selection) {
                // Only a single IFile is accepted; folders, projects and multiple selections are
                // rejected.
                if (selection == null || selection.length != 1)
                    return ERROR_STATUS;
                else if (!(selection[0] instanceof IFile))
                    return ERROR_STATUS;
                return Status.OK_STATUS;
            }
        });

        // Cancelling leaves the field and path unchanged. On OK, the workspace full path is
        // stored, not a file system location.
        if (dialog.open() != Window.OK)
            return;

        // we've made a selection so proceed
        String resource = ((IResource) dialog.getFirstResult()).getFullPath().toString();
        
        // store the resource path
        fileLocation.setText(resource);
        
        // synch internal path to the setting
        path = resource;
    }
    
    /**
     * Only input type 0 with a non-null value is loaded. Anything else empties the field and path.
     */
    public void initializeUsingResource(IResource aResource) {
        int inputType = UserEventUtil.getUserDataDefinitionInputType(aResource);
        String path = null;
        
        path = UserEventUtil.getUserDataDefinitionValue(aResource);
        // input type 0 is a user defined file
        if (inputType == 0 && path != null) {
            fileLocation.setText(path);
            this.path = path;
        }
        else {
            fileLocation.setText("");
        }
    }
    
    /**
     * Always writes input type 0 with the trimmed text. Nothing is written once the text widget is
     * disposed.
     */
    public void persistToResource(IResource aResource) {
        int inputType = 0;
        
        if (!fileLocation.isDisposed()) {            
            // persist this as a file
            UserEventUtil.setUserDataDefinitionInput(aResource, inputType, fileLocation.getText().trim());
        }
    }
    
    public Shell getShell()
    {
        return fileLocation.getShell();    
    }
}
