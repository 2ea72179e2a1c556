/*
 * Builds a project holding a C source file and one memory-analysis session folder, opens the
 * sessions view and waits until it lists the session's node for that project. It then makes an
 * analysis element for the source file and changes the file on disk behind the workspace. The
 * view's decorating label provider must then give that element a different image than a plain
 * SessionViewLabelProvider, and the same image once the file is refreshed. The view reference is
 * kept in an array so the finally block can hide the view, and the project is deleted there
 * whatever the outcome.
 */
package com.alrarix.tools.ide.tests.prfaudit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisParent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisProject;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.views.AnalysisSessionView;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.views.SessionViewLabelProvider;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The sessions view's labels decorate a source file of a session's project whose contents
 * changed on disk with the out-of-sync overlay (AnalysisDecorator), and leave it plain once it is
 * refreshed.
 */
public class DbgmallocDecoratorTest {

	@Test
	public void outOfSyncFileIsDecorated() throws Exception {
		IProject project = UiSupport.project("prfdecorated"); //$NON-NLS-1$
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		IViewPart[] view = new IViewPart[1];
		try {
			IProjectDescription description = project.getDescription();
			// setNatureIds replaces every nature the project had, so the project ends up with the
			// C nature alone.
			description.setNatureIds(new String[] { "org.eclipse.cdt.core.cnature" }); //$NON-NLS-1$
			project.setDescription(description, null);
			IFile source = project.getFile("main.c"); //$NON-NLS-1$
			// The session folder sits two levels down, under the project's .memory_analysis
			// folder.
			IFolder folder = project.getFolder(".memory_analysis").getFolder("qma1"); //$NON-NLS-1$ //$NON-NLS-2$
			// A workspace run groups all the creations into one operation, so listeners get a
			// single change notice once every file and folder exists.
			ResourcesPlugin.getWorkspace().run(monitor -> {
				source.create(new ByteArrayInputStream("int main(){return 0;}\n".getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$
				((IFolder) folder.getParent()).create(true, true, null);
				folder.create(true, true, null);
				// The session file gives the session's name, start time, duration and executable
				// as key=value lines, and the events file has a start and an end record.
				folder.getFile("session.qma").create(new ByteArrayInputStream( //$NON-NLS-1$
						"name=decorated\nstartTime=1000\nduration=0\nexe=main\nincluded=\n".getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$
				folder.getFile("events.qma").create(new ByteArrayInputStream("= Start:1.1\r\n= End\r\n".getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			}, null);
			// The part is stored in a one-element array because the lambda in the finally block
			// can only capture effectively final locals.
			view[0] = UiSupport.sync(() -> page.showView("com.alrarix.tools.ide.dbgmalloc.ui.SessionView")); //$NON-NLS-1$
			AnalysisSessionView sessions = (AnalysisSessionView) view[0];
			// the session's project, as the view lists it
			IAnalysisProject[] node = new IAnalysisProject[1];
			// Polls the view's top-level sessions and their children for a project node whose
			// resource is the test project. A checked exception is rethrown unchecked so the
			// lambda compiles, and the predicate turns true once a node is found.
			assertTrue(UiSupport.waitFor(() -> {
				try {
					for (Object session : ((ITreeContentProvider) sessions.getViewer().getContentProvider()).getElements(sessions.getViewer().getInput()))
						for (IAnalysisElement child : ((IAnalysisParent) session).getChildren())
							if (child instanceof IAnalysisProject && project.equals(child.getResource()))
								node[0] = (IAnalysisProject) child;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return node[0] != null;
			}, 10000));
			// The element that stands for main.c below the project node is the one whose label
			// image is compared.
			IAnalysisElement file = MemoryAnalysisCorePlugin.getModelManager().createAnalysisResource(node[0], source);
			// changed on disk behind the workspace's back: the file's image gets the overlay
			Files.writeString(source.getLocation().toFile().toPath(), "int main(){return 1;}\n"); //$NON-NLS-1$
			// The modification time is pushed 5000 ms ahead so that it differs from the one the
			// workspace recorded, even when the rewrite falls in the same clock tick as the
			// create.
			source.getLocation().toFile().setLastModified(System.currentTimeMillis() + 5000);
			UiSupport.sync(() -> {
				ILabelProvider decorated = (ILabelProvider) sessions.getViewer().getLabelProvider();
				// A fresh provider with no decorator gives the undecorated image to compare
				// against.
				SessionViewLabelProvider plain = new SessionViewLabelProvider();
				assertNotNull(plain.getImage(file));
				// assertNotSame compares object identity, so any image the decorator swaps in
				// counts as decorated.
				assertNotSame(plain.getImage(file), decorated.getImage(file));
				// Refreshing at depth zero brings this one file back in sync, and the next assert
				// needs the view to return the very same plain image instance.
				source.refreshLocal(IResource.DEPTH_ZERO, null);
				assertSame(plain.getImage(file), decorated.getImage(file));
				return null;
			});
		} finally {
			// The view is null when showView failed or was never reached, and then there is
			// nothing to hide.
			if (view[0] != null)
				UiSupport.sync(() -> {
					page.hideView(view[0]);
					return null;
				});
			project.delete(true, true, null);
		}
	}
}
