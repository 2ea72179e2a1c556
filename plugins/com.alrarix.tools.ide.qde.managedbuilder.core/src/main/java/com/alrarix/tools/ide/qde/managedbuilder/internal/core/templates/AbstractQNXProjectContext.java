/*
 * Serves as the context for project template processing. Template arguments are read through the
 * subclass's getValue; pipe-separated values are split into lists and mapped to OS, CPU, variant
 * and output values. It finds template resources inside the plug-in bundle and creates, moves and
 * fills folders and files within the project. Progress reporting is forwarded to a sub-monitor
 * built from the caller's monitor.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Functions2;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.templateengine.process.ProcessHelper;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

abstract class AbstractQNXProjectContext implements IQNXProjectContext {

	private IProject project;
	private IProgressMonitor monitor;

	protected AbstractQNXProjectContext(IProject project) {
		this(project, null);
	}
	
	protected AbstractQNXProjectContext(IProject project, IProgressMonitor monitor) {
		this.project = project;
		// SubMonitor.convert accepts a null monitor, so the delegating progress methods below can
		// be called whether or not a monitor was passed in.
		this.monitor = SubMonitor.convert(monitor);
	}

	@Override
	public IProject getProject() {
		return this.project;
	}

	@Override
	public List<String> getListValue(String argument) {
		String simpleValue = getValue(argument);
		// A blank or missing argument yields an empty list. Otherwise the value is split on '|'
		// with limit -1, so empty and trailing segments are kept, and each segment is trimmed. For
		// example, "x86 | arm|" gives ["x86", "arm", ""].
		return StringUtil.isBlank(simpleValue)
			? Collections.<String>emptyList()
			: Lists.transform(Arrays.asList(simpleValue.split("\\|", -1)), Functions2.trim()); //$NON-NLS-1$
	}

	@Override
	public List<TargetOS> getTargetOSes() {
		// Lists.transform returns a lazy view, so each key is converted every time an element is
		// read rather than once here.
		return Lists.transform(getListValue("os"), IEnumerator.Util.valueForKeyFunction(TargetOS.class)); //$NON-NLS-1$
	}

	@Override
	public List<TargetCPU.Variant> getTargetCPUs() {
		return Lists.transform(getListValue("cpu"), TargetCPU.VARIANT_FOR_KEY_FUNCTION); //$NON-NLS-1$
	}

	@Override
	public List<String> getVariants() {
		return getListValue("variant"); //$NON-NLS-1$
	}

	@Override
	public List<OutputKind> getOutputs() {
		return Lists.transform(getListValue("output"), IEnumerator.Util.valueForKeyFunction(OutputKind.class)); //$NON-NLS-1$
	}

	@Override
	public URL getTemplateResource(String path) {
		// Both "/main.c" and "main.c" become "templates/main.c", relative to the bundle root.
		// Bundle.getEntry returns null when no such entry exists.
		path = path.startsWith("/") ? "templates" + path : "templates/" + path; //$NON-NLS-1$ //$NON-NLS-2$
		return Activator.getDefault().getBundle().getEntry(path);
	}

	@Override
	public boolean exists(IPath path) {
		return this.project.exists(path);
	}

	@Override
	public IFolder ensureFolder(IPath path) throws CoreException {
		IFolder result = this.project.getFolder(path);
		// Only a missing folder is created; an existing one is returned unchanged.
		if (!result.exists()) {
			ProcessHelper.mkdirs(this.project, result);
		}

		return result;
	}

	@Override
	public IFolder moveFolder(IPath source, IPath destination) throws CoreException {
		// This stays null when the source folder does not exist, so callers must check the result.
		IFolder result = null;
		
		IFolder folder = this.project.getFolder(source);
		if (folder.exists()) {
			// The parent of the destination has to exist before the folder can be moved into it.
			ensureFolder(destination.removeLastSegments(1));
			
			// The project-relative destination is turned into a workspace-absolute path for move,
			// e.g. "src/gen" in project P becomes "/P/src/gen".
			destination = this.project.getFullPath().append(destination);
			
			// With force false, a source that is out of sync with the file system makes the move
			// fail with CoreException; local history is kept.
			folder.move(destination, false, true, null);
			
			// A fresh handle is taken from the workspace root because the old handle still names
			// the source path.
			result = this.project.getWorkspace().getRoot().getFolder(destination);
		}
		
		return result;
	}

	/**
	 * Subclasses may override this to supply a different TemplateFile, while the two final create
	 * methods keep the order of setting variables and then creating the file.
	 */
	protected TemplateFile<IFile> createTemplateFile(IPath path, URL source) throws CoreException {
		return TemplateFile.createWorkspaceFile(this.project, path, source);
	}

	@Override
	public final IFile createFileWithSimpleVariables(IPath path, URL source,
			Map<String, String> templateVariables) throws CoreException {
		
		return createTemplateFile(path, source)
			.withVariables(templateVariables)
			.createFile();
	}

	@Override
	public final IFile createFileWithComputedVariables(IPath path, URL source,
			Map<String, ? extends Function<? super IPath, String>> templateVariables)
			throws CoreException {
		
		return createTemplateFile(path, source)
			.withComputedVariables(templateVariables)
			.createFile();
	}

	/*
	 * IProgressMonitor API
	 *
	 * Delegate to the underlying (sub-)progress monitor object.
	 */
	
	@Override
	public void beginTask(String name, int totalWork) {
		this.monitor.beginTask(name, totalWork);
	}

	@Override
	public void done() {
		this.monitor.done();
	}

	@Override
	public void internalWorked(double work) {
		this.monitor.internalWorked(work);
	}

	@Override
	public boolean isCanceled() {
		return this.monitor.isCanceled();
	}

	@Override
	public void setCanceled(boolean value) {
		this.monitor.setCanceled(value);
	}

	@Override
	public void setTaskName(String name) {
		this.monitor.setTaskName(name);
	}

	@Override
	public void subTask(String name) {
		this.monitor.subTask(name);
	}

	@Override
	public void worked(int work) {
		this.monitor.worked(work);
	}

}
