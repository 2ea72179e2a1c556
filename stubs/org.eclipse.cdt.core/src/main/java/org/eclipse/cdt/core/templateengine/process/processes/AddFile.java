/*
 * Stand-in for CDT's AddFile template process (CDT is not served): copies a file beside the
 * template into the project (arguments projectName, and file: source, target, replaceable); a
 * replaceable file has each $(key) replaced by the template's value.
 */
package org.eclipse.cdt.core.templateengine.process.processes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessHelper;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class AddFile extends ProcessRunner {

	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor) throws ProcessFailureException {
		IProject project = null;
		String source = null, target = null;
		boolean replaceable = false;
		for (ProcessArgument arg : args) {
			if ("projectName".equals(arg.getName())) //$NON-NLS-1$
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(arg.getSimpleValue());
			else if ("file".equals(arg.getName())) { //$NON-NLS-1$
				for (ProcessArgument part : arg.getComplexValue()) {
					if ("source".equals(part.getName())) //$NON-NLS-1$
						source = part.getSimpleValue();
					else if ("target".equals(part.getName())) //$NON-NLS-1$
						target = part.getSimpleValue();
					else if ("replaceable".equals(part.getName())) //$NON-NLS-1$
						replaceable = Boolean.parseBoolean(part.getSimpleValue());
				}
			}
		}
		if (project == null || source == null || target == null)
			throw new ProcessFailureException(processId + ": projectName and file (source, target) are needed"); //$NON-NLS-1$
		try (InputStream in = template.getTemplateResource(source).openStream()) {
			byte[] contents = in.readAllBytes();
			if (replaceable)
				contents = template.expand(new String(contents, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			IFile file = project.getFile(target);
			if (file.getParent() instanceof IFolder)
				ProcessHelper.mkdirs(project, (IFolder) file.getParent());
			if (file.exists())
				file.setContents(new ByteArrayInputStream(contents), true, true, monitor);
			else
				file.create(new ByteArrayInputStream(contents), true, monitor);
		} catch (CoreException e) {
			throw new ProcessFailureException(e.getMessage(), e);
		} catch (IOException e) {
			throw new ProcessFailureException(processId + ": cannot read " + source, e); //$NON-NLS-1$
		}
	}
}
