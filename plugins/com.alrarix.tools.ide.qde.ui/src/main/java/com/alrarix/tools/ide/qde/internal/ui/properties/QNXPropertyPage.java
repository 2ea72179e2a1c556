/*
 * Project property page that chooses whether a project uses its own SDK install or the workspace
 * one. createContents builds a checkbox, a link to the workspace preferences, a separator and an
 * install selection block. It keeps the project, checkbox and block in fields, so it must run
 * before the other methods. Toggling the checkbox calls handleOverrideChecked, which enables or
 * disables the block and shows the matching install. performOk either applies the block's choice
 * or clears the project's own setting.
 */
package com.alrarix.tools.ide.qde.internal.ui.properties;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.ui.DetailedInstallSelectionBlock;
import com.alrarix.tools.utils.Adaptables;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.PropertyPage;

public class QNXPropertyPage extends PropertyPage {
	private IProject project;
	private Button overrideCheck;
	private DetailedInstallSelectionBlock installSelectionBlock;

	@Override
	protected Control createContents(Composite parent) {
		setTitle("General QNX SDK Settings");

		Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		composite.setLayout(layout);

		project = Adaptables.adapt(getElement(), IProject.class);

		// Project override
		overrideCheck = UIFactory.hfill(new Button(composite, SWT.CHECK));
		overrideCheck.setText("Enable project-specific settings");
		// The checkbox starts checked when the project does not already use the default install.
		overrideCheck.setSelection(!QNXIdePlugin.isDefaultInstall(project));
		overrideCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleOverrideChecked();
			}
		});

		// link to configure preferences
		Link link = UIFactory.indent(new Link(composite, SWT.NONE), 30, -1);
		link.setText("Configure <A>workspace settings</A>.");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil.createPreferenceDialogOn(getShell(),
						"com.alrarix.tools.ide.qnxPreferences", null, null).open();
				// After the workspace preferences dialog closes, an unchecked page refreshes the
				// block, so it shows any install changed in that dialog.
				if( !overrideCheck.getSelection() ) {
					handleOverrideChecked();
				}
			}
		});
		
		// spacer
		UIFactory.hfill(UIFactory.span(2, new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR)));

		// Install block
		installSelectionBlock = new DetailedInstallSelectionBlock();
		installSelectionBlock.setProject(project);
		installSelectionBlock.setEnablementPersisted(overrideCheck.getSelection());
		installSelectionBlock.addListener(new Listener() {
			public void handleEvent(Event event) {
				// Validation messages from the block show up as the page's error message.
				setErrorMessage(installSelectionBlock.getErrorMessage());
			}
		});
		UIFactory.span(2, installSelectionBlock.createContents(composite));

		return composite;
	}

	private void handleOverrideChecked() {
		if( overrideCheck.getSelection() ) {
			installSelectionBlock.setEnabled(true);
			installSelectionBlock.setSelectedInstall(QNXIdePlugin.getCurrentInstall(project));
		} else {
			installSelectionBlock.setEnabled(false);
			// Passing null instead of the project shows the install used without a project
			// setting, as performDefaults does.
			installSelectionBlock.setSelectedInstall(QNXIdePlugin.getCurrentInstall(null));
		}
	}

	@Override
	protected void performDefaults() {
		// Only the widgets are reset here; nothing is stored until performOk runs.
		overrideCheck.setSelection(false);
		installSelectionBlock.setSelectedInstall(QNXIdePlugin.getCurrentInstall(null));
		installSelectionBlock.setEnabled(false);
	}

	@Override
	public boolean performOk() {
		if( overrideCheck.getSelection() ) {
			installSelectionBlock.performApply();
		} else {
			// The cast makes the null argument pick the InstallData overload, so the project's own
			// install setting is cleared.
			QNXIdePlugin.setCurrentInstall(project, (com.alrarix.tools.ide.core.QnxConfig.InstallData) null);
		}
		return true;
	}

}
