/*
 * Shows the sessions model root in a multi-select tree and keeps it current through model change
 * events. createPartControl builds the viewer, registers this view as a node-change listener on
 * the root, creates the session actions and subscribes each to the tree's selection. It then
 * places them in the context menu, the view menu and the global Delete and Rename handlers.
 * Double-click and the Delete key reuse those same action instances. qmodelChange moves each
 * refresh onto the UI thread, and dispose removes the listener added in createPartControl.
 */
package com.alrarix.tools.ide.profiler2.ui.views.sessions;

import com.alrarix.tools.ide.common.sessions.core.IQModelRoot;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeEvent;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeListener;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.actions.CloseSessionAction;
import com.alrarix.tools.ide.profiler2.ui.actions.CompareSessions;
import com.alrarix.tools.ide.profiler2.ui.actions.CreateSessionAction;
import com.alrarix.tools.ide.profiler2.ui.actions.DeleteSessionAction;
import com.alrarix.tools.ide.profiler2.ui.actions.OpenSessionAction;
import com.alrarix.tools.ide.profiler2.ui.actions.RenameSessionAction;
import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * The Application Profiler sessions view: the sessions of the model root with their binaries and
 * libraries, and the session actions. Double-clicking a session opens it in the Execution Time
 * view.
 */
public class AppProfilerSessionView extends ViewPart implements IQModelChangeListener {

	/**
	 * The id comes from the fully qualified class name rather than a literal, so moving or
	 * renaming the class changes it.
	 */
	public static final String ID = AppProfilerSessionView.class.getName();

	/**
	 * Assigned in createPartControl before the model listener and the actions are registered, so
	 * the other methods can dereference it.
	 */
	private TreeViewer viewer;
	/**
	 * Each action has one instance shared by the context menu, the view menu, the global handlers
	 * and the key and double-click listeners, so enablement computed from the selection applies to
	 * all of them.
	 */
	private CreateSessionAction createAction;
	private OpenSessionAction openAction;
	private CloseSessionAction closeAction;
	private DeleteSessionAction deleteAction;
	private RenameSessionAction renameAction;
	private CompareSessions compareAction;

	public void createPartControl(Composite parent) {
		// Loads the profiler data of the saved sessions before they are shown.
		ProfilerSessionManager.getInstance();
		// SWT.MULTI lets several nodes be selected at once; the actions receive the whole
		// selection.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new SessionContentProvider());
		viewer.setLabelProvider(new SessionLabelProvider());
		IQModelRoot root = QSessionsManager.getInstance().getRoot();
		viewer.setInput(root);
		// This registration pairs with the removal in dispose, which fetches the root from the
		// manager again.
		root.addNodeChangedListener(this);
		// Publishing the viewer as the site's selection provider exposes the selected nodes to
		// other workbench parts and to contributions on the registered context menu.
		getSite().setSelectionProvider(viewer);
		// makeActions has to run first, because contributeToActionBars adds the action fields
		// immediately and would otherwise add null.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				openSelected();
			}
		});
		viewer.getControl().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				// Every key release goes to the rename action first; the unmodified Delete key
				// then runs delete only if the current selection has enabled it.
				renameAction.handleKeyReleased(event);
				// stateMask 0 means no modifier is held, so Shift+Delete or Ctrl+Delete does not
				// delete.
				if (event.character == SWT.DEL && event.stateMask == 0 && deleteAction.isEnabled()) {
					deleteAction.run();
				}
			}
		});
	}

	private void makeActions() {
		createAction = new CreateSessionAction("Session"); //$NON-NLS-1$
		openAction = new OpenSessionAction(viewer);
		closeAction = new CloseSessionAction(viewer);
		deleteAction = new DeleteSessionAction(viewer);
		deleteAction.init(this);
		renameAction = new RenameSessionAction();
		compareAction = new CompareSessions();
		// Because every action listens to selection changes, the isEnabled checks in openSelected
		// and in the key listener reflect the current selection.
		viewer.addSelectionChangedListener(openAction);
		viewer.addSelectionChangedListener(closeAction);
		viewer.addSelectionChangedListener(deleteAction);
		viewer.addSelectionChangedListener(renameAction);
		viewer.addSelectionChangedListener(compareAction);
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing and rebuilt by fillContextMenu, so entries are
		// never duplicated.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Control control = viewer.getControl();
		Menu menu = menuMgr.createContextMenu(control);
		control.setMenu(menu);
		// Registering with the site lets other plug-ins add object contributions, which land in
		// the additions group placed last by fillContextMenu.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(openAction);
		manager.add(closeAction);
		manager.add(new Separator());
		manager.add(createAction);
		manager.add(renameAction);
		manager.add(deleteAction);
		manager.add(new Separator());
		manager.add(compareAction);
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		// The workbench's global Delete and Rename commands, including their key bindings, run
		// these actions while this view is active.
		bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
		bars.setGlobalActionHandler(ActionFactory.RENAME.getId(), renameAction);
		IMenuManager menu = bars.getMenuManager();
		menu.add(createAction);
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	/**
	 * Opens the selected closed sessions and shows the Execution Time view for the selection.
	 */
	private void openSelected() {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		// Only the first element is checked, so a double-click on a binary or library node does
		// nothing, but a mixed selection that starts with a session passes.
		if (!(selection.getFirstElement() instanceof IQSession))
			return;
		// When the open action is disabled for this selection the open step is skipped, and the
		// Execution Time view is still shown.
		if (openAction.isEnabled())
			openAction.run();
		try {
			getSite().getPage().showView(ExecutionTimeView.ID);
		} catch (PartInitException e) {
			// A failure to show the view is logged only; the user sees no dialog.
			Activator.getDefault().log(e);
		}
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	/**
	 * Model changes may come from any thread; the tree is refreshed in the UI thread.
	 */
	public void qmodelChange(IQModelChangeEvent event) {
		Control control = viewer.getControl();
		// Returning early avoids asking a disposed control for its display.
		if (control.isDisposed())
			return;
		control.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The check is repeated because the view can be closed between posting the
				// runnable and its execution.
				if (!viewer.getControl().isDisposed()) {
					viewer.refresh();
				}
			}
		});
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		// Removes this listener from the root obtained from the manager, matching the registration
		// in createPartControl.
		QSessionsManager.getInstance().getRoot().removeNodeChangedListener(this);
		super.dispose();
	}
}
