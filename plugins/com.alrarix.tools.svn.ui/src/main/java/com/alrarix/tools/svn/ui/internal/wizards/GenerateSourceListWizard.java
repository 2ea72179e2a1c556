/*
 * Asks for a source list file and the sub-folders of localContainer to consider, then schedules a
 * GenerateSourceListOperation. The page's createControl sets fileText and foldersViewer, and
 * performFinish reads them, so finishing depends on the page control having been created. The page
 * is complete only while the file field holds a non-blank path.
 */
package com.alrarix.tools.svn.ui.internal.wizards;

import com.alrarix.tools.svn.core.internal.operations.GenerateSourceListOperation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.svn.ui.utility.UIMonitorUtility;
import org.eclipse.team.svn.ui.wizard.AbstractSVNWizard;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Writes a source list of a versioned folder: the user picks the file and the sub-folders to take
 * into account.
 */
public class GenerateSourceListWizard extends AbstractSVNWizard {
	protected IContainer localContainer;
	protected Text fileText;
	protected CheckboxTreeViewer foldersViewer;

	public GenerateSourceListWizard(IContainer localContainer) {
		super();
		this.setWindowTitle("Generate Source List");
		this.localContainer = localContainer;
	}

	public void addPages() {
		this.addPage(new WizardPage(GenerateSourceListWizard.class.getName(), "Generate Source List", null) {
			public void createControl(Composite parent) {
				Composite composite = new Composite(parent, SWT.NULL);
				composite.setLayout(new GridLayout(3, false));
				new Label(composite, SWT.LEFT).setText("Source list file: ");
				fileText = new Text(composite, SWT.BORDER);
				fileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// A path of only spaces keeps the page incomplete, and performFinish trims the
				// text, so the path handed on has no surrounding whitespace.
				fileText.addModifyListener(e -> setPageComplete(fileText.getText().trim().length() > 0));
				Button browse = new Button(composite, SWT.PUSH);
				browse.setText("Browse...");
				browse.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// A save dialog lets a not yet existing file be named; cancelling returns
						// null and leaves the field as it was.
						FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
						String file = dlg.open();
						if (file != null) {
							fileText.setText(file);
						}
					}
				});
				Label label = new Label(composite, SWT.LEFT);
				label.setText("Folders to take into account:");
				label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
				foldersViewer = new CheckboxTreeViewer(composite, SWT.BORDER);
				GridData gd = new GridData(GridData.FILL_BOTH);
				gd.horizontalSpan = 3;
				gd.heightHint = 300;
				foldersViewer.getTree().setLayoutData(gd);
				foldersViewer.setContentProvider(new WorkbenchContentProvider());
				foldersViewer.setLabelProvider(new WorkbenchLabelProvider());
				foldersViewer.addFilter(new ViewerFilter() {
					public boolean select(Viewer viewer, Object parentElement, Object element) {
						// Applies at every level: only containers are shown, and names starting
						// with a dot, such as .settings, are hidden along with everything below
						// them.
						return element instanceof IContainer && !((IContainer) element).getName().startsWith(".");
					}
				});
				foldersViewer.setInput(localContainer);
				// everything is taken into account unless unchecked
				foldersViewer.expandAll();
				// expandAll just before creates the items of every level, so nested folders are
				// checked too and not only the top ones.
				foldersViewer.setAllChecked(true);
				setControl(composite);
				// The field starts empty and no modify event has fired yet, so finishing stays
				// disabled until a path is typed or browsed.
				setPageComplete(false);
			}
		});
	}

	public boolean performFinish() {
		List<IResource> consideredResources = new ArrayList<IResource>();
		// The root is the viewer input, not a tree item, so it is added here by hand and is always
		// part of the list.
		consideredResources.add(localContainer);
		for (Object checked : foldersViewer.getCheckedElements()) {
			// The filter shows only containers, so each checked element is an IResource; a checked
			// folder counts even when its parent is unchecked.
			consideredResources.add((IResource) checked);
		}
		// The operation is only scheduled, and true is returned at once, so the wizard closes
		// without waiting for the file to be written.
		UIMonitorUtility.doTaskScheduledActive(new GenerateSourceListOperation(fileText.getText().trim(), localContainer, consideredResources));
		return true;
	}
}
