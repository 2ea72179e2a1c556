/*
 * Backs a preference text field with a Browse button that opens a FileSelectionAdvancedDialog
 * seeded with the current text; subclasses may supply a different dialog, and the stored path can
 * be read back as a File through PathSelector.
 */
package com.alrarix.tools.utils.ui.preferences;

import com.alrarix.tools.utils.ui.dialogs.FileSelectionAdvancedDialog;

import java.io.File;

import org.eclipse.jface.preference.StringButtonFieldEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public class FileBrowseFieldEditor extends StringButtonFieldEditor {
    /**
     * Kept from the constructor so setEnabled can reach the controls; it stays null when the
     * protected no-argument constructor is used.
     */
    private Composite parent;

    @Override
    protected String changePressed() {
        FileSelectionAdvancedDialog fd = createFileSelectionAdavncedDialog();
        fd.setInitial(getStringValue());
        if (fd.open() == Window.OK) {
            return fd.getStringValue();
        }
        // Returning null on cancel leaves the field's current value unchanged.
        return null;
    }

    protected FileSelectionAdvancedDialog createFileSelectionAdavncedDialog() {
        return new FileSelectionAdvancedDialog(getShell());
    }

    public File getFile() {
        return PathSelector.getFile(getStringValue());
    }

    protected FileBrowseFieldEditor() {
    }

    public FileBrowseFieldEditor(String name, String labelText, Composite parent) {
        super(name, labelText, parent);
        this.parent = parent;
        setChangeButtonText("Browse...");
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled, parent);
        getTextControl(parent).setEnabled(enabled);

    }
}
