package com.alrarix.tools.ide.tests.qdeaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectNature;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject;
import com.alrarix.tools.ide.qde.internal.ui.containerproject.BuildCurrentConfigurationsActionDelegate;
import com.alrarix.tools.ide.qde.internal.ui.containerproject.CreateConfigurationActionDelegate;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.junit.After;
import org.junit.Test;

/**
 * "Create Configuration..." on a container project: the configuration dialog takes a name
 * and the sub-projects picked and ordered in it, and the configuration is kept. "Build
 * Current Configuration" builds the sub-projects of the container's configuration in its order.
 */
public class ContainerProjectTest {

	private final List<IProject> projects = new java.util.ArrayList<>();

	@After
	public void tearDown() throws Exception {
		for (IProject p : projects)
			p.delete(true, true, null);
	}

	private static void press(Composite root, String label) {
		UiSupport.find(root, Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().get()
				.notifyListeners(SWT.Selection, null);
	}

	@Test
	public void sharedSubContainerIsNoLoop() throws Exception {
		ContainerProjectManager manager = ContainerProjectManager.getInstance();
		IProject[] c = new IProject[4];
		for (int i = 0; i < c.length; i++) {
			c[i] = UiSupport.project("qdeDiamond" + i); //$NON-NLS-1$
			projects.add(c[i]);
			ContainerProjectNature.addNature(c[i], null);
			manager.addProject(c[i]);
		}
		// 0 -> 1 -> 3 and 0 -> 2 -> 3: container 3 is reached twice, but there is no loop
		for (int[] ref : new int[][] { { 0, 1 }, { 0, 2 }, { 1, 3 }, { 2, 3 } })
			manager.getDefaultContainerConfiguration(c[ref[0]]).addReferencedProject(ReferencedProject.createReferencedProject(c[ref[1]]));
		assertTrue(manager.getDefaultContainerConfiguration(c[0]).validateConsistence().isOK());
	}

	@Test
	public void configurationBuildsItsProjectsInOrder() throws Exception {
		IProject container = UiSupport.project("qdeContainer"); //$NON-NLS-1$
		projects.add(container);
		ContainerProjectNature.addNature(container, null);
		File order = container.getLocation().append("order.txt").toFile(); //$NON-NLS-1$
		for (String name : new String[] { "qdeSubA", "qdeSubB" }) { //$NON-NLS-1$ //$NON-NLS-2$
			IProject sub = QdeMakeProjectTest.qnxProject(name);
			projects.add(sub);
			QdeMakeProjectTest.write(sub, "Makefile", "all:\n\techo " + name + " >> " + order + "\nclean:\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		UiSupport.closingDialogs(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			boolean open = page.findView(IPageLayout.ID_PROJECT_EXPLORER) != null;
			IViewPart view = page.showView(IPageLayout.ID_PROJECT_EXPLORER);
			try {
				CreateConfigurationActionDelegate create = new CreateConfigurationActionDelegate();
				create.setActivePart(null, view);
				create.selectionChanged(null, new StructuredSelection(container));
				create.run(null);
			} finally {
				if (!open)
					page.hideView(view);
			}
			return null;
		}, dialog -> {
			if (dialog instanceof ListSelectionDialog)
				return;
			Display display = dialog.getShell().getDisplay();
			// the sub-project list the "Add Project..." button opens
			display.timerExec(200, new Runnable() {
				@Override
				public void run() {
					for (Shell shell : display.getShells())
						if (shell.getData() instanceof ListSelectionDialog) {
							press(shell, "&Select All"); //$NON-NLS-1$
							press(shell, "OK"); //$NON-NLS-1$
							return;
						}
					display.timerExec(100, this);
				}
			});
			press(dialog.getShell(), "Add Project..."); //$NON-NLS-1$
			press(dialog.getShell(), "Shift Down"); //$NON-NLS-1$
			UiSupport.find(dialog.getShell(), Text.class).get(0).setText("Both"); //$NON-NLS-1$
			press(dialog.getShell(), "OK"); //$NON-NLS-1$
			assertEquals(Dialog.OK, dialog.getReturnCode());
		});
		ContainerProjectBuildConfiguration config = ContainerProjectManager.getInstance().getConfiguration(container, "Both"); //$NON-NLS-1$
		assertEquals("[qdeSubB, qdeSubA]", Arrays.toString(Arrays.stream(config.getReferencedProjects()).map(ReferencedProject::getProjectName).toArray())); //$NON-NLS-1$

		// what the auto-builds of the new projects and of the new configuration wrote goes first
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		order.delete();
		UiSupport.sync(() -> {
			BuildCurrentConfigurationsActionDelegate build = new BuildCurrentConfigurationsActionDelegate();
			build.selectionChanged(null, new StructuredSelection(container));
			build.run(null);
			return null;
		});
		Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);
		assertTrue(order.exists());
		assertEquals(List.of("qdeSubB", "qdeSubA"), Files.readAllLines(order.toPath())); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
