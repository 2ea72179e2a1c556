/*
 * Adds resource actions and a BAR refresh action to the navigator's context menu and global action
 * handlers. init builds every action once from the view site, and it must run before setContext,
 * fillContextMenu or fillActionBars, since those use the action fields without null checks.
 * setContext passes each new structured selection to all six actions. fillContextMenu then picks
 * resource actions when the whole selection is resources, and the refresh action when the whole
 * selection is BAR containers. fillActionBars binds the same instances to the workbench's global
 * Open, Delete, Copy, Move, Rename and Refresh commands.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.core.utils.Adaptables;
import com.alrarix.tools.bbt.ui.Activator;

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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.CopyResourceAction;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.actions.MoveResourceAction;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.actions.RenameResourceAction;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class BBTResourcesActionProvider extends CommonActionProvider {

	private OpenFileAction openAction;

	private DeleteResourceAction deleteAction;

	private Clipboard clipboard;

	private CopyResourceAction copyAction;

	private RenameResourceAction renameAction;

	private MoveResourceAction moveAction;

	private BARFilesRefreshAction refreshAction;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.navigator.CommonActionProvider#dispose()
	 */
	public void dispose() {
		if (clipboard != null) {
			clipboard.dispose();
			clipboard = null;
		}
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.navigator.CommonActionProvider#fillContextMenu(org.eclipse.jface.action.IMenuManager
	 * )
	 */
	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);

		// The cast assumes the navigator always supplies a structured selection.
		IStructuredSelection selection = (IStructuredSelection) getContext()
				.getSelection();
		List<?> selected = selection.toList();
		List<IResource> resources = new ArrayList<IResource>(selected.size());
		for (Object eachSelected : selected) {
			IResource eachResource = (IResource) Adaptables.adapt(
					eachSelected, IResource.class);
			if (eachResource != null) {
				resources.add(eachResource);
			}
		}

		// Resource actions are offered only when every selected item adapts to IResource. With
		// three items of which two adapt, 2 is not 3, so the else branch runs instead.
		if (!resources.isEmpty() && resources.size() == selection.size()) {
			openAction.selectionChanged(selection);
			// Each action gets the selection before it is appended so that its enabled state
			// matches what is selected.
			deleteAction.selectionChanged(selection);
			menu
					.appendToGroup(ICommonMenuConstants.GROUP_EDIT,
							deleteAction);
			moveAction.selectionChanged(selection);
			menu.appendToGroup(ICommonMenuConstants.GROUP_REORGANIZE,
					moveAction);
			renameAction.selectionChanged(selection);
			menu.appendToGroup(ICommonMenuConstants.GROUP_REORGANIZE,
					renameAction);
		}
		else {
			// Stays true for an empty selection, because the loop below then never runs, so
			// Refresh is added in that case too.
			boolean onlyBARContainersSelected = true;
			for (Object eachSelected : selected) {
				if (Adaptables.adapt(eachSelected, BARFilesContainer.class) == null) {
					onlyBARContainersSelected = false;
					break;
				}
			}
			if (onlyBARContainersSelected) {
				refreshAction.selectionChanged(selection);
				menu.appendToGroup(ICommonMenuConstants.GROUP_EDIT,
						refreshAction);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.navigator.CommonActionProvider#fillActionBars(org.eclipse.ui
	 * .IActionBars)
	 */
	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);
		// Global handlers let the workbench's own menu items and key bindings for these commands
		// run these instances while the navigator is active.
		actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN,
				openAction);
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
				deleteAction);
		actionBars
				.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
		actionBars
				.setGlobalActionHandler(ActionFactory.MOVE.getId(), moveAction);
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(),
				renameAction);
		actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(),
				refreshAction);

		// Without this call the new handlers would not take effect until the action bars were next
		// updated.
		actionBars.updateActionBars();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.navigator.CommonActionProvider#setContext(org.eclipse.ui.actions.ActionContext)
	 */
	public void setContext(ActionContext context) {
		super.setContext(context);
		// The context can be null when it is cleared, and non-structured selections are ignored,
		// so the actions keep their last selection.
		if (context != null
				&& context.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) context
					.getSelection();
			openAction.selectionChanged(selection);
			deleteAction.selectionChanged(selection);
			copyAction.selectionChanged(selection);
			moveAction.selectionChanged(selection);
			renameAction.selectionChanged(selection);
			refreshAction.selectionChanged(selection);
		}
	}

	/**
	 * Initializes this action provider with the support it will require to
	 * provide rich menus and action bars.
	 * 
	 * @param site
	 *            Description for the context in which this provider is working.
	 */
	public void init(ICommonActionExtensionSite site) {
		super.init(site);

		// Prefers the page of the navigator's own site, and falls back to the active window's page
		// when the site is not a workbench site.
		if (site.getViewSite() instanceof ICommonViewerWorkbenchSite) {
			openAction = new OpenFileAction(
					((ICommonViewerWorkbenchSite) site.getViewSite()).getPage());
		}
		else {
			openAction = new OpenFileAction(Activator.getDefault()
					.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		}

		// One shell provider is shared by every action that opens dialogs, so they all parent to
		// the view's shell.
		IShellProvider shell = new SameShellProvider(site.getViewSite()
				.getShell());

		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();

		deleteAction = new DeleteResourceAction(shell);
		// Definition ids tie each action to the standard workbench command, so its existing key
		// bindings apply.
		deleteAction
				.setActionDefinitionId("org.eclipse.ui.edit.delete");//$NON-NLS-1$
		deleteAction.setImageDescriptor(images
				.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		deleteAction
				.setDisabledImageDescriptor(images
						.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));

		copyAction = new CopyResourceAction(shell);
		copyAction.setActionDefinitionId("org.eclipse.ui.edit.copy");//$NON-NLS-1$
		copyAction.setImageDescriptor(images
				.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		copyAction.setDisabledImageDescriptor(images
				.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));

		moveAction = new MoveResourceAction(shell);
		moveAction.setActionDefinitionId("org.eclipse.ui.edit.move");//$NON-NLS-1$

		// Rename needs the Tree for inline editing, so this cast requires the navigator to use a
		// TreeViewer.
		renameAction = new RenameResourceAction(shell,
				((TreeViewer) getActionSite().getStructuredViewer()).getTree());
		renameAction.setActionDefinitionId("org.eclipse.ui.edit.rename");//$NON-NLS-1$

		refreshAction = new BARFilesRefreshAction(shell);
		refreshAction.setActionDefinitionId("org.eclipse.ui.file.refresh");//$NON-NLS-1$
		// The refresh icons are borrowed from the IDE plug-in, so they match the workbench's own
		// refresh action.
		refreshAction
				.setImageDescriptor(getIDEImageDescriptor("elcl16/refresh_nav.gif"));//$NON-NLS-1$
		refreshAction
				.setDisabledImageDescriptor(getIDEImageDescriptor("dlcl16/refresh_nav.gif"));//$NON-NLS-1$
	}

	/**
	 * The $nl$ segment lets the platform resolve locale-specific variants of the icon path before
	 * the default one.
	 */
	private ImageDescriptor getIDEImageDescriptor(String relPath) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(IDEWorkbenchPlugin.IDE_WORKBENCH,
				"$nl$/icons/full/" + relPath);//$NON-NLS-1$
	}

}
