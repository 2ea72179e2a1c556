/*
 * Builds a form with a toolbar over a stack of pane widgets, shows one pane at a time through a
 * StackLayout, and records the shown one as activePane. createView looks a pane type up in the
 * registry, wraps it in a StackedPanesObject and hands off to displayView. displayView raises that
 * pane's root container, records it in the shared PaneInfo, swaps its toolbar items into the
 * additions group and sets the form title. Mouse-downs on the form head and focus gained in a pane
 * both route to setFocus, which notifies the focus listener and recolours the title. After
 * dispose, panes is null; only setFocus checks isDisposed before using it.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.CloseStackAction;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.LockDisplayAction;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.SplitStackAction;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.SwitchPaneAction;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneDescriptor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneRegistry;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StackedPanesContainer {
	/**
	 * Toolbar group ids, added in this order in the constructor, which fixes the left-to-right
	 * order of the groups; only ADDITIONS receives per-pane items, through setToolbarAdditions.
	 */
	public static final String ADDITIONS_TOOLBAR_GROUP = "additions"; //$NON-NLS-1$
	public static final String PANE_ADJUSTMENTS_TOOLBAR_GROUP = "paneAdjustments"; //$NON-NLS-1$
	public static final String CLOSE_TOOLBAR_GROUP = "close"; //$NON-NLS-1$

	/**
	 * Set by dispose so that late mouse or focus events reaching setFocus return before touching
	 * widgets or the nulled panes list.
	 */
	protected boolean isDisposed = false;
	protected ArrayList panes = null; // The panes held by this
	// stacked panes container
	protected int activePane = -1;
	/**
	 * The items currently appended to the additions group, kept so the next pane switch removes
	 * exactly these and no others.
	 */
	protected List activeToolbarAdditions = new ArrayList(); 

	protected FormToolkit fFormToolkit;
	protected Form fRootForm;
	protected Composite stackCtrl = null;
	protected StackLayout stackLayout = null;
	protected PaneInfo paneInfo = null;
	protected IFocusListener focusListener = null;
	protected MouseListener mouseListener = null;
	
	/**
	 * Kept as a field because it is the only toolbar action that dispose releases.
	 */
	private SwitchPaneAction fSwitchPaneAction;

	public StackedPanesContainer(SashForm parent, ITraceEventProvider provider, IFile file, IWorkbenchWindow window) throws CoreException {
		this(parent, null, provider, file, window);
	}

	/**
	 * With a null initialPanes the container starts empty: panes has no entries and activePane
	 * stays -1, so setFocus and fillMenu skip the pane step.
	 */
	public StackedPanesContainer(SashForm parent, String initialPanes, ITraceEventProvider provider, IFile file, IWorkbenchWindow window) throws CoreException {
		paneInfo = new PaneInfo(provider, file, window);
		
		mouseListener = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				setFocus(true);
			}
		};
		
		/* CREATE ROOT FORM */
		fFormToolkit = new FormToolkit(parent.getDisplay());
		fRootForm = fFormToolkit.createForm(parent);
		// The listener is attached only to the head and the children that exist now; controls
		// added to the head later do not get it.
		propagateMouseListener(fRootForm.getHead(), mouseListener);
		
		/* SET UP THE TOOLBAR */
		IToolBarManager manager = fRootForm.getToolBarManager();
		manager.add(new GroupMarker(ADDITIONS_TOOLBAR_GROUP));
  	    manager.add(new Separator(ADDITIONS_TOOLBAR_GROUP));
		
  	    manager.add(new GroupMarker(PANE_ADJUSTMENTS_TOOLBAR_GROUP));
  	    fSwitchPaneAction = new SwitchPaneAction(this);
  	    manager.appendToGroup(PANE_ADJUSTMENTS_TOOLBAR_GROUP, fSwitchPaneAction);
		manager.appendToGroup(PANE_ADJUSTMENTS_TOOLBAR_GROUP, new SplitStackAction());
		manager.appendToGroup(PANE_ADJUSTMENTS_TOOLBAR_GROUP, new LockDisplayAction(this));

		manager.add(new Separator());
  	    manager.add(new GroupMarker(CLOSE_TOOLBAR_GROUP));
		manager.appendToGroup(CLOSE_TOOLBAR_GROUP, new CloseStackAction(this));

		// Changes made through the manager reach the toolbar widget only through this call;
		// setToolbarAdditions calls it again after each swap.
		fRootForm.updateToolBar();
		Composite body = fRootForm.getBody();
		body.setLayout(new FillLayout());
		
		// HERE IS THE CONTROLS THAT WILL BE STACKED
		stackCtrl = new Composite(body, SWT.NO_BACKGROUND);
		stackCtrl.setLayoutData(new GridData(GridData.FILL_BOTH));
		stackLayout = new StackLayout();
		stackCtrl.setLayout(stackLayout);

		/* CREATES THE FIRST PANE IF ANY */
		panes = new ArrayList(3);
		
		if (initialPanes == null) return;
		
		try{	
			// If the first pane cannot be created, the form, toolkit and paneInfo are released and the original
			// CoreException is rethrown; any error from the release is dropped so it cannot
			// replace that exception.
			createView(initialPanes);
		} catch (CoreException ex){
			try{
				fRootForm.dispose();
				fFormToolkit.dispose();
				paneInfo.dispose();
			} catch (Exception ex2){
				
			}
			throw ex;
		}
	}
	
	/**
	 * Walks the tree depth-first, so every composite and every leaf control gets the same listener
	 * instance.
	 */
	protected void propagateMouseListener (Composite c, MouseListener l)
	{
		c.addMouseListener(l);
		Control []childs = c.getChildren();
		for (int x = 0; x < childs.length; x++)
		{
			if (childs[x] instanceof Composite)
			{
				propagateMouseListener ((Composite) childs[x], l);
			} else
			{
				childs[x].addMouseListener(l);
			}
		}
	}

	public Form getRootForm(){
		return fRootForm;
	}
	
	
	/* ADDS ANOTHER VIEW TO THIS COMPOSITE IF NOT ALREADY OPENED */
	public void createView(String viewType) throws CoreException {
		// FIRST CHECK IF ALREADY THERE...
		if (displayView(viewType)) return;

		// A null descriptor means the registry has no pane of this name for this event provider;
		// the request is only logged and nothing is shown.
		IPaneDescriptor paneDescriptor = IPaneRegistry.INSTANCE.getPaneDescriptor(viewType, paneInfo.getEventProvider());
		if (paneDescriptor != null) {
			// The StackedPanesObject constructor builds its widgets under stackCtrl and can throw
			// CoreException, in which case nothing is added to panes.
			StackedPanesObject object = new StackedPanesObject(this, stackCtrl, paneDescriptor);
			panes.add(object);
			object.setMenu(stackCtrl.getMenu());
			// This second call now finds the pane just added and raises it; its boolean result is
			// not needed here.
			displayView(viewType);
		} else {
			SystemProfilerUIPlugin.getDefault().log("Unable to locate pane " + viewType); //$NON-NLS-1$
		}
	}
	
	/**
	 * Removes the previous pane's items before appending the new ones, so switching panes never
	 * accumulates buttons; a null array only clears the group.
	 */
	private void setToolbarAdditions (ActionContributionItem[] additions){
		// GET RID OF PREVIOUS ONES...
		IToolBarManager manager = fRootForm.getToolBarManager();

		for (Iterator iter = activeToolbarAdditions.iterator(); iter
				.hasNext();) {
			ActionContributionItem lastItem = (ActionContributionItem) iter.next();
			manager.remove(lastItem);
		}
		activeToolbarAdditions.clear();
	
		if (additions != null)
		for (int x=0; x < additions.length; x++){
			manager.appendToGroup(ADDITIONS_TOOLBAR_GROUP, additions[x]);
			activeToolbarAdditions.add(additions[x]);
		}		
		
		fRootForm.updateToolBar();
	}
	
	public void setMenu (Menu m)
	{
		fRootForm.getHead().setMenu(m);
		fRootForm.getBody().setMenu(m);
		stackCtrl.setMenu(m);
		
		for (int x=0; x < panes.size(); x++)
		{
			StackedPanesObject object = (StackedPanesObject) panes.get(x);
			object.setMenu(m);
		}
	}
	
	/**
	 * The active pane's entries are bracketed by the start and end markers; with no active pane,
	 * only the separator and the two markers are added.
	 */
	public void fillMenu(IMenuManager menu) {
		menu.add(new Separator());
		menu.add(new GroupMarker("com.alrarix.tools.ide.SystemProfiler.ui.speditorpane-start")); //$NON-NLS-1$
        if (activePane >= 0 && activePane < panes.size()) {
            StackedPanesObject spo = (StackedPanesObject) panes.get(activePane);
            spo.fillMenu(menu);
        }		
        menu.add(new GroupMarker("com.alrarix.tools.ide.SystemProfiler.ui.speditorpane-end")); //$NON-NLS-1$
	}

	/* will return true only if found view already exists. */
	public boolean displayView(String viewType) {
		// IS IT ALREADY OPEN?
		if ((getPaneInfo().getPaneName() != null) &&
		     getPaneInfo().getPaneName().equals(viewType)){
			// When PaneInfo already names this pane as current, nothing is re-laid out and true
			// tells createView not to create a duplicate.
			return true;			
		}
		
		// Linear search by name; createView adds a name only after this search fails, so each name
		// appears at most once.
		for (int x = 0; x < panes.size(); x++) {
			StackedPanesObject o = (StackedPanesObject) panes.get(x);
			if (o.getName().equals(viewType)) {
				/* FOUND IT. UPDATE HEADER + LAYOUT */
				StackedPanesObject spo = (StackedPanesObject) panes.get(x);
				
				stackLayout.topControl = spo.getRootContainer();
				
				stackLayout.topControl.setMenu(null);
					
				// activePane must be updated before setFocus, because setFocus forwards focus to
				// the pane at that index.
				activePane = x;
				stackCtrl.layout(true);
				setFocus(true);
			
				paneInfo.setCurrentPane(viewType, spo.getPane());
				setToolbarAdditions(spo.getPane().getToolbarAdditions());
				fRootForm.setText(viewType);
				return true;
			}
		}
		return false;
	}
	
	public void setFocusListener(IFocusListener lst) {
		this.focusListener = lst;
	}

	public void setFocus(boolean state) {
		if (isDisposed) return;
		
		if (state){
			if ((focusListener != null)){
				if (focusListener != null){
					focusListener.gotFocus(this);
				}					
			}	
		}		
		
		// The range check covers activePane being -1 when no pane has been displayed.
		if (activePane >= 0 && activePane < panes.size()) {
			StackedPanesObject fo = (StackedPanesObject)panes.get(activePane);
			fo.setFocus(state);
		}
		
		if (!state){
			// Inactive titles use the system's inactive title colour; active ones go back to the
			// toolkit's foreground.
			fRootForm.setForeground (fRootForm.getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		} else {
			fRootForm.setForeground (fFormToolkit.getColors().getForeground());
		}
	}
	
	public PaneInfo getPaneInfo() {
		return paneInfo;
	}
	
	/**
	 * Copies into the container's own PaneInfo instead of replacing the reference, so panes and
	 * timebars that took this object at construction see the change; the one-argument form passes
	 * false.
	 */
	public void setPaneInfo(PaneInfo paneInfo, boolean isSynchronous) {
		this.paneInfo.setInfo(paneInfo, isSynchronous);
	}
	public void setPaneInfo(PaneInfo paneInfo) {
		this.paneInfo.setInfo(paneInfo, false);
	}	
	public void dispose () {
		isDisposed = true;
		// Each pane's dispose is caught separately, so one failure is logged and the remaining
		// panes are still released before the widgets.
		for (int x=0; x < panes.size(); x++){
			try{
				((StackedPanesObject)panes.get(x)).dispose();
			} catch (Exception ex){			
				SystemProfilerCorePlugin.log("Problems exception closing pane"); //$NON-NLS-1$
			}
		}
		panes.clear();
		panes = null;

		stackCtrl.dispose();
		stackCtrl = null;
		fRootForm.dispose();
		fFormToolkit.dispose();
		paneInfo.dispose();
		if(fSwitchPaneAction != null){
			fSwitchPaneAction.dispose();
		}
	}
	
	/**
	 * Moves to the contributed name after the current one, wrapping at the end: with names A, B, C
	 * and C shown, createView(A) runs. If the current name is not listed, nothing happens; after a
	 * CoreException the loop goes on to later entries.
	 */
	public void togglePaneType() {
		Collection<String> c = IPaneRegistry.INSTANCE.getContributedPaneNames(paneInfo.getEventProvider());
		String[] displayNames = c.toArray(new String[c.size()]);
		for (int x=0; x < displayNames.length; x++){
			if (displayNames[x].equals(paneInfo.getPaneName())){
				try{
					if (x+1 < displayNames.length){
						createView(displayNames[x+1]);					
					} else {
						createView(displayNames[0]);										
					}
					return;				
				} catch (CoreException e){
					e.printStackTrace();
				}
			}
		}
	}
}
