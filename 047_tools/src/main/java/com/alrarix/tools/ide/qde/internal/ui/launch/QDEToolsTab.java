/*
 * Shows a launch configuration tab that holds a nested tab folder of tool tabs, each contributed
 * through the "qdeLauncherToolTab" extension point. A static initializer reads every contribution
 * once into a shared map keyed by ID. initializeFrom reads the active tool IDs from the
 * configuration and looks them up, and updateContents then rebuilds the child tabs, their controls
 * and the folder items. The add/remove dialog calls updateContents again with the user's new
 * choice. performApply writes the tool IDs, delegate IDs and chosen perspective back, and isValid
 * checks mode support and per-tab errors while setting error icons; toolTabExtensions, fTabs and
 * the folder items are kept index-aligned throughout.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.ui.launch.IQDEToolLaunchConfigurationTab;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.TabFolderEx;
import com.alrarix.tools.utils.ui.controls.TabFolderListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabItem;

public class QDEToolsTab extends AbstractLaunchConfigurationTab {
	/**
	 * Tab image taken from the plugin's image registry and returned by getImage.
	 */
	private final Image iTools = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_TOOLS_C"); //$NON-NLS-1$
	
	private Button fSetPerspectiveButton;

	private Button fAddRemoveButton;
	protected Composite fComposite;
	private TabFolderEx fTabFolder;
	/**
	 * Filled once when the class loads and shared by every instance; it supplies the dialog's
	 * choices and the ID lookup in initializeFrom.
	 */
	protected static HashMap extensionMap;
	/**
	 * Extensions behind the tabs now shown; index i matches fTabs[i] and folder item i.
	 */
	private QDEToolTabExtension[] toolTabExtensions = new QDEToolTabExtension[0];

	/**
	 * Created on first use; holds error-decorated images keyed by tab class name, so each tab
	 * class gets one decorated image.
	 */
	private ImageRegistry fErrorImages;

	/**
	 * Set by setDefaults and performApply and cleared by initializeFrom; while null,
	 * updateContents derives a working copy from fLaunchConfiguration.
	 */
	private ILaunchConfigurationWorkingCopy fLaunchConfigurationWorkingCopy;
	private ILaunchConfiguration fLaunchConfiguration;

	private IQDEToolLaunchConfigurationTab[] fTabs = new IQDEToolLaunchConfigurationTab[0];

	/**
	 * INIT_ALL applies defaults to every tool tab, INIT_DIFFERENCE only to tools not in the
	 * previous selection, INIT_NONE to none.
	 */
	private final int INIT_ALL = 0;

	private final int INIT_DIFFERENCE = 1;

	private final int INIT_NONE = 2;

	/**
	 * Starts at INIT_NONE, becomes INIT_ALL after setDefaults, and is reset to INIT_DIFFERENCE
	 * after each initializeFrom, so a fresh configuration gets defaults once and later rebuilds
	 * default only newly added tools.
	 */
	private int fInitType = INIT_NONE;

	/**
	 * Fallback returned by getMode when the start mode attribute is absent or cannot be read.
	 */
	private String DEFAULT_START_MODE = ILaunchManager.RUN_MODE;


	/**
	 * Until the first initializeFrom, isValid reports success without checking anything.
	 */
	private boolean isInitialized = false;

	static {
		initExtensionPointsData();
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// Two columns: the tab folder spans both, and the two buttons share the row below it.
		fComposite = ControlFactory.createCompositeEx(parent, 2, false, GridData.FILL_HORIZONTAL);
		setControl(fComposite);

		fTabFolder = new TabFolderEx(fComposite, SWT.NONE);
		setTabFolder(fTabFolder);
		GridData gd = (GridData) fTabFolder.getControl().getLayoutData();
		gd.heightHint = 200;
		fTabFolder.addSelectionListener(new TabFolderListener() {
			public void tabSelected(TabFolderEx folder, Control tabControl) {
				// The folder index can address toolTabExtensions because both follow folder order;
				// the ID is recorded so updateContents can reselect the same tool after a rebuild.
				selectedTab = (getToolTabExtensions()[getTabFolder().getSelectionIndex()]).getID();
				updatePerspectiveButton();
			}
		});
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;

		fAddRemoveButton = ControlFactory.createPushButton(fComposite, Messages.getString("QDEToolsTab.btnAddRemoveLabel")); //$NON-NLS-1$
		fAddRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				QDEToolTabExtension ext[] = (QDEToolTabExtension[]) extensionMap.values().toArray(new QDEToolTabExtension[0]);
				// The dialog gets every registered extension plus the current selection, and the
				// mode read from the working copy.
				QDEToolsSelectionDlg dlg = new QDEToolsSelectionDlg(fComposite.getShell(), getMode((ILaunchConfiguration)getLaunchConfigurationWorkingCopy()), ext, getToolTabExtensions());
				if (dlg.open() == Window.OK) {
					QDEToolTabExtension[] selectedTools = dlg.getSelectedTools();
					// INIT_DIFFERENCE keeps the settings of tools that were already present and
					// applies defaults only to newly added ones.
					updateContents(selectedTools, INIT_DIFFERENCE);					
				}
			}
		});
		gd = (GridData) fAddRemoveButton.getLayoutData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = false;		

		fSetPerspectiveButton = ControlFactory.createCheckBox(fComposite, Messages.getString("QDEToolsTab.btnSwitchPerspective")); //$NON-NLS-1$
		fSetPerspectiveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Toggling only refreshes the dialog; the checkbox state is read later in
				// performApply.
				updateLaunchConfigurationDialog();
			}
		});
		gd = (GridData) fSetPerspectiveButton.getLayoutData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = false;

	}

	private void setLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy config) {
		fLaunchConfigurationWorkingCopy = config;
	}

	protected ILaunchConfigurationWorkingCopy getLaunchConfigurationWorkingCopy() {
		return fLaunchConfigurationWorkingCopy;
	}

	private void setLaunchConfiguration(ILaunchConfiguration config) {
		fLaunchConfiguration = config;
	}

	private ILaunchConfiguration getLaunchConfiguration() {
		return fLaunchConfiguration;
	}

	private void setTabs(IQDEToolLaunchConfigurationTab[] tabs) {
		fTabs = tabs;
	}

	private IQDEToolLaunchConfigurationTab[] getTabs() {
		return fTabs;
	}

	public QDEToolTabExtension[] getToolTabExtensions() {
		return toolTabExtensions;
	}

	public void setToolTabExtensions(QDEToolTabExtension[] toolTabExtensions) {
		this.toolTabExtensions = toolTabExtensions;
	}

	protected void setTabIcon(TabItem tabItem, boolean error, IQDEToolLaunchConfigurationTab tab) {
		Image image = null;
		if (error)
			image = getErrorTabImage(tab);
		else
			image = tab.getImage();
		tabItem.setImage(image);
	}

	/**
	 * The base image is copied before decoration; a tab without an image falls back to the
	 * transparent overlay image from the plugin registry.
	 */
	public Image getErrorTabImage(IQDEToolLaunchConfigurationTab tab) {
		if (fErrorImages == null)
			fErrorImages = new ImageRegistry();

		String key = tab.getClass().getName();
		Image image = fErrorImages.get(key);

		if (image == null) {
			Image base = tab.getImage();
			if (base == null) {
				base = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_OV_TRANSPARENT_C"); //$NON-NLS-1$
			}
			base = new Image(Display.getCurrent(), base, SWT.NONE);
			QDEToolTabImageDescriptor desc = new QDEToolTabImageDescriptor(base, 1);
			image = desc.createImage();
			fErrorImages.put(key, image);
		}
		return image;
	}

	/**
	 * Relies on fTabs following folder order; returns null when there are no tabs or the selection
	 * index is -1.
	 */
	public IQDEToolLaunchConfigurationTab getActiveTab() {
		TabFolderEx folder = getTabFolder();
		IQDEToolLaunchConfigurationTab[] tabs = getTabs();
		if (folder != null && tabs != null) {
			int pageIndex = folder.getSelectionIndex();
			if (pageIndex >= 0) {
				return tabs[pageIndex];
			}
		}

		return null;
	}

	private void setTabFolder(TabFolderEx folder) {
		fTabFolder = folder;
	}

	protected TabFolderEx getTabFolder() {
		return fTabFolder;
	}


	/**
	 * Disposes the old tab controls, clears the folder and creates one tab per extension, in
	 * order. Tools whose createTab throws are logged and skipped. toolCount counts only successes,
	 * so selectTab is the index the tab will have after nulls are removed. Example: tools [A,B,C]
	 * with B failing and selectedTab set to C's ID gives selectTab 1; tabs [a,null,c] compact to
	 * [a,c], and the folder holds A and C, so selection 1 is C.
	 */
	protected void updateContents(QDEToolTabExtension[] selectedTools, int initType) {
		int selectTab = -1;
		QDEToolTabExtension[] oldSelection = getToolTabExtensions();
		IQDEToolLaunchConfigurationTab[] children = getTabs();
		for (int i = 0; i < children.length; i++) {
			children[i].getControl().dispose();
		}
		
		QDEToolTabExtension[] toolExtensions = new QDEToolTabExtension[selectedTools.length];
		getTabFolder().removeAll();

		ILaunchConfigurationWorkingCopy wc = getLaunchConfigurationWorkingCopy();
		IQDEToolLaunchConfigurationTab[] tabs = new IQDEToolLaunchConfigurationTab[selectedTools.length];
		int toolCount = 0; 
		for (int i = 0; i < selectedTools.length; ++i) {
			QDEToolTabExtension tabExt = selectedTools[i];
			try {
				tabs[i] = tabExt.createTab();
				toolExtensions[i] = tabExt;
				if (tabExt.getID().equals(selectedTab)) {
					selectTab = toolCount;
				}
			} catch (CoreException e) {
				QdeUiPlugin.log(e);
				continue;
			}
			toolCount++;
			// The control is created before defaults are applied, and before the item is added,
			// because addItem takes it.
			tabs[i].createControl(getTabFolder().getControl());
			// The working copy is derived once, lazily; for a configuration that is already a
			// working copy, a new one comes from its original. If that fails, the current control
			// is disposed, both arrays are emptied, and the method returns before any tab is
			// initialized.
			if (wc == null) {
				try {
					if (getLaunchConfiguration().isWorkingCopy()) {
						wc = ((ILaunchConfigurationWorkingCopy)getLaunchConfiguration()).getOriginal().getWorkingCopy();
					} else {
						wc = getLaunchConfiguration().getWorkingCopy();
					}
				} catch (CoreException e) {
					QdeUiPlugin.log(e);
					tabs[i].getControl().dispose();
					setTabs(new IQDEToolLaunchConfigurationTab[0]);
					setToolTabExtensions(new QDEToolTabExtension[0]);
					return;
				}
			}
			// contains compares extension objects, and these come from extensionMap, so a tool
			// kept from the previous selection matches and keeps its values.
			if (initType == INIT_ALL || (initType == INIT_DIFFERENCE && !Arrays.asList(oldSelection).contains(tabExt))) {
				tabs[i].setDefaults(wc);
			}
			getTabFolder().addItem(tabs[i].getControl(), tabExt.getName(), tabExt.getImageDescriptor().createImage(), false);
		}
		// Remove any null tabs
		if (toolCount != tabs.length) {
			// toolCount is smaller than tabs.length only when some createTab failed; the survivors
			// keep their order, so they stay aligned with the folder items.
			QDEToolTabExtension[] tmpExtensions = new QDEToolTabExtension[toolCount];
			IQDEToolLaunchConfigurationTab[] tmpTabs = new IQDEToolLaunchConfigurationTab[toolCount];
			int tmpToolCount = 0;
			for (int i = 0; i < tabs.length; i++) {
				if (tabs[i] != null) {
					tmpTabs[tmpToolCount] = tabs[i];
					tmpExtensions[tmpToolCount] = toolExtensions[i];
					tmpToolCount++;
				}
			}
			tabs = tmpTabs;
			toolExtensions = tmpExtensions;
		}
		
		
		setTabs(tabs);
		setToolTabExtensions(toolExtensions);

		IQDEToolLaunchConfigurationTab[] selectedTabs = getTabs();
		for (int i = 0; i < selectedTabs.length; ++i) {
			// Tabs initialize from the working copy so they see any defaults just written to it.
			selectedTabs[i].initializeFrom(wc);
			selectedTabs[i].setLaunchConfigurationDialog(getLaunchConfigurationDialog());
		}
		if (selectTab != -1)
			getTabFolder().setSelection(selectTab);
		getTabFolder().update();
		
		// Have the new selection updated to reflect what the GUI has.
		selectTab = getTabFolder().getSelectionIndex();
		// The selection is read back from the folder rather than trusted from selectTab, so
		// selectedTab matches what is shown; it becomes empty when the folder has no selection.
		if (selectTab != -1) {
			selectedTab = getToolTabExtensions()[selectTab].getID();
		} else {
			selectedTab = ""; //$NON-NLS-1$
		}
		
		// Relayout is needed because the folder contents were replaced.
		fComposite.layout();

		// This button may need to be disabled if no perspective is defined
		// for this new tab
		updatePerspectiveButton();
		updateLaunchConfigurationDialog();
	}

	/**
	 * Enables the checkbox only when the selected tool declares a perspective. It is checked when
	 * the configuration's run or debug perspective attribute equals that ID; in any other launch
	 * mode the check state is left as it was. A read failure leaves id null, which unchecks it.
	 */
	final void updatePerspectiveButton() {
		int pageIndex = getTabFolder().getSelectionIndex();
		if (pageIndex >= 0) {
			QDEToolTabExtension tabExtension = getToolTabExtensions()[pageIndex];
			String prespectiveID = tabExtension.getPerspective();
			if (prespectiveID == null) {
				fSetPerspectiveButton.setSelection(false);
				fSetPerspectiveButton.setEnabled(false);
			} else {
				fSetPerspectiveButton.setEnabled(true);
				String attr = null;
				if (getLaunchConfigurationDialog().getMode().equals(ILaunchManager.RUN_MODE)) {
					attr = IQDELaunchConfigurationConstants.ATTR_TARGET_RUN_PERSPECTIVE;
				} else if (getLaunchConfigurationDialog().getMode().equals(ILaunchManager.DEBUG_MODE)) {
					attr = IQDELaunchConfigurationConstants.ATTR_TARGET_DEBUG_PERSPECTIVE;
				}
				if (attr != null) {
					String id = null;
					try {
						ILaunchConfiguration config = getLaunchConfigurationWorkingCopy();
						if (config == null) {
							config = getLaunchConfiguration();
						}
						id = config.getAttribute(attr, ""); //$NON-NLS-1$
					} catch (CoreException e) {
					}
					if (id != null && id.equals(prespectiveID)) {
						fSetPerspectiveButton.setSelection(true);
					} else {
						fSetPerspectiveButton.setSelection(false);
					}
				}
			}
		} else {
			fSetPerspectiveButton.setEnabled(false);
		}
	}

	/**
	 * The boolean from isValid is ignored; the error comes from getErrorMessage, and null means no
	 * error. Validation uses the stored configuration rather than the one passed to this tab's
	 * isValid.
	 */
	protected String checkTabForError(IQDEToolLaunchConfigurationTab tab) {
		tab.isValid(getLaunchConfiguration());
		return tab.getErrorMessage();
	}

	/**
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#canSave()
	 */
	public boolean canSave() {
		IQDEToolLaunchConfigurationTab[] dynamicTabs = getTabs();
		for (int i = 0; i < dynamicTabs.length; i++) {
			if (!dynamicTabs[i].canSave()) {
				TabItem tabItem = this.getTabFolder().getItem(i);
				String errorMessage = new StringBuffer().append('[').append(tabItem.getText()).append("]: ").append(dynamicTabs[i].getErrorMessage()).toString(); //$NON-NLS-1$
				setErrorMessage(errorMessage);
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the debugger start mode attribute and falls back to run mode when it is missing or
	 * reading throws.
	 */
	protected String getMode(ILaunchConfiguration config) {
		String mode = DEFAULT_START_MODE;
		try {
			mode = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", DEFAULT_START_MODE); //$NON-NLS-1$
		} catch (CoreException e) {
		}		
		return mode;
	}
	
	/**
	 * On the first selected tool that does not support the mode, marks its folder item with the
	 * error icon, sets a generic message and stops.
	 */
	private boolean validRunConfiguration(ILaunchConfiguration config) {
		String mode = getMode(config);
		// Make sure the selected tools support this launch mode
		QDEToolTabExtension[] toolExtensions = getToolTabExtensions();
		for (int i = 0; i < toolExtensions.length; ++i) {
			if (toolExtensions[i].supportsMode(mode) == false) {
				TabItem tabItem = getTabFolder().getItem(i);
				setTabIcon(tabItem, true, getTabs()[i]);
				setErrorMessage(Messages.getString("QDEToolsTab.errNotSupport")); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}


	/**
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#isValid(ILaunchConfiguration)
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Checks run in order: mode support, then the active tab, then the other tabs in folder
		// order. An error on the active tab takes precedence; otherwise the first background error
		// is shown. The background loop stops at that first error, so later tabs keep their old
		// icons until the next check.
		boolean errorOnTab = false;

		/*
		 * Do not return errors unless there has been a call to initializeFrom
		 * prior.
		 */
		if (!isInitialized)
			return true;

		setErrorMessage(null);
		setMessage(null);

		if (!validRunConfiguration(launchConfig))
			return false;

		IQDEToolLaunchConfigurationTab activeTab = getActiveTab();
		// No tabs or no selection leaves nothing to check, so the tab is valid with no messages.
		if (activeTab == null) {
			setMessage(null);
			setErrorMessage(null);
			return true;
		}

		setMessage(getActiveTab().getMessage());
		String errorMessage = checkTabForError(getActiveTab());
		boolean errorOnActiveTab = (errorMessage != null);
		TabItem tabItem = this.getTabFolder().getItem(getTabFolder().getSelectionIndex());

		if (errorOnActiveTab) {
			errorMessage = new StringBuffer().append('[').append(tabItem.getText()).append("]: ").append(errorMessage).toString(); //$NON-NLS-1$
		}

		// update the current tab icon
		setTabIcon(tabItem, errorOnActiveTab, activeTab);

		// check to make sure there are no errors on the non-active tabs
		IQDEToolLaunchConfigurationTab[] allTabs = getTabs();
		for (int i = 0; i < allTabs.length; i++) {
			if (getTabFolder().getSelectionIndex() != i) {
				// update the error message and icon of all the background tabs
				String tabError = checkTabForError(allTabs[i]);
				tabItem = this.getTabFolder().getItem(i);
				errorOnTab = (tabError != null);
				setTabIcon(tabItem, errorOnTab, allTabs[i]);

				// if more than 1 error, use the first one that's found
				if (errorOnTab && !errorOnActiveTab) {
					errorMessage = new StringBuffer().append('[').append(tabItem.getText()).append("]: ").append(tabError).toString(); //$NON-NLS-1$
					break;
				}
			}
		}

		setErrorMessage(errorMessage);
		return !errorOnTab && !errorOnActiveTab;
	}

	/**
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		setLaunchConfigurationWorkingCopy(config);

		IQDEToolLaunchConfigurationTab[] dynamicTabs = getTabs();
		ArrayList activeTools = new ArrayList(dynamicTabs.length);
		ArrayList activeDelegates = new ArrayList(dynamicTabs.length);
		QDEToolTabExtension[] ext = getToolTabExtensions();

		String attr = null;
		String perspectiveID = "perspective_none"; //$NON-NLS-1$
		if (getLaunchConfigurationDialog().getMode().equals(ILaunchManager.RUN_MODE)) {
			attr = IQDELaunchConfigurationConstants.ATTR_TARGET_RUN_PERSPECTIVE;
		} else if (getLaunchConfigurationDialog().getMode().equals(ILaunchManager.DEBUG_MODE)) {
			attr = IQDELaunchConfigurationConstants.ATTR_TARGET_DEBUG_PERSPECTIVE;
			perspectiveID = IDebugUIConstants.ID_DEBUG_PERSPECTIVE;
		}

		for (int i = 0; i < dynamicTabs.length; i++) {
			dynamicTabs[i].performApply(config);
			activeTools.add(ext[i].getID());
			String delegateID = ext[i].getDelegateID();
			if (delegateID != null && !delegateID.equals("")) { //$NON-NLS-1$
				activeDelegates.add(ext[i].getDelegateID());
			}
			// Identity comparison is enough because getActiveTab returns an element of the same
			// fTabs array.
			if (dynamicTabs[i] == getActiveTab() && fSetPerspectiveButton.getSelection()) {
				perspectiveID = ext[i].getPerspective();
			}
		}
		if (attr != null) {
			config.setAttribute(attr, perspectiveID);
		}

		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOLS, activeTools);
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, activeDelegates);
	}

	/**
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// No tool tab is touched here; the defaults are applied when the following initializeFrom
		// rebuilds the tabs with INIT_ALL.
		setLaunchConfigurationWorkingCopy(config);
		fInitType = INIT_ALL; // Need to init ALL tools when setDefaults()
								// called
	}

	/**
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration config) {
		// Clears the working copy so updateContents derives one from this configuration. IDs with
		// no registered extension are dropped without notice, and the remaining tools keep the
		// stored order.
		List activeTools = null;
		setLaunchConfigurationWorkingCopy(null);
		setLaunchConfiguration(config);
		try {
			activeTools = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOLS, new ArrayList());
		} catch (CoreException e) {
			activeTools = new ArrayList();
			QdeUiPlugin.log(e);
		}
		ArrayList selectedTools = new ArrayList(activeTools.size());
		for (int i = 0; i < activeTools.size(); ++i) {
			String id = (String) activeTools.get(i);
			QDEToolTabExtension ext = (QDEToolTabExtension) extensionMap.get(id);
			if (ext != null) {
				selectedTools.add(ext);
			}
		}
		updateContents((QDEToolTabExtension[]) selectedTools.toArray(new QDEToolTabExtension[selectedTools.size()]), fInitType);
		fInitType = INIT_DIFFERENCE;
		isInitialized = true;

	}

	/**
	 * Each configuration element becomes one extension entry; if two share an ID, the later put
	 * replaces the earlier.
	 */
	private static void initExtensionPointsData() {
		IExtensionPoint extension = Platform.getExtensionRegistry().getExtensionPoint(QdeUiPlugin.getUniqueIdentifier(), "qdeLauncherToolTab"); //$NON-NLS-1$
		if (extension != null) {
			IExtension[] extensions = extension.getExtensions();
			extensionMap = new HashMap(extensions.length);
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
				for (int j = 0; j < configElements.length; j++) {
					QDEToolTabExtension ltool = new QDEToolTabExtension(configElements[j]);
					extensionMap.put(ltool.getID(), ltool);
				}
			}
		}
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getImage()
	 */
	public Image getImage() {
		return iTools;
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return Messages.getString("QDEToolsTab.tabLabel"); //$NON-NLS-1$
	}

	/**
	 * ID of the tool tab last selected; it survives rebuilds so updateContents can reselect it,
	 * and it is empty when nothing is selected.
	 */
	String selectedTab = ""; //$NON-NLS-1$
}
