/*
 * Launch configuration tab with one sub-tab for each selected tool extension. The extensions come
 * from the "qdeLauncherToolTab" extension point and are loaded into a static map when the class
 * loads. initializeFrom reads the stored active tool IDs, looks them up in that map and passes
 * them to updateContents. updateContents disposes the old sub-tabs, builds new ones, restores the
 * previously selected tab and saves the working copy. fTabs, toolTabExtensions and the tab folder
 * items must stay index-aligned, because every lookup by selection index relies on it. isValid,
 * canSave and performApply delegate to the sub-tabs, and performApply also writes the active tool
 * IDs, the delegate IDs and the run/debug perspective.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegateDescriptor;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.ui.launch.IQDEToolLaunchConfigurationTab;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.TabFolderEx;
import com.alrarix.tools.utils.ui.controls.TabFolderListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class QDEToolsTab extends AbstractLaunchConfigurationTab {

	/**
	 * Tools icon taken from the plugin image registry when the tab is constructed, and returned by
	 * getImage.
	 */
	private final Image iTools;
	private Button fSetPerspectiveButton;
	private Button fAddRemoveButton;

	public QDEToolsTab() {
		iTools = QdeUiPlugin.getDefault().getImageRegistry().get(
		"IMAGE_TOOLS_C"); //$NON-NLS-1$
	}

	protected Composite fComposite;
	private TabFolderEx fTabFolder;
	/**
	 * Extensions whose sub-tabs were actually created, in folder order, so element i belongs to
	 * fTabs element i and to folder item i.
	 */
	private List<QDEToolTabExtension> toolTabExtensions = new ArrayList<QDEToolTabExtension>();
	/**
	 * Created on first use by getErrorTabImage; it caches one error-decorated image per sub-tab
	 * class name.
	 */
	private ImageRegistry fErrorImages;

	// This hash will map extension_ids to the object
	protected static HashMap<String, QDEToolTabExtension> extensionMap;

	static {
		// Runs at class load, so the extension registry is read before any instance exists.
		initExtensionPointsData();
	}

	@Override
	public void createControl(Composite parent) {
		// Two-column layout: the folder spans both columns and the two buttons sit side by side
		// below it.
		fComposite = ControlFactory.createCompositeEx(parent, 2, false,
				GridData.FILL_HORIZONTAL);
		setControl(fComposite);
		fTabFolder = new TabFolderEx(fComposite, SWT.BORDER);
		setTabFolder(fTabFolder);
		GridData gd = (GridData) fTabFolder.getControl().getLayoutData();
		gd.heightHint = 200;
		// Keeps selectedTab and the perspective checkbox in step with the folder; the index lookup
		// needs toolTabExtensions aligned with the folder items.
		fTabFolder.addSelectionListener(new TabFolderListener() {
			public void tabSelected(TabFolderEx folder, Control tabControl) {
				selectedTab = getToolTabExtensions().get(
						getTabFolder().getSelectionIndex()).getID();
				updatePerspectiveButton();
			}
		});
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;

		fAddRemoveButton = ControlFactory
				.createPushButton(
						fComposite,
						Messages
								.getString("QDEToolsTab.btnAddRemoveLabel")); //$NON-NLS-1$
		fAddRemoveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog only offers tools that pass filterTools, meaning their activity is
				// enabled and they apply to the target model.
				Collection<? extends QDEToolTabExtension> ext = filterTools(QDEToolsTab.extensionMap.values());
				QDEToolsSelectionDlg dlg = new QDEToolsSelectionDlg(
						fComposite.getShell(), getMode(getLaunchConfigurationWorkingCopy()), ext, getToolTabExtensions());
				if (dlg.open() == Window.OK) {
					List<QDEToolTabExtension> selectedTools = dlg.getSelectedTools();
					// With INIT_DEFAULTS the replaced tabs get tabRemoved and tools that are newly
					// chosen get setDefaults.
					updateContents(selectedTools, INIT_DEFAULTS);
				}
			}
		});
		gd = (GridData) fAddRemoveButton.getLayoutData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = false;

		fSetPerspectiveButton = ControlFactory
				.createCheckBox(
						fComposite,
						Messages
								.getString("QDEToolsTab.btnSwitchPerspective")); //$NON-NLS-1$
		fSetPerspectiveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only refreshes the dialog; performApply reads the checkbox state.
				updateLaunchConfigurationDialog();
			}
		});
		// Checked by default; updatePerspectiveButton overwrites the state once a sub-tab is
		// selected.
		fSetPerspectiveButton.setSelection(true);
		gd = (GridData) fSetPerspectiveButton.getLayoutData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = false;
	}

	private ILaunchConfigurationWorkingCopy fLaunchConfigurationWorkingCopy;
	private ILaunchConfiguration fLaunchConfiguration;
	private List<IQDEToolLaunchConfigurationTab> fTabs = new ArrayList<IQDEToolLaunchConfigurationTab>();

	/**
	 * initType value for updateContents; initializeFrom passes 0 to rebuild from the stored
	 * configuration without touching defaults or the perspective.
	 */
	private final int INIT_DEFAULTS = 1;

	private String DEFAULT_START_MODE = ILaunchManager.RUN_MODE;

	/**
	 * Stays false until initializeFrom has finished, and until then isValid accepts everything.
	 */
	private boolean isInitialized = false;

	/**
	 * ID of the selected tool sub-tab, or "" when none is selected; used to reselect the same tool
	 * after a rebuild.
	 */
	private String selectedTab = ""; //$NON-NLS-1$

	private void setLaunchConfigurationWorkingCopy(
			ILaunchConfigurationWorkingCopy config) {
		fLaunchConfigurationWorkingCopy = config;
	}

	/**
	 * Created lazily: for a working copy it takes a fresh working copy of the original, and
	 * otherwise a working copy of the configuration. A CoreException leaves the field null.
	 */
	public ILaunchConfigurationWorkingCopy getLaunchConfigurationWorkingCopy() {
		if (fLaunchConfigurationWorkingCopy == null) {
			try {
				if (getLaunchConfiguration().isWorkingCopy()) {
					fLaunchConfigurationWorkingCopy = ((ILaunchConfigurationWorkingCopy) getLaunchConfiguration())
							.getOriginal().getWorkingCopy();
				} else {
					fLaunchConfigurationWorkingCopy = getLaunchConfiguration()
							.getWorkingCopy();
				}
			} catch (CoreException e) {
			}
		}
		return fLaunchConfigurationWorkingCopy;
	}

	private void setLaunchConfiguration(ILaunchConfiguration config) {
		fLaunchConfiguration = config;
	}

	private ILaunchConfiguration getLaunchConfiguration() {
		return fLaunchConfiguration;
	}

	private void setTabs(Collection<? extends IQDEToolLaunchConfigurationTab> tabs) {
		this.fTabs = new ArrayList<IQDEToolLaunchConfigurationTab>(tabs);
	}

	private List<IQDEToolLaunchConfigurationTab> getTabs() {
		return fTabs;
	}

	public List<QDEToolTabExtension> getToolTabExtensions() {
		return toolTabExtensions;
	}

	public void setToolTabExtensions(
			Collection<? extends QDEToolTabExtension> toolTabExtensions) {
		this.toolTabExtensions = new ArrayList<QDEToolTabExtension>(
				toolTabExtensions);
	}

	/**
	 * Shows either the cached error variant or the sub-tab's own image.
	 */
	protected void setTabIcon(CTabItem tabItem, boolean error,
			IQDEToolLaunchConfigurationTab tab) {
		Image image = null;
		if (error) {
			image = getErrorTabImage(tab);
		} else {
			image = tab.getImage();
		}
		tabItem.setImage(image);
	}

	/**
	 * Built once per sub-tab class. It starts from the tab's image, or the transparent overlay
	 * image when the tab has none, copies it and decorates it through QDEToolTabImageDescriptor,
	 * then caches the result under the class name.
	 */
	public Image getErrorTabImage(IQDEToolLaunchConfigurationTab tab) {

		if (fErrorImages == null) {
			fErrorImages = new ImageRegistry();
		}
		String key = tab.getClass().getName();
		Image image = fErrorImages.get(key);
		if (image == null) {
			Image base = tab.getImage();
			if (base == null) {
				base = QdeUiPlugin.getDefault().getImageRegistry().get(
						"IMAGE_OV_TRANSPARENT_C"); //$NON-NLS-1$
			}

			// The descriptor works on a private copy, so the sub-tab's own image is left
			// unchanged.
			base = new Image(Display.getCurrent(), base, SWT.IMAGE_COPY);
			QDEToolTabImageDescriptor desc = new QDEToolTabImageDescriptor(
					base, 1);
			image = desc.createImage();
			fErrorImages.put(key, image);
		}
		return image;
	}

	/**
	 * Returns the sub-tab at the folder selection index, or null when nothing is selected or the
	 * index falls outside fTabs.
	 */
	public IQDEToolLaunchConfigurationTab getActiveTab() {
		TabFolderEx folder = getTabFolder();
		List<IQDEToolLaunchConfigurationTab> tabs = getTabs();
		if (folder != null && tabs != null) {
			int pageIndex = folder.getSelectionIndex();
			if (pageIndex >= 0 && pageIndex < tabs.size()) {
				return tabs.get(pageIndex);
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
	 * Rebuilds the tool tabs from the user's choice of
	 * Tools/Monitors/Analyzers (selectedTools), each of QDEToolTabExtension
	 * type. initType is either INIT_DEFAULTS or 0; with INIT_DEFAULTS the old
	 * tabs get tab.tabRemoved and newly added tabs get tab.setDefaults.
	 */
	protected void updateContents(
			Collection<? extends QDEToolTabExtension> selectedTools,
			int initType) {

		// Fetched once, so tabRemoved, setDefaults and initializeFrom all act on the same working
		// copy.
		ILaunchConfigurationWorkingCopy wc = getLaunchConfigurationWorkingCopy();

		// Filtering again drops stored tools that are now disabled or not applicable to the
		// target.
		List<QDEToolTabExtension> selection = Lists.newArrayList(filterTools(selectedTools));
		String selectTab = null;
		// Kept from before the rebuild to tell new tools apart. For example, with old [A,B] and
		// new [B,C] under INIT_DEFAULTS, A and B get tabRemoved but only C gets setDefaults.
		List<QDEToolTabExtension> oldSelection = getToolTabExtensions(); 
		for (IQDEToolLaunchConfigurationTab next : getTabs()) {
			if (initType == INIT_DEFAULTS) {
				next.tabRemoved(wc);
			}
			next.dispose();
		}

		// this is needed since we may not be able to create all the desired
		// tabs
		List<QDEToolTabExtension> toolExtensions = new ArrayList<QDEToolTabExtension>(selection.size());

		getTabFolder().removeAll();

		// Cleared so that nothing refers to the disposed sub-tabs while the new ones are built.
		setTabs(Collections.emptySet());
		List<IQDEToolLaunchConfigurationTab> tabs = new ArrayList<IQDEToolLaunchConfigurationTab>(selection.size());

		for (QDEToolTabExtension tabExt : selection) {

			IQDEToolLaunchConfigurationTab tab = null;
			try {
				tab = tabExt.createTab();
				tabs.add(tab);
				toolExtensions.add(tabExt);
				// See if we need to set the selection to this one
				if (tabExt.getID().equals(selectedTab))
					selectTab = tabExt.getID();
			} catch (CoreException e) {
				// A failing extension is logged and skipped, so it appears in neither list and the
				// lists stay aligned.
				tabs.remove(tab);
				toolExtensions.remove(tabExt);
				QdeUiPlugin.log(e);

				continue;
			}
			tab
					.createControl(getTabFolder().getControl());
			tab.setLaunchConfigurationDialog(this.getLaunchConfigurationDialog());
			if (initType == INIT_DEFAULTS && !oldSelection.contains(tabExt)) {
				tab.setDefaults(wc);
			}

			// Items are added in the same order as tabs, which keeps the folder indices aligned.
			getTabFolder().addItem(tab.getControl(),
					tabExt.getName(), tabExt.getToolIcon().createImage(), false);
		}
		setTabs(tabs);
		setToolTabExtensions(toolExtensions);

		getTabFolder().update();

		// Every new sub-tab reads the configuration after all of them are in the folder.
		for (IQDEToolLaunchConfigurationTab tab : getTabs()) {
			tab.initializeFrom(wc);
		}
		if (selectTab != null) {
			// Reselects the tool that was selected before, using its index among the tabs that
			// were actually created.
			QDEToolTabExtension selectExt = Iterables2.any(selection,
					QDEToolTabExtension.isIdentifiedBy(selectTab));
			getTabFolder().setSelection(toolExtensions.indexOf(selectExt));
		}

		// Counts the selected tools that declare a perspective. For example, A with P and B with
		// none gives count 1, so P is stored; A with P and C with Q gives count 2, so nothing
		// changes.
		String pers = null;
		int persCount = 0;
		for (QDEToolTabExtension tabExt : selection) {
			String p = tabExt.getPerspective();
			if (p != null) {
				persCount++;
				pers = p;
			}
		}
		// If there is > 1 or 0 perspetives associated with a selection, don't
		// change the perspective. This should cover the combination of analysis
		// tools and types of debugging methods that all alter there perspectives.
		if (initType == INIT_DEFAULTS && persCount == 1 && pers != null) {
			setPerspectiveID(wc, pers);
		} 

		// Resyncs selectedTab with the folder, whether or not the reselection above ran.
		if (getTabFolder().getSelectionIndex() >= 0) {
			selectedTab = getToolTabExtensions().get(
					getTabFolder().getSelectionIndex()).getID();
		} else {
			selectedTab = ""; //$NON-NLS-1$
		}

		fComposite.layout();
		updatePerspectiveButton();		
		updateLaunchConfigurationDialog();
		
		try {
			// Saves the working copy and continues with a new working copy of the saved
			// configuration.
			fLaunchConfigurationWorkingCopy = getLaunchConfigurationWorkingCopy().doSave().getWorkingCopy();
		} catch (CoreException e) {
		}
	}

	/**
	 * The same ID goes to both the run and debug attributes; performApply passes null to clear
	 * them.
	 */
	protected void setPerspectiveID(ILaunchConfigurationWorkingCopy wc, String perspectiveID) {
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_RUN_PERSPECTIVE, perspectiveID);
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_DEBUG_PERSPECTIVE, perspectiveID);
	}

	/**
	 * Returns Guava's filtered view; a tool must pass both the activity check and the
	 * applicability check for the current target model.
	 */
	Collection<? extends QDEToolTabExtension> filterTools(
			Collection<? extends QDEToolTabExtension> tools) {
		return Collections2.filter(tools, Predicates.and(isToolTabEnabled(),
				QDEToolTabExtension.applicableTo(getTargetModel(getLaunchConfiguration()))));
	}

	/**
	 * Looks up the target model by the target name stored in the working copy, with "" as the
	 * default; a CoreException gives null.
	 */
	protected ITargetModel getTargetModel(ILaunchConfiguration config) {
		ITargetModel result = null;
		try {
			result = TargetCorePlugin.getDefault().getTargetRegistry().getTargetModelByName(getLaunchConfigurationWorkingCopy().getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "")); //$NON-NLS-1$
		} catch (CoreException e) {
		}
		return result;
	}

	/**
	 * With no perspective on the selected tool the checkbox is unchecked and disabled. Otherwise
	 * it is enabled and checked only when the stored perspective for the current mode equals the
	 * tool's. With no selection it is only disabled.
	 */
	private void updatePerspectiveButton() {
		int pageIndex = getTabFolder().getSelectionIndex();
		if (pageIndex >= 0) {
			QDEToolTabExtension tabExtension = getToolTabExtensions().get(
					pageIndex);
			String prespectiveID = tabExtension.getPerspective();
			if (prespectiveID == null) {
				fSetPerspectiveButton.setSelection(false);
				fSetPerspectiveButton.setEnabled(false);
			} else {
				fSetPerspectiveButton.setEnabled(true);
				String id = getPerspectiveID();
				if (id != null && id.equals(prespectiveID)) {
					fSetPerspectiveButton.setSelection(true);
				} else {
					fSetPerspectiveButton.setSelection(false);
				}
			}
		} else {
			fSetPerspectiveButton.setEnabled(false);
		}
	}

	/**
	 * The dialog mode chooses the attribute; modes other than run and debug return null. It reads
	 * the working copy when there is one, and otherwise the original configuration.
	 */
	protected String getPerspectiveID() {
		String id = null;
		String attr = null;
		if (getLaunchConfigurationDialog().getMode().equals(ILaunchManager.RUN_MODE)) {
			attr = IQDELaunchConfigurationConstants.ATTR_TARGET_RUN_PERSPECTIVE;
		} else if (getLaunchConfigurationDialog().getMode().equals(ILaunchManager.DEBUG_MODE)) {
			attr = IQDELaunchConfigurationConstants.ATTR_TARGET_DEBUG_PERSPECTIVE;
		}
		if (attr != null) {
			try {
				ILaunchConfiguration config = getLaunchConfigurationWorkingCopy();
				if (config == null) {
					config = getLaunchConfiguration();
				}
				id = config.getAttribute(attr, (String)null);
			} catch (CoreException e) {
			}
		}
		return id;
	}

	// Validates the tab and returns its error message, or null
	protected String checkTabForError(IQDEToolLaunchConfigurationTab tab) {
		// The sub-tab sets its error message during isValid, and that message is returned.
		tab.isValid(getLaunchConfigurationWorkingCopy());
		return tab.getErrorMessage();
	}

	@Override
	public boolean canSave() {
		// Stops at the first sub-tab that cannot save and shows its error prefixed with the tab
		// label, as in "[Name]: message".
		for (IQDEToolLaunchConfigurationTab tab : getTabs()) {
			if (!tab.canSave()) {

				CTabItem tabItem = getTabFolder().getItem(
						getTabs().indexOf(tab));
				String errorMessage = new StringBuilder().append('[')
						.append(tabItem.getText()).append("]: ").append( //$NON-NLS-1$
						tab.getErrorMessage()).toString();
				setErrorMessage(errorMessage);
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the CDT debugger start mode and falls back to run mode when the attribute is missing
	 * or cannot be read.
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
	 * Every selected tool must support the mode. The first one that does not gets the error icon
	 * on its folder item (same index), and the dialog shows an error.
	 */
	private boolean validRunConfiguration(ILaunchConfiguration config) {
		String mode = getMode(config);
		List<QDEToolTabExtension> toolExtensions = getToolTabExtensions();
		int i = 0;
		for (QDEToolTabExtension toolExt : toolExtensions) {

			if (!toolExt.getTool().supportsLaunchMode(mode)) {

				CTabItem tabItem = getTabFolder().getItem(i);
				setTabIcon(tabItem, true, getTabs().get(i));
				setErrorMessage(Messages.getString("QDEToolsTab.errNotSupport")); //$NON-NLS-1$
				return false;
			}
			i++;
		}
		return true;
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Don't check for valid parameters until initialzeFrom() has been
		// called
		if (!isInitialized)
			return true;

		setErrorMessage(null);
		setMessage(null);

		if (!validRunConfiguration(launchConfig)) {
			return false;
		}

		/*
		 * All sub-tabs are validated. An error on the active tab takes
		 * precedence; otherwise the error message of the first other invalid
		 * tab is shown.
		 */
		IQDEToolLaunchConfigurationTab activeTab = getActiveTab();
		// Having no selected sub-tab counts as valid.
		if (activeTab == null) {
			setMessage(null);
			setErrorMessage(null);
			return true;
		}

		setMessage(this.getActiveTab().getMessage());

		String errorMessage = checkTabForError(this.getActiveTab());
		boolean errorOnTab = false;
		boolean errorOnActiveTab = (errorMessage != null);

		// Selection index is valid here, because activeTab is non-null.
		CTabItem tabItem = getTabFolder().getItem(getTabFolder().getSelectionIndex());

		if (errorOnActiveTab) {
			errorMessage = new StringBuilder().append('[').append(tabItem.getText()).append("]: ").append(errorMessage).toString();
		}
		setTabIcon(tabItem, errorOnActiveTab, activeTab);

		List<IQDEToolLaunchConfigurationTab> allTabs = getTabs();
		int i = 0;
		// Checks the remaining sub-tabs and updates their icons. When the active tab is clean, the
		// first failing tab supplies the message and the loop ends. For example, with active A
		// clean, B failing and C failing, B's message is shown and C is not checked.
		for (IQDEToolLaunchConfigurationTab tab : allTabs) {
			if (getTabFolder().getSelectionIndex() != i) {
				String tabError = checkTabForError(tab);
				tabItem = getTabFolder().getItem(i);
				errorOnTab = (tabError != null);
				setTabIcon(tabItem, errorOnTab, tab);
				if (errorOnTab && !errorOnActiveTab) {
					errorMessage = new StringBuilder().append('[').append(tabItem.getText()).append("]: ").append(tabError).toString();
					break;
				}
			}
			i++;
		}

		setErrorMessage(errorMessage);

		// errorOnTab holds the result of the last sub-tab checked in the loop.
		if (errorOnTab || errorOnActiveTab) {
			return false;
		}

		return true;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// Recorded so that getPerspectiveID and getTargetModel read this configuration.
		setLaunchConfigurationWorkingCopy(config);

		List<IQDEToolLaunchConfigurationTab> dynamicTabs = getTabs();
		List<String> activeTools = new ArrayList<String>(dynamicTabs.size());
		List<String> activeDelegates = new ArrayList<String>(dynamicTabs.size());
		List<QDEToolTabExtension> extensions = getToolTabExtensions();
		int i = 0;
		for (IQDEToolLaunchConfigurationTab tab : dynamicTabs) {
			// Relies on extensions being index-aligned with dynamicTabs.
			QDEToolTabExtension ext = extensions.get(i++);
			tab.performApply(config);
			activeTools.add(ext.getID());
			// Only non-null delegates are recorded, so activeDelegates can be shorter than
			// activeTools.
			IQDELaunchToolDelegateDescriptor delegate = ext.getDelegate(getTargetModel(config));
			if (delegate != null) {
				activeDelegates.add(delegate.getID());
			}
			// Only the active sub-tab can change the perspective, and only when the checkbox is
			// enabled, meaning its tool declares one.
			if ((tab == getActiveTab()) && fSetPerspectiveButton.isEnabled()) {
					String perspectiveID = ext.getPerspective();
					if (fSetPerspectiveButton.getSelection()) {
						setPerspectiveID(config, perspectiveID);
					} else {
						// Remove the perspectiveID
						// only if it's the one which
						// was added
						String oldPers = getPerspectiveID();
						if (oldPers != null && oldPers.equals(perspectiveID)) {
							setPerspectiveID(config, null);
						}
					}
			}
		}

		// With no tools at all, both perspective attributes are cleared.
		if (dynamicTabs.size() == 0) {
			setPerspectiveID(config, null);
		}
		// initializeFrom reads these IDs back to rebuild the sub-tabs.
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOLS, activeTools);
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, activeDelegates);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// Only records the copy; per-tool defaults are set in updateContents.
		setLaunchConfigurationWorkingCopy(config);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		List<String> activeTools = null;
		// For a working copy its original becomes the base configuration; otherwise
		// getLaunchConfigurationWorkingCopy creates the working copy later, on demand.
		if (config instanceof ILaunchConfigurationWorkingCopy) {
			setLaunchConfigurationWorkingCopy((ILaunchConfigurationWorkingCopy) config);
			setLaunchConfiguration(((ILaunchConfigurationWorkingCopy)config).getOriginal());
		} else {
			setLaunchConfigurationWorkingCopy(null);
			setLaunchConfiguration(config);
		}
		try {
			@SuppressWarnings("unchecked")
			List<String> tmp = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOLS, new ArrayList());
			activeTools = tmp;
		} catch (CoreException e) {
			activeTools = new ArrayList<String>();
			QdeUiPlugin.log(e);
		}
		List<QDEToolTabExtension> selectedTools = new ArrayList<QDEToolTabExtension>(activeTools.size());
		for (String id : activeTools) {
			// IDs with no registered extension are skipped.
			QDEToolTabExtension ext = extensionMap.get(id);
            if (ext != null) {
            	selectedTools.add(ext); 
            }
		}
		updateContents(selectedTools, 0);
		// Set after the rebuild, so validation triggered during updateContents still passes.
		isInitialized = true;
	}

	/**
	 * Build the set of contents for the QDE Tools tab. It is configured by an
	 * extension point.
	 */
	private static void initExtensionPointsData() {
		IExtensionPoint extension = Platform.getExtensionRegistry()
				.getExtensionPoint(QdeUiPlugin.getUniqueIdentifier(),
						"qdeLauncherToolTab"); //$NON-NLS-1$

		if (extension != null) {
			IExtension[] extensions = extension.getExtensions();
			extensionMap = new HashMap<String, QDEToolTabExtension>(extensions.length);
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configElements = extensions[i]
						.getConfigurationElements();
				for (int j = 0; j < configElements.length; j++) {
					QDEToolTabExtension ltool = new QDEToolTabExtension(
							configElements[j]);
					// A duplicate ID replaces the earlier entry.
					extensionMap.put(ltool.getID(), ltool);
				}
			}
		}
	}

	@Override
	public Image getImage() {
		return iTools;
	}

	public String getName() {
		return Messages.getString("QDEToolsTab.tabLabel"); //$NON-NLS-1$
	}

	/**
	 * Checks the workbench activity identifier "contributorName/toolID", so a tool whose activity
	 * is disabled is hidden.
	 */
	private static Predicate<QDEToolTabExtension> isToolTabEnabled() {
		return new Predicate<QDEToolTabExtension>() {
			@Override
			public boolean apply(QDEToolTabExtension input) {
				return PlatformUI.getWorkbench().getActivitySupport()
						.getActivityManager().getIdentifier(
								new StringBuilder().append(input.getContributor().getName()).append('/').append(input.getID()).toString()).isEnabled();
			}
		};
	}
}
