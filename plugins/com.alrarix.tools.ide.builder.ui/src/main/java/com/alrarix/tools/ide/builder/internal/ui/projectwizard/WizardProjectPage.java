/*
 * Lets the user pick one file, by typing a path or by choosing it with Browse, and tracks whether
 * the page is complete. The page registers itself as the listener for both the text field's Modify
 * events and the button's Selection events, so every edit or Browse choice goes through
 * handleEvent. handleEvent then revalidates the page and refreshes the wizard buttons.
 * createControl must run before any other method, because the widgets are created there.
 */
package com.alrarix.tools.ide.builder.internal.ui.projectwizard;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Single-file page. It is complete only while the text field names an existing regular file.
 */
public class WizardProjectPage extends WizardPage implements Listener {
    private Button    browse;
    private Text    filename;
    
    public WizardProjectPage(String name) {
        super(name);
    }
    
    /**
     * Uses isFile, so a directory or a missing path fails the same way. The error message is
     * cleared only on success.
     */
    private boolean validateFilename() {
        File file = new File(filename.getText());
        if (file.isFile()) {
            setErrorMessage(null);
            setPageComplete(true);
            return true;
        } else {
            // An empty field makes the page incomplete but sets no new error message.
            if ( filename.getText().length() > 0 )
                setErrorMessage(filename.getText() + " does not exist.");
        }
        setPageComplete(false);
        return false;
    }
    
    public void handleEvent(Event event) {        
        Widget source = event.widget;    
        if (source == browse) {
            FileDialog d = new FileDialog(getShell());
            // A cancelled dialog keeps the text. setText fires Modify, which calls handleEvent
            // again.
            if (d.open() != null)
                filename.setText(d.getFilterPath() + File.separatorChar + d.getFileName());            
        }
        // validateFilename has already set completion, so this sets the same value again.
        setPageComplete(validateFilename());	
	    // Refreshes the Next and Finish buttons, because completion may have changed.
	    getWizard().getContainer().updateButtons();
    }
    
    /**
     * Lays out three columns: a label, a text field that takes the spare width, and Browse aligned
     * to the end.
     */
    public void createControl(Composite parent) {
        Composite panel = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        panel.setLayout(layout);
        Label label = new Label(panel, SWT.NULL);
        label.setText("Buildfile:");
        label.setAlignment(SWT.RIGHT);

        filename = new Text(panel, SWT.BORDER | SWT.SINGLE);
        filename.setText("");
        GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.grabExcessHorizontalSpace = true;
        filename.setLayoutData(gdata);
        filename.addListener(SWT.Modify, this);
                
        browse = new Button(panel, SWT.PUSH);
        browse.setText("Browse...");
        browse.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        browse.addListener(SWT.Selection, this);
              
        setControl(panel);
    }
    
    /**
     * Builds the File from whatever text is present, even if it is empty or invalid, so callers
     * should check isPageComplete first.
     */
    public File inputFile() {
        return new File(filename.getText());
    }
}
