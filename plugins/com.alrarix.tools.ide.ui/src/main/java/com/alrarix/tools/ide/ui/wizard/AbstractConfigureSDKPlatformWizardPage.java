/*
 * Base for the pages of the SDK platform configuration wizard. It builds each page's root
 * composite, a one-column grid that subclasses reuse through the protected composite field, and
 * supplies spacer helpers. Finishing runs the subclass's finish hook inside a progress dialog. A
 * non-OK status from that hook, or an exception it throws, is shown in an error dialog and logged.
 * createControl must run before a subclass adds widgets, since it creates the composite they
 * attach to.
 */
package com.alrarix.tools.ide.ui.wizard;

import com.alrarix.tools.ide.ui.QNXIdeUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class AbstractConfigureSDKPlatformWizardPage extends
		WizardPage {

	/**
	 * Width hint that subclasses give to wrapping description labels, so the label wraps at this
	 * many pixels instead of asking for its full single-line width.
	 */
	protected static final int WIDTH_HINT = 575;
	/**
	 * Root of the page's widgets, null until createControl runs; subclasses replace its layout and
	 * add their controls to it.
	 */
	protected Composite composite;

	public AbstractConfigureSDKPlatformWizardPage(String pageName, String title) {
		super(pageName, title,
				AbstractUIPlugin.imageDescriptorFromPlugin("com.alrarix.tools.ide.ui", "/icons/wizban/setupwizard.png"));
	}

	@Override
	public void createControl(Composite parent) {

		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		setControl(composite);
	}

	public boolean performFinish() {
		// A one-element array lets the anonymous runnable hand its status back; it starts OK, so
		// an interrupted run counts as success.
		final IStatus[] result = new IStatus[] { Status.OK_STATUS };
		try {
			// Because fork is true, finish runs off the UI thread and must not touch widgets;
			// because cancelable is false, the dialog offers no cancel button.
			new ProgressMonitorDialog(getShell()).run(true, false,new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)throws InvocationTargetException, InterruptedException {
							result[0] = finish(monitor);
						}
					});
		} catch (InvocationTargetException e) {
			// An exception thrown from finish is turned into an error status, which the error
			// dialog below shows and logs.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			result[0] = new Status(IStatus.ERROR, "com.alrarix.tools.ide.ui", cause.toString(), cause); //$NON-NLS-1$
		} catch (InterruptedException e) {
		}
		// Any non-OK status, whether from finish or from a caught exception, is both shown and
		// logged, with the status message as the dialog text.
		if (!result[0].isOK()) {
			MessageDialog.openError(
					getShell(),
					Messages.getString("AbstractConfigureSDKPlatformWizardPage.Error_Completing_Wizard"), //$NON-NLS-1$
					result[0].getMessage());
			QNXIdeUIPlugin.log(result[0]);
		}
		// Returns true in every case, so the wizard closes even after an error has been reported.
		return true;
	}

	/**
	 * Finishes the wizard. Returns a non-OK status if finishing failed.
	 */
	protected IStatus finish(IProgressMonitor monitor) {
		// The default does no work and reports success; subclasses override it to do the real
		// finishing and report failures through the returned status.
		return Status.OK_STATUS;
	}


	protected static void createVerticalSpacer(Composite parent) {
		createVerticalSpacer(parent, 1);
	}

	/**
	 * Adds an empty composite 10 pixels high that spans horizontalSpan grid columns, to separate
	 * rows.
	 */
	protected static void createVerticalSpacer(Composite parent,
			int horizontalSpan) {
		Composite spacer = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = horizontalSpan;
		gd.heightHint = 10;
		spacer.setLayoutData(gd);
	}

	protected static void createVerticalFillSpacer(Composite parent) {
		createVerticalFillSpacer(parent, 1);
	}

	/**
	 * FILL_VERTICAL also grabs spare vertical space, so this empty composite soaks up leftover
	 * height and keeps the rows above it at the top.
	 */
	protected static void createVerticalFillSpacer(Composite parent,
			int horizontalSpan) {
		Composite spacer = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.horizontalSpan = horizontalSpan;
		spacer.setLayoutData(gd);
	}

}
