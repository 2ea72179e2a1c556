/*
 * Shows a warning dialog with a confirm button, whose text the caller supplies, followed by a
 * Cancel button. The message is drawn as an SWT Link, so clicking link text in it opens a fixed
 * page in the workbench's external browser. createMessageArea rebuilds the usual
 * image-plus-message layout by hand so that it can use the link widget in place of the plain
 * label.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.internal.ui.Activator;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

public class DeleteRIMKeyWarningDialog extends MessageDialog {

	public DeleteRIMKeyWarningDialog(Shell shell, String title, String message, String buttonText) {
		// The default index 0 makes the caller's button, not Cancel, the default button; the title
		// image is null.
		super(shell, title, null, message, MessageDialog.WARNING, new String[] {buttonText, IDialogConstants.CANCEL_LABEL}, 0);
	}
	
	@Override
	protected Control createMessageArea(Composite composite) {
		Image image = getImage();
		if (image != null) {
			imageLabel = new Label(composite, SWT.NULL);
			// Gives the image the label's background so it blends with the dialog colours.
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING)
				.applyTo(imageLabel);
		}
		if (message != null) {
			Link messageLabel = new Link(composite, getMessageLabelStyle());
			// The listener does not check which anchor was clicked, so every link in the message
			// opens the same page. If the browser cannot be obtained or the URL cannot be built,
			// the error is logged through Activator.error and the dialog stays open.
			messageLabel.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					IWebBrowser browser = null;
					try {
						browser = PlatformUI.getWorkbench().getBrowserSupport().
								getExternalBrowser();
						if (browser != null)
							browser.openURL(new URL("http://www.garrobex.com/go/codesigning")); //$NON-NLS-1$
					} catch (PartInitException e1) {
						Activator.error(e1);
					} catch (MalformedURLException e1) {
						Activator.error(e1);
					}
				}
			});
			messageLabel.setText(message);
			// The width hint is MINIMUM_MESSAGE_AREA_WIDTH converted from dialog units, so the
			// message never gets narrower than that. The -1 leaves the height free so the text can
			// wrap.
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING)
		    	.grab(true, false).hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH), -1)
		    	.applyTo(messageLabel);
		}
	
		// Returns the parent composite itself as the message area control, not the link.
		return composite;
	}
	
	

}
