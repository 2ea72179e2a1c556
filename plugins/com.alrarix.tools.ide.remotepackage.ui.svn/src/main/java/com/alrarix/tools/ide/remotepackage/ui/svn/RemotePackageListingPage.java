/*
 * Lets the user pick one remote package from a tree of categories read from a package definition
 * XML file, filtered by a search field, with the chosen package's details shown below. Building
 * the tree also parses the definition file and sets its root as the viewer input. Selecting a
 * package stores it on the RemotePackageImportWizard, passes its prefix to the project settings
 * page and completes the page. Any other selection, or none, leaves the page incomplete.
 */
package com.alrarix.tools.ide.remotepackage.ui.svn;

import com.alrarix.tools.ide.remotepackage.core.RemotePackageCorePlugin;
import com.alrarix.tools.ide.remotepackage.core.model.RemoteCategory;
import com.alrarix.tools.ide.remotepackage.core.model.RemotePackage;
import com.alrarix.tools.ide.remotepackage.core.utils.RemotePackageUtils;
import com.alrarix.tools.ide.remotepackage.ui.AbstractRemoteWizardPage;
import com.alrarix.tools.ide.remotepackage.ui.RemoteProjectSettingsPage;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.xml.sax.SAXException;

public class RemotePackageListingPage extends AbstractRemoteWizardPage {

	private TreeViewer treeViewer;
	/**
	 * treeColumnSample holds one typical entry per header; only the lengths of these entries are
	 * used, as column weights.
	 */
	private String[] treeColumnHeaders = new String[] {"Name", "Target OS", "Maturity", "Version" };
	private String[] treeColumnSample =new String[] {"      AMCC PPC440 EP/GR Evaluation Kit (EVK)", "6.4.0 / 6.4.1", "Prototype/GA", "1.0.0/1.0.1" };
	private Text description;
	private Text selectPackage;
	private RemotePackageTreeViewerFilter treeViewerFilter;
	/**
	 * Set only by a successful parse; until then it stays null, and the tree then gets null as its
	 * input.
	 */
	private RemoteCategory root;
	
	protected RemotePackageListingPage(String pageName) {
		super(Messages.RemotePackageListingPage_pageName);
	}

	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.FILL_BOTH);
		control.setLayoutData(gd);
		

		ControlFactory.createLabel(control, Messages.RemotePackageListingPage_searchLabelText);

		Composite composite = new Composite(control, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
		composite.setLayout(new GridLayout(1, false));

		selectPackage = new Text(composite, SWT.SINGLE | SWT.BORDER);
		selectPackage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		selectPackage.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String text = ((Text) e.widget).getText();
				// The filter keeps the search text, and refresh applies it again to every element.
				// Non-empty text expands every node so that filtered rows below collapsed nodes
				// are shown.
				treeViewerFilter.setSelectPackageName(text);
				treeViewer.refresh();
				if (text != null && text.length() > 0) {
					treeViewer.expandAll();
				}
			}
		});

		Group packageGroup = createControlGroup(control, Messages.RemotePackageListingPage_packageGroupTitle);
		packageGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		createTreeViewer(packageGroup);

		Group descriptionGroup = createControlGroup(control, Messages.RemotePackageListingPage_descriptionGroupTitle);

		description = new Text(descriptionGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		description.setText(""); //$NON-NLS-1$
		description.setEditable(false);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 70;

		description.setLayoutData(gd);

		setControl(control);
		setPageComplete(false);
	}
	
	

	private void createTreeViewer(Composite parent) {
        treeViewer = new TreeViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        // Hash lookup maps elements to tree items through equals and hashCode, so the model
        // objects must keep both consistent while they are shown.
        treeViewer.setUseHashlookup(true);
        Tree tree = treeViewer.getTree();

        TableLayout treeLayout=new TableLayout();

        // Column widths are weighted by the length of a typical entry
        for (int i = 0; i < treeColumnHeaders.length; i++) {
            TreeColumn treeColumn = new TreeColumn(tree, SWT.NONE);
            treeColumn.setText(treeColumnHeaders[i]);
            // For example, the Target OS, Maturity and Version samples are 13, 12 and 11
            // characters long, so those columns share width roughly in that ratio. The much longer
            // name sample gives the first column the largest share.
            treeLayout.addColumnData(new ColumnWeightData(treeColumnSample[i].length()));
        }
        tree.setLayout(treeLayout);
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);

        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        gd.heightHint = 200;
        gd.horizontalSpan = treeColumnHeaders.length;
        tree.setLayoutData(gd);

        // JFace requires a content provider before setInput, and the filter is added before the
        // input so that the first display is already filtered.
        treeViewer.setContentProvider(new RemotePackageTreeContentProvider());
        treeViewer.setLabelProvider(new RemotePackageTreeLabelProvider());
        
        treeViewerFilter = new RemotePackageTreeViewerFilter();
        treeViewer.addFilter(treeViewerFilter);
        // Parsing happens here, while the tree is being built, so a parse failure appears as this
        // page's error message.
        treeViewer.setInput(initTree());
        hookupListeners();
    }

	
	private void hookupListeners() {
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {

				if (event.getSelection().isEmpty()) {
					description.setText("");
					setPageComplete(false);
					return;
				}
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					Object treeObj = selection.getFirstElement();
					if (treeObj instanceof RemotePackage) {
						RemotePackage remotePackage = (RemotePackage) treeObj;
						// The details read as description, then a License line, then a Requires
						// line. For example, description D, license L and prerequisites P show as
						// D, newline, License: L, newline, Requires: P.
						StringBuffer details = new StringBuffer();
						details.append(remotePackage.getDescription());
						details.append("\n");
						details.append("License: ");
						details.append(remotePackage.getLicenseType());
						details.append("\n");
						details.append("Requires: ");
						details.append(remotePackage.getPrerequisites());
						description.setText(details.toString());
						String projectPrefix = remotePackage.getPrefix();
						RemotePackageImportWizard wizard = (RemotePackageImportWizard) getWizard();
						wizard.setSelectedPackage(remotePackage);
						// The settings page is found by its registered name and receives the
						// package prefix through setNameOrPrefix.
						RemoteProjectSettingsPage rpsp = (RemoteProjectSettingsPage) wizard.getPage(RemoteProjectSettingsPage.getPageName());
						rpsp.setNameOrPrefix(projectPrefix);
						setPageComplete(true);
					} else {
						description.setText("");
						((RemotePackageImportWizard) getWizard()).setSelectedPackage(null);
						setPageComplete(false);
					}
				}
			}
		});

	}
	
	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	private RemoteCategory initTree() {
	    String packageDefinitionFile = "http://downloads.example/packages/definition.xml"; //$NON-NLS-1$
	    // The built-in location is used unless the default-location preference is false, in which
	    // case the stored custom location is read instead.
	    if (!RemotePackageUiSvnPlugin.getDefault().getPreferenceStore().getBoolean("remotePackageDefinitionFileLocation.default")) { //$NON-NLS-1$
	        packageDefinitionFile = RemotePackageUiSvnPlugin.getDefault().getPreferenceStore().getString("remotePackageDefinitionFileLocation.location"); //$NON-NLS-1$
	    }
	    // IO errors and XML errors are reported with separate messages; in either case root keeps
	    // its earlier value and is returned.
	    try {
	        root = RemotePackageUtils.parsePackageDefinitionFile(packageDefinitionFile);
	    } catch (IOException e) {
	        parserError(e, Messages.RemotePackageListingPage_initTreeError1);
	    } catch (SAXException e) {
	        parserError(e, Messages.RemotePackageListingPage_initTreeError2);
	    }
	    return root;
	}
	
	public RemoteCategory getRoot() {
		return root;
	}
	
	private void parserError(Exception e, String message) {
	    // Logs the failure twice, once with the general parser message and the exception, and once
	    // as an ERROR status under the UI plugin id. It also shows the given message as the page
	    // error.
	    RemotePackageCorePlugin.log(Messages.RemotePackageListingPage_parserError1, e);
	    setErrorMessage(message);
	    RemotePackageCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.remotepackage.ui", 1, Messages.RemotePackageListingPage_parserError2, e)); //$NON-NLS-1$
	}

}
