/*
 * Generates a project's recursive makefiles through CDT's managed-build makefile generator
 * interface. One of the initialize overloads must run first, because it stores the project,
 * configuration and monitor that every other method reads. Both generate paths build a context
 * from the stored configuration and lay out the project with the internal makefile, the
 * configuration, and makefile content mapped from the build options, then write it. The delta path
 * only lets files in changed folders be overwritten. isGeneratedResource tells CDT which files
 * belong to the generator: the three root files and any Makefile under a top-level OS or CPU
 * directory. The dependency methods do nothing.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.collect.PathFunctions;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
public class QNXRecursiveMakefileGenerator implements
		IManagedBuilderMakefileGenerator2 {

	private static final String MAKEFILE = "Makefile";
	private static final String COMMON_MK = "common.mk";
	private static final String QNX_INTERNAL_MK = ".qnx_internal.mk";

	/**
	 * Used as the overwrite predicate for incremental generation. A file counts as changed when
	 * the delta holds an entry for its parent folder.
	 */
	private static class IsChanged implements Predicate<IResource> {
		private IResourceDelta delta;

		IsChanged(IResourceDelta delta) {
			this.delta = delta;
		}

		@Override
		public boolean apply(IResource input) {
			// Looks up the parent's path, not the file's own, so any change within a folder marks
			// every file in it as changed.
			IResourceDelta specific = delta.findMember(input.getParent()
					.getProjectRelativePath());
			if (specific != null) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Project-relative paths of the three files generated at the project root.
	 */
	private static Collection<IPath> ROOT_MAKEFILES = Sets.newHashSet(Iterables
			.transform(
					Arrays.asList(MAKEFILE, COMMON_MK, QNX_INTERNAL_MK),
					PathFunctions.fromString()));

	private IProject project;
	private IConfiguration config;
	private IProgressMonitor monitor;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator
	 * #initialize
	 * (org.eclipse.core.resources.IProject,org.eclipse.cdt.managedbuilder.core
	 * .IManagedBuildInfo, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void initialize(IProject project, IManagedBuildInfo info,
			IProgressMonitor monitor) {
		this.project = project;
		// This overload always generates for the default configuration.
		this.config = info.getDefaultConfiguration();
		this.monitor = monitor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2
	 * #initialize
	 * (int, org.eclipse.cdt.managedbuilder.core.IConfiguration,org.eclipse.cdt
	 * .managedbuilder.core.IBuilder, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void initialize(int buildKind, IConfiguration cfg,
			IBuilder builder, IProgressMonitor monitor) {
		this.project = cfg.getOwner().getProject();
		this.config = cfg;
		this.monitor = monitor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator
	 * #getBuildWorkingDir()
	 */
	public IPath getBuildWorkingDir() {
		// Null until initialize has set the project.
		return project == null ? null : project.getFullPath();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator
	 * #getMakefileName()
	 */
	public String getMakefileName() {
		return MAKEFILE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator
	 * #generateDependencies()
	 */
	public void generateDependencies() throws CoreException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator
	 * #isGeneratedResource(org.eclipse.core.resources.IResource)
	 */
	public boolean isGeneratedResource(IResource resource) {
		IPath path = resource.getProjectRelativePath();
		// Root makefiles match directly by their project-relative path.
		boolean result = ROOT_MAKEFILES.contains(path);
		// return true for any file Makefile beneath a top-level OS or CPU
		// directory, since these are all generated.
		if (!result && MAKEFILE.equals(path.lastSegment())
				&& (path.segmentCount() > 1)) {
			String seg = path.segment(0);
			// A Makefile is generated when its first path segment is a known OS or CPU key. For
			// example, "<os-key>/sub/Makefile" matches, while "src/Makefile" matches only if "src"
			// is such a key.
			result = !(TargetOS.forKey(seg).isNull() && TargetCPU.forKey(seg)
					.isNull());
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator
	 * #regenerateDependencies(boolean)
	 */
	public void regenerateDependencies(boolean force) throws CoreException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2
	 * #generateMakefiles
	 * (org.eclipse.core.resources.IResourceDelta)
	 */
	public MultiStatus generateMakefiles(IResourceDelta delta)
			throws CoreException {
		// The status is always OK. Failures reach the caller only as a CoreException thrown from
		// the layout steps.
		MultiStatus result = new MultiStatus("com.alrarix.tools.ide.qde.managedbuilder.core", 
		        IStatus.OK,
				"Makefile generation completed.", null);
		// Wraps the delta so the layout only overwrites files in folders the delta touches.
		IQNXProjectContext ctx = IQNXProjectContext.Factory.INSTANCE.create(
				config, new IsChanged(delta), monitor);
		QNXProjectLayout layout = createProjectLayout(ctx, config);
		layout.generate(ctx);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2
	 * #regenerateMakefiles()
	 */
	public MultiStatus regenerateMakefiles() throws CoreException {
		MultiStatus result = new MultiStatus("com.alrarix.tools.ide.qde.managedbuilder.core", IStatus.OK,
				"Makefile generation completed.", null);
		// No overwrite predicate is passed here, unlike the delta path.
		IQNXProjectContext ctx = IQNXProjectContext.Factory.INSTANCE.create(
				config, monitor);
		QNXProjectLayout layout = createProjectLayout(ctx, config);
		layout.generate(ctx);
		return result;
	}

	private QNXProjectLayout createProjectLayout(IQNXProjectContext ctx,
			IConfiguration config) throws CoreException {
		try {
			// The configuration must be attached before the build options are mapped, because
			// BuildOptionsContainer.map is given this partly built layout.
			QNXProjectLayout result = new QNXProjectLayout()
					.withQNXInternalMakefile().withConfiguration(ctx);
			result = result
					.withMakefileContent(BuildOptionsContainer.map(config,
							result));
			return result;
		} catch (BuildException e) {
			// A BuildException is rewrapped so that both generate methods declare only
			// CoreException.
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.managedbuilder.core", 
					"Error in makefile generation: could not access build options.",
					e));
		}
	}

}
