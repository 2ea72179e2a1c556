/*
 * Warns that a target has no debug token and, with two radio buttons below the message, asks
 * whether to create a new token or import one. The chosen option is tracked in the action field as
 * the radios change, and callers read it through getAction after the dialog closes. This choice is
 * separate from the OK or Cancel return code of open.
 */
package com.alrarix.tools.bbt.ui.targets;

import com.alrarix.tools.bbt.core.targets.ITarget;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DebugTokenNotFoundDialog extends MessageDialog {

    public enum Action {
        CREATE,
        IMPORT
    }

    /**
     * CREATE by default, matching the create radio, which starts selected; if the user never
     * touches the radios, getAction returns CREATE.
     */
    private DebugTokenNotFoundDialog.Action action = DebugTokenNotFoundDialog.Action.CREATE;

    protected DebugTokenNotFoundDialog(Shell shell, ITarget target) {
        // The message binds the target's name into a bundled string. The buttons are OK and
        // Cancel, and index 0 makes OK the default button.
        super(shell, Messages.SigningUIUtils_noDebugTokenForDevice, null, NLS.bind(
                Messages.SigningUIUtils_noDebugTokenForDeviceCreateOneQuestion, target.getName()), WARNING, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final Button createButton = new Button(composite, SWT.RADIO);
        createButton.setText(Messages.DebugTokenNotFoundDialog_createNewOption);
        createButton.setSelection(true);
        final Button importButton = new Button(composite, SWT.RADIO);
        importButton.setText(Messages.DebugTokenNotFoundDialog_importOption);

        // One listener serves both radios. It checks both buttons' states rather than the event
        // source, so after any radio event action matches whichever radio is now selected.
        SelectionAdapter selectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (createButton.getSelection()) {
                    action = DebugTokenNotFoundDialog.Action.CREATE;
                } else if (importButton.getSelection()) {
                    action = DebugTokenNotFoundDialog.Action.IMPORT;
                }

            }
        };

        createButton.addSelectionListener(selectionListener);
        importButton.addSelectionListener(selectionListener);

        return composite;
    }

    public DebugTokenNotFoundDialog.Action getAction() {
        return action;
    }
}
