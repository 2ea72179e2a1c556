/*
 * A JFace dialog that edits analysis collection options through the working copy taken in the
 * constructor. createDialogArea builds four labelled text fields in a two-column grid and two
 * checkboxes below it, then fills all six from that working copy. okPressed writes the widget
 * values back into it before the dialog closes, and callers read the result through getOptions. On
 * cancel the widget values are never written back.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.launch;

import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AdvancedOptionsDialog extends Dialog {

    /**
     * Measured in dialog units, not pixels. A horizontal dialog unit is a quarter of the font's
     * average character width, so 200 units is about 50 average characters.
     */
    private final static int MIN_DLG_WIDTH = 200;

    private Text fMallocLib;

    private Text fErrorFile;

    private Text fTraceFile;

    private Text fLeaksFile;

    private Button fControlThread;

    private Button fShowDebugOutput;

    /**
     * Shared state of the dialog: read to fill the widgets when they are created and written from
     * them when OK is pressed.
     */
    private IAnalysisCollectionOptionsWorkingCopy fOptions;

    public AdvancedOptionsDialog(Shell shell, IAnalysisCollectionOptions options) {
        super(shell);
        // Edits go to the object that getWorkingCopy returns, not to the options argument itself.
        fOptions = options.getWorkingCopy();
    }

    /**
     * Holds the user's values only after OK was pressed; otherwise it keeps what the working copy
     * held when the dialog opened.
     */
    public IAnalysisCollectionOptions getOptions() {
        return fOptions;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.getString("AdvancedOptionsDialog.title")); //$NON-NLS-1$
    }

    /*
     * @see Dialog#createDialogArea
     */
    @Override
    protected Control createDialogArea(Composite composite) {
        // The superclass supplies a composite with the standard dialog margins and a one-column
        // grid layout, which stacks the group and both checkboxes vertically.
        Composite parent = (Composite) super.createDialogArea(composite);

        // --- Target group

        Group group = Util.createGroup(parent, Messages.getString("AdvancedOptionsDialog.targetSettingsGroup.label"), 1); //$NON-NLS-1$

        // The group stretches across the dialog width, takes any extra vertical space and is
        // centred within it.
        GridData groupGD = new GridData(GridData.FILL_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER);

        // The conversion depends on the dialog font, so the minimum width scales with font size
        // rather than being fixed in pixels.
        groupGD.widthHint = convertHorizontalDLUsToPixels(MIN_DLG_WIDTH);

        group.setLayoutData(groupGD);
        group.setFont(parent.getFont());

        Composite colGroup = new Composite(group, SWT.NONE);
        // Two columns pair each label with the text field created right after it, so label and
        // field creation must stay in this alternating order.
        GridLayout colLayout = new GridLayout(2, false);
        colGroup.setLayout(colLayout);
        colGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        colGroup.setFont(parent.getFont());

        Util.createLabel(colGroup, Messages.getString("AdvancedOptionsDialog.mallocLibrary.label")); //$NON-NLS-1$

        fMallocLib = Util.createText(colGroup, SWT.DEFAULT, null);
        fMallocLib.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                mallocLibChanged();
            }
        });

        Util.createLabel(colGroup, Messages.getString("AdvancedOptionsDialog.errorFile.label")); //$NON-NLS-1$

        fErrorFile = Util.createText(colGroup, SWT.DEFAULT, null);
        fErrorFile.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                errorFileChanged();
            }
        });

        Util.createLabel(colGroup, Messages.getString("AdvancedOptionsDialog.traceFile.label")); //$NON-NLS-1$

        fTraceFile = Util.createText(colGroup, SWT.DEFAULT, null);
        fTraceFile.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                traceFileChanged();
            }
        });

        Util.createLabel(colGroup, Messages.getString("AdvancedOptionsDialog.leaksFile.label")); //$NON-NLS-1$

        fLeaksFile = Util.createText(colGroup, SWT.DEFAULT, null);
        fLeaksFile.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                leakFileChanged();
            }
        });

        // Both checkboxes are added to the outer composite rather than the grid, so each takes a
        // full row below the group.
        fControlThread = Util.createCheckbox(parent, Messages.getString("AdvancedOptionsDialog.enableControlThread.label"), false); //$NON-NLS-1$

        fControlThread.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                controlThreadEnabledChanged();
            }
        });

        fShowDebugOutput = Util.createCheckbox(parent, Messages.getString("AdvancedOptionsDialog.enableDebugOutput.label"), false); //$NON-NLS-1$

        fShowDebugOutput.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                showDebugOutputChanged();
            }
        });

        // Must run after every widget above exists, because it sets a value on each field.
        updateUIFromOptions(fOptions);

        // Returns the composite passed in, not the dialog-area composite built above.
        return composite;
    }

    private void mallocLibChanged() {

    }

    private void errorFileChanged() {

    }

    private void traceFileChanged() {

    }

    private void leakFileChanged() {

    }

    final void controlThreadEnabledChanged() {
    }

    final void showDebugOutputChanged() {
    }

    @Override
    protected void okPressed() {

        // Has to happen before the superclass call, which closes the dialog and disposes the
        // widgets; reading their text afterwards would throw.
        updateOptionsFromUI(fOptions);

        super.okPressed();
    }

    private void updateUIFromOptions(IAnalysisCollectionOptions options) {
        // Text.setText rejects null, so each string getter must return a non-null value, even if
        // it is empty.
        fMallocLib.setText(options.getMemoryLibrary());
        fErrorFile.setText(options.getErrorFile());
        fTraceFile.setText(options.getTraceFile());
        fLeaksFile.setText(options.getLeaksFile());
        fControlThread.setSelection(options.isControlThreadEnabled());
        fShowDebugOutput.setSelection(options.isDebugOutputEnabled());
    }

    private void updateOptionsFromUI(IAnalysisCollectionOptionsWorkingCopy options) {
        // Field contents are copied verbatim, so an empty field becomes an empty string option.
        options.setMemoryLibrary(fMallocLib.getText());
        options.setErrorFile(fErrorFile.getText());
        options.setTraceFile(fTraceFile.getText());
        options.setLeaksFile(fLeaksFile.getText());
        options.enableControlThread(fControlThread.getSelection());
        options.enableDebugOutput(fShowDebugOutput.getSelection());
    }

}
