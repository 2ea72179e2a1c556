/*
 * Reads pane contributions from the "Panes" extension point once, when INSTANCE is built, and
 * keeps their descriptors in a map keyed by name. Each pane element becomes a PaneDescriptor, and
 * the filter elements that follow it become case-insensitive regex tests on the trace file name.
 * After the pane's filters are read, finishedAdd joins them and attaches the result to the
 * descriptor. This relies on the order: doAdd for the pane, doAdd for each of its filters, then
 * finishedAdd, because currentDescriptor and filters carry state between those calls.
 * getContributedPaneNames keeps panes whose filter accepts the provider, while getPaneDescriptor
 * looks up by name alone.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.utils.RegistryReader;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IConfigurationElement;

public interface IPaneRegistry {
	/**
	 * The single instance.
	 */
	IPaneRegistry INSTANCE = new Impl();
	
	Collection<String> getContributedPaneNames( ITraceEventProvider provider );
	
	IPaneDescriptor getPaneDescriptor( String name, ITraceEventProvider provider );
	
	/**
	 * The one and only implementation. This implementation supports filters on the
	 * trace file name per provider and records for each pane whether it should
	 * autoscroll.
	 */
	static class Impl implements IPaneRegistry {

		/**
		 * Whatever the name argument, apply tests only the trace file name. The whole name must
		 * match the pattern, so "trace" does not match "trace01".
		 */
		private static class PaneFilter implements Predicate<ITraceEventProvider> {
			private String propertyName;
			private Pattern valuePattern;
			
			PaneFilter( String name, String value ) {
				propertyName = name;
				valuePattern = Pattern.compile(value, Pattern.CASE_INSENSITIVE);
			}

			public boolean apply(ITraceEventProvider input) {
				String value = input.getTraceFile().getName();
				if( value != null ) {
					return valuePattern.matcher(value).matches();
				} else {
					// A provider whose trace file has no name is excluded.
					return false;
				}
			}
		}
		
		/**
		 * Wraps a provider so the map's descriptors can be filtered with it. The cast in apply
		 * holds because doAdd puts only PaneDescriptor instances into the map.
		 */
		class PaneQuery implements Predicate<IPaneDescriptor> {
			
			final ITraceEventProvider provider;
			
			PaneQuery( ITraceEventProvider provider ) {
				this.provider = provider;
			}
			
			public boolean apply(IPaneDescriptor input) {
				return ((PaneRegistryReader.PaneDescriptor)input).apply(this);
			}
			
		}
		
		private static class PaneRegistryReader extends RegistryReader {
			private final static String EXT_PT = "Panes";
			
			private final static String E_PANE = "pane";
			private final static String E_FILTER = "filter";
			
			private final static String A_CLASS = "class";
			private final static String A_NAME = "name";
			private final static String A_VALUE = "value";
			private final static String A_AUTOSCROLLING = "autoScrolling";
			private final static String A_SCROLLBAR_VERTICAL = "scrollbarVertical";
			private final static String A_SCROLLBAR_HORIZONTAL = "scrollbarHorizontal";
			private final static String A_NEEDS_TIMEBAR = "needsTimebar";
			private final static String A_NEEDS_TIMEBAR_DEFAULT = "true";


			public class PaneDescriptor extends ExtensionDescriptor<ISystemProfilerPane> implements IPaneDescriptor, Predicate<PaneQuery> {
				
				private String name;
				private boolean autoScrolling;
				private boolean scrollbarVertical;
				private boolean scrollbarHorizontal;
				private boolean needsTimebar;
				private Predicate<ITraceEventProvider> filter;
				
				protected PaneDescriptor( IConfigurationElement element, String attribute, Class<ISystemProfilerPane> expectedType,
						String name, boolean autoScrolling, boolean scrollbarVertical, boolean scrollbarHorizontal, boolean needsTimebar) {
					super(element, attribute, expectedType);
					
					this.name = name;
					this.autoScrolling = autoScrolling;
					this.scrollbarHorizontal = scrollbarHorizontal;
					this.scrollbarVertical = scrollbarVertical;
					this.needsTimebar = needsTimebar;
				}

				public String getName() {
					return name;
				}
				
				public boolean hasHorizontalScrollbar() {
					return scrollbarHorizontal;
				}

				public boolean hasVerticalScrollbar() {
					return scrollbarVertical;
				}
				
				public boolean isAutoscrolling() {
					return autoScrolling;
				}

				public boolean needsTimebar() {
					return needsTimebar;
				}

				public void setFilter(Predicate<ITraceEventProvider> filter) {
					// A null filter is replaced by one that accepts every provider.
					this.filter = filter != null ? filter : Predicates.<ITraceEventProvider>alwaysTrue();
				}

				public boolean apply(PaneQuery input) {
					// A null provider matches every pane, so passing null lists all panes.
					// Otherwise the filter set by finishedAdd decides.
					if (input.provider == null) return true;
					return filter.apply(input.provider);
				}

				@Override
				public ISystemProfilerPane createPane() {
					return get();
				}

				@Override
				protected ISystemProfilerPane extensionCreated(ISystemProfilerPane extensionObject, IConfigurationElement element) {
					// ignore
					return null;
				}
				
				public String toString() {
					return name;
				}
			}
			
			private Map<String, IPaneDescriptor> paneDescriptors; 
			
			private IPaneDescriptor currentDescriptor;
			private List<PaneFilter> filters;
			
			PaneRegistryReader( Map<String, IPaneDescriptor> paneDescriptors ) {
				super("com.alrarix.tools.ide.SystemProfiler.ui", EXT_PT);
				this.paneDescriptors = paneDescriptors;
			}
			
			@Override
			protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
				boolean result = false;
				if( E_PANE.equals(config.getName())) {
					String name = requireAttribute(config, A_NAME);
					String autoScrolling = requireAttribute(config, A_AUTOSCROLLING);
					String scrollbarVertical = requireAttribute(config, A_SCROLLBAR_VERTICAL);
					String scrollbarHorizontal = requireAttribute(config, A_SCROLLBAR_HORIZONTAL);
					String needsTimebar = getAttribute(config, A_NEEDS_TIMEBAR, A_NEEDS_TIMEBAR_DEFAULT);

					if (name != null && autoScrolling != null && scrollbarVertical != null && scrollbarHorizontal != null && needsTimebar != null) {
						currentDescriptor = new PaneDescriptor(config, A_CLASS, ISystemProfilerPane.class, 
							name, Boolean.parseBoolean(autoScrolling), Boolean.parseBoolean(scrollbarVertical), 
							Boolean.parseBoolean(scrollbarHorizontal), Boolean.parseBoolean(needsTimebar));
						// A second pane with the same name replaces the first in the map.
						paneDescriptors.put(name, currentDescriptor);
						// A fresh list collects only the filters that belong to this pane.
						filters = Lists.newArrayList();
						// result marks whether we should track this content.
						result = true;
					}

				} else if( E_FILTER.equals(config.getName()) && filters != null) {
					String name = requireAttribute(config, A_NAME);
					String value = requireAttribute(config, A_VALUE);
					// these are tracked by the current pane descriptor.
					filters.add( new PaneFilter(name, value));
					result = true;
				}
				return result;
			}
			
			@Override
			protected void finishedAdd(IConfigurationElement config, String extensionID, String extensionName) {
				// the filters are finished. Remember that this pane is appropriate for this provider.
				if( E_PANE.equals(config.getName())) {
					// only set this after we have created all of the filters for this pane.
					Predicate<ITraceEventProvider> filter;
					// No filters accept every provider, and one filter is used as is. Two or more
					// are ANDed, so the file name must match every pattern.
					switch( filters.size() ) {
					case 0: 
						filter = Predicates.alwaysTrue();
						break;
					case 1: 
						filter = filters.get(0);
						break;
					default:
						filter = Predicates.and(Iterables.toArray(filters, PaneFilter.class));
						break;
					}
					currentDescriptor.setFilter(filter );
					// Clearing both fields closes the pane, so any stray filter elements after it
					// are rejected in doAdd.
					filters = null;
					currentDescriptor = null;
				}
				
			}
		}

		private Map<String, IPaneDescriptor> paneDescriptors;
		private PaneRegistryReader reader = null;

		private Impl() {
			paneDescriptors = Maps.newHashMap();
			// The reader fills this same map instance, so the descriptors are ready as soon as
			// readRegistry returns.
			reader = new PaneRegistryReader( paneDescriptors );
			reader.readRegistry();

		}
		
		public Collection<String> getContributedPaneNames(ITraceEventProvider provider) {
			// Returns a new list in HashMap iteration order, not in contribution order.
			return Lists.newArrayList( Iterables.transform( Iterables.filter( 
					paneDescriptors.values(),
					new PaneQuery(provider) ), 
					new Function<IPaneDescriptor, String>() {
						public String apply(IPaneDescriptor from) {
							return from.getName();
						}
					}) );
		}

		public IPaneDescriptor getPaneDescriptor(String name, ITraceEventProvider provider) {
			// The provider is not checked here, and an unknown name returns null.
			return paneDescriptors.get(name);
		}
	}
	
}
