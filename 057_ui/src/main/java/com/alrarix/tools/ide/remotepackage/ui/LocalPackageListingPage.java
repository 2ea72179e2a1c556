/*
 * Shows one package read from a local archive as a single table row (name, CPU, release, vendor),
 * with its description below, as a wizard page. The PackageContainer arrives through updateTable,
 * which may run before or after createControl. Whichever of the two runs second adds the row,
 * because addToTable does nothing until both the container and the table exist. From this page the
 * wizard moves on to the project settings page.
 */
package com.alrarix.tools.ide.remotepackage.ui;

import com.alrarix.tools.ide.packages.core.PackageContainer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class LocalPackageListingPage extends AbstractRemoteWizardPage {
	
	Table table;
	TableColumn name,cpu,release,vendor;
	Text filename,description;

	PackageContainer pc;
	/**
	 * Column indexes shared by the TableColumn constructors and TableItem.setText, so each value
	 * lands under its own header; they must stay 0 to 3 in header order.
	 */
	private static final int NAME=0;
	private static final int CPU=1;
	private static final int RELEASE=2;
	private static final int VENDOR=3;

	protected LocalPackageListingPage(String pageName) {
		super(Messages.LocalPackageListingPage_0);
	}

	public void createControl(Composite parent) {
		
		Composite panel=new Composite(parent,SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setLayout(new GridLayout());
		
		Group packageGroup = createControlGroup(panel,	Messages.LocalPackageListingPage_1);
		
		table=new Table(packageGroup,SWT.SINGLE|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		GridData gd=new GridData(GridData.FILL_BOTH);
		gd.heightHint=150;
		table.setLayoutData(gd);
		
		name=new TableColumn(table,SWT.LEFT,NAME);
		name.setText("Name"); //$NON-NLS-1$
		cpu=new TableColumn(table,SWT.LEFT,CPU);
		cpu.setText("CPU"); //$NON-NLS-1$
		release=new TableColumn(table,SWT.CENTER,RELEASE);
		release.setText("Release"); //$NON-NLS-1$
		vendor=new TableColumn(table,SWT.LEFT,VENDOR);
		vendor.setText("Vendor"); //$NON-NLS-1$
		
		addToTable(true);
		

		Group descriptionGroup = createControlGroup(panel, Messages.RemotePackageListingPage_descriptionGroupTitle);
		description = new Text(descriptionGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		// Relies on pc having been set by updateTable before the page's controls were built.
		description.setText(pc.getDescription());
		description.setEditable(false);
		
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 100;
		gd.widthHint = 200;
		
		description.setLayoutData(gd);
		
		setControl(panel);
		setPageComplete(true);

	}
		
	private void addToTable(boolean pack)
	{
		
		// Before createControl the table is still null, so updateTable only stores pc and the row
		// is added later from createControl.
		if(pc!=null && table!=null)
		{
			TableItem item=new TableItem(table,SWT.NONE);
			item.setText(NAME,pc.getTitle());
			item.setText(CPU,pc.getTargetCpu());
			item.setText(RELEASE,pc.getRelease());
			item.setText(VENDOR,pc.getVendor());
			
			// Packing sizes each column to fit its header and the text of the new row.
			if(pack)
			{
				name.pack();
				cpu.pack();
				release.pack();
				vendor.pack();				
			}
		}
		
	}
	
	public IWizardPage getNextPage() {
		RemoteSourceImportWizard wizard = (RemoteSourceImportWizard) getWizard();
		// Finds the settings page by the name it was registered under, so that name must match the
		// one used when the page was added.
		RemoteProjectSettingsPage remoteProjectSettingsPage = (RemoteProjectSettingsPage) wizard.getPage(Messages.RemoteProjectSettingsPage_pageName);
		return remoteProjectSettingsPage;
	}
	
	public void updateTable(PackageContainer pc)
	{
		this.pc=pc;
		addToTable(true);
	}
}
