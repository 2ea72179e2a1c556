/*
 * Calls the device project generator directly, with a model that holds only the project name, and
 * collects every status written to the platform log while it runs. The test checks both that the
 * project still gets made and that an error was logged under the new-project plug-in's id. The log
 * listener is removed and the project deleted in a finally block before the log is checked.
 */
package com.alrarix.tools.ide.tests.bbtaudit;

import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.internal.ui.project.BlackBerryProjectGenerator;
import com.alrarix.tools.ide.project.ui.model.NewProject;
import com.alrarix.tools.model.AnnotationModel;
import com.alrarix.tools.model.storage.MapOfMapsModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * The device project generator given a new-project model without a template (no template
 * wizard filled it in) reports that in the new-project plug-in's error log and still makes the
 * project.
 */
public class ProjectGeneratorTest {

	@Test
	public void generatorWithoutTemplateLogsTheError() throws Exception {
		// A CopyOnWriteArrayList, because log listeners may be called from threads other than the
		// test's.
		List<IStatus> logged = new CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("bbtaudit4"); //$NON-NLS-1$
		try {
			AnnotationModel model = new MapOfMapsModel();
			model.set(NewProject.PROJECT_NAME, project.getName());
			// The model has no template entry, which is the case the generator is expected to log
			// as an error.
			new BlackBerryProjectGenerator().createProjectContents(project, model, new NullProgressMonitor());
			assertTrue(project.exists());
		} finally {
			Platform.removeLogListener(listener);
			if (project.exists())
				project.delete(true, true, null);
		}
		// All three fields must match in one status: ERROR severity, the new-project plug-in's id
		// and the exact message. An error from another plug-in or with another text does not
		// count.
		assertTrue(logged.toString(), logged.stream().anyMatch(s -> s.getSeverity() == IStatus.ERROR
				&& "com.alrarix.tools.bb.project.ui".equals(s.getPlugin()) && "Template is not specified".equals(s.getMessage()))); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
