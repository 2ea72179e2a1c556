/*
 * A drop-down toolbar action that changes which pane type a stack of panes shows. Clicking the
 * button calls togglePaneType on the stack given at construction or, when none was given, on the
 * active stack of the active editor's split container. The drop-down menu is filled by the inner
 * menu creator each time it opens. It lists the pane names contributed for the current pane's
 * event provider, sorted, without the one already shown. Choosing an entry asks the stack to
 * create a view of that name.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.StackedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneRegistry;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;

public class SwitchPaneAction extends Action {


	/**
	 * Stack this action is bound to; null means run and the menu look up the active editor's stack
	 * at the moment they are used.
	 */
	StackedPanesContainer fTargetStack = null;

		
	public void dispose()
	{
		if ( menuCreator != null )
			menuCreator.dispose();
		// Once cleared, run falls back to the active editor's split container instead of a bound
		// stack.
		fTargetStack = null;
	}
	
	
	class LocalMenuCreator implements IMenuCreator
	{
		/**
		 * Same stack the action was built with; null makes fillMenu and the item listener resolve
		 * everything from the active editor.
		 */
		StackedPanesContainer fTheTargetStack = null;
		Menu fMenu;
		
		public LocalMenuCreator(StackedPanesContainer targetStack)
		{
			super();
			fTheTargetStack = targetStack;
		}
		
		public void dispose() 
		{
	        if (fMenu != null) 
	        {
	            fMenu.dispose();
	            fMenu = null;
	        }
	        
	        fTheTargetStack = null;
		}

		/**
		 * The previous top-level menu is disposed before building a new one, so only one is held
		 * and its entries always match the pane shown now.
		 */
		public Menu getMenu(Control parent) 
		{
			if ( fMenu != null )
				fMenu.dispose();
			fMenu = new Menu(parent);
			fillMenu(fMenu);
			return fMenu;
		}

		/**
		 * Cascading form: a fresh menu is built on each call and is not stored in fMenu.
		 */
		public Menu getMenu(Menu parent) 
		{
			Menu menu = new Menu(parent);
			fillMenu(menu);
			return menu;
		}

		protected void fillMenu(Menu menu)
		{
			// Determine the pane currently shown, so it can be left out of the menu
			
            SystemProfilerEditorUIModel model;
            PaneInfo info;
            String currentPane = null;
            
			if ( fTheTargetStack != null )
				info = fTheTargetStack.getPaneInfo();
			else
			{
				// Without a bound stack the pane info comes from the UI model of the active page's
				// active editor; that model is null when the editor has none.
				model = SystemProfilerEditorUIModel.getUIModel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
				if ( model != null )
					info = model.getActivePaneInfo();
				else
					info = null;
			}

			currentPane = info != null? info.getPaneName() : null;

			// Without pane info there is no event provider to ask, so the menu is left empty.
			if ( info == null )
				return;

			// Sorting makes the order alphabetical: registry names {"Timeline","CPU","Log"} with
			// "Log" showing yield the entries CPU, then Timeline.
			String names[] = IPaneRegistry.INSTANCE.getContributedPaneNames(info.getEventProvider()).toArray(new String[0]);
			
			Arrays.sort(names);
			
			for ( int i = 0; i< names.length ; i++)
			{
				// filter out the current pane type
				
				if ( currentPane == null || ! names[i].equals(currentPane) )
				{
					final MenuItem item = new MenuItem(menu, SWT.CHECK);
					item.setText(names[i]);
					item.addSelectionListener(new SelectionAdapter() 
					{
						public void widgetSelected(SelectionEvent ev) 
						{
							// The stack is resolved again at click time, so an unbound action acts
							// on whichever editor is active when the item is chosen, not when the
							// menu opened.
							StackedPanesContainer activeStack = null;
							
				            if ( fTheTargetStack != null )
				            	activeStack = fTheTargetStack;
							else
				            {
				            	SystemProfilerEditorUIModel lModel = SystemProfilerEditorUIModel.getUIModel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());

				            	if ( lModel == null )
				            		return;
				            	
				            	activeStack = lModel.getActiveStackedPaneContainer();
				            }
									
							if ( activeStack == null )
								return;
							
							try
							{
								// The item's text is the pane name handed to the stack; any
								// exception from creating the view is logged and the click has no
								// further effect.
								activeStack.createView(item.getText());
							}
							catch( Exception e )
							{
								SystemProfilerCorePlugin.log(e);
							}
						}
					});
				}
			}
		}
	};
	
	
	private LocalMenuCreator menuCreator;
	
	public SwitchPaneAction(StackedPanesContainer targetStack)
	{
		// Drop-down style makes the button runnable on its own and also the owner of the menu set
		// below.
		super("Switch Pane", IAction.AS_DROP_DOWN_MENU);

		fTargetStack = targetStack;
		
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("DISPLAY_TOGGLE_IMAGE"));

        setToolTipText("Switch to the next display type");

        // The command id lets a key binding reach run.
        setActionDefinitionId("com.alrarix.tools.ide.SystemProfiler.ui.command.switchpane");
        
        menuCreator = new LocalMenuCreator(fTargetStack);
        setMenuCreator(menuCreator);
	}
	
	public SwitchPaneAction()
	{
		// Unbound form: every run and menu choice works on the active editor.
		this(null);
	}
	


    /**
     * toggle to the next pane type
     */
    public void run() 
    {
        // A bound stack toggles directly; otherwise nothing happens when the active editor has no
        // UI model or no split container.
        if ( fTargetStack != null )
        	fTargetStack.togglePaneType();
        else
        {
        
        	SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
        	
        	if ( model == null )
        		return;
         
        	SplitedPanesContainer container = model.getSplitedPanesContainer();
        	
        	if ( container == null )
        		return;
        	
        	container.getActiveStack().togglePaneType();
        }
    }
}
