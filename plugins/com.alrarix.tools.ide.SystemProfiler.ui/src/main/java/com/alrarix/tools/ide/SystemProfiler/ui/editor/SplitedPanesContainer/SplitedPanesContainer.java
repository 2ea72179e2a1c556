/*
 * Lays out up to four stacked pane containers side by side in one SWT sash form and keeps one of
 * them marked active, the one that menus, view creation and selection work on. Each container's
 * pane info reports changes back to infoChanged. infoChanged republishes the active stack's time
 * range and selected trace elements as a JFace selection, and copies the changed info into every
 * other locked container. A focus listener placed on each container sets the active index and
 * fires a stack-change event to ISplitedPanesListener subscribers, while info changes fire an
 * info-change event. A container must exist before getActiveStack, fillMenu or createView is
 * called, and the constructor provides one by adding the first.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.SplitStackAction;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.SwitchPaneAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.IFocusListener;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.StackedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.GroupMarker;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The SplitedPanesContainer holds several stacked pane containers
 * side by side in a sash form.
 *  
 */
public class SplitedPanesContainer implements IPaneInfoListener,
		ISelectionProvider {
	/**
	 * Upper bound on containers; once the list holds this many, addStackedViewsContainer adds
	 * nothing.
	 */
	private static int MAX_STACKED_VIEW_CONTAINER = 4;
	protected ITraceEventProvider eventProvider = null;
	protected SashForm sashForm = null;
	protected IFile eventFile = null;
	protected ArrayList stackedContainerList = null; 
	/**
	 * Index into stackedContainerList of the active container, -1 before the first is added and
	 * right after one is closed; getActiveStack throws IndexOutOfBoundsException while it is -1.
	 */
	protected int activeStack = -1; 
	protected ArrayList selectionListeners = null;
	/**
	 * Last selection built by notifySelectionListeners and handed out by getSelection; it starts
	 * empty.
	 */
	StructuredSelection fCurrentSelection = new StructuredSelection();
	protected ArrayList listeners = null;
	/**
	 * Reentrancy guard for infoChanged: while it is set, nested infoChanged calls return at once,
	 * such as any raised by setInfo on the other pane infos this object listens to.
	 */
	protected boolean infoPropagationDisable = false;
	private IWorkbenchWindow window;
	
	/**
	 * Builds a new time range selection from another one's start and end cycles, and makes it
	 * adaptable to the event provider or to itself as an ITimeRangeSelection.
	 */
	class AdaptableTimeRangeSelection extends TimeRangeSelection implements IAdaptable {
		public AdaptableTimeRangeSelection(TimeRangeSelection original,
				ITraceEventProvider provider) {
			super(provider, original.getStartCycle(), original.getEndCycle());
		}
		
		public Object getAdapter(Class adapter) {
			// isAssignableFrom is true for the requested type and for any of its supertypes, so a
			// request for Object also returns the provider; the provider returned is the enclosing
			// container's field, not the constructor argument.
			if(adapter.isAssignableFrom(ITraceEventProvider.class)) {
				return eventProvider;
			}
			if(adapter.isAssignableFrom(ITimeRangeSelection.class)) {
				return this;
			}
			// Types not handled here go to the platform adapter manager, which may return null.
			return Platform.getAdapterManager().getAdapter(this, adapter);
		}
	}
	
	/**
	 * This represents a selection of the combination of a trace element and time range
	 */
	public class AdaptableTimeRangeAndElementSelection extends AdaptableTimeRangeSelection implements ITraceElement {
		/**
		 * Wrapped element to which every ITraceElement method of this class delegates.
		 */
		ITraceElement element;
		public AdaptableTimeRangeAndElementSelection(TimeRangeSelection original,
				ITraceElement element,
				ITraceEventProvider provider) {
			super(original, provider);
			this.element = element;
		}
		
		public ITraceElement getTraceElement() {
			return element;
		}
		
		public Object getAdapter(Class adapter) {
			// Checked before the superclass, so a request for ITraceElement, or for Object, yields
			// this wrapper rather than the event provider.
			if(adapter.isAssignableFrom(ITraceElement.class)) {
				return this;
			}
			Object value = super.getAdapter(adapter);
			if(value != null) {
				return value;
			}
			return null;
		}

		public void addChild(ITraceElement element) {
			this.element.addChild(element);
		}

		public ITraceElement[] getChildren() {
			return element.getChildren();
		}

		public String getFullName() { 
			return element.getFullName();
		}

		public int getID() {
			return element.getID();
		}

		public String getName() {
			return element.getName();
		}

		public ITraceElement getParent() {
			return element.getParent();
		}

		public String getStringID() {
			return element.getStringID();
		}

		public void removeChild(ITraceElement element) {
			this.element.removeChild(element);
		}

		public ITraceEventProvider getTraceEventProvider() {
			return element.getTraceEventProvider();
		}

		public void setTraceEventProvider(ITraceEventProvider traceEventProvider) {
			element.setTraceEventProvider(traceEventProvider);
		}

		public void setName(String name) {
			element.setName(name);
		}
		
	}

	/**
	 * Stores the provider, file and window that every stack is created with, then builds a
	 * horizontal sash and its first stack, which becomes active at index 0.
	 */
	public SplitedPanesContainer(Composite parent, ITraceEventProvider provider,
			IFile file, IWorkbenchWindow window) throws CoreException {
		
		this.window = window;
		eventProvider = provider;
		eventFile = file;
		
		selectionListeners = new ArrayList(1);
		listeners = new ArrayList(1);
		stackedContainerList = new ArrayList(MAX_STACKED_VIEW_CONTAINER);
		
		// create sash by default
		sashForm = new SashForm(parent, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		addStackedViewsContainer(null);
	}

	/**
	 * Adds a stack showing viewName, which may be null as the constructor passes it. The new stack
	 * gets this object registered on its pane info and the sash's menu, and becomes active; with
	 * MAX_STACKED_VIEW_CONTAINER stacks already present nothing happens and activeStack is
	 * unchanged.
	 */
	protected void addStackedViewsContainer(String viewName)
			throws CoreException {
		if (stackedContainerList.size() < MAX_STACKED_VIEW_CONTAINER) {
			StackedPanesContainer newContainer = new StackedPanesContainer(
					sashForm, viewName, eventProvider, eventFile, window);
			newContainer.getPaneInfo().addListener(this);
			// Only the first stack loads element states from the event file; an exception from the
			// load is caught and the stack is added anyway.
			if(stackedContainerList.size() == 0) {
				try {
					newContainer.getPaneInfo().getElementsStates().load(eventFile);
				} catch ( Exception e) {
					
				}
			}
			stackedContainerList.add(newContainer);
			sashForm.layout(true);

			// Passing the sash's own menu back through setMenu hands it to the new stack along
			// with every existing one.
			setMenu(sashForm.getMenu());

			// The listener compares containers by identity, so the focused stack becomes active
			// and every other stack is told it lost focus.
			newContainer
					.setFocusListener(new IFocusListener() {
						public void gotFocus(
								StackedPanesContainer stackedViewsContainer) {
							for (int i = 0; i < stackedContainerList.size(); i++) {
								if (((StackedPanesContainer) stackedContainerList
										.get(i)) == stackedViewsContainer) {
									setActiveStack(i);
								}
								else {
									((StackedPanesContainer) stackedContainerList
											.get(i)).setFocus(false);
								}
							}
						}
					});
			// Same walk as the focus listener, run once so the new stack, last in the list,
			// becomes active without waiting for a focus event.
			for (int i = 0; i < stackedContainerList.size(); i++) {
				if (((StackedPanesContainer) stackedContainerList.get(i)) == newContainer) {
					setActiveStack(i);
				}
				else {
					((StackedPanesContainer) stackedContainerList.get(i)).setFocus(false);
				}
			}
		}
	}

	public void setMenu( Menu menu ) {
		sashForm.setMenu(menu);
		for (int i=0; i<stackedContainerList.size(); i++) {
			((StackedPanesContainer)(stackedContainerList.get(i))).setMenu(menu);
		}
	}
	
	/**
	 * Requires a valid activeStack. The active stack adds its own items first, then a separator
	 * and a Display submenu holding the pane switch and split actions, framed by
	 * speditorsplit-start and -end group markers.
	 */
	public void fillMenu( IMenuManager menuMgr ) {
		((StackedPanesContainer)(stackedContainerList.get(activeStack))).fillMenu(menuMgr);
		
	    menuMgr.add(new Separator());
	    menuMgr.add(new GroupMarker("com.alrarix.tools.ide.SystemProfiler.ui.speditorsplit-start")); //$NON-NLS-1$
	    IMenuManager displayMenu = new MenuManager("Display", "com.alrarix.tools.ide.SystemProfiler.ui.display"); //$NON-NLS-1$ //$NON-NLS-2$

	    displayMenu.add(new GroupMarker("additions-start")); //$NON-NLS-1$
	    displayMenu.add(new SwitchPaneAction());
	    displayMenu.add(new SplitStackAction());
	    
	    displayMenu.add(new GroupMarker("additions")); //$NON-NLS-1$
	    displayMenu.add(new GroupMarker("additions-end")); //$NON-NLS-1$
	    
	    menuMgr.add(displayMenu);
	    
	    menuMgr.add(new GroupMarker("com.alrarix.tools.ide.SystemProfiler.ui.speditorsplit-end")); //$NON-NLS-1$
	}

	
	/**
	 * True when every stack's pane info is locked, and also for an empty list.
	 */
	private boolean isAllStackLock() {
		for (int i = 0; i < stackedContainerList.size(); i++) {
			if (((StackedPanesContainer) stackedContainerList.get(i))
					.getPaneInfo().isInfoLocked() == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * All stacks lose focus first, then the view is created in the active stack, which must be
	 * valid.
	 */
	public void createView(String viewName) throws CoreException {

		for (int i = 0; i < stackedContainerList.size(); i++) {
			((StackedPanesContainer) stackedContainerList.get(i))
					.setFocus(false);
		}
		((StackedPanesContainer) stackedContainerList.get(activeStack))
				.createView(viewName);
	}

	/**
	 * current keeps the previously active index because adding a stack moves activeStack to the
	 * new one. With four stacks already open nothing is added, activeStack stays equal to current,
	 * and that stack is given back its own pane info.
	 */
	public void splitView(String viewName) throws CoreException {
		int current = activeStack;
		addStackedViewsContainer(viewName);
		if (current != -1) {
			// the now active stack takes over the pane info of the previously active one
			((StackedPanesContainer) stackedContainerList.get(activeStack))
					.setPaneInfo(((StackedPanesContainer) stackedContainerList
							.get(current)).getPaneInfo());
		}
	}

	/**
	 * Only SWT.VERTICAL or SWT.HORIZONTAL reach the sash; any other value is ignored.
	 */
	public void setOrientation(int orientation) {
		switch (orientation) {
		case SWT.VERTICAL:
		case SWT.HORIZONTAL:
			sashForm.setOrientation(orientation);
			break;
		default:
			break;
		}
	}

	public int getOrientation() {
		return sashForm.getOrientation();
	}

	/**
	 * Returns a new array in list order, so it stays the same if stacks are later added or closed.
	 */
	public StackedPanesContainer[] getStackedPanesContainers() {
		return (StackedPanesContainer[]) stackedContainerList
				.toArray(new StackedPanesContainer[stackedContainerList.size()]);
	}

	public StackedPanesContainer getStack(int index) {
		return (StackedPanesContainer) stackedContainerList.get(index);
	}

	public StackedPanesContainer getCurrentStack() {
		return getActiveStack();
	}

	/**
	 * The last remaining stack is never closed.
	 */
	public void closeCurrentStack() {
		if (stackedContainerList.size() <= 1) {
			return;
		}
		StackedPanesContainer closingStack = getActiveStack();
		stackedContainerList.remove(closingStack);
		// Resetting to -1 means the next setActiveStack call sees a different index and fires a
		// stack-change event, even when the closed stack was at index 0.
		activeStack = -1;
		((StackedPanesContainer) stackedContainerList.get(0)).setFocus(true);

		closingStack.setMenu(null);
		closingStack.dispose();
		
		sashForm.layout(true);
	}

	public int getTotalStack() {
		return stackedContainerList.size();
	}

	public StackedPanesContainer getActiveStack() {
		return getStack(activeStack);
	}

	/**
	 * Example: an event whose type has bit 0x20 notifies selection listeners; one with 0x10 does
	 * so only when its subtype has bit 2 set.
	 */
	public void infoChanged(PaneInfoEvent e) {
		if (infoPropagationDisable) {
			return;
		}
		infoPropagationDisable = true;

		if ((e.type & 0x20) > 0) {
			notifySelectionListeners(null);
		} else if ((e.type & 0x10) > 0) {
			// only notify if the element selection changed
			if((e.subtype & 2) > 0) {
				notifySelectionListeners(null);
			}
		}
		
		
		StackedPanesContainer stackedPaneContainer = null;
		// Mask 0x3c covers bits 0x04, 0x08, 0x10 and 0x20. When the changed info is locked and has
		// any of them, it is copied into every other locked pane info; the source is skipped by
		// identity, and unlocked stacks keep their own info.
		if (e.paneInfo.isInfoLocked()
				&& (e.type & 0x3c) > 0) {
			for (int i = 0; i < stackedContainerList.size(); i++) {
				stackedPaneContainer = (StackedPanesContainer) stackedContainerList
						.get(i);
				if ((stackedPaneContainer.getPaneInfo() != e.paneInfo)
						&& stackedPaneContainer.getPaneInfo().isInfoLocked()) {
				
					stackedPaneContainer.getPaneInfo().setInfo(e.paneInfo);
				}
			}
		}
		SplitedPanesEvent spe = new SplitedPanesEvent(SplitedPanesEvent.TYPE_INFO_CHANGE, e);
		notifylistener(spe);
		// Cleared only after the listeners have run, so nothing they trigger re-enters the
		// propagation.
		infoPropagationDisable = false;
	}
	
	public void addListener(ISplitedPanesListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ISplitedPanesListener listener) {
		listeners.remove(listener);
	}

	protected void notifylistener(SplitedPanesEvent event) {
		for (int i = 0; i < listeners.size(); i++) {
			((ISplitedPanesListener) listeners.get(i))
					.splitedPanesChanged(event);
		}
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	public ISelection getSelection() {
		return fCurrentSelection;
	}

	/**
	 * Non-structured selections are ignored. Each time range item is applied in turn to the active
	 * stack's time range, so with several items the last one wins; an editor is passed on only if
	 * it is the first element.
	 */
	public void setSelection(ISelection selection) {
		if(!(selection instanceof StructuredSelection)) 
			return;
		 
		StructuredSelection ss = (StructuredSelection)selection; 
		Object items[] = ss.toArray();
		for(int i=0; i<items.length; i++) {
			if(items[i] instanceof ITimeRangeSelection) {
				ITimeRangeSelection timeSelection = (ITimeRangeSelection)items[i];
				getActiveStack().getPaneInfo().getTimeRangeSelection().setSelection(timeSelection);
			}
		}
		
		SystemProfilerEditor spe = ss.getFirstElement() instanceof SystemProfilerEditor ? (SystemProfilerEditor)ss.getFirstElement() : null;
		notifySelectionListeners(spe);
	}
	
	/**
	 * Rebuilds the selection from the active stack. It holds one element selection per selected
	 * trace element, all sharing the same time range, or one plain time range selection when none
	 * are selected; two selected elements give a two-item selection.
	 */
	public void notifySelectionListeners(SystemProfilerEditor editor) {
		
		PaneInfo paneInfo = getActiveStack().getPaneInfo();
		
		ArrayList list = new ArrayList();
		TimeRangeSelection selectedRange = paneInfo.getTimeRangeSelection();
		ITraceElement[] selectedElements = paneInfo.getElementsStates().getSelectedElements(true);
		if(selectedElements != null && selectedElements.length != 0) {
			for(ITraceElement element : selectedElements) {
				list.add(new AdaptableTimeRangeAndElementSelection(selectedRange, element, eventProvider));
			}
		} else {
			list.add(new AdaptableTimeRangeSelection(selectedRange, eventProvider));			
		}
		
		fCurrentSelection = new StructuredSelection(list);
		if(fCurrentSelection.isEmpty() && editor != null) {
			fCurrentSelection = new StructuredSelection(editor);
		}
		SelectionChangedEvent event = new SelectionChangedEvent(this, fCurrentSelection);
		
		// Listeners are copied to an array first, so one may add or remove listeners during
		// dispatch without disturbing the loop.
		ISelectionChangedListener[] ll= (ISelectionChangedListener[]) selectionListeners.toArray(new ISelectionChangedListener[selectionListeners.size()]);
		for (int i= 0; i < ll.length; i++)
			ll[i].selectionChanged(event);
	}

	/**
	 * Disposes each stack but not the sash form.
	 */
	public void dispose() {

		for (int i = 0; i < stackedContainerList.size(); i++) {
			((StackedPanesContainer) stackedContainerList.get(i)).dispose();
		}
	}

	/**
	 * If every stack is locked all are unlocked, otherwise all are locked; with one of two stacks
	 * locked, both end up locked.
	 */
	public void toggleAllLocks() {
		boolean newLockState = !isAllStackLock();
		for (int i = 0; i < stackedContainerList.size(); i++) {
			((StackedPanesContainer) stackedContainerList.get(i)).getPaneInfo()
					.setInfoLocked(newLockState);
		}
	}

	/**
	 * A stack-change event fires only when the index actually changes, so refocusing the active
	 * stack fires nothing.
	 */
	protected void setActiveStack(int index) {
		if (activeStack != index) {
			activeStack = index;
			SplitedPanesEvent spe = new SplitedPanesEvent(SplitedPanesEvent.TYPE_STACK_CHANGE,
					null);
			notifylistener(spe);
		}
	}

}
