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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public abstract class TabFolderOptionBlock {
	private final List<ICOptionPage> pages = new ArrayList<>();
	private ICOptionContainer container;
	private TabFolder folder;

	protected TabFolderOptionBlock(boolean showMessageArea) {
	}

	protected TabFolderOptionBlock(ICOptionContainer container) {
		setOptionContainer(container);
	}

	public void setOptionContainer(ICOptionContainer container) {
		this.container = container;
	}

	protected abstract void addTabs();

	protected void addTab(ICOptionPage page) {
		pages.add(page);
	}

	public List<ICOptionPage> getOptionPages() {
		return pages;
	}

	public Control createContents(Composite parent) {
		folder = new TabFolder(parent, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		addTabs();
		for (ICOptionPage page : pages) {
			page.setContainer(container);
			TabItem item = new TabItem(folder, SWT.NONE);
			item.setText(page.getTitle() == null ? "" : page.getTitle()); //$NON-NLS-1$
			if (page.getImage() != null)
				item.setImage(page.getImage());
			page.createControl(folder);
			item.setControl(page.getControl());
		}
		return folder;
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
		if (container != null)
			container.updateContainer();
	}
}
