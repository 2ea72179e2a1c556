/*
 * Stand-in for CDT's SolibSearchPathBlock (CDT is not served): the list of shared library search folders of a gdb launch (attribute SOLIB_PATH).
 */
package org.eclipse.cdt.debug.mi.internal.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.internal.ui.dialogfields.IListAdapter;
import org.eclipse.cdt.debug.mi.ui.IMILaunchConfigurationComponent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class SolibSearchPathBlock implements IMILaunchConfigurationComponent {
	/** The folder list: an SWT list of paths. */
	public class SolibSearchPathListDialogField {
		private final List<IPath> elements = new ArrayList<>();
		private org.eclipse.swt.widgets.List list;

		public void addElement(Object element) {
			elements.add(element instanceof IPath ? (IPath) element : new Path(element.toString()));
			refresh();
		}

		public List<IPath> getElements() {
			return elements;
		}

		void refresh() {
			if (list != null && !list.isDisposed())
				list.setItems(elements.stream().map(IPath::toOSString).toArray(String[]::new));
		}
	}

	private final String[] customButtonLabels;
	private final IListAdapter listAdapter;
	private final SolibSearchPathListDialogField dirList = new SolibSearchPathListDialogField();
	private Composite control;

	public SolibSearchPathBlock(String[] customButtonLabels, IListAdapter listAdapter) {
		this.customButtonLabels = customButtonLabels;
		this.listAdapter = listAdapter;
	}

	@Override
	public void createControl(Composite parent) {
		control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(2, false));
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		dirList.list = new org.eclipse.swt.widgets.List(control, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		dirList.list.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite buttons = new Composite(control, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		// Only Add and Remove buttons are made here, plus any custom ones; CDT's block also offers
		// Up and Down buttons to reorder the folders.
		button(buttons, "Add...", () -> addDirectory()); //$NON-NLS-1$
		button(buttons, "Remove", () -> { //$NON-NLS-1$
			int[] sel = dirList.list.getSelectionIndices();
			for (int i = sel.length - 1; i >= 0; i--)
				dirList.elements.remove(sel[i]);
			// Changes to the list notify no one in this stub, so they do not by themselves mark
			// the launch dialog dirty; in CDT the block is an Observable that tells its observers
			// when the list changes.
			dirList.refresh();
		});
		for (int i = 0; customButtonLabels != null && i < customButtonLabels.length; i++) {
			final int index = i;
			button(buttons, customButtonLabels[i], () -> {
				if (listAdapter != null)
					listAdapter.customButtonPressed(dirList, index);
			});
		}
		dirList.refresh();
	}

	private static void button(Composite parent, String label, Runnable action) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(label);
		b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		b.addListener(SWT.Selection, e -> action.run());
	}

	protected Shell getShell() {
		return control == null ? null : control.getShell();
	}

	protected Object getDirList() {
		return dirList;
	}

	protected boolean contains(IPath path) {
		return dirList.elements.contains(path);
	}

	/** Asks for a folder and adds it; true if the list changed. */
	protected boolean addDirectory() {
		String dir = new DirectoryDialog(getShell()).open();
		if (dir == null || contains(new Path(dir)))
			return false;
		dirList.addElement(new Path(dir));
		return true;
	}

	@Override
	public Control getControl() {
		return control;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		dirList.elements.clear();
		try {
			for (String s : configuration.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_SOLIB_PATH, new ArrayList<String>()))
				dirList.elements.add(new Path(s));
		} catch (CoreException e) {
			// no paths
		}
		dirList.refresh();
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		List<String> paths = new ArrayList<>();
		for (IPath p : dirList.elements)
			paths.add(p.toOSString());
		configuration.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_SOLIB_PATH, paths);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_SOLIB_PATH, new ArrayList<String>());
	}

	@Override
	public void dispose() {
	}
}
