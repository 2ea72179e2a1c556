/*
 * Extends the JFace error dialog with one clickable link beneath its message. The constructors
 * store the link text and a callback. createMessageArea adds the link to the message composite
 * built by the superclass, and a click routes through handleLink to the callback. The static open
 * methods build the dialog, show it, and return the instance so the caller can inspect it.
 */
package com.alrarix.tools.utils.ui.dialogs;

import com.alrarix.tools.utils.collect.Block;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class ErrorDialogWithLink extends ErrorDialog {

    /**
     * Status severities the dialog is shown for. INFO and OK are outside the mask, so ErrorDialog
     * does not display a status that has only those severities.
     */
    public static final int DEFAULT_DISPLAY_MASK = IStatus.WARNING 
        | IStatus.ERROR
        | IStatus.CANCEL;

    private String linkText;
    /**
     * Receives the clicked link's text once per click while the dialog is open.
     */
    private Block<? super String> linkHandler;

    public ErrorDialogWithLink(Shell shell,
                               String dialogTitle,
                               String dialogMessage,
                               String linkText,
                               IStatus status,
                               Block<? super String> linkHandler) {
        this(shell, dialogTitle, dialogMessage, linkText, status, DEFAULT_DISPLAY_MASK, linkHandler);
    }

    public ErrorDialogWithLink(Shell shell,
                               String dialogTitle,
                               String dialogMessage,
                               String linkText,
                               IStatus status,
                               int displayMask,
                               Block<? super String> linkHandler) {
        super(shell, dialogTitle, dialogMessage, status, displayMask);
        this.linkText = linkText;
        this.linkHandler = linkHandler;
    }

    public static ErrorDialogWithLink open(Shell shell,
                String dialogTitle,
                String dialogMessage,
                String linkText,
                IStatus status,
                Block<? super String> linkHandler) {
        return open(shell, dialogTitle, dialogMessage, linkText, status, DEFAULT_DISPLAY_MASK, linkHandler);
    }

    public static ErrorDialogWithLink open(Shell shell,
                                           String dialogTitle,
                                           String dialogMessage,
                                           String linkText,
                                           IStatus status,
                                           int displayMask,
                                           Block<? super String> linkHandler) {
        ErrorDialogWithLink result = new ErrorDialogWithLink(shell,
                                                             dialogTitle,
                                                             dialogMessage,
                                                             linkText,
                                                             status,
                                                             displayMask,
                                                             linkHandler);
        result.open();
        return result;
    }

    @Override
    protected Control createMessageArea(Composite parent) {
        // The superclass composite is reused so the link sits in the same layout as the message
        // text.
        Composite composite = (Composite) super.createMessageArea(parent);
        // create link
        Link link = new Link(composite, SWT.NONE);
        // Wrapping the whole text in one anchor without an href makes all of it clickable. SWT
        // then reports the link's own text as the event text, and that text is what reaches the
        // handler.
        link.setText("<a>" + linkText + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleLink(e.text);
            }
        });

        return composite;
    }

    /**
     * Subclasses can override this to react to the link; the default passes href straight to
     * linkHandler.
     */
    protected void handleLink(String href) {
        linkHandler.apply(href);
    }
}
