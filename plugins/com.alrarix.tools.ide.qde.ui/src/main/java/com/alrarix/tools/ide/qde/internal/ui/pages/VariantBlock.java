/*
 * Presents a checkbox tree where the user picks which build configurations (variants) are active
 * for each platform, renames or adds custom variants, and chooses one active configuration for the
 * source indexer. getInput fills lstPlatforms and lstConfigs from mkInfo, with clones plus
 * inactive g and r entries for platforms that lack them. Until saveInfo runs, the tree and buttons
 * edit only that working list. Check changes go through setPlatformElementState or
 * setPlatformConfigsState, which also re-pick the indexing config; the page then notifies the
 * ChangeObservable and revalidates. On apply, saveInfo writes configs, active flags, the
 * EXTRA_SILENT_VARIANTS macro, the indexing config and a project container path entry back to the
 * project.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;
import com.alrarix.tools.ide.qde.internal.core.QDEProjectPathContainer;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.MakeStringTokenizer;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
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
import org.eclipse.osgi.util.NLS;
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

/*
 * Variants
 * 
 * 	+ Platform
 *  	- Debug
 *  	- Release 
 *  	- xxxxxxxx
 */
@SuppressWarnings("restriction")
public class VariantBlock extends AbstractCOptionPage implements IMakeConfigChangeListener, Observer {

	/**
	 * Shared icon returned for the page and for every tree row, platform or config alike.
	 */
	private static final Image iPlatform = QdeUiPlugin.getDefault().getImageRegistry().get("IMAGE_PLATFORM_C");

	private static final String variantDebug = Messages.getString("VariantBlock.var_debug");
	private static final String variantRelease = Messages.getString("VariantBlock.var_release");
	/**
	 * Sentinel for "no indexing configuration chosen"; code compares against it with equals, and
	 * the label provider never marks it.
	 */
	private static final BuildConfig wildcardConfig = new BuildConfig();

	private static final String little = Messages.getString("VariantBlock.Litle_Endian");
	private static final String big = Messages.getString("VariantBlock.Big_Endian");

	private CheckboxTreeViewer treeVariants;
	private boolean isPreferences;
	/**
	 * Starts from the mkInfo feature state and is refreshed by update(); while true, isValid
	 * rejects more than one active variant.
	 */
	private boolean isCodeCoverageOn;
	/**
	 * Latches true once the control has been seen visible, so validation keeps running; isValid
	 * resets it to whether it found an error.
	 */
	private boolean wasVisible = false;

	private IMakeInfo mkInfo;
	private List<String> lstPlatforms; // { eppc, mipsle,...}
	private List<BuildConfig> lstConfigs; // { {*,eppc,g,*}, {*,eppc,r,*},
											// {*,ppc,mytype,*} }

	private Button btnAddVariant;
	private Button btnDelVariant;
	private Button btnSetIndexing;

	/**
	 * Inline rename editor. editorParent is null whenever no edit is open; activateLabelEditor
	 * builds the parts on demand, and disposeTextWidget tears them down after each edit.
	 */
	private TreeEditor treeEditor;
	private Text textEditor;
	private Composite editorParent;

	/**
	 * Configuration whose settings feed the source indexer; holds wildcardConfig when none is
	 * chosen. The label provider marks it in the tree.
	 */
	private BuildConfig indexingConfig;

	private VariantContentProvider fTreeContentProvider;
	
	/**
	 * May stay null when setChangeNotifier is never called; both notify methods then do nothing.
	 */
	ChangeObservable changeNotifier;
	
	public VariantBlock(IMakeInfo mkInfo, boolean isPreferences) {
		super(Messages.getString("VariantBlock.Label"));
		setDescription(Messages.getString("VariantBlock.Description"));
		this.mkInfo = mkInfo;
		this.isPreferences = isPreferences;
		// Reads the initial code coverage state once; later changes arrive only through update().
		this.isCodeCoverageOn = mkInfo.getFeatureState("codeCoverage");
	}

	/**
	 * Registering as observer is what lets update() receive makefile option events from the same
	 * notifier this page sends to.
	 */
	public void setChangeNotifier(ChangeObservable changeNotifier) {
		this.changeNotifier = changeNotifier;
		changeNotifier.addObserver(this);
	}
	
	public Image getImage() {
		return iPlatform;
	}

	/**
	 * Builds the tree and button column. Both come from getInput, so the widgets, lstConfigs and
	 * indexingConfig must exist before any listener below fires.
	 */
	public void createControl(Composite parent) {
		Composite composite = ControlFactory.createCompositeEx(parent, 2, false, GridData.FILL_BOTH);
		GridLayout layout = (GridLayout)composite.getLayout();
	
		// List of variants
		Composite treeArea = ControlFactory.createCompositeEx(composite, 1, true, GridData.FILL_BOTH );
		layout = (GridLayout)treeArea.getLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		indexingConfig = mkInfo.getIndexingConfig();
		if (indexingConfig == null) {
			// Without a stored indexing config the sentinel is used, so
			// updateDefaultIndexerVariant will auto-pick the first suitable active config.
			indexingConfig = wildcardConfig; 
		}

		ControlFactory.createLabel(treeArea, Messages.getString("VariantBlock.Variants")); //$NON-NLS-1$
		treeVariants = new CheckboxTreeViewer(treeArea);
		GridData gdata = new GridData(GridData.FILL_BOTH);
		gdata.widthHint = 300;
		gdata.heightHint = -1;
		treeVariants.getTree().setLayoutData(gdata);

		fTreeContentProvider = new VariantContentProvider();
		treeVariants.setContentProvider(fTreeContentProvider);
		treeVariants.setLabelProvider(new VariantLabelProvider());
		treeVariants.setSorter(new VariantSorter());
		// Each getInput call rebuilds lstPlatforms and lstConfigs from mkInfo.
		treeVariants.setInput(getInput());
		treeVariants.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object o = event.getElement();
				if (o instanceof BuildConfig) {
					BuildConfig config = (BuildConfig)o;
					// A config row toggles only its own active flag. Unchecking the current
					// indexing config resets it to the sentinel, so the parent platform refresh
					// that follows can pick another active config.
					config.setActive(event.getChecked());
					// check if we have to switch build configuration for source indexer
					if (!event.getChecked() && config.equals(indexingConfig)) {
						indexingConfig = wildcardConfig; 
					}
					setPlatformElementState(config.getPlatform());
				}
				else if (o instanceof String) {
					// A platform row sets all of its configs to the new state at once.
					setPlatformConfigsState((String)o, event.getChecked());
				}
				
				updateButtonsState();
				
				// propagate these changes to all listeners
				notifyAboutChanges();
				// Runs after observers are told, so the error message reflects the state they just
				// received.
				verifyState();
			}
		});
		
		treeVariants.addTreeListener(new ITreeViewerListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				// Child items appear only when a platform opens, so their check marks are applied
				// here from each config's active flag.
				updateCheckedStates(fTreeContentProvider.getChildren(event.getElement()));
			}
			public void treeCollapsed(TreeExpansionEvent event) {}
		});
		
		// This second load replaces the config objects from the first, so setInitialCheckState
		// must follow to mark the rows for the fresh list.
		treeVariants.setInput(getInput());	
		setInitialCheckState();
		
		treeVariants.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtonsState();
			}			
		});
		
		treeEditor = new TreeEditor(treeVariants.getTree());
		
		// Opens the rename editor on a second click of an item that is already selected. For
		// example, a click on item A stores it; a second press on A sets the flag, and the release
		// on A opens the editor.
		treeVariants.getTree().addMouseListener(new MouseAdapter() {
			TreeItem selItem;
			boolean bActivateEditor = false;
			public void mouseUp(MouseEvent e) {
				TreeItem item = treeVariants.getTree().getItem(new Point(e.x, e.y));
				if (item != null && selItem == item && bActivateEditor) {
					if ((item.getData() instanceof BuildConfig)) {
						String variant = ((BuildConfig)item.getData()).getVariant();
						// The default g and r variants cannot be renamed.
						if (!"g".equals(variant) && !"r".equals(variant)) {
							activateLabelEditor(item);
						}
					}
					// Clearing the remembered item means a third click starts a new two-click
					// sequence.
					selItem = null;
				}
				bActivateEditor = false;
			}
			public void mouseDown(MouseEvent e) {
				TreeItem item = treeVariants.getTree().getItem(new Point(e.x, e.y));
				if (selItem == item) {
					bActivateEditor = true;
				}
				selItem = item;
			}
		});


		///////////////////////////////////////////////////////////////
		// Buttons
		///////////////////////////////////////////////////////////////
		Composite buttonsArea = ControlFactory.createComposite(composite, (isPreferences ? 1 : 1));	
		gdata = new GridData(GridData.FILL_BOTH);
		gdata.widthHint = 125;
		gdata.verticalAlignment = GridData.BEGINNING;
		buttonsArea.setLayoutData(gdata);
		
		ControlFactory.insertSpace(buttonsArea, 1, 5);
		
		Button btnSelectAll = ControlFactory.createPushButton(buttonsArea, "Select All");
		btnSelectAll.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sets every config active and the platform rows checked. The platform call
				// repeats once per config of that platform, which only repeats the same work.
				Iterator iter = lstConfigs.iterator();
				while(iter.hasNext()) {
					BuildConfig element = (BuildConfig) iter.next();
					setPlatformConfigsState(element.getPlatform(), true);
					element.setActive(true);
				}
				updateButtonsState();
				notifyAboutChanges();
				verifyState();
			}});
		
		Button btnUnselectAll = ControlFactory.createPushButton(buttonsArea, "Deselect All");
		btnUnselectAll.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				Iterator iter = lstConfigs.iterator();
				while(iter.hasNext()) {
					BuildConfig element = (BuildConfig) iter.next();
					setPlatformConfigsState(element.getPlatform(), false);
					element.setActive(false);
				}
				updateButtonsState();
				notifyAboutChanges();
				verifyState();
			}});
		
		// Add and Delete exist only when variants may be edited; updateButtonsState checks the
		// same condition before touching them.
		if (isPermittedAddVariant()) {
			btnAddVariant = ControlFactory.createPushButton(buttonsArea, "Add");
			btnAddVariant.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {										
					// get platform entry
					TreeItem []items = treeVariants.getTree().getSelection();
					// Add is enabled only when a platform row is selected (see
					// updateButtonsState), so the cast to String holds.
					if (items.length == 0 ) return;
					String platform = (String)items[0].getData();
				
					String newVariant = getNewVariantName(platform); 

					// add new build-config to internal list
					BuildConfig config = new BuildConfig("*", platform, newVariant, "*");
					// The new variant is active at once, so saveInfo will write it to the project.
					config.setActive(true);
					lstConfigs.add(config);
									
					// update tree content
					treeVariants.add(platform, new BuildConfig());				
					items[0].setExpanded(true);
					// Refreshing the platform re-reads its children from lstConfigs, which now
					// holds the new config.
					treeVariants.refresh(platform);
					// get description for new variant
					items = items[0].getItems();
					// Copies the first non-empty custom variant from siblings listed before the
					// new config in tree order, so a new variant shares the platform's custom
					// variant.
					String customVariant = "";
					for(int i=0; i<items.length; i++) {
						if ( items[i].getData() == config ) {
							treeVariants.getTree().showItem(items[i]);
							treeVariants.getTree().setSelection(new TreeItem[] {items[i]});
							setPlatformElementState(platform);
							activateLabelEditor(items[i]);
							break;
						}
						else if (customVariant.length() == 0) {
							customVariant = ((BuildConfig)items[i].getData()).getCustomVariant();
						}
					}
					if (customVariant.length() > 0) {
						config.setCustomVariant(customVariant);
					}
				}
			});

			btnDelVariant = ControlFactory.createPushButton(buttonsArea, "Delete");
			btnDelVariant.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Delete is enabled only for a config other than g or r, so the cast holds.
					// The config leaves only the working list here; saveInfo removes it from the
					// project.
					IStructuredSelection selection = (IStructuredSelection)treeVariants.getSelection();
					BuildConfig config = (BuildConfig)selection.getFirstElement();
					// remove config
					lstConfigs.remove(config);
					// get platform object
					String platform = config.getPlatform();
					// refresh variant info
					treeVariants.refresh(platform);
					setPlatformElementState(platform);
					updateButtonsState();
					verifyState();
				}
			});
			// Both stay disabled until a selection enables one of them.
			btnAddVariant.setEnabled(false);
			btnDelVariant.setEnabled(false);
		}
	
		ControlFactory.insertSpace(buttonsArea, 1, 15);
		// here we mark configuration for indexer. The indexer will be using the chosen variant configuration for analysis
		btnSetIndexing = ControlFactory.createPushButton(buttonsArea, "Set Indexer Variant");
		btnSetIndexing.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enabled only for an active config that is not already the indexing config; the
				// full refresh redraws the marker label on both the old and new rows.
				TreeItem[] items = treeVariants.getTree().getSelection();
				if (items.length > 0) {
					indexingConfig = (BuildConfig)items[0].getData();
					treeVariants.refresh();
					updateButtonsState();
					verifyState();
				}
			}});
		
		// Expands the platform that holds the indexing config and marks its child rows, since
		// those items were just created.
		treeVariants.reveal(indexingConfig);
		updateCheckedStates(fTreeContentProvider.getChildren(indexingConfig.getPlatform()));

		if (lstPlatforms.size() > 0) {
			treeVariants.setSelection(new StructuredSelection( lstPlatforms.get(0)));				
		}

		setControl(composite);
	}

	/**
	 * Each element must be a BuildConfig; the viewer's check mark is made to match its active
	 * flag.
	 */
	protected void updateCheckedStates(Object[] elements) {
		BuildConfig currentConfig;
		boolean checked;
		for (int i=0; i<elements.length; i++) {
			currentConfig = (BuildConfig)elements[i];
			checked = currentConfig.isActive();
			treeVariants.setChecked(currentConfig, checked);
		}
	}
	
	/*
	 *  Prepare data structures to be used by Variants tree
	 *  
	 *  lstPlatforms - list of all known platforms, x86, mipsbe  etc
	 *  lstConfigs - list of known build configurations, g, r, profile, etc
	 *  
	 *  Each possible platform will get two default 'configurations': g and r. 
	 *  We cannot delete them in UI.
	 */ 
	protected List getInput() {
		// Builds the working data: platforms from the compiler info of the project's host, configs
		// as clones of mkInfo's list, then adds missing g and r entries. On failure both lists are
		// left empty and the tree shows nothing.
		try {
			
			String[] aPlatforms = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(mkInfo.getProject())).getPlatforms();
			lstPlatforms = new ArrayList<String>(Arrays.asList(aPlatforms));

			BuildConfig[] aConfigs = mkInfo.getBuildConfigs();			
			
			// We make copy of configs, so changes we make will not be conflicting with original mkinfo data!
			lstConfigs = new ArrayList<BuildConfig>();			
			for(int i=0; i < aConfigs.length; i++) {
				lstConfigs.add(aConfigs[i].clone());
			}
			
			// Map platforms to configs
			for(int i=0; i<aPlatforms.length; i++) {
				// For each platform, scan its existing configs for g and r, and note the first
				// non-empty custom variant.
				boolean bHasDebugConfig = false, bHasReleaseConfig = false;				
				String customVariant = "";
				
				for(int j=0; j<aConfigs.length; j++) {
					if (aPlatforms[i].equals(aConfigs[j].getPlatform())) {
						if ("g".equals(aConfigs[j].getVariant()))
							bHasDebugConfig = true;
						else if ("r".equals(aConfigs[j].getVariant()))
							bHasReleaseConfig = true;
						// The generated g and r entries inherit that custom variant, so all
						// configs of a platform agree on it.
						if(customVariant.length() == 0){
							customVariant = aConfigs[j].getCustomVariant();
						}
					}
				}
				// create missing configurations g and r
				// make them inactive by default as they are not present in the mkfiles
				if (!bHasDebugConfig && ((MakeInfo)mkInfo).getIrregularityLevel() < 2) {
					{
						// Added inactive, so saveInfo will not write it unless the user checks it.
						BuildConfig config = new BuildConfig("*", aPlatforms[i], "g", "*");
						config.setActive(false);
						config.setCustomVariant(customVariant);
						lstConfigs.add(config);
					}
				}
				if (!bHasReleaseConfig && ((MakeInfo)mkInfo).getIrregularityLevel() < 2) {
					{
						BuildConfig config = new BuildConfig("*", aPlatforms[i], "r", "*");
						config.setActive(false);
						config.setCustomVariant(customVariant);
						lstConfigs.add(config);
					}
				}
			}
		} catch (CompInfoException e) {
			QdeUiPlugin.log(e);
			lstPlatforms = new ArrayList<String>();
			lstConfigs = new ArrayList<BuildConfig>();
		} catch (CoreException e) {
			QdeUiPlugin.log(e);
			lstPlatforms = new ArrayList<String>();
			lstConfigs = new ArrayList<BuildConfig>();
		}		
		return lstPlatforms;
	}

	/*
	 * Initialize check state of Platform elements based on config set state
	 */
	private void setInitialCheckState() {
		// Marks every platform row and its configs from the loaded active flags.
		Iterator i = lstPlatforms.iterator();
		Object o; 
		while(i.hasNext()) {
			o = i.next();
			if (o instanceof String)
				setPlatformElementState((String)o);
		}
	}
	
	/*
	 * Change check state of Platform element depending on check state of it's children
	 * If at least one config is checked, the platform element is checked; it is grayed
	 * when some of its configs are checked and others are not.
	 * If no one config is checked, then make platform element itself unchecked. 
	 */
	private void setPlatformElementState(String platform) {
		// Worked states: g active and r inactive give checked and grayed; all active give checked,
		// not grayed; none active give unchecked and not grayed, because the gray flag is masked
		// below.
		Iterator j = lstConfigs.iterator();
		BuildConfig config;
		boolean bChecked = false;
		boolean bGray = false;

		while(j.hasNext()){
			config = (BuildConfig)j.next();
			if (config.getPlatform().equals(platform)) {
				if (config.isActive())
					bChecked = true;
				else
					bGray = true;				
				treeVariants.setChecked(config, config.isActive());
			}
		}
		// disable gray state when platform dont have any checked configuration. 				
		bGray &= bChecked;
		
		treeVariants.setChecked(platform, bChecked);
		treeVariants.setGrayed(platform, bGray);
		// Every call re-checks the indexing config and refreshes the whole tree.
		updateDefaultIndexerVariant();
	}

	/*
	 * Set check state of the platform and all its children
	 */
	private void setPlatformConfigsState(String platform, boolean bChecked) {
		treeVariants.setChecked(platform, bChecked);
		// A platform set this way has all children in one state, so it is never grayed.
		treeVariants.setGrayed(platform, false);

		Iterator j = lstConfigs.iterator();
		BuildConfig config;
		while(j.hasNext()){
			config = (BuildConfig)j.next();
			if (config.getPlatform().equals(platform)) {
				config.setActive(bChecked);
				treeVariants.setChecked(config, bChecked);
			}
		}
		updateDefaultIndexerVariant();
	}
	
	/**
	 * Keeps indexingConfig while it is set and still active; otherwise adopts the last active
	 * config in lstConfigs order. With [A active, B inactive, C active] and no indexing config, C
	 * is chosen; with indexingConfig A, the loop stops at A and keeps it. With no active config,
	 * nothing changes.
	 */
	private void updateDefaultIndexerVariant() {		
		BuildConfig foundActiveVariant = null;
		
		boolean indexingPlatformIsActive = false;
		// With the sentinel in place, no config can match it, so any active config triggers the
		// auto-pick.
		boolean idxConfigSet = !indexingConfig.equals(wildcardConfig);

		for(BuildConfig config : lstConfigs) {
			if (!config.isActive())
				continue;

			foundActiveVariant = config;

			if (idxConfigSet && config.equals(indexingConfig)) {
				indexingPlatformIsActive = true;
				break;
			}
		}

		if (!indexingPlatformIsActive && foundActiveVariant != null) {
			// autoselect default variant for semantic analysis
			indexingConfig = foundActiveVariant;
			// Observers receive an event of type 5 carrying the newly chosen config.
			notifyIndexingConfigChanged();
		}
		treeVariants.refresh();		
	}
	
	/**
	 * Reports an error when no config is active, or when code coverage is on and more than one is
	 * active. The checks are skipped, and the message cleared, when variants cannot be edited and
	 * the page has not been seen.
	 */
	public boolean isValid() {
		int nOfActiveVariants = 0;
		
		boolean indexingPlatformIsActive = false;
		boolean valid = true;
		String msg = null;
		
		// check if there is, at least, one active platform
		for(BuildConfig config : lstConfigs)
		{
			if (config.isActive()) {
				++nOfActiveVariants;
				
				if (!indexingPlatformIsActive && config.equals(indexingConfig))			
					indexingPlatformIsActive = true;
			}
		}

		// Once visible, the page keeps being validated even after it is hidden.
		wasVisible |= getControl().getVisible();
		
		// only check when the user is allowed to change variants or the page has been shown
		if (isPermittedAddVariant() || wasVisible) {
			if (nOfActiveVariants == 0) {
				valid = false;
				msg = Messages.getString("VariantBlock.err_no_platform_selected");
			} else if (1 < nOfActiveVariants && isCodeCoverageOn) {
				valid = false;
				msg = Messages.getString("OptionsBlock.errMsgCodeCoverage");
			}

			// After a valid state the latch drops, so later hidden-page checks stop until the page
			// shows again; an error keeps the latch set.
			wasVisible = (msg != null);
		}
		// A null message clears any earlier error.
		setErrorMessage(msg);
		
		return valid;
	}
	

	/**
	 * Sends observers an event of type 4 holding the active configs as an array in lstConfigs
	 * order. Nothing is sent while no notifier is attached.
	 */
	private void notifyAboutChanges() {

		if (changeNotifier == null) return;
		
		// complete list of all active variants to be used by all observers
        List activeVariants = new ArrayList();
        Iterator i = lstConfigs.iterator();
        while(i.hasNext()){
            BuildConfig config = (BuildConfig)i.next();
            if (config.isActive()) {
            	activeVariants.add(config);
            }
        }				

        changeNotifier.notifyObservers(new ChangeObservable.ObservableUpdateEvent(4, activeVariants.toArray()));
	}
    
	private void notifyIndexingConfigChanged() {
		if (changeNotifier != null) {
			changeNotifier.notifyObservers(new ChangeObservable.ObservableUpdateEvent(5, indexingConfig));
		}
	}
	
	/**
	 * Saving needs mkInfo; performApply routes here.
	 */
	public void doRun(IProgressMonitor monitor) {
		if (mkInfo != null) {
			saveInfo();
		}
	}

	public void performApply(IProgressMonitor monitor) throws CoreException {
		doRun(monitor);
	}
	
	/**
	 * Two passes. First, each working config is matched to the project: new active ones are added,
	 * and existing ones get their active flag updated when it differs. Second, project configs
	 * with no equivalent left in the working list are deleted, and the silent variant macro is
	 * rewritten. A failed lookup skips that config.
	 */
	private void saveInfo() {
		BuildConfig[] configs;
		
		Iterator i = lstConfigs.iterator();

		BuildConfig config;
		while(i.hasNext()){
			config = (BuildConfig)i.next();
			BuildConfig projectConfig;
			try {
				projectConfig = mkInfo.configExists(config);					
			} catch (CoreException e) {
				QdeUiPlugin.log(e);
				continue;
			}
			if (projectConfig == null) {
				// configuration doesnt exist in the project, add it if active
				if (config.isActive()) {
					// Inactive configs absent from the project, such as unchecked generated g and
					// r entries, are never written.
					mkInfo.addBuildConfig( config );
				}
			} else {
				// configuration exists in project. Update active flag if it's changed
				if (projectConfig.isActive() != config.isActive()) {
					try {
						mkInfo.setVariantActiveState("*", projectConfig, config.isActive());
					} catch (CoreException e) {
						QdeUiPlugin.log(e);
					}
				}
			}				
		}
		try {
			// Re-read after the additions above, so the deletion pass also sees configs added in
			// this save.
			configs = mkInfo.getBuildConfigs();
		} catch (CoreException e) {
			QdeUiPlugin.log(e);
			return;
		}
		
		// process all project's configs to see if we have to add, remove or update them
		Vector vSilentVariants = new Vector(); 
		// get already defined (in mkfile) silent variants
		{
			// Seeds the silent list from every existing assignment, split into single names by
			// MakeStringTokenizer.
			String[] sSilentVariants = mkInfo.getMacroAssignment("EXTRA_SILENT_VARIANTS");
			for(int k=0; k < sSilentVariants.length; k++) {			
				MakeStringTokenizer st = new MakeStringTokenizer(sSilentVariants[k]);			
				while(st.hasMoreTokens()) {
					vSilentVariants.add(st.nextToken());
				}
			}
		}
		
		// A project config with no equivalent left in lstConfigs was deleted in the UI, so it is
		// removed from the project and, unless a kept config still uses it, its name is dropped
		// from the silent list. Kept configs other than g and r are added to that list once each.
		Vector vKept = new Vector();
		// Example: the project holds g, r, foo and bar, the user deleted bar, and the macro says
		// "foo bar". vKept is g, r, foo and vDeleted is bar, so the macro becomes "foo ". If
		// another platform still keeps bar, vKept holds bar, vDeleted empties, and bar stays.
		Vector vDeleted = new Vector();
		for(int index=0; index < configs.length; index++) {
			String variant = configs[index].getVariant();
			i = lstConfigs.iterator();
			boolean b = false;
			while( i.hasNext() ) {
				config = (BuildConfig)i.next();
				if (config.isEquivalent(configs[index])) {
					vKept.add(variant);
					if (!variant.equals("g") && !variant.equals("r")) {
						if (!vSilentVariants.contains(variant)) {
							vSilentVariants.add(variant);
						}
					}
					b = true;
					break;
				}
			}
			if (!b) {
				mkInfo.deleteBuildConfig( configs[index] );
				vDeleted.add(variant);
			}
		}
		vDeleted.removeAll(vKept);
		vSilentVariants.removeAll(vDeleted);
		
		// The indexing config is stored even when it is the sentinel.
		mkInfo.setIndexingConfig(indexingConfig);
		
		//save list of silent variants
		if (vSilentVariants.size() > 0) {
			// Names are joined with a trailing space each, e.g. "foo baz ".
			StringBuffer silentVariants = new StringBuffer();
			for(int jj=0; jj<vSilentVariants.size(); jj++) {
				silentVariants.append(vSilentVariants.get(jj));
				silentVariants.append(' ');
			}
			mkInfo.setMacro("EXTRA_SILENT_VARIANTS", silentVariants.toString());
		} else {
			// With no silent variants left, the assignments are removed rather than set to an
			// empty value.
			mkInfo.deleteMacroAssignments("EXTRA_SILENT_VARIANTS");						
		}
		
		// add container-path-entry for QDE project
		final IProject project = getContainer().getProject();
		// Ensures the project's raw path entries include the QDE container, added only once thanks
		// to the contains check.
		if (project != null) {
			ICProject cProject = CoreModel.getDefault().create(project);
			if (cProject != null) {
				IContainerEntry container = CoreModel.newContainerEntry(QDEProjectPathContainer.QDE_PROJECT_CONTAINER);
				try {
					IPathEntry[] entries = cProject.getRawPathEntries();
					List newEntries = new ArrayList(Arrays.asList(entries));
					if (!newEntries.contains(container)) {
						// container wasn't part of project - add it.
						newEntries.add(container);
						// Written back only when the list changed; a model error is logged and the
						// save still counts as done.
						cProject.setRawPathEntries((IPathEntry[])newEntries.toArray(new IPathEntry[newEntries.size()]), null);
					}				
				} catch (CModelException e) {
					QdeUiPlugin.log(e);
				}
			}
		}
	}


	/**
	 * Defaults are not supported on this page; the working list is left untouched.
	 */
	public void performDefaults() {
	}

	/**
	 * The tree is editable only when the selected key has "*" for CPU, platform, variant and file;
	 * any narrower key disables it.
	 */
	public void configChanged(BuildConfig newKey) {
		treeVariants.getControl().setEnabled( 	newKey.getCPU().equals("*")
												&& newKey.getPlatform().equals("*")
												&& newKey.getVariant().equals("*")
												&& newKey.getFile().equals("*"));
	}

	/**
	 * Builds a Text inside a bordered Composite that the TreeEditor places over the item. Escape
	 * discards; Return or focus loss saves. The listeners capture item, which stays correct
	 * because the editor is disposed after every edit and rebuilt for the next item.
	 */
	private void createLabelEditor(final TreeItem item) {
		Tree tree = item.getParent();
 		editorParent = new Composite(tree, SWT.NONE);
 		treeEditor.horizontalAlignment = SWT.LEFT;
 	    treeEditor.grabHorizontal = true;
 	    treeEditor.setEditor(editorParent, item);
 	    // Kept hidden until activateLabelEditor fills and sizes it.
 	    editorParent.setVisible(false);
 	    textEditor = new Text(editorParent, SWT.NONE);
 	    editorParent.addListener(SWT.Paint, new Listener () {
 	    	public void handleEvent(Event e) {
 	    		Point textSize = textEditor.getSize();
 	    		Point parentSize = editorParent.getSize();
 	    		// The border hugs the text, clamped to the parent. For example, text 100 wide in a
 	    		// parent 80 wide gives a 79-pixel border.
 	    		e.gc.drawRectangle(0, 0, Math.min(textSize.x + 4, parentSize.x - 1), parentSize.y - 1);
 	    	}
 	    } );

 	    editorParent.setBackground(textEditor.getBackground());
 	    textEditor.addListener (SWT.Modify, new Listener() {
 	    	public void handleEvent(Event e) {
 	    		Point textSize = textEditor.computeSize(SWT.DEFAULT, SWT.DEFAULT);
 	    		// need to add a bit of slop to the text otherwise 
 	    		// the text will wrap
 	    		textSize.x += textSize.y; 
 	    		Point parentSize = editorParent.getSize();
 	    		// Width is text width plus height, clamped to the parent less 4. For example, text
 	    		// 80 by 20 in a 300-wide parent gives 100; in a 90-wide parent it gives 86.
 	    		textEditor.setBounds(2, 1, Math.min(textSize.x, parentSize.x - 4), parentSize.y - 2);
 	    		editorParent.redraw();
 	    	}
 	    });

 	    textEditor.addListener(SWT.Traverse, new Listener() {
 	    	public void handleEvent(Event event) {
 	    	    switch(event.detail) {
 	    	      case SWT.TRAVERSE_ESCAPE:
 	    	    	// Closes without saving; setting detail to TRAVERSE_NONE stops the key from
 	    	    	// also moving focus.
 	    	    	disposeTextWidget();
 	    	        event.doit = true;
 	    	        event.detail = SWT.TRAVERSE_NONE;
 	    	        break;
 	    	      case SWT.TRAVERSE_RETURN:
 	    	    	saveChangesAndDispose(item);
 	    	        event.doit = true;
 	    	        event.detail = SWT.TRAVERSE_NONE;
 	    	        break;
 	    	    }
 	    	}
 	    });
 		    
 	    textEditor.addFocusListener(new FocusAdapter() {
 	    	public void focusLost(FocusEvent fe) {
 	    		// Clicking elsewhere commits the edit just as Return does.
 	    		saveChangesAndDispose(item);
 	    	}
 	    });
	}

	private void saveChangesAndDispose(TreeItem item) {
		// The text must be read before disposeTextWidget, which nulls textEditor.
		String newVariant = textEditor.getText();
		BuildConfig config = (BuildConfig)item.getData();
		String platform = config.getPlatform();
		String variant = config.getVariant();
		
		disposeTextWidget();
		
		// The editor is already closed here, so a rejected name simply leaves the old variant in
		// place.
		if ( !validateNewVariantName(config.getCPU(), newVariant) ) {
			return;
		}
		if (!variant.equals(newVariant)) {
			Iterator i = lstConfigs.iterator();
			BuildConfig cfg;
			while(i.hasNext()){
				cfg = (BuildConfig)i.next();
				// The renamed config itself is skipped, so keeping the same name, or a case
				// already handled above, is not seen as a duplicate.
				if (cfg == config) {
					continue;
				}
				if (platform.equals(cfg.getPlatform())) {
					if (cfg.getVariant().equals(newVariant)) {
						MessageDialog.openError(item.getParent().getShell(), "Error", "Duplicate variant");
						return;
					}				
				}
			}
			// Only the working copy changes; saveInfo later finds no project equivalent for the
			// old name, deletes it, and adds the renamed config.
			config.setVariant(newVariant);
			treeVariants.refresh(config);			
		}
		updateButtonsState();
		verifyState();
	}

	/**
	 * Accepts a name that starts with a letter and has only letters or digits after it, and is not
	 * reserved for endian-ness, output type, g/r, the debug/release labels or a CPU variant. For
	 * example, "2fast", "my_var" and "g" are all refused. The reserved checks run last and their
	 * message replaces any earlier one; one error dialog is shown.
	 */
	private boolean validateNewVariantName(String cpu, String newVariant) {
		String message = null;

		if (newVariant.length() == 0) {
			message = "Variant name must not be empty.";
		} else {
			if ( Character.isLetter(newVariant.charAt(0)) ) {
				for (int i = 1; i < newVariant.length(); i++) {
					char c = newVariant.charAt(i);
					if (!Character.isLetterOrDigit(c)){
						message = "Invalid character(s) in variant name.";
						break;
					}
					if ('$' == c || '#' == c) {
						message = "Variant name must not include special symbol(s).";
						break;
					}
				}
			} else {
				message = "Variant name starts with an invalid character.";
			}
		}
		
		if (BuildConfig.isItEndian(newVariant)) {
			message = NLS.bind("The variant \"{0}\" is reserved for specifying endian-ness.", newVariant);
		} else if (BuildConfig.isItOutputType(newVariant)) {
			message = NLS.bind("The variant \"{0}\" is reserved for specifying build output type.", newVariant);
		} else if ("g".equals(newVariant) || "r".equals(newVariant)) {
			message = NLS.bind("The variant \"{0}\" is reserved for specifying release/debug configuration.", newVariant);
		} else if (variantRelease.equals(newVariant) || variantDebug.equals(newVariant)) {
			message = NLS.bind("The variant \"{0}\" clashes with the release/debug variant names.", newVariant);
		} else if (BuildConfig.isItCPUVariant(cpu, newVariant)) {
			message = NLS.bind("The variant \"{0}\" is pre-defined for the {1} architecture.", newVariant, BuildConfig.getCPUText(cpu));
		}
		
		if (message != null) {
			MessageDialog.openError(treeVariants.getTree().getShell(), "Error", message);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Tries NewVariant1, NewVariant2 and so on, returning the first name no config of this
	 * platform uses. For example, with NewVariant1 and NewVariant2 taken, it returns NewVariant3.
	 * The match is exact and case-sensitive, and the loop ends because the list is finite.
	 */
	private String getNewVariantName(String platform) {
		Iterator i;
		String newVariantName = "NewVariant";
		int num = 1;
		// generate new variant name
		while(true) {
			String tmpName = newVariantName + num;
			i = lstConfigs.iterator();
			BuildConfig config;
			boolean b = false;
			while(i.hasNext()){
				config = (BuildConfig)i.next();
				if ( platform.equals(config.getPlatform())) {
					if (tmpName.equals(config.getVariant())) {
						b = true;
						break;
					}
				}
			}
			if (b) {
				num++;
				continue;
			}
			newVariantName = tmpName;
			break;
		}
		return newVariantName;
	}

	/**
	 * Creates the editor on demand, fills it with the current variant name, sizes it to the text,
	 * selects all and takes focus, so a later focus loss saves.
	 */
	private void activateLabelEditor(final TreeItem item) {
		BuildConfig config = (BuildConfig)item.getData();
		if (editorParent == null) {
			createLabelEditor(item);
		}
 		textEditor.setText(config.getVariant());
 		editorParent.setVisible(true);
        Point textSize = textEditor.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// need to add a bit of slop to the text otherwise the text will wrap
		textSize.x += textSize.y; 
		Point parentSize = editorParent.getSize();
		
		textEditor.setBounds(2, 1, Math.min(textSize.x, parentSize.x - 4),
			parentSize.y - 2);
	    
 		editorParent.redraw();
 		textEditor.selectAll();
 		textEditor.setFocus();
	}
	
	private void disposeTextWidget() {
		// Nulling both fields makes the next activation build a fresh editor bound to its own
		// item.
		if (editorParent != null) {
			editorParent.dispose(); 
			editorParent = null;
			textEditor = null;
			treeEditor.setEditor(null, null);
		}
	}
	
	/**
	 * Set Indexer is enabled for an active config that is not already the indexing config. Add is
	 * enabled for a platform row; Delete is enabled for a config other than g or r. Add and Delete
	 * are touched only when they were created.
	 */
	private void updateButtonsState() {
		IStructuredSelection selection = (IStructuredSelection)treeVariants.getSelection();
		Object o = selection.getFirstElement();
		btnSetIndexing.setEnabled( ((o instanceof BuildConfig) && ((BuildConfig)o).isActive() && !((BuildConfig)o).equals(indexingConfig)) );
		if (isPermittedAddVariant()) {
			if (o instanceof String) {
				btnAddVariant.setEnabled(true);
				btnDelVariant.setEnabled(false);
			} else if (o instanceof BuildConfig) {
				btnAddVariant.setEnabled(false);
				boolean bDeleteEnabled = true;
				String variant = ((BuildConfig)o).getVariant();
				if ("g".equals(variant) || "r".equals(variant)) {
					bDeleteEnabled = false;
				}
				btnDelVariant.setEnabled(bDeleteEnabled);
				btnAddVariant.setEnabled(false);
			} else {
				btnAddVariant.setEnabled(false);
				btnDelVariant.setEnabled(false);
			}
		}		
	}
	
	/**
	 * Asks the container to update, then recomputes this page's error message.
	 */
	private void verifyState() {
		getContainer().updateContainer();
		isValid();
	}
	
	/**
	 * Content provider for variants tree
	 * 
	 * Platforms own list of configs. So for example for eppc platform 
	 * there may be 2 or more configs (debug, release, etc). We can run 
	 * build for any of that configs. 
	 * 
	 * Active configs are shown in checked state. 
	 */
	protected class VariantContentProvider implements ITreeContentProvider {

		/*
		 * Returns children of platform objects. Children of Platform will be
		 * all possible debug/release configurations for that platform 
		 */ 
		public Object[] getChildren(Object parentElement) {
			// Filters lstConfigs on every call, so adds, deletes and renames show after a refresh
			// without further bookkeeping. Config rows get null, being leaves.
			if (parentElement instanceof String) {
				List lstPlatformConfigs = new ArrayList();
				Iterator i = lstConfigs.iterator();
				BuildConfig config;
				while(i.hasNext()){
					config = (BuildConfig)i.next();
					if (config.getPlatform().equals(parentElement)) {
						lstPlatformConfigs.add(config);
					}
				}
				return lstPlatformConfigs.toArray();
			}
			return null;
		}

		/*
		 * Returns Platform object if child of it is configuration (BuildConfig). 
		 */
		public Object getParent(Object element) {
			if (element instanceof BuildConfig) {
				// A config's parent is its platform string, which lets reveal and refresh find it
				// by platform.
				return ((BuildConfig)element).getPlatform();
			}
			return null;
		}

		/*
		 *  Platform has children
		 */
		public boolean hasChildren(Object element) {
			// A platform without configs shows no expand arrow, which can happen when missing g
			// and r were not generated.
			if (element instanceof String) {
				Iterator i = lstConfigs.iterator();
				BuildConfig config;
				while(i.hasNext()){
					config = (BuildConfig)i.next();
					if (config.getPlatform().equals(element)) {
						return true;
					}
				}
			}
			return false;
		}

		/*
		 * Returns array of Platform objects
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement != null) {
				// The input must be the List returned by getInput, the platform names.
				return ((List)inputElement).toArray();
			}
			return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}
	
	/**
	 * Render data for the tree
	 *
	 */
	protected class VariantLabelProvider extends LabelProvider {
		
		public Image getImage(Object element) {
			return iPlatform;
		}
					
		/**
		 * Platform rows read as upper-case CPU, any CPU variant text, then the endian in
		 * parentheses; config rows read as the debug or release label for g or r, the raw name
		 * otherwise, plus the OS when it is not "*" and a marker on the indexing config.
		 */
		public String getText(Object element) {
			StringBuilder result = new StringBuilder();
			if (element instanceof String) {
				String platform = (String)element;
				String cpu = BuildConfig.getCPU(platform);
				result.append(cpu.toUpperCase());
				String[] cpuVariant = BuildConfig.getCPUVariant(platform);
				if (cpuVariant.length > 0) {
					cpuVariant = BuildConfig.getCPUVariantText(cpu, cpuVariant);
					for (String var : cpuVariant) {
						result.append(" ").append(var);
					}
				}
				result.append(" (");
				String endian = BuildConfig.getEndian((String)element);
				// x86 is shown as little endian even without an endian part in its name.
				if ("le".equals(endian) || element.equals("x86")) {
					result.append(little);
				} else if ("be".equals(endian)) {
					result.append(big);
				} else {
					result.append("Unknown");
				}
				result.append(")");
			} else if (element instanceof BuildConfig) {
				BuildConfig cfg = (BuildConfig)element;
				String variant = cfg.getVariant();
				String os = cfg.getOs();
				if (variant.equals("g")) {
					result.append(variantDebug);
				} else if (variant.equals("r")) {
					result.append(variantRelease);
				} else {
					result.append(variant);
				}
				if (!("*".equals(os))) {
					result.append(" (").append(os).append(")");
				}
				// The sentinel check keeps the marker off when no indexing config is chosen.
				if (!indexingConfig.equals(wildcardConfig) && ((BuildConfig)element).equals(indexingConfig)) {
					result.append(" > This variant's symbols and include paths will be used for source indexing");
				}				
			}
			return result.toString();
		}
	}

	/*
	 * Trying to have 'g' and 'r' always on top of the list 
	 */
	public class VariantSorter extends ViewerSorter {
		/**
		 * g sorts ahead of other variants and r ahead of all but g; other pairs fall back to
		 * ViewerSorter's default comparison of labels.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			if (e1 instanceof BuildConfig && e1 instanceof BuildConfig) {
				String s1 = ((BuildConfig)e1).getVariant();
				String s2 = ((BuildConfig)e2).getVariant();

				if ("g".equals(s1)) return -1;		        
				if ("g".equals(s2)) return 1;
				if ("r".equals(s1)) return -1;
				if ("r".equals(s2)) return 1;
			}
	        return super.compare(viewer, e1, e2);
	    }
	}

	/**
	 * The argument is cast without a check, so every event sent through the notifier must be an
	 * ObservableUpdateEvent; only type 3 is handled, and its info must be an Integer.
	 */
	public void update(Observable o, Object arg) {
        ChangeObservable.ObservableUpdateEvent event = (ChangeObservable.ObservableUpdateEvent)arg;
         
        switch(event.getType()) {
         // makefile options changed; bit 2 flags code coverage
         case 3:
             isCodeCoverageOn = (((Integer)event.getInfo()).intValue() & 2) != 0;
             break;                        

         default:
             break;
        }
     }
	
	/**
	 * Editing variants is allowed only on a project page, not in preferences, and only while the
	 * make info's irregularity level is zero or less.
	 */
	private boolean isPermittedAddVariant() {
		return (!isPreferences && ((MakeInfo)mkInfo).getIrregularityLevel() <= 0);
	}
}
