/*
 * Loads massage action definitions from the plugin's "massage.action" extension point once, when
 * INSTANCE is first initialised, and serves them by id. The Impl constructor hands an empty map to
 * MassageActionReader, whose doAdd fills it while readRegistry walks the configuration elements;
 * after that the map is only read. Nested "requires_nature" and "adds_nature" elements are
 * attached to whichever action descriptor the reader created most recently, so their meaning
 * depends on the order in which elements are visited. Categories are resolved through
 * IMassageCategoryRegistry at load time, and an action whose category id is unknown is left out.
 */
package com.alrarix.tools.projects.core.internal.massage.actions;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.projects.core.internal.ProjectsCorePlugin;
import com.alrarix.tools.projects.core.massage.actions.IMassageActionCategory;
import com.alrarix.tools.projects.core.util.RegistryReader;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public interface IMassageActionRegistry {
	/**
	 * Built during interface initialisation, so the extension registry is read on first access to
	 * the interface and not again.
	 */
	public static final IMassageActionRegistry INSTANCE = new Impl();

	/**
	 * @return the list of IMassageActionDescriptor.
	 */
	public Collection<IMassageActionDescriptor> getMassageActionDescriptors();

	/**
	 * Given an id, this method will return an IMassageActionDescriptor
	 * corresponding to the action it represents.
	 * 
	 * @param id
	 *            of the IMassageActionDescriptor desired.
	 * @return IMassageActionDescriptor represented by the ID, if an
	 *         IMassageAction definition with the id doesn't exist, null is
	 *         returned.
	 */
	public IMassageActionDescriptor getMassageActionDescriptor(String id);

	public static class Impl implements IMassageActionRegistry {
		/**
		 * Keyed by action id; a later action with an id already present replaces the earlier one,
		 * because doAdd uses put.
		 */
		private Map<String, IMassageActionDescriptor> actionDescriptors;

		private Impl() {
			actionDescriptors = Maps.newHashMap();
			reader = new MassageActionReader(actionDescriptors);
			reader.readRegistry();
		}

		public Collection<IMassageActionDescriptor> getMassageActionDescriptors() {
			// A read-only view over the live map values, not a snapshot.
			return Collections.unmodifiableCollection(actionDescriptors.values());
		}

		public IMassageActionDescriptor getMassageActionDescriptor(String id) {
			// Null for an id that was never registered or whose action was rejected for an unknown
			// category.
			return actionDescriptors.get(id);
		}

		private MassageActionReader reader = null;

		private static class MassageActionReader extends RegistryReader {
			private Map<String, IMassageActionDescriptor> descriptors;

			MassageActionReader(Map<String, IMassageActionDescriptor> descriptors) {
				super("com.alrarix.tools.projects.core", "massage.action");
				this.descriptors = descriptors;
			}

			/**
			 * Set by each accepted "action" element and never cleared, so a nature element read
			 * before any accepted action is ignored, and nature elements after an action keep
			 * attaching to it.
			 */
			private MassageActionDescriptor currentDescriptor;

			@Override
			protected boolean doAdd(IConfigurationElement config, String extensionID,
					String extensionName) {
				if ("action".equals(config.getName())) {
					String name = requireAttribute(config, "name");
					String id = requireAttribute(config, "id");
					// A missing category attribute falls back to the general category id given
					// here.
					String categoryString = getAttribute(config, "category",
							"com.alrarix.tools.project.core.massage.category.general");
					if (categoryString != null) {
						IMassageActionCategory category = IMassageCategoryRegistry.INSTANCE
								.getCategoryFromId(categoryString);

						if (category == null) {
							ProjectsCorePlugin
									.getDefault()
									.getLog()
									.log(
											new Status(IStatus.WARNING,
													"com.alrarix.tools.projects.core",
													"Invalid category provided for massage action "
															+ id));
							// The action is not registered and doAdd reports false, after the
							// warning above is logged.
							return false;
						}

						// Only reached with a known category; a null name or id leaves the element
						// unrecorded and falls through to return false.
						if (name != null && id != null) {
							currentDescriptor = new MassageActionDescriptor(name, id, category);
							descriptors.put(id, currentDescriptor);
							return true;
						}
					}
				} else if ("requires_nature".equals(config.getName())) {
					if (currentDescriptor != null) {
						String id = requireAttribute(config, "id");
						currentDescriptor.addRequiresNature(id);
						return true;
					}
				} else if ("adds_nature".equals(config.getName())) {
					if (currentDescriptor != null) {
						String id = requireAttribute(config, "id");
						currentDescriptor.addAddsNature(id);
						return true;
					}
				}

				return false;
			}

			public class MassageActionDescriptor implements IMassageActionDescriptor {
				private String name;
				private String id;
				private IMassageActionCategory category;

				private List<String> requiresNatures;
				private List<String> addsNatures;

				protected MassageActionDescriptor(String name, String id,
						IMassageActionCategory category) {
					super();
					this.name = name;
					this.id = id;
					this.category = category;
					this.requiresNatures = Lists.newArrayList();
					this.addsNatures = Lists.newArrayList();
				}

				public void addRequiresNature(String nature) {
					requiresNatures.add(nature);
				}

				public void addAddsNature(String nature) {
					addsNatures.add(nature);
				}

				public String getId() {
					return id;
				}

				public IMassageActionCategory getCategory() {
					return category;
				}

				public List<String> getRequiresNatures() {
					// Returns the backing list in insertion order rather than a copy.
					return requiresNatures;
				}

				public List<String> getAddsNatures() {
					return addsNatures;
				}

				public String getName() {
					return name;
				}

				private MassageActionReader getOuterType() {
					return MassageActionReader.this;
				}

				@Override
				public int hashCode() {
					final int prime = 31;
					int result = 1;
					// Including the owning reader keeps hashCode in step with equals: two
					// descriptors match only when they come from the same reader instance and
					// share an id, so two "x" descriptors from one reader are equal even if their
					// names differ.
					result = prime * result + getOuterType().hashCode();
					result = prime * result + ((id == null) ? 0 : id.hashCode());
					return result;
				}

				@Override
				public boolean equals(Object obj) {
					if (this == obj)
						return true;
					if (obj == null)
						return false;
					if (getClass() != obj.getClass())
						return false;
					MassageActionDescriptor other = (MassageActionDescriptor) obj;
					if (!getOuterType().equals(other.getOuterType()))
						return false;
					if (id == null) {
						if (other.id != null)
							return false;
					} else if (!id.equals(other.id))
						return false;
					return true;
				}

				@Override
				public String toString() {
					return "MassageActionDescriptor [id=" + id + ", name=" + name + "]";
				}
			}
		}
	}
}
