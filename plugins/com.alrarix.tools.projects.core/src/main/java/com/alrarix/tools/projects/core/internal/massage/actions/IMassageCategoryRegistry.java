/*
 * Builds a map from id to category once, when the interface is first initialized, out of the
 * configuration elements that the RegistryReader passes to doAdd, and answers every lookup from
 * that map. Nothing writes to the map after the constructor, so categories seen by that single
 * readRegistry call are all there is.
 */
package com.alrarix.tools.projects.core.internal.massage.actions;

import com.google.common.collect.Maps;
import com.alrarix.tools.projects.core.massage.actions.IMassageActionCategory;
import com.alrarix.tools.projects.core.util.RegistryReader;

import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The action categories declared by the massage.category extension point, known by id.
 */
public interface IMassageCategoryRegistry {
	public static final IMassageCategoryRegistry INSTANCE = new Impl();

	/**
	 * @return the category with the given id, null if no category has that id.
	 */
	public IMassageActionCategory getCategoryFromId(String id);

	public static class Impl implements IMassageCategoryRegistry {
		private Map<String, IMassageActionCategory> categories;

		/**
		 * Private, so INSTANCE is the only Impl; the map must exist before readRegistry runs
		 * because doAdd fills it.
		 */
		private Impl() {
			categories = Maps.newHashMap();
			new RegistryReader("com.alrarix.tools.projects.core", "massage.category") {
				@Override
				protected boolean doAdd(IConfigurationElement config, String extensionID,
						String extensionName) {
					// Elements with another name, or lacking an id or name, are skipped and doAdd
					// returns false; a repeated id replaces the category stored earlier.
					if ("category".equals(config.getName())) {
						final String id = requireAttribute(config, "id");
						final String name = requireAttribute(config, "name");
						if (id != null && name != null) {
							categories.put(id, new IMassageActionCategory() {
								public String getId() {
									return id;
								}

								public String getName() {
									return name;
								}
							});
							return true;
						}
					}
					return false;
				}
			}.readRegistry();
		}

		public IMassageActionCategory getCategoryFromId(String id) {
			return categories.get(id);
		}
	}
}
