/*
 * Shows the target registry as a sortable, groupable tree in a workbench view and times refreshes
 * of its data while the view is visible. init restores the sort, group and refresh settings from
 * the memento and registers the view with the registry, the target event source and the update
 * manager. createPartControl then builds the tree, the actions and the context menu. Registry
 * changes, matching target events and participant changes all go through scheduleAutoRefresh,
 * which arms a half-second task on a background Timer. That task moves to the UI thread through
 * safe_run and calls autoSchedule, which asks the update controller for refresh requests and
 * starts their timers.
 */
package com.alrarix.tools.ide.target.internal.ui.views;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetEventListener;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITimerRefresh;
import com.alrarix.tools.ide.target.core.model.IUpdateController;
import com.alrarix.tools.ide.target.core.model.IUpdateSite;
import com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant;
import com.alrarix.tools.ide.target.core.model.TargetEvent;
import com.alrarix.tools.ide.target.internal.ui.TargetUIPlugin;
import com.alrarix.tools.ide.target.internal.ui.actions.LogToolbarDropdownAction;
import com.alrarix.tools.ide.target.internal.ui.actions.RefreshTarget;
import com.alrarix.tools.ide.target.internal.ui.actions.RemoveTarget;
import com.alrarix.tools.ide.target.ui.ITargetUIConstants;
import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;
import com.alrarix.tools.ide.target.ui.TargetElementLabelProvider;
import com.alrarix.tools.ide.target.ui.TargetImages;
import com.alrarix.tools.ide.utils.ui.licensing.QNXLicenseCheck;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.part.ViewPart;

/**
 * Serves as registry listener, target event listener, update site and update participant for a
 * single view. The scheduling state below is guarded by the instance monitor in the synchronized
 * methods, since it is touched from the Timer thread and the UI thread.
 */
public class TargetView extends ViewPart implements ITargetRegistryListener,
		ITargetEventListener, IUpdateSite, IUpdateSiteParticipant {
	/**
	 * Memento keys written by saveState and read back in init.
	 */
	final String TAG_REVERSE_SORT = "sort_reverse"; //$NON-NLS-1$
	final String TAG_SORT_TYPE = "sort_type"; //$NON-NLS-1$
	final String TAG_GROUP_TYPE = "group_type"; //$NON-NLS-1$

	/**
	 * Values kept in sortType and persisted. The PID and name codes match the criteria that the
	 * sort actions pass to sortItems.
	 */
	final int SORT_TYPE_NONE = 0;
	final int SORT_TYPE_PID = 1;
	final int SORT_TYPE_NAME = 2;
	/**
	 * Values kept in groupType. The group actions pass their own masks to the content provider,
	 * not these codes.
	 */
	final int GROUP_TYPE_NONE = 0;
	final int GROUP_TYPE_PID = 1;

	PropertyDialogAction propertyDialogAction;

	NewTargetTreeContentProvider contentProvider;
	TreeViewer targetTreeViewer;
	Label flbl_status;
	RefreshTarget refreshTargetAction;
	RemoveTarget removeTargetAction;

	Action pidSortAction;
	Action nameSortAction;
	Action noSortAction;
	Action pidGroupAction;
	Action noGroupAction;
	Action autoRefreshToggle;
	Action refreshNow;
	Action setRefreshInterval;

	/**
	 * Defaults used when no memento exists or it lacks a key.
	 */
	int sortType = SORT_TYPE_NONE;
	int groupType = GROUP_TYPE_NONE;
	boolean manualRefresh = false;
	boolean reverseSort = false;
	boolean autoRefresh = true;
	/**
	 * Interval in seconds; autoSchedule multiplies it by 1000.
	 */
	private int refreshInterval = 5;

	/**
	 * Pending one-shot delay task. scheduleAutoRefresh cancels the previous one, so only the
	 * newest can reach autoSchedule.
	 */
	private DelayedRunnableTask delayTask;
	
	private IUpdateController controller;

	/**
	 * Shared empty array, so the cleared state needs no null checks in stopRefreshTimerRequests.
	 */
	private static final ITimerRefresh[] EMPTY_TIMERS = new ITimerRefresh[0];
	private ITimerRefresh[] scheduledTimers = EMPTY_TIMERS;
	
	/**
	 * Runs delay tasks on its own background thread. It is cancelled in dispose and accepts no
	 * tasks after that.
	 */
	private Timer refreshTimer = new Timer();
	

	/**
	 * Data keys handed to the RefreshTarget action: the process list and the host name.
	 */
	private DataKey[] keys = new DataKey[] { IDataKeyList.sysProcesses,
			IDataKeyList.sysHostName };
	
	/**
	 * Stays null until registerPartListener runs, so the listener is added at most once and
	 * removed at most once.
	 */
	private TargetViewPartListner partListener;
	
	private final static String REFRESH_INTERVAL = "refresh_interval";
	private final static String AUTO_REFRESH = "auto_refresh";

	/**
	 * Null when the current selection holds no ITargetElement.
	 */
	private ITargetElement[] selectedElements;
	
	
	/**
	 * Returns null to accept input or a message to reject it. "5" is accepted, "0" and "-3" fail
	 * the range check, and "abc" or "" fail parsing. A value the dialog accepts therefore always
	 * parses to a positive int.
	 */
	class IntValidator implements IInputValidator {
		public String isValid(String newText) {
			int i = -1;
			try {
				i = Integer.parseInt(newText);
			} catch (NumberFormatException nfe) {
				return "Not a valid integer";
			}
			if (i <= 0)
				return "Value must be greater than 0";
			return null;
		}
	}

	

	/**
	 * Fires on the Timer thread, so autoSchedule is sent to the UI thread through safe_run.
	 * Memento values are not range-checked, so a stored interval of 0 or less skips scheduling
	 * here.
	 */
	class DelayedRunnableTask extends TimerTask {
		@Override
		public void run() {
			safe_run(new Runnable() {
				public void run() {
					if (getRefreshInterval() > 0)
						autoSchedule();
				}
			});
		}
	}

	/**
	 * Runs r synchronously on the display thread and blocks the caller until it finishes. It does
	 * nothing if the viewer was never created (the license block path) or if its control or
	 * display is already disposed.
	 */
	void safe_run(Runnable r) {
		if (targetTreeViewer == null) 
			return;
		final Control control_ref = targetTreeViewer.getControl();
		if (control_ref.isDisposed())
			return;
		Display display = control_ref.getDisplay();

		if (display == null || display.isDisposed())
			return;

		display.syncExec(new Runnable() {
			public void run() {

				// Checked again because the view can close between queuing the runnable and
				// running it.
				if (control_ref.isDisposed())
					return;

				r.run();
			}
		});
	}
	
	/**
	 * Only hidden and visible events matter. Parts are matched by comparing their part names with
	 * this view's name.
	 */
	private class TargetViewPartListner implements IPartListener2 {

		public void partActivated(IWorkbenchPartReference partRef) {
			// ignore
		}

		public void partBroughtToTop(IWorkbenchPartReference partRef) {
			// ignore
		}

		public void partClosed(IWorkbenchPartReference partRef) {
			// ignore
			
		}

		public void partDeactivated(IWorkbenchPartReference partRef) {
			// ignore
		}

		public void partOpened(IWorkbenchPartReference partRef) {
			// ignore we're already opened.			
		}

		public void partHidden(IWorkbenchPartReference partRef) {
			// Hidden: stops all refresh timers and drops the controller so that no refreshes run
			// for an invisible view.
			if(getPartName().equals(partRef.getPartName()))
				deactivate();
		}

		public void partVisible(IWorkbenchPartReference partRef) {
			if(getPartName().equals(partRef.getPartName()))
				activate();
		}

		public void partInputChanged(IWorkbenchPartReference partRef) {
			// ignore
		}
		
	}
	/**
	 * Cancels the pending delay task and disposes every started refresh timer, leaving
	 * scheduledTimers empty. A second call finds nothing to stop.
	 */
	protected synchronized void stopRefreshTimerRequests() {
		if (delayTask != null) {
			delayTask.cancel();
			delayTask = null;
		}
		
		for(int i = 0; i < scheduledTimers.length; i++) {
			scheduledTimers[i].dispose();
		}
		scheduledTimers = EMPTY_TIMERS;
	}

	
	/**
	 * The controller must be set before the delayed autoSchedule runs, because autoSchedule
	 * schedules nothing while controller is null.
	 */
	protected void activate() {		
		controller = TargetCorePlugin.getDefault().getUpdateMananger().registerControllerSite(this);
		scheduleAutoRefresh();
	}
	
	/**
	 * Timers are stopped first and controller is then nulled, so a delay task that fires later
	 * finds no controller and schedules nothing.
	 */
	protected void deactivate() {
		stopRefreshTimerRequests();
		TargetCorePlugin.getDefault().getUpdateMananger().deregisterControllerSite(this);
		controller = null;
	}


	/**
	 * Replaces all running refresh timers with a fresh set, but only while the view is visible and
	 * registered. With the default interval of 5, scheduleRefresh receives 5000 ms.
	 */
	protected synchronized void autoSchedule() {
		stopRefreshTimerRequests();
		if( getSite().getPage().isPartVisible(this) && controller != null ) {
			ITargetRefreshRequest[] requests= controller.buildRefreshRequests();
			scheduledTimers = controller.scheduleRefresh(getRefreshInterval() * 1000, requests);
			for(int i = 0; i < scheduledTimers.length;i++)
				scheduledTimers[i].start(false);
		}
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// The viewer is null when the license check failed in createPartControl.
		if (targetTreeViewer != null)
			targetTreeViewer.getControl().setFocus();
	}

	@SuppressWarnings("unchecked")
	public void createPartControl(Composite parent) {
		// On failure only a licensing block is shown. The viewer, actions and listeners are never
		// created, which is why other methods check targetTreeViewer for null.
		if (!QNXLicenseCheck.isValid(parent.getShell(), TargetUIPlugin.getDefault().getBundle())) {
			QNXLicenseCheck.createNoLicensingBlock(parent);
			return;
		}
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.verticalSpan = 2;

		targetTreeViewer = new TreeViewer(parent, SWT.MULTI);
		// Hash lookup speeds up finding a tree item for an element, such as in the update calls
		// made after refreshes.
		targetTreeViewer.setUseHashlookup(true);
		targetTreeViewer.getTree().setLayoutData(gd);
		contentProvider = new NewTargetTreeContentProvider(3);
		// Wrapping the label provider lets workbench decorators add their overlays to each item.
		targetTreeViewer.setLabelProvider(new DecoratingLabelProvider(
				new TargetElementLabelProvider(), TargetUIPlugin.getDefault()
						.getWorkbench().getDecoratorManager()
						.getLabelDecorator()));

		targetTreeViewer.setContentProvider(contentProvider);
		targetTreeViewer.setInput(TargetCorePlugin.getDefault()
				.getTargetRegistry());

		// Runs after the viewer exists so that a visibility event can refresh it.
		// createInternalActions also needs the viewer and creates the actions that the context
		// menu adds later.
		registerPartListener();
		
		createInternalActions();
		registerExtensionEvents();

		initListeners(targetTreeViewer);
		
	}

	
	/**
	 * The null guard keeps repeated calls from adding the listener twice.
	 */
	protected void registerPartListener() {
		if(partListener == null) {
			partListener= new TargetViewPartListner();
			getSite().getPage().addPartListener(partListener);
		}
	}
	
	protected void deregisterPartListener() {
		if(partListener != null) {
			getSite().getPage().removePartListener(partListener);
			partListener = null;
		}
	}
	
	
	@Override
	public void dispose() {
		deregisterPartListener();
		TargetCorePlugin.getDefault().getTargetRegistry().removeRegistryListener(this);

		TargetCorePlugin.getDefault().removeTargetEventListener(this);
		
		TargetCorePlugin.getDefault().getUpdateMananger().removeUpdateParticipant(this);
		refreshTimer.cancel();
		super.dispose();
	}

	/**
	 * Stores seconds without checking the range and does not reschedule; callers follow up with
	 * scheduleAutoRefresh.
	 */
	public void setRefreshInterval(int interval) {
		this.refreshInterval = interval;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);

		if (memento != null) {
			Integer i;
			if ((i = memento.getInteger(TAG_REVERSE_SORT)) != null)
				reverseSort = (i.intValue() == 0) ? false : true;

			if ((i = memento.getInteger(TAG_GROUP_TYPE)) != null)
				groupType = i.intValue();

			if ((i = memento.getInteger(TAG_SORT_TYPE)) != null)
				sortType = i.intValue();
			if ((i = memento.getInteger(AUTO_REFRESH)) != null)
				autoRefresh = (i.intValue() == 0) ? false : true;
			if ((i = memento.getInteger(REFRESH_INTERVAL)) != null)
				setRefreshInterval(i.intValue());
		}

		TargetCorePlugin.getDefault().getTargetRegistry().addRegistryListener(this);
		TargetCorePlugin.getDefault().addTargetEventListener(this);
		
		TargetCorePlugin.getDefault().getUpdateMananger().addUpdateParticipant(this);
	}

	/**
	 * Uses the same keys that init reads, storing booleans as 1 or 0.
	 */
	public void saveState(IMemento memento) {
		memento.putInteger(TAG_REVERSE_SORT, reverseSort ? 1 : 0);
		memento.putInteger(TAG_GROUP_TYPE, groupType);
		memento.putInteger(TAG_SORT_TYPE, sortType);
		memento.putInteger(REFRESH_INTERVAL, getRefreshInterval());
		memento.putInteger(AUTO_REFRESH, autoRefresh ? 1 : 0);
	}

	/**
	 * setRemoveAllWhenShown rebuilds the menu each time it opens, so the Properties entry reflects
	 * the current selection. The named separators give other contributions a place once the menu
	 * is registered with the site.
	 */
	private void registerExtensionEvents() {

		MenuManager menuMgr = new MenuManager();
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager mgr) {
				mgr.add(new Separator("TargetViewTopInsertion")); //$NON-NLS-1$
			
				mgr.add(refreshTargetAction);
				mgr.add(removeTargetAction);
				mgr.add(new Separator("TargetViewInsertion")); //$NON-NLS-1$
				mgr.add(new Separator("additions")); //$NON-NLS-1$
				mgr.add(new Separator("additions-end")); //$NON-NLS-1$				
				
				if(propertyDialogAction.isApplicableForSelection()) {
					mgr.add(propertyDialogAction);
				}
			}
		});

		Menu menu = menuMgr.createContextMenu(targetTreeViewer.getControl());
		targetTreeViewer.getControl().setMenu(menu);

		getSite().registerContextMenu(menuMgr, targetTreeViewer);

		// Publishes the tree selection to the workbench, which the property dialog and other parts
		// use.
		getSite().setSelectionProvider(targetTreeViewer);
	}

	@SuppressWarnings("unchecked")
	private void createInternalActions() {
		IMenuManager mmgr = getViewSite().getActionBars().getMenuManager();
		IToolBarManager tbmgr = getViewSite().getActionBars().getToolBarManager();

		final Action reverseSortAction = new Action("Reverse sort") { //$NON-NLS-1$
			@Override
			public void run() {
				reverseSort = isChecked();
				reverseSort();
			}
		};
		reverseSortAction.setToolTipText("Reverse sort");
		reverseSortAction.setChecked(reverseSort);
		reverseSortAction.setImageDescriptor(TargetImages.getImageDescriptor("IMAGE_REVERSE")); //$NON-NLS-1$
		tbmgr.add(reverseSortAction);

		autoRefreshToggle = new Action("Refresh Automatically") { //$NON-NLS-1$
			@Override
			public void run() {
				// Pressed means automatic refresh is off. The manual Refresh button is enabled
				// only in that state.
				autoRefresh = !autoRefresh;
				autoRefreshToggle.setChecked(!autoRefresh);
				if (autoRefresh == false) {
					stopRefreshTimerRequests();
				} else {
					scheduleAutoRefresh();
				}
				refreshNow.setEnabled(!autoRefresh);
			}
		};
		autoRefreshToggle.setToolTipText("Disable Automatic Refresh");
		autoRefreshToggle.setChecked(reverseSort);
		autoRefreshToggle.setImageDescriptor(UtilsUIPlugin
				.getImageDescriptor("icons/clcl16/lock_co.gif"));
		// Sets the initial checked state to the inverse of autoRefresh, matching the meaning used
		// in run.
		autoRefreshToggle.setChecked(!autoRefresh);
		tbmgr.add(autoRefreshToggle);

		refreshNow = new Action("Refresh") { //$NON-NLS-1$
			@Override 
			public void run() {
				// refreshTargetAction is created at the end of this method, before any user can
				// press the button.
				refreshTargetAction.run();
			}
		};
		refreshNow.setImageDescriptor(UtilsUIPlugin
				.getImageDescriptor("icons/clcl16/refresh_tab.gif"));
		refreshNow.setEnabled(!autoRefresh);
		tbmgr.add(refreshNow);
		tbmgr.add(new LogToolbarDropdownAction());

		MenuManager groupmenu = new MenuManager("Group"); //$NON-NLS-1$
		mmgr.add(groupmenu);
		noGroupAction = new Action("None") { //$NON-NLS-1$
			@Override
			public void run() {
				groupType = GROUP_TYPE_NONE;
				toggleGroup(noGroupAction);
				// Mask 0 is passed for no grouping; the PID-family action passes 256.
				groupItems(0);
			}
		};
		noGroupAction.setChecked(groupType == GROUP_TYPE_NONE);
		groupmenu.add(noGroupAction);

		pidGroupAction = new Action("by PID Family") { //$NON-NLS-1$
			@Override
			public void run() {
				groupType = GROUP_TYPE_PID;
				toggleGroup(pidGroupAction);
				groupItems(256);
			}
		};
		pidGroupAction.setChecked(groupType == GROUP_TYPE_PID);
		groupmenu.add(pidGroupAction);

		MenuManager sortmenu = new MenuManager("Sort"); //$NON-NLS-1$
		mmgr.add(sortmenu);

		noSortAction = new Action("None") { //$NON-NLS-1$
			@Override
			public void run() {
				sortType = SORT_TYPE_NONE;
				// Reverse is disabled because reverseSort() has no TargetViewSorter to act on once
				// the sorter is removed.
				reverseSortAction.setEnabled(false);
				toggleSorter(noSortAction);
				sortNone();
			}
		};
		noSortAction.setChecked(sortType == SORT_TYPE_NONE);
		sortmenu.add(noSortAction);

		pidSortAction = new Action("by PID") { //$NON-NLS-1$
			@Override
			public void run() {
				sortType = SORT_TYPE_PID;
				reverseSortAction.setEnabled(true);
				toggleSorter(pidSortAction);
				sortItems(1);
			}
		};
		pidSortAction.setChecked(sortType == SORT_TYPE_PID);
		sortmenu.add(pidSortAction);

		nameSortAction = new Action("by Name") { //$NON-NLS-1$
			@Override 
			public void run() {
				sortType = SORT_TYPE_NAME;
				reverseSortAction.setEnabled(true);
				toggleSorter(nameSortAction);
				sortItems(2);
			}
		};
		nameSortAction.setChecked(sortType == SORT_TYPE_NAME);
		sortmenu.add(nameSortAction);

		MenuManager refreshMenu = new MenuManager("Refresh");
		mmgr.add(refreshMenu);

		setRefreshInterval = new Action("Set Refresh Interval") { //$NON-NLS-1$
			@Override 
			public void run() {
				// The dialog is prefilled with the current interval. getValue is null on cancel;
				// otherwise IntValidator ensures that parseInt succeeds.
				InputDialog id = new InputDialog(getSite().getShell(),
						"Refresh Interval",
						"How often should automatic refreshes take place",
						String.valueOf(getRefreshInterval()),
						new IntValidator());
				id.open();
				String value = id.getValue();

				if (value != null) {
					setRefreshInterval(Integer.parseInt(value));
				}

				// Try to ensure the next refresh happens at this new value.
				scheduleAutoRefresh();
			}
		};
		refreshMenu.add(setRefreshInterval);

		// Do first time setup of toolbar according to the saved state.
		if (reverseSortAction.isChecked()) {
			reverseSortAction.run();
		}

		if (noGroupAction.isChecked()) {
			noGroupAction.run();
		} else if (pidGroupAction.isChecked()) {
			pidGroupAction.run();
		}

		if (noSortAction.isChecked()) {
			noSortAction.run();
		} else if (pidSortAction.isChecked()) {
			pidSortAction.run();
		} else if (nameSortAction.isChecked()) {
			nameSortAction.run();
		}

		// RefreshTarget shares this view's controller site id, the same id returned by getSiteID.
		refreshTargetAction = new RefreshTarget(targetTreeViewer, getKeys(), ITargetUIConstants.TARGET_VIEW_CONTROLLER_SITE_ID);
		removeTargetAction = new RemoveTarget(targetTreeViewer);
		
		propertyDialogAction = new PropertyDialogAction(getViewSite(), targetTreeViewer);
		
		// While the view is active, the workbench Refresh, Delete and Properties commands go to
		// these actions.
		IActionBars actionBars = getViewSite().getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(),
				refreshTargetAction);
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
				removeTargetAction);

		actionBars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), propertyDialogAction);
		
	}

	@SuppressWarnings("unchecked")
	protected void toggleSorter(Action action) {
		nameSortAction.setChecked(false);
		pidSortAction.setChecked(false);
		noSortAction.setChecked(false);
		action.setChecked(true);
	}

	@SuppressWarnings("unchecked")
	protected void sortItems(int tag) {
		final ViewerSorter sorter = targetTreeViewer.getSorter();
		if (!(sorter instanceof TargetViewSorter)) {
			final TargetViewSorter nsorter = new TargetViewSorter();
			nsorter.setCriteria(tag);
			nsorter.setReversed(reverseSort);
			targetTreeViewer.setSorter(nsorter);
		} else {
			((TargetViewSorter) sorter).setCriteria(tag);
			targetTreeViewer.refresh();
		}
	}

	@SuppressWarnings("unchecked")
	protected void sortNone() {
		targetTreeViewer.setSorter(null);
		targetTreeViewer.refresh();
	}

	@SuppressWarnings("unchecked")
	protected void toggleGroup(final Action action) {
		pidGroupAction.setChecked(false);
		noGroupAction.setChecked(false);
		action.setChecked(true);
	}

	/**
	 * Does nothing unless the viewer uses the grouping-capable content provider.
	 */
	protected void groupItems(final int group_mask) {
		final IContentProvider provider = targetTreeViewer.getContentProvider();
		if (!(provider instanceof NewTargetTreeContentProvider))
			return;
		((NewTargetTreeContentProvider) provider).setGroup(group_mask);
		targetTreeViewer.refresh();
	}

	/**
	 * Without a TargetViewSorter only the reverseSort field changes, and sortItems applies it when
	 * it creates the sorter.
	 */
	protected void reverseSort() {
		final ViewerSorter sorter = targetTreeViewer.getSorter();
		if (!(sorter instanceof TargetViewSorter))
			return;
		((TargetViewSorter) sorter).setReversed(reverseSort);
		targetTreeViewer.refresh();
	}

	

	public String getSiteID() {		
		return ITargetUIConstants.TARGET_VIEW_CONTROLLER_SITE_ID;
	}

	
	public void updateParticpantChanged() {
		scheduleAutoRefresh();
	}

	/**
	 * Debounces refresh scheduling by cancelling any pending task before arming a new one.
	 * Triggers at 0 ms and 300 ms yield a single autoSchedule at about 800 ms. With autoRefresh
	 * off, the pending task is cancelled and nothing new is armed.
	 */
	protected synchronized void scheduleAutoRefresh() {
		if (delayTask != null)
			delayTask.cancel();

		if (autoRefresh) {
			delayTask = new DelayedRunnableTask();

			refreshTimer.schedule(delayTask, 500);
		}
	}

	public void targetAdded(ITargetConnection connection) {
		scheduleAutoRefresh();
	}

	public void targetRemoved(ITargetConnection connection) {
		scheduleAutoRefresh();
	}

	/**
	 * Changing the active target does not affect this view's refreshes.
	 */
	public void activeTargetChanged(ITargetConnection connection) {
	}

	public void targetChanged(final ITargetConnection connection) {
		// A change to a disconnected target schedules nothing.
		if (connection.isConnected()) {
			scheduleAutoRefresh();
		}
	}

	/**
	 * Keeps only events whose connection type is both real and public. One scheduling is enough
	 * per batch, so the scan stops at the first event carrying the children key.
	 */
	public void handleTargetEvents(TargetEvent[] events) {
		ArrayList<TargetEvent> newEvents = new ArrayList<TargetEvent>();

		for (int i = 0; i < events.length; i++) {
			final ITargetConnectionType type = events[i].getElement()
					.getTargetModel().getConnection().getTargetConfiguration()
					.getType();
			if (type.isReal() && type.isPublic()) {
				newEvents.add(events[i]);
			}
		}

		if (newEvents.size() > 0) {
			for (Iterator iter = newEvents.iterator(); iter.hasNext();) {
				TargetEvent evt = (TargetEvent) iter.next();
				final DataKey key = evt.getDataKey();
				if (IDataKeyList.children.equals(key)) {
					scheduleAutoRefresh();
					break;
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void initListeners(TreeViewer viewer) {

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
	}

	@SuppressWarnings("unchecked")
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		// A TreeViewer reports structured selections, so the cast holds for this viewer.
		IStructuredSelection sel = (IStructuredSelection) event.getSelection();
		updateStatusLine(sel);
		ArrayList elements = new ArrayList();
		for (Iterator iter = sel.iterator(); iter.hasNext();) {
			Object o = iter.next();
			if (o instanceof ITargetElement) {				
				elements.add(o);
			}
		}
		// Null rather than an empty array signals that no target element is selected.
		if (elements.size() > 0)
			setSelectedElements((ITargetElement[]) elements.toArray(new ITargetElement[elements.size()]));
		else 
			setSelectedElements(null);
	}

	protected void updateStatusLine(IStructuredSelection selection) {
		String msg = getStatusLineMessage(selection);
		getViewSite().getActionBars().getStatusLineManager().setMessage(msg);
	}

	@SuppressWarnings("unchecked")
	protected String getStatusLineMessage(IStructuredSelection selection) {
		StringBuffer msg = new StringBuffer();
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			Object item = iter.next();
			if (item instanceof ITargetDataElement) {
				msg.append('['); // $NON-NLS-1$ //$NON-NLS-1$
				ITargetDataElement element = (ITargetDataElement) item;
				if (element.getType() == ITargetElement.TYPE_SYS) {
					if (!element.getTargetModel().getConnection().isConnected()) {
						msg.append(ITargetConnection.NOT_CONNECTED.getMessage());
					} else
						msg.append(element.getName());
				} else {
					// With no failed keys, the element's name is shown instead.
					DataKey[] failKeys = element.getFailedRefreshKeys();
					if (failKeys.length > 0) {
						msg.append("Failed to Update: ");
						msg.append(failKeys[0].getName());
						for (int i = 1; i < failKeys.length; i++) {
							msg.append(',');
							msg.append(failKeys[i].getName());
							// At most five key names are listed. Once the fifth (index 4) is
							// appended, ",..." follows if more keys remain. For example, with 7 failed keys the entry
							// is "Failed to Update: k0,k1,k2,k3,k4,...".
							if (i > 3 && i < failKeys.length - 1) {
								msg.append(",...");
								break;
							}
						}
					} else
						msg.append(element.getName());
				}
				msg.append(']');
			}
		}
		return msg.toString();
	}

	/**
	 * Collects the system element of each connected model. Returns an empty array when there are
	 * no models or none are connected.
	 */
	public ITargetDataElement[] getElements() {
		ITargetModel[] models = TargetCorePlugin.getDefault()
				.getTargetRegistry().getTargetModels();
		if (models.length > 0) {
			ArrayList systems = new ArrayList(models.length);
			for (int i = 0; i < models.length; i++) {
				if (models[i].getConnection().isConnected())
					systems.add(models[i].getSystem());
			}
			return (ITargetDataElement[]) systems
					.toArray(new ITargetDataElement[systems.size()]);
		}
		return new ITargetDataElement[0];
	}

	public DataKey[] getKeys() {
		return keys;
	}

	public String getParticipantName() {
		return getPartName();
	}

	/**
	 * May be called off the UI thread, so the work goes through safe_run. Passing null properties
	 * to update relabels each refreshed element without changing the tree structure.
	 */
	public void targetRefreshComplete(final ITargetRefreshRequest request) {		
		safe_run(new Runnable() {
			public void run() {
				IRefreshRequest[] requests = request.getRefreshRequests();		
				for(int i = 0; i < requests.length; i++) 
					targetTreeViewer.update(requests[i].getElement(), null);
			}
		});
	}

	

	public void refreshed(IRefreshRequest request) {
		// ignore
		
	}

	public void refreshAborted(IRefreshRequest request) {
		// ignore
	}

	/**
	 * reason is not used; only the failed element's tree item is relabeled, on the UI thread.
	 */
	public void refreshFailed(final IRefreshRequest request, String reason) {
		safe_run(new Runnable() {
			public void run() {
				targetTreeViewer.update(request.getElement(), null);
			}
		});
		
	}
	
	/**
	 * @return Returns the selectedElements.
	 */
	public ITargetElement[] getSelectedElements() {
		return selectedElements;
	}
	
	/**
	 * @param selectedElements The selectedElements to set.
	 */
	public void setSelectedElements(ITargetElement[] selectedElements) {
		this.selectedElements = selectedElements;
	}
	
	
}
