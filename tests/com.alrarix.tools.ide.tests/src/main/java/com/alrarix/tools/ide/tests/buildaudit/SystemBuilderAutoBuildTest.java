package com.alrarix.tools.ide.tests.buildaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuildListener;
import com.alrarix.tools.ide.builder.core.utils.ProjectCreator;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

/**
 * With Build Automatically on, the first-generation System Builder's project builder makes
 * the image of a new image project once, and then the workspace is quiet until something changes;
 * a change to the project builds it again.
 */
public class SystemBuilderAutoBuildTest {

	/** Whether an automatic build is running or waiting. */
	private static boolean autoBuilding() {
		return Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length > 0;
	}

	@Test
	public void automaticBuildRunsOnlyOnChanges() throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject("sbAuto"); //$NON-NLS-1$
		IWorkspaceDescription description = workspace.getDescription();
		boolean auto = description.isAutoBuilding();
		AtomicInteger builds = new AtomicInteger();
		IBuildListener listener = builds::incrementAndGet;
		BuilderCorePlugin.getDefault().addBuildListener(listener);
		try {
			description.setAutoBuilding(true);
			workspace.setDescription(description);
			ProjectCreator creator = new ProjectCreator(project, null);
			creator.createProject(new NullProgressMonitor());
			creator.createModel("x86", null, null, null, new NullProgressMonitor()); //$NON-NLS-1$
			assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> builds.get() > 0 && !autoBuilding(), 60000)));
			assertTrue(project.getFile("Images/sbAuto.ifs").exists()); //$NON-NLS-1$
			int built = builds.get();
			// no further build comes while nothing changes
			UiSupport.sync(() -> UiSupport.waitFor(() -> false, 5000));
			assertEquals(built, builds.get());
			// a changed file of the project is built
			project.getFile("project.bld").touch(null); //$NON-NLS-1$
			assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> builds.get() > built && !autoBuilding(), 60000)));
		} finally {
			BuilderCorePlugin.getDefault().removeBuildListener(listener);
			description.setAutoBuilding(auto);
			workspace.setDescription(description);
			if (project.exists())
				project.delete(true, true, null);
		}
	}
}
