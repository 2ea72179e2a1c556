/*
 * Edits the builder's five search-path lists for one project, one tab per list, and stores them
 * when OK is pressed. createContents loads each list from BuilderProperties by a numeric kind and
 * builds a tab holding a single-selection List, and performOk writes every tab's items back under
 * the same kind. This page is the selection listener for the tab folder, every list and every
 * button, so widgetSelected acts on whichever list is on the visible tab. It enables the move and
 * remove buttons only while that list has a selection.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.builder.core.BuilderProperties;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * The search paths page.
 * Provides a set of lists that can be used to configure the search paths used
 * by the builder.
 */

public class ProjectPropertiesSearchPaths extends PropertyPage
							implements IWorkbenchPropertyPage, SelectionListener {

	/**
	 * Every tab's control is a List made by createList, so widgetSelected and performOk can cast
	 * getControl() to List.
	 */
	private TabFolder folder;
	private TabItem binTab;
	private TabItem dllTab;
	private TabItem shlibTab;
	private TabItem otherTab;
	private TabItem systemTab;
	private Button addAbsButton;
	private Button addQTButton;
	private Button addWorkspaceButton;
	private Button addProjectButton;
	private Button upButton;
	private Button downButton;
	private Button removeButton;
	
	/**
	 * Pressing Enter or double-clicking in a list does nothing beyond what widgetSelected already
	 * handles.
	 */
	public void widgetDefaultSelected(SelectionEvent event){
	}

	/**
	 * Cuts the device prefix off the path's text, so for "C:/a/b" the device "C:" is two
	 * characters long and "/a/b" is returned; a path with no device comes back unchanged.
	 */
	private String removeDevice(IPath location){
		StringBuffer path = new StringBuffer(location.toString());
		String device = location.getDevice();
		if(device != null){
			path.delete(0, device.length());
		}
		return path.toString();
	}
	
	/**
	 * Dispatches on the event source, working on the list of the tab that is selected when the
	 * event arrives; because the lists are single-selection, selected holds at most one index.
	 */
	public void widgetSelected(SelectionEvent event){
		Object widget = event.getSource();
		TabItem[] current = folder.getSelection();
		List list = (List)current[0].getControl();
		int[] selected = list.getSelectionIndices();
		// On a tab switch the folder already reports the new tab, so the buttons follow the
		// selection state of the list just shown.
		if((widget == folder) || (widget instanceof List)){
			boolean enabled = false;
			if(selected.length > 0)
				enabled = true;
			upButton.setEnabled(enabled);
			downButton.setEnabled(enabled);
			removeButton.setEnabled(enabled);
		}else if(widget == upButton){
			if(selected.length > 0){
				// Moving up swaps by remove-and-insert, so index 2 becomes index 1 and stays
				// selected; the first item is left where it is.
				int oldidx = selected[0];
				if(oldidx > 0){
					String item = list.getItem(oldidx);
					list.remove(oldidx);
					list.add(item, oldidx - 1);
					list.select(oldidx - 1);
				}
			}
		}else if(widget == downButton){
			if(selected.length > 0){
				int oldidx = selected[0];
				// The last item, at getItemCount() - 1, cannot move further down.
				if(oldidx < list.getItemCount() - 1){
					String item = list.getItem(oldidx);
					list.remove(oldidx);
					list.add(item, oldidx + 1);
					list.select(oldidx + 1);
				}
			}
		}else if(widget == addAbsButton){
			DirectoryDialog d = new DirectoryDialog(getShell());
			d.setMessage("Select any directory to add to the search path.");
			d.setText("Select Directory");
			String path = d.open();
			if(path != null){
				list.add(path);
			}
		}else if(widget == addQTButton){
			
			// Dialog starts in the project's QNX_TARGET directory, and any pick outside it is
			// refused with a message box.
			String filter = QNXIdePlugin.getQnxTarget((IProject)getElement());

			DirectoryDialog d = new DirectoryDialog(getShell());
			d.setFilterPath(filter);
			d.setMessage("Select a directory under QNX_TARGET to add to the search path.");
			String path = d.open();
			if(path != null){
				Path full = new Path(path);
				Path base = new Path(filter);
				if(!base.isPrefixOf(full)){
					MessageBox mb = ControlFactory.createOkDialog("Not in QNX_TARGET", "The path selected is not under QNX_TARGET.");
					mb.open();
				}else{
					// Stored relative to QNX_TARGET: with base "/qnx/target" and pick
					// "/qnx/target/usr/lib" the first two segments are dropped and
					// "QNX_TARGET/usr/lib" is added; removeDevice takes off any device that
					// remains on the relative path.
					String rel = removeDevice(full.removeFirstSegments(base.segmentCount()));
					list.add(new StringBuffer("QNX_TARGET/").append(rel).toString());
				}
			}
		}else if(widget == addWorkspaceButton){
			
			DirectoryDialog d = new DirectoryDialog(getShell());
			String workspaceDir = Platform.getLocation().toString();
			d.setFilterPath(workspaceDir);
			d.setMessage("Select the directory from your workspace to add to the search path.");
			d.setText("Select Directory");
			String path = d.open();
			if(path != null){
				String p1 = new Path(workspaceDir).toString();
				String p2 = new Path(path).toString();
				// startsWith makes cutting p1.length() characters line up with the text, and
				// isPrefixOf also demands a whole-segment match, so "/ws2/x" is refused for
				// workspace "/ws". For "/ws/proj/dir" the result is "WORKSPACE/proj/dir". A pick
				// outside the workspace adds nothing.
				if(p2.startsWith(p1) && new Path(p1).isPrefixOf(new Path(p2))){
					StringBuffer buf = new StringBuffer(p2);
					buf.delete(0, p1.length());
					buf.insert(0, "WORKSPACE");
					list.add(buf.toString());
				}
			}
		}else if(widget == addProjectButton){
			
			DirectoryDialog d = new DirectoryDialog(getShell());
			String projectDir = ((IProject)getElement()).getLocation().toString();
			d.setFilterPath(projectDir);
			d.setMessage("Select the directory from your project to add to the search path.");
			d.setText("Select Project Directory");
			String path = d.open();
			if(path != null){
				String p1 = new Path(projectDir).toString();
				String p2 = new Path(path).toString();
				// Same test as for the workspace but against the project location, giving entries
				// such as "PROJECT/src" for "<project>/src"; a pick outside the project adds
				// nothing.
				if(p2.startsWith(p1) && new Path(p1).isPrefixOf(new Path(p2))){
					StringBuffer buf = new StringBuffer(p2);
					buf.delete(0, p1.length());
					buf.insert(0, "PROJECT");
					list.add(buf.toString());
				}
			}
		}else if(widget == removeButton){
			// Removing the selection still leaves the move and remove buttons enabled until the
			// list is next selected.
			if(selected.length > 0)
				list.remove(selected);
		}
	}

	public ProjectPropertiesSearchPaths(){
		super();
		// With no Apply or Restore Defaults buttons, edits are only stored by performOk.
		noDefaultAndApplyButton();
	}
	
	private List createList(Composite parent, String[] content){
		// Lists are always created in the tab folder, which every TabItem control must have as its
		// parent, and items keep the order of the stored search path.
		List list = new List(folder, SWT.BORDER | SWT.SINGLE);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		list.addSelectionListener(this);
		for(int i=0; i<content.length; i++){
			list.add(content[i]);
		}
		return list;
	}
	
	protected Control createContents(Composite parent) {

		// Properties are read from the project's location on disk, and a new BuilderProperties is
		// built each time the page is created.
		BuilderProperties prop = new BuilderProperties(((IProject)getElement()).getLocation().toString());
				
		Composite panel = new Composite(parent, 0);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		panel.setLayout(layout);

		setTitle("QNX System Builder Search Paths");
		
		folder = new TabFolder(panel, 0);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		SystemBuilderUIPlugin plugin = SystemBuilderUIPlugin.getDefault();
		// Search path kinds: 1 binaries, 2 DLLs, 3 shared libraries, 4 other files, 5 system files
		String[] paths = prop.getSearchPath(1);
		binTab = new TabItem(folder, 0);
		binTab.setText("Binaries");
		binTab.setImage(plugin.getImage("binary"));
		binTab.setControl(createList(folder, paths));
		paths = prop.getSearchPath(3);
		shlibTab = new TabItem(folder, 0);
		shlibTab.setText("Shared Libraries");
		shlibTab.setImage(plugin.getImage("shlib"));
		shlibTab.setControl(createList(folder, paths));
		paths = prop.getSearchPath(2);
		dllTab = new TabItem(folder, 0);
		dllTab.setText("DLLs");
		dllTab.setImage(plugin.getImage("dll"));
		dllTab.setControl(createList(folder, paths));
		paths = prop.getSearchPath(4);
		otherTab = new TabItem(folder, 0);
		otherTab.setText("Other Files");
		otherTab.setImage(plugin.getImage("file"));
		otherTab.setControl(createList(folder, paths));
		paths = prop.getSearchPath(5);
		systemTab = new TabItem(folder, 0);
		systemTab.setText("System Files");
		systemTab.setImage(plugin.getImage("file"));
		systemTab.setControl(createList(folder, paths));

		Composite button_panel = new Composite(panel, 0);
		layout = new GridLayout();
		button_panel.setLayout(layout);
		
		upButton = new Button(button_panel, SWT.PUSH);
		upButton.addSelectionListener(this);
		upButton.setText("Move Up");
		// Move and remove stay disabled until a list reports a selection.
		upButton.setEnabled(false);
		upButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		downButton = new Button(button_panel, SWT.PUSH);
		downButton.addSelectionListener(this);
		downButton.setText("Move Down");
		downButton.setEnabled(false);
		downButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		removeButton = new Button(button_panel, SWT.PUSH);
		removeButton.addSelectionListener(this);
		removeButton.setText("Remove Selected");
		removeButton.setEnabled(false);
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		
		Label sep = new Label(button_panel, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData d = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		d.heightHint = 50;
		sep.setLayoutData(d);
		
		addAbsButton = new Button(button_panel, SWT.PUSH);
		addAbsButton.addSelectionListener(this);
		addAbsButton.setText("Add Absolute Path");
		addAbsButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		addQTButton = new Button(button_panel, SWT.PUSH);
		addQTButton.addSelectionListener(this);
		addQTButton.setText("Add QNX_TARGET Path");
		addQTButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		addWorkspaceButton = new Button(button_panel, SWT.PUSH);
		addWorkspaceButton.addSelectionListener(this);
		addWorkspaceButton.setText("Add Workspace Path");
		addWorkspaceButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		addProjectButton = new Button(button_panel, SWT.PUSH);
		addProjectButton.addSelectionListener(this);
		addProjectButton.setText("Add Project Path");
		addProjectButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

		// The folder listener updates the buttons when the user switches tabs.
		folder.addSelectionListener(this);
		
		return panel;
	}

	/**
	 * Writes each tab back under the kind it was loaded from, keeping list order as the search
	 * order; it returns true in every case, so the dialog always closes.
	 */
	public boolean performOk() {
		BuilderProperties prop = new BuilderProperties(((IProject)getElement()).getLocation().toString());
		List list = (List)binTab.getControl();
		prop.setSearchPath(1, list.getItems());
		list = (List)dllTab.getControl();
		prop.setSearchPath(2, list.getItems());
		list = (List)shlibTab.getControl();
		prop.setSearchPath(3, list.getItems());
		list = (List)otherTab.getControl();
		prop.setSearchPath(4, list.getItems());
		list = (List)systemTab.getControl();
		prop.setSearchPath(5, list.getItems());
		return true;
	}
}
