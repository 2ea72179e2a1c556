/*
 * Generates the makefile layout of a new project and then applies its initial build settings, in a
 * fixed order: makefiles, the path entry store, managed build options, then scanner discovery. The
 * progress task has four units, one for each step. A CoreException from any step stops the run and
 * becomes a ProcessFailureException. Statuses gathered by setManagedBuildOptions do not stop the
 * later steps; they fail the process only after every step has run.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.discovery.ScannerConfigDiscoveryUtil;
import com.alrarix.tools.utils.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * Lays out a `managed build' developer file system.
 */
public class LayOutQNXProject extends QNXProcessRunner {

	protected void process( IQNXProjectContext ctx ) throws ProcessFailureException {
		// The total of 4 matches the four worked(1) calls below, one for each step.
		ctx.beginTask( "Creating project " + ctx.getProject().getName(), 4 );
		// The layout leaves out the internal makefile and the OS layer, and takes the rest of its
		// configuration from the context.
		QNXProjectLayout layout = new QNXProjectLayout()
				.withoutQNXInternalMakefile()
				.withoutOSLayer()
				.withConfiguration( ctx );
		// Holds failures that are not fatal; it is checked only after the monitor is closed in the
		// finally block.
		List<IStatus> status = Lists.newArrayList();
		try {
			ctx.subTask( "Generating makefiles" );
			layout
				.withMakefileContent( getMakefileContentProviders( ctx ) )
				.generate( ctx );
			ctx.worked(1);
			setUpPathEntryContainer( ctx.getProject(), ctx );
			ctx.worked(1);
			setManagedBuildOptions( status, ctx.getProject(), ctx );
			ctx.worked( 1 );
			configureScannerConfigDiscovery( ctx.getProject(), ctx );
			ctx.worked( 1 );
		} catch ( CoreException e ) {
			// Keeps the original status so the caller sees the real cause.
			throw new ProcessFailureException( e.getLocalizedMessage(), Collections.singletonList(e.getStatus()) );
		} finally {
			// Runs on success and on failure, so the monitor is always closed before the exception
			// escapes.
			ctx.done();
		}
		// Fails only when at least one option could not be applied; an empty list means full
		// success.
		if ( !status.isEmpty() ) {
			throw new ProcessFailureException( "Failed to apply initial settings to project " + ctx.getProject().getName(), status );
		}		
	}

	/**
	 * Returns one content provider, keyed by the empty path. It adds text only at the OPTIONS
	 * placement and only for projects with the C++ nature; every other case returns "". The
	 * fragment links stdc++ only when $(OS) is linux, and clears LIBNAMES when it is defined.
	 */
	private Map<IPath, IMakefileContentProvider> getMakefileContentProviders( IQNXProjectContext ctx ) {
		final IProject project = ctx.getProject();
		return Collections.<IPath, IMakefileContentProvider>singletonMap( Path.EMPTY, new IMakefileContentProvider() {
			public String generate( QNXProjectLayout layout, BuildOptionTypeKind.PlacementKind placement ) {
				String result = "";
				switch (placement) {
				case OPTIONS:
					/*
					 * only reference libstdc++ when we're C++ ....
					 */
					if ( CoreModel.hasCCNature(project)) {
						StringBuilder buf = new StringBuilder();
						buf.append( StringUtil.NEWLINE );
						buf.append( "LIBS+=$(if $(filter linux,$(OS)),stdc++)" ).append( StringUtil.NEWLINE );
						buf.append( StringUtil.NEWLINE );
						buf.append( "ifdef LIBNAMES" ).append( StringUtil.NEWLINE );
						buf.append( "LIBNAMES:=" ).append( StringUtil.NEWLINE );
						buf.append( "endif" ).append( StringUtil.NEWLINE );
						result = buf.toString();
					}
					break;
				default:
					break;
				}
				return result;
			}
		});
	}
	
	/**
	 * Creates the path entry store for the project's active configuration.
	 */
	private void setUpPathEntryContainer( IProject project, IQNXProjectContext ctx ) throws CoreException {
		ctx.subTask( "Initializing path entry store" );
		ICProjectDescription projDesc = CCorePlugin.getDefault().getCoreModel().getProjectDescription( project );
		ICConfigurationDescription configDesc = projDesc.getActiveConfiguration();
		// Adds a storage element with these IDs to the active configuration; it takes effect only
		// once the description is written back on the next line.
		configDesc.create( "org.eclipse.cdt.core.PathEntryStore", "com.alrarix.tools.ide.qde.managedbuilder.core.pathentrystore" );
		CoreModel.getDefault().setProjectDescription(project, projDesc);		
	}
	
	private void configureScannerConfigDiscovery( IProject project, IQNXProjectContext ctx ) throws CoreException {
		ctx.subTask( "Initializing scanner discovery" );
		// The active configuration may be null; the scanner discovery profile is then skipped, but
		// the reset below still runs.
		IConfiguration config = MBSMetadataUtil.getActiveConfiguration( project );
		if ( config != null ) {
		  IToolChain toolchain = config.getToolChain();
		  ScannerConfigDiscoveryUtil.configureDefaultSCDProfile( project, config, toolchain, ctx );
		  ManagedBuildManager.updateCoreSettings( config );
		}
		ScannerConfigDiscoveryUtil.reset( project);
	}
	
}
