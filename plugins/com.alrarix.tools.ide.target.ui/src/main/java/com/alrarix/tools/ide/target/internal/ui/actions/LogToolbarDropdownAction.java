/*
 * Toolbar button with a dropdown that passes clicks and menu building to one LogToolbarAction,
 * which it creates and owns. The constructor sets the text and image and registers itself as the
 * menu creator. getMenu builds a new menu each time it is called, and dispose releases both the
 * wrapped action and the last menu.
 */
package com.alrarix.tools.ide.target.internal.ui.actions;

import com.alrarix.tools.ide.target.ui.TargetImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;

public class LogToolbarDropdownAction extends Action implements
        IMenuCreator, IWorkbenchWindowPulldownDelegate {

    private Menu fMenu;          
    private LogToolbarAction action;
    
    public LogToolbarDropdownAction() {
        action  = new LogToolbarAction();
        // Gives the wrapped action an initial empty selection before anything else uses it.
        action.selectionChanged(this, StructuredSelection.EMPTY);
        setText("Log"); //$NON-NLS-1$
        setImageDescriptor(TargetImages.getImageDescriptor("IMAGE_LOG")); //$NON-NLS-1$
        setMenuCreator(this);
    }	
    
    public void dispose() {
        action.dispose();
        if (fMenu!=null) {
            fMenu.dispose();
         }
    }

    public Menu getMenu(Control parent) {
        if (fMenu != null) {
            // The previous menu is disposed before a new one replaces it, so at most one menu is
            // held at a time.
            fMenu.dispose();			
        }
        fMenu  = new Menu(parent);
        action.fillMenu(fMenu);
        return fMenu;
    }

    public Menu getMenu(Menu parent) {
        // Returns null, so no cascading submenu form is offered.
        return null;
    }

    public void run() {
        action.run(this);
    }
    public void run(IAction theaction) {
        action.run(theaction);
    }

    public void init(IWorkbenchWindow window) {}
    public void selectionChanged(IAction action, ISelection selection) {}
}
