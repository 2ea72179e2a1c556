/*
 * Supplies Open and Delete actions for the build files navigator content. init creates both
 * actions from the site, setContext pushes each new selection into them, fillActionBars binds them
 * as global handlers, and fillContextMenu adds Delete only for selections made up entirely of
 * build file entries. init has to run before the other methods, because the getters return the
 * fields it assigns and the other methods call through them.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.navigator;

import com.google.common.base.Predicates;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.utils.collect.Iterables2;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class BuildFilesActionProvider extends CommonActionProvider
{
	private OpenFileAction openAction;

	private OpenFileAction getOpenAction()
	{
		return openAction;
	}

	private DeleteResourceAction deleteAction;

	private DeleteResourceAction getDeleteAction()
	{
		return deleteAction;
	}

	@Override
	public void fillContextMenu(IMenuManager menu)
	{
		super.fillContextMenu(menu);

		IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();

		// This is true only for a non-empty selection in which no entry fails the BuildFileElement
		// check, so including the container node or a placeholder string hides Delete.
		boolean onlyResourcesSelected = !selection.isEmpty() && !Iterables2.exists(selection.toList(), Predicates.not(Predicates.instanceOf(BuildFileElement.class)));
		if (onlyResourcesSelected)
		{
			// Gives the action the menu's own selection before it is shown.
			getDeleteAction().selectionChanged(selection);
			menu.appendToGroup("group.edit", getDeleteAction());
		}
	}

	@Override
	public void fillActionBars(IActionBars actionBars)
	{
		super.fillActionBars(actionBars);

		actionBars.setGlobalActionHandler("org.eclipse.ui.navigator.Open", getOpenAction());
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), getDeleteAction());
		actionBars.updateActionBars();
	}

	@Override
	public void setContext(ActionContext context)
	{
		super.setContext(context);

		// A null context or a non-structured selection leaves both actions with their previous
		// selection.
		if (context != null && context.getSelection() instanceof IStructuredSelection)
		{
			IStructuredSelection selection = (IStructuredSelection) context.getSelection();

			getOpenAction().selectionChanged(selection);
			getDeleteAction().selectionChanged(selection);
		}
	}

	@Override
	public void init(ICommonActionExtensionSite site)
	{
		super.init(site);

		// The page of the viewer's own workbench site is preferred; otherwise the active page of
		// the workbench's active window is used.
		if (site.getViewSite() instanceof ICommonViewerWorkbenchSite)
		{
			openAction = new OpenFileAction(((ICommonViewerWorkbenchSite) site.getViewSite()).getPage());
		}
		else
		{
			openAction = new OpenFileAction(UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage());
		}

		IShellProvider shell = new SameShellProvider(site.getViewSite().getShell());
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();

		deleteAction = new DeleteResourceAction(shell);
		// Binding the standard delete command id and the shared delete icons gives this action the
		// usual delete key binding and toolbar images.
		deleteAction.setActionDefinitionId("org.eclipse.ui.edit.delete");
		deleteAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		deleteAction.setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
	}
}
