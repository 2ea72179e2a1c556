package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides access to the {@link IProject project} currently in the process of being set up, as well 
 * as {@link IWizardContext} attributes.
 */
public interface IQNXProjectContext extends IProgressMonitor {

	/**
	 * Creates an {@link IQNXProjectContext} suitable for use when creating a project from a wizard.
	 *
	 */
	public static interface Factory {
		
		/** the singleton instance of the factory */
		public static final Factory INSTANCE = new QNXProjectContextFactory();
		
		/**
		 * Creates an {@link IQNXProjectContext} for the specified project using a {@link NullProgressMonitor null monitor}.
		 * 
		 * @param project - the project being manipulated
		 * @return a project context for the specified project
		 */
		public IQNXProjectContext create( IProject project );
		
		/**
		 * Creates an {@link IQNXProjectContext} for the specified project using the specified progress monitor.
		 * 
		 * @param project - the project being manipulated
		 * @param m - the progress monitor to use
		 * @return a project context for the specified project and progress monitor
		 */
		public IQNXProjectContext create( IProject project, IProgressMonitor m );
		
		/**
		 * Creates an {@link IQNXProjectContext} for the project referred to by the wizard process arguments
		 * using a {@link NullProgressMonitor null monitor}.
		 * 
		 * @param args - the arguments to this wizard process
		 * @return a project context for the specified wizard process arguments
		 * 
		 * @throws IllegalArgumentException if no process argument references a project
		 */
		public IQNXProjectContext create( ProcessArgument[] args );
		
		/**
		 * Creates an {@link IQNXProjectContext} for the project referred to by the wizard process arguments
		 * using the specified progress monitor.
		 * 
		 * @param args - the arguments to this wizard process
		 * @param monitor - the progress monitor to use
		 * @return a project context for the specified wizard process arguments an progress monitor
		 * 
		 * @throws IllegalArgumentException if no process argument references a project
		 */
		public IQNXProjectContext create( ProcessArgument[] args, IProgressMonitor monitor ); 			
		
		/**
		 * Creates an {@link IQNXProjectContext} for the configuration's project and using a {@link NullProgressMonitor null monitor}.
		 * 
		 * @param config - the configuration being created
		 * @return a project context for the specified configuration
		 */
		public IQNXProjectContext create( IConfiguration config );
		
		/**
		 * Creates an {@link IQNXProjectContext} for the configuration's project and using the specified monitor.
		 * 
		 * @param config - the configuration being created
		 * @param monitor - the progress monitor to use
		 * @return a project context for the specified configuration and progress monitor
		 */
		public IQNXProjectContext create( IConfiguration config, IProgressMonitor monitor );
		
		/**
		 * Creates an {@link IQNXProjectContext} for instrumenting a project for mbs build
		 * systems, due to the fact that the template definitions are modeled after the 
		 * {@link IProcess} interface, additional context provided to template processing 
		 * is either provided as {@link ProcessArgument}s, or specific to the subclass
		 * (for instance this implementation takes a special {@link IConfiguration} object to 
		 * decide which file should be modified.
		 * <p>
		 * The config in this case must be the active config for MBS build systems
		 * </p>
		 * 
		 * @param config the configuration being instrumented
		 * @param overwrite the predicate used to determine if a file can be overwritten
		 * @param monitor the progress monitor used to display progress to the user
		 * @return a project context proper for the specified configuration
		 */
		public IQNXProjectContext create( IConfiguration config, Predicate<? super IFile> overwrite, IProgressMonitor monitor );
	}
	
	/** the project being manipulated */
	public IProject getProject();
	
	/**
	 * Looks up a single attribute by key. In ManagedBuildContext the keys are "os", "cpu",
	 * "variant" and "output", and multiple values are joined with "|", e.g. "a|b". A key that was
	 * never stored gives null there.
	 */
	public String getValue( String key );
	
	/**
	 * Returns the attribute stored under the key in list form.
	 */
	public List<String> getListValue( String key );
	
	/**
	 * Returns the target operating systems the project is being set up for.
	 */
	public List<TargetOS> getTargetOSes();
	
	/**
	 * Returns the target CPU variants the project is being set up for.
	 */
	public List<TargetCPU.Variant> getTargetCPUs();
	
	/**
	 * Returns the build variants the project is being set up for.
	 */
	public List<String> getVariants();
	
	/**
	 * Returns the output kinds (executable, static or shared library, dll) the project produces.
	 */
	public List<OutputKind> getOutputs();
	
	/**
	 * Resolves a template resource by path. The URL is meant to be passed as templateSource to the
	 * create methods below.
	 */
	public URL getTemplateResource( String path );
	
	public boolean exists( IPath path );
	
	/**
	 * MakefileFunction calls this before creating a file in the folder, so that the file's parent
	 * exists when the file is written.
	 */
	public IFolder ensureFolder( IPath path ) throws CoreException;
	
	/**
	 * Moves a folder within the project and returns the folder at its new location.
	 */
	public IFolder moveFolder( IPath from, IPath to ) throws CoreException;
	
	/**
	 * Every template variable has a fixed string value.
	 */
	public IFile createFileWithSimpleVariables( IPath path, URL templateSource, Map<String, String> templateVars ) throws CoreException;
	
	/**
	 * Each template variable is computed by a function of an IPath. A fixed value can still be
	 * passed as Functions.constant(value), which is how MakefileFunction keeps both kinds in one
	 * map.
	 */
	public IFile createFileWithComputedVariables( IPath path, URL templateSource, Map<String, ? extends Function<? super IPath, String>> templateVars ) throws CoreException;
	
}
