package com.alrarix.tools.ide.tests.buildaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.Test;

/**
 * The first-generation System Builder's binary inspector and perspective, under the ids of
 * com.alrarix.tools.ide.builder.ui (the ids their code names are the second generation's).
 */
public class BuilderInspectorTest {

	private static final String VIEW = "com.alrarix.tools.ide.builder.ui.BinaryInspectorView"; //$NON-NLS-1$
	private static final String EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$

	/** The use message the inspector shows once the file is selected in the Project Explorer. */
	private static String[] inspect(IWorkbenchPage page, IViewPart inspector, IFile file) throws Exception {
		boolean shown = page.findView(EXPLORER) != null;
		IViewPart explorer = page.showView(EXPLORER);
		try {
			((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(file));
			UiSupport.processEvents();
			Control control = (Control) inspector.getSite().getService(MPart.class).getWidget();
			return new String[] { inspector.getTitle(), UiSupport.find(control, Text.class).get(0).getText() };
		} finally {
			if (!shown)
				page.hideView(explorer);
		}
	}

	// The view's tabs are the pages contributed to BinaryInspectorPage; selecting a binary
	// shows its use message, a file that is no binary shows none.
	@Test
	public void inspectorShowsTheUseMessageOfTheSelectedBinary() throws Exception {
		IProject project = UiSupport.project("biInspect"); //$NON-NLS-1$
		try {
			File dir = project.getLocation().toFile();
			File usage = new File(dir, "usage.txt"); //$NON-NLS-1$
			Files.writeString(usage.toPath(), "%-other\nnot this\n%-tool\n%C [-v] file\n%-last\nnor this\n"); //$NON-NLS-1$
			assertEquals(0, new ProcessBuilder("objcopy", "--add-section", "QNX_usage=" + usage, "/bin/true", new File(dir, "tool").getPath()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					.inheritIO().start().waitFor());
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IViewPart inspector = page.showView(VIEW);
				try {
					Control control = (Control) inspector.getSite().getService(MPart.class).getWidget();
					List<String> tabs = new ArrayList<>();
					for (CTabItem item : UiSupport.find(control, CTabFolder.class).get(0).getItems())
						tabs.add(item.getText());
					assertEquals(Arrays.asList("Use Message", "Use Info"), tabs); //$NON-NLS-1$ //$NON-NLS-2$

					IFile tool = project.getFile("tool"); //$NON-NLS-1$
					String[] shown = inspect(page, inspector, tool);
					assertEquals("QNX Binary Inspector - " + tool.getLocation(), shown[0]); //$NON-NLS-1$
					assertEquals("\ntool [-v] file", shown[1].replace("\r", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					assertEquals("No Message", inspect(page, inspector, project.getFile("usage.txt"))[1]); //$NON-NLS-1$ //$NON-NLS-2$
				} finally {
					page.hideView(inspector);
				}
				return null;
			});
		} finally {
			project.delete(true, true, null);
		}
	}

	// The perspective lays out the System Builder views around the editor area.
	@Test
	public void perspectiveLaysOutTheBuilderViews() throws Exception {
		List<String> views = UiSupport.sync(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IPerspectiveDescriptor before = window.getActivePage().getPerspective();
			IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("com.alrarix.tools.ide.builder.ui.SystemBuilderPerspective", window); //$NON-NLS-1$
			try {
				List<String> ids = new ArrayList<>();
				for (IViewReference view : page.getViewReferences())
					ids.add(view.getId());
				return ids;
			} finally {
				IPerspectiveDescriptor builder = page.getPerspective();
				page.setPerspective(before);
				page.closePerspective(builder, false, false);
			}
		});
		for (String view : new String[] { "QNXSystemBuilderProjectView", "org.eclipse.ui.navigator.ProjectExplorer", "qnxTftpView", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"QNXSystemBuilderBinaryInspector", "org.eclipse.ui.views.ProblemView", "org.eclipse.ui.views.PropertySheet" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(views.toString(), views.contains(view));
	}
}
