/*
 * Shows a title-area dialog with a path text field and a Browse button, and enables OK only while
 * the path names an existing file that ends in one of the configured extensions. fileName follows
 * the field, whether the user types a path or picks one with the picker. validate() recomputes the
 * OK state after each change, and getFileName returns the last value once the dialog closes.
 * Extensions are given without a leading dot, such as "txt".
 */
package com.alrarix.tools.utils.ui.dialogs;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog that lets the user select a file.
 * 
 */
public class FileSelectionDialog extends TitleAreaDialog {

    private final String message;
    private final String title;
    private final String shellTitle;

    private final String browseDialogTitle;
    private final String[] browseFileExtensions;
    
    /**
     * Stays null until the user types a path or picks a file, which keeps OK disabled.
     */
    private String fileName;
    private Text fileText;

    
    public FileSelectionDialog(Shell shell, String shellTitle, String title, String message, String browseDialogTitle, String[] browseFileExtensions) {
        super(shell);
        this.shellTitle = shellTitle;
        this.title = title;
        this.message = message;
        this.browseDialogTitle = browseDialogTitle;
        this.browseFileExtensions = browseFileExtensions;
        this.setHelpAvailable(false);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // A null shell title keeps the default shell text.
        if (shellTitle != null) {
            newShell.setText(shellTitle);
        }
    }

    @Override
    protected Control createContents(Composite parent) {
        Control c = super.createContents(parent);
        // validate needs the OK button, which exists only after super.createContents has built the
        // button bar, so the check runs here and not in createDialogArea.
        validate();
        return c;
    }

    protected Control createDialogArea(Composite parent) {
        setTitle(title);
        setMessage(message);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // File selector.
        fileText = new Text(composite, SWT.BORDER);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        fileText.setLayoutData(gridData);
        fileText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fileName = fileText.getText();
                validate();
            }
        });

        Button button = new Button(composite, SWT.NONE);
        button.setText("Browse...");
        button.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog filePicker = new FileDialog(getShell(), SWT.OPEN);
                filePicker.setFilterExtensions(new String[] {concatenateFileExtensions(browseFileExtensions)});
                filePicker.setText(browseDialogTitle);
                String picked = filePicker.open();
                if (picked != null) {
                    fileName = picked;
                    // setText also fires the modify listener, which stores the same text again and
                    // revalidates.
                    fileText.setText(fileName);
                    validate();
                }
            }
        });

        return composite;
    }

    private void validate() {
        boolean valid = false;
        if (fileName != null) {
            // Example: with extensions {"xml"}, an existing "/tmp/a.xml" is valid, "/tmp/a.XML" is
            // not because endsWith is case-sensitive, and a path that does not exist is never
            // valid.
            File f = new File(fileName);
            if (f.exists()) {
                for (int i = 0; i < browseFileExtensions.length; i ++) {
                    if (fileName.endsWith("." + browseFileExtensions[i])) {
                        valid = true;
                        break;
                    }
                }
            }
        }
        getButton(IDialogConstants.OK_ID).setEnabled(valid);
    }

    public String getFileName() {
        return fileName;
    }

    private static String concatenateFileExtensions(String[] exts) {
        // Example: {"c", "h"} gives "*.c;*.h", a single filter entry under which the picker shows
        // both kinds together; an empty array gives "".
        StringBuilder sb = new StringBuilder();
        int total = exts.length;
        for (int i = 0; i < total; i++) {
            sb.append("*.").append(exts[i]);
            if (i < total - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }
}
