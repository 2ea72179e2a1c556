package com.alrarix.tools.ide.systembuilder.internal.core;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.core.operations.AbstractAdvisableOperation;
import com.alrarix.tools.ide.systembuilder.core.operations.IArguments;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Creates a new project (or ensures that an existing project is appropriately
 * configured).
 */
public class CreateProjectOperation extends AbstractAdvisableOperation<CreateProjectOperation.Result, CreateProjectOperation.Args>
{
	/**
	 * The structured arguments for creating a project.
	 */
	public static interface Args
		extends IArguments<Args>
	{
		/** The project to create. Must not be {@code null}. */
		IProject getProject();

		void setProject(IProject project);

		/**
		 * The location URI of the project; {@code null} for default.
		 */
		URI getLocation();

		void setLocation(URI location);

		/**
		 * The list of projects to reference (depend on) from the new project;
		 * {@code null} to reference none.
		 */
		IProject[] getReferences();

		void setReferences(IProject[] references);

		/**
		 * Whether not to apply the standard project structure of {@code images/}
		 * and {@code src/} (with the root makefile as well). By default, this
		 * structure will be imposed on the target files.
		 */
		boolean isSuppressStructure();

		void setSuppressStructure(boolean suppressStructure);

		void setCPUVariant(TargetCPU.Variant cpuVariant);
		
		TargetCPU.Variant getCPUVariant();
	}

	/**
	 * The results of creating the project.
	 */
	public final static class Result
	{
		private final IProject project;
		private final IContainer sourceContainer;
		private final IContainer imagesContainer;

		/**
		 * The source and images containers are null when the standard structure was suppressed.
		 */
		Result(IProject project, IContainer sourceContainer, IContainer imagesContainer) {
			this.project = project;
			this.sourceContainer = sourceContainer;
			this.imagesContainer = imagesContainer;
		}

		/** The project that was created. */
		public IProject getProject() {
			return project;
		}

		/** The {@code src/} container. */
		public IContainer getSourceContainer() {
			return sourceContainer;
		}

		/** The {@code images/} container. */
		public IContainer getImagesContainer() {
			return imagesContainer;
		}
	}

	//=====================================================================

	public CreateProjectOperation() {
		super(Args.class);
	}

	@Override
	protected Result doExecute(Args args, IProgressMonitor pm)
		throws CoreException
	{
		//-- Prepare
		IProject project = args.getProject();
		IContainer images = null, src = null;
		// Three ticks cover the description step and opening the project. The structure adds one
		// tick for each folder and one for the makefile, so a structured project runs on 6 ticks.
		int steps = 3;
		if (!args.isSuppressStructure())
			steps += 3;
		SubMonitor monitor = SubMonitor.convert(pm, steps);

		//-- Obtain/create the project description
		List<String> natures;
		IProjectDescription desc;
		if (project.exists()) {
			desc = project.getDescription();
			natures = Lists.newArrayList(desc.getNatureIds());
		}
		else {
			desc = project.getWorkspace().newProjectDescription(project.getName());
			// A new project starts with no natures, so this list only ever holds the system
			// builder nature.
			natures = Lists.newArrayListWithCapacity(1);
		}

		// With no location given, an existing project keeps its current location and a new one
		// uses the workspace default.
		if (args.getLocation() != null)
			desc.setLocationURI(args.getLocation());

		// A null or empty array leaves any existing references in place rather than clearing them.
		IProject[] projectRefs = args.getReferences();
		if (projectRefs != null && projectRefs.length > 0)
			desc.setReferencedProjects(projectRefs);

		// add our nature
		if (!natures.contains("com.alrarix.tools.ide.systembuilder.core.nature"))
			natures.add("com.alrarix.tools.ide.systembuilder.core.nature");
		desc.setNatureIds(Iterables.toArray(natures, String.class));

		//-- Create the project
		try {
			if (!project.exists()) {
				monitor.subTask("Creating project...");
				project.create(desc, monitor.newChild(1));
			}
			else {
				monitor.subTask("Configuring project...");
				project.setDescription(desc, monitor.newChild(1));
			}
			// The project must be open before folders or the makefile can be created in it.
			project.open(monitor.newChild(1));

			//-- Standard directory structure
			if (!args.isSuppressStructure()) {
				// An existing folder whose name differs only in case, such as "Images", is reused
				// instead of creating a second folder beside it.
				images = findFolderCaseInsensitive(project, "images");
				if (images == null || !images.exists())
					images = createFolder("images", project, monitor);
				else
					monitor.worked(1);

				src = findFolderCaseInsensitive(project, "src");
				if (src == null || !src.exists())
					src = createFolder("src", project, monitor);
				else
					monitor.worked(1);

				createRootMakefile(project, monitor.newChild(1));
			}
		}
		finally {
			// Done in finally so the caller's monitor is completed even when a step throws.
			monitor.done();
		}

		//-- All done
		return new Result(project, src, images);
	}

	/**
	 * Tries the exact name first, then scans the project's top-level folders ignoring case. If
	 * nothing matches, it returns the exact-name handle, which does not exist, so callers must
	 * check exists().
	 */
	private IFolder findFolderCaseInsensitive(IProject project, String name)
		throws CoreException
	{
		IFolder result = project.getFolder(name);
		if (result == null || !result.exists()) {
			for (IResource next : project.members()) {
				if (next.getType() == IResource.FOLDER)
					if (name.equalsIgnoreCase(next.getName())) {
						result = (IFolder)next;
						break;
					}
			}
		}
		return result;
	}

	/**
	 * Always consumes one tick of the given monitor, whether or not the folder already existed.
	 */
	private IFolder createFolder(String name, IProject project, SubMonitor monitor)
		throws CoreException
	{
		monitor.subTask(NLS.bind("Creating {0} folder...", name));
		IFolder result = project.getFolder(name);
		if (!result.exists())
			result.create(false, true, monitor.newChild(1));
		else
			monitor.worked(1);

		return result;
	}

	//=====================================================================
	private void createRootMakefile(IProject project, IProgressMonitor monitor)
		throws CoreException
	{
		monitor.subTask("Creating project makefile...");
		IFile file = project.getFile(new Path("Makefile"));
		try {
			InputStream input = createRootMakefileTemplate().open();
			// An existing Makefile is overwritten with the template, keeping local history of the
			// old contents.
			if (file.exists())
				file.setContents(input, true, true, monitor);
			else
				file.create(input, true, monitor);

			input.close();
		}
		catch (IOException e) {
			//unexpected
		}

		monitor.worked(1);
	}
	
	private FileTemplate createRootMakefileTemplate() {
		return new FileTemplate("project-makefile");
	}
}
