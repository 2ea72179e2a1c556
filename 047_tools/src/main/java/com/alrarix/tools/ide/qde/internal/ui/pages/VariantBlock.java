/*
 * Shows the project's build variants as a checkbox tree with platform rows on top and their
 * variant configurations below, and writes the user's choices back to the make info when the page
 * is applied. getInput fills lstPlatforms and lstConfigs, and every later tree action, check, add,
 * delete, rename and indexer choice, changes only those lists and defaultConfig. saveInfo then
 * compares lstConfigs with the project's configurations: it adds, toggles or deletes them,
 * rewrites the EXTRA_SILENT_VARIANTS macro and records the indexer variant. A shared
 * ChangeObservable links the page to its siblings: it receives the code coverage flag and sends
 * out the count of active variants.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.core.QDEProjectPathContainer;
import com.alrarix.tools.ide.qde.internal.model.MakeStringTokenizer;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IContainerEntry;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.ui.dialogs.AbstractCOptionPage;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class VariantBlock
	extends AbstractCOptionPage
	implements IMakeConfigChangeListener, Observer
{
	/**
	 * Shared by the page and by every tree row, platform and variant alike, through the label
	 * provider.
	 */
	private static final Image	iPlatform	= QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_PLATFORM_C"); //$NON-NLS-1$

	private static final String	variantDebug	= Messages.getString("VariantBlock.var_debug"); //$NON-NLS-1$
	private static final String	variantRelease	= Messages.getString("VariantBlock.var_release"); //$NON-NLS-1$
	private static final String	little			= Messages.getString("VariantBlock.Litle_Endian"); //$NON-NLS-1$
	private static final String	big				= Messages.getString("VariantBlock.Big_Endian"); //$NON-NLS-1$

	/**
	 * Checkbox tree with platform strings at the root and BuildConfig objects as their children;
	 * it has package access so the anonymous listeners and helpers can reach it.
	 */
	CheckboxTreeViewer	treeVariants;

	private boolean			isPreferences;
	/**
	 * Starts from the project's feature state and changes later through update; when it is on,
	 * isValid accepts at most one active variant.
	 */
	private boolean			isCodeCoverageOn;

	private IMakeInfo mkInfo;

	/**
	 * Platform names from the compiler info provider; they are the tree's root elements and the
	 * input the viewer sees.
	 */
	private List lstPlatforms;

	/**
	 * Working copies of the project's configurations, plus inactive debug and release
	 * placeholders. Each tree edit changes this list, and the project only changes when saveInfo
	 * runs.
	 */
	List lstConfigs;

	private Button	btnAddVariant;
	private Button	btnDelVariant;
	private Button	btnSetDefault;
	/**
	 * The tree editor, editorParent and textEditor are used for in-place renaming; the two widgets
	 * exist only while an edit is open and are null otherwise.
	 */
	private TreeEditor	treeEditor;
	private Text		textEditor;
	private Composite	editorParent;

	/**
	 * The configuration whose symbols and include paths drive source indexing; it is marked in its
	 * row label and saved with setDefaultConfig.
	 */
	BuildConfig defaultConfig;

	private VariantContentProvider	fTreeContentProvider;
	
	/**
	 * Stays null until setChangeNotifier is called, and until then notifyAboutChanges does
	 * nothing.
	 */
	ChangeObservable changeNotifier;

	/**
	 * isPreferences hides the Add and Delete buttons and turns off the extra button logic in
	 * updateButtonsState.
	 */
	public VariantBlock(IMakeInfo mkInfo, boolean isPreferences)
	{
		super(Messages.getString("VariantBlock.Label")); //$NON-NLS-1$
		this.mkInfo = mkInfo;
		this.isPreferences = isPreferences;

		this.isCodeCoverageOn = mkInfo.getFeatureState("codeCoverage");
	}
	
	/**
	 * Registers this page as an observer so update can pick up feature changes that other pages
	 * publish.
	 */
	public void setChangeNotifier(ChangeObservable changeNotifier) {
		this.changeNotifier = changeNotifier;
		this.changeNotifier.addObserver(this);
	}

	public Image getImage()
	{
		return iPlatform;
	}

	/**
	 * Lays out two columns, with the tree on the left and buttons on the right. It loads the
	 * input, sets the initial check marks, reveals the indexer variant and selects the first
	 * platform. defaultConfig is read before the tree is built because the label provider needs it
	 * to mark the indexer row.
	 */
	public void createControl(Composite parent)
	{
		Composite composite = ControlFactory.createCompositeEx(parent, 2, false, GridData.FILL_BOTH);
		GridLayout layout = (GridLayout) composite.getLayout();

		Composite treeArea = ControlFactory.createCompositeEx(composite, 1, true, GridData.FILL_BOTH);
		layout = (GridLayout) treeArea.getLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		defaultConfig = mkInfo.getDefaultConfig();

		ControlFactory.createLabel(treeArea, Messages.getString("VariantBlock.Variants")); //$NON-NLS-1$
		// create tree viewer control
		treeVariants = new CheckboxTreeViewer(treeArea);
		GridData gdata = new GridData(GridData.FILL_BOTH);
		gdata.widthHint = 300;
		gdata.heightHint = -1;
		treeVariants.getTree().setLayoutData(gdata);

		fTreeContentProvider = new VariantContentProvider();
		// controls content provider
		treeVariants.setContentProvider(fTreeContentProvider);
		// controls label provider
		treeVariants.setLabelProvider(new VariantLabelProvider(this));
		// The sorter puts debug first and release second under each platform, with custom variants
		// after them.
		treeVariants.setSorter(new VariantSorter(this));
		// initial input element
		treeVariants.setInput(getInput());
		// detect item checking
		treeVariants.addCheckStateListener(new ICheckStateListener()
		{
			// Checking a variant updates that variant and then recomputes its platform's checked
			// or grayed mark. Checking a platform sets every variant under it to the same state.
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				Object o = event.getElement();
				if (o instanceof BuildConfig)
				{
					BuildConfig config = (BuildConfig) o;
					config.setActive(event.getChecked());
					setPlatformElementState(config.getPlatform());
				}
				else if (o instanceof String)
				{
					// Root elements are platform name strings, so a String element here means a
					// platform row was toggled.
					setPlatformConfigsState((String) o, event.getChecked());
				}
				updateButtonsState();
				notifyAboutChanges();
				verifyState();
			}
		});
		
		// Child rows are created when a platform expands, so their check marks are reapplied from
		// each config's active flag at that moment.
		treeVariants.addTreeListener(new ITreeViewerListener() {

			public void treeExpanded(TreeExpansionEvent event) {
				updateCheckedStates( fTreeContentProvider.getChildren( event.getElement() ) );
			}

			public void treeCollapsed(TreeExpansionEvent event) {
			}
		});

		// show all elements
		treeVariants.setInput(getInput());
		// Runs after the second setInput, so the marks belong to the rebuilt lstConfigs.
		setInitialCheckState();
		treeVariants.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtonsState();
			}
		});

		// editor
		treeEditor = new TreeEditor(treeVariants.getTree());
		// Opens the rename editor when a row that was already selected is clicked again. Clicking
		// row A selects it, and a second press and release on A opens the editor. Debug and
		// release rows can never be renamed.
		treeVariants.getTree().addMouseListener(new MouseAdapter()
		{
			// selItem holds the row under the last press, and bActivateEditor records that this
			// press landed on the same row as the one before.
			TreeItem	selItem;
			boolean		bActivateEditor = false;

			public void mouseUp(MouseEvent e)
			{
				TreeItem item = treeVariants.getTree().getItem(new Point(e.x, e.y));
				if (item != null && selItem == item && bActivateEditor)
				{
					if (item.getData() instanceof BuildConfig)
					{
						String variant = ((BuildConfig) item.getData()).getVariant();
						if (!"g".equals(variant) && !"r".equals(variant)) //$NON-NLS-1$ //$NON-NLS-2$
						{
							activateLabelEditor(item);
						}
					}
					selItem = null;
				}
				bActivateEditor = false;
			}

			public void mouseDown(MouseEvent e)
			{
				TreeItem item = treeVariants.getTree().getItem(new Point(e.x, e.y));
				if (selItem == item)
				{
					bActivateEditor = true;
				}
				selItem = item;
			}
		});

		// Single-column button panel, aligned to the top.
		Composite buttonsArea = ControlFactory.createComposite(composite, isPreferences ? 1 : 1);
		gdata = new GridData(GridData.FILL_BOTH);
		gdata.widthHint = 50;
		gdata.verticalAlignment = GridData.BEGINNING;
		buttonsArea.setLayoutData( gdata );
		ControlFactory.insertSpace( buttonsArea, 1, 5 );
		Button btnSelectAll = ControlFactory.createPushButton(buttonsArea, "Select All"); //$NON-NLS-1$
		btnSelectAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Each config's whole platform is checked, then the config itself; afterwards
				// every entry in lstConfigs is active.
				Iterator iter = lstConfigs.iterator();
				while (iter.hasNext())
				{
					BuildConfig element = (BuildConfig) iter.next();
					setPlatformConfigsState(element.getPlatform(), true);
					element.setActive(true);
				}
				updateButtonsState();
				notifyAboutChanges();
				verifyState();
			}
		});

		Button btnUnselectAll = ControlFactory.createPushButton(buttonsArea, "Deselect All"); //$NON-NLS-1$
		btnUnselectAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Iterator iter = lstConfigs.iterator();
				while (iter.hasNext())
				{
					BuildConfig element = (BuildConfig) iter.next();
					setPlatformConfigsState(element.getPlatform(), false);
					element.setActive(false);
				}
				updateButtonsState();
				notifyAboutChanges();
				verifyState();
			}
		});

		// Add and Delete exist only on the project page and stay disabled until updateButtonsState
		// enables them for a fitting selection.
		if (!isPreferences)
		{
			btnAddVariant = ControlFactory.createPushButton(buttonsArea, "Add"); //$NON-NLS-1$
			btnAddVariant.addSelectionListener(new SelectionAdapter()
			{
				// Add is only enabled when a platform row is selected, so the first selected
				// item's data is that platform's name.
				public void widgetSelected(SelectionEvent e)
				{
					TreeItem[] items = treeVariants.getTree().getSelection();
					if (items.length == 0)
					{
						return;
					}
					String platform = (String) items[0].getData();
					String newVariant = getNewVariantName(platform);
					// The new variant starts active, with wildcard CPU and file, and takes the
					// first name of the form NewVariantN not yet used on that platform.
					BuildConfig config = new BuildConfig("*", platform, newVariant, "*"); //$NON-NLS-1$ //$NON-NLS-2$
					config.setActive(true);
					lstConfigs.add(config);
					// refresh(platform) then reads the children again from lstConfigs, where the
					// new config now sits, so its row appears.
					treeVariants.add(platform, new BuildConfig());
					items[0].setExpanded(true);
					treeVariants.refresh(platform);
					items = items[0].getItems();
					String customVariant = ""; //$NON-NLS-1$
					// Walks the sorted child rows until it reaches the new config. It selects the
					// row and opens the rename editor there, and picks up the first non-empty
					// custom variant among the rows that come before it.
					for (int i = 0; i < items.length; ++i)
					{
						if (items[i].getData() == config)
						{
							treeVariants.getTree().showItem(items[i]);
							treeVariants.getTree().setSelection(new TreeItem[] {items[i]});
							setPlatformElementState(platform);
							activateLabelEditor(items[i]);
							break;
						}
						// Debug and release sort first, so their custom variant value is usually
						// the one copied onto the new config.
						if (customVariant.length() == 0)
						{
							customVariant = ((BuildConfig) items[i].getData()).getCustomVariant();
						}
					}
					if (customVariant.length() > 0)
					{
						config.setCustomVariant(customVariant);
					}
				}
			});

			btnDelVariant = ControlFactory.createPushButton(buttonsArea, "Delete"); //$NON-NLS-1$
			btnDelVariant.addSelectionListener(new SelectionAdapter()
			{
				// Delete is only enabled for a custom variant row, so the selection holds a
				// BuildConfig. The project configuration itself is removed later, by saveInfo,
				// once nothing equivalent to it remains in lstConfigs.
				public void widgetSelected(SelectionEvent e)
				{
					IStructuredSelection selection = (IStructuredSelection) treeVariants.getSelection();
					BuildConfig config = (BuildConfig) selection.getFirstElement();
					lstConfigs.remove(config);
					String platform = config.getPlatform();
					treeVariants.refresh(platform);
					setPlatformElementState(platform);
					updateButtonsState();
					verifyState();
				}
			});

			btnAddVariant.setEnabled(false);
			btnDelVariant.setEnabled(false);
		}
		ControlFactory.insertSpace( buttonsArea, 1, 15 );
		btnSetDefault = ControlFactory.createPushButton(buttonsArea, "Set Indexer Variant"); //$NON-NLS-1$
		// Makes the selected variant the indexer variant. The button is only enabled for an active
		// config that is not already the default.
		btnSetDefault.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				TreeItem[] items = treeVariants.getTree().getSelection();
				if (items.length == 0)
				{
					return;
				}
				defaultConfig = (BuildConfig) items[0].getData();
				// A full refresh redraws every label, so the indexing suffix moves from the old
				// row to the new one.
				treeVariants.refresh();
				updateButtonsState();
				verifyState();
			}
		});

		// getParent maps the config to its platform, which lets the viewer expand the right branch
		// to show it.
		treeVariants.reveal(defaultConfig);
		updateCheckedStates( fTreeContentProvider.getChildren( defaultConfig.getPlatform() ) );
		// Selecting a platform row sends a selection event that runs updateButtonsState, which can
		// enable Add.
		if (lstPlatforms.size() > 0)
		{
			treeVariants.setSelection(new StructuredSelection(lstPlatforms.get(0)));
		}
		setControl(composite);
	}


	/**
	 * Expects only BuildConfig elements, such as the children of a platform row.
	 */
	protected void updateCheckedStates(Object[] elements) {
		for (int i = 0; i < elements.length; i++) {
			BuildConfig currentConfig = (BuildConfig) elements[i];
			boolean checked = currentConfig.isActive();
			treeVariants.setChecked( currentConfig, checked );
		}
	}


	/**
	 * Builds lstPlatforms and lstConfigs and returns the platform list as the viewer input. If the
	 * compiler info or the build configs cannot be read, the error is logged and both lists are
	 * left empty, so the tree shows nothing.
	 */
	protected List getInput()
	{
		try
		{
			// The platform list comes from the compiler info provider for the host tied to the
			// project.
			String[] aPlatforms = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(mkInfo.getProject())).getPlatforms();
			lstPlatforms = new ArrayList( Arrays.asList( aPlatforms ) );

			// lstConfigs takes the clone() result of each project configuration, so tree edits act
			// on those objects.
			BuildConfig[] aConfigs = mkInfo.getBuildConfigs();
			lstConfigs = new ArrayList();
			for (int i = 0; i < aConfigs.length; i++)
			{
				lstConfigs.add(aConfigs[i].clone());
			}

			// Every platform gets a debug "g" and a release "r" row. A missing one is added
			// inactive and takes the platform's first non-empty custom variant. For example, a
			// platform that has only an active "g" config gets an inactive "r" placeholder.
			for (int i = 0; i < aPlatforms.length; i++)
			{
				String customVariant = ""; //$NON-NLS-1$
				boolean bHasDebugConfig = false;
				boolean bHasReleaseConfig = false;
				for (int j = 0; j < aConfigs.length; j++)
				{
					if (aPlatforms[i].equals(aConfigs[j].getPlatform()))
					{
						if ("g".equals(aConfigs[j].getVariant())) //$NON-NLS-1$
						{
							bHasDebugConfig = true;
						}
						else if ("r".equals(aConfigs[j].getVariant())) //$NON-NLS-1$
						{
							bHasReleaseConfig = true;
						}
						if (customVariant.length() == 0)
						{
							customVariant = aConfigs[j].getCustomVariant();
						}
					}
				}
				if (!bHasDebugConfig)
				{
					BuildConfig config = new BuildConfig("*", aPlatforms[i], "g", "*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					config.setActive(false);
					config.setCustomVariant(customVariant);
					lstConfigs.add(config);
				}
				if (!bHasReleaseConfig)
				{
					BuildConfig config = new BuildConfig("*", aPlatforms[i], "r", "*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					config.setActive(false);
					config.setCustomVariant(customVariant);
					lstConfigs.add(config);
				}
			}
		}
		catch (CompInfoException e)
		{
			QdeUiPlugin.log(e);
			lstPlatforms = new ArrayList();
			lstConfigs = new ArrayList();
		}
		catch (CoreException e)
		{
			QdeUiPlugin.log(e);
			lstPlatforms = new ArrayList();
			lstConfigs = new ArrayList();
		}
		return lstPlatforms;
	}

	/**
	 * Sets the checked and grayed mark of each platform row, along with its variant rows.
	 */
	private void setInitialCheckState()
	{
		Object o;
		Iterator i = lstPlatforms.iterator();
		while (i.hasNext())
		{
			if ((o = i.next()) instanceof String)
			{
				setPlatformElementState((String) o);
			}
		}
	}

	/**
	 * A platform is checked when any of its variants is active, and grayed when it also has
	 * inactive ones. Active g with inactive r gives checked and grayed; all active gives checked
	 * and not grayed; all inactive gives unchecked.
	 */
	final void setPlatformElementState(String platform)
	{
		Iterator j;
		boolean bChecked = false;
		boolean bGray = false;
		BuildConfig config;
		j = lstConfigs.iterator();
		while (j.hasNext())
		{
			if ((config = (BuildConfig) j.next()).getPlatform().equals(platform))
			{
				if (config.isActive())
				{
					bChecked = true;
				}
				else
				{
					bGray = true;
				}
				treeVariants.setChecked(config, config.isActive());
			}
		}
		// Gray only matters on a checked row, so a platform with no active variant is never
		// grayed.
		bGray &= bChecked;
			treeVariants.setChecked(platform, bChecked);
			treeVariants.setGrayed(platform, bGray);
		updateDefaultIndexerVariant();
	}

	/**
	 * Sets every variant of the platform to the given state and clears the platform's gray mark,
	 * because after this call its variants all agree.
	 */
	final void setPlatformConfigsState(String platform, boolean bChecked)
	{
		Iterator j;
		BuildConfig config;
			treeVariants.setChecked(platform, bChecked);
			treeVariants.setGrayed(platform, false);
		j = lstConfigs.iterator();
		while (j.hasNext())
		{
			if ((config = (BuildConfig) j.next()).getPlatform().equals(platform))
			{
				config.setActive(bChecked);
				treeVariants.setChecked(config, bChecked);
			}
		}
		updateDefaultIndexerVariant();
	}

	/**
	 * Keeps the indexer variant on an active config. If defaultConfig matches no active entry, the
	 * last active entry in list order takes its place. If nothing is active, defaultConfig is left
	 * as it is. The refresh updates the labels.
	 */
	private void updateDefaultIndexerVariant()
	{
		Iterator j;
		BuildConfig foundActiveVariant = null;
		BuildConfig config;
		boolean bDefaultPlatformIsActive = false;
		j = lstConfigs.iterator();
		while (j.hasNext())
		{
			if (!(config = (BuildConfig) j.next()).isActive())
			{
				continue;
			}
			foundActiveVariant = config;
			if (config.isEquivalent(defaultConfig))
			{
				bDefaultPlatformIsActive = true;
				break;
			}
		}
		if (!bDefaultPlatformIsActive && foundActiveVariant != null)
		{
			defaultConfig = foundActiveVariant;
		}
		treeVariants.refresh();
	}

	/**
	 * Sets the page error message and returns false when no variant is active, or when code
	 * coverage is on and more than one variant is active.
	 */
	public boolean isValid()
	{
		int nOfActiveVariants = 0;
		boolean bDefaultPlatformIsActive = false;
		Iterator j;
		boolean valid = true;
		String msg = null;
		j = lstConfigs.iterator();
		while (j.hasNext())
		{
			BuildConfig config = (BuildConfig) j.next();
			if (config.isActive())
			{
				nOfActiveVariants++;
				if (!bDefaultPlatformIsActive)
				{
					if (config.isEquivalent(defaultConfig))
					{
						bDefaultPlatformIsActive = true;
					}
				}
			}
		}
		// For example, with code coverage on, two active variants give the code coverage error,
		// while one gives no message, and the null message clears any earlier error.
		if (nOfActiveVariants == 0)
		{
			valid = false;
			msg = Messages.getString("VariantBlock.err_no_platform_selected"); //$NON-NLS-1$
		}
		else if (1 < nOfActiveVariants && this.isCodeCoverageOn) {
			valid = false;
			msg = Messages.getString("OptionsBlock.errMsgCodeCoverage");
		}
		setErrorMessage(msg);
		return valid;
	}

	/**
	 * Counts the active entries in lstConfigs and publishes that count as event type 4. It is
	 * called after check changes and after Select All or Deselect All.
	 */
	private void notifyAboutChanges() {
		if (this.changeNotifier == null) {
			return;
		}
		
		int nOfActiveVariants = 0;
		Iterator j = lstConfigs.iterator();
		while (j.hasNext())
		{
			BuildConfig config = (BuildConfig) j.next();
			if (config.isActive())
			{
				nOfActiveVariants++;
			}
		}

		// event type 4: number of active variants changed
		this.changeNotifier.notifyObservers(new ChangeObservable.ObservableUpdateEvent(4, new Integer(nOfActiveVariants)));
	}
	
	
	/**
	 * Does nothing without make info; otherwise writes the working lists back to the project.
	 */
	public void doRun(IProgressMonitor monitor)
	{
		if (mkInfo != null)
		{
			saveInfo();
		}
	}

	public void performApply(IProgressMonitor monitor) throws CoreException
	{
		doRun(monitor);
	}

	/**
	 * The first pass brings each working config into the project. A config that is active and not
	 * yet in the project is added, while inactive placeholders are never added. A project config
	 * whose active flag differs is toggled. After that the silent variant list, the indexer
	 * variant and the C path container are updated.
	 */
	private void saveInfo()
	{
		Iterator i;
		i = lstConfigs.iterator();

		while (i.hasNext())
		{
			BuildConfig config = (BuildConfig) i.next();
			BuildConfig projectConfig;
			try
			{
				// If the lookup fails, the error is logged and this config is skipped; the other
				// configs are still saved.
				projectConfig = mkInfo.configExists(config);
			}
			catch (CoreException e)
			{
				QdeUiPlugin.log(e);
				continue;
			}

			// not exists in project
			if (projectConfig == null)
			{
				// selected just now
				if (config.isActive())
				{
					// add it
					mkInfo.addBuildConfig(config);
				}
			}
			else if (projectConfig.isActive() != config.isActive()/* config selection changed */)
			{
				// The state change is made through setVariantActiveState with a wildcard first
				// argument. A failure is logged and the loop goes on.
				try
				{
					mkInfo.setVariantActiveState("*", projectConfig, config.isActive()); //$NON-NLS-1$
				}
				catch (CoreException e1)
				{
					QdeUiPlugin.log(e1);
				}
			}
		}

		BuildConfig[] configs;
		try
		{
			configs = mkInfo.getBuildConfigs();
		}
		catch (CoreException e)
		{
			QdeUiPlugin.log(e);
			return;
		}
		// Starts from the tokens already in EXTRA_SILENT_VARIANTS, so existing entries are kept
		// unless the second pass removes them.
		Vector vSilentVariants = new Vector();
		// The project's configurations are read again after the first pass, so configs added just
		// above count as kept.
		String[] sSilentVariants = mkInfo.getMacroAssignment("EXTRA_SILENT_VARIANTS");//$NON-NLS-1$
		for (int i1 = 0; i1 < sSilentVariants.length; ++i1)
		{
			MakeStringTokenizer st = new MakeStringTokenizer(sSilentVariants[i1]);
			while (st.hasMoreTokens())
			{
				vSilentVariants.add(st.nextToken());
			}
		}
		// Second pass: a project config with no equivalent left in lstConfigs was removed with
		// Delete, so it is deleted and, unless a kept config still uses it, its variant leaves
		// the silent list. Every custom variant still present is added to the list once.
		for (int i1 = 0; i1 < configs.length; ++i1)
		{
			String variant = configs[i1].getVariant();
			Iterator j;
			j = lstConfigs.iterator();

			boolean bRemove = true;
			while (j.hasNext())
			{
				if (!((BuildConfig) j.next()).isEquivalent(configs[i1]))
				{
					continue;
				}
				if (!variant.equals("g") && //$NON-NLS-1$
						!variant.equals("r") && //$NON-NLS-1$
						!vSilentVariants.contains(variant))
				{
					vSilentVariants.add(variant);
				}
				bRemove = false;
				break;
			}
			if (bRemove)
			{
				mkInfo.deleteBuildConfig(configs[i1]);
				// A variant stays listed while any kept config still uses it. For example, if
				// variant "v" exists on two platforms and is deleted on only one, it remains in
				// the list.
				if (!isVariantStillUsed(variant, configs))
				{
					vSilentVariants.remove(variant);
				}
			}
		}
		// Written even when unchanged, so the project always records the indexer variant that was
		// last shown.
		mkInfo.setDefaultConfig(defaultConfig);
		// The macro value is a space-separated list with a trailing space, for example "a b " for
		// variants a and b. An empty list removes the assignment entirely.
		if (vSilentVariants.size() > 0)
		{
			StringBuffer silentVariants = new StringBuffer();
			for (int i2 = 0; i2 < vSilentVariants.size(); ++i2)
			{
				silentVariants.append(vSilentVariants.get(i2));
				silentVariants.append(' ');
			}
			mkInfo.setMacro("EXTRA_SILENT_VARIANTS", silentVariants.toString());//$NON-NLS-1$
		}
		else
		{
			mkInfo.deleteMacroAssignments("EXTRA_SILENT_VARIANTS");//$NON-NLS-1$
		}
		// Adds the QDE project path container to the C project's raw path entries. It is appended
		// once, only when it is missing, and a model error is logged.
		IProject project = getContainer().getProject();
		if (project != null)
		{
			ICProject cProject = CoreModel.getDefault().create(project);
			if (cProject != null)
			{
			    IContainerEntry container = CoreModel.newContainerEntry(QDEProjectPathContainer.QDE_PROJECT_CONTAINER);
				try
				{
					IPathEntry[] entries = cProject.getRawPathEntries();
					List newEntries = new ArrayList(Arrays.asList(entries));
					if (!newEntries.contains(container))
					{
						newEntries.add(container);
						cProject.setRawPathEntries((IPathEntry[]) newEntries.toArray(new IPathEntry[newEntries.size()]), null);
					}
				}
				catch (CModelException e)
				{
					QdeUiPlugin.log(e);
				}
			}
		}
	}

	/**
	 * True when some project config with this variant has an equivalent in lstConfigs. A config
	 * just deleted in the second pass has no such match, so it does not count.
	 */
	private boolean isVariantStillUsed(String variant, BuildConfig[] configs)
	{
		for (int k = 0; k < configs.length; ++k)
		{
			if (!variant.equals(configs[k].getVariant()))
			{
				continue;
			}
			Iterator j = lstConfigs.iterator();
			while (j.hasNext())
			{
				if (((BuildConfig) j.next()).isEquivalent(configs[k]))
				{
					return true;
				}
			}
		}
		return false;
	}

	public void performDefaults()
	{
	}

	/**
	 * The tree is usable only when the selected make key is all wildcards for CPU, platform,
	 * variant and file; any narrower key disables it.
	 */
	public void configChanged(BuildConfig newKey)
	{
		// For example, a key with CPU "x86" and "*" everywhere else disables the tree.
		treeVariants.getControl().setEnabled((newKey.getCPU().equals("*") && //$NON-NLS-1$
			newKey.getPlatform().equals("*") && //$NON-NLS-1$
			newKey.getVariant().equals("*") && //$NON-NLS-1$
		newKey.getFile().equals("*"))); //$NON-NLS-1$
	}

	/**
	 * Builds the in-place editor for a row: a composite with a painted border that holds a
	 * borderless text field. Escape discards the edit, while Return and loss of focus save it. The
	 * listeners keep the item they were created for.
	 */
	private void createLabelEditor(final TreeItem item)
	{
		Tree tree = item.getParent();
		editorParent = new Composite(tree, SWT.NONE);
		treeEditor.horizontalAlignment = SWT.LEFT;
		treeEditor.grabHorizontal = true;
		treeEditor.setEditor(editorParent, item);
		editorParent.setVisible(false);
		textEditor = new Text(editorParent, SWT.NONE);
		// Draws the border around the text field, capped at the composite's width.
		editorParent.addListener(SWT.Paint, new Listener()
		{
			public void handleEvent(Event e)
			{
				Point textSize = textEditor.getSize();
				Point parentSize = editorParent.getSize();
				e.gc.drawRectangle(0, 0, Math.min(textSize.x + 4, parentSize.x - 1), parentSize.y - 1);
			}
		});
		editorParent.setBackground(textEditor.getBackground());
		// Resizes the field as text is typed, widening it by one line height and capping it at the
		// composite's width less the border margin.
		textEditor.addListener(SWT.Modify, new Listener()
		{
			public void handleEvent(Event e)
			{
				Point textSize = textEditor.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				textSize.x += textSize.y; // Add extra space for character
				Point parentSize = editorParent.getSize();
				textEditor.setBounds(2, 1, Math.min(textSize.x, parentSize.x - 4), parentSize.y - 2);
				editorParent.redraw();
			}
		});

		// Setting detail to TRAVERSE_NONE while keeping doit true makes Escape and Return end the
		// edit without any further traversal.
		textEditor.addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event event)
			{
				switch (event.detail)
				{
					case SWT.TRAVERSE_ESCAPE :
						disposeTextWidget();
						event.doit = true;
						event.detail = SWT.TRAVERSE_NONE;
						break;
					case SWT.TRAVERSE_RETURN :
						saveChangesAndDispose(item);
						event.doit = true;
						event.detail = SWT.TRAVERSE_NONE;
						break;
				}
			}
		});
		textEditor.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent fe)
			{
				saveChangesAndDispose(item);
			}
		});
	}

	/**
	 * The text is read before the widgets are disposed, since disposal sets textEditor to null.
	 * Invalid names are dropped after an error dialog. A name already used by another variant on
	 * the same platform brings up a duplicate error and leaves the config unchanged.
	 */
	final void saveChangesAndDispose(TreeItem item)
	{
		String newVariant = textEditor.getText();
		BuildConfig config = (BuildConfig) item.getData();
		String platform = config.getPlatform();
		String variant = config.getVariant();
		disposeTextWidget();
		if (!validateNewVariantName(newVariant))
		{
			return;
		}
		// An unchanged name skips the duplicate check and only refreshes the buttons and the
		// validity state.
		if (!variant.equals(newVariant))
		{
			Iterator i = lstConfigs.iterator();
			BuildConfig cfg;
			while (i.hasNext())
			{
				cfg = (BuildConfig) i.next();
				if (cfg == config)
					continue;
				// Duplicates are only checked within one platform, so the same name may exist on
				// different platforms.
				if (platform.equals(cfg.getPlatform()) && //
					cfg.getVariant().equals(newVariant))
				{
					MessageDialog.openError(item.getParent().getShell(), "Error", "Duplicate variant"); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
			}
			config.setVariant(newVariant);
			treeVariants.refresh(config);
			updateButtonsState();
			verifyState();
			return;
		}
		updateButtonsState();
		verifyState();
	}

	/**
	 * Accepts a name that starts with a letter, followed only by letters or digits. "prof2"
	 * passes, while "2prof", "pr-of" and the empty string each show an error dialog and return
	 * false.
	 */
	private boolean validateNewVariantName(String newVariant)
	{
		String message = null;
		if (newVariant.length() == 0)
		{
			message = "Variant name can not be empty"; //$NON-NLS-1$
		}
		else if (Character.isLetter(newVariant.charAt(0)))
		{
			for (int i = 1; i < newVariant.length(); ++i)
			{
				char c = newVariant.charAt(i);
				if (!Character.isLetterOrDigit(c))
				{
					message = "Invalide character(s) in variant name"; //$NON-NLS-1$
					break;
				}
				if ('$' == c || '#' == c)
				{
					message = "Variant name can not include special symbol(s)"; //$NON-NLS-1$
					break;
				}
			}
		}
		else message = "Variant name starts with a wrong character"; //$NON-NLS-1$
		if (message == null) return true;
		MessageDialog.openError(treeVariants.getTree().getShell(), "Error", message); //$NON-NLS-1$
		return false;
	}

	/**
	 * Tries NewVariant1, NewVariant2 and so on until a name is unused on this platform; with
	 * NewVariant1 taken, the result is NewVariant2. The loop ends because lstConfigs is finite.
	 */
	final String getNewVariantName(String platform)
	{
		int num = 1;
		BuildConfig config;
		String tmpName;
		Iterator i;
		String newVariantName = "NewVariant"; //$NON-NLS-1$
		while (true)
		{
			tmpName = new StringBuffer(newVariantName).append(num).toString();
			i = lstConfigs.iterator();
			boolean bFound = false;
			while (i.hasNext())
			{
				if (platform.equals((config = (BuildConfig) i.next()).getPlatform()) && tmpName.equals(config.getVariant()))
				{
					bFound = true;
					break;
				}
			}
			if (!bFound)
			{
				return tmpName;
			}
			num++;
		}
	}

	/**
	 * Opens the rename editor on a row with the current variant name selected and focused. The
	 * editor widgets are created again after each disposal, so they belong to this item.
	 */
	final void activateLabelEditor(TreeItem item)
	{
		String variant = null;
		BuildConfig config = (BuildConfig) item.getData();

		// Any disposal leaves editorParent null, so a new editor is built for this item.
		if (editorParent == null)
		{
			createLabelEditor(item);
		}
		variant = config.getVariant();
		textEditor.setText(variant);
		editorParent.setVisible(true);
		Point textSize = textEditor.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		textSize.x += textSize.y; // Add extra space for character
		Point parentSize = editorParent.getSize();
		textEditor.setBounds(2, 1, Math.min(textSize.x, parentSize.x - 4), parentSize.y - 2);
		editorParent.redraw();
		textEditor.selectAll();
		textEditor.setFocus();
	}

	/**
	 * Calling it again after the editor is gone does nothing, because editorParent is already
	 * null.
	 */
	private void disposeTextWidget()
	{
		if (editorParent != null)
		{
			editorParent.dispose();
			editorParent = null;
			textEditor = null;
			treeEditor.setEditor(null, null);
		}
	}

	/**
	 * Set Indexer Variant is enabled for an active variant that is not already the default. On the
	 * project page, Add is enabled only for a platform row and Delete only for a custom variant
	 * row.
	 */
	final void updateButtonsState()
	{
		IStructuredSelection selection = (IStructuredSelection) treeVariants.getSelection();
		Object o = selection.getFirstElement();
		btnSetDefault.setEnabled(o instanceof BuildConfig &&
			((BuildConfig) o).isActive() &&
			!((BuildConfig) o).equals(defaultConfig));
		// The Add and Delete buttons are never created on the preferences page, so the rest of the
		// method is skipped there.
		if (isPreferences) return;
		if (o instanceof String)
		{
			btnAddVariant.setEnabled(true);
			btnDelVariant.setEnabled(false);
		}
		else if (o instanceof BuildConfig)
		{
			btnAddVariant.setEnabled(false);
			boolean bDeleteEnabled = true;
			String variant = ((BuildConfig) o).getVariant();
			// Debug and release rows are fixed for every platform and cannot be deleted.
			if ("g".equals(variant) || "r".equals(variant)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				bDeleteEnabled = false;
			}
			btnDelVariant.setEnabled(bDeleteEnabled);
			btnAddVariant.setEnabled(false);
		}
		else
		{
			btnAddVariant.setEnabled(false);
			btnDelVariant.setEnabled(false);
		}
	}

	/**
	 * Asks the container to update, then recomputes this page's error message.
	 */
	final void verifyState()
	{
		getContainer().updateContainer();
		isValid();
	}

	/**
	 * Platforms are the roots. The children of a platform are filtered from lstConfigs on every
	 * call, so a refresh after adding or removing a config shows the change right away.
	 */
	protected class VariantContentProvider
		implements ITreeContentProvider
	{
		public Object[] getChildren(Object parentElement)
		{
			if (parentElement instanceof String)
			{
				List lst = new ArrayList();
				Iterator i = lstConfigs.iterator();
				while (i.hasNext())
				{
					BuildConfig config = (BuildConfig) i.next();
					if (config.getPlatform().equals(parentElement))
					{
						lst.add(config);
					}
				}
				return lst.toArray();
			}
			return null;
		}

		/**
		 * A platform with no configs in lstConfigs shows no expand arrow.
		 */
		public boolean hasChildren(Object element)
		{
			if (element instanceof String)
			{
				Iterator i = lstConfigs.iterator();
				while (i.hasNext())
				{
					if (((BuildConfig) i.next()).getPlatform().equals(element))
					{
						return true;
					}
				}
			}
			return false;
		}

		public Object[] getElements(Object inputElement)
		{
			if (inputElement != null)
			{
				return ((List) inputElement).toArray();
			}
			return null;
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}

		/**
		 * A variant's parent is its platform string, which lets reveal and refresh find the
		 * branch.
		 */
		public Object getParent(Object element)
		{
			if (element instanceof BuildConfig) {
				return ((BuildConfig) element).getPlatform();
			} else {
				return null;
			}
		}
	}

	/**
	 * Platform rows show their CPU in upper case with the endianness in brackets. Variant rows
	 * show debug, release or the custom name, plus a suffix on the indexer variant.
	 */
	protected static class VariantLabelProvider
		extends LabelProvider
	{
		final VariantBlock	variantBlock;

		protected VariantLabelProvider(VariantBlock block)
		{
			this.variantBlock = block;
		}

		public Image getImage(Object element)
		{
			return iPlatform;
		}

		public String getText(Object element)
		{
			String label = null;
			if (element instanceof String)
			{
				// The CPU and the endianness come from BuildConfig's static parsers. Any
				// endianness other than "be" is labelled little endian.
				label = BuildConfig.getCPU((String) element).toUpperCase();
				label = new StringBuffer(label).append(" (").toString(); //$NON-NLS-1$
				if ("be".equals(BuildConfig.getEndian((String) element))) //$NON-NLS-1$
				{
					label = new StringBuffer(label).append(big).toString();
				}
				else
				{
					label = new StringBuffer(label).append(little).toString();
				}
				label = new StringBuffer(label).append(')').toString();
			}
			else if (element instanceof BuildConfig)
			{
				String variant = ((BuildConfig) element).getVariant();
				if (variant.equals("g")) //$NON-NLS-1$
				{
					label = variantDebug;
				}
				else if (variant.equals("r")) //$NON-NLS-1$
				{
					label = variantRelease;
				}
				else
				{
					label = variant;
				}
				// This suffix marks defaultConfig, so the label changes whenever the indexer
				// variant changes and the tree is refreshed.
				if (((BuildConfig) element).isEquivalent(variantBlock.defaultConfig))
				{
					label = new StringBuffer(label).append(" > This variants symbols and include paths will be used for source indexing").toString(); //$NON-NLS-1$
				}
			}
			return label;
		}
	}

	/**
	 * Orders the rows under a platform as debug, then release, then the rest in the order of the
	 * base sorter, which compares the label text.
	 */
	public static class VariantSorter
		extends ViewerSorter
	{
	    final VariantBlock	variantBlock;

		public VariantSorter(VariantBlock block)
		{
		    this.variantBlock = block;
		}

		public int compare(Viewer viewer, Object e1, Object e2)
		{
			if (e1 instanceof BuildConfig && e1 instanceof BuildConfig)
			{
				String s1 = ((BuildConfig) e1).getVariant();
				String s2 = ((BuildConfig) e2).getVariant();
				// When one side is "g" it goes first, and when both are "g" the first argument is
				// ordered first. The same rule then applies to "r".
				if ("g".equals(s1)) //$NON-NLS-1$
				{
					return -1;
				}
				else if ("g".equals(s2)) //$NON-NLS-1$
				{
					return 1;
				}
				else if ("r".equals(s1)) //$NON-NLS-1$
				{
					return -1;
				}
				else if ("r".equals(s2)) //$NON-NLS-1$
				{
					return 1;
				}
			}
			return super.compare(viewer, e1, e2);
		}
	}

    /**
     * Handles events from the shared notifier; only type 3 is acted on. The info is a bit mask
     * whose lowest bit is code coverage, so 5 turns it on and 4 turns it off.
     */
    public void update(Observable o, Object arg) {
        ChangeObservable.ObservableUpdateEvent event = (ChangeObservable.ObservableUpdateEvent) arg;
        
        switch (event.getType()) {
            // event type 3: enabled features changed, bit 1 is code coverage
            case 3:
                isCodeCoverageOn = ((((Integer) event.getInfo()).intValue() & 1) != 0);
                break;
        }
    }
}
