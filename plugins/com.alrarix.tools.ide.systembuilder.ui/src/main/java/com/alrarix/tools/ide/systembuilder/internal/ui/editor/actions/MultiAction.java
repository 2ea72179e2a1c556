/*
 * Combines two or more actions into one drop-down action: the button shows and runs one current
 * action, and the menu lists them all. A listener on every action reacts to ENABLED changes by
 * moving to an enabled action when the current one is disabled, and to RESULT changes by making
 * the action that fired current. The listeners are removed when the menu creator is disposed.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * An {@link Action} that aggregates multiple actions that
 * can perform the same function, shown as a drop-down.
 */
public class MultiAction extends Action {
    
    /**
     * Starts as action1; changed only through setCurrentAction.
     */
    private IAction currentAction;
    private List<? extends IAction> actions;
    private IPropertyChangeListener actionListener;
    
    private Predicate<IAction> isEnabled = new Predicate<IAction>() {
        public boolean apply(IAction input) {
            return input.isEnabled();
        }};
    
    public MultiAction(IAction action1, IAction action2, IAction ...additional) {
        // The drop-down style makes JFace render a split button that uses the menu creator set
        // below.
        super(action1.getText(), IAction.AS_DROP_DOWN_MENU);
        setImageDescriptor(action1.getImageDescriptor());
        
        // initial currentAction value
        this.currentAction = action1;
        
        @SuppressWarnings("unchecked") // generic array
        List<? extends IAction> actions = Lists.asList(action1, action2, additional);
        this.actions = actions;
        
        hookActionListeners();
        setMenuCreator(new MenuCreator());
        
        // Settles the starting state: if action1 is disabled, another enabled action becomes
        // current, or the whole action is disabled.
        handleActionEnablement(currentAction);
    }
    
    public static IContributionItem contribute(IAction action1, IAction action2, IAction ...additional) {
        return new ActionContributionItem(new MultiAction(action1, action2, additional));
    }
    
    private void setCurrentAction(IAction action) {
        // Compared by identity; the new action's text, image and enablement are copied only on a
        // real switch.
        if (currentAction != action) {
            currentAction = action;
            setText(action.getText());
            setImageDescriptor(action.getImageDescriptor());
            
            setEnabled(action.isEnabled());
        }
    }
    
    private void handleActionExecuted(IAction action) {
        if (action.isEnabled()) {
            // prefer the last executed action as the current
            setCurrentAction(action);
        }
    }
    
    /**
     * For example, if current A is disabled and B fires an ENABLED change to true, B becomes
     * current. If A is still enabled, it stays current and this action is enabled.
     */
    private void handleActionEnablement(IAction action) {
        if (!currentAction.isEnabled()) {
            // only need to switch actions if the current action is not enabled
            IAction enabled = action.isEnabled()
                ? action
                : Iterables2.any(actions, isEnabled);
                
            if (enabled != null) {
                setCurrentAction(enabled);
            } else {
                setEnabled(false);
            }
        } else {
            setEnabled(true);
        }
    }
    
    public void run() {
        // just pass on to the current action.  It should be enabled,
        // but sometimes it isn't
        if (currentAction.isEnabled()) {
            currentAction.run();
        }
    }
    
    private void hookActionListeners() {
        // listen for enablement and execution (result) changes
        actionListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                String property = event.getProperty();
                IAction source = (IAction) event.getSource();
                
                if (IAction.ENABLED.equals(property)) {
                    handleActionEnablement(source);
                } else if (IAction.RESULT.equals(property)) {
                    handleActionExecuted(source);
                }
            }};
        
        for (IAction next : actions) {
            next.addPropertyChangeListener(actionListener);
        }
    }
    
    private void unhookActionListeners() {
        if (actionListener != null) for (IAction next : actions) {
            next.removePropertyChangeListener(actionListener);
        }
    }
    
    /**
     * Simple dropdown menu creator.
     */
    private class MenuCreator implements IMenuCreator {
        private MenuManager menuMgr = new MenuManager();
        
        MenuCreator() {
            for (IAction next : actions) {
                menuMgr.add(next);
            }
        }
        
        /**
         * JFace calls this when the drop-down is disposed, which also detaches the property
         * listeners from every action.
         */
        public void dispose() {
            unhookActionListeners();
            menuMgr.dispose();
        }

        public Menu getMenu(Control parent) {
            return menuMgr.createContextMenu(parent);
        }

        /**
         * Returns null, so no cascading submenu is offered when this action is placed inside a
         * menu.
         */
        public Menu getMenu(Menu parent) {
            return null;
        }
    }
}
