/*
 * Finds a filtered-content adapter for a tree element by asking plug-in supplied providers in
 * priority order. Impl reads the adapters extension point once, when IRegistry.INSTANCE is first
 * built, and files each filteredContentProvider entry under its priority. getAdapter then walks
 * the groups from HIGHEST to LOWEST, calls getAdapter on each provider through a MultiMethod, and
 * returns the first non-null adapter, or null if none answers.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.utils.MultiMethod;
import com.alrarix.tools.utils.RegistryReader;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes an adapter for fsys items which provides a filtered form
 * of the contents.
 */
public interface IFsysFilteredContentAdapter
{
	boolean hasChildren(Object element);
	Object[] getChildren(Object element);
	Object getParent(Object element);
	
	/**
	 * Base for providers that answer only some resource kinds: every overload returns null, which
	 * the registry treats as no adapter and moves on.
	 */
	abstract class Provider implements IProvider
	{
		public IFsysFilteredContentAdapter getAdapter(FsysWTargetResource target) {
			return null;
		}

		public IFsysFilteredContentAdapter getAdapter(FsysWFolderResource target) {
			return null;
		}

		public IFsysFilteredContentAdapter getAdapter(FsysWFileResource target) {
			return null;
		}
	}

	interface IRegistry
	{
		/**
		 * The constructor reads the extension registry, so the provider lists are filled only when
		 * this instance is built.
		 */
		public static final IRegistry INSTANCE = new Impl();
		
		public IFsysFilteredContentAdapter getAdapter(Object element);

		/**
		 * Registry where all the adapters have been registered.
		 */
		class Impl implements IRegistry
		{
			private enum Priority
			{
				HIGHEST, HIGH, NORMAL, LOW, LOWEST;
				/**
				 * The name is matched without regard to case, so "high" maps to HIGH. A null name,
				 * or one that is none of the five, maps to NORMAL.
				 */
				static Priority getPriority( String prio ) {
					Priority result;
					try {
						// Locale.ROOT keeps the upper-casing independent of the default locale.
						result = prio == null ? null : valueOf(prio.toUpperCase(Locale.ROOT));
					} catch( IllegalArgumentException e ) {
						result = null;
					}
					if( result == null )
						result = NORMAL;
					return result;
				}
			}
			/**
			 * An EnumMap iterates keys in ordinal order, so HIGHEST providers are asked first, and
			 * those of one priority in the order they were read.
			 */
			private final Map<Priority, Collection<Supplier<IProvider>>> providers = Maps.newEnumMap(Priority.class);
			
			private final MultiMethod<IFsysFilteredContentAdapter> getAdapter = MultiMethod.on(IProvider.class, "getAdapter", 1);
			
			Impl() {
				new Reader().readRegistry();
			}
			
			public IFsysFilteredContentAdapter getAdapter(Object element) {
				IFsysFilteredContentAdapter result = null;
				// For example, with one HIGH and one LOW provider, the LOW one is asked only when
				// the HIGH one returns null.
				Iterator<Supplier<IProvider>> iter = Iterables.concat(providers.values()).iterator();
				while (result == null && iter.hasNext()) {
					IProvider next = iter.next().get();
					// A supplier that yields null is skipped rather than invoked.
					if (next != null) {
						result = getAdapter.invoke(next, element);
					}
				}
				return result;
			}
			
			/**
			 * Creates and stores an empty list the first time a priority is seen, so callers can
			 * add straight to the result.
			 */
			Collection<Supplier<IProvider>> getProviders(Priority prio) {
				Collection<Supplier<IProvider>> result = providers.get(prio);
				if( result == null ) {
					result = Lists.newArrayListWithCapacity(2);
					providers.put(prio, result);
				}
				return result;
			}
			
			private class Reader extends RegistryReader 
			{
				private static final String EXT_POINT = "adapters"; //$NON-NLS-1$

				private static final String E_PROVIDER = "filteredContentProvider"; //$NON-NLS-1$

				private static final String A_CLASS = "class"; //$NON-NLS-1$

				private static final String A_PRIORITY = "priority"; //$NON-NLS-1$

				Reader() {
					super("com.alrarix.tools.ide.fsys", EXT_POINT); //$NON-NLS-1$
				}
				
				protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
					boolean result = false;
					if( E_PROVIDER.equals(config.getName()) ) {
						result = true;
						// An entry without a class attribute is still accepted but adds no
						// provider; a missing priority defaults to NORMAL.
						String className = requireAttribute(config, A_CLASS);
						String prio = getAttribute(config, A_PRIORITY, Priority.NORMAL.name());
						if( className != null )
						{
							getProviders(Priority.getPriority(prio)).add(createLazyExtension(config, A_CLASS, IProvider.class));
						}
					}
					return result;
				}
			}
		}
	}
	
	/**
	 * Returning null from an overload lets the registry try the next provider.
	 */
	interface IProvider
	{
		public IFsysFilteredContentAdapter getAdapter(FsysWTargetResource target);
		public IFsysFilteredContentAdapter getAdapter(FsysWFolderResource target);
		public IFsysFilteredContentAdapter getAdapter(FsysWFileResource target);
	}
}
