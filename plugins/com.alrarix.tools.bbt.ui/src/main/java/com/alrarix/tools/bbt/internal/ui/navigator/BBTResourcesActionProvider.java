/*
 * Supplies the context-menu entries and global action handlers for resources and BAR containers in
 * a common navigator. init must run first, because it builds the open, delete, copy, move, rename
 * and refresh actions that fillContextMenu, fillActionBars and setContext rely on. setContext
 * pushes each new selection into all of them, and fillActionBars binds them to the workbench's
 * global commands. fillContextMenu adds only the entries that suit the current selection, and
 * dispose releases the clipboard if one is held.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.internal.core.utils.Adaptables;
import com.alrarix.tools.bbt.internal.ui.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.eclipse.ui.actions.CopyResourceAction;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.actions.MoveResourceAction;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.actions.RenameResourceAction;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class BBTResourcesActionProvider extends CommonActionProvider {

	private BaseSelectionListenerAction openAction;
	private DeleteResourceAction deleteAction;
	private Clipboard clipboard;
	private CopyResourceAction copyAction;
	private RenameResourceAction renameAction;
	private MoveResourceAction moveAction;
	private BARFilesRefreshAction refreshAction;

	/**
	 * Create a new instance of the receiver.
	 */
	public BBTResourcesActionProvider() {
	}

	/**
	 * Releases the clipboard's native resource before the base class disposes, and nulls the field
	 * so a second call does nothing.
	 */
	@Override
	public void dispose() {
		if (clipboard != null) {
			clipboard.dispose();
			clipboard = null;
		}
		super.dispose();
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);

		IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();
		List<?> selected = selection.toList();

		// Elements that don't adapt to IResource are dropped, so this list can end up shorter than
		// the selection.
		List<IResource> resources = new ArrayList<IResource>(selected.size());
		for (Object next : selected) {
			IResource adapted = Adaptables.adapt(next, IResource.class);
			if (adapted != null) {
				resources.add(adapted);
			}
		}

		// Resource actions are offered only when every element adapted, so a mixed or non-resource
		// selection gets at most the refresh entry. An empty selection also reaches the loop below
		// with the flag still true, so it gets refresh too.
		if (resources.isEmpty() || resources.size() != selection.size()) {
			boolean onlyBARContainersSelected = true;
			for (Object next : selected) {
				if (Adaptables.adapt(next, BARFilesContainer.class) == null) {
					onlyBARContainersSelected = false;
				}
			}

			if (onlyBARContainersSelected) {
				refreshAction.selectionChanged(selection);
				menu.appendToGroup(ICommonMenuConstants.GROUP_EDIT, refreshAction);
			}
			return;
		}

		// The open action is refreshed but not added to this menu; it is reached through the OPEN
		// handler set in fillActionBars.
		openAction.selectionChanged(selection);

		deleteAction.selectionChanged(selection);
		menu.appendToGroup(ICommonMenuConstants.GROUP_EDIT, deleteAction);
		
		moveAction.selectionChanged(selection);
		menu.appendToGroup(ICommonMenuConstants.GROUP_REORGANIZE, moveAction);
		renameAction.selectionChanged(selection);
		menu.appendToGroup(ICommonMenuConstants.GROUP_REORGANIZE, renameAction);
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);

		// Each global handler is the same action instance the menu uses, so keyboard shortcuts and
		// menu entries share one enabled state.
		actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN, openAction);

		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);

		actionBars.setGlobalActionHandler(ActionFactory.MOVE.getId(), moveAction);
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), renameAction);

		actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);

		actionBars.updateActionBars();
	}

	@Override
	public void setContext(ActionContext context) {
		// Runs on every selection change and dereferences all six actions, so init must already
		// have built them. A non-structured selection leaves the actions' previous state
		// untouched.
		super.setContext(context);
		if (context != null) {
			if (context.getSelection() instanceof IStructuredSelection) {
				IStructuredSelection selection = (IStructuredSelection) context.getSelection();

				openAction.selectionChanged(selection);
				deleteAction.selectionChanged(selection);
				copyAction.selectionChanged(selection);
				moveAction.selectionChanged(selection);
				renameAction.selectionChanged(selection);
				refreshAction.selectionChanged(selection);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.CommonActionProvider#init(org.eclipse.ui.navigator.ICommonActionExtensionSite)
	 */
	@Override
	public void init(ICommonActionExtensionSite site) {
		super.init(site);
		// Inside a common viewer, opening goes through OpenBAREntryAction, with OpenFileAction as
		// its fallback, so file entries inside a BAR open too. Elsewhere a plain OpenFileAction
		// bound to the active page is used.
		if (site.getViewSite() instanceof ICommonViewerWorkbenchSite) {
			OpenFileAction commonOpen = new OpenFileAction(((ICommonViewerWorkbenchSite) site.getViewSite()).getPage());
			openAction = new OpenBAREntryAction((ICommonViewerWorkbenchSite) site.getViewSite(), commonOpen);
		} else {
			OpenFileAction commonOpen = new OpenFileAction(Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage());
			openAction = commonOpen;
		}

		// One shell provider serves all the resource actions, so their dialogs parent to the
		// view's shell.
		IShellProvider shell = new SameShellProvider( site.getViewSite().getShell());
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();

		deleteAction = new DeleteResourceAction(shell);
		deleteAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_DELETE);
		deleteAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		deleteAction.setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));

		copyAction = new CopyResourceAction(shell);
		copyAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
		copyAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		copyAction.setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));

		moveAction = new MoveResourceAction(shell);
		moveAction.setActionDefinitionId("org.eclipse.ui.edit.move"); //$NON-NLS-1$

		// Renaming edits inline in the tree, so this cast requires the viewer to be a TreeViewer.
		// Any other viewer type throws ClassCastException here.
		renameAction = new RenameResourceAction(shell, ((TreeViewer)getActionSite().getStructuredViewer()).getTree());
		renameAction.setActionDefinitionId(IWorkbenchCommandConstants.FILE_RENAME);

		refreshAction = new BARFilesRefreshAction(shell);
		refreshAction.setActionDefinitionId(IWorkbenchCommandConstants.FILE_REFRESH);
		refreshAction.setImageDescriptor(getIDEImageDescriptor("elcl16/refresh_nav.png")); //$NON-NLS-1$
		refreshAction.setDisabledImageDescriptor(getIDEImageDescriptor("dlcl16/refresh_nav.png")); //$NON-NLS-1$
	}

	/**
	 * Resolves an icon from the org.eclipse.ui.ide bundle. For example, "elcl16/refresh_nav.png"
	 * becomes "$nl$/icons/full/elcl16/refresh_nav.png", where $nl$ lets the platform pick a
	 * locale-specific copy.
	 */
	private ImageDescriptor getIDEImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.ui.ide", "$nl$/icons/full/" + path); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
