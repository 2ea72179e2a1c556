/*
 * Arranges up to four pane stacks side by side in a horizontal SashForm and routes editor
 * commands, context menus and pane-info changes to them. The constructor builds the sash and the
 * first stack. splitView adds further stacks, each sharing the pane info of the stack that was
 * active, and closeCurrentStack removes them again. A single index, activeStack, picks the stack
 * that zoom, createView, fillMenu and the selection methods act on; it is updated whenever a stack
 * is added or gains focus. As the listener of each stack's pane info, infoChanged copies changes
 * into the other locked stacks and republishes the time range selection to
 * ISelectionChangedListener clients.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.CloseStackAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.IFocusListener;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.StackedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ActionsManager;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.IPCToggleAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.LabelToggleAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.SplitDisplayAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ToggleAllLocksAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ToggleLockAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.TogglePaneTypeAction;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.xml.sax.SAXException;

/**
 * Pane stacks are kept as StackedPanesContainer objects in a raw list. New stacks always go to the
 * end, so the list index follows the order in which stacks were added.
 */
public class SplitedPanesContainer implements IPaneInfoListener, ISelectionProvider {

    /**
     * Every stack created here receives this same provider and the same event file.
     */
    protected ITraceEventProvider	eventProvider = null;
    protected SashForm				sashForm = null;
	/**
	 * The trace resource; it keys the initial-state property lookup and the element-state load for
	 * the first stack.
	 */
	protected IFile					eventFile = null;
	protected ArrayList				stackedContainerList = null;
	/**
	 * Index into stackedContainerList of the stack that receives commands. It is -1 only until the
	 * first stack is added, and any method that indexes the list with it would fail before then.
	 */
	protected int					activeStack = -1;
    /**
     * Raw list of ISelectionChangedListener; duplicates are kept, so a listener added twice is
     * notified twice.
     */
    protected ArrayList             selectionListeners = null;
    /**
     * Re-entrancy guard for infoChanged: it is true while changes are being copied into other
     * locked panes, so the nested notifications this triggers return at once.
     */
    protected boolean       infoPropagationDisable = false;


/**
 * Stores the provider and file, then builds the sash and its first stack; reflection and core
 * exceptions from creating that stack propagate to the caller.
 */
public SplitedPanesContainer(
	Composite		parent,
	ITraceEventProvider	eventProvider,
	IFile					eventFile)
		throws
		ClassNotFoundException,
		InstantiationException,
		IllegalAccessException,
		CoreException

{

    this.eventProvider = eventProvider;
    this.eventFile = eventFile;
    this.selectionListeners = new ArrayList(1);
    // Initial capacity equals the stack limit of four. Both lists must exist before
    // createSashFormCtrl runs, because it adds the first stack.
    this.stackedContainerList = new ArrayList(MAX_STACKED_VIEW_CONTAINER);
    createSashFormCtrl(parent);
}


/**
 * Creates a horizontal sash that grabs all space in the parent's grid cell, then adds a first
 * stack showing the pane named by the "Pane Name" entry of the resource's initial-state
 * properties.
 */
private void createSashFormCtrl(
    Composite       parent)
    throws
		ClassNotFoundException,
		InstantiationException,
		IllegalAccessException,
		CoreException

{

    sashForm = new SashForm(parent, SWT.HORIZONTAL);
    GridData sashData = new GridData(
    		GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL
			| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
    sashForm.setLayoutData(sashData);
    FillLayout fLayout = new FillLayout();
    fLayout.type = SWT.HORIZONTAL;
    sashForm.setLayout(fLayout);

    // the first stack shows the pane stored in the resource's initial state
    addStackedViewsContainer((String) SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.ResourceInitialState", eventFile).getPropertyData("Pane Name"));
}


      
/**
 *  Maximum number of stacked containers in the split display
 */
private static int MAX_STACKED_VIEW_CONTAINER = 4;

/**
 * Adds a stack showing the pane idOfView and makes it active. Once four stacks exist it returns
 * without doing anything, so a caller can only tell by activeStack whether a stack was added.
 * Example: with stacks at indexes 0 and 1, the new one lands at index 2 and activeStack becomes 2.
 */
protected void addStackedViewsContainer(
    String		idOfView)
    throws
		ClassNotFoundException,
		InstantiationException,
		IllegalAccessException,
		CoreException

{

    if ( stackedContainerList.size() < MAX_STACKED_VIEW_CONTAINER ) {

    	StackedPanesContainer   newContainer =
    		new StackedPanesContainer(
    			sashForm,
    			idOfView,
    			eventProvider,
    			eventFile);
        // Registering this container as a listener is what routes the stack's pane-info changes
        // into infoChanged.
        newContainer.getPaneInfo().addListener(this);

		/**
		 *  The states of every elements need to be loaded, only for the first splitted view 
		 */
        if (stackedContainerList.size() == 0){
	    	// Element states are read from the event file for the first stack only. XML parser and
	    	// I/O failures are swallowed, so the stack is still added with whatever states it had
	    	// before loading.
	    	try {
    			newContainer.getPaneInfo().getElementsStates().load(eventFile);
	    	}
	    	catch (SAXException e) {}
	    	catch (java.io.IOException e) {}
	    	catch (javax.xml.parsers.ParserConfigurationException e) {}
	    	catch (javax.xml.parsers.FactoryConfigurationError e) {}
	    }

       // Added before the menu and focus steps below, which loop over the list and must include
       // the new stack; setMenu then reattaches the sash's menu to every stack, the new one
       // included.
       stackedContainerList.add(newContainer);
        // refresh the container
        sashForm.layout(true);

        // must transmit the menu to the new ones
        setMenu(sashForm.getMenu());
        // when a stack get focus we unfocus the ones which was on focus before
        newContainer.setFocusListener(
                new IFocusListener() {
                    // The stack that gained focus becomes activeStack, and every other stack gets
                    // setFocus(false).
                    public void gotFocus(StackedPanesContainer stackedPaneControl) {
                        for (int i=0; i < stackedContainerList.size(); i++){
                            if  (stackedContainerList.get(i) == stackedPaneControl)
                                activeStack = i;
                            else {
                                ((StackedPanesContainer)stackedContainerList.get(i)).setFocus(false);
                            }
                        }
                    }
                }
        );
        // give the focus to the new added (unfocus the other)
        for (int i=0; i < stackedContainerList.size(); i++){
            // The same pass runs once for the new stack, so it becomes active without waiting for
            // a focus event and the others are unfocused.
            if  (stackedContainerList.get(i) == newContainer)
                activeStack = i;
            else {
                ((StackedPanesContainer)stackedContainerList.get(i)).setFocus(false);
            }
        }
    }
}


/**
 * Attaches the context menu to the sash and to every existing stack; addStackedViewsContainer
 * calls this again so that stacks created later get the same menu.
 */
public void setMenu(
		Menu		menu)
{
    sashForm.setMenu(menu);
    // for all of them                                                    
    for (int i=0; i < stackedContainerList.size(); i++)
    	((StackedPanesContainer)stackedContainerList.get(i)).setMenu(menu);

}


/**
 * Builds the context menu in three parts: filter submenus from the "Filters" extension point, then
 * the active stack's own items, then the "Display" submenu of shared actions. The filter submenus
 * depend on the active stack's current pane at the moment of the call.
 */
public void fillMenu(
		IMenuManager menuMgr)
{

    // Create the "Event Owner Filters" group
    
    IExtensionPoint extentionPoint = SystemProfilerCorePlugin.getDefault().
    								getDescriptor().getExtensionPoint("Filters");
    // The "type" and "name" attributes of each configuration element drive the loop further down.
    IConfigurationElement[] elements = extentionPoint.getConfigurationElements();
    
    // Both top-level filter groups are added even when there are no filter elements, in which case
    // they stay empty.
    MenuManager     triggeredByFilters = new MenuManager("Event Owner Filters");
    menuMgr.add(triggeredByFilters);
    // Create the "Event Filters" group
    MenuManager     eventsFilters = new MenuManager("Event Filters");
    menuMgr.add(eventsFilters);

    if (elements.length > 0) {
            // Each of the six submenus stays null unless the active pane passes its isSupported
            // check; the loop below repeats each check before adding to them.
            MenuManager     addTriggeredFilterMenu = null;
            MenuManager     removeTriggeredFilterMenu = null;
            MenuManager     exclusiveTriggeredFilterMenu = null;

            MenuManager     addEventsFilterMenu = null;
            MenuManager     removeEventsFilterMenu = null;
            MenuManager     exclusiveEventsFilterMenu = null;
    
    	    // Create the "Add" menu group for the elements filters
             if ( getActiveStack().getPaneInfo().getCurrentPane().
                    isSupported(8) ) {
                // The Add, Remove and Show Only submenus are filled per filter below. After a
                // separator come the custom filter entry and ClearAllFiltersAction(false, true).
                addTriggeredFilterMenu= new MenuManager("Add");
                triggeredByFilters.add(addTriggeredFilterMenu);
                // Create the "Remove" menu group for the elements filters
                removeTriggeredFilterMenu= new MenuManager("Remove");
                triggeredByFilters.add(removeTriggeredFilterMenu);
                // Create the "Show Only" menu group for the elements filters
                exclusiveTriggeredFilterMenu= new MenuManager("Show Only");
                triggeredByFilters.add(exclusiveTriggeredFilterMenu);
                triggeredByFilters.add(new Separator());
                // Add the custom elements filters
                triggeredByFilters.add(new CustomElementFilterAction());
                        
                triggeredByFilters.add(new ClearAllFiltersAction(false, true));

            }

    	    // Create the "Add" menu group for the events filters
     		if ( getActiveStack().getPaneInfo().getCurrentPane().
                    isSupported(16) ) {
    
                // Event filters get the same layout, with ClearAllFiltersAction(true, false).
                addEventsFilterMenu= new MenuManager("Add");
                eventsFilters.add(addEventsFilterMenu);
                // Create the "Remove" menu group for the events filters
                removeEventsFilterMenu= new MenuManager("Remove");
                eventsFilters.add(removeEventsFilterMenu);
                // Create the "Show Only" menu group for the events filters
                exclusiveEventsFilterMenu= new MenuManager("Show Only");
                eventsFilters.add(exclusiveEventsFilterMenu);
                eventsFilters.add(new Separator());
                // Add the custom events filters        
                eventsFilters.add(new CustomEventFilterAction());

                eventsFilters.add(new ClearAllFiltersAction(true, false));

          }
            
		    String                          value;
		    Action                          action = null;
		    // The "type" attribute is matched by substring, and the two tests are independent. A
		    // type containing both "element" and "event" yields six actions, one containing
		    // neither yields none, and a missing type is skipped.
		    for ( int i = 0; i < elements.length; i++) {	    	
		    	value = elements[i].getAttribute("type"); 
		    	if ( value != null) {
		    		if ( value.indexOf("element") != -1) {
		    			/**
		    			 *  Create the actions for the elements filters
		    			 */
			            if   ( getActiveStack().getPaneInfo().getCurrentPane().
                                  isSupported(8) ) {
			              // One FiltersAction per mode, named from the element's "name" attribute,
			              // goes into each of the add, remove and exclusive submenus.
			              action = new FiltersAction(
			              		elements[i].getAttribute("name"),		    			
								FiltersAction.FILTER_ACTION_ADD,
								FiltersAction.FILTER_TYPE_ELEMENTS);
			              addTriggeredFilterMenu.add(action);
			              action = new FiltersAction(
			              		elements[i].getAttribute("name"),		    			
								FiltersAction.FILTER_ACTION_REMOVE,
								FiltersAction.FILTER_TYPE_ELEMENTS);
			              removeTriggeredFilterMenu.add(action);
			              action = new FiltersAction(					
			              		elements[i].getAttribute("name"),
								FiltersAction.FILTER_ACTION_EXCLUSIVE,
								FiltersAction.FILTER_TYPE_ELEMENTS);
			              exclusiveTriggeredFilterMenu.add(action);
			            }
		
		    		}
		    		if ( value.indexOf("event") != -1) {
		    			/**
		    			 *  Create the actions for the events filters
		    			 */
			            if   ( getActiveStack().getPaneInfo().getCurrentPane().
                                  isSupported(16) ) {
			              // Event filters get the same three actions, placed in the event
			              // submenus.
			              action = new FiltersAction(
			              		elements[i].getAttribute("name"),		    			
								FiltersAction.FILTER_ACTION_ADD,
								FiltersAction.FILTER_TYPE_EVENTS);
			              addEventsFilterMenu.add(action);
			              action = new FiltersAction(
			              		elements[i].getAttribute("name"),		    			
								FiltersAction.FILTER_ACTION_REMOVE,
								FiltersAction.FILTER_TYPE_EVENTS);
			              removeEventsFilterMenu.add(action);
			              action = new FiltersAction(					
			              		elements[i].getAttribute("name"),
								FiltersAction.FILTER_ACTION_EXCLUSIVE,
								FiltersAction.FILTER_TYPE_EVENTS);
			              exclusiveEventsFilterMenu.add(action);
			            }

		    		}
		    	}
		    }	    
    
      }

    // add a separator
    menuMgr.add(new Separator());
    ((StackedPanesContainer)(stackedContainerList.get(activeStack))).fillMenu(menuMgr);

	// createMenuPath returns the "Display" submenu under menuMgr. All remaining actions go there,
	// after the active stack has added its own items.
	IMenuManager    viewMenuMgr = SystemProfilerEditor.createMenuPath(menuMgr, "Display");
	// add a separator
	viewMenuMgr.add(new Separator());

    
    // Add actions
    Action  action;
    
    // "Toggle display" action
    action = ActionsManager.getAction(TogglePaneTypeAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ToggleDisplay");
    // Add the action to the popup menu
    viewMenuMgr.add(action);

    // "Split" action
    action = ActionsManager.getAction(SplitDisplayAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.SplitDisplay");
    // Split stays disabled once four stacks exist, matching the limit that
    // addStackedViewsContainer enforces without notice.
    action.setEnabled(stackedContainerList.size() < MAX_STACKED_VIEW_CONTAINER);
    // Add the action to the popup menu
    viewMenuMgr.add(action);

    // add a separator
    viewMenuMgr.add(new Separator());

    // "Lock|Unlock" action
    action = ActionsManager.getAction(ToggleLockAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ToggleLock");
   	// The Lock check mark reflects the active stack only.
   	action.setChecked(getCurrentStack().getPaneInfo().isInfoLocked());
    viewMenuMgr.add(action);
    
    // Lock All and Close are offered only with at least two stacks; with one stack,
    // closeCurrentStack does nothing.
    if (stackedContainerList.size() > 1) {
        // "Lock All|Unlock All" action
        action = ActionsManager.getAction(ToggleAllLocksAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ToggleAllLocks");
        // The checked state is set only when every stack is locked, and it then takes the current
        // stack's locked state.
        if (isAllStackLock())
        	action.setChecked(getCurrentStack().getPaneInfo().isInfoLocked());
        // Add the action to the popup menu
        viewMenuMgr.add(action);
    }
    
        // add a separator
        viewMenuMgr.add(new Separator());

    // "Show|Hide IPC" action
    action = ActionsManager.getAction(IPCToggleAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ToggleIPC");
    // Initialize the state of the action
   	action.setChecked(getCurrentStack().getPaneInfo().isIPCVisible());
    // Add the action to the popup menu
    viewMenuMgr.add(action);
    
    // Create the "Show|Hide Event Label" action
    action = ActionsManager.getAction(LabelToggleAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ToggleLabel");
    // Initialize the state of the action
   	action.setChecked(getCurrentStack().getPaneInfo().isEventLabelVisible());
    // Add the action to the popup menu
    viewMenuMgr.add(action);

    //////Show the 'close ...' action
    if (stackedContainerList.size() > 1) {
	    viewMenuMgr.add(new Separator());
    	action  = ActionsManager.getAction(CloseStackAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.CloseDisplay");
    	// Add the action to the popup menu
    	viewMenuMgr.add(action);
    }
}




/**
 * Returns true when every stack's pane info is locked, stopping at the first unlocked one; an
 * empty list gives true.
 */
private boolean isAllStackLock() {
	boolean all = true;
	
    for (int i=0; i < stackedContainerList.size(); i++)
    	if (((StackedPanesContainer) stackedContainerList.get(i)).getPaneInfo().isInfoLocked() == false) {
    		all = false;
    		break;
    	}
    return all;
}



/**
 * Clears focus on all stacks, then creates the view named viewName in the active stack;
 * activeStack itself is not changed here.
 */
public void createView(
		String		viewName)
        throws
        	ClassNotFoundException,
        	InstantiationException,
        	IllegalAccessException,
        	CoreException

{

    // remove the focus of all stacks, then create the view in the active one
    for (int i=0; i < stackedContainerList.size(); i++){
        StackedPanesContainer stackPaneControl = (StackedPanesContainer)stackedContainerList.get(i);
        stackPaneControl.setFocus(false);
    }
    ((StackedPanesContainer) stackedContainerList.get(activeStack)).createView(viewName);
}


public void splitView(
		String		viewName)
		throws
			ClassNotFoundException,
			InstantiationException,
			IllegalAccessException,
			CoreException

{    
    // Kept because addStackedViewsContainer moves activeStack to the new stack.
    int previousSelectedStack=activeStack;
    // The new stack's pane info is then replaced by the previous stack's, so the two share one
    // object. Example: with one stack at index 0, a split adds index 1 and gives it stack 0's pane
    // info. At the four-stack limit nothing is added, activeStack is unchanged, and the active
    // stack is handed its own pane info.
    addStackedViewsContainer(viewName);
    // share the pane info of the previously active stack
    if (previousSelectedStack!= -1)
	    ((StackedPanesContainer) stackedContainerList.get(activeStack)).setPaneInfo(((StackedPanesContainer) stackedContainerList.get(previousSelectedStack)).getPaneInfo());	
}



/**
 * The factor is passed unchanged to the active stack only.
 */
public void zoom(
		float			value)

{

    ((StackedPanesContainer)stackedContainerList.get(activeStack)).zoom(value);

}



public StackedPanesContainer	getCurrentStack()
{

    // ArrayList.get throws IndexOutOfBoundsException while activeStack is still -1.
    return (StackedPanesContainer)stackedContainerList.get(activeStack);
}



/**
 * Closes the active stack unless it is the last one, then makes the first stack active and
 * focused. Example: with three stacks and index 2 active, stack 2 is disposed and removed, and
 * index 0 becomes active.
 */
public void closeCurrentStack()
{
    if (stackedContainerList.size() > 1) {
        // detach the menu from the stack being closed
        getCurrentStack().setMenu(null);
        // destroy objects and remove this stack from the list
        getCurrentStack().dispose();
        // Removal goes through getCurrentStack(), which still reads the old activeStack, so this
        // must come before activeStack is reset to 0.
        stackedContainerList.remove(getCurrentStack());
        // set focus on the first stack
        activeStack = 0;
        ((StackedPanesContainer)stackedContainerList.get(activeStack)).setFocus(true);
        // refresh the container
        sashForm.layout(true);
    }
}

/**
 * Returns the currently active stack.
 * @return the active stack
 */
public StackedPanesContainer getActiveStack()
{

    // Returns the same stack as getCurrentStack.
    return getCurrentStack();
}

/**
 * This name and these parameter types identify infoChanged to ProfilingManager.getMethodId when
 * profiling is on.
 */
private static final String METHOD_NAME_infoChanged = "infoChanged"; //$NON-NLS-1$
private static final Class[] METHOD_PARAMETERS_infoChanged =
        new Class[] {PaneInfoEvent.class};
/**
 * Bits of e.type choose the work. 0x20 republishes the active stack's time range selection, while
 * 0x10 together with subtype bit 2 publishes an empty selection instead. Any bit of 0x2bc coming
 * from a locked pane copies that pane's info into every other locked pane. Example: type 0x24 from
 * a locked pane does both the republish and the copy; type 0x1 does neither.
 */
public void infoChanged(PaneInfoEvent e)
{
  if (ProfilingManager.getProfilingManager().isProfiling())
    ProfilingManager.getProfilingManager().
        recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_infoChanged, METHOD_PARAMETERS_infoChanged) );

  // we do not have to propage the information if it is already in the process of been propaged
  // because the parent infoChanged() will propage it
  if (infoPropagationDisable) {
    // Exit is recorded on this early return too, so profiling entries stay paired.
    if (ProfilingManager.getProfilingManager().isProfiling())
      ProfilingManager.getProfilingManager().
          recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_infoChanged, METHOD_PARAMETERS_infoChanged) );
    return;
  }
  // Set before the copy loop because setInfo on another pane info can notify this listener again,
  // and the guard turns that nested call into a no-op.
  infoPropagationDisable = true;


  //////update the time range selection if necessary
  if ((e.type & 0x20) > 0)
    notifySelectionListener(new StructuredSelection(getActiveStack().getPaneInfo().getTimeRangeSelection()));
  // Update the time range selection to null if necessary
  else if ((e.type & 0x10) > 0 &&
  				(e.subtype & 2) > 0)
  	notifySelectionListener(new StructuredSelection());
  
  //////update the other locked panes if necessary
  StackedPanesContainer   stackedPaneContainer = null;
  // The mask 0x2bc covers bits 0x4, 0x8, 0x10, 0x20, 0x80 and 0x200 of the event type.
  if (e.paneInfo.isInfoLocked() && (e.type & 0x2bc) > 0)
    for (int i=0; i < stackedContainerList.size(); i++){
      stackedPaneContainer = (StackedPanesContainer)stackedContainerList.get(i);
      // The identity test skips the source and any stack sharing its pane info through splitView;
      // unlocked stacks are left unchanged.
      if (stackedPaneContainer.getPaneInfo() != e.paneInfo && stackedPaneContainer.getPaneInfo().isInfoLocked())
        stackedPaneContainer.getPaneInfo().setInfo(e.paneInfo);
   }
  // Cleared so that the next top-level change is handled again.
  infoPropagationDisable = false;

  if (ProfilingManager.getProfilingManager().isProfiling())
    ProfilingManager.getProfilingManager().
        recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_infoChanged, METHOD_PARAMETERS_infoChanged) );
}


/**
 * Listeners receive events from notifySelectionListener, which infoChanged calls.
 */
public void addSelectionChangedListener(ISelectionChangedListener listener) {
    selectionListeners.add(listener);
}

/**
 * Wraps the active stack's time range selection as the single element.
 */
public ISelection getSelection() {
    return new StructuredSelection(getActiveStack().getPaneInfo().getTimeRangeSelection());
}

public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    selectionListeners.remove(listener);
}

/**
 * Only a StructuredSelection whose first element is an ITimeRangeSelection is applied, and it goes
 * into the current stack's time range selection. Any other selection, including an empty one, is
 * ignored.
 */
public void setSelection(ISelection selection) {
    if (selection instanceof StructuredSelection && ((StructuredSelection)selection).getFirstElement() instanceof ITimeRangeSelection)
        getCurrentStack().getPaneInfo().getTimeRangeSelection().setSelection((ITimeRangeSelection)((StructuredSelection)selection).getFirstElement());
}


/**
 * A new SelectionChangedEvent with this container as its source is built for each listener, in
 * registration order.
 */
protected void notifySelectionListener(StructuredSelection selection) {
    for (int i=0; i< selectionListeners.size(); i++)
            ((ISelectionChangedListener)selectionListeners.get(i)).selectionChanged(new SelectionChangedEvent(this, selection));
}


/**
 * Disposes every stack; the list itself is left as it is.
 */
public void dispose() {
    	for (int i = 0; i < stackedContainerList.size(); i++)
    		((StackedPanesContainer)stackedContainerList.get(i)).dispose();
}

/**
 * Unlocks every stack if all of them are locked, and otherwise locks all of them. Example: with
 * two locked stacks and one unlocked, all three end up locked.
 */
public void toggleAllLocks() {
	boolean all = isAllStackLock();
	boolean value = !all;
	
    for (int i=0; i < stackedContainerList.size(); i++)
    	((StackedPanesContainer)stackedContainerList.get(i)).getPaneInfo().setInfoLocked(value);
}

}
