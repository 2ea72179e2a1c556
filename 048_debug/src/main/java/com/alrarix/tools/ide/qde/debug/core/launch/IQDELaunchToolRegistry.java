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

/** Registry of IQDELaunchToolDescriptors and their
 * IQDELaunchToolDelegateDescriptors registered by the
 * qdeLauncherTools extension point.
 * 
 * @see #INSTANCE
 */
public interface IQDELaunchToolRegistry {
	/** The singleton registry instance. */
	public static final IQDELaunchToolRegistry INSTANCE = new Impl();

	/** Unmodifiable collection containing all IQDELaunchTools. */
	Iterable<IQDELaunchToolDescriptor> getTools();

	/** Unmodifiable collection containing tools that support the supplied
	 * launch mode.
	 * 
	 * @param launchMode The ID of the launch mode supported by the returned
	 * tools.
	 * @see IQDELaunchToolDescriptor#getLaunchModes()
	 */
	Iterable<IQDELaunchToolDescriptor> getTools(String launchMode);

	/** Gets the IQDELaunchTool with the supplied ID. */
	IQDELaunchToolDescriptor getTool(String id);

	/** Gets the delegate with the supplied ID. 
	 * @param id The unique identifier for the delegate. */
	IQDELaunchToolDelegateDescriptor getDelegate(String id);

	/** Gets any delegate matching the tool and target.
	 * @param tool The IQDELaunchToolDescriptor for the tool that the delegate is
	 * desired.
	 * @param target The ITargetModel for the destination of the debug session.
	 * @return If a delegate is found matching the supplied tool and target, it
	 * is returned.
	 */
	IQDELaunchToolDelegateDescriptor getDelegate(IQDELaunchToolDescriptor tool, ITargetModel target);

	/** Default IQDELaunchToolRegistry implementation.
	 **/
	static class Impl implements IQDELaunchToolRegistry {

		/** Reader for launch tool and delegate extension points.
		 * @see Impl#LaunchRegReader(Map, Map)
		 * @see #Impl()
		 */
		private class LaunchRegReader extends RegistryReader {
			/** Read-write map of launch tools (byID) registered in plugin
			 * extensions.
			 */
			private Map<String, IQDELaunchToolDescriptor> tools;

			/** Read-write map of delegates (byID) registered in plugin
			 * extensions.
			 */
			private final Map<String, IQDELaunchToolDelegateDescriptor> delegates;

			/** Transient reference to delegate during reading. */
			private DelegateDescriptor currentDelegate;

			/** Transient reference to delegate filters during reading. */
			private List<DelegateFilter> filters;

			/** Constructs a delegate descriptor based on the contents of an XML
			 * node.
			 */
			private class DelegateDescriptor extends ExtensionDescriptor<IQDELaunchToolDelegate> implements
				IQDELaunchToolDelegateDescriptor, Predicate<DelegateQuery> {
				/** This delegate's unique identifier. */
				private final String id;

				/** The ID of the tool that this delegate can be used with. */
				private final String toolID;

				/** The predicate (filter) that determines when this delegate can be
				 * used.
				 */
				private Predicate<ITargetModel> filter;

				/** Standard (and only) constructor.
				 * @param element The XML container for the tool definition.
				 * @param attribute The name of the attribute in the container that
				 * has the reference to the executable extension.
				 * @param expectedType Not the default delegate. All delegates must
				 * subclass IQDELaunchToolDelegate.
				 */
				protected DelegateDescriptor(IConfigurationElement element, String attribute,
					Class<IQDELaunchToolDelegate> expectedType) {
					// Both id and tool attributes are read up front. The tool ID is stored as a
					// string and resolved only when getTool is called.
					super(LaunchRegReader.this, element, attribute, expectedType);
					id = requireAttribute(element, "id");
					toolID = requireAttribute(element, "tool");
				}

				public String getID() {
					return id;
				}

				/**
				 * Looked up through the singleton on each call, so this returns null if no tool is
				 * registered under toolID.
				 */
				public IQDELaunchToolDescriptor getTool() {
					return INSTANCE.getTool(toolID);
				}

				public boolean apply(DelegateQuery input) {
					// A query with no tool never matches. The filter is set by finishedAdd only
					// after all of this delegate's filter children have been read.
					return input.tool != null && toolID.equals(input.tool.getID()) && filter.apply(input.target);
				}

				@Override
				protected IQDELaunchToolDelegate getDefaultExtensionObject() {
					return IQDELaunchToolDelegate.DEFAULT;
				}

				void setFilter(Predicate<ITargetModel> predicate) {
					// A null predicate means no restriction, so apply never has to check filter
					// for null.
					filter = (predicate != null) ? predicate : Predicates.<ITargetModel> alwaysTrue();
				}
			}

			/** Constructs the reader with the qdeLauncherTools extension point in
			 * this plugin.
			 * @param tools The tool mapping to modify with the extension node
			 * contents.
			 */
			LaunchRegReader(Map<String, IQDELaunchToolDescriptor> tools,
				Map<String, IQDELaunchToolDelegateDescriptor> delegates) {
				// Plugin ID and extension point name that supply the tool, delegate and filter
				// elements.
				super("com.alrarix.tools.ide.qde.debug.core", "qdeLauncherTools");
				this.tools = tools;
				this.delegates = delegates;
			}

			/** Constructs and adds an IQDELaunchTool to {@link #tools} or a
			 * IQDELaunchToolDelegateDescriptor to {@link Impl.delegates} based
			 * on the contents of <code>config</code>. */
			protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
				// Returns true only for element names this reader handles. A filter counts only
				// while a delegate is open.
				boolean result = false;
				String element = config.getName();
				if ("tool".equals(element)) {
					result = true;
					String id = requireAttribute(config, "id");
					String name = requireAttribute(config, "name");
					String modes = getAttribute(config, "modes", null);
					String icon = getAttribute(config, "icon", null);
					if (id != null && name != null) {
						// Commas with any whitespace around them separate the modes. For example
						// "run , debug" gives ["run", "debug"]. No modes attribute means the tool
						// supports all modes.
						String[] launchModes = (modes == null) ? null : modes.split("\\s*,\\s*");
						// The icon path is resolved inside the contributing bundle.
						// FileLocator.find returns null if it is not there.
						URL iconURL = (icon == null) ? null : FileLocator.find(Platform.getBundle(config
							.getContributor().getName()), new Path(icon), null);
						// A repeated tool ID replaces the earlier tool in the map.
						tools.put(id, new Tool(id, name, launchModes, iconURL));
					}
				} else if ("delegate".equals(element)) {
					result = true;
					String id = requireAttribute(config, "id");
					if (id != null) {
						// Makes this the open delegate so that following filter elements attach to
						// it, starting from an empty filter list.
						currentDelegate = new DelegateDescriptor(config, "class", IQDELaunchToolDelegate.class);
						filters = Lists.newArrayList();
						// A repeated delegate ID replaces the earlier delegate in the map.
						delegates.put(id, currentDelegate);
					}
				} else if ("filter".equals(element)) {
					// A filter outside any delegate is rejected, because filters is null then.
					result = filters != null;
					if (result) {
						filters.add(new DelegateFilter(config));
					}
				}
				return result;
			}

			protected void finishedAdd(IConfigurationElement config, String extensionID, String extensionName) {
				if ("delegate".equals(config.getName()) && filters != null) {
					final Predicate<ITargetModel> filter;
					// With no filters any target matches. With one, that filter is used as is.
					// With several, all must match (logical AND).
					switch (filters.size()) {
					case 0:
						filter = Predicates.alwaysTrue();
						break;
					case 1:
						filter = filters.get(0);
						break;
					default:
						filter = Predicates.and(Iterables.toArray(filters, DelegateFilter.class));
						break;
					}
					currentDelegate.setFilter(filter);
					// Closing the delegate here means later stray filter elements are rejected
					// instead of being attached to it.
					filters = null;
					currentDelegate = null;
				}
			}
		}

		/** Stub implementation of IQDELaunchToolDescriptor */
		private static class Tool implements IQDELaunchToolDescriptor, Predicate<Tool.Query> {

			/** Internal query to tool launch mode support filter. */
			static class Query implements Predicate<IQDELaunchToolDescriptor> {
				final String launchMode;

				Query(String launchMode) {
					this.launchMode = launchMode;
				}

				public boolean apply(IQDELaunchToolDescriptor input) {
					// The cast holds because doAdd puts only Tool instances into the tools map.
					return ((Tool) input).apply(this);
				}
			}

			/** This tool's unique identifier. */
			private final String id;

			/** This tool's user-friendly name. */
			private final String name;

			/** The set of launch modes supported by this tool. */
			private final Set<String> launchModes;

			private final URL icon;

			/** Standard (and only) constructor.
			 * @param id Passed directly to {@link IQDELaunchToolDescriptor#getID()}.
			 * @param name Passed directly to {@link IQDELaunchToolDescriptor#getName()}.
			 */
			Tool(String id, String name, String[] launchModes, URL icon) {
				this.id = id;
				this.name = name;
				// A null or empty mode list means every mode is supported, and getLaunchModes then
				// returns an empty set.
				if (launchModes == null || launchModes.length == 0) {
					this.launchModes = null;
				} else {
					this.launchModes = Sets.newHashSet(launchModes);
				}
				this.icon = icon;
			}

			public String getID() {
				return id;
			}

			public String getName() {
				return name;
			}

			public Set<String> getLaunchModes() {
				return (launchModes == null) ? Collections.<String> emptySet() : Collections
					.unmodifiableSet(launchModes);
			}

			public boolean supportsLaunchMode(String launchMode) {
				return launchModes == null || launchModes.contains(launchMode);
			}

			public URL getIcon() {
				return icon;
			}

			/*
			 * (non-Javadoc)
			 * @see com.google.common.base.Predicate#apply(java.lang.Object)
			 */
			public boolean apply(Query input) {
				return supportsLaunchMode(input.launchMode);
			}
		}

		/** Read-write map of launch tools (by ID) registered in plugin
		 * extensions.
		 */
		private final Map<String, IQDELaunchToolDescriptor> tools;

		private final Map<String, IQDELaunchToolDelegateDescriptor> delegates;

		/** Delegate to {@link LaunchRegReader} to read provide tool and delegate
		 * extensions wherever {@link #INSTANCE} is loaded.
		 * @see com.alrarix.tools.utils.RegistryReader
		 */
		Impl() {
			// The reader writes into these maps, so they must exist before readRegistry runs.
			tools = new HashMap<String, IQDELaunchToolDescriptor>();
			delegates = new HashMap<String, IQDELaunchToolDelegateDescriptor>();
			LaunchRegReader reader = new LaunchRegReader(tools, delegates);
			reader.readRegistry();
		}

		/**
		 * Remembers tool and target name pairs already warned about, so each ambiguity is logged
		 * only once.
		 */
		final Set<Pair> collisions = Sets.newHashSet();

		public IQDELaunchToolDelegateDescriptor getDelegate(String id) {
			return delegates.get(id);
		}

		public IQDELaunchToolDelegateDescriptor getDelegate(final IQDELaunchToolDescriptor tool,
			final ITargetModel target) {
			// When several delegates match, this function logs a warning and returns the first
			// one. HashMap iteration order decides which one that is, and that order is not fixed.
			return Iterables2.any(delegates.values(), new DelegateQuery(tool, target),
				new Function<Iterable<IQDELaunchToolDelegateDescriptor>, IQDELaunchToolDelegateDescriptor>() {
					@Override
					public IQDELaunchToolDelegateDescriptor apply(Iterable<IQDELaunchToolDelegateDescriptor> from) {
						// Null tools or targets all show as "(unknown)", so such queries share a
						// single warning entry.
						String toolName = (tool == null) ? "(unknown)" : tool.getName();
						String targetName = (target == null) ? "(unknown)" : target.getName();
						if (collisions.add(new Pair(toolName, targetName)))
							QDEDebugCorePlugin
								.log(new Status(IStatus.WARNING, "com.alrarix.tools.ide.qde.debug.core", NLS.bind(
									"Multiple descriptors match for tool \"{0}\" on target \"{1}.\"", toolName,
									targetName)));
						return Iterables.get(from, 0);
					}
				});
		}

		static class DelegateQuery implements Predicate<IQDELaunchToolDelegateDescriptor> {
			final IQDELaunchToolDescriptor tool;
			final ITargetModel target;

			DelegateQuery(IQDELaunchToolDescriptor tool, ITargetModel target) {
				this.tool = tool;
				this.target = target;
			}

			@Override
			@SuppressWarnings("unchecked")
			public boolean apply(IQDELaunchToolDelegateDescriptor input) {
				// The cast holds for every DelegateDescriptor, since it also implements
				// Predicate<DelegateQuery>.
				return ((Predicate<DelegateQuery>) input).apply(this);
			}
		}

		/*
		 * (non-Javadoc)
		 * @see com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolRegistry#
		 * getTool(java.lang.String)
		 */
		public IQDELaunchToolDescriptor getTool(String id) {
			return tools.get(id);
		}

		public Iterable<IQDELaunchToolDescriptor> getTools() {
			// Read-only view; callers cannot add or remove tools through it.
			return Collections.unmodifiableCollection(tools.values());
		}

		/*
		 * (non-Javadoc)
		 * @see com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolRegistry#
		 * getTools(java.lang.String)
		 */
		public Iterable<IQDELaunchToolDescriptor> getTools(String launchMode) {
			// Lazy filtered view: each iteration rechecks every tool against launchMode.
			return Iterables.filter(tools.values(), new Tool.Query(launchMode));
		}

		/** Predicate to determine if an {@link IQDELaunchToolDelegate} is
		 * usable on a target, given that it supports the launch tool it was
		 * registered with. Several of them are combined into an AND predicate
		 * from the extension's filter nodes.
		 */
		private static class DelegateFilter implements Predicate<ITargetModel> {
			/** Name of target property whose value to match against
			 * #valuePattern.
			 */
			private String propertyName;

			/** Pattern of target property whose value to match against
			 * #propertyName.
			 */
			private Pattern valuePattern;

			/** Standard constructor.
			 * @param config The property filter node to construct the object
			 * from. Contains the property name and a regex pattern for the
			 * property value.
			 */
			DelegateFilter(IConfigurationElement config) {
				// A missing name or value throws IllegalArgumentException out of doAdd.
				String name = config.getAttribute("name");
				if (name == null)
					throw new IllegalArgumentException("No attribute name in filter");
				propertyName = name;
				String value = config.getAttribute("value");
				if (value == null)
					throw new IllegalArgumentException("No attribute value pattern in filter");
				// The regex must match the whole attribute value, ignoring case. For example
				// "arm.*" matches "ARMv7" but not "xarm".
				valuePattern = Pattern.compile(value, Pattern.CASE_INSENSITIVE);
			}

			/*
			 * (non-Javadoc)
			 * @see
			 * com.google.common.base.Predicate#apply(java.lang.Object)
			 */
			@Override
			public boolean apply(ITargetModel input) {
				ITargetConnection conn = (input == null) ? null : input.getConnection();
				String value = (conn == null) ? null : conn.getAttribute(propertyName);
				// No target, no connection, or no such attribute all count as no match.
				return value != null && valuePattern.matcher(value).matches();
			}
		}
	}
}
