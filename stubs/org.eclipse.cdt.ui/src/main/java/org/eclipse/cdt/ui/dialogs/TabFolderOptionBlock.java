/*
 * Stand-in for CDT's TabFolderOptionBlock (CDT is not served): option pages shown as the tabs of a folder.
 */
package org.eclipse.cdt.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public abstract class TabFolderOptionBlock {
	private final List<ICOptionPage> pages = new ArrayList<>();
	protected ICOptionContainer fParent;
	private TabFolder folder;
	private ICOptionPage currentPage;

	/**
	 * The showMessageArea flag is ignored in this stub and no message area is ever made, unlike
	 * CDT, whose block shows one when the flag is true.
	 */
	protected TabFolderOptionBlock(boolean showMessageArea) {
	}

	protected TabFolderOptionBlock(ICOptionContainer container) {
		setOptionContainer(container);
	}

	/**
	 * Here too the showMessageArea flag is ignored.
	 */
	protected TabFolderOptionBlock(ICOptionContainer container, boolean showMessageArea) {
		setOptionContainer(container);
	}

	public void setOptionContainer(ICOptionContainer container) {
		this.fParent = container;
	}

	protected abstract void addTabs();

	protected void addTab(ICOptionPage page) {
		page.setContainer(fParent);
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(page.getTitle() == null ? "" : page.getTitle()); //$NON-NLS-1$
		if (page.getImage() != null)
			item.setImage(page.getImage());
		page.createControl(folder);
		item.setControl(page.getControl());
		addOptionPage(page);
	}

	protected void addOptionPage(ICOptionPage page) {
		pages.add(page);
	}

	public List<ICOptionPage> getOptionPages() {
		return pages;
	}

	protected void createFolder(Composite parent) {
		folder = new TabFolder(parent, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		folder.addListener(SWT.Selection, e -> setCurrentPage(pages.get(folder.getSelectionIndex())));
	}

	public Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout());
		createFolder(composite);
		addTabs();
		if (!pages.isEmpty())
			setCurrentPage(pages.get(0));
		return composite;
	}

	public ICOptionPage getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(ICOptionPage page) {
		currentPage = page;
	}

	/** The error message of the first page that is not valid, or null. */
	public String getErrorMessage() {
		for (ICOptionPage page : pages)
			if (!page.isValid())
				return page.getErrorMessage();
		return null;
	}

	public boolean isValid() {
		for (ICOptionPage page : pages)
			if (!page.isValid())
				return false;
		return true;
	}

	public boolean performApply(IProgressMonitor monitor) {
		try {
			for (ICOptionPage page : pages)
				page.performApply(monitor);
			return true;
		} catch (CoreException e) {
			return false;
		}
	}

	public void performDefaults() {
		for (ICOptionPage page : pages)
			page.performDefaults();
	}

	public void update() {
		if (fParent != null)
			fParent.updateContainer();
	}
}
