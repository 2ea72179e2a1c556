/*
 * Stand-in for Subversive's SVN Repositories view (org.eclipse.team.svn.ui.repository.RepositoriesView):
 * a tree of the registered locations whose context menu takes object contributions.
 */
package org.eclipse.team.svn.ui.repository;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation;
import org.eclipse.team.svn.ui.SVNTeamUIPlugin;
import org.eclipse.team.svn.ui.repository.model.RepositoryContentProvider;
import org.eclipse.team.svn.ui.wizard.NewRepositoryLocationWizard;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

public class RepositoriesView extends ViewPart {

	public static final String VIEW_ID = "org.eclipse.team.svn.ui.repository.RepositoriesView"; //$NON-NLS-1$

	private TreeViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new RepositoryContentProvider(true));
		refresh();
		getSite().setSelectionProvider(viewer);

		MenuManager menu = new MenuManager();
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);

		IMenuManager toolbar = getViewSite().getActionBars().getMenuManager();
		Action newLocation = new Action("New Repository Location...", //$NON-NLS-1$
				ImageDescriptor.createFromURL(SVNTeamUIPlugin.instance().getBundle().getEntry("icons/wizards/newconnect.gif"))) { //$NON-NLS-1$
			@Override
			public void run() {
				NewRepositoryLocationWizard wizard = new NewRepositoryLocationWizard(new SVNRepositoryLocation(String.valueOf(System.nanoTime())), true);
				new WizardDialog(getSite().getShell(), wizard).open();
				refresh();
			}
		};
		toolbar.add(newLocation);
		getViewSite().getActionBars().getToolBarManager().add(newLocation);
		getViewSite().getActionBars().getToolBarManager().add(new Action("Refresh") { //$NON-NLS-1$
			@Override
			public void run() {
				refresh();
			}
		});
	}

	private void refresh() {
		IRepositoryLocation[] locations = SVNRemoteStorage.instance().getRepositoryLocations();
		IRepositoryResource[] roots = new IRepositoryResource[locations.length];
		for (int i = 0; i < locations.length; i++) {
			roots[i] = locations[i].asRepositoryContainer(locations[i].getUrl(), false);
		}
		viewer.setLabelProvider(new RepositoryContentProvider.Labels(roots));
		viewer.setInput(roots);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
