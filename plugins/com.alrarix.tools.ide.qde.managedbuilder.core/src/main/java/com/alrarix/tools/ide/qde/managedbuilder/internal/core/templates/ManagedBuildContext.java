/*
 * Serves as the project context when a project is set up from a build configuration. The
 * constructor derives the values "os", "cpu", "variant" and "output" from the toolchain options
 * and the configuration. getValue reads only that map, so any other key returns null. Files it
 * creates use the overwrite predicate, and newly created files are marked derived.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ConfigurationKind;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ToolchainUtil;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Functions2;

import java.net.URL;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

final class ManagedBuildContext extends AbstractQNXProjectContext {
	
	private Map<String, String> options = Maps.newHashMap();
	private Predicate<? super IFile> overwrite;

	private ManagedBuildContext( IConfiguration config, Predicate<? super IFile> overwrite, IProgressMonitor monitor ) {
		super( config.getOwner().getProject(), monitor );
		// A null predicate means every existing file may be overwritten.
		if ( overwrite == null ) {
			overwrite = Predicates.alwaysTrue();
		}
		this.overwrite = overwrite;
		IToolChain toolchain = config.getToolChain();
		Joiner joiner = Joiner.on( "|" );
		// Index 1 of a match holds "os" or "cpu", and index 2 holds the trailing name, following
		// the regex's two groups. For example, an option id ending in ".target.cpu.x86" yields
		// "x86".
		Function<String[], String> group = Functions2.arrayIndex( 2 );
		Map<IOption, String[]> mbsOptions = ToolchainUtil.matchMakeOptions( toolchain, "\\.target\\.(os|cpu)\\.([^.]+)" );
		// Matching names are joined with "|", so two OS options named a and b give "a|b".
		String osList = joiner.join(
    		Iterables.transform(
    			Maps.filterEntries( mbsOptions, ToolchainUtil.getOptionMatchFilter( 1, "os" ) ).values(),
    			group
    		)
		);
		// Only os gets a default; cpu can stay an empty string.
		if ( StringUtil.isBlank( osList ) ) {
			// default is nto
			osList = TargetOS.NEUTRINO.key();
		}
		options.put( "os", osList );
		options.put( "cpu",
			joiner.join(
				Iterables.transform(
					Maps.filterEntries( mbsOptions, ToolchainUtil.getOptionMatchFilter( 1, "cpu" ) ).values(),
					group
				)
			) );
		// With managed build off, "variant" and "output" are never put, so getValue returns null
		// for them.
		if ( config.isManagedBuildOn() ) {
			Iterable<String> variants = ConfigurationKind.of( config ).getVariants( config );
			options.put( "variant", joiner.join( variants ) );
			String artifactExtension = config.getArtifactExtension();
			// The artifact extension maps to output kinds, and their keys are joined with "|".
			Iterable<OutputKind> output = OutputKind.forArtifactExtension( artifactExtension );
			options.put( "output", Joiner.on( "|" ).join( Iterables.transform( output, IEnumerator.KEY_FUNCTION ) ) );
		}
	}

	static ManagedBuildContext createInstance(IConfiguration config,
			Predicate<? super IFile> overwrite,
			IProgressMonitor monitor) {
		return new ManagedBuildContext( config, overwrite, monitor );
	}
	
	@Override
	public String getValue( String key ) {
		return options.get( key );
	}

	/**
	 * Wraps the base template file. A failure to mark a new file as derived is only logged as a
	 * warning and does not stop file creation.
	 */
	@Override
	protected TemplateFile<IFile> createTemplateFile( IPath filePath, URL template )
		throws CoreException {
		return super.createTemplateFile(filePath, template )
		    .withOverwritePredicate( overwrite )
		    .withNewFileHook( new Block<IFile>() {
		    	
		    	public void apply(IFile input ) {
		    		try {
						input.setDerived( true );
					} catch (CoreException e) {
						Activator.warning( "Failed to mark file as derived: " + input.getFullPath(), e );
					}
		    	}
		    	
		    }
		);
	}

}
