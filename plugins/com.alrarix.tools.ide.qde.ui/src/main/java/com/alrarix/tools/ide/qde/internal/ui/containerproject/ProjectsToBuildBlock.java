/*
 * Builds the SWT/JFace editor table for the sub-projects that a container project builds. Each row
 * is a ReferencedProject with a checkbox for its enabled flag and combo editors for target,
 * variant and stop-on-error. createControl must run before initialize, which loads the rows from a
 * ContainerProjectBuildConfiguration and checks the enabled ones. TableCellModifier writes edits
 * into the ReferencedProject objects, and TableLabelProvider renders them back as text. Checking,
 * adding and removing rows notify Observable observers, and callers read the final row order
 * through getSelectedProjects.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.core.QdeProjectTypeDetector;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.TableMouseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;

import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Observers receive notifyObservers() with no argument after a checkbox change, a removal, or a
 * completed add dialog.
 */
public class ProjectsToBuildBlock extends Observable {
	/**
	 * table column properties
	 */
	private final static String PROJECT_PROPERTY = "proj_prop";
	private final static String TARGET_PROPERTY = "targ_prop";
	private final static String VARIANT_PROPERTY = "var_prop";
	private final static String STOP_PROPERTY = "stop_prop";

	/**
	 * Shown at index 0 of the target combo; a stored target name of "" is displayed and edited as
	 * this entry.
	 */
	private final static String DEFAULT = "Default";
	
	Button btnAddNew;
	Button btnRemoveSelected;
	Button btnShiftUp;
	Button btnShiftDown;

	/**
	 * The table's elements are ReferencedProject objects, and the checkbox of each row mirrors
	 * ReferencedProject.isEnabled.
	 */
	protected CheckboxTableViewer fLstProjects;
	
	private Composite root;
	/**
	 * Both combos are built without a parent and get their controls lazily in the selection
	 * listener; their items are refilled for whichever project is selected.
	 */
	private ComboBoxCellEditor comboTargets;
	private ComboBoxCellEditor comboVariants;

	/**
	 * Set from the configuration in initialize, and skipped by name in handleAdd so the container
	 * project cannot be offered as its own sub-project.
	 */
	private IProject fExcludeProject;
	/**
	 * Loaded once when the class initializes; used for container projects both in the table and in
	 * the add dialog.
	 */
	static Image iContainer =  QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_CONTAINER_C");

	public Composite createControl(Composite parent) {
		// Kept so that handleAdd can parent its dialog on this shell.
		root = parent;
		
		Composite composite = ControlFactory.createCompositeEx(parent, 2, false, GridData.FILL_BOTH);

		fLstProjects = ControlFactory.createListViewer(composite, -1, -1, GridData.FILL_BOTH, new String[] { "Project name", "Target", "Variant", "Stop on error"}, new int[] { 40, 20, 20, 20 });

		fLstProjects.getTable().setHeaderVisible(true);
		fLstProjects.getTable().setLinesVisible(true);

		fLstProjects.setLabelProvider(new TableLabelProvider(this));
		fLstProjects.setContentProvider(new TableContentProvider());

		// Copies the checkbox state straight into the model, so no separate save step is needed
		// for the enabled flag.
		fLstProjects.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				final ReferencedProject element = (ReferencedProject) event.getElement();
				element.setEnabled(event.getChecked());
				
				setChanged();
				notifyObservers();
			}
		});
		
		// Project column has no editor
		CellEditor[] cellEditors = new CellEditor[4];
		cellEditors[1] = comboTargets = new ComboBoxCellEditor();
		cellEditors[2] = comboVariants = new ComboBoxCellEditor();
		// "Yes" sits at index 0 and "No" at index 1; getValue and modify rely on this order for
		// the stop-on-error flag.
		cellEditors[3] = new ComboBoxCellEditor(fLstProjects.getTable(), new String[] {"Yes", "No"});
		
		// Creates the combo controls on first use, then refills them for the single selected row,
		// because every project has its own targets and variants.
		fLstProjects.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Table table = fLstProjects.getTable();
				if(comboTargets.getControl() == null & !table.isDisposed())
					comboTargets.create(table);
				if(comboVariants.getControl() == null & !table.isDisposed())
					comboVariants.create(table);
				
				Assert.isTrue(event.getSelection() instanceof IStructuredSelection);
				IStructuredSelection ss = (IStructuredSelection) event.getSelection();
				if(ss.size() != 1)
					return;
				
				final ReferencedProject project = (ReferencedProject) ss.getFirstElement();
				
				// Fill the target combo box 
				String[] targetNames = project.getProjectBuildTargetNames();
				// The target combo holds DEFAULT followed by the project's targets; for targets
				// {"all","clean"} the items become {"Default","all","clean"}, so an empty stored
				// name selects 0.
				String[] allTargetNames = new String[targetNames.length + 1];
				System.arraycopy(targetNames, 0, allTargetNames, 1, targetNames.length);
				allTargetNames[0] = DEFAULT;
				comboTargets.setItems(allTargetNames);
				String targetName = project.getSelectedTargetName();
				comboTargets.setValue(new Integer(targetName.length() == 0 ? 0 : Arrays.binarySearch(allTargetNames, targetName)));
				
				// Non-QNX projects keep whatever variant items were loaded before, but canModify
				// blocks editing their variant column anyway.
				if(QdeProjectTypeDetector.isQnxProject(project.getProject())) {
					// Fill the available variants combo box
					String[] variantNames = project.getProjectVariantNames();
					// Positions 0 and 1 hold the two ReferencedProject "all" constants and real
					// variants start at 2, the same offset getValue and modify use.
					String[] allVariantNames = new String[variantNames.length + 2];
					System.arraycopy(variantNames, 0, allVariantNames, 2, variantNames.length);
					allVariantNames[0] = ReferencedProject.FINE_ALL_ENABLED;
					allVariantNames[1] = ReferencedProject.FINE_ALL;
					
					// The combo displays converted strings, while the search below compares the
					// raw names in allVariantNames, which share the same indices.
					comboVariants.setItems(convertToMeaningfulStrings(allVariantNames));
					
					String variantName = project.getSelectedVariant();
					
					// Falls back to index 0 when the stored variant matches no entry.
					Integer selection = new Integer(0);
					for(int i = 0; i < allVariantNames.length; i++)
						if(allVariantNames[i].equals(variantName)) {
							selection = new Integer(i);
							break;
						}
					
					comboVariants.setValue(selection);
				}
				
				changeButtonsEnableStatus();
			}
		});
		fLstProjects.getTable().addMouseListener(new TableMouseAdapter(fLstProjects)) ;
		
		fLstProjects.setCellEditors(cellEditors);
		fLstProjects.setCellModifier(new TableCellModifier());
		fLstProjects.setColumnProperties(new String[] {PROJECT_PROPERTY, TARGET_PROPERTY, VARIANT_PROPERTY, STOP_PROPERTY});
		
		Composite buttons = ControlFactory.createComposite(composite, 1);
		// Keeps the button column at the top and stops it from taking extra width away from the
		// table.
		GridData gd = (GridData) buttons.getLayoutData();
		gd.verticalAlignment = SWT.BEGINNING;
		gd.grabExcessHorizontalSpace = false;

		btnAddNew = ControlFactory.createPushButton(buttons, "Add Project...");
		btnAddNew.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ControlFactory.deactivateCellEditor(fLstProjects);
				handleAdd();
				changeButtonsEnableStatus();
			}
		});

		btnRemoveSelected = ControlFactory.createPushButton(buttons, "Remove");
		btnRemoveSelected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ControlFactory.deactivateCellEditor(fLstProjects);
				
				// Removes the rows from the viewer only; getSelectedProjects reads the table
				// items, so removed rows drop out of its result.
				Object[] elementsToRemove = ((IStructuredSelection) fLstProjects.getSelection()).toArray();
				fLstProjects.remove(elementsToRemove);
				changeButtonsEnableStatus();
				setChanged();
				notifyObservers();
			}
		});
		btnRemoveSelected.setEnabled(fLstProjects.getTable().getItemCount() > 0);

		//------------------------- filler
		ControlFactory.insertSpace(buttons, 1, 20);

		btnShiftUp = ControlFactory.createPushButton(buttons, "Shift Up");
		btnShiftUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ControlFactory.deactivateCellEditor(fLstProjects);
				handleShift(true);
			}
		});
		btnShiftDown = ControlFactory.createPushButton(buttons, "Shift Down");
		btnShiftDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ControlFactory.deactivateCellEditor(fLstProjects);
				handleShift(false);
			}
		});


		ControlFactory.setTableResizeHandler(composite, fLstProjects.getTable(), buttons, new int[] { 100 });
		changeButtonsEnableStatus();

		return composite;
	}
	
	/**
	 * Relies on ControlFactory having given the composite GridData layout data; the hints override
	 * its preferred size.
	 */
	public Composite createControl(Composite parent, int horizontalHint, int verticalHint) {
		Composite composite = createControl(parent);
		
		GridData gd = (GridData) composite.getLayoutData();
		gd.widthHint = horizontalHint;
		gd.heightHint = verticalHint;
		
		return composite;
	}

	/**
	 * fLstProjects must already exist, so createControl has to run first; the ReferencedProject
	 * array becomes the content provider's input.
	 */
	public void initialize(ContainerProjectBuildConfiguration config) {
		fExcludeProject = config.getProject();
		
		ReferencedProject[] referencedProjects = config.getReferencedProjects();	
		fLstProjects.setInput(referencedProjects);

		for(int i = 0; i  < referencedProjects.length; i++)
			if(referencedProjects[i].isEnabled())
				fLstProjects.setChecked(referencedProjects[i], true);
	}

	/**
	 * The block is valid only while at least one row is checked.
	 */
	boolean isValid() {
		if(fLstProjects.getCheckedElements().length > 0)
			return true;
		else
			return false;
	}
	
	String getErrorMessage() {
		return !isValid() ? "No selected projects" : null;
	}

	/**
	 * Returns every row in its current display order, checked or not, taken from the table items
	 * so that adds, removals and shifts are included.
	 */
	ReferencedProject[] getSelectedProjects() {
		TableItem[] children = fLstProjects.getTable().getItems();
		ReferencedProject[] projects = new ReferencedProject[children.length];
		for (int i = 0; i < children.length; i++) {
			TableItem item = children[i];
			projects[i] = (ReferencedProject) item.getData();
		}
		return projects;
	}

	/**
	 * Offers open, existing make-target-builder and container projects that are neither the
	 * excluded container nor already listed by name. Any exception while collecting them ends the
	 * method with no dialog and no notification.
	 */
	final void handleAdd() {
		ArrayList projectNameList = new ArrayList();
		IMakeTargetManager manager = MakeCorePlugin.getDefault().getTargetManager();
		IProject[] candidateProjects = (IProject[]) null;
		IProject[] candidateContainerProjects = (IProject[]) null;

		try {
			candidateProjects = manager.getTargetBuilderProjects();
			candidateContainerProjects = ContainerProjectManager.getContainerProjects();
		
			// Appends the container projects after the target builder projects when there are any.
			if(candidateContainerProjects.length > 0) {
				IProject[] projects = new IProject[candidateProjects.length + candidateContainerProjects.length];
				System.arraycopy(candidateProjects, 0, projects, 0, candidateProjects.length);
				System.arraycopy(candidateContainerProjects, 0, projects, candidateProjects.length, candidateContainerProjects.length);
				
				candidateProjects = projects;
			}

			for (int i = 0; i < candidateProjects.length; i++) {
				if (candidateProjects[i].isOpen() && candidateProjects[i].exists()) {
					String projectName = candidateProjects[i].getName();
					if (fExcludeProject != null && fExcludeProject.getName().equals(projectName))
						continue;
					int j;
					// Stops at the first row with the same project name; reaching the item count
					// means the project is not yet listed.
					for (j = 0; j < fLstProjects.getTable().getItemCount(); j++) {
						Object element = fLstProjects.getElementAt(j);
						if (element instanceof ReferencedProject && ((ReferencedProject) element).getProjectName().equals(candidateProjects[i].getName()))
							break;
					}
					// already in the list
					if (j < fLstProjects.getTable().getItemCount())
						continue;
					
					projectNameList.add(projectName);
				}
			}
		} 
		catch (Exception e) {
			return;
		}

		ArrayContentProvider contentProvider = new ArrayContentProvider();

		LabelProvider labelProvider = new LabelProvider() {
			public Image getImage(Object element) {
				// The dialog input holds names only, so each one is looked up in the workspace
				// root again to choose its icon.
				IProject project = QdeUiPlugin.getWorkspace().getRoot().getProject((String)element);
				if(QdeProjectTypeDetector.isContainerProject(project))
					return iContainer;
				else
					return PlatformUI.getWorkbench().getSharedImages().getImage(org.eclipse.ui.ISharedImages.IMG_OBJ_PROJECT);
			}
		};

		final String[] input = (String[]) projectNameList.toArray(new String[projectNameList.size()]);
		
		final ListSelectionDialog dialog = new ListSelectionDialog(root.getShell(), input, contentProvider, labelProvider, "Select Sub-Projects");
		
		dialog.setMessage("Select sub-projects to build:");
		
		dialog.setBlockOnOpen(true);
		if (dialog.open() != ListSelectionDialog.OK)
			return;
		
		// Each chosen name becomes a new, checked ReferencedProject row. The first one added is
		// also selected when the table had no selection, which fills the combos through the
		// selection listener.
		BusyIndicator.showWhile(root.getShell().getDisplay(), new Runnable() {
			public void run() {
				Object[] results = dialog.getResult();
				for (int i = 0; i < results.length; i++) {
					if (results[i] instanceof String) {
						String name = (String) results[i];								
						IProject projectToAdd = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
						if (projectToAdd != null) {
							ReferencedProject refProject = ReferencedProject.createReferencedProject(projectToAdd);
							fLstProjects.add(refProject);
							if (fLstProjects.getSelection().isEmpty())
								fLstProjects.setSelection(new StructuredSelection(refProject));
							
							// The row is found by equals on the element so its checkbox can be
							// set; a new row starts unchecked otherwise.
							for (int j = 0; j < fLstProjects.getTable().getItemCount(); j++) 
								if (fLstProjects.getElementAt(j).equals(refProject)) {
									fLstProjects.getTable().getItem(j).setChecked(true);
									break;
								}

						}
					}
				}
			}
		});
		
		// Runs after any confirmed dialog, even when no names were chosen.
		setChanged();
		notifyObservers();
	}

	/**
	 * Walks the selected indices in ascending order and moves each element one place by removing
	 * it and inserting it again. The check state is saved first because removal drops it.
	 * setSelection fires the selection listener, which refreshes the buttons; with several rows
	 * selected, only the last moved row stays selected.
	 */
	final void handleShift(boolean up) {
		int[] shiftIndices = fLstProjects.getTable().getSelectionIndices();
		Arrays.sort(shiftIndices);
		for (int i = 0; i < shiftIndices.length; i++) {
			Object entry = fLstProjects.getElementAt(shiftIndices[i]);
			boolean bCheckState = fLstProjects.getChecked(entry);
			fLstProjects.remove(entry);
			if (up)
				fLstProjects.insert(entry, shiftIndices[i] - 1);
			else
				fLstProjects.insert(entry, shiftIndices[i] + 1);
			fLstProjects.setChecked(entry, bCheckState);
			fLstProjects.setSelection(new StructuredSelection(entry));
		}
	}

	/**
	 * getSelectionIndex returns -1 with no selection. With 3 rows and index 2, Remove and Shift Up
	 * are enabled and Shift Down is not; index 0 disables Shift Up.
	 */
	final void changeButtonsEnableStatus() {
		Table table = fLstProjects.getTable();
		int index = table.getSelectionIndex();
		
		btnRemoveSelected.setEnabled(index >= 0);
		btnShiftUp.setEnabled(index > 0);
		btnShiftDown.setEnabled(index >= 0 && index < table.getItemCount()- 1);
	}
	
	/**
	 * The variant cell is editable only for QNX projects; all other properties answer true, and
	 * the project column has no editor.
	 */
	public class TableCellModifier implements ICellModifier {
		public boolean canModify(Object element, String property) {
			if(VARIANT_PROPERTY.equals(property)) {
				ReferencedProject project = (ReferencedProject) element;
				return QdeProjectTypeDetector.isQnxProject(project.getProject());
			}
			return true;
		}
		
		/**
		 * Turns stored names into combo indices that use the same offsets as the items built in
		 * the selection listener. For targets {"a","b"} with "b" selected, binarySearch gives 1,
		 * and +1 gives 2, which is "b" in {"Default","a","b"}. An empty name yields 0.
		 */
		public Object getValue (Object element, String property) {
			ReferencedProject project = (ReferencedProject) element;
			
			int selection = 0;
			if(TARGET_PROPERTY.equals(property)) {
				String targetName = project.getSelectedTargetName();
				if(targetName.length() > 0) {
					String[] targetNames = project.getProjectBuildTargetNames();
					selection = Arrays.binarySearch(targetNames, targetName) + 1;	// +1 because of DEFAULT
				}
			}
			else if(VARIANT_PROPERTY.equals(property)) {
				String variantName = project.getSelectedVariant();
				
				if(variantName.length() > 0) {
					String[] variantNames = project.getProjectVariantNames();
					selection = Arrays.binarySearch(variantNames, variantName) + 2; // +2 because of ALL and ALL ENABLED
				}
			}
			else if(STOP_PROPERTY.equals(property))
				selection = project.isStopOnError() ? 0 : 1;
			
			return new Integer(selection);
		}
		
		/**
		 * JFace passes the TableItem here, not the element, which is why getData is needed. An
		 * index of 0 or beyond the list stores "", so a stale index falls back to the default
		 * rather than throwing.
		 */
		public void modify(Object element, String property, Object value) {
			final ReferencedProject project = (ReferencedProject) ((TableItem)element).getData();
			int nSelection = ((Integer)value).intValue();
			String sValue = "";
			
			if(TARGET_PROPERTY.equals(property)) {
				if(nSelection > 0) {
					String[] targetNames = project.getProjectBuildTargetNames();
					if(nSelection <= targetNames.length) {
						sValue = targetNames[nSelection - 1]; // -1 because of DEFAULT
					}
				}
				
				project.setSelectedTargetName(sValue);
			}
			else if(VARIANT_PROPERTY.equals(property)) {
				// Index 1, the second "all" entry, is stored as "*"; index 0 leaves the empty
				// string.
				if(1 == nSelection)
					sValue = "*";
				else if(1 < nSelection) {
					String[] variantNames = project.getProjectVariantNames();
					if(nSelection < variantNames.length + 2) {
						sValue = variantNames[nSelection - 2]; // -2 because of ALL and ALL ENABLED
					}
				}
				
				project.setSelectedVariant(sValue);
			}
			else if(STOP_PROPERTY.equals(property))
				project.setStopOnError(nSelection == 0);
			
			// The row label is refreshed later on the UI thread, after modify has returned to the
			// viewer.
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {
					fLstProjects.update(project, null);
				}
			});
		}
	}

	/**
	 * Keeps the last non-null input array; a null input leaves the previous array in place.
	 */
	public class TableContentProvider implements IStructuredContentProvider {
		ReferencedProject[] projects;
		public Object[] getElements(Object inputElement) {
			return projects;
		}
		
		public void dispose() {
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if(newInput != null) {
				Assert.isTrue(newInput instanceof ReferencedProject[]);
				projects = (ReferencedProject[]) newInput;
			}
		}
	}
	
	public static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		final ProjectsToBuildBlock block;
		
		public TableLabelProvider(ProjectsToBuildBlock block) {
			this.block = block;
		}
		
		/**
		 * Only column 0 has an icon, the container image or the workbench's shared project image.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if(columnIndex == 0) {
				if(QdeProjectTypeDetector.isContainerProject(((ReferencedProject) element).getProject())) 
					return iContainer;
				else
					return PlatformUI.getWorkbench().getSharedImages().getImage(org.eclipse.ui.ISharedImages.IMG_OBJ_PROJECT);
			}
			
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			ReferencedProject project = (ReferencedProject) element;
			
			String text = "";
			switch(columnIndex) {
			case 0: text = project.getProjectName();
					break;
			case 1: {
						String targetName = project.getSelectedTargetName();
						// Shows an empty target name as DEFAULT, matching index 0 of the target
						// combo.
						text = targetName.length() == 0 ? DEFAULT : targetName;
					}
					break;
			// Non-QNX projects show "n/a", since their variant cannot be edited.
			case 2: if(QdeProjectTypeDetector.isQnxProject(project.getProject())) {
						String variantName = project.getSelectedVariant();
						text = ReferencedProject.convertToMeaningfulString(variantName);
					}
					else
						text = "n/a";
					
						break;
			case 3: text = project.isStopOnError() ? "Yes" : "No"; break;
			default: break;
			}
			
			return text;
		}
	}
	
	/**
	 * Converts each variant while keeping its position, so combo indices stay aligned with the raw
	 * allVariantNames array.
	 */
	private String[] convertToMeaningfulStrings(String[] variants) {
		String[] variantNames = new String[variants.length];
		for(int i = 0; i < variants.length; i++) {
			variantNames[i] = ReferencedProject.convertToMeaningfulString(variants[i]);
		}
		
		return variantNames;
	}
}
