/*
 * Stand-in for CDT's ExternalExportProjectProvider (CDT is not served): makes the C/C++ project whose
 * sources get indexed for export: a project over the folder given by the application's
 * "-source <folder>" argument.
 */
package org.eclipse.cdt.core.index.export;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class ExternalExportProjectProvider {
	public ICProject createProject() throws CoreException {
		List<String> args = Arrays.asList(Platform.getApplicationArgs());
		int at = args.indexOf("-source"); //$NON-NLS-1$
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IProject project = ws.getRoot().getProject("__export" + System.currentTimeMillis()); //$NON-NLS-1$
		IProjectDescription des = ws.newProjectDescription(project.getName());
		if (at >= 0 && at + 1 < args.size())
			des.setLocation(new Path(args.get(at + 1)));
		project.create(des, null);
		project.open(null);
		CProjectNature.addCNature(project, null);
		CCProjectNature.addCCNature(project, null);
		return CoreModel.getDefault().create(project);
	}
}
