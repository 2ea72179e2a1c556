/*
 * Writes a Makefile from a template into a folder, creating the folder first and reporting one
 * unit of progress for each call. The same variable map is used by every apply call, so variables
 * must be registered through with() before applying. Registering a name again replaces the earlier
 * value.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.Maps;
import com.alrarix.tools.utils.collect.BinaryFunction;

import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

class MakefileFunction implements BinaryFunction<URL, IPath, URL> {
	
	private final IQNXProjectContext ctx;
	private final Map<String, Function<? super IPath, String>> templateVariables = Maps.newHashMap();
	
	MakefileFunction( IQNXProjectContext ctx ) {
		this.ctx = ctx;
	}
	
	/**
	 * Returns the template unchanged. A CoreException is rethrown unchecked, since the function
	 * signature cannot declare it.
	 */
	public URL apply( URL template, IPath folder ) {
		try{
			ctx.ensureFolder( folder );
			ctx.createFileWithComputedVariables( folder.append( "Makefile" ), template, templateVariables );
			ctx.worked( 1 );
			return template;
		} catch ( CoreException e ) {
			throw new WrappedCoreException( e );
		}
	}

	MakefileFunction with( String variable, String value ) {
		// A plain string becomes a constant function, so both kinds of variable share one map
		// type.
		templateVariables.put( variable, Functions.constant( value ) );
		return this;
	}
	
	MakefileFunction with( String variable, Function<? super IPath, String> computedValue ) {
		templateVariables.put( variable, computedValue );
		return this;
	}
	
}
