/*
 * Shows one tab per inspector page and follows the workbench selection, turning it into a local
 * file and passing that file to every page. Pages are built in the constructor, get their controls
 * and tabs in createPartControl, and are disposed with the view. Switching tabs calls
 * currentPage(false) on the old page and currentPage(true) on the new one, so a page can put off
 * work until it is shown.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.views;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.Adaptables;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * View for comprehensively displaying information about QNX binary images.
 * 
 */
public class BinaryInspectorView extends ViewPart implements ISelectionListener, SelectionListener {
	private Label binaryLabel;
	private CTabFolder tabFolder;
	/**
	 * The order of this list sets the tab order, and the first page becomes the current tab.
	 */
	private List<IBinaryInspectorPage> pages = Lists.newArrayListWithExpectedSize(2);
	private List<CTabItem> tabs = Lists.newArrayListWithExpectedSize(2);
	/**
	 * Stays null until createPartControl selects the first tab, so the first call to setCurrentTab
	 * has no previous page to notify.
	 */
	private CTabItem currentTab = null;
	
	/**
	 * The outgoing page is notified before the incoming one. The cast relies on each tab's data
	 * holding its page, as set in createPartControl.
	 */
	protected void setCurrentTab(CTabItem tab) {
		if (currentTab != null) {
			((IBinaryInspectorPage) currentTab.getData()).currentPage(false);
		}
		
		currentTab = tab;
		
		((IBinaryInspectorPage) currentTab.getData()).currentPage(true);
	}
	
	public BinaryInspectorView() {
		pages.add(new UseMessage());
		pages.add(new UseInfo());

	}
	
	public void createPartControl(Composite parent) {
		
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));
		contents.setLayout(new GridLayout(2, false));
		Label binaryLabelLabel = new Label(contents, SWT.NONE);
		binaryLabelLabel.setText("Selected file:");
		binaryLabel = new Label(contents, SWT.NONE);
		binaryLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		binaryLabel.setText("(none)");
		
		tabFolder = new CTabFolder(contents, SWT.BOTTOM);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;
		tabFolder.setLayoutData(data);
		for (IBinaryInspectorPage next : pages) {
			CTabItem tab = new CTabItem(tabFolder, SWT.NONE);
			tabs.add(tab);
			
			tab.setText(next.getPageName());
			tab.setData(next);
			tab.setControl(next.createControl(tabFolder));
		}
		
		// Guards an empty page list, where there would be no tab to select.
		if (!tabs.isEmpty()) {
			setCurrentTab(tabs.get(0));
			tabFolder.setSelection(currentTab);
		}
		tabFolder.addSelectionListener(this);
		
		// This page listener is removed again in dispose.
		getSite().getPage().addSelectionListener(this);
		
		setPartName("QNX Binary Inspector");
	}

	public void setFocus() {
		// forward the focus request to the tab folder
		tabFolder.setFocus();
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		IStructuredSelection sselection = (IStructuredSelection) selection;
		Object selected = sselection.getFirstElement();
		
		File selectedFile = null;
		com.alrarix.tools.ide.systembuilder.model.system.File modelFile;
		// A selection that is or adapts to a workspace file wins over a model file.
		IFile file = Adaptables.adapt(selected, IFile.class);
		if (file != null) {
			selectedFile = file.getLocation().toFile();
		} else if (selected instanceof com.alrarix.tools.ide.systembuilder.model.system.File) {
			modelFile = (com.alrarix.tools.ide.systembuilder.model.system.File) selected;
			// If the host path can't be resolved, selectedFile stays null and the label shows
			// "(none)".
			Path path = PathUtil.resolveHostFile(modelFile);
			if (path != null) {
				selectedFile = path.toFile();
			}
		}
		
		// filter out anything from /dev or /whatever: filesystems
		if (selectedFile != null) {
			String filePath = selectedFile.getAbsolutePath();
			// For example, "/dev" and "/dev/shmem" are dropped, while "/device" is kept, and so is
			// any path ending in a colon.
			if (filePath.equals("/dev") || filePath.startsWith("/dev/") || filePath.endsWith(":")) {
				selectedFile = null;
			}
		}
		
		String binaryLabelText =
				(selectedFile == null) ? "(none)" : selectedFile.getAbsolutePath();
		binaryLabel.setText(binaryLabelText);
		
		for (IBinaryInspectorPage next : pages) {
			// Every page gets the input, even null, so each can clear its content.
			next.setInput(selectedFile);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		// Only tab folder selections move the current page.
		if (e.widget == tabFolder) {
			setCurrentTab(tabFolder.getSelection());
		}
	}
	
	@Override
	public void dispose() {
		getSite().getPage().removeSelectionListener(this);
		
		for (IBinaryInspectorPage next : pages) {
			next.dispose();
		}
		
		super.dispose();
	}
}
