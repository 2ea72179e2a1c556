/*
 * An abstract property-page block that edits one list-valued build macro as a single-column table
 * of directory strings. createControl builds the table and a cell editor that rejects duplicates,
 * and it registers a ListOptionHandler for the subclass's macro name. That handler's list is the
 * shared model: the add, delete, edit and up/down actions change it, write it back with setValue,
 * refresh the viewer and call notifyOnChange. Directories come from a workspace selection (turned
 * into $(PROJECT_ROOT...) paths), from a directory dialog, or from a subclass hook.
 * processOutOfWorkSpaceDirectories keeps the project's linked folders in step with listed
 * directories that lie outside the workspace.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Base class for path definition.
 */
public abstract class DirectoryBlock extends PropertyBlock {

	/**
	 * Loaded once when the class initialises, and shown by TableLabelProvider as the icon of every
	 * row.
	 */
	protected static final Image iDirectory = QdeUiPlugin.getDefault()
	.getImageRegistryEx().get("IMAGE_DIRECTORY_C"); //$NON-NLS-1$

	protected TableViewer lstDirs;

	protected Composite buttons;

	protected Button btnAddFromProject;

	protected Button btnAddFromQNXTarget;

	protected Button btnAddFromDisk;

	protected Button btnDelete;

	protected Button btnUp;

	protected Button btnDown;

	/**
	 * Used as the directory dialog's filter path, and replaced by whatever each dialog returns.
	 */
	protected String lastDir = ""; //$NON-NLS-1$

	/**
	 * Property name that ties the single column to the cell editor and to CellModifier.
	 */
	private static final String COL1_PROPERTY = "directory"; //$NON-NLS-1$

	/**
	 * Owns the list value for the current build configuration; it is only assigned in
	 * createControl, so it is null before the control exists.
	 */
	protected ListOptionHandler listHandler;

	public DirectoryBlock(String title, MPPropertyPage propertyPage,
			IMakeInfo mkInfo) {
		super(title, propertyPage, mkInfo);
	}

	@Override
	public abstract Image getImage();

	@Override
	public abstract boolean isValid();

	@SuppressWarnings("unused")
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Ends any cell edit still open when the block is hidden, so no editor stays attached to
		// an invisible table.
		if (!visible && lstDirs != null && lstDirs.isCellEditorActive())
			ControlFactory.deactivateCellEditor(lstDirs);

	}

	/**
	 * Just do the basic controls. Leave (abstract) populating the table to the
	 * subclasses, who will know more about detail.
	 * 
	 * @param parent
	 *            Parent control for all that is created herein.
	 */
	@Override
	public void createControl(Composite parent) {
		Composite composite = ControlFactory.createComposite(parent, 2);
		((GridLayout) composite.getLayout()).makeColumnsEqualWidth = false;

		lstDirs = ControlFactory.createTableViewer(composite, -1,
				-1, 0,
				new String[] { getTableHeader() }, new int[] { 100 });
		lstDirs.getTable().setHeaderVisible(true);
		lstDirs.getTable().setLinesVisible(true);
		lstDirs.setLabelProvider(new TableLabelProvider());
		// Input is always set as an Object[] built by list.toArray(), so getElements only casts
		// it.
		lstDirs.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});

		lstDirs.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				changeButtonsEnableStatus();
			}
		});
		// Uniqueness is checked against each row's item data, skipping the row being edited: with
		// rows "a" and "b", changing row 1 to "a" is rejected, while changing it back to "b" is
		// accepted.
		CellEditor[] editors = { new TextCellEditor(lstDirs.getTable()) {
			@Override
			public boolean isValueValid() {
				// value must be unique
				Table table = lstDirs.getTable();
				String newLib = (String) getValue();
				int nSelectedRow = table.getSelectionIndex();
				int j = table.getItemCount();
				for (int i = 0; i < j; i++)
					if (i != nSelectedRow
							&& newLib.equals(table.getItem(i).getData()))
						return false;
				return true;
			}
		} };
		lstDirs.setCellEditors(editors);
		lstDirs.setCellModifier(new CellModifier());
		lstDirs.setColumnProperties(new String[] { COL1_PROPERTY });

		// The handler keeps the macro's value per build configuration; createNew gives each
		// configuration its own copy of the string list, and storing is delegated to
		// internalStoreValue.
		registeredOptionProvider(listHandler = new ListOptionHandler(lstDirs, getMacroName(),
				null, 3) {

			@Override
			public Object createNew(Object value) {
				List<String> newLValue = new ArrayList<String>();
				// A null value yields an empty list rather than null, so callers can add to it
				// straight away.
				if (value != null) {
					List<String> lValue = (List<String>) value;
					for (Iterator<String> i = lValue.iterator(); i.hasNext();)
						newLValue.add(new String(i.next()));
					return newLValue;
				}
				return newLValue;
			}

			@Override
			public void storeValue(BuildConfig subKey, String optKey,
					Object value) {
				internalStoreValue(subKey, value);
			}
		});

		// Right-hand column that holds the label and all action buttons, pinned to the top at a
		// fixed width hint.
		buttons = ControlFactory.createComposite(composite, 1);
		GridData gd = (GridData) buttons.getLayoutData();
		gd.verticalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;
		gd.widthHint = 100;

		final Label btnLbl = ControlFactory.createLabel(buttons, Messages.getString("DirectoryBlock.addFrom")); //$NON-NLS-1$
		ControlFactory.setParentColors(btnLbl);
		((GridData) btnLbl.getLayoutData()).horizontalAlignment = GridData.CENTER;
		ControlFactory.insertSpace(buttons, 1, 10);

		btnAddFromProject = ControlFactory.createPushButton(buttons,
				Messages.getString("DirectoryBlock.Project")); //$NON-NLS-1$
		btnAddFromProject.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every add action first ends any open cell edit, so the model list is not changed
				// while an editor is active.
				ControlFactory.deactivateCellEditor(lstDirs);

				String s = getFromProject();
				// Null or empty means nothing usable was chosen, so the table and button states
				// are left untouched.
				if (s != null && s.length() > 0) {
					addStringToTable(s);
					changeButtonsEnableStatus();
				}
			}
		});

		btnAddFromQNXTarget = ControlFactory.createPushButton(buttons,
				Messages.getString("DirectoryBlock.QNXtarget")); //$NON-NLS-1$
		btnAddFromQNXTarget.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ControlFactory.deactivateCellEditor(lstDirs);
				String s = getFromQNXTarget();
				if (s != null && s.length() > 0) {
					addStringToTable(s);
					changeButtonsEnableStatus();
				}
			}
		});

		btnAddFromDisk = ControlFactory.createPushButton(buttons,
				Messages.getString("DirectoryBlock.Disk")); //$NON-NLS-1$
		btnAddFromDisk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ControlFactory.deactivateCellEditor(lstDirs);
				String s = getFromDisk();
				if (s != null && s.length() > 0) {
					addStringToTable(s);
					changeButtonsEnableStatus();
				}
			}
		});

		ControlFactory.insertSpace(buttons, 1, 20);
		btnDelete = ControlFactory.createPushButton(buttons,
				Messages.getString("DirectoryBlock.Delete")); //$NON-NLS-1$
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent e) {
				// Deletes only the first selected element, first from the model list and then from
				// the viewer. Its old index is used to reselect a neighbour: deleting index 2 of 3
				// rows leaves 2, and min(2, 1) selects row 1.
				IStructuredSelection selection = (IStructuredSelection) lstDirs
						.getSelection();
				Object selElement = selection.getFirstElement();
				if (selElement != null) {
					List<Object> list = (List<Object>) listHandler.getValue();
					int selIndex = list.indexOf(selElement);
					list.remove(selElement);
					listHandler.setValue(list, true);
					// Cancels editing before the row is removed so that no editor refers to a
					// removed item.
					lstDirs.cancelEditing();
					lstDirs.remove(selElement);
					int count = list.size();
					if (count > 0) {
						lstDirs.getTable().select(
								Math.min(selIndex, count - 1));
					}
					btnDelete.setEnabled(count > 0);
					notifyOnChange(lstDirs.getTable());
				}
			}
		});
		// Initial state only; changeButtonsEnableStatus recomputes it after the values are loaded.
		btnDelete.setEnabled(lstDirs.getTable().getItemCount() > 0);

		addUpDownButtons();
		// Runs after the handler is registered and all buttons exist, so loading values can fill
		// the table.
		initializeValues();

		ControlFactory.setTableResizeHandler(composite, lstDirs.getTable(),
				buttons, new int[] { 100 });
		changeButtonsEnableStatus();
		setControl(composite);
	}

	/**
	 * If a subclass overrides this without creating the buttons, btnUp and btnDown stay null, and
	 * changeButtonsEnableStatus checks for that.
	 */
	protected void addUpDownButtons() {
		ControlFactory.insertSpace(buttons, 1, 20);
		btnUp = ControlFactory.createPushButton(buttons,
				Messages.getString("DirectoryBlock.Up")); //$NON-NLS-1$
		btnUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A return of 0 means the row is now first, so Up is disabled; the status refresh
				// then sets every button again from the new selection.
				if (swapNeighbours(true) == 0)
					btnUp.setEnabled(false);
				changeButtonsEnableStatus();
			}
		});
		btnDown = ControlFactory.createPushButton(buttons,
				Messages.getString("DirectoryBlock.Down")); //$NON-NLS-1$
		btnDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (swapNeighbours(false) == 0)
					btnDown.setEnabled(false);
				changeButtonsEnableStatus();
			}
		});
	}

	/**
	 * Swaps the selected element with its neighbour in the model list, rebuilds the viewer input
	 * from the list and selects the moved row. It returns the new index, or -1 when nothing is
	 * selected. Example: row 2 moved up swaps indices 2 and 1, selects 1 and returns 1. The index
	 * stays in range only while the button states prevent moving the first row up or the last row
	 * down.
	 */
	@SuppressWarnings("unchecked")
	final int swapNeighbours(boolean bUp) {
		int index = lstDirs.getTable().getSelectionIndex();
		int up, down;
		if (index >= 0) {
			if (bUp) {
				up = index;
				down = index - 1;
				index = down;
			} else {
				down = index;
				up = index + 1;
				index = up;
			}
			List<Object> list = (List<Object>) listHandler.getValue();
			Table table = lstDirs.getTable();
			Object elementUp = list.get(up);
			Object elementDown = list.get(down);
			list.set(up, elementDown);
			list.set(down, elementUp);
			lstDirs.setInput(list.toArray());
			table.select(index);
			notifyOnChange(lstDirs.getTable());
		}
		return (index);
	}

	/**
	 * Delete needs any selection, Up needs a row other than the first, Down needs a row other than
	 * the last: with 3 rows and row 2 selected, Up is enabled and Down is disabled.
	 */
	final void changeButtonsEnableStatus() {
		Table table = lstDirs.getTable();
		int index = table.getSelectionIndex();
		btnDelete.setEnabled(index >= 0);
		if (btnUp != null)
			btnUp.setEnabled(index > 0);
		if (btnDown != null) {
			btnDown.setEnabled(index >= 0
					&& index < table.getItemCount() - 1);
		}
	}

	/**
	 * Each element is itself the displayed string, and every row shows the same directory icon.
	 */
	protected static class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		public String getColumnText(Object object, int column) {
			return (String) object;
		}

		public Image getColumnImage(Object object, int column) {
			return iDirectory;
		}
	}

	/**
	 * canModify records the selected row because modify receives the table item and not its index;
	 * that index is where the edited value is written in the model list.
	 */
	private class CellModifier implements ICellModifier {
		int nRow;

		public boolean canModify(Object element, String property) {
			nRow = lstDirs.getTable().getSelectionIndex();
			return true;
		}

		public Object getValue(Object element, String property) {
			return element;
		}

		/**
		 * The item's data is updated at once, while the viewer refresh is posted with asyncExec so
		 * it runs after the editor has finished. The model list slot at nRow is then replaced and
		 * stored back.
		 */
		public void modify(Object element, String property, Object newValue) {
			((TableItem) element).setData(newValue);
			final Object value = newValue;
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {
					lstDirs.update(value, null);
				}
			});
			List<Object> list = (List<Object>) listHandler.getValue();
			list.set(nRow, value);
			listHandler.setValue(list, true);
			notifyOnChange(lstDirs.getTable());
		}
	}

	/**
	 * Add the given string to the table, if not already there.
	 * 
	 * @param s
	 *            String to add.
	 */
	protected void addStringToTable(String s) {
		Table table;
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) listHandler.getValue();
		// A string already in the list is ignored silently, with no change notification.
		if (!list.contains(s)) {
			list.add(s);
			listHandler.setValue(list, true);
			table = lstDirs.getTable();
			// Rebuilds the input from the list and selects the appended last row.
			lstDirs.setInput(list.toArray());
			table.select(list.size() - 1);
			notifyOnChange(table);
		}
	}

	/**
	 * Return the path for the selected project, folder etc. Further info
	 * added by subclass. Empty if no/invalid selection.
	 * 
	 * @return Selection.
	 */
	protected String getFromProject() {
		Object o = getSelectedObject();
		return getPathFromProject(o);
	}

	/**
	 * Cache for the class object that getContainer loads by name the first time it needs it.
	 */
	private static Class<?> iContainerClass;

	/**
	 * Returns the object itself when it is a container, otherwise whatever its IContainer adapter
	 * gives, and null for anything else.
	 */
	protected IContainer getContainer(Object o) {
	    IContainer selected= null;
	    if (o instanceof IContainer)selected= (IContainer)o;
	    else if (o instanceof IAdaptable) {
	          IAdaptable adaptable= (IAdaptable)o;
	            Class<?> c= iContainerClass;
	            if (c == null) {
	                try {
	                    c= Class.forName("org.eclipse.core.resources.IContainer"); //$NON-NLS-1$
	                } catch (ClassNotFoundException e) {
	                    // A missing class is rethrown as an error rather than returned as null.
	                    throw new NoClassDefFoundError(e.getMessage());
	                }
	                iContainerClass= c;
	            }
	            selected= (IContainer)adaptable.getAdapter(c);
	    }
	    return selected;
	}

	/**
	 * Builds the table string for a workspace container and returns "" when there is none. If the
	 * container or any ancestor below the project is linked, its absolute file-system location is
	 * used. Otherwise the path is a macro prefix plus the path relative to the project: folder
	 * src/inc of project "other", when that is not the targeted project, gives
	 * "$(PROJECT_ROOT_other)/src/inc". Any subclass suffix follows, and separators become '/'.
	 */
	protected String getPathFromProject(Object o) {
		IContainer selected=  getContainer(o);
	  String strDir= ""; //$NON-NLS-1$
		// Note: It is always a container
		if (selected == null)
			return strDir;
		boolean bLinked = false;
		// The walk stops at the project resource, so a selected project is never tested for being
		// linked.
		for (IResource s = selected; s.getType() != IResource.PROJECT; s = s
				.getParent()) {
			if (s.isLinked()) {
				bLinked = true;
				break;
			}
		}

		if (bLinked) {
			strDir = selected.getLocation().toString();
		} else {
			IProject otherProject = selected.getProject();
			IProject targetProject = getTargettedProject();
			if ((targetProject != null) && otherProject.equals(targetProject)) {
				strDir = "$(PROJECT_ROOT)"; //$NON-NLS-1$
			} else {
				strDir = new StringBuffer("$(PROJECT_ROOT_") //$NON-NLS-1$
						.append(otherProject.getName()).append(")").toString(); //$NON-NLS-1$
			}
			// Strips the project segment; the result is empty when the project itself was
			// selected, so no separator is added.
			String folderPath = selected.getFullPath()
					.removeFirstSegments(
							otherProject.getFullPath().segmentCount())
					.toOSString();
			if (folderPath.length() > 0) {
				strDir = new StringBuffer(strDir).append(File.separator).append(
						folderPath).toString();
			}
		}
		strDir = new StringBuffer(strDir).append(addExtraDirStuff(o))
				.toString();
		return strDir.replace(File.separatorChar, '/');

	}

	/**
	 * Return presentable folder from the QNX targets.
	 * 
	 * @return Selection.
	 */
	protected abstract String getFromQNXTarget();

	/**
	 * Return presentable folder from the disk. Null if no/invalid selection.
	 * 
	 * @return Selection.
	 */
	protected String getFromDisk() {
		// Returns null when the dialog is cancelled; otherwise the path uses '/' as its separator.
		DirectoryDialog dialog = new DirectoryDialog(getControl().getShell());
		dialog.setMessage(Messages.getString("DirectoryBlock.selDir")); //$NON-NLS-1$
		dialog.setFilterPath(lastDir);
		lastDir = dialog.open();
		String selectedDir = lastDir;
		if (selectedDir != null)
			selectedDir = selectedDir.replace(File.separatorChar, '/');
		return selectedDir;
	}

	/**
	 * Add any specific in the end of the string, based on the specific kind of
	 * editor.
	 * 
	 * @param o
	 *            The selected object.
	 * @return String to add.
	 */
	protected String addExtraDirStuff(Object o) {
		// Default suffix is empty; subclasses may append a suffix based on the selection.
		return ""; //$NON-NLS-1$
	}

	/**
	 * Does the folder contain (only) an OS?
	 * 
	 * @param name
	 *            Test.
	 * @return If so.
	 */
	protected boolean isOSDir(String name) {
		return MakeInfo.isOS(name);
	}

	/**
	 * Does the folder contain (only) a CPU?
	 * 
	 * @param name
	 *            Test.
	 * @return If so.
	 */
	protected boolean isCPUDir(String name) {
		return MakeInfo.isCPU(name);
	}

	/**
	 * @return selected object from project root
	 */
	protected abstract Object getSelectedObject();

	/**
	 * @return the macro name to manage
	 */
	protected abstract String getMacroName();

	/**
	 * @return column header string
	 */
	protected abstract String getTableHeader();

	/**
	 * Simple string compare but aware of case insensitive file system (e.g. Windows)
	 * @param dir - first string
	 * @param string - second string
	 * @return true if start with
	 */
	protected static boolean dirStartWith(String dir, String string) {
		// Returns false if either argument is null. When the OS name contains "windows" or "nt",
		// both strings are lowercased first, so "C:/Foo/bar" starts with "c:/foo".
		if (dir == null || string == null)
			return false;
		String sDir = dir;
		String sString = string;
		String OS = System.getProperty("os.name") //$NON-NLS-1$
		.toLowerCase();
		if (OS.indexOf("windows") > -1 || OS.indexOf("nt") > -1) { //$NON-NLS-1$ //$NON-NLS-2$
			sDir = sDir.toLowerCase();
			sString = sString.toLowerCase();
		}
		return sDir.startsWith(sString);
	}

	@Override
	public void configChanged(BuildConfig newKey) {
		super.configChanged(newKey);
		// The add and Delete buttons follow the table's enabled state for the new configuration;
		// Up and Down are not changed here.
		boolean bEnable = lstDirs.getTable().getEnabled();
		btnAddFromProject.setEnabled(bEnable);
		btnAddFromQNXTarget.setEnabled(bEnable);
		btnAddFromDisk.setEnabled(bEnable);
		btnDelete.setEnabled(bEnable);
	}

	@Override
	public void doRun(IProgressMonitor monitor) {
		super.doRun(monitor);
	}
	
	/**
	 * Runs the update in a cancelable progress dialog on the UI thread. For each configuration
	 * with a stored value it collects the outermost existing directories that no non-linked
	 * workspace container reaches. It deletes the project's top-level linked folders for that
	 * configuration whose location is no longer wanted, and creates links for the directories that
	 * remain. Core errors are shown in an error dialog.
	 */
	protected void processOutOfWorkSpaceDirectories(final IProgressMonitor monitor) {
		WorkspaceModifyOperation op=new WorkspaceModifyOperation() {
			@SuppressWarnings("unchecked")
			protected void execute(IProgressMonitor monitor)
					throws CoreException, InvocationTargetException,
					InterruptedException {
				String macroName = listHandler.getMacroName();
				// Null means no configurations use this macro, so the loop below does nothing.
				List<BuildConfig> configs = propertyPage.getMacros(macroName);
				if (configs == null) {
					configs = new ArrayList<BuildConfig>();
				}
				IProject project = mkInfo.getProject();
				IResource [] resources;
				List<IResource> linkedFolders = new ArrayList<IResource>();
				try {
					// If the project's members cannot be listed, the whole operation stops after
					// printing the stack trace.
					resources = project.members();
				} catch (CoreException e1) {
					e1.printStackTrace();
					return;
				}
				for (int i = 0; i < resources.length; i++) {
					// Only top-level linked folders whose names start with the macro name can be
					// deleted or kept later.
					if (resources[i].getType() == IResource.FOLDER && resources[i].isLinked() && resources[i].getName().startsWith(macroName)) {
						linkedFolders.add(resources[i]);
					}
				}
				IWorkspaceRoot root = QdeUiPlugin.getWorkspace().getRoot();
				root.getLocation();
				
				for (Iterator<BuildConfig> iConfig = configs.iterator(); iConfig.hasNext(); ) {
					BuildConfig subKey = iConfig.next();
					// Linked folders belonging to this configuration are named with this key as
					// their prefix.
					String fullKey = new StringBuffer(macroName).append(subKey.getMacroKey()).toString();
					List<String> dirs;
					if (listHandler.hasValue(subKey)) {
						dirs = (List<String>) listHandler.getValue(subKey);
						if (dirs == null)
							continue;
					} else {
						continue;
					}
					List<IPath> outOfWorkspaceDirs = new ArrayList<IPath>();
					for (Iterator<String> j = dirs.iterator(); j.hasNext(); ) {
						String sDir = j.next();
						// A trailing separator is removed so that the path compares equal to
						// linked folder locations.
						sDir = MakeInfo.substReferencesToOtherProjects(sDir, project);
						if (sDir.endsWith("/") || sDir.endsWith("\\")) { //$NON-NLS-1$  //$NON-NLS-2$
							sDir = sDir.substring(0, sDir.length() - 1);
						}
						IPath dir = new Path(sDir);
						IContainer [] containers= root.findContainersForLocation(dir);
						// skip directories already reachable through a regular workspace container
						boolean bSkip = false;
						for (int k = 0; k < containers.length; k++) {
							if (!containers[k].isLinked()) {
								bSkip = true;
								break;
							}
						}
						// Only directories that exist on disk are linked.
						if (!bSkip && new File(sDir).isDirectory()) {
							// Only outermost directories are kept: with /opt/a/b already
							// collected, adding /opt/a removes /opt/a/b and keeps /opt/a, whereas
							// adding /opt/a/b/c after /opt/a is skipped.
							for (Iterator<IPath> k = outOfWorkspaceDirs.iterator(); k.hasNext(); ) {
								IPath collectedDir = k.next();
								if (dir.isPrefixOf(collectedDir)) {
									k.remove();
									continue;
								}
								if (collectedDir.isPrefixOf(dir)) {
									bSkip = true;
									break;
								}
							}
							if (!bSkip) {
								outOfWorkspaceDirs.add(dir);
							}
						}
					}
					for (Iterator<IResource> j = linkedFolders.iterator(); j.hasNext(); ) {
						IResource folder = j.next();
						String name = folder.getName();
						if (name.startsWith(fullKey)) {
							IPath location = folder.getLocation();
							// A folder whose location is still wanted is removed from the pending
							// list, so it is neither deleted nor created again; any other matching
							// folder is force-deleted.
							if (!outOfWorkspaceDirs.remove(location)) {
								try {
									folder.delete(IResource.FORCE,monitor);
								} catch (CoreException e1) {
									throw e1;
								}
							}
						}
					}
					for (Iterator<IPath> j = outOfWorkspaceDirs.iterator(); j.hasNext(); ) {
						IPath dir = j.next();
						IFolder folder = null;
				        IPath folderPath = null;				 
				        // Chooses a free link name by adding leading path segments whenever the
				        // shorter name already exists. For C:/opt/inc with key KEY it tries
				        // KEY_inc, then KEY_opt_inc, then KEY_C_opt_inc. Without a device, the
				        // loop stops once every segment has been used.
				        int k = dir.segmentCount();
				        int nSegments = k;
				        do {
				        	StringBuffer linkName = new StringBuffer(fullKey);
				        	if (--k < 0) {
				        		String device = dir.getDevice();
				        		if (device == null) {
				        			break;
				        		}
				        		linkName.append('_');
				        		linkName.append(device.charAt(0));
				        	}
				        	for (int l = Math.max(k,0); l < nSegments; l++) {
				        		linkName.append('_');
				        		linkName.append(dir.segment(l));
				        	}
				        	folder = project.getFolder(new Path(linkName.toString()));	
					        folderPath = new Path(folder.getName());					        
				        } while (k >= 0 && project.exists(folderPath));
				        // The link is created only if the last candidate name is free;
				        // ALLOW_MISSING_LOCAL allows the link even if the location is not present.
				        if (folderPath != null && !project.exists(folderPath)) {
							try {
						        folder.createLink(dir,IResource.ALLOW_MISSING_LOCAL,monitor);
							} catch (CoreException e) {
								throw e;
							}
						}
					}
				}
			}
		};
		
		try {
			// A CoreException thrown in execute arrives wrapped in InvocationTargetException and
			// is shown to the user; cancellation is ignored.
			new ProgressMonitorDialog(getShell()).run(false,true,op);
		} catch (InterruptedException e) {
			//simply ignore this one
		} catch (InvocationTargetException exception) {
			if (exception.getTargetException() instanceof CoreException) {
				ErrorDialog.openError(getShell(), Messages.getString("DirectoryBlock.linkFolderErrorTitle"), null, ((CoreException)exception.getTargetException()).getStatus()); //$NON-NLS-1$
			}
		}
	}
}
