package com.alrarix.tools.ide.tests.qdeaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.internal.core.QDECompilerPathContainer;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.internal.ui.cview.IncludeRefContainer;
import org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.After;
import org.junit.Test;

/**
 * The Project Explorer contributions. The include folders of a C project, shown under its
 * Includes node once its include paths are saved: one that is a folder of the workspace is offered
 * "Select in Project Explorer", which selects the folder, and is described by its location; one
 * outside the workspace is not offered it. Projects with only the SDK compiler container
 * (of a compiler, or of the SDK's default compiler) show its compiler's include folders under
 * Includes, and have them as their include paths. The context menu of a QDE make project's file
 * has the build group with "Compile" in it.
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

	/** The items below the item, in tree order. */
	private static List<TreeItem> items(TreeItem[] roots) {
		List<TreeItem> all = new ArrayList<>();
		for (TreeItem item : roots) {
			all.add(item);
			all.addAll(items(item.getItems()));
		}
		return all;
	}

	/** The items of the view's context menu on the selection (hide it after). */
	private static List<MenuItem> contextMenu(CommonNavigator view) {
		Menu menu = view.getCommonViewer().getControl().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		return Arrays.asList(menu.getItems());
	}

	private static void hide(CommonNavigator view) {
		view.getCommonViewer().getControl().getMenu().notifyListeners(SWT.Hide, new Event());
		// the menu manager ends the hiding in the event loop
		UiSupport.processEvents();
	}

	@Test
	public void includeFoldersAreShownAndOneOfTheWorkspaceIsSelectedInTheProjectExplorer() throws Exception {
		library = UiSupport.project("qdeNavLib"); //$NON-NLS-1$
		IFolder folder = library.getFolder("public"); //$NON-NLS-1$
		folder.create(true, true, null);
		project = UiSupport.project("qdeNavApp"); //$NON-NLS-1$
		CProjectNature.addCNature(project, null);
		ICProject cproject = CoreModel.getDefault().create(project);
		java.io.File outsideFolder = java.nio.file.Files.createTempDirectory("qdeNavIncludes").toFile(); //$NON-NLS-1$
		IPath external = new Path(outsideFolder.getPath());
		Object[] result = onProjectExplorer(view -> {
			try {
				CommonViewer viewer = view.getCommonViewer();
				viewer.expandToLevel(project, 1);
				// the project's include paths saved (as the include paths page saves them, with a
				// path container): the Project Explorer shows the include paths under Includes
				CoreModel.setRawPathEntries(cproject, new IPathEntry[] { CoreModel.newIncludeEntry(Path.EMPTY, Path.EMPTY, folder.getLocation()),
						CoreModel.newContainerEntry(new Path("qdeNavContainer")), //$NON-NLS-1$
						CoreModel.newIncludeEntry(Path.EMPTY, Path.EMPTY, external) }, null);
				assertTrue(UiSupport.waitFor(() -> items(viewer.getTree().getItems()).stream().anyMatch(i -> i.getData() instanceof IncludeRefContainer), 10000));
				viewer.expandToLevel(project, 2);
				List<TreeItem> includes = items(viewer.getTree().getItems()).stream().filter(i -> i.getData() instanceof IncludeReferenceProxy).toList();
				List<String> labels = includes.stream().map(TreeItem::getText).toList();
				IncludeReferenceProxy inWorkspace = null;
				IncludeReferenceProxy outside = null;
				for (TreeItem item : includes) {
					IncludeReferenceProxy proxy = (IncludeReferenceProxy) item.getData();
					if (proxy.getReference().getPath().equals(external))
						outside = proxy;
					else
						inWorkspace = proxy;
				}
				// an include folder outside the workspace has no Select in
				viewer.setSelection(new StructuredSelection(outside), true);
				List<String> outsideMenu = contextMenu(view).stream().map(MenuItem::getText).toList();
				hide(view);
				viewer.setSelection(new StructuredSelection(inWorkspace), true);
				MenuItem select = contextMenu(view).stream().filter(i -> i.getText().equals("Select in Project Explorer")).findFirst().get(); //$NON-NLS-1$
				select.notifyListeners(SWT.Selection, new Event());
				hide(view);
				String description = view.getNavigatorContentService().createCommonDescriptionProvider().getDescription(inWorkspace);
				return new Object[] { labels, outsideMenu, ((IStructuredSelection) viewer.getSelection()).toList(), description };
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		outsideFolder.delete();
		assertEquals(2, ((List<?>) result[0]).size());
		assertEquals(Set.of(folder.getLocation().toOSString(), external.toOSString()), Set.copyOf((List<?>) result[0]));
		assertFalse(result[1].toString(), ((List<?>) result[1]).contains("Select in Project Explorer")); //$NON-NLS-1$
		assertEquals(List.of(folder), result[2]);
		assertEquals(folder.getLocation().toOSString(), result[3]);
	}

	/** The labels of the include folders under the project's Includes node. */
	private static List<String> includes(CommonViewer viewer, IProject p) {
		return items(viewer.getTree().getItems()).stream().filter(i -> p.equals(i.getData())).flatMap(i -> items(i.getItems()).stream())
				.filter(i -> i.getData() instanceof IncludeReferenceProxy).map(TreeItem::getText).toList();
	}

	@Test
	public void compilerContainerFoldersAreTheIncludesOfEachProjectWithIt() throws Exception {
		project = UiSupport.project("qdeNavCompiler"); //$NON-NLS-1$
		library = UiSupport.project("qdeNavDefaultCompiler"); //$NON-NLS-1$
		ICompilerInfo[] compilers = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project)).getCompilers();
		// only the container, as the compiler container page adds it: of a compiler, and of the SDK's default compiler
		IPath[] containers = { QDECompilerPathContainer.getPathID(compilers[compilers.length - 1]), new Path(QDECompilerPathContainer.CONTAINER_ID) };
		IProject[] projects = { project, library };
		for (int i = 0; i < projects.length; i++) {
			CProjectNature.addCNature(projects[i], null);
			CoreModel.setRawPathEntries(CoreModel.getDefault().create(projects[i]), new IPathEntry[] { CoreModel.newContainerEntry(containers[i]) }, null);
		}
		List<List<String>> shown = onProjectExplorer(view -> {
			CommonViewer viewer = view.getCommonViewer();
			List<List<String>> labels = new ArrayList<>();
			for (IProject p : projects) {
				UiSupport.waitFor(() -> {
					viewer.refresh();
					viewer.expandToLevel(p, 2);
					return !includes(viewer, p).isEmpty();
				}, 10000);
				labels.add(includes(viewer, p));
			}
			return labels;
		});
		// the compiler's include folder (the stand-in SDK's), its SDK folder resolved
		String sdkIncludes = QNXIdePlugin.getQnxTargetPath(project).append("usr/include").toOSString(); //$NON-NLS-1$
		assertEquals(List.of(List.of(sdkIncludes), List.of(sdkIncludes)), shown);
		assertEquals(List.of(sdkIncludes), Arrays.asList(CCorePlugin.getDefault().getScannerInfoProvider(library).getScannerInformation(library).getIncludePaths()));
	}

	@Test
	public void fileOfAQdeMakeProjectHasTheCompileEntry() throws Exception {
		project = QdeMakeProjectTest.qnxProject("qdeNavMake"); //$NON-NLS-1$
		QdeMakeProjectTest.write(project, "hello.c", "int main(void) { return 0; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		String[] items = onProjectExplorer(view -> {
			view.selectReveal(new StructuredSelection(project.getFile("hello.c"))); //$NON-NLS-1$
			try {
				return contextMenu(view).stream().map(MenuItem::getText).toArray(String[]::new);
			} finally {
				hide(view);
			}
		});
		assertTrue(Arrays.toString(items), Arrays.asList(items).contains("Compile")); //$NON-NLS-1$
	}
}
