package com.alrarix.tools.bbt.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * A {@link MessageDialog} with a link below the message.
 */
public abstract class AbstractMessageDialogWithLink extends MessageDialog {

    private String linkText;

    /**
     * Construct a message dialog with a link 
     * 
     * @param shell
     * @param dialogTitle
     * @param dialogMessage
     * @param dialogImageType
     * @param linkText
     */
    public AbstractMessageDialogWithLink(Shell shell, String dialogTitle, String dialogMessage, int dialogImageType, String linkText) {
        // Only an OK button, index 0 as default; no title image.
        super(shell, dialogTitle, null, dialogMessage, dialogImageType, new String[] { IDialogConstants.OK_LABEL }, 0); // ok is the default
        this.linkText = linkText;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // Added after the message area, so it appears below the message.
        Link link = new Link(composite, SWT.NONE);
        // The whole text becomes one anchor; linkText goes in as-is, so any markup in it is parsed
        // by the Link too.
        link.setText("<a>" + linkText + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleLink(e);
            }
        });
        return composite;
    }

    /** The link action. */
    protected abstract void handleLink(SelectionEvent event);
}
