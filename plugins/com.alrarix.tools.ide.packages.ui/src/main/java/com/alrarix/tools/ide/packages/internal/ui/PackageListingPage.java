/*
 * Wizard page for picking one package, either from those PackagesPlugin finds at construction or
 * from a zip archive chosen by dialog or typed into the file field. Every package passes through
 * addToTable, which can restrict rows to BSP packages. Selecting a row fills the description and
 * file name and hands the package to the wizard through IPackageWizard. The page is complete only
 * while a row is selected.
 */
package com.alrarix.tools.ide.packages.internal.ui;

import com.alrarix.tools.ide.packages.core.PackageContainer;
import com.alrarix.tools.ide.packages.core.PackagesException;
import com.alrarix.tools.ide.packages.core.PackagesPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class PackageListingPage extends WizardPage implements SelectionListener {
	/**
	 * Column indices, used both when creating the columns and when setting row text, so the two
	 * must stay in step.
	 */
	private static final int NAME = 0;
	private static final int CPU = 1;
	private static final int RELEASE = 2;
	private static final int VENDOR = 3;
	Table table;
	TableColumn name;
	TableColumn cpu;
	TableColumn release;
	TableColumn vendor;
	Text filename;
	Text description;
	Button browse;
	PackageContainer[] packages;
	/**
	 * Browse handler. A cancelled dialog returns null and is ignored. A chosen archive is read,
	 * added, selected and the columns resized; read or package errors become the page's error
	 * message.
	 */
	SelectionAdapter packageSelector = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent event) {
			FileDialog fd = new FileDialog(getShell());
			fd.setFilterExtensions(new String[] { "*.zip", "*.ZIP" });//$NON-NLS-2$//$NON-NLS-1$
			String file = fd.open();
			if (file != null) {
				try {
					PackageContainer pkg = new PackageContainer(file);
					addToTable(pkg, true, true);
				} catch (IOException e) {
					setErrorMessage(e.toString());
				} catch (PackagesException e) {
					setErrorMessage(e.toString());
				}

			}
		}
	};
	/**
	 * When true, addToTable drops packages whose type isn't 1. Rows already in the table aren't
	 * filtered again.
	 */
	boolean bspOnly = false;

	public PackageListingPage(String pageName) {
		super(pageName);
		init();
	}

	public PackageListingPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		init();
	}

	public void setBspOnly(boolean onlyBsp) {
		this.bspOnly = onlyBsp;
	}

	private void init() {
		packages = PackagesPlugin.findAllPackages();
	}

	/**
	 * Each row keeps its PackageContainer as item data, which tableSelected reads back. With
	 * select, the row becomes the only selection and tableSelected is called directly, since
	 * setSelection raises no event. With pack, the first three columns fit their content and
	 * vendor takes the rest less 5 pixels: for example, a 600-pixel table with columns of 200, 80
	 * and 70 leaves vendor 245.
	 */
	final void addToTable(PackageContainer pkg, boolean select, boolean pack) {
		// package type 1 denotes a BSP package
		if (bspOnly && pkg.getPackageType() != 1) return;
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(NAME, pkg.getTitle());
		item.setText(CPU, pkg.getTargetCpu());
		item.setText(RELEASE, pkg.getRelease());
		item.setText(VENDOR, pkg.getVendor());
		item.setData(pkg);
		if (select) {
			table.setFocus();
			table.deselectAll();
			table.setSelection(table.indexOf(item));
			table.showSelection();
			tableSelected();
		}
		if (pack) {
			name.pack();
			cpu.pack();
			release.pack();
			vendor.setWidth(table.getSize().x - name.getWidth() - cpu.getWidth() - release.getWidth() - 5);
		}
	}

	private void populateTable() {
		// Rebuilds only when no row is selected, so returning to the page keeps the user's choice
		// and any hand-added archive. Packages are sorted in place by title with String.compareTo,
		// which puts upper-case before lower-case.
		if (table.getSelectionCount() <= 0) {
			table.removeAll();
			Arrays.sort(packages, new Comparator() {

				public int compare(Object o1, Object o2) {
					PackageContainer first = (PackageContainer) o1;
					PackageContainer second = (PackageContainer) o2;
					return first.getTitle().compareTo(second.getTitle());
				}
			});
			for (int i = 0; i < packages.length; i++) {
				addToTable(packages[i], false, false);
			}
			name.pack();
			cpu.pack();
			release.pack();
			vendor.setWidth(table.getSize().x - (name.getWidth() + cpu.getWidth() + release.getWidth()) - 5);
		}
	}

	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setLayout(new GridLayout());
		ControlFactory.createBoldLabel(panel, Messages.getString("PackageListingPage.lblPackages"));
		table = new Table(panel, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.addSelectionListener(this);
		name = new TableColumn(table, SWT.LEFT, NAME);
		name.setText(Messages.getString("PackageListingPage.clmnName"));
		cpu = new TableColumn(table, SWT.LEFT, CPU);
		cpu.setText(Messages.getString("PackageListingPage.clmnCPU"));
		release = new TableColumn(table, SWT.CENTER, RELEASE);
		release.setText(Messages.getString("PackageListingPage.clmnRelease"));
		vendor = new TableColumn(table, SWT.LEFT, VENDOR);
		vendor.setText(Messages.getString("PackageListingPage.clmnVendor"));
		// Vendor's width is derived from the other columns, so the user can't resize it.
		vendor.setResizable(false);
		ControlFactory.createBoldLabel(panel, Messages.getString("PackageListingPage.lblFname"));
		Composite picker = new Composite(panel, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 5;
		picker.setLayoutData(data);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		picker.setLayout(layout);
		filename = new Text(picker, SWT.SINGLE | SWT.BORDER);
		filename.setText("");//$NON-NLS-1$
		data = new GridData(GridData.FILL_HORIZONTAL);
		filename.setLayoutData(data);
		filename.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				checkPageComplete();
			}
		});
		// Enter loads the named archive only if it is an existing regular file; otherwise nothing
		// happens.
		filename.addSelectionListener(new SelectionAdapter() {

			public void widgetDefaultSelected(SelectionEvent event) {
				File file = new File(filename.getText());
				if (!file.exists() || !file.isFile()) return;
				try {
					PackageContainer pkg = new PackageContainer(filename.getText());
					addToTable(pkg, true, true);
				} catch (PackagesException e) {
					setErrorMessage(e.toString());
				} catch (IOException e) {
					setErrorMessage(e.toString());
				}
			}
		});
		browse = new Button(picker, SWT.PUSH);
		browse.setText(Messages.getString("PackageListingPage.btnSelect"));
		browse.setLayoutData(new GridData());
		browse.addSelectionListener(packageSelector);
		ControlFactory.createBoldLabel(panel, Messages.getString("PackageListingPage.lblDescription"));
		description = new Text(panel, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.H_SCROLL);
		description.setEditable(false);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 80;
		description.setLayoutData(gd);
		setControl(panel);
		// Run once at creation so the page starts incomplete, with an error message.
		checkPageComplete();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.widget == table) tableSelected();
	}

	/**
	 * Called from the table listener and from addToTable. The first selected row's package is
	 * shown and passed to the wizard, and completeness is rechecked even when nothing is selected.
	 */
	protected void tableSelected() {
		TableItem[] items = table.getSelection();
		if (items.length > 0) {
			PackageContainer pc = (PackageContainer) items[0].getData();
			description.setText(pc.getDescription());
			filename.setText(pc.getFilename());
			((IPackageWizard) getWizard()).setPackageContainer(pc);
		}
		checkPageComplete();
	}

	/**
	 * Only a selected row completes the page. The file field only chooses the message: missing
	 * path first, then directory, then a request to select a package.
	 */
	private void checkPageComplete() {
		boolean complete = false;
		TableItem[] items = table.getSelection();
		File file = new File(filename.getText());
		if (items.length > 0) {
			complete = true;
			setErrorMessage(null);
		} else if (!file.exists()) setErrorMessage(Messages.getString("PackageListingPage.msgErrorNotExists"));
		else if (file.isDirectory()) setErrorMessage(Messages.getString("PackageListingPage.msgErrorIsDir"));
		else if (items.length <= 0) setErrorMessage(Messages.getString("PackageListingPage.msgErrorSelPackage"));
		setPageComplete(complete);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// populateTable needs the widgets from createControl, so it runs on showing rather than in
		// init.
		if (visible) populateTable();
	}
}
