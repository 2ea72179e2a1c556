package com.alrarix.tools.ide.qde.debug.core.launch;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.utils.RegistryReader;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.elements.Pair;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Registry of available launch "tools."<br>
 * This means extra stuff that can be executed on the host or target prior or
 * subsequently to downloading a process to a running target and targeting it
 * (ultimately) for debugging.<br>
 * Typically this means SDK stuff, such as IDE proxy servers, or Momentics tooling.
 */
public interface IQDELaunchToolRegistry {
    /**
     * Get an iterable proxy over all of the kinds of tool.
     * @return non-{@code null}
     */
    Iterable<IQDELaunchToolDescriptor> getTools();

    /**
     * Enumerate descriptions of the tools that may participate in a  launch under the given launch mode.<br>
     * This means either explicitly advertising itself as a participant to that launch mode, or advertising no
     * launch mode capabilities at all (indicating participation in all launch modes).
     *
     * @param launchMode IDebugConstants.RUN_LAUNCH_MODE, etc.
     * @return non-{@code null}
     */
    Iterable<IQDELaunchToolDescriptor> getTools(String launchMode);

    /**
     * Fetch a description of a tool by its ID.
     * @param id non-{@code null} ID of the tool
     * @return the requested descriptor, or {@code null} if not registered
     */
    IQDELaunchToolDescriptor getTool(String id);

    /**
     * Fetch a descriptor of a delegate by its ID.
     * @param id non-{@code null} ID of the delegate
     * @return the requested descriptor, or {@code null} if not registered
     */
    IQDELaunchToolDelegateDescriptor getDelegate(String id);

    /**
     * Fetch a descriptor of a delegate fitting the criteria of a given target and tool.
     * @param tool descriptor of a tool (caller can use an instance from {@link #getTool(String)})
     * @param target descriptor of a target
     * @return a delegate supporting the given tool and target, or {@code null} if none could be found
     */
    IQDELaunchToolDelegateDescriptor getDelegate(IQDELaunchToolDescriptor tool, ITargetModel target);
    
    /**
     * Built when the interface is first initialized; the registry is read once in the constructor
     * and the maps are never refreshed afterwards.
     */
    static final IQDELaunchToolRegistry INSTANCE = new Impl();

	static class Impl implements IQDELaunchToolRegistry {
		/**
		 * Matches only when the target's connection has the named attribute and the whole value
		 * fits the pattern. A null target, connection or attribute never matches.
		 */
		private static class DelegateFilter implements Predicate<ITargetModel> {
			private String propertyName;
			private Pattern valuePattern;
			DelegateFilter(IConfigurationElement config) {
				String name = config.getAttribute("name"); //$NON-NLS-1$
				if (name == null) {
					throw new IllegalArgumentException("No attribute name in filter"); //$NON-NLS-1$
				}
				this.propertyName = name;
				final String value = config.getAttribute("value"); //$NON-NLS-1$
				if (value == null) {
					throw new IllegalArgumentException("No attribute value pattern in filter"); //$NON-NLS-1$
				}
				// Case-insensitive full match: the pattern "arm.*" accepts "ARMle-v7" but not
				// "xarm".
				this.valuePattern = Pattern.compile(value, Pattern.CASE_INSENSITIVE);
			}
			@Override
			public boolean apply(ITargetModel input) {
				ITargetConnection conn = input == null ? null : input.getConnection();
				String value = conn == null ? null : conn.getAttribute(this.propertyName);
				if (value != null && this.valuePattern.matcher(value).matches()) {
					return true;
				}
				return false;
			}
		}
		/**
		 * Carries the tool and target being searched for; each candidate descriptor decides for
		 * itself whether it matches.
		 */
		static class DelegateQuery implements Predicate<IQDELaunchToolDelegateDescriptor> {
			final IQDELaunchToolDescriptor tool;
			final ITargetModel target;
			DelegateQuery(IQDELaunchToolDescriptor tool, ITargetModel target) {
				this.tool = tool;
				this.target = target;
			}
			@SuppressWarnings("unchecked")
			@Override
			public boolean apply(IQDELaunchToolDelegateDescriptor input) {
				// The cast holds because the delegates map is filled only with DelegateDescriptor
				// instances, which implement Predicate<DelegateQuery>.
				return ((Predicate<DelegateQuery>) input).apply(this);
			}
		}
		/**
		 * Basic tool descriptor impl.
		 */
		private static class Tool implements IQDELaunchToolDescriptor, Predicate<Tool.Query> {
			private final String id;
			private final String name;
			private final Set<String> launchModes;
			private final URL icon;
			
			static class Query implements Predicate<IQDELaunchToolDescriptor> {
				final String launchMode;
				
				Query(String launchMode) {
					this.launchMode = launchMode;
				}

				@Override
				public boolean apply(IQDELaunchToolDescriptor input) {
					// The cast holds because the tools map is filled only with Tool instances.
					return ((Tool) input).apply(this);
				}
			}
			
			
			Tool(String id, String name, String[] launchModes, URL icon) {
				this.id = id;
				this.name = name;
				// A null launchModes set means "all modes". getLaunchModes then returns an empty
				// set, so empty there means every mode, not none.
				if (launchModes == null || launchModes.length == 0) {
					// no particular launch modes supported
					this.launchModes = null;
				} else {
					this.launchModes = Sets.newHashSet(launchModes);
				}
				this.icon = icon;
			}
			
			@Override
			public String getID() {
				return this.id;
			}
			
			@Override
			public String getName() {
				return this.name;
			}
			
			@Override
			public Set<String> getLaunchModes() {
				return this.launchModes == null ?
						Collections.<String>emptySet() :
							Collections.unmodifiableSet(this.launchModes);
			}

			@Override
			public boolean supportsLaunchMode(String launchMode) {
				if (this.launchModes == null || this.launchModes.contains(launchMode)) {
					return true;
				}
				return false;
			}
			
			@Override
			public URL getIcon() {
				return this.icon;
			}

			@Override
			public boolean apply(Query input) {
				return this.supportsLaunchMode(input.launchMode);
			}
		}

		private final Map<String, IQDELaunchToolDescriptor> tools = new HashMap<>();
		private final Map<String, IQDELaunchToolDelegateDescriptor> delegates = new HashMap<>();
		/** The (tool name, target name) pairs for which a delegate collision has already been logged. */
		final Set<Pair> collisions = Sets.newHashSet();

		/**
		 * Reads the tool and delegate contributions from the extension registry.<br>
		 */
		private class LaunchRegReader extends RegistryReader {
			/** IQDELaunchToolDelegate descriptor. */
			private class DelegateDescriptor extends ExtensionDescriptor<IQDELaunchToolDelegate>
			implements IQDELaunchToolDelegateDescriptor, Predicate<DelegateQuery> {
				private final String id;
				private final String toolID;
				/**
				 * Stays null until finishedAdd runs for this delegate's element; apply
				 * dereferences it.
				 */
				private Predicate<ITargetModel> filter;
				protected DelegateDescriptor(IConfigurationElement element,
						String attribute,
						Class<IQDELaunchToolDelegate> expectedType) {
					super(element, attribute, expectedType);
					this.id = requireAttribute(element, "id"); //$NON-NLS-1$
					this.toolID = requireAttribute(element, "tool"); //$NON-NLS-1$
				}
				@Override
				public String getID() {
					return this.id;
				}
				@Override
				public IQDELaunchToolDescriptor getTool() {
					return IQDELaunchToolRegistry.INSTANCE.getTool(this.toolID);
				}
				@Override
				public boolean apply(DelegateQuery input) {
					// A null tool never matches, whatever the filter says.
					if (input.tool != null &&
							this.toolID.equals(input.tool.getID()) &&
							this.filter.apply(input.target)) {
						return true;
					}
					return false;
				}
				@Override
				protected IQDELaunchToolDelegate getDefaultExtensionObject() {
					return IQDELaunchToolDelegate.DEFAULT;
				}
				void setFilter(Predicate<ITargetModel> filterIn) {
					this.filter = filterIn != null ? filterIn : Predicates.<ITargetModel>alwaysTrue();
				}
			}

			private Map<String, IQDELaunchToolDescriptor> tools;
			private final Map<String, IQDELaunchToolDelegateDescriptor> delegates;
			private DelegateDescriptor currentDelegate;
			private List<DelegateFilter> filters;
			LaunchRegReader(Map<String, IQDELaunchToolDescriptor> tools,
					Map<String, IQDELaunchToolDelegateDescriptor> delegates) {
				super("com.alrarix.tools.ide.qde.debug.core", //$NON-NLS-1$
						"qdeLauncherTools");
				this.tools = tools;
				this.delegates = delegates;
			}
			/**
			 * Filters are collected between a delegate's doAdd and its finishedAdd. Outside that
			 * window filters is null, so a filter element not inside a delegate is reported as not
			 * added.
			 */
			protected boolean doAdd(IConfigurationElement config,
					String extensionID,
					String extensionName) {
				boolean result = false;
				final String element = config.getName();
				if ("tool".equals(element)) { //$NON-NLS-1$
					result = true;
					final String
					id = requireAttribute(config, "id"),
					name = requireAttribute(config, "name"),
					modes = getAttribute(config, "modes", null),
					icon = getAttribute(config, "icon", null);
					// A tool lacking id or name is not registered, though the element still counts
					// as handled.
					if (id != null && name != null) {
						final String[] launchModes =
								modes == null ? null:
									modes.split("\\s*,\\s*"); //$NON-NLS-1$
						// The icon path is resolved inside the contributing bundle.
						// FileLocator.find yields null when the file is absent.
						final URL iconURL = icon == null ? null :
							FileLocator.find(Platform.getBundle(config.getContributor().getName()),
									new Path(icon),
									null);
						// A later tool with the same ID replaces the earlier one; the same holds
						// for delegates below.
						this.tools.put(id, new Tool(id, name, launchModes, iconURL));
					}
				} else if ("delegate".equals(element)) { //$NON-NLS-1$
					result = true;
					final String id = requireAttribute(config, "id"); //$NON-NLS-1$
					if (id != null) {
						this.currentDelegate = new DelegateDescriptor(config,
								"class", //$NON-NLS-1$
								IQDELaunchToolDelegate.class);
						// A fresh list for this delegate's nested filter elements.
						this.filters = Lists.newArrayList();
						this.delegates.put(id, this.currentDelegate);
					}
				} else if ("filter".equals(element)) { //$NON-NLS-1$
					result = this.filters != null;
					if (result) {
						this.filters.add(new DelegateFilter(config));
					}
				}
				return result;
			}
			protected void finishedAdd(IConfigurationElement config,
					String extensionID,
					String extensionName) {
				if ("delegate".equals(config.getName()) && this.filters != null) { //$NON-NLS-1$
					Predicate<ITargetModel> filter;
					switch (this.filters.size()) {
					case 0:
						filter = Predicates.alwaysTrue();
						break;
					case 1:
						filter = this.filters.get(0);
						break;
					default:
						// All filters are combined with AND, so every attribute pattern must match
						// the target.
						filter = Predicates.and(Iterables.toArray(this.filters, DelegateFilter.class));
					}
					this.currentDelegate.setFilter(filter);
					// Cleared so stray filter elements after this delegate are rejected.
					this.filters = null;
					this.currentDelegate = null;
				}
			}
		}
		
		Impl() {
			new LaunchRegReader(this.tools, this.delegates).readRegistry();
		}
		
		@Override
		public IQDELaunchToolDelegateDescriptor getDelegate(String id) {
			return this.delegates.get(id);
		}

		@Override
		public IQDELaunchToolDelegateDescriptor getDelegate(final IQDELaunchToolDescriptor tool, final ITargetModel target) {
			// The function below handles more than one matching delegate. It takes the first in
			// HashMap iteration order, so which delegate wins is not defined.
			return Iterables2.any(this.delegates.values(),
					new DelegateQuery(tool, target),
					new Function<Iterable<IQDELaunchToolDelegateDescriptor>, IQDELaunchToolDelegateDescriptor>() {
						@Override
						public IQDELaunchToolDelegateDescriptor apply(Iterable<IQDELaunchToolDelegateDescriptor> from) {
							// Warn user about mapping collisions -- this is probably a developer problem.
							final String toolName = tool == null ? "(unknown)" : tool.getName(); //$NON-NLS-1$
							final String targetName = target == null ? "(unknown)" : target.getName(); //$NON-NLS-1$
							// add returns false for an equal pair already recorded, so the warning
							// is logged once per tool and target name pair for this registry's
							// lifetime.
							if (collisions.add(new Pair(toolName, targetName))) {
								// a new collision occured -- log it
								QDEDebugCorePlugin.log(new Status(IStatus.WARNING,
										"com.alrarix.tools.ide.qde.debug.core", //$NON-NLS-1$
										NLS.bind("Multiple descriptors match for tool \"{0}\" on target \"{1}.\"", //$NON-NLS-1$
												toolName, targetName)));
							}
							return Iterables.get(from, 0);
						}
			});
		}

		@Override
		public IQDELaunchToolDescriptor getTool(String id) {
			return this.tools.get(id);
		}
		
		@Override
		public Iterable<IQDELaunchToolDescriptor> getTools() {
			// Read-only view; callers cannot alter the registry through it.
			return Collections.unmodifiableCollection(this.tools.values());
		}
		
		@Override
		public Iterable<IQDELaunchToolDescriptor> getTools(String launchMode) {
			// A lazy view filtered on each iteration. Tools declaring no modes are included for
			// any mode.
			return Iterables.filter(this.tools.values(), new Tool.Query(launchMode));
		}
	}
}
