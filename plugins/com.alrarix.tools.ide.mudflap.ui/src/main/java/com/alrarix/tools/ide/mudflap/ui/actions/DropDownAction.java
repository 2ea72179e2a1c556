/*
 * Drop-down action whose menu entries come from a list of strings. Choosing an entry calls the
 * subclass's runMenuAction with that string. The menu is rebuilt each time it is requested, so
 * items passed to setItems appear the next time the drop-down opens.
 */
package com.alrarix.tools.ide.mudflap.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public abstract class DropDownAction extends Action {
	   class MenuCreator implements IMenuCreator
	   {
		    public MenuCreator() {
		    }
		    public void dispose() {
		        if (fMenu != null) {
		       	 fMenu.dispose();
		       }
		    }
		    /**
		     * The menu from the previous opening is disposed before a new one is built. Only one
		     * menu is alive at a time, and its entries reflect the current fItems.
		     */
		    public Menu getMenu(Control parent) {
		    	if (fMenu != null)
		    	{
		    		fMenu.dispose();
		    	}
		    	fMenu= new Menu(parent);
		       
		       fillMenu(fMenu);
		       
		       return fMenu;
		    }
		    /**
		     * Returning null means no cascading submenu is offered when the action sits inside
		     * another menu.
		     */
		    public Menu getMenu(Menu parent) {
		       return null;
		    }
	   }

	   protected Menu fMenu;
	   protected String[] fItems= new String[0];
	   
	    /**
	     * Creates the action.
	     */
	    public DropDownAction(String name) {
		        super(name, AS_DROP_DOWN_MENU);
		        setMenuCreator(new MenuCreator());
	    }
	    
	    public void setItems(String[] items) {
	    	// null becomes an empty array, so fillMenu never has to check for null. A non-null
	    	// array is kept by reference, not copied.
	    	if (items == null) {
	    		fItems= new String[0];
	    	}
	    	else {
	    		fItems= items;
	    	}
	    }
	    
	    public void fillMenu(Menu menu) {
	    	// An empty list shows one disabled Empty entry instead of an empty menu.
	    	if (fItems.length == 0) {
	    		Action empty= new Action("Empty") {
	    		};
	    		empty.setEnabled(false);
	    		addToMenu(menu, empty);
	    	}
	    	for (int i= 0; i < fItems.length; i++) {
			// The item is copied into a final local so that each anonymous action captures its own
			// name.
			final String name= fItems[i];
	    		Action menuAction= new Action() {
	    			public void run() {
	    				runMenuAction(name);
	    			}
	    		};
	    		menuAction.setText(name);
	    		addToMenu(menu, menuAction);
	    	}
	    }
	    
	    protected void addToMenu(Menu menu, IAction action) {
	       ActionContributionItem item= new ActionContributionItem(action);
	       // Index -1 appends the item to the end of the menu.
	       item.fill(menu, -1);
		    }

	    protected abstract void runMenuAction(String item);
}
