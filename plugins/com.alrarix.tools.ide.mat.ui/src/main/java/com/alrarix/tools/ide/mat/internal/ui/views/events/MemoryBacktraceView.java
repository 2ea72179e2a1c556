/*
 * Shows a backtrace tree for the first item selected in one of two specific workbench views, which
 * are identified by site id. init subscribes to the window's selection service and to the plugin
 * preference store, and dispose unsubscribes from both. createPartControl builds the
 * BacktraceComposite, the actions and menus, applies the label preferences, and then loads the
 * window's current selection. A trace event is shown through its event locator, and any other
 * object is passed to the composite as is. The composite's session is taken from the source view
 * when that view is an AbstractMatView and is cleared otherwise. Four boolean preferences control
 * which details the labels show.
 */
package com.alrarix.tools.ide.mat.internal.ui.views.events;

import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.internal.ui.action.OpenPreferencesAction;
import com.alrarix.tools.ide.mat.internal.ui.components.BacktraceComposite;
import com.alrarix.tools.ide.mat.internal.ui.editor.GlobalActionHandler;
import com.alrarix.tools.ide.mat.internal.ui.preferences.BacktraceViewPreferencePage;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

public class MemoryBacktraceView extends ViewPart implements IPropertyChangeListener 
{
	protected TreeViewer viewer;
	protected BacktraceComposite comp;
	/**
	 * Kept in a field so that dispose removes the same listener instance that init added.
	 */
	private ISelectionListener selLis;
	/**
	 * Updated only when a selection comes from an AbstractMatView, so getMElement keeps the last
	 * such element even after the session has been cleared.
	 */
	private IMElement melement;
	/**
	 * Holds the first element of the last accepted selection; with a multi-selection, the others
	 * are ignored.
	 */
	private Object belement;

	private OpenPreferencesAction showPreferencesAction;
	
	private ActionFactory.IWorkbenchAction copyAction;


	
	public void createPartControl(Composite parent) 
	{	
		// The cast depends on createViewer returning a BacktraceComposite, so a subclass that
		// overrides createViewer must return one too.
		comp=(BacktraceComposite)createViewer(parent);		
		viewer=comp.getViewer();
		// expand viewer to the 2nd level
		viewer.setAutoExpandLevel(2);

		GlobalActionHandler.setHandlers(getViewSite().getActionBars());
		// The copy action is created per window and released in dispose.
		copyAction = ActionFactory.COPY.create(getSite().getWorkbenchWindow());
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		
		// Labels are set from preferences before any input, so the first rendering already uses
		// them.
		updateLabelProviderFromPreferences();
	
		ISelection selection = getSite().getWorkbenchWindow().getSelectionService().getSelection();
	      // With a null part the view-id filter is skipped, so the initial selection is accepted
	      // whichever part owns it, and the session ends up null.
	      updateViewData(null, selection);
	}
	
	protected IPreferenceStore getPreferenceStore() 
	{
		return MATUIPlugin.getDefault().getPreferenceStore();	
	}
	
	/**
	 * Runs before createPartControl, so both listeners are registered before the composite exists.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException 
	{
		super.init(site, memento);
		
		selLis = new ISelectionListener() 
		{
			public void selectionChanged(IWorkbenchPart part, ISelection selection)
			{
				updateViewData(part, selection);
			}
		};
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(selLis);

		getPreferenceStore().addPropertyChangeListener(this);
	}

	public void dispose() 
	{
		// Removes the listeners that init added, in reverse order, before the superclass tears
		// down the site.
		getPreferenceStore().removePropertyChangeListener(this);
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selLis);
		if (copyAction != null)
			copyAction.dispose();
		super.dispose();
	}
	protected void updateViewData(IWorkbenchPart part, ISelection selection) 
	{
      
	      // only react to selections from the problems and traces views
	      if (part != null && 
	    		  !part.getSite().getId().equals("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryProblemsView") && 
	    		  !part.getSite().getId().equals("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryTracesView"))
	            return;
	      
	      // An empty or non-structured selection returns without changing anything, so the
	      // previous backtrace stays on screen.
	      if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) 
	      {
	    	  IStructuredSelection ssel = (IStructuredSelection)selection;
	    	  Object sel = ssel.getFirstElement();
	    	  belement =sel;
	    	  // For a trace event, the composite gets the event's locator instead of the event
	    	  // itself.
	    	  if (belement instanceof IMemoryTraceEvent)
	    	  {
	    		  comp.setInput(((IMemoryTraceEvent)belement).getEventLocator());
	    	  }
	    	  else
	    	  {
	    		  comp.setInput(belement);
	    	  }
	    	  // A null part also ends up in the else branch here.
	    	  if (part instanceof AbstractMatView)
	    	  {
	    		  melement = ((AbstractMatView) part).getMElement();
	    		  comp.setSession(melement.getSession());
			  }
			  else 
	    	  {	    		
	    		  comp.setSession(null);
	    	  }
		}	    	
	}
		
	protected Composite createViewer(Composite composite) 
	{
		BacktraceComposite comp = new BacktraceComposite(composite, null);
		
		return comp;
	}
	
	/**
	 * Returns the MElement model.
	 */
	public IMElement getMElement() {
		return melement;
	}
	
	private void hookContextMenu() 
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) 
			{
				MemoryBacktraceView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void contributeToActionBars() 
	{
		IActionBars bars= getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) 
	{
		manager.add(showPreferencesAction);
	}

	private void fillContextMenu(IMenuManager manager) 
	{
		manager.add(showPreferencesAction);
		manager.add(copyAction);
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	private void fillLocalToolBar(IToolBarManager manager) 
	{
	}

	private void makeActions() 
	{
		showPreferencesAction= new OpenPreferencesAction(getShell(), getPreferencePageId()) {
			public void run() {
				super.run();
			}
		};
	}

	private String getPreferencePageId() 
	{
		// The preference page is identified by its class's fully qualified name.
		return BacktraceViewPreferencePage.class.getName();
	}

	protected Shell getShell() 
	{
		return getViewSite().getShell();		
	}

	public void setFocus() 
	{
		viewer.getControl().setFocus();
	}

	public void propertyChange(PropertyChangeEvent event) 
	{
		String property= event.getProperty();
		// Only these four keys trigger a relabel; any other property change in the store is
		// ignored.
		if (property.equals("backtrace.showAddress") ||
				property.equals("backtrace.showFullPath") ||
				property.equals("backtrace.showFunction")||
				property.equals("backtrace.showBinary")) 
		{
			updateLabelProviderFromPreferences();
		}
	}

	protected void updateLabelProviderFromPreferences() 
	{
		comp.getLabelProvider().setShowAddress(getPreferenceStore().getBoolean("backtrace.showAddress"));		
		comp.getLabelProvider().setShowFullPath(getPreferenceStore().getBoolean("backtrace.showFullPath"));		
		comp.getLabelProvider().setShowBinary(getPreferenceStore().getBoolean("backtrace.showBinary"));
		comp.getLabelProvider().setShowFunction(getPreferenceStore().getBoolean("backtrace.showFunction"));
	    // A refresh with updateLabels set to true redraws the labels of existing elements, so the
	    // new preference flags take effect without resetting the input.
	    comp.getViewer().refresh(true);
	}
	
}
