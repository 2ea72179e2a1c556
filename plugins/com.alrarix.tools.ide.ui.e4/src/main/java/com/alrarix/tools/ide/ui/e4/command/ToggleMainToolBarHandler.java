/*
 * Toggles a per-perspective preference that hides or shows the main toolbar, and keeps the
 * matching menu label in step with it. execute inverts the stored flag for the current perspective
 * of the active window, asks every workbench window to rebuild its action bars, then refreshes
 * labels through triggerUpdate. updateElement sets "Show" or "Hide" text and, on its first call
 * for a window, registers a perspective listener so later perspective switches refresh the label
 * again. dispose removes those listeners.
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

public class ToggleMainToolBarHandler extends AbstractHandler implements IElementUpdater {

    /**
     * Because the hidden flag is kept per perspective id, each perspective activation refreshes
     * the label elements of the page's window.
     */
    private class Listener extends PerspectiveAdapter {
        @Override
        public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
            IWorkbenchWindow window = page.getWorkbenchWindow();
            triggerUpdate(window);
        }
    }

    /**
     * One listener per window, filled lazily by updateElement and walked by dispose.
     */
    private Map<IWorkbenchWindow, Listener> listeners = new HashMap<IWorkbenchWindow, Listener>();

    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        final String perspectiveId = window.getActivePage().getPerspective().getId();
        // Despite its name, isVisible holds the hidden flag: hidden=false is saved as true, and
        // the label then reads "Show Main Toolbar".
        boolean isVisible = BlackBerryPreferences.isMainToolbarHidden(perspectiveId);
        BlackBerryPreferences.setMainToolbarHidden(perspectiveId, !isVisible);
        // Re-layout if necessary
        for (IWorkbenchWindow w : window.getWorkbench().getWorkbenchWindows()) {
            // The cast reaches updateActionBars on the internal WorkbenchWindow class so the
            // layout is rebuilt for the new flag; other window types are skipped.
            if (w instanceof WorkbenchWindow)
                ((WorkbenchWindow) w).updateActionBars();
        }

        // Update menu labels (Show/Hide Main Toolbar)
        triggerUpdate(window);
        return Status.OK_STATUS;
    }

    private void triggerUpdate(IWorkbenchWindow window) {
        ICommandService commandService = window.getService(ICommandService.class);
        // The filter restricts refreshElements to elements of this window; the id must match the
        // command these elements are contributed under.
        Map filter = new HashMap();
        filter.put(IWorkbenchWindow.class.getName(), window);
        commandService.refreshElements("com.alrarix.tools.ide.ui.e4.commands.toggleMainToolbar", filter);
    }

    public void updateElement(UIElement element, Map parameters) {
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
            // The verb is the inverse of the hidden flag: a hidden toolbar offers "Show", a
            // visible one offers "Hide".
            action = BlackBerryPreferences.isMainToolbarHidden(perspectiveId) ? "Show" : "Hide"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        element.setText(action + " Main Toolbar"); //$NON-NLS-1$
    }

    /**
     * Detaches every listener from the window it was registered on.
     */
    public void dispose() {
        for (Map.Entry<IWorkbenchWindow, Listener> entry : listeners.entrySet()) {
            entry.getKey().removePerspectiveListener(entry.getValue());
        }
    }
}
