/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.wizard.NewRepositoryLocationWizard: asks for
 * the URL of a repository location and registers it once svn can reach it.
 */
package org.eclipse.team.svn.ui.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewRepositoryLocationWizard extends AbstractSVNWizard implements INewWizard {

	private final IRepositoryLocation location;
	private Text url;

	public NewRepositoryLocationWizard() {
		this(new SVNRepositoryLocation(String.valueOf(System.nanoTime())), true);
	}

	/**
	 * The performAction argument is ignored in this stub, so Finish always adds the location to
	 * SVNRemoteStorage, unlike Subversive, which adds it only when performAction is true.
	 */
	public NewRepositoryLocationWizard(IRepositoryLocation location, boolean performAction) {
		this.location = location;
		setWindowTitle("New Repository Location"); //$NON-NLS-1$
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("location", "Repository Location", null) { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			public void createControl(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new GridLayout(2, false));
				new Label(composite, SWT.NONE).setText("URL:"); //$NON-NLS-1$
				url = new Text(composite, SWT.BORDER);
				url.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				if (location.getUrl() != null) {
					url.setText(location.getUrl());
				}
				setControl(composite);
			}
		});
	}

	@Override
	public boolean performFinish() {
		location.setUrl(url.getText().trim());
		try {
			location.asRepositoryContainer(location.getUrl(), false).getChildren();
		} catch (SVNConnectorException e) {
			((WizardPage) getPages()[0]).setErrorMessage(e.getMessage());
			return false;
		}
		SVNRemoteStorage.instance().addRepositoryLocation(location);
		return true;
	}
}
