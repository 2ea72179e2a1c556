/*
 * Provides a single shared factory whose resource sets carry, on top of the base setup, adapter
 * factories for path resolution, search paths taken from preferences, and build-file parsing.
 */
package com.alrarix.tools.ide.systembuilder.core;

import com.alrarix.tools.ide.emf.edit.DisposableResourceSet;
import com.alrarix.tools.ide.emf.edit.ResourceSetFactory;
import com.alrarix.tools.ide.systembuilder.core.util.BuildFileParserFactory;
import com.alrarix.tools.ide.systembuilder.core.util.PathResolverFactory;
import com.alrarix.tools.ide.systembuilder.core.util.PreferencesSearchPathProviderFactory;

import java.util.Collection;

import org.eclipse.emf.common.notify.AdapterFactory;

/**
 * Factory for creating resource-sets that honour the needs of the system builder.
 */
@SuppressWarnings("nls")
public class SystemBuilderResourceSetFactory extends ResourceSetFactory
{
	/** Singleton instance. */
	public static final SystemBuilderResourceSetFactory INSTANCE =
			new SystemBuilderResourceSetFactory();

	/**
	 * Constructor.
	 */
	private SystemBuilderResourceSetFactory()
	{
	}

	@Override
	public DisposableResourceSet createResourceSet()
	{
		// The base set is created first, and then these three factories are added to its adapter
		// factory list for every set this method creates.
		DisposableResourceSet result = super.createResourceSet();
		/*
		 * Install other adapter factories of interest to the model.
		 */
		Collection<AdapterFactory> factories = result.getAdapterFactories();
		factories.add( new PathResolverFactory() );
		factories.add( new PreferencesSearchPathProviderFactory() );
		factories.add( new BuildFileParserFactory() );

		return result;
	}
}
