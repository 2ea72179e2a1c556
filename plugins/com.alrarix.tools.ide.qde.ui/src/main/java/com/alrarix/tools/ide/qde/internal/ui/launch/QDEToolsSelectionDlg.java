/*
 * Shows a checkbox list of tool tab extensions so the user can choose which ones to use. Only
 * tools whose tool supports the launch mode given to the constructor are listed, and the initially
 * selected ones start checked. The constructor copies both collections, createDialogArea builds
 * the viewer from those copies, and okPressed replaces the selection with the checked items, which
 * getSelectedTools then returns.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class QDEToolsSelectionDlg extends Dialog
{
	private CheckboxTableViewer fListView; 
	private List<QDEToolTabExtension> fTools;
	private List<QDEToolTabExtension> fSelectedTools;
	protected String fMode;
	
	public QDEToolsSelectionDlg(Shell parentShell,
                                   String mode,
	                               Collection<? extends QDEToolTabExtension> tools,
	                               Collection<? extends QDEToolTabExtension> selectedTools)
	{
		super(parentShell);
		
		// Guava builds new lists here, so later changes to the caller's collections do not reach
		// the dialog.
		fTools = Lists.newArrayList(tools);
		fSelectedTools = Lists.newArrayList(selectedTools);
		fMode = mode;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = ControlFactory.createComposite(parent, 1);
		
		ControlFactory.createLabel(composite, Messages.getString("QDEToolsSelectionDlg.Label")); //$NON-NLS-1$
		
		fListView = ControlFactory.createListViewer(composite, null, 180, 200, -1);
		fListView.setLabelProvider(new LabelProvider() {
			// The resource manager is owned by the table control, so icons it creates are released
			// when the control is disposed.
			private ResourceManager images = new LocalResourceManager(JFaceResources.getResources(), fListView.getControl());

			@Override
			public String getText(Object element) {
				return ((QDEToolTabExtension)element).getName();
			}

			@Override
			public Image getImage(Object element) {
				QDEToolTabExtension tab = (QDEToolTabExtension)element;
				ImageDescriptor desc = tab.getToolIcon();
				return images.get(desc);
			}
			
		});
		fListView.setContentProvider(new ArrayContentProvider());
		fListView.addFilter(new ViewerFilter() {
			
			@Override
			public boolean select(Viewer viewer,
			                      Object parentElement,
			                      Object element) {
				QDEToolTabExtension tab = (QDEToolTabExtension)element;
				// Tools that fail this test stay in fTools but get no table row, so they can
				// neither be seen nor checked.
				return tab.getTool().supportsLaunchMode(fMode);
			}
		});
		// The default comparator sorts rows by their label text, which here is the tool name.
		fListView.setComparator(new ViewerComparator());
		fListView.setInput(fTools);
		// Checks are applied after setInput, because they can only mark rows that already exist.
		fListView.setCheckedElements(fSelectedTools.toArray());
		
		return composite;
	}
	
			
	@Override
	protected void okPressed()
	{
		// Only rows shown in the table are returned, so a preselected tool hidden by the mode
		// filter drops out of the new selection.
		Object[] selected = fListView.getCheckedElements();
				
		fSelectedTools = new ArrayList<QDEToolTabExtension>(selected.length);
		
		for (int i=0; i < selected.length; i++)
		{
			fSelectedTools.add((QDEToolTabExtension)selected[i]);
		}
		
		// The checked items are read before super.okPressed closes the dialog and disposes the
		// table.
		super.okPressed();
	}
	
	public List<QDEToolTabExtension> getSelectedTools()
	{
		// If the dialog was cancelled, this is still the copy of the selection passed to the
		// constructor.
		return fSelectedTools;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		newShell.setText(Messages.getString("QDEToolsSelectionDlg.dlg_title")); //$NON-NLS-1$
		
		super.configureShell(newShell);
	}
}
