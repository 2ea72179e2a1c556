/*
 * Preference page that keeps no settings of its own. It shows a short description and a link that
 * opens the deployment setup wizard. The constructor removes the Restore Defaults and Apply
 * buttons, since the page has no fields to store.
 */
package com.alrarix.tools.ide.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.ui.setupwizard.SetupWizardUtil;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class BlackBerryTabletOSPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	
	public BlackBerryTabletOSPreferencePage() {
		super("BlackBerry");
		this.noDefaultAndApplyButton();
	}

	public void init(IWorkbench workbench) {

	}

	@Override
	protected Control createContents(final Composite parent) {

		//
		// create the base composite
		//
		Composite composite = new Composite(parent, SWT.NONE);
		// The composite fills the parent, and its single-column grid stacks the label above the
		// link.
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout());
		
		//
		// Add a description
		//
		Label l = new Label(composite, SWT.WRAP);
		l.setText("Configure options for BlackBerry development.");
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The width hint makes the wrapping label break its text at about 300 pixels instead of
		// widening the page to the full length of the sentence.
		gd.widthHint = 300;
		l.setLayoutData(gd);

		//
		// Add a link
		//
		Link setupLink = new Link(composite, SWT.NONE);
		setupLink.setText("Run the <a>BlackBerry Deployment Setup Wizard</a> to configure your development environment.");
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		setupLink.setLayoutData(gd);
		
		setupLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A click on the text inside the anchor tags opens the setup wizard, parented to
				// the preference dialog's shell.
				SetupWizardUtil.openSetupWizard(getShell(), null, true, true);
			}
		});

		return composite;
	}
}
