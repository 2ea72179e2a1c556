package com.alrarix.tools.ide.core;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.alrarix.tools.utils.ExtendedVersion;
import com.alrarix.tools.utils.RegistryReader;

import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An interface for locating {@link QnxConfig.InstallData} for an SDP version.
 */
public interface IInstallDataLocator {

	/**
	 * Returns null when this locator has nothing for the version, so the registry tries the next
	 * locator.
	 */
	QnxConfig.InstallData locateInstallData(ExtendedVersion sdpVersion);

	/**
	 * The {@link IInstallDataLocator} registry.
	 */
	static interface IRegistry {

		/**
		 * The default {@link IRegistry} instance.
		 */
		static final IRegistry INSTANCE = new Impl();

		/**
		 * Determines the {@link QnxConfig.InstallData} for the specified {@code sdpVersion}.
		 * 
		 * @param sdpVersion an extended version specifying the SDP.
		 * @return the {@code InstallData} (maybe {@code null}).
		 */
		QnxConfig.InstallData locateInstallData(ExtendedVersion sdpVersion);

		/**
		 * The default {@link IRegistry} implementation.
		 */
		static class Impl implements IRegistry {

			/**
			 * The registry extension point ID.
			 */
			private static final String EXT_PT = "installDataLocators";

			/**
			 * The extension element ID.
			 */
			private static final String E_LOCATOR = "locator";

			/**
			 * {@code E_LOCATOR} attribute: {@value}. The priority (optional, default {@link Priority#NORMAL}).
			 */
			private static final String A_PRIORITY = "priority";

			/**
			 * {@code E_LOCATOR} attribute: {@value}. The class (mandatory).
			 */
			private static final String A_CLASS = "class";

			/**
			 * The {@link IInstallDataLocator}s registered via the extension point.
			 * They are sorted by priority.
			 */
			private final List<? extends IInstallDataLocator> locators = new ValidationContextProviderReader().load();

			private Impl() {}

			@Override
			public QnxConfig.InstallData locateInstallData(ExtendedVersion sdpVersion) {
				// The first non-null result wins. Higher priorities shadow lower ones; within one
				// priority, registry read order decides.
				for (IInstallDataLocator locator : locators) {
					QnxConfig.InstallData ret = locator.locateInstallData(sdpVersion);
					if (ret != null) {
						return ret;
					}
				}
				return null;
			}

			/**
			 * An enumeration of priorities.
			 */
			enum Priority {

				HIGHEST,
				HIGH,
				NORMAL,
				LOW,
				LOWEST;

				/**
				 * Determines the priority for the given {@code rawPriority} string.
				 * 
				 * @param rawPriority the priority ID (maybe {@code null}).
				 * @return the mapped priority (never {@code null}).
				 * @see Priority
				 */
				static Priority get(final String rawPriority) {

					// A null or unrecognised name yields NORMAL. valueOf throws for an unknown
					// name, and the catch below absorbs it.
					Priority ret = NORMAL;

					if (null != rawPriority) {
						try {
							// Trimmed and upper-cased, so " high " maps to HIGH.
							final Priority mapped = Priority.valueOf(rawPriority.trim().toUpperCase(Locale.ROOT));
							if (mapped != null) {
								ret = mapped;
							}
						} catch (Exception e) { /* this is a user error: ignore */
						}
					}

					return ret;
				}

			}

			/**
			 * A registry reader for the install data locator extension point.
			 */
			private class ValidationContextProviderReader extends RegistryReader {

				/**
				 * The locators read from the registry, grouped by priority.
				 */
				private Multimap<Priority, IInstallDataLocator> locators = ArrayListMultimap.create();

				/**
				 * Creates a new instance.
				 */
				ValidationContextProviderReader() {
					super("com.alrarix.tools.ide.core", EXT_PT);
				}

				/**
				 * Loads the extension contributions and produces a list of the registered {@link IInstallDataLocator installation data locators}, sorted by {@link Priority}.
				 * 
				 * @return the list of {@link IInstallDataLocator install data locator} instances.
				 */
				List<? extends IInstallDataLocator> load() {
					// Fills locators through doAdd before they are ordered.
					readRegistry();

					final ImmutableList.Builder<IInstallDataLocator> ret = ImmutableList.builder();
					// collect by priority
					for (Priority next : Priority.values()) {
						ret.addAll(locators.get(next));
					}

					return ret.build();
				}

				@Override
				protected boolean doAdd(IConfigurationElement element, String extensionId, String extendingPluginId) {

					boolean parsed = false;

					if (E_LOCATOR.equals(element.getName())) {
						final String clazz = requireAttribute(element, A_CLASS);
						// An element without a class is not registered and is reported as not
						// parsed.
						if (null != clazz) {
							// A missing priority attribute defaults to NORMAL.
							final Priority priority = Priority.get(getAttribute(element, A_PRIORITY, Priority.NORMAL.name()));
							this.locators.put(priority, createExtension(element, A_CLASS, IInstallDataLocator.class));
							parsed = true;
						}
					}

					return parsed;
				}

			}

		}

	}

}
