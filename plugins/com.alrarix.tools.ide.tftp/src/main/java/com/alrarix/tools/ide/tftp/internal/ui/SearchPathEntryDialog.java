/*
 * Dialog that collects one search path string, typed by hand or filled in from a workspace folder
 * picker, a native directory picker or the string variable picker. Every edit of the text field
 * runs updateOKButton, which copies the text into fResult and enables OK only for non-blank text.
 * createButtonBar runs the same check once the OK button exists, so the dialog opens with OK
 * disabled. After open returns OK, callers read the path through getResult. It still works once
 * the widgets are disposed because it returns the copied string rather than reading the text
 * widget.
 */
package com.alrarix.tools.ide.tftp.internal.ui;

import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

public class SearchPathEntryDialog extends Dialog
{
    /**
     * The text widget used to show the resulting string
     */
    private Text fResultText;

    /**
     * The button widgets used to show the various dialog choices
     */
    private Button fWorkspaceBrowse;

    private Button fFileBrowse;

    private Button fVariables;

    /**
     * The dialog's return value
     */
    private String fResult;

    protected SearchPathEntryDialog(Shell parentShell) {
        super(parentShell);
    }

    protected void configureShell(Shell newShell) {
        newShell.setText( "Add New Search Path" );
        super.configureShell(newShell);
    }
    
    protected Control createDialogArea(Composite parent) {
        // super returns the standard margin-filled composite; the rest of the area is built inside
        // a nested two-column grid whose columns may differ in width, so the text column and the
        // button column size independently.
        parent = (Composite) super.createDialogArea(parent);

        parent = ControlFactory.createCompositeEx(parent, 2, true, GridData.FILL_HORIZONTAL);
        ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
        
        Label label = new Label(parent, SWT.NONE);
        label.setText( "Enter File Search Path:");
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));

        // Create composite to hold buttons
        Composite buttonParent = ControlFactory.createCompositeEx(parent, 1, true, GridData.FILL_HORIZONTAL);
        ((GridLayout) buttonParent.getLayout()).makeColumnsEqualWidth = false;
        GridData data = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.HORIZONTAL_ALIGN_END
                | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        // The button column spans two rows, so the buttons sit beside both the label row and the
        // row that follows, where the text field lands in the first column.
        data.verticalSpan = 2;
        buttonParent.setLayoutData(data);
        buttonParent.setFont(parent.getFont());
        
        // Text field holding the search path
        fResultText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        // The width is given as 200 dialog units, so the field scales with the dialog font instead
        // of being a fixed pixel count.
        data.widthHint= convertHorizontalDLUsToPixels(200);
        fResultText.setLayoutData(data);

        // Fires on every keystroke and also on the setText and insert calls made by the three
        // buttons, so a picked path refreshes fResult and the OK state too.
        fResultText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateOKButton();
            }
        });

        // Create buttons
        fWorkspaceBrowse= new Button(buttonParent, SWT.PUSH);
        fWorkspaceBrowse.setText("Browse &Workspace...");
        fWorkspaceBrowse.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        fFileBrowse= new Button(buttonParent, SWT.PUSH);
        fFileBrowse.setText("Browse &Filesystem...");
        fFileBrowse.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));  

        fVariables= new Button(buttonParent, SWT.PUSH);
        fVariables.setText("&Variable...");
        fVariables.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));  

        // Add button listeners
        fWorkspaceBrowse.addSelectionListener(
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e) 
                {
                    // Only containers (the workspace root, projects and folders) pass, so files
                    // never appear and the chosen element can be cast to IResource below.
                    ViewerFilter filter = new ViewerFilter() {
                        public boolean select(Viewer viewer, Object parentElement, Object element) {
                            if(element instanceof IContainer)
                                return true;
                            return false;
                        }
                    };

                    ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());

                    dialog.setTitle("");    
                    dialog.setMessage("");    
                    dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
                    dialog.addFilter(filter);
                    dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));    
                    int buttonId= dialog.open();
                    // Cancel or an empty selection leaves the current text unchanged.
                    if (buttonId == IDialogConstants.OK_ID && dialog.getFirstResult() != null) {
                        IResource resource = (IResource)dialog.getFirstResult();
                        String arg= resource.getFullPath().toString();
                        // The workspace-relative path is stored as a variable expression rather
                        // than an absolute location; for example, folder /proj/images becomes
                        // ${workspace_loc:/proj/images}, which resolves against wherever the
                        // workspace lives.
                        String fileLoc= VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression("workspace_loc", arg);      //$NON-NLS-1$
                        fResultText.setText(fileLoc);
                    }
                }
            }
        );

        fFileBrowse.addSelectionListener(
            new SelectionAdapter() 
            {
                public void widgetSelected(SelectionEvent e) 
                {
                    DirectoryDialog dialog= new DirectoryDialog(getShell());
                    dialog.setMessage("Choose the directory to add to the search path.");
                    // A null return leaves the text untouched; otherwise the absolute directory
                    // path replaces the whole text.
                    String filePath = dialog.open();
                    if (filePath != null) {
                        fResultText.setText( filePath );
                    }
                }
            }
        );

        fVariables.addSelectionListener(
            new SelectionListener() 
            {
                public void widgetSelected(SelectionEvent e) 
                {
                    StringVariableSelectionDialog dialog = new StringVariableSelectionDialog( getShell() );
                    dialog.open();
                    // Unlike the two browse buttons, the chosen expression is inserted at the
                    // caret, replacing any selected text, so it can be combined with text already
                    // typed around it.
                    String variable = dialog.getVariableExpression();
                    if (variable != null) {
                        // insert the variable expression into the text field
                        fResultText.insert(variable);
                    }
                }

                public void widgetDefaultSelected(SelectionEvent e) 
                {
                }
            }
        );

        return parent;
    }

    /**
     * fResult is assigned only here, so it always mirrors the last text seen by the modify
     * listener. getButton finds the OK button only after createButtonBar has built it, which is
     * why the first call comes from createButtonBar.
     */
    protected void updateOKButton() {
        Button okButton = getButton(IDialogConstants.OK_ID);
        fResult = fResultText.getText();
        okButton.setEnabled(isValid(fResult));
    }

    /**
     * Blank means empty after trimming, so "   " keeps OK disabled while " /tmp " is accepted and
     * returned with its spaces intact.
     */
    protected boolean isValid(String text) {
        if (text.trim().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The button bar is created after createDialogArea, so this is the first point where the OK
     * button exists; checking here disables OK for the initially empty field.
     */
    protected Control createButtonBar(Composite parent) {
        Control control = super.createButtonBar(parent);
        updateOKButton();
        return control;
    }

    /**
     * Null only if the dialog area was never built. Otherwise it returns the last text of the
     * field even when the user cancelled, so callers check the open return code first.
     */
    public String getResult()
    {
        return fResult;
    }
}
