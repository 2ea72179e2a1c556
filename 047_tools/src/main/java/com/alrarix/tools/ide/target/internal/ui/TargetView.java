/*
 * Shows the targets, processes and threads held by the core target registry in a tree, and drives
 * periodic data refresh of the target elements named by the workbench selection. createPartControl
 * registers the process data key and builds the tree with its label and content providers. It then
 * creates the sort, group and refresh actions and the context menu, replaying the choices that
 * init restored from the memento. Each selection change updates the element list; if the list
 * differs and automatic refresh is on, a timer task fires 500 ms later and autoSchedule hands the
 * registered keys and elements to the shared update controller at the chosen interval. The label
 * provider listens to the same controller and repaints an element when its refresh reports back.
 */
package com.alrarix.tools.ide.target.internal.ui;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.IUpdateControl;
import com.alrarix.tools.ide.target.core.IUpdateControlListener;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.SystemHelper;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.ThreadHelper;
import com.alrarix.tools.ide.target.ui.NewTargetAction;
import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;
import com.alrarix.tools.ide.target.ui.ProcessViewerSorter;
import com.alrarix.tools.ide.target.ui.TargetImages;
import com.alrarix.tools.ide.target.ui.TargetUIPlugin;
import com.alrarix.tools.utils.ui.licensing.QNXLicenseCheck;

import java.util.ArrayList;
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
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.part.ViewPart;

/**
 * The view listens both to workbench selection and to refresh events from the core update
 * controller; the controller field is set only once the tree has been built.
 */
public class TargetView extends ViewPart implements ISelectionListener,
		IUpdateControlListener {

	/**
	 * Guards the timeout and interval dialogs by returning null (accept) only for text that parses
	 * as an int above zero. For example "7" is accepted, "0" and "-3" get the range message, and
	 * "7.5" or "" get the integer message.
	 */
	class IntValidator implements IInputValidator {
		public String isValid(String newText) {
			int i;
			try {
				i = Integer.parseInt(newText);
			} catch (NumberFormatException e) {
				return "Not a valid integer";
			}
			if (i <= 0)
				return "Value must be greater than 0";
			return null;
		}
	}

	/**
	 * Is automatic refresh switched on or is it manual refresh only.
	 */
	// by default automatic refresh is on
	boolean autoRefresh = true;

	/**
	 * Is the sort done in reverse?
	 */
	boolean reverseSort = false;
	/**
	 * Memento keys under which saveState writes and init reads the view settings.
	 */
	final String TAG_REVERSE_SORT = "sort_reverse";
	final String TAG_SORT_TYPE = "sort_type";
	final String TAG_GROUP_TYPE = "group_type";

	/**
	 * Sort types
	 */
	final int SORT_TYPE_NONE = 0;
	/**
	 * Stored in sortType and in the memento; the sorter itself is chosen through the tags passed
	 * to sortItems.
	 */
	final int SORT_TYPE_PID = 1;
	final int SORT_TYPE_NAME = 2;

	/**
	 * Group types
	 */
	final int GROUP_TYPE_NONE = 0;
	/**
	 * Stored in groupType; the content provider receives the mask passed to groupItems instead.
	 */
	final int GROUP_TYPE_PID = 1;

	/**
	 * Style of grouping. Default is GROUP_TYPE_NONE;
	 */
	int groupType = GROUP_TYPE_NONE;

	/**
	 * Style of Sorting
	 */
	int sortType = SORT_TYPE_NONE;

	/**
	 * Supplies the icon, text and colour for each tree element by its type: 0 is a target, 1 a
	 * process and 2 a thread. It registers with the update controller on construction and must be
	 * disposed to release its three colours and unregister.
	 */
	static class PidTreeLabelProvider extends LabelProvider implements
			IColorProvider, IUpdateControlListener {

		/**
		 * Caches decorated images, so the same overlay descriptor yields one shared image rather
		 * than a new one on each call.
		 */
		private ImageDescriptorRegistry fRegistry;
		Color black;
		Color gray;
		Color red;
		final TargetView view;

		public PidTreeLabelProvider(TargetView view) {
			this.view = view;
			fRegistry = TargetUIPlugin.getImageDescriptorRegistry();
			black = new Color(null, 0, 0, 0);
			gray = new Color(null, 128, 128, 128);
			red = new Color(null, 255, 0, 0);
			IUpdateControl controller = TargetCorePlugin.getDefault()
					.getController();
			controller.addUpdateControlListener(this);
		}

		/**
		 * Return the image for each object.
		 */
		public Image getImage(Object element) {

			if (element instanceof ITargetElement) {
				ITargetElement tElem = (ITargetElement) element;
				// A target that is not alive gets the target icon with overlay flag 2, and a
				// process with any failed refresh key gets the process icon with overlay flag 1.
				// Other element types fall through to the default, which gives no image.
				if (tElem.getType() == 0) {
					// is target running or not.
					if (SystemHelper.isAlive((ITargetElement) element)) {
						return TargetImages
								.getImage("IMAGE_TARGET");
					} else {
						ImageDescriptor desc = TargetImages
								.getImageDescriptor("IMAGE_TARGET");
						return fRegistry.get(new TargetImageDescriptor(desc,
								2, null));
					}
				} else if (tElem.getType() == 1) {
					// flag if there are problems with data collection.
					if (tElem.getFailedRefreshKeys().length == 0) {
						return TargetImages
								.getImage("IMAGE_PROCESS");
					} else {
						ImageDescriptor desc = TargetImages
								.getImageDescriptor("IMAGE_PROCESS");
						return fRegistry.get(new TargetImageDescriptor(desc,
								1, null));
					}
				}
			}
			return super.getImage(element);
		}

		public String getText(Object element) {
			if (element instanceof ITargetElement
					&& ((ITargetElement) element).getType() == 0) {
				ITargetElement system = (ITargetElement) element;
				// If either name is null the text is "??". A dead target marks its host as not
				// connected: source "s" with host "h" reads "s (h not-connected)", and with an
				// empty host it reads "s (not-connected)".
				String srcname = SystemHelper.getSourceName(system);
				String hostname = SystemHelper.getHostName(system);
				if ((srcname == null) || (hostname == null))
					return "??";
				if (!SystemHelper.isAlive(system)) {
					if (hostname.length() == 0) {
						hostname = "not-connected";
					} else {
						hostname = hostname + " not-connected";
					}
				}
				return srcname + " (" + hostname + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			} else if (element instanceof ITargetElement
					&& ((ITargetElement) element).getType() == 1) {
				ITargetElement process = (ITargetElement) element;
				// Processes read as short name and pid, for example "name (42)"; threads read as
				// "Thread" followed by their id.
				return ProcessHelper.getShortName(process) + " ("
						+ ProcessHelper.getPid(process) + ")";
			} else if (element instanceof ITargetElement
					&& ((ITargetElement) element).getType() == 2) {
				ITargetElement thread = (ITargetElement) element;
				return "Thread " + ThreadHelper.getTid(thread);
			} else {
				return "??"; //$NON-NLS-1$
			}
		}

		/**
		 * Change the colour of the text in the tree. Items whose refresh
		 * failed are red, stale items are grey.
		 */
		public Color getForeground(Object element) {
			if (element instanceof ITargetElement) {
				ITargetElement tElem = (ITargetElement) element;
				// A failed refresh takes precedence, so an element that is both failed and stale
				// is shown red.
				if (tElem.getFailedRefreshKeys().length > 0) {
					return red;
				} else if (tElem.isStale()) {
					return gray;
				}
			}
			return black;
		}

		public Color getBackground(Object element) {
			// Null leaves the tree's default background.
			return null;
		}

		/**
		 * The colours created in the constructor are owned here and freed once. The listener is
		 * removed so the controller stops calling a disposed provider.
		 */
		public void dispose() {
			super.dispose();
			black.dispose();
			gray.dispose();
			red.dispose();
			IUpdateControl controller = TargetCorePlugin.getDefault()
					.getController();
			controller.removeUpdateControlListener(this);
		}

		public void registeredKeysChanged(boolean updateIntervalOnly) {
		}

		/**
		 * Refresh notices can arrive off the UI thread, so the label change is posted to the
		 * display thread. Firing it for just this element makes the viewer recompute that
		 * element's icon, text and colour.
		 */
		public void dataRefreshNotify(final IDataKey key,
				final ITargetElement element, boolean failed) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					fireLabelProviderChanged(new LabelProviderChangedEvent(
							PidTreeLabelProvider.this, element));
				}
			});
		}

		public void automaticRefreshPossible() {
		}
	}

	protected PropertyDialogAction propertyDialogAction;
	// Composite description
	Composite parentPane;
	// Content provider
	NewTargetTreeContentProvider contentProvider;
	// tree for the pids
	TreeViewer targetTreeViewer;
	Label flbl_status;
	// helper class for adding new targets.
	NewTargetAction addTargetAction;

	Action pidSortAction;
	Action nameSortAction;
	Action noSortAction;
	Action pidGroupAction;
	Action noGroupAction;

	Action autoRefreshToggle;
	Action setRefreshInterval;
	Action setTimeoutInterval;

	int refreshRate = 5;
	boolean manualRefresh = false;

	/**
	 * Runs on the view's Timer thread after the 500 ms delay; when the refresh interval is zero or
	 * less it does nothing and no refresh is scheduled.
	 */
	static class DelayedRunnableTask extends TimerTask {

		final TargetView view; // view associated with this timer

		DelayedRunnableTask(TargetView view) {
			this.view = view;
		}

		public void run() {
			if (view.getRefreshInterval() > 0) {
				view.autoSchedule();
			}
		}

	}

	/**
	 * Synchronized on the view so it cannot interleave with the toggle's stop path, which runs on
	 * the UI thread. It first re-issues the previous keys and elements with interval 0, the same
	 * call the toggle uses to stop automatic refresh. It then records the registered keys and the
	 * selected elements as the new previous set and schedules them at the refresh interval;
	 * recording them before the reset call would lose the old set.
	 */
	protected synchronized void autoSchedule() {
		if (!autoRefresh) {
			return;
		}
		controller.scheduleRefresh(0, previouslyScheduled, oldElements);
		IDataKey[] registeredKeys = controller.getRegisteredDataKeys();
		previouslyScheduled = registeredKeys;
		oldElements = elements;
		controller.scheduleRefresh(getRefreshInterval(), registeredKeys,
				elements);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// The tree is never created when the license check fails, so it may be null here.
		if (targetTreeViewer != null) {
			targetTreeViewer.getControl().setFocus();
		}
	}

	public void createPartControl(Composite parent) {

		// The selection listener and the process data key are registered before the license check,
		// so both happen even when the view only shows the no-license block and returns early.
		registerSelectionListener();
		IDataKey[] keys = new IDataKey[] { IDataKeyList.sysProcesses, };
		TargetCorePlugin.getDefault().getController().register(keys);

		// ensure license is valid
		if (!QNXLicenseCheck.isValid(parent.getShell())) {
			QNXLicenseCheck.createNoLicensingBlock(parent);
			return;
		}

		ITargetRegistry registry = TargetCorePlugin.getDefault()
				.getTargetRegistry();

		// create the main form composite,
		parentPane = parent;
		// One column with no margins lets the tree fill the whole view.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);

		GridData gd;

		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.verticalSpan = 2;
		targetTreeViewer = new TreeViewer(parent, SWT.MULTI);
		targetTreeViewer.getTree().setLayoutData(gd);
		NewTargetTreeContentProvider content = new NewTargetTreeContentProvider(
				3);
		// The label provider registers its own controller listener in its constructor.
		targetTreeViewer.setLabelProvider(new PidTreeLabelProvider(this));
		targetTreeViewer.setContentProvider(content);
		targetTreeViewer.setInput(registry);
		// The controller is kept for autoSchedule and the refresh toggle, and adding this view as
		// a listener lets the controller call automaticRefreshPossible.
		controller = TargetCorePlugin.getDefault().getController();
		controller.addUpdateControlListener(this);
		// Actions are created after the viewer because replaying the saved sort and group choices
		// touches the tree. They come before the context menu because its listener adds
		// addTargetAction and propertyDialogAction, which are created at the end of
		// createInternalActions.
		createInternalActions();
		registerExtensionEvents();
	}

	public void dispose() {
		// Uses the same part id as registerSelectionListener. Cancelling the timer stops a pending
		// delayed task from running after the view is gone, and the controller is null when the
		// license check ended createPartControl early.
		getSite().getPage().removeSelectionListener(
				"com.alrarix.tools.ide.target.internal.ui.targetview", this);
		refreshTimer.cancel();
		if (controller != null) {
			controller.removeUpdateControlListener(this);
		}
		super.dispose();
	}

	public void init(IViewSite site, IMemento memento)
			throws PartInitException {
		super.init(site, memento);
		// Keys absent from the memento leave the field defaults in place. Booleans are stored as
		// integers, and any nonzero value means true.
		if (memento != null) {

			if (refreshRate <= 0) {
				refreshRate = 5;
			}
			Integer integer;
			if ((integer = memento.getInteger(TAG_REVERSE_SORT)) != null) {
				reverseSort = (integer.intValue() == 0) ? false : true;
			}
			if ((integer = memento.getInteger(TAG_GROUP_TYPE)) != null) {
				groupType = integer.intValue();
			}
			if ((integer = memento.getInteger(TAG_SORT_TYPE)) != null) {
				sortType = integer.intValue();
			}
			if ((integer = memento.getInteger(AUTO_REFRESH)) != null) {
				autoRefresh = (integer.intValue() == 0) ? false : true;
			}
			if ((integer = memento.getInteger(TIMEOUT)) != null) {
				timeout = integer.intValue();
			}
			if ((integer = memento.getInteger(REFRESH_INTERVAL)) != null) {
				refreshInterval = integer.intValue();
			}
		}
	}

	public void saveState(IMemento memento) {
		// Writes booleans as 1 or 0 to match how init reads them.
		memento.putInteger(TAG_REVERSE_SORT, reverseSort ? 1 : 0);
		memento.putInteger(TAG_GROUP_TYPE, groupType);
		memento.putInteger(TAG_SORT_TYPE, sortType);
		memento.putInteger(TIMEOUT, timeout);
		memento.putInteger(REFRESH_INTERVAL, refreshInterval);
		memento.putInteger(AUTO_REFRESH, autoRefresh ? 1 : 0);
	}

	private void registerExtensionEvents() {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied and rebuilt each time it is shown, so the property action is offered
		// only when it suits the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				mgr.add(addTargetAction);
				// The named separators are slots where contributions registered through
				// registerContextMenu are placed.
				mgr.add(new Separator("TargetViewInsertion"));
				mgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
				mgr.add(new Separator("additions-end"));
				if (propertyDialogAction.isApplicableForSelection()) {
					mgr.add(propertyDialogAction);
				}
			}
		});
		Menu menu = menuMgr.createContextMenu(targetTreeViewer.getControl());
		targetTreeViewer.getControl().setMenu(menu);
		// register any additional context menu actions
		getSite().registerContextMenu(menuMgr, targetTreeViewer);
		// Publishes the tree selection to the workbench selection service.
		getSite().setSelectionProvider(targetTreeViewer);
	}

	/**
	 * Load up the action menu items
	 */
	private void createInternalActions() {
		final IMenuManager mmgr = getViewSite().getActionBars()
				.getMenuManager();
		final IToolBarManager tbmgr = getViewSite().getActionBars()
				.getToolBarManager();

		// The action reads its own checked state, so the flag follows the toolbar toggle.
		// reverseSort() does nothing while no ProcessViewerSorter is installed, but the stored
		// flag is used when a sorter is next created.
		final Action reverseSortAction = new Action("Reverse sort") {
			public void run() {
				reverseSort = isChecked();
				reverseSort();
			}
		};

		reverseSortAction.setToolTipText("Reverse sort");
		reverseSortAction.setChecked(reverseSort);
		reverseSortAction.setImageDescriptor(TargetImages
				.getImageDescriptor("IMAGE_REVERSE"));
		tbmgr.add(reverseSortAction);

		/**
		 * This tool button enables and disables the automatic refresh. It does
		 * not change the interval of the refresh. It can therefore effectively
		 * modify all automatic refresh targets and set them to manual.
		 */
		autoRefreshToggle = new Action("Refresh Automatically") { //$NON-NLS-1$
			// Turning refresh off cancels the pending delayed task and, under the same lock as
			// autoSchedule, re-issues the previously scheduled keys and elements with interval 0.
			// Turning it on restarts the 500 ms delay through automaticRefreshPossible.
			public void run() {
				autoRefresh = !autoRefresh;
				autoRefreshToggle.setChecked(autoRefresh);
				if (autoRefresh == false) {
					synchronized (TargetView.this) {
						if (delayTask != null) {
							delayTask.cancel();
						}
						controller
								.scheduleRefresh(0, previouslyScheduled,
										oldElements);
					}
				} else {
					automaticRefreshPossible();
				}
			}
		};
		autoRefreshToggle.setToolTipText("Automatic Refresh");
		autoRefreshToggle.setChecked(reverseSort);
		autoRefreshToggle.setImageDescriptor(TargetImages
				.getImageDescriptor("IMAGE_AUTO_REFRESH"));
		autoRefreshToggle.setChecked(autoRefresh);
		tbmgr.add(autoRefreshToggle);

		// Group submenu
		final MenuManager groupmenu = new MenuManager("Group");
		mmgr.add(groupmenu);
		// none
		noGroupAction = new Action("None") {
			public void run() {
				groupType = GROUP_TYPE_NONE;
				toggleGroup(noGroupAction);
				groupItems(GROUP_TYPE_NONE);
			}
		};
		noGroupAction.setChecked(groupType == GROUP_TYPE_NONE);
		groupmenu.add(noGroupAction);
		// pid
		pidGroupAction = new Action("by PID Family") {
			public void run() {
				groupType = GROUP_TYPE_PID;
				toggleGroup(pidGroupAction);
				groupItems(256);
			}
		};
		pidGroupAction.setChecked(groupType == GROUP_TYPE_PID);
		groupmenu.add(pidGroupAction);

		// sort submenu
		final MenuManager sortmenu = new MenuManager("Sort");
		mmgr.add(sortmenu);
		// none
		noSortAction = new Action("None") {
			public void run() {
				sortType = SORT_TYPE_NONE;
				reverseSortAction.setEnabled(false);
				toggleSorter(noSortAction);
				sortNone();
			}
		};
		noSortAction.setChecked(sortType == SORT_TYPE_NONE);
		sortmenu.add(noSortAction);
		// pid
		pidSortAction = new Action("by PID") {
			public void run() {
				sortType = SORT_TYPE_PID;
				reverseSortAction.setEnabled(true);
				toggleSorter(pidSortAction);
				sortItems(51);
			}
		};
		pidSortAction.setChecked(sortType == SORT_TYPE_PID);
		sortmenu.add(pidSortAction);
		// name
		nameSortAction = new Action("by Name") {
			public void run() {
				sortType = SORT_TYPE_NAME;
				reverseSortAction.setEnabled(true);
				toggleSorter(nameSortAction);
				sortItems(53);
			}
		};
		nameSortAction.setChecked(sortType == SORT_TYPE_NAME);
		sortmenu.add(nameSortAction);

		// refresh submenu
		final MenuManager refreshMenu = new MenuManager("Refresh");
		mmgr.add(refreshMenu);
		// set timeout value.
		setTimeoutInterval = new Action("Set Timeout") {
			public void run() {
				// The validator keeps OK disabled for invalid text, and getValue is null when the
				// dialog is cancelled, so parseInt only ever sees a positive integer.
				InputDialog id = new InputDialog(parentPane.getShell(),
						"Timeout",
						"Enter the time after which data should be considered stale",
						String.valueOf(getTimeout()), new IntValidator());
				id.open();
				String value = id.getValue();
				if (value != null)
					setTimeout(java.lang.Integer.parseInt(value));
			}
		};
		// set refresh interval
		setRefreshInterval = new Action("Set Refresh Interval") {
			public void run() {
				InputDialog id = new InputDialog(parentPane.getShell(),
						"Refresh Interval",
						"How often should automatic refreshes take place",
						String.valueOf(getRefreshInterval()), new IntValidator());
				id.open();
				String value = id.getValue();
				if (value != null) {
					setRefreshInterval(java.lang.Integer.parseInt(value));
				}
				// The delayed task is restarted even when the dialog was cancelled, and the next
				// autoSchedule reads the interval as it now stands.
				if (autoRefresh) {
					automaticRefreshPossible();
				}
			}
		};

		refreshMenu.add(setRefreshInterval);
		refreshMenu.add(setTimeoutInterval);

		/**
		 * If any of these items were enabled, previously then run the
		 * corresponding task to reactivate them.
		 */

		if (reverseSortAction.isChecked())
			reverseSortAction.run();

		// The check states were set from fields restored in init, so running the checked actions
		// re-applies the saved choices to the tree. Reverse sort runs first and only stores its
		// flag, because no sorter exists yet; the sort action then builds its sorter with that
		// flag.
		if (noGroupAction.isChecked())
			noGroupAction.run();
		else if (pidGroupAction.isChecked())
			pidGroupAction.run();

		if (noSortAction.isChecked())
			noSortAction.run();
		else if (pidSortAction.isChecked())
			pidSortAction.run();
		else if (nameSortAction.isChecked()) nameSortAction.run();

		// These are created after the replay; the context menu listener uses both, so they must
		// exist before the menu is first shown.
		addTargetAction = new NewTargetAction(getViewSite().getShell(),
				"Add New Target");
		propertyDialogAction = new PropertyDialogAction(getViewSite()
				.getShell(), targetTreeViewer);
	}

	/**
	 * Unchecks all three and then checks the chosen one, so the menu behaves as a single choice.
	 */
	protected void toggleSorter(Action a) {
		nameSortAction.setChecked(false);
		pidSortAction.setChecked(false);
		noSortAction.setChecked(false);
		a.setChecked(true);
	}

	protected void sortItems(int tag) {
		ViewerSorter sorter = targetTreeViewer.getSorter();
		// With no ProcessViewerSorter installed, for example after sortNone, a new one is built
		// with the tag and the current reverse flag, and setSorter refreshes the viewer itself.
		// Otherwise the existing sorter is retagged, keeping its reverse state, and the tree is
		// refreshed.
		if (!(sorter instanceof ProcessViewerSorter)) {
			ProcessViewerSorter nsorter = new ProcessViewerSorter();
			nsorter.setTag(tag);
			nsorter.setReversed(reverseSort);
			targetTreeViewer.setSorter(nsorter);
			return;
		}
		((ProcessViewerSorter) sorter).setTag(tag);
		targetTreeViewer.refresh();
	}

	protected void sortNone() {
		targetTreeViewer.setSorter(null);
		targetTreeViewer.refresh();
	}

	protected void toggleGroup(Action a) {
		pidGroupAction.setChecked(false);
		noGroupAction.setChecked(false);
		a.setChecked(true);
	}

	protected void groupItems(int group_mask) {
		IContentProvider provider = targetTreeViewer.getContentProvider();
		// Any other content provider leaves grouping unchanged.
		if (!(provider instanceof NewTargetTreeContentProvider))
			return;
		((NewTargetTreeContentProvider) provider).setGroup(group_mask);
		targetTreeViewer.refresh();
	}

	protected void reverseSort() {
		ViewerSorter sorter = targetTreeViewer.getSorter();
		if (!(sorter instanceof ProcessViewerSorter))
			return;
		((ProcessViewerSorter) sorter).setReversed(reverseSort);
		targetTreeViewer.refresh();
	}

	/**
	 * Runs r synchronously on the control's UI thread and does nothing when the control or its
	 * display is gone. The check is repeated inside because the control can be disposed before the
	 * posted runnable executes.
	 */
	void safe_run(final Control control_ref, final Runnable r) {
		if (control_ref == null || control_ref.isDisposed())
			return;
		Display display = control_ref.getDisplay();
		if (display == null || display.isDisposed())
			return;
		display.syncExec(new Runnable() {
			public void run() {
				if (control_ref != null && !control_ref.isDisposed())
					r.run();
			}
		});
	}

	IUpdateControl controller;
	/**
	 * Both start empty, so the first autoSchedule's reset call names no keys or elements.
	 */
	IDataKey[] previouslyScheduled = new IDataKey[0];
	ITargetElement[] oldElements = new ITargetElement[0];

	/**
	 * The target elements of the current selection; null until a selection made only of target
	 * elements arrives.
	 */
	private ITargetElement elements[];

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (!(selection instanceof IStructuredSelection))
			return;
		// On an empty selection, select the target that owns the element
		// last scheduled for refresh.
		if (selection.isEmpty() && oldElements != null
				&& oldElements.length > 0 && oldElements[0] != null) {
			// For a process the owner comes from ProcessHelper.getSystem, and a thread goes
			// through its process first. For any other type system stays null and nothing is
			// selected.
			ITargetElement system = null;
			if (oldElements[0].getType() == 1) {
				system = ProcessHelper.getSystem(oldElements[0]);
			} else if (oldElements[0].getType() == 2) {
				system = ProcessHelper.getSystem(ThreadHelper
						.getProcess(oldElements[0]));
			}
			if (system != null) {
				targetTreeViewer.setSelection(new StructuredSelection(system));
			}
		}
		// Grab the various targets that are selected in alternate views.
		Object[] selected = ((IStructuredSelection) selection).toArray();
		// This local shadows the oldElements field; it keeps the previous selection for restoring
		// and for the change test.
		ITargetElement[] oldElements = elements;

		// fill into the list of elements
		elements = new ITargetElement[selected.length];
		for (int i = 0; i < selected.length; i++) {
			// A selection holding anything that is not a target element is ignored as a whole: the
			// previous list is put back and no refresh is rescheduled. An empty selection yields a
			// zero-length list.
			if (!(selected[i] instanceof ITargetElement)) {
				elements = oldElements;
				return;
			}
			elements[i] = (ITargetElement) selected[i];
		}
		// collect the distinct element types of the selection
		ArrayList typeList = new ArrayList();
		for (int i = 0; i < elements.length; i++) {
			Integer temp = new Integer(elements[i].getType());
			if (!typeList.contains(temp)) {
				typeList.add(temp);
			}
		}
		// If using automatic refresh then reschedule the refresh.
		if (listChanged(elements, oldElements) && autoRefresh) {
			// Cancelling the pending task before scheduling a fresh one collapses quick selection
			// changes into one refresh. Picking A and then B within 300 ms runs autoSchedule once,
			// 500 ms after B.
			if (delayTask != null) {
				delayTask.cancel();
			}
			delayTask = new DelayedRunnableTask(this);
			refreshTimer.schedule(delayTask, 500);
		}
	}

	/**
	 * Register this view with the selection service.
	 */
	private void registerSelectionListener() {

		// Listens to selections from the part with this id. If that view is already open with a
		// selection provider, its current selection is fed in straight away, so the element list
		// is filled before the first change event.
		IViewSite site = getViewSite();
		ISelectionListener listener = this;
		IViewPart part = site.getPage().findView(
				"com.alrarix.tools.ide.target.internal.ui.targetview");
		site.getPage().addSelectionListener(
				"com.alrarix.tools.ide.target.internal.ui.targetview", listener);
		if ((part != null) && (part.getViewSite().getSelectionProvider() != null)) {
			listener.selectionChanged(null, part.getViewSite()
					.getSelectionProvider().getSelection());
		}
	}

	private static final String TIMEOUT = "timeout";
	private static final String REFRESH_INTERVAL = "refresh_interval";
	private static final String AUTO_REFRESH = "auto_refresh";
	/**
	 * The one pending delayed task, cancelled whenever it is replaced; refreshTimer owns a
	 * background thread for the life of the view and is cancelled in dispose.
	 */
	private DelayedRunnableTask delayTask;
	private Timer refreshTimer = new Timer();

	/**
	 * The view ignores these notices; per-element repainting is done by the label provider's own
	 * listener.
	 */
	public void registeredKeysChanged(boolean updateIntervalOnly) {
	}

	public void dataRefreshNotify(final IDataKey key,
			final ITargetElement element, boolean failed) {
	}

	/**
	 * Called by the controller and by the refresh actions. It restarts the 500 ms delay so that
	 * autoSchedule runs once after the latest call; when automatic refresh is off it only cancels
	 * the pending task.
	 */
	public void automaticRefreshPossible() {
		if (delayTask != null) {
			delayTask.cancel();
		}
		if (autoRefresh) {
			delayTask = new DelayedRunnableTask(this);
			refreshTimer.schedule(delayTask, 500);
		}
	}

	/**
	 * Order-sensitive equality test: two nulls give false, one null or differing lengths give
	 * true, and otherwise the first unequal pair gives true. For [a, b] against [b, a] it returns
	 * true. It calls equals on the second array's entries, so those must not be null when the
	 * lengths match.
	 */
	public boolean listChanged(Object[] oldElements, Object elements[]) {
		if (oldElements == null && elements == null) {
			return false;
		}
		if (oldElements != null && elements != null) {
			if (oldElements.length == elements.length) {
				for (int i = 0; i < elements.length; i++) {
					if (!elements[i].equals(oldElements[i])) {
						return true;
					}
				}
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Both start at 5. The setters store any value and only the dialogs' validator rejects values
	 * below 1; an interval of 0 or less stops DelayedRunnableTask from scheduling.
	 */
	int timeout = 5;
	int refreshInterval = 5;

	public void setRefreshInterval(int interval) {
		refreshInterval = interval;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}
}
