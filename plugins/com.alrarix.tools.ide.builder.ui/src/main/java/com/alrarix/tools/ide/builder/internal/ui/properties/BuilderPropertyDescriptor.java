/*
 * Supplies property-sheet cell editors for builder image properties, picked by a type code: plain
 * text, a combo box over a fixed option list, or a text field with a file-chooser button. Callers
 * build the descriptor, then call setType and setReadOnly before the property sheet calls
 * createPropertyEditor, because both settings are read only when an editor is created. Combo
 * values pass as option strings, and file paths under the workspace root are stored with a leading
 * WORKSPACE token in place of the root.
 */
package com.alrarix.tools.ide.builder.internal.ui.properties;

import com.alrarix.tools.utils.ui.controls.DialogTextCellEditor;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class BuilderPropertyDescriptor extends PropertyDescriptor {
    public static final int EDIT_TYPE = 1;
    public static final int COMBO_TYPE = 2;
    public static final int FILEDIALOG_TYPE = 3;
    /**
     * Chosen editor kind; starts as EDIT_TYPE, and any value other than the three constants makes
     * createPropertyEditor throw.
     */
    private int type;
    String[] opts;
    /**
     * Read only by the combo editor, where it adds SWT.READ_ONLY so the user cannot type a value
     * outside the option list.
     */
    private boolean read_only = false;

    /**
     * Only the combo case reads opts, so text and file-dialog descriptors can pass null.
     */
    public BuilderPropertyDescriptor(Object id, String displayName, String[] opts) {
        super(id, displayName);
        this.type = EDIT_TYPE;
        this.opts = opts;
    }

    public CellEditor createPropertyEditor(Composite parent) {
        CellEditor editor;

        switch (type) {
        case EDIT_TYPE:
            editor = new TextCellEditor(parent);
            break;
        case COMBO_TYPE:
            // The combo works on option strings rather than indices: the two overrides translate
            // between the string the property source holds and the index the base editor stores.
            editor = new ComboBoxCellEditor(parent, opts, SWT.DROP_DOWN | (read_only ? SWT.READ_ONLY : 0)) {
                protected void doSetValue(Object value) {
                    int nValue = 0;

                    // Find the selected option
                    while (nValue < opts.length && !opts[nValue].equals(value))
                        ++nValue;

                    // A value not in the list maps to index -1; with options {"No","Yes"}, "Yes"
                    // gives 1 and "Maybe" gives -1.
                    super.doSetValue(new Integer((nValue < opts.length) ? nValue : -1));
                }

                protected Object doGetValue() {
                    int nValue = ((Integer) super.doGetValue()).intValue();
                    // Index -1 means no option is selected, so the text typed into the editable
                    // combo is returned instead, which is how free entries reach the property
                    // source.
                    if (nValue >= 0)
                        return opts[nValue];
                    else
                        return ((CCombo) getControl()).getText();
                }
            };
            break;
        case FILEDIALOG_TYPE:
            editor = new DialogTextCellEditor(parent) {
                // The initializer sets both to the workspace root location; lastDir then follows
                // the folder of the most recently chosen file.
                private String workspaceDir;
                private String lastDir;
                { workspaceDir = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString(); lastDir = workspaceDir; };

                protected Object openDialogBox(Control cellEditorWindow) {
                    String selectedFile = (String) getValue();
                    // Expand the stored form to an absolute path by replacing the nine-character
                    // WORKSPACE token with the workspace root.
                    if (selectedFile.startsWith("WORKSPACE"))
                        selectedFile = new StringBuffer(workspaceDir).append(selectedFile.substring(9)).toString();
                    FileDialog dialog = new FileDialog(cellEditorWindow.getShell(), SWT.OPEN);
                    dialog.setFilterExtensions(new String[] { "*.*" });
                    if (lastDir != null)
                        dialog.setFilterPath(lastDir);
                    if (selectedFile.length() > 0) {
                        File current = new File(selectedFile);
                        if (current.getParent() != null)
                            dialog.setFilterPath(current.getParent());
                        dialog.setFileName(current.getName());
                    }
                    // open returns null when the dialog is cancelled, and that null is returned
                    // unchanged.
                    selectedFile = dialog.open();
                    if (selectedFile != null) {
                        selectedFile = selectedFile.replace(File.separatorChar, '/');
                        // Separators are unified to '/' so the prefix test against the
                        // slash-separated workspaceDir can match; lastDir keeps the trailing
                        // slash, so /ws/a/ipl.bin gives /ws/a/.
                        int nPos = selectedFile.lastIndexOf('/');
                        if (nPos > 0)
                            lastDir = selectedFile.substring(0, nPos + 1);
                        // Paths inside the workspace are stored relative to it, so /ws/a/ipl.bin
                        // with root /ws becomes WORKSPACE/a/ipl.bin.
                        if (selectedFile.startsWith(workspaceDir))
                            selectedFile = new StringBuffer("WORKSPACE").append(selectedFile.substring(workspaceDir.length())).toString();
                    }
                    return selectedFile;
                }
            };
            break;
        default:
            throw new IllegalArgumentException("Illegal type of cell editor"); //$NON-NLS-1$
        }
        return editor;
    }

    public void setReadOnly(boolean b) {
        this.read_only = b;
    }

    public void setType(int nType) {
        this.type = nType;
    }

}
