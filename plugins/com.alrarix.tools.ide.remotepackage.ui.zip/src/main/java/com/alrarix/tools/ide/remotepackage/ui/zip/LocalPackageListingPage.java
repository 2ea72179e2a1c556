/*
 * A wizard page that shows the package chosen on the archive selection page as a one-row table
 * (title, CPU, release, vendor) with its description underneath. The selection page may call
 * updateTable before this page's controls exist. In that case updateTable only stores the
 * container, and createControl later builds the row and description from it. The page is always
 * complete, because the selection page alone decides whether a valid archive is loaded.
 */
package com.alrarix.tools.ide.remotepackage.ui.zip;

import com.alrarix.tools.ide.packages.core.PackageContainer;
import com.alrarix.tools.ide.remotepackage.ui.AbstractRemoteWizardPage;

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
	
	/**
	 * Column indices used both to create the TableColumns and to fill each TableItem, so they must
	 * stay in creation order starting at 0.
	 */
	private final static int NAME = 0; // string
	private final static int CPU = 1; // qnx cpu type
	private final static int RELEASE = 2; // package release type
	private final static int VENDOR = 3; // vendor_id
	
	Table table;
	TableColumn name, cpu, release, vendor;
	Text filename;
	Text description;
	PackageContainer pc;
	
	
	/**
	 * The page is always registered under Messages.LocalPackageListingPage_0, whatever pageName is
	 * passed, and that is the name the selection page uses to find it.
	 */
	protected LocalPackageListingPage(String pageName) {
		super(Messages.LocalPackageListingPage_0);
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setLayout(new GridLayout());
		Group packageGroup = createControlGroup(panel, Messages.LocalPackageListingPage_1);

		table = new Table(packageGroup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		GridData gd = new GridData (GridData.FILL_BOTH);
		gd.heightHint = 150;
		table.setLayoutData(gd);
		
		/* create a column for each qnx extended attributes */
		name = new TableColumn(table, SWT.LEFT, NAME);
		name.setText("Name");
		cpu = new TableColumn(table, SWT.LEFT, CPU);
		cpu.setText("CPU");
		release = new TableColumn(table, SWT.CENTER, RELEASE);
		release.setText("Release");
		vendor = new TableColumn(table, SWT.LEFT, VENDOR);
		vendor.setText("Vendor");
		
		// Builds the row from a container stored by an earlier updateTable call; this does nothing
		// if none was stored yet.
		addToTable(true);
		
		Group descriptionGroup = createControlGroup(panel, Messages.RemotePackageListingPage_descriptionGroupTitle);

		description = new Text(descriptionGroup, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		description.setText((pc==null) ? "" : pc.getDescription());	 //$NON-NLS-1$
		description.setEditable(false);		
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 100;
		gd.widthHint = 200;
		description.setLayoutData(gd);
		setControl(panel);
		setPageComplete(true);
		
	}

	/**
	 * Does nothing until both a container and the table exist; when pack is true, each column is
	 * resized to fit its text.
	 */
	private void addToTable(boolean pack) {
		if(pc!=null && table!=null){
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(NAME, pc.getTitle());
			item.setText(CPU, pc.getTargetCpu());
			item.setText(RELEASE, pc.getRelease());
			item.setText(VENDOR, pc.getVendor());		
			if(pack) {
				name.pack();
				cpu.pack();
				release.pack();
				vendor.pack();
			}
		}
	}

	/* add extracted pc to table */ 
	public void updateTable(PackageContainer pc){
		// The table is cleared first so it holds at most one row, the current package.
		if (table != null ) {
			table.removeAll();
		}	
		this.pc = pc;
		addToTable(true);
		
		if (description != null) {
			description.setText((pc==null) ? "" : pc.getDescription());			 //$NON-NLS-1$
		}
	}

}
