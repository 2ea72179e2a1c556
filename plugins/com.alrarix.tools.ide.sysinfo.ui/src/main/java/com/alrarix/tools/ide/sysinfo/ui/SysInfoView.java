package com.alrarix.tools.ide.sysinfo.ui;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetEventListener;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.IUpdateController;
import com.alrarix.tools.ide.target.core.model.IUpdateSite;
import com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.TargetEvent;
import com.alrarix.tools.ide.target.ui.ITargetUIConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * SysInfoView is the base class used for rapid development of system information views.
 * 
 *
 */
public abstract class SysInfoView extends ViewPart {
	// this is a constant id that is queried for to ensure the Navigator view is visible
	public static String targetViewID = "com.alrarix.tools.ide.target.internal.ui.targetview"; //$NON-NLS-1$
	
	// the message to show on the view if no target is being viewed
	private Label viewMessage;
	// the state if this view is registered as a participant
	private boolean isParticipant = false;
	// The selection listener currently registered for this view
	private ISelectionListener selectionListener;
	// a listener on the pages parent to track this views parent and target view visibility
	private SysInfoPartListner partListener;
	// A contained class used to relay update states to the message site
	private UpdateParticipant[] participant = new UpdateParticipant[]{
			new UpdateParticipant(ITargetUIConstants.TARGET_VIEW_CONTROLLER_SITE_ID),
			new UpdateParticipant(ITargetUIConstants.HISTORY_VIEW_CONTROLLER_SITE_ID)
	};
	/**
	 * Controls the visibility of every control in the view in showViewMessage. It becomes true on
	 * the first structured selection and nothing shown resets it.
	 */
	private boolean hasData = false;
	 public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
	/**
	 * This is the generic event listener that will be hooked to the event list
	 * to listen for events related to this view. When an event appears,
	 * updateDisplay will be called.
	 */
	private ITargetEventListener listener = new ITargetEventListener() {
		// Target events arrive off the UI thread. They are forwarded through asyncRun so
		// updateDisplay always runs on the UI thread, in array order. Event kinds other than 1, 2
		// and 3 are ignored.
		public void handleTargetEvents(final TargetEvent[] events) {
			SWTSync.asyncRun(getSite().getShell(), new Runnable() {
				public void run() {
					for (int i = 0; i < events.length; i++) {
						switch (events[i].getKind()) {
						// element added
						case 1:
							updateDisplay(events[i].getElement(), events[i]
									.getDataKey(), events[i].getRefreshIndex(),
									false, true);
							break;
						// element removed
						case 2:
							updateDisplay(events[i].getElement(), events[i]
									.getDataKey(), events[i].getRefreshIndex(),
									true, false);
							break;
						// element changed
						case 3:
							updateDisplay(events[i].getElement(), events[i]
									.getDataKey(), events[i].getRefreshIndex(),
									false, false);
							break;
						}
					}
				}
			});
		}
	};
	
	/**
	 * SysInfoPartListner is used to track certain part events and states.
	 * 
	 * 
	 */
	private class SysInfoPartListner implements IPartListener2 {

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partVisible(IWorkbenchPartReference partRef) {
			// if this is the view being shown, register the update site
			if (getPartName().equals(partRef.getPartName())) {
				// Parts are matched by name, not id. Listeners, update participants and selection
				// tracking exist only while the view is visible.
				activate();
			}
			// if the View Navigator view was displayed check its state
			if (targetViewID.equals(partRef.getId()))
				checkTargetNavigatorView();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partActivated(IWorkbenchPartReference partRef) {
			// if this is the view being activated, update the message
			if (getPartName().equals(partRef.getPartName())) {
				IStatusLineManager manager = getViewSite().getActionBars()
						.getStatusLineManager();
				manager.setMessage(getMessage());
			}
		}

		/* We don't care about these interface methods. */
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}
		public void partClosed(IWorkbenchPartReference partRef) {
		}
		public void partDeactivated(IWorkbenchPartReference partRef) {
		}
		public void partOpened(IWorkbenchPartReference partRef) {
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partHidden(IWorkbenchPartReference partRef) {
			// if this is the view being hidden, set the view inactive
			if (getPartName().equals(partRef.getPartName())) {
				// Hiding the view unregisters everything activate added, so a hidden view is not
				// polled.
				deactivate();
			}
			// if the View Navigator view was hidden check its state
			if (targetViewID.equals(partRef.getId()))
				checkTargetNavigatorView();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partInputChanged(IWorkbenchPartReference partRef) {
		}
	}

	/**
	 * SysInfoSelectionListener is used for this view to track changes in the objects
	 * being selected to show information for.
	 *
	 */
	private class SysInfoSelectionListener implements ISelectionListener {
		/**
		 * Only structured selections are handled, and non-target elements are filtered out. A
		 * structured selection with no target elements still sets hasData and refreshes the
		 * message, but the subclass is not notified.
		 */
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			if (selection instanceof IStructuredSelection) {
				ArrayList elements = new ArrayList();
				Iterator it = ((IStructuredSelection) selection).iterator();
				while (it.hasNext()) {
					Object o = it.next();
					if (o instanceof ITargetElement) {
						elements.add(o);
					}
				}
				if (elements.size() > 0) {
					// notify this view of the selection change
					sysViewTargetElementSelectionChanged((ITargetElement[]) elements.toArray(new ITargetElement[elements.size()]));
					// Called after the subclass has taken the new selection, so the description
					// names the new elements.
					setContentDescription(getMessage());
				}
				// set that the view has data
				setHasData(true);
				// display the message or data
				checkTargetNavigatorView();
			}
		}
	}

	/**
	 * UpdateParticipant enables the relay of update states and events to this view,
	 * and the information in the view to the message site contribution item.
	 * 
	 * 
	 */
	private class UpdateParticipant implements IUpdateSiteParticipant {

		// The key value that identifies the message site
		private final String siteID;

		/**
		 * One participant per update site. The view registers both, so each site relays the same
		 * elements and keys.
		 */
		public UpdateParticipant(String siteID) {
			this.siteID = siteID;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant#getElements()
		 */
		public ITargetDataElement[] getElements() {
			return SysInfoView.this.getElements();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant#getKeys()
		 */
		public DataKey[] getKeys() {
			return SysInfoView.this.getKeys();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant#getParticipantName()
		 */
		public String getParticipantName() {
			return SysInfoView.this.getPartName();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant#getSiteID()
		 */
		public String getSiteID() {
			return siteID;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant#refreshAborted(com.alrarix.tools.ide.target.core.model.IRefreshRequest)
		 */
		public void refreshAborted(IRefreshRequest request) {
			SysInfoView.this.refreshAborted(request);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant#refreshFailed(com.alrarix.tools.ide.target.core.model.IRefreshRequest,
		 *      java.lang.String)
		 */
		public void refreshFailed(IRefreshRequest request, String reason) {
			SysInfoView.this.refreshFailed(request, reason);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant#refreshed(com.alrarix.tools.ide.target.core.model.IRefreshRequest)
		 */
		public void refreshed(IRefreshRequest request) {
			SysInfoView.this.refreshed(request);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant#targetRefreshComplete(com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest)
		 */
		public void targetRefreshComplete(ITargetRefreshRequest request) {
			SysInfoView.this.targetRefreshComplete(request);
		}
	}

	/**
	 * Fills the view's pull down menu and tool bar.
	 */
	protected void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Subclasses should override. Defines the contributions to the pull down menu
	 * @param manager the menu manager
	 */
	protected void fillLocalPullDown(IMenuManager manager) {
	}
	
	/**
	 * Subclasses should override. Defines the contributions to the tool bar menu
	 * @param toolBar the menu manager
	 */
	protected void fillLocalToolBar(IToolBarManager toolBar) {
	}

	/**
	 * Notifies the update sites that this participant has changed.
	 */
	public void participantChanged() {
		// verify this view is visible and is an active update view
		if (getSite().getPage().isPartVisible(this) && isParticipant) {
			// Only a visible, registered view notifies its sites. A site that is null is skipped.
			for (int i = 0; i < participant.length; i++) {
				// get the controller for the participant's site
				IUpdateController controller = TargetCorePlugin.getDefault()
					.getUpdateMananger().getUpdateController(
						participant[i].getSiteID());
				IUpdateSite site = controller.getSite();
				// update the view
				if (site != null)
				site.updateParticpantChanged();
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite)
	 */
	public void init(IViewSite site) throws PartInitException {
		// The part listener is registered here, before any control exists, so the first
		// partVisible activates the view.
		super.init(site);
		registerPartListener();
	}

	/**
	 * Checks if the Navigator View is open in the active page
	 */
	public void checkTargetNavigatorView() {
		IWorkbenchWindow workbenchWindow = getSite().getWorkbenchWindow();
		if (workbenchWindow != null) {
			IWorkbenchPage activePage = workbenchWindow.getActivePage();
			if (activePage != null) {
				IViewReference targetViewRef = activePage.findViewReference(targetViewID);
				// show the message if the view is not open
				showViewMessage(targetViewRef == null);
			}
		}
	}
	
	/**
	 * If the Target View is not shown, show the message asking to show the View.
	 * @param show set true if the message is to be shown
	 */
	public void showViewMessage(boolean show) {
		// this is the top level controls.. make the data controls hidden
		Control[] children = viewMessage.getParent().getChildren();
		// Every child, including the message label, is first set to hasData. The label is then
		// adjusted: it is hidden only when the Target Navigator is open and data is present.
		// Otherwise it is shown.
		for (int i = 0; i < children.length; i++) {
			Control control = children[i];
			control.setVisible(hasData);
		}
		// resize the layout to the appropriate size
			GridData layoutData = (GridData) viewMessage.getLayoutData();
			if (show == false && hasData) {
				// A heightHint of 0 collapses the label's row in the GridLayout so the hidden
				// message takes no space. SWT.DEFAULT restores its natural height.
				layoutData.heightHint = 0;
				viewMessage.setVisible(false);
			} else {
				layoutData.heightHint = SWT.DEFAULT;
				viewMessage.setVisible(true);
			}
			viewMessage.getParent().layout();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
        // create the main composite
        parent.setLayout(new GridLayout());
        // create the control
		viewMessage = new Label(parent, 12);
		// The label starts hidden with zero height, and showViewMessage decides later. Subclasses
		// call this first so the label is the parent's first child.
		viewMessage.setText("Select an object in the Target Navigator to populate the view with live data");
		viewMessage.setVisible(false);
		viewMessage.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 0;
		viewMessage.setLayoutData(layoutData);
	}

	/**
	 * Registrates a part listener to this view
	 */
	protected void registerPartListener() {
		// Registers at most once, however often it is called.
		if (partListener == null) {
			partListener = new SysInfoPartListner();
			getSite().getPage().addPartListener(partListener);
		}
	}
	
	/**
	 * Removes the part listener from the system
	 */
	protected void deregisterPartListener() {
		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
			partListener = null;
		}
	}

	/** (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#dispose()
	 */
	public void dispose() {
		deregisterPartListener();
		super.dispose();
	}
	
	/**
	 * Provides a convenience method for subclasses to access the current theme color
	 * @param key the colors key value
	 * @return the color for the specific key value
	 */
	public static Color getColor(String key) {
		// Looks the color up in the current theme's color registry, which returns null for a key
		// it does not define.
		return PlatformUI.getWorkbench().getThemeManager()
		.getCurrentTheme().getColorRegistry().get(key);
	}

	/**
	 * This method is used to poll the target for currently loaded elements.
	 * @return If an empty array is returned no elements need be queried.
	 */
	public abstract ITargetDataElement[] getElements();

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant#targetRefreshComplete(com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest)
	 */
	public void targetRefreshComplete(final ITargetRefreshRequest request) {
		// Update-manager callbacks arrive off the UI thread. The description and the subclass hook
		// run on the UI thread.
		SWTSync.asyncRun(getSite().getShell(), new Runnable() {
			public void run() {
				// update the content description
				setContentDescription(getMessage());
				// notify view of cycle completion
				updateCycleComplete(request);
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant#refreshed(com.alrarix.tools.ide.target.core.model.IRefreshRequest)
	 */
	public void refreshed(IRefreshRequest request) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant#refreshAborted(com.alrarix.tools.ide.target.core.model.IRefreshRequest)
	 */
	public void refreshAborted(IRefreshRequest request) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant#refreshFailed(com.alrarix.tools.ide.target.core.model.IRefreshRequest, java.lang.String)
	 */
	public void refreshFailed(IRefreshRequest request, String reason) {
		
	}

	/**
	 * Describes the DataKeys that this view participants will listen to and respond with.
	 * @return The list of target data keys that this view participant listens to
	 */
	public abstract DataKey[] getKeys();

	/**
	 * Handle a target element selection
	 * @param selectedElements the selected target objects
	 */
	protected abstract void sysViewTargetElementSelectionChanged(ITargetElement[] selectedElements);
	
	/**
	 * This method is called to notify of a change in the target state.
	 * @param element the target element that changed
	 * @param key the datakey that changed
	 * @param index the target data element's current index state
	 * @param removed if the element was removed
	 * @param added if the elements was added
	 */
	public abstract void updateDisplay (ITargetDataElement element, DataKey key, IRefreshIndex index, boolean removed, boolean added);
	
	/**
	 * This method is called every time the target updates itself.
	 * @param request the refresh request data that describes what elements were updated
	 */
	public void updateCycleComplete(ITargetRefreshRequest request) {
		// nothing to do
	}

	/**
	 * Gets the message to set into the view contribution tip
	 * @return the names of the viewed elements with their last update times
	 */
	public String getMessage() {
		// get the elements composing this view
		ITargetDataElement[] elements = getElements();
		// Systems take priority: if any system element is present, process elements are left out.
		// The process format is name(pid), one space, then the update text, for example "shell(12)
		// - Last Updated:..." or "shell(12) No Data". The separators differ: "  ," between systems
		// and " ," between processes.
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		if (hasElementsType(elements, ITargetElement.TYPE_SYS)) {
			for (int i = 0; i < elements.length; i++) {
				if (elements[i].getType() == ITargetElement.TYPE_SYS) {
					if (first == false) sb.append("  ,"); //$NON-NLS-1$
					sb.append(elements[i].getName());
					sb.append(' ');
					sb.append(getEarliestLastUpdate(elements[i],getKeys()));
					first = false;
				}
			}
		} else if (hasElementsType(elements, ITargetElement.TYPE_PROC)) {
			for (int i = 0; i < elements.length; i++) {
				if (elements[i].getType() == ITargetElement.TYPE_PROC) {
					if (first == false) sb.append(" ,"); //$NON-NLS-1$
					sb.append(elements[i].getName());
					sb.append('(');
					sb.append(ProcessHelper.getPid(elements[i]));
					sb.append(')');
					sb.append(' ');
					sb.append(getEarliestLastUpdate(elements[i],getKeys()));
					first = false;
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Gets the earliest update time string
	 * @param element the target element that used to determine the times
	 * @param keys the keys used to update the information for. This method
	 * only looks at the keys set for the element.
	 * @return a string representating the last update time of the underlying keys
	 */
	private String getEarliestLastUpdate(ITargetDataElement element, DataKey[] keys) {
		// Long.MAX_VALUE means no refresh has been seen. The smallest time wins, so the message
		// reports the least recent data among the keys whose class matches the element or is
		// CLASS_ALL.
		long lastModified = Long.MAX_VALUE;
		String result;
		for (int i = 0; i < keys.length; i++) {
			if (element.getKeyClass() == keys[i].getKeyClass() ||
					keys[i].getKeyClass() == DataKey.CLASS_ALL) {
				IRefreshIndex lastRefresh = element.getCurrentIndex(keys[i]);
				if (lastRefresh != null) {
					if (lastModified > lastRefresh.getTime()) {
						lastModified = lastRefresh.getTime();
					}
				}
			}
		}
		if (lastModified == Long.MAX_VALUE) {
			result = "No Data"; //$NON-NLS-1$
		} else {
			// The pattern follows the Date.toString layout, in the default locale and time zone. A
			// new formatter is created per call because SimpleDateFormat is not thread-safe.
			SimpleDateFormat fmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
	    	result = fmt.format(new Date(lastModified));
			result = new StringBuilder(" - Last Updated:" ).append(result).toString(); //$NON-NLS-1$
		}
		return result;
	}
	
	/**
	 * Determines if the elements contain an element of the given type
	 * @param elements the elements to check
	 * @param type the type to search for
	 * @return true if the element array contains the type object, 
	 * otherwise false is returned
	 */
	private boolean hasElementsType(ITargetDataElement[] elements, String type) {
		for (int i = 0; i < elements.length; i++) {
			if (elements[i].getType() == type) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Active the view
	 */
	public void activate() {
		// the view is now active.. add the target event listeners
		// and the selection listeners
		isParticipant = true;
		// Order: the participant flag, the event listener, the update participants, then the
		// selection listener. The selection listener immediately replays the current selection
		// before the message check.
		TargetCorePlugin.getDefault().addTargetEventListener(listener);
		for (int i = 0; i < participant.length; i++) {
			TargetCorePlugin.getDefault().getUpdateMananger().addUpdateParticipant(participant[i]);
		}
		registerSelectionListener();
		checkTargetNavigatorView();
	}

	/**
	 * Deactivates the view
	 */
	public void deactivate() {
		// Reverses activate, so the view stops receiving events, refreshes and selections.
		isParticipant = false;
		for (int i = 0; i < participant.length; i++) {
			TargetCorePlugin.getDefault().getUpdateMananger().removeUpdateParticipant(participant[i]);
		}
		// the view is now inactive.. remove the target event listeners
		// and the selection listeners
		TargetCorePlugin.getDefault().removeTargetEventListener(listener);
		deregisterSelectionListener();
	}
	
	/**
	 * Registers the selection listener on the workbench window's
	 * selection service and passes it the current selection. Called by
	 * <code>activate()</code>.
	 */
	private void registerSelectionListener() {
		// The same listener instance is kept across activate and deactivate, so the remove call
		// matches the earlier add.
		if (selectionListener == null) {
			selectionListener = new SysInfoSelectionListener();
		}
		ISelectionService selService = getSite().getWorkbenchWindow().getSelectionService();
		selService.addPostSelectionListener(selectionListener);
		ISelection selection = selService.getSelection();
		// Replays the current selection so a view that has just been shown fills from whatever is
		// already selected. The part is passed as null, and the listener does not read it.
		selectionListener.selectionChanged(null, selection);
	}

	/**
	 * Removes the currently registered selection listener from the workbench
	 * window's selection service.
	 */
	private void deregisterSelectionListener() {
		ISelectionService selService = getSite().getWorkbenchWindow().getSelectionService();
		selService.removePostSelectionListener(selectionListener);
	}
}
