/*
 * Shows one IStatus as a fixed-size icon next to a wrapping Link, and offers an ErrorDialog when
 * the status carries more detail. The setters for default message, default error, details-link
 * flag and dialog title only store values; setStatus reads them each time it builds the text, so
 * set them before calling setStatus. setStatus also stores the status and its unaltered text,
 * which openErrorDialog later hands to the dialog when the link's anchor is clicked.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.ui.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class StatusBlock extends Composite {
	
	/**
	 * Starting preferred width of the wrapping link; it gives the text a width to wrap at instead
	 * of widening to one long line, and setWidthHint can replace it.
	 */
	private static final int WIDTH_HINT= 500;
	private Link statusLabel;
	private Label statusIcon;
	private IStatus status;
	private String defaultMessage;
	private String defaultError;
	private boolean showDetails = true;
	/**
	 * The message as given or taken from the status, before any default text replaces it and
	 * before the anchor markup is added; the dialog shows this text.
	 */
	private String statusText;

	private String detailsTitle = null;

	public StatusBlock(Composite parent, int style) {
		super(parent, style);
		// The block sets its own GridData, so its parent must use a GridLayout.
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		setLayout(new GridLayout(2, false));
		
		// The 16x16 hint keeps the icon column the same size even when the image is cleared to
		// null.
		statusIcon = new Label(this, SWT.NONE);
		GridData gd = new GridData();
		gd.widthHint = 16;
		gd.heightHint = 16;
		statusIcon.setLayoutData(gd);
		
		statusLabel = new Link(this, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = WIDTH_HINT;
		statusLabel.setLayoutData(gd);
		
		// A Link reports a selection only when an anchor is clicked, and the only anchor setStatus
		// adds is the details link.
		statusLabel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openErrorDialog();
			}
		});
		
	}
	
	/**
	 * Changes the GridData the constructor installed on the link; the cast depends on that object
	 * still being in place.
	 */
	public void setWidthHint(int widthHint) {
		GridData gd = (GridData) statusLabel.getLayoutData();
		gd.widthHint = widthHint;
		statusLabel.setLayoutData(gd);
	}
	
	public void setDefaultMessage(String message) {
		this.defaultMessage = message;
	}
	
	public void setDefaultError(String error) {
		this.defaultError = error;
	}
	
	public void setStatus(IStatus status) {
		setStatus(status, null);
	}
	
	public void setShowDetailsLink(boolean show) {
		showDetails = show;
	}
	
	public void setDetailsTitle(String title) {
		detailsTitle = title;
	}
	
	/**
	 * A null text means the status's own message is used. For example, an error status with an
	 * empty message, a default error of "Failed" and an attached exception shows the error icon
	 * and "Failed" followed by the details anchor.
	 */
	public void setStatus(IStatus status, String text) {
		this.status = status;
		
		// A null status blanks the text and removes the icon, which clears the display.
		if (status == null) {
			statusText = "";
			statusLabel.setText(statusText);
			statusIcon.setImage(null);
		} else {
			
			String message;
			if (text == null)
				message = status.getMessage();
			else 
				message = text;
			
			statusText = message;
				
			if (status.isOK()) {
				// The shared Status.OK_STATUS is swapped for the default message even when its own
				// message is not empty.
				if (defaultMessage != null && (message == null || message.length() == 0 || status == Status.OK_STATUS))
					message = defaultMessage;

				// The checkmark comes from the plug-in's image registry under this key, so the
				// Activator must have registered it there.
				statusIcon.setImage(Activator.getDefault().getImageRegistry().get("checkmark"));
			} else {
				if (defaultError != null && (message == null || message.length() == 0))
					message = defaultError;

				statusIcon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(
										ISharedImages.IMG_OBJS_ERROR_TSK));
				
				// The anchor is added only when there is more to show, that is an exception or
				// child statuses, and only if the details link is enabled.
				if (showDetails && (status.getException() != null || status.getChildren().length > 0))
					message += " <a>" + Messages.StatusBlock_details + "</a>";
			}
		
			statusLabel.setText(message);

		}
		
		// Lay out again because the new text can wrap onto a different number of lines and change
		// the block's height.
		layout(true);
	}
	
	public IStatus getStatus() {
		return status;
	}
	
	private void openErrorDialog() {
		// The mask lists child statuses of error, warning and info severity. The subclass builds
		// the detail list as soon as the dialog is created and hides the Details button, so the
		// list is always open.
		new ErrorDialog(getShell(), detailsTitle, statusText, status, IStatus.ERROR|IStatus.WARNING|IStatus.INFO) {
			
			@Override
			protected Control createContents(Composite parent) {
				Control control = super.createContents(parent);
				createDropDownList((Composite) control); 
				return control;
			}
			
			@Override
			protected boolean shouldShowDetailsButton() {
				return false;
			}
			
		}.open();
	}
}
