/*
 * Shows a checkbox tree of a container project and the projects it references, lets the user
 * repair references whose folder has no .project file, and reports which project folders to
 * import. The tree input is the location path from the main page, and the content provider turns
 * it into one root ContainerComponent. Each component gets its type from its .project natures and,
 * for a container, its children from its .cdtproject file. validatePage runs after checks and
 * repairs to set the error message and page completion. getProjectDirs and getProjectNames walk
 * the checked tree once, possibly opening repair dialogs, and cache the result.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectNature;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportWizardSelectionPage extends WizardPage {
	/**
	 * Assigned on each page construction and read by the static label provider, so all pages share
	 * the last loaded images.
	 */
	private static Image iContainer;
	private static Image iProject;
	/**
	 * Input dialog that asks where a referenced project lives, with extra Browse and Ignore All
	 * buttons; the validator passed in decides whether the typed path is acceptable.
	 */
	public static class FindProjectLocation extends InputDialog {
		
		/**
		 * Tracks the text field so Browse can start from whatever the user last typed.
		 */
		String currentValue;
		/**
		 * Folder name appended when a chosen directory does not itself hold a .project file.
		 */
		String projectName;
		
		public FindProjectLocation(Shell parentShell,
				 	String dialogTitle, String dialogMessage,
					String initialValue, IInputValidator validator, String projectName) {
			super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
			currentValue = initialValue;
			this.projectName = projectName;
		}

		/**
		 * The super call must come first so the OK and Cancel buttons exist before Cancel is
		 * relabelled and the extra buttons are added beside them.
		 */
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			Button cancel = getButton(CANCEL);
			// Cancel keeps its CANCEL return code but is shown as the ignore button, which
			// tryToFixIllProject treats as skipping this one project.
			cancel.setText(Messages.getString("ImportWizardSelectionPage.lblIgnoreBtn")); //$NON-NLS-1$
			// Button id 3 is used only for layout and lookup; its handler below does the work, and
			// it never closes the dialog.
			Button browse = createButton(parent, 3, Messages.getString("ImportWizardSelectionPage.lblBrowse"), false); //$NON-NLS-1$
			browse.addSelectionListener(	new SelectionAdapter() {
												public void widgetSelected(SelectionEvent ev){
													String sLocation = currentValue;
													DirectoryDialog dlg = new DirectoryDialog(getShell());
													dlg.setText(Messages.getString("ImportWizardSelectionPage.titleDirDlg2")); //$NON-NLS-1$
													dlg.setMessage(Messages.getString("ImportWizardSelectionPage.msgDirDlg2")); //$NON-NLS-1$
													dlg.setFilterPath(sLocation);
													String newPath = dlg.open();
													if (newPath != null) {
														IPath path = new Path(newPath);
														// Same rule as the validator: a folder with its own
														// .project is the project, otherwise the project is
														// expected in a subfolder named after it, e.g.
														// choosing /src with no /src/.project gives
														// /src/<projectName>.
														if (!path.append(".project").toFile().exists()) { //$NON-NLS-1$
															path = path.append(projectName);
														}
														// Setting the text fires the dialog's modify
														// handling, so the new path is validated and
														// currentValue updated.
														getText().setText(path.toString());
													}
												}
											});
			Button ignoreAll = createButton(parent, 4, Messages.getString("ImportWizardSelectionPage.lblIgnore"), false); //$NON-NLS-1$
			ignoreAll.addSelectionListener(	new SelectionAdapter() {
												public void widgetSelected(SelectionEvent ev){
													// IGNORE_ALL is 2, distinct from Window.OK and
													// Window.CANCEL, so the caller can tell this button
													// apart from the two standard ones.
													FindProjectLocation.this.setReturnCode(IGNORE_ALL);
													close();
												}
											});
			// Registered after the buttons so currentValue follows later edits; its initial value
			// came from the constructor.
			getText().addModifyListener(	new ModifyListener() {
												public void modifyText(ModifyEvent e) {
													currentValue = getText().getText();
												}
											});
		}
	}
	/**
	 * Built once when the class loads, which needs the workbench to be running at that point.
	 */
	private static Image iErrorProject = new ErrorProjectImage().createImage();
	private ImportWizardMainPage mainPage;
	/**
	 * Elements are ContainerComponent objects; check state here is what decides which projects are
	 * imported.
	 */
	CheckboxTreeViewer treeContainer;
	private Button location;
	private Button btnCreateWorkingSet;
	/**
	 * Maps each project folder to its project name; filled lazily by addProjects on the first call
	 * to getProjectDirs or getProjectNames and then reused.
	 */
	private Map projects;
	/**
	 * First tree item, set whenever setVisible loads a new input.
	 */
	private ContainerComponent root;
	/**
	 * Parent folder used to resolve and repair broken references; starts at the root's parent
	 * directory and moves to the folder of the last accepted repair.
	 */
	private IPath locationPath;
	private static final int IGNORE_ALL = 2;
	/**
	 * Set by Ignore All; afterwards tryToFixIllProject returns false for broken projects without
	 * asking.
	 */
	private boolean bIgnoreErrorProjects = false;
	
	public ImportWizardSelectionPage(ImportWizardMainPage mainPage) {
		super(Messages.getString("ImportWizardSelectionPage.dlgMainTitle")); //$NON-NLS-1$
		setTitle(Messages.getString("ImportWizardSelectionPage.dlgTitle")); //$NON-NLS-1$
		setDescription(Messages.getString("ImportWizardSelectionPage.dlgDescription")); //$NON-NLS-1$
		iContainer = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_CONTAINER_C"); //$NON-NLS-1$
		iProject = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT);
		this.mainPage = mainPage;
		// Stays incomplete until the page is shown and validatePage finds a checked container root
		// with no checked broken descendants.
		setPageComplete(false);
	}
	
	public void createControl(Composite parent) {
		Composite composite = ControlFactory.createComposite(parent, 1);
		treeContainer = new CheckboxTreeViewer(composite, SWT.SINGLE);
		treeContainer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		treeContainer.setContentProvider(new ContainerContentProvider());
		treeContainer.setLabelProvider(new ContainerLabelProvider(this));
		// Copies a new check state to the direct children only when the component has been
		// expanded; unexpanded children get the parent's state later in treeExpanded.
		treeContainer.addCheckStateListener(	new ICheckStateListener() {
													public void checkStateChanged(CheckStateChangedEvent event) {
														ContainerComponent component = (ContainerComponent)event.getElement();
														boolean bCheckState = event.getChecked();
														if (component.isExpanded()) {
															ContainerComponent[] childComponents = component.getComponents();
															for (int i = 0; i < childComponents.length; i++) {
																treeContainer.setChecked(childComponents[i], bCheckState);
															}
														}
														validatePage();
													}
												});
		treeContainer.addTreeListener(	new ITreeViewerListener() {
											public void treeExpanded(TreeExpansionEvent event) {
												ContainerComponent component = (ContainerComponent)event.getElement();
												// Only the first expansion copies the parent's check
												// state down, so later user changes to children are
												// not overwritten when the node is reopened.
												if (!component.isExpanded()) {
													component.setExpanded(true);
													ContainerComponent[] childComponents = component.getComponents();
													boolean bCheckState = treeContainer.getChecked(component);
													for (int i = 0; i < childComponents.length; i++) {
														treeContainer.setChecked(childComponents[i], bCheckState);
													}
												}
											}
											public void treeCollapsed(TreeExpansionEvent event) {
											}
										});
		// Enables the location button only for a non-root component whose type is
		// INVALID_COMPONENT, the one case the repair dialog handles.
		treeContainer.addSelectionChangedListener(	new ISelectionChangedListener() {
														public void selectionChanged(SelectionChangedEvent event) {
															boolean bEnable = true;
															IStructuredSelection selection = (IStructuredSelection)event.getSelection();
															if (selection != null) {
																ContainerComponent component = (ContainerComponent)selection.getFirstElement();
																if (component != null) {
																	if (component.equals(root)) {
																		bEnable = false; // no "fix" here for the root project
																	}
																	else if (component.getType() != ContainerComponent.INVALID_COMPONENT) {
																		bEnable = false; // no "fix" here for not erroneous projects
																	}
																}
																else
																	bEnable = false; // nothing selected
															}
															location.setEnabled(bEnable);
														}
													});
		
		// Two columns: the working-set checkbox on the left and the location button on the right.
		Composite bottomArea = ControlFactory.createComposite(composite, 2);
		btnCreateWorkingSet = ControlFactory.createCheckBox(bottomArea, Messages.getString("ImportWizardSelectionPage.lblCreateWorkingSet")); //$NON-NLS-1$
		GridData gd = (GridData) btnCreateWorkingSet.getLayoutData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;
		// Working-set creation is on by default; createWorkingSet reports the final state.
		btnCreateWorkingSet.setSelection(true);
		
		location = ControlFactory.createPushButton(bottomArea, Messages.getString("ImportWizardSelectionPage.lblLocation")); //$NON-NLS-1$
		gd = (GridData) location.getLayoutData();
		gd.horizontalAlignment = GridData.END;
		gd.grabExcessHorizontalSpace = false;
		location.addSelectionListener(	new SelectionAdapter() {
											public void widgetSelected(SelectionEvent e) {
												IStructuredSelection selection = (IStructuredSelection)treeContainer.getSelection();
												ContainerComponent component = (ContainerComponent)selection.getFirstElement();
												// tryToFixIllProject may change the component's
												// location or check state, so the page is validated
												// again when it reports a handled case.
												if (tryToFixIllProject(component)) {
													validatePage();
												}
											}
										});
		// Disabled until the selection listener sees a broken non-root component.
		location.setEnabled(false);
		setControl(composite);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Read before the visibility test; a changed location rebuilds the tree, an unchanged one
		// keeps the user's check states.
		IPath projectLocation = mainPage.getLocationPath();
		if (visible) {
			if (!projectLocation.equals(treeContainer.getInput())) {
				treeContainer.setInput(projectLocation);
				// select root by default
				TreeItem[] items = treeContainer.getTree().getItems();
				// The content provider always yields exactly one root element, so the first item
				// is the root.
				root = (ContainerComponent)items[0].getData();
				// A root that is not a container is left unchecked and validatePage reports it.
				if (root.getType() == ContainerComponent.CONTAINER_PROJECT)
					items[0].setChecked(true);
				// Expanding everything creates the tree items so setSubtreeChecked can check every
				// descendant; collapsing afterwards restores the compact view with the checks
				// kept.
				treeContainer.expandAll();
				treeContainer.setSubtreeChecked(root, true);
				treeContainer.collapseAll();
			}
			validatePage();
		}
		else {
			// Hiding the page always clears completion, so it must be shown and validated again
			// before finishing.
			setPageComplete(false);
			
		}
	}

	/**
	 * Returns true only when the root is a checked container and no checked descendant is broken;
	 * sets the error message and page completion to match.
	 */
	final boolean validatePage() {
		String errorMessage = null;
		boolean bOK = true;
		TreeItem[] items = treeContainer.getTree().getItems();
		// Reads the root from the tree rather than the root field.
		ContainerComponent root = (ContainerComponent)items[0].getData();
		if (root.getType() != ContainerComponent.CONTAINER_PROJECT) {
			errorMessage = Messages.getString("ImportWizardSelectionPage.errMsgNotContainer"); //$NON-NLS-1$
		}
		else {
			if (!items[0].getChecked()) {
				errorMessage = Messages.getString("ImportWizardSelectionPage.errMsgNotChecked"); //$NON-NLS-1$
			}
			else {
				TreeItem badItem = verifyElements(items[0]);
				if (badItem != null) {
					errorMessage = Messages.getString("ImportWizardSelectionPage.errMsgNotResolvedElements"); //$NON-NLS-1$
					// Reveals the first broken checked item found so the user can select it and
					// use the location button.
					treeContainer.getTree().showItem(badItem);
				}
			}
		}
		bOK = errorMessage == null;
		setErrorMessage(errorMessage);
		setPageComplete(bOK);
		return bOK;
	}

	/**
	 * Depth-first search over existing child items: unchecked items and their subtrees are
	 * skipped, simple projects are leaves, other types are searched recursively. Returns the first
	 * checked broken item, or null.
	 */
	private TreeItem verifyElements(TreeItem element) {
		TreeItem badItem = null;
		TreeItem[] items = element.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getChecked()) {
				ContainerComponent component = (ContainerComponent)items[i].getData();
				switch (component.getType()) {
					case ContainerComponent.INVALID_COMPONENT:
						return items[i];
					case ContainerComponent.SIMPLE_PROJECT:
						break;
					default:
						badItem = verifyElements(items[i]);
						if (badItem != null)
							return badItem;
						break;
				}
			}
		}
		return null;
	}
	
	/**
	 * Clears the check on every checked broken item below element, descending only into checked
	 * container projects; unchecked branches are left as they are.
	 */
	void uncheckAllErrorProjects(TreeItem element) {
		TreeItem[] items = element.getItems();
		for (int i = 0; i < items.length; i++) {
			ContainerComponent component = (ContainerComponent)items[i].getData();
			if (items[i].getChecked()) {
				if (component.getType() == ContainerComponent.INVALID_COMPONENT) {
					items[i].setChecked(false);
				}
				else {
					switch (component.getType()) {
						case ContainerComponent.CONTAINER_PROJECT:
							uncheckAllErrorProjects(items[i]);
							break;
						default:
							break;
					}
				}
			}
		}
	}

	IPath[] getProjectDirs() {
		// Built on the first call and then reused, so changes to the tree after that are not
		// reflected.
		if (projects == null) {
			projects = new HashMap();
			TreeItem[] items = treeContainer.getTree().getItems();
			if (items.length > 0) {
				ContainerComponent root = (ContainerComponent)items[0].getData();
				addProjects(root, false);
			}
		}
		// Keys of the cached map, so each folder appears once even if several components point to
		// it.
		return (IPath[])projects.keySet().toArray(new IPath[0]);
	}

	/**
	 * Same cache as getProjectDirs; names are the map values, taken from the same map the folders
	 * come from.
	 */
	String[] getProjectNames() {
		if (projects == null) {
			projects = new HashMap();
			TreeItem[] items = treeContainer.getTree().getItems();
			if (items.length > 0) {
				ContainerComponent root = (ContainerComponent)items[0].getData();
				addProjects(root, false);
			}
		}
		Set entries = projects.entrySet();
		String[] names = new String[entries.size()];
		int i = 0;
		for (Iterator j = entries.iterator(); j.hasNext(); i++) {
			names[i] = (String)((Map.Entry)j.next()).getValue();
		}
		return names;
	}

	/**
	 * Records component's folder and name, then visits its checked children. Once an ancestor was
	 * never expanded, its descendants count as checked, since the user never saw them; otherwise
	 * each component's own check decides whether its children are visited.
	 */
	private void addProjects(ContainerComponent component, boolean bParentNotExpanded) {
		IPath projectDir = component.getLocation();
		// A folder already recorded stops the walk, so shared or repeated references are added and
		// visited once.
		if (projects.containsKey(projectDir))
			return;
		// Recorded before the check test, so the root is always included even when unchecked.
		projects.put(projectDir, component.getName());
		boolean bCheckState;
		if (bParentNotExpanded) {
			bCheckState = true;
		}
		else {
			bCheckState = treeContainer.getChecked(component);
			// Decided from this component's own expansion for all of its descendants.
			bParentNotExpanded = !component.isExpanded();
		}
		if (!bCheckState) 
			return;
		ContainerComponent[] childComponents = component.getComponents();
		for (int i = 0; i < childComponents.length; i++) {
			if (treeContainer.getChecked(childComponents[i])) {
				// Broken children are passed to tryToFixIllProject, which may open the repair
				// dialog during this walk; a false result (Ignore All already chosen) drops the
				// child.
				if ((childComponents[i].getType() != ContainerComponent.INVALID_COMPONENT) || tryToFixIllProject(childComponents[i])) {
					// Checked again because the repair dialog's ignore choice unchecks the child.
					if ((bParentNotExpanded) || (treeContainer.getChecked(childComponents[i])))
						addProjects(childComponents[i], bParentNotExpanded);
				}
			}
		}
	}

	/**
	 * Re-resolves component against locationPath and, if it is still broken, asks the user where
	 * it is. Returns false only when Ignore All was chosen earlier; OK, ignore and Ignore All in
	 * this dialog all return true.
	 */
	final boolean tryToFixIllProject(ContainerComponent component) {
		if (locationPath == null) {
			// Needs root to be set, which setVisible does before any repair can happen.
			locationPath = root.getParentDir();
		}
		// setParentDir re-runs init, so a component whose relative or default location exists
		// under the new folder becomes valid here without a dialog.
		component.setParentDir(locationPath);
		if (component.getType() == ContainerComponent.INVALID_COMPONENT) {
			if (bIgnoreErrorProjects) 
				return false;
			// Starts the dialog at a subfolder of locationPath whose .project names this project,
			// or at locationPath itself.
			IPath guessPath = tryToGuess(component);
			FindProjectLocation dlg = new FindProjectLocation(	getShell(),
																	 Messages.getString("ImportWizardSelectionPage.titleFindDlg1") + component.getName() + //$NON-NLS-1$
																	 Messages.getString("ImportWizardSelectionPage.titleFindDlg2"), Messages.getString("ImportWizardSelectionPage.lblFindDlg"), //$NON-NLS-1$ //$NON-NLS-2$
																	 guessPath.toOSString(),
																	 new IInputValidator() { public String isValid(String newText) {
																		 											// Returns null for an acceptable path and an error
																		 											// text otherwise, following the IInputValidator
																		 											// contract.
																		 											String errMsg = null;
																		 											IPath path = new Path(newText);
																		 											// If the entered folder holds no .project, a
																		 											// subfolder named after the project must exist, e.g.
																		 											// /a for project p requires /a/p.
																		 											if (!path.append(".project").toFile().exists()) { //$NON-NLS-1$
																		 												File prjFolder = path.append(component.getName()).toFile();
																		 												if (!prjFolder.exists() || !prjFolder.isDirectory()) {
																		 													errMsg = Messages.getString("ImportWizardSelectionPage.errMsgFindDlg1") + component.getName() + Messages.getString("ImportWizardSelectionPage.errMsgFindDlg2"); //$NON-NLS-1$ //$NON-NLS-2$
																		 													return errMsg;
																		 												}
																		 												else {
																		 													path = path.append(component.getName());
																		 												}
																		 											}
																		 											try {
																		 												IProjectDescription description = 	QdeUiPlugin.getWorkspace().
																		 																																		loadProjectDescription(path.append(".project")); //$NON-NLS-1$
																		 												// The .project file must declare the same name as
																		 												// the reference, so another project in that folder
																		 												// is rejected.
																		 												if (!description.getName().equals(component.getName())) {
																		 													errMsg = Messages.getString("ImportWizardSelectionPage.errMsgFindDlg3") + " <" + component.getName() + '>'; //$NON-NLS-1$ //$NON-NLS-2$
																		 												}
																		 											} catch (CoreException e) {
																		 												// Unreadable or malformed descriptions report the
																		 												// workspace error text.
																		 												errMsg = e.getMessage();
																		 											}
																		 											return errMsg;
																		 										}
																	 },
															 		component.getName());
			switch (dlg.open()) {
				case Window.OK: {
					// Resolves the accepted value the same way as the validator, so the stored
					// location always points at a folder with a .project file.
					IPath path = new Path(dlg.getValue());
					if (!path.append(".project").toFile().exists()) { //$NON-NLS-1$
						path = path.append(component.getName());
					}
					// setLocation re-runs init, which re-detects the type and drops cached
					// children so they are read from the new location.
					component.setLocation(path.toString());
					// The next repair starts from the folder holding this project.
					locationPath = path.removeLastSegments(1);
					// Expanding creates items for the newly readable children so the whole subtree
					// can be checked, then it is collapsed again.
					treeContainer.expandToLevel(component, AbstractTreeViewer.ALL_LEVELS);
					treeContainer.setSubtreeChecked(component, true);
					treeContainer.collapseToLevel(component, AbstractTreeViewer.ALL_LEVELS);
					// Refreshes the label so the error icon is replaced by the project or
					// container icon.
					treeContainer.update(component, null);
					break;
				}
				case Window.CANCEL: {
					// The ignore button skips this project only by unchecking it.
					treeContainer.setChecked(component, false);
					return true;
				}
				case IGNORE_ALL: {
					bIgnoreErrorProjects = true;
					// Starts from the root item and clears every checked broken project, not only
					// this one.
					uncheckAllErrorProjects(treeContainer.getTree().getItems()[0]);
					return true;
				}
			}
		}
		return true; 
	}

	/**
	 * Scans only the immediate subfolders of locationPath and loads each .project it finds; the
	 * first whose declared name equals the component's name wins, otherwise locationPath is
	 * returned.
	 */
	private IPath tryToGuess(ContainerComponent component) {
		File folder = locationPath.toFile();
		File[] elements = folder.listFiles();
		for (int i = 0; i < elements.length; i++) {
			if (elements[i].isDirectory()) {
				IPath path = new Path(elements[i].getAbsolutePath());
				IPath prjPath = path.append(".project"); //$NON-NLS-1$
				if (prjPath.toFile().exists()) {
					try {
						IProjectDescription description = 	QdeUiPlugin.getWorkspace().
																						loadProjectDescription(path.append(".project")); //$NON-NLS-1$
						if (description.getName().equals(component.getName())) {
							return path;
						}
					} catch (CoreException e) {
						// A description that cannot be loaded is printed and that folder skipped.
						e.printStackTrace();
					}
				}
			}
		}
		return locationPath;
	}
	
	/**
	 * One project folder in the tree, with its resolved location, type and lazily read children.
	 */
	protected class ContainerComponent {
		/**
		 * Type codes: INVALID_COMPONENT means no readable .project with a C or container nature;
		 * SIMPLE_PROJECT has the C nature; CONTAINER_PROJECT has the container nature and may list
		 * children.
		 */
		static final int INVALID_COMPONENT = -1;
		static final int SIMPLE_PROJECT = 1;
		static final int CONTAINER_PROJECT = 2;
		
		String sName;
		int nType;
		/**
		 * Absolute, relative to parentDir, or null to mean parentDir plus the name.
		 */
		private String location;
		private IPath parentDir;
		/**
		 * Null until getComponents reads them; init resets it so a new location is read again.
		 */
		private ContainerComponent[] components;
		/**
		 * Set on first expansion by the tree listener; drives how check states propagate.
		 */
		private boolean bExpanded = false;
		
		ContainerComponent(IPath parentDir, String name, String location) {
			this.parentDir = parentDir;
			this.sName = name;
			this.location = location;
			init();
		}
		
		/**
		 * Recomputes the type from the .project file at the current location and drops cached
		 * children; called on construction and whenever the parent folder or location changes.
		 */
		void init() {
			IPath path = getLocation();
			path = path.append(".project"); //$NON-NLS-1$
			File file = new File(path.toOSString());
			if (!file.exists()) {
				nType = INVALID_COMPONENT;
			}
			//
			// reset child components
			//
			components = null;
			// Called even when the file is missing; parsing then fails and the type stays
			// INVALID_COMPONENT.
			detectComponentType(file);
		}
		
		void setParentDir(IPath parentDir) {
			this.parentDir = parentDir;
			init();
		}
		
		IPath getParentDir() {
			return parentDir;
		}
		
		/**
		 * Example: parentDir /ws and name foo give /ws/foo with no location; location sub/foo
		 * gives /ws/sub/foo; an absolute location is used as is.
		 */
		IPath getLocation() {
			if (location == null) {
				return getParentDir().append(getName());
			}
			IPath path = new Path(location);
			if (path.isAbsolute()) {
				return path;
			}
			return getParentDir().append(path);
		}
		
		void setLocation(String location) {
			this.location = location;
			init();
		}
		
		String getName() {
			return sName;
		}
		
		int getType() {
			return nType;
		}
		
		/**
		 * Caches the child list; non-containers, a missing .cdtproject or any parse failure give
		 * an empty array.
		 */
		ContainerComponent[] getComponents() {
			if (components != null) {
				return components;
			}
			// Cached empty array, so later calls do not retry reading.
			components = new ContainerComponent[0];
			if (CONTAINER_PROJECT != nType)
				return components;
			IPath path = getLocation();
			path = path.append(".cdtproject"); //$NON-NLS-1$
			File file = new File(path.toOSString());
			if (!file.exists())
				return components;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// External entities and DTDs are turned off so parsing reads only the file itself.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(file); 
				//
				// find <cdtproject> element
				//
				Node node = findChildElement(doc.getFirstChild(), "cdtproject", null, null); //$NON-NLS-1$
				if (node == null) return components;
				//
				// find <data> element
				//
				node = findChildElement(node.getFirstChild(), "data", null, null); //$NON-NLS-1$
				if (node == null) return components;
				//
				// find <item> element
				//
				node = findChildElement(node.getFirstChild(), "item", "id", ContainerProjectManager.CONTAINER_PROJECT_CONFIGURATIONS); //$NON-NLS-1$ //$NON-NLS-2$
				if (node == null) return components;
				//
				// retrieve list of component projects
				//
				Map mComponents = new HashMap();
				NodeList configurations = ((Element)node).getElementsByTagName("configuration"); //$NON-NLS-1$
				for (int i = 0; i < configurations.getLength(); i++) {
					NodeList projects = ((Element)configurations.item(i)).getElementsByTagName("referenced_project"); //$NON-NLS-1$
					for (int j = 0; j < projects.getLength(); j++) {
						Element projectNode = (Element)projects.item(j);
						String name = projectNode.getAttribute("name"); //$NON-NLS-1$
						NodeList locations = projectNode.getElementsByTagName("location"); //$NON-NLS-1$
						String location = null;
						if (locations.getLength() > 0) {
							location = ((Element)locations.item(0)).getAttribute("path");  //$NON-NLS-1$
						}
						if ((name != null) && (mComponents.get(name) == null)) {
							mComponents.put(name, location);
						}
					}
				}
				//
				// store child components in respect to parent project
				//
				components = new ContainerComponent[mComponents.size()];
				int j = 0;
				for (Iterator i = mComponents.keySet().iterator(); i.hasNext(); j++) {
					String name = (String)i.next();
					// Children resolve relative locations against this component's own location.
					components[j] = new ContainerComponent(getLocation(), name, (String)mComponents.get(name));
				}
			} catch (Exception ex) {
				// currently just ignore!
			}
			return components;
		}
		
		/**
		 * Sets nType from the natures in a .project file; any parse error or missing element
		 * leaves INVALID_COMPONENT.
		 */
		private void detectComponentType(File projectFile) {			
			nType = INVALID_COMPONENT;
			//
			// read in the document
			//
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(projectFile); 
				//
				// find <projectDescription> element
				//
				Node node = findChildElement(doc.getFirstChild(), "projectDescription", null, null); //$NON-NLS-1$
				if (node == null) return;
				//
				// find <natures> element
				//
				node = findChildElement(node.getFirstChild(), "natures", null, null); //$NON-NLS-1$
				if (node == null) return;
				//
				// retrieve natures of attached project
				//
				NodeList natures = ((Element)node).getElementsByTagName("nature"); //$NON-NLS-1$
				for (int i = 0; i < natures.getLength(); i++) {
					Node nature = natures.item(i);
					// The C nature marks a simple project but the loop continues, so a container
					// nature later in the list still wins.
					if ("org.eclipse.cdt.core.cnature".equals(nature.getFirstChild().getNodeValue())) { //$NON-NLS-1$
						nType = SIMPLE_PROJECT;
					}
					else if (ContainerProjectNature.NATURE_ID.equals(nature.getFirstChild().getNodeValue())) {
						nType = CONTAINER_PROJECT;
						return;
					}
				}
			} catch (Exception ex) {
				// currently just ignore!
			}
		}
		
		/**
		 * Walks firstChild and its following siblings and returns the first element with the given
		 * tag; when attribute and value are both given, that attribute must also equal value.
		 * Returns null if none matches.
		 */
		private Element findChildElement(Node firstChild, String tag, String attribute, String value) {
			// first get the sibling node !
			Node child = firstChild;
			if ((child != null) && (child.getNodeType() != Node.ELEMENT_NODE)) {
				child = child.getNextSibling();
			}
			for (; child != null;) {
				if (Node.ELEMENT_NODE == child.getNodeType()) {
					if (tag.equals(((Element)child).getTagName())) {
						if ((attribute == null) || (value == null)) {
							break;
						}
						if (value.equals(((Element)child).getAttribute(attribute)))
							break;
					}
				}
				child = child.getNextSibling();
			}
			return (Element)child;
		}

		public boolean isExpanded() {
			return bExpanded;
		}

		public void setExpanded(boolean b) {
			bExpanded = b;
		}
	}

	/**
	 * Supplies one root built from the input path, and children read from each container's
	 * .cdtproject.
	 */
	protected class ContainerContentProvider	implements ITreeContentProvider {
		/**
		 * Set by inputChanged before the viewer asks for elements.
		 */
		IPath containerLocation;

		public Object[] getChildren(Object parentElement) {
			ContainerComponent component = (ContainerComponent)parentElement;
			return component.getComponents();
		}
		
		/**
		 * Every container reports children so it is expandable, even if its list turns out empty.
		 */
		public boolean hasChildren(Object element) {
			if (((ContainerComponent)element).getType() == ContainerComponent.CONTAINER_PROJECT)
				return true;
			return false;
		}
		
		/**
		 * Creates a new root each time, named after the main page's project name and located at
		 * the input path, with its parent folder as parentDir.
		 */
		public Object[] getElements(Object inputElement) {
			IPath parentDir = containerLocation.removeLastSegments(1);
			String name = mainPage.getProjectName();
			ContainerComponent root = new ContainerComponent(parentDir, name, containerLocation.toString());
			return new Object[] {root};
		}
		
		public void dispose() {}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			containerLocation = (IPath)newInput;
		}

		/**
		 * No parent links are kept, so the viewer cannot find an element's ancestors.
		 */
		public Object getParent(Object element) {
			return null;
		}
	}

	protected static class ContainerLabelProvider extends LabelProvider {
		
		final ImportWizardSelectionPage page;
		protected ContainerLabelProvider(ImportWizardSelectionPage page) {
			this.page = page;
		}
		
		/**
		 * Project icon for simple projects, container icon for containers, error-marked project
		 * icon for anything else.
		 */
		public Image getImage(Object element) {
			ContainerComponent component = (ContainerComponent)element;
			switch (component.getType()) {
				case ContainerComponent.SIMPLE_PROJECT:
					return iProject;
				case ContainerComponent.CONTAINER_PROJECT:
					return iContainer;
				default:
					break;
			}
			return iErrorProject;
		}
		
		public String getText(Object element) {
			ContainerComponent component = (ContainerComponent)element;
			return component.getName();
		}
	}
	
	/**
	 * Project icon with the error marker drawn in its lower right corner, on a canvas larger than
	 * the base icon.
	 */
	static class ErrorProjectImage extends CompositeImageDescriptor {
		private static ImageDescriptor baseImage =
						PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_PROJECT);
		/**
		 * Computed once in getSize and shared by all instances.
		 */
		private static Point size;
		private static ImageDescriptor overlay = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_ERROR_TSK);

		protected void drawCompositeImage(int width, int height) {
			ImageData bg = baseImage.getImageData();
			if (bg == null) {
				bg = DEFAULT_IMAGE_DATA;
			}
			drawImage(bg, 0, 0);
			ImageData data = overlay.getImageData();
			// Drawn so its bottom right corner meets the canvas corner; e.g. a 16x16 base and
			// 16x16 overlay give a 24x20 canvas and place the overlay at (8,4).
			drawImage(data, size.x - data.width, size.y - data.height);
		}

		protected Point getSize() {
			if (size == null) {
				ImageData data = baseImage.getImageData();
				ImageData overlayData = overlay.getImageData();
				// Widens by half and heightens by a quarter of the overlay so it sticks out past
				// the base icon.
				size = new Point(data.width + overlayData.width/2, data.height + overlayData.height/4);
			}
			return size;
		}
	}

	/**
	 * State of the working-set checkbox; must be called after createControl.
	 */
	public boolean createWorkingSet() {
		return btnCreateWorkingSet.getSelection();
	}
	
}
