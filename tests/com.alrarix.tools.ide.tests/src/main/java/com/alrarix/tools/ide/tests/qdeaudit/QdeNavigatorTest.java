package com.alrarix.tools.ide.tests.qdeaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IIncludeReference;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Test;

/**
 * JQDE-27: the Project Explorer contributions. An include folder of a C project that is a folder
 * of the workspace is offered "Select in Project Explorer", which selects the folder, and is
 * described by its location; the context menu of a QDE make project's file has the build group
 * with "Compile" in it.
 */
@SuppressWarnings("restriction")
public class QdeNavigatorTest {

	private IProject project;
	private IProject library;

	@After
	public void tearDown() throws Exception {
		for (IProject p : new IProject[] { project, library })
			if (p != null)
				p.delete(true, true, null);
	}

	/** Runs the action on the Project Explorer, opened for it and closed after when it was not open. */
	private static <T> T onProjectExplorer(java.util.function.Function<CommonNavigator, T> action) throws Exception {
		return UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			boolean open = page.findView(IPageLayout.ID_PROJECT_EXPLORER) != null;
			CommonNavigator view = (CommonNavigator) page.showView(IPageLayout.ID_PROJECT_EXPLORER);
			try {
				return action.apply(view);
			} finally {
				if (!open)
					page.hideView(view);
			}
		});
	}

	@Test
	public void includeFolderOfTheWorkspaceIsSelectedInTheProjectExplorer() throws Exception {
		library = UiSupport.project("qdeNavLib"); //$NON-NLS-1$
		IFolder folder = library.getFolder("public"); //$NON-NLS-1$
		folder.create(true, true, null);
		project = UiSupport.project("qdeNavApp"); //$NON-NLS-1$
		CProjectNature.addCNature(project, null);
		ICProject cproject = CoreModel.getDefault().create(project);
		CoreModel.setRawPathEntries(cproject, new IPathEntry[] { CoreModel.newIncludeEntry(Path.EMPTY, Path.EMPTY, folder.getLocation()) }, null);
		IIncludeReference reference = cproject.getIncludeReferences()[0];
		IncludeReferenceProxy proxy = new IncludeReferenceProxy(reference);

		Object[] result = onProjectExplorer(view -> {
			MenuManager menu = new MenuManager();
			view.getNavigatorActionService().setContext(new ActionContext(new StructuredSelection(proxy)));
			view.getNavigatorActionService().fillContextMenu(menu);
			ActionContributionItem select = (ActionContributionItem) Arrays.stream(menu.getItems())
					.filter(i -> i instanceof ActionContributionItem && "Select in Project Explorer".equals(((ActionContributionItem) i).getAction().getText())) //$NON-NLS-1$
					.findFirst().get();
			select.getAction().run();
			String description = view.getNavigatorContentService().createCommonDescriptionProvider().getDescription(proxy);
			return new Object[] { ((IStructuredSelection) view.getCommonViewer().getSelection()).toList(), description };
		});
		assertEquals(List.of(folder), result[0]);
		assertEquals(folder.getLocation().toOSString(), result[1]);
	}

	@Test
	public void fileOfAQdeMakeProjectHasTheCompileEntry() throws Exception {
		project = QdeMakeProjectTest.qnxProject("qdeNavMake"); //$NON-NLS-1$
		QdeMakeProjectTest.write(project, "hello.c", "int main(void) { return 0; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		String[] items = onProjectExplorer(view -> {
			view.selectReveal(new StructuredSelection(project.getFile("hello.c"))); //$NON-NLS-1$
			Menu menu = view.getCommonViewer().getControl().getMenu();
			menu.notifyListeners(SWT.Show, new org.eclipse.swt.widgets.Event());
			try {
				return Arrays.stream(menu.getItems()).map(MenuItem::getText).toArray(String[]::new);
			} finally {
				menu.notifyListeners(SWT.Hide, new org.eclipse.swt.widgets.Event());
			}
		});
		assertTrue(Arrays.toString(items), Arrays.asList(items).contains("Compile")); //$NON-NLS-1$
	}
}
