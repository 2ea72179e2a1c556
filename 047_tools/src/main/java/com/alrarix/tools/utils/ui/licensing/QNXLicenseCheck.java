/*
 * Checks a license before UI work and builds a placeholder block for unlicensed cases.
 * isValid(Shell) calls the no-argument check and, on failure, shows the license error description
 * in a dialog only the first time, using a static counter shared by all callers.
 */
package com.alrarix.tools.utils.ui.licensing;

import com.alrarix.tools.utils.license.QNXLicenseNew;
import com.alrarix.tools.utils.ui.core.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class QNXLicenseCheck {
	/**
	 * Stays at 1 after the first dialog, so later failed checks return false silently.
	 */
	private static int nagCount = 0;

	public static boolean isValid( Shell shell ) {
		boolean valid = isValid();
		if( !valid ) {
			if (nagCount == 0) {
				String licMessage = QNXLicenseNew.getErrorDescription();
				MessageDialog.openInformation( shell, "Licensing Issue", licMessage );
				nagCount++;
			}
		}
		return valid;
	}
	
	public static boolean isValid() {
		QNXLicenseNew licenseServer = QNXLicenseNew.getInstance();
		// A missing license instance counts as invalid rather than throwing.
		return licenseServer == null ? false : licenseServer.isValid();
	}

	public static Composite createNoLicensingBlock( Composite parent ) {
		Group container = new Group( parent, SWT.NONE );
		container.setLayout( new FillLayout() );		
		Label label = new Label( container, SWT.NONE );
		label.setText( getStandardDiagnosticMessage() );
		return container;
	}
	
	public static String getStandardDiagnosticMessage() {
		return Messages.getString( "LicenseDiagnosticMessage.label" );
	}
}
