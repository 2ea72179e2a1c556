/*
 * Toggles a per-perspective preference that decides whether the advanced toolbars are shown, and
 * keeps the matching menu label in step with it. execute flips the flag for the current
 * perspective of the active window, asks every workbench window to rebuild its action bars, then
 * refreshes the labels through triggerUpdate. updateElement writes "Show" or "Hide" text. The
 * first time it sees a window, it also registers a perspective listener in the listeners map, so
 * the label is worked out again whenever that window switches perspective. dispose detaches those
 * listeners.
 */
package com.alrarix.tools.ide.ui.e4.command;

import com.alrarix.tools.ide.ui.e4.preferences.BlackBerryPreferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.services.IServiceLocator;

public class ToggleAdvToolBarsHandler extends AbstractHandler implements IElementUpdater {

    /**
     * The flag is stored per perspective id, so activating another perspective can change which
     * label is right; each activation refreshes the elements of the window that owns the page.
     */
    private class Listener extends PerspectiveAdapter {
        @Override
        public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
            IWorkbenchWindow window = page.getWorkbenchWindow();
            triggerUpdate(window);
        }
    }

    /**
     * Holds one listener per window, added lazily by updateElement; the null check there stops a
     * window from getting a second listener each time its label is refreshed.
     */
    private Map<IWorkbenchWindow, Listener> listeners = new HashMap<IWorkbenchWindow, Listener>();

    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        final String perspectiveId = window.getActivePage().getPerspective().getId();
        // The new value is the inverse of the stored one: if the current perspective's flag is
        // true it is saved as false, and the next label reads "Show Advanced Toolbars".
        boolean isVisible = BlackBerryPreferences.isAdvancedToolbarVisible(perspectiveId);
        BlackBerryPreferences.setAdvancedToolbarVisible(perspectiveId, !isVisible);

        // Force window.updateActionBars() to update the main toolbar contents
        for (IWorkbenchWindow w : window.getWorkbench().getWorkbenchWindows()) {
            // The cast lets the loop call updateActionBars, which is declared on the internal
            // WorkbenchWindow class; windows of any other type are skipped.
            if (w instanceof WorkbenchWindow)
                ((WorkbenchWindow) w).updateActionBars();
        }

        // Update menu labels (Show/Hide Adv Toolbars)
        triggerUpdate(window);
        return Status.OK_STATUS;
    }

    private void triggerUpdate(IWorkbenchWindow window) {
        ICommandService commandService = window.getService(ICommandService.class);
        // Keying the filter by the IWorkbenchWindow class name limits the refresh to elements that
        // belong to the given window; the id string must equal the command id the elements are
        // contributed under, or nothing is refreshed.
        Map<String, IWorkbenchWindow> filter = new HashMap<String, IWorkbenchWindow>();
        filter.put(IWorkbenchWindow.class.getName(), window);
        commandService.refreshElements("com.alrarix.tools.ide.ui.e4.commands.toggleAdvToolBars", filter);
    }

    public void updateElement(UIElement element, Map parameters) {
        // "Toggle" stays as the text when the element's service locator is not a window, because
        // then no perspective can be looked up.
        String action = "Toggle"; //$NON-NLS-1$
        IServiceLocator serviceLocator = element.getServiceLocator();
        if (serviceLocator instanceof IWorkbenchWindow) {
            IWorkbenchWindow window = (IWorkbenchWindow) serviceLocator;
            if (listeners.get(window) == null) {
                Listener listener = new Listener();
                window.addPerspectiveListener(listener);
                listeners.put(window, listener);
            }
            String perspectiveId = window.getActivePage().getPerspective().getId();
            action = BlackBerryPreferences.isAdvancedToolbarVisible(perspectiveId) ? "Hide" : "Show"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        element.setText(action + " Advanced Toolbars"); //$NON-NLS-1$
    }

    @Override
    public void dispose() {
        // Each listener is removed from the same window it was added to, using the pair stored
        // when it was registered.
        for (Map.Entry<IWorkbenchWindow, Listener> entry : listeners.entrySet()) {
            entry.getKey().removePerspectiveListener(entry.getValue());
        }
    }
}
