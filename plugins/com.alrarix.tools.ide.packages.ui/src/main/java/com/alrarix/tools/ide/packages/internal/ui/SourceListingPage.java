/*
 * Wizard page that lists, with check boxes, the projects in the package the wizard currently holds
 * and returns the checked ones. populateTree rebuilds the rows when that package changes. On a
 * repeat import, a row starts unchecked if its workspace project exists. widgetSelected asks
 * before such a row is checked and shows the long description of the selected project.
 */
package com.alrarix.tools.ide.packages.internal.ui;

import com.alrarix.tools.ide.packages.core.PackageContainer;
import com.alrarix.tools.ide.packages.core.PackagesException;
import com.alrarix.tools.ide.packages.core.ProjectContainer;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SourceListingPage extends WizardPage implements SelectionListener {
	Table listing;
	TableColumn names;
	TableColumn descriptions;
	Text notes;

	/**
	 * Package the rows were built from. It is compared by identity, so showing the page again
	 * keeps the user's check marks unless the wizard's package changed.
	 */
	PackageContainer packageContainer;

	public SourceListingPage(String pageName) {
		super(pageName);
	}

	public SourceListingPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	protected void populateTree() {
		IPackageWizard wizard = (IPackageWizard)getWizard();
		PackageContainer pc = wizard.getPackageContainer();
		if (pc == null || pc == packageContainer)
			return;
		packageContainer = pc;
		String prefix = wizard.getProjectPrefix();
		// Listener detached while rows are rebuilt, reattached before the first row is selected.
		listing.removeSelectionListener(this);
		listing.removeAll();
		ProjectContainer[] projects = new ProjectContainer[0];
		try {
			// On failure an error box is shown and projects stays empty, leaving an empty table.
			projects = pc.getProjects();
		} catch (PackagesException e) {
			MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR | SWT.PRIMARY_MODAL);
			mb.setMessage(Messages.getString("SourceListingPage.msgError") + e.getMessage()); //$NON-NLS-1$
			mb.setText(Messages.getString("SourceListingPage.titleError")); //$NON-NLS-1$
			mb.open();
		}

		for (int i = 0; i < projects.length; i++) {
			// Super projects get no row and so are never returned by getProjects.
			if (!projects[i].isSuperProject()) {
				TableItem item = new TableItem(listing, SWT.NONE);
				item.setData(projects[i]);
				item.setText(0, projects[i].getProjectName());
				item.setText(1, projects[i].getShortDesc());
				boolean checked = true;
				// The workspace name is prefix, underscore and project name: prefix bsp and
				// project startup give bsp_startup. If it exists, the row starts unchecked and is
				// flagged projectExists.
				if (!wizard.isFirstImport()) {
					String projectName = prefix + "_" + projects[i].getProjectName(); //$NON-NLS-1$
					IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
					if (project.exists()) {
						checked = false;
						item.setData("projectExists", "true"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				item.setChecked(checked);
			}
		}
		names.pack();
		descriptions.pack();
		listing.addSelectionListener(this);
		// Programmatic selection raises no event, so listingSelected is called directly; with no
		// rows it does nothing.
		listing.setSelection(0);
		listingSelected();
	}

	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout());
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		ControlFactory.createBoldLabel(control, Messages.getString("SourceListingPage.lblSourceProject")); //$NON-NLS-1$
		listing = new Table(control, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.CHECK | SWT.BORDER);
		listing.setLayoutData(new GridData(GridData.FILL_BOTH));
		names = new TableColumn(listing, SWT.NONE, 0);
		names.setText(Messages.getString("SourceListingPage.clmnProjName")); //$NON-NLS-1$
		descriptions = new TableColumn(listing, SWT.NONE, 1);
		descriptions.setText(Messages.getString("SourceListingPage.clmnDescription")); //$NON-NLS-1$
		listing.setHeaderVisible(true);
		listing.addSelectionListener(this);
		ControlFactory.createBoldLabel(control, Messages.getString("SourceListingPage.lblDetails")); //$NON-NLS-1$
		notes = new Text(control, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY);
		notes.setText(""); //$NON-NLS-1$
		notes.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Filled before setControl; the page stays incomplete until setVisible marks it complete.
		populateTree();
		setControl(control);
		setPageComplete(false);
	}

	private void listingSelected() {
		TableItem[] selection = listing.getSelection();
		if (selection.length > 0) {
			ProjectContainer pc = (ProjectContainer) selection[0].getData();
			notes.setText(pc.getLongDesc());
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		// Checking a flagged row asks for an overwrite. Yes clears the flag so later checks aren't
		// asked again; no removes the check. Unchecking asks nothing.
		if (e.widget == listing && e.detail == SWT.CHECK) {
			TableItem item = (TableItem)e.item;
			if (item.getChecked()) {
				String data = (String) item.getData("projectExists"); //$NON-NLS-1$
				if (data != null && data.equals("true")) { //$NON-NLS-1$
					MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO);
					mb.setMessage(Messages.getString("SourceListingPage.msgOverwriteRequest")); //$NON-NLS-1$
					mb.setText(Messages.getString("SourceListingPage.titleOverwriteRequest")); //$NON-NLS-1$
					if (mb.open() == SWT.YES) {
						item.setData("projectExists", "false"); //$NON-NLS-1$ //$NON-NLS-2$
					} else
						item.setChecked(false);
				}
			}
		} else if (e.widget == listing) {
			listingSelected();
		}
	}

	/**
	 * Orders the checked projects by the number of projects each requires, fewest first: counts 0,
	 * 2, 1 become 0, 1, 2. Arrays.sort on objects is stable, so equal counts keep table order.
	 */
	public ProjectContainer[] getProjects() {
		TableItem[] items = listing.getItems();
		Vector v = new Vector();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getChecked()) {
				v.add((ProjectContainer) items[i].getData());
			}
		}
		ProjectContainer[] projects = (ProjectContainer[]) v.toArray(new ProjectContainer[0]);
		Arrays.sort(projects, new Comparator(){
			public int compare(Object o1, Object o2) {
				ProjectContainer first = (ProjectContainer) o1;
				ProjectContainer second = (ProjectContainer) o2;
				IPath[] firstDeps = first.getRequiredProjects();
				IPath[] secondDeps = second.getRequiredProjects();
				if(firstDeps.length == secondDeps.length)
					return 0;
				if(firstDeps.length > secondDeps.length)
					return 1;
				return -1;
			}});		
		return projects;
	}

	/**
	 * Each showing refreshes from the wizard's package and marks the page complete even with
	 * nothing checked; updateButtons refreshes the wizard's buttons for that state.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			populateTree();
			setPageComplete(true);
			getWizard().getContainer().updateButtons();
		}
	}
}
