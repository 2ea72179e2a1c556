/*
 * Loads massage templates from the "massage.template" extension point, each an ordered list of
 * action descriptors looked up by id in IMassageActionRegistry, and serves them by id. The reader
 * keeps one template under construction in currentTemplate: a "template" element opens it, each
 * "action" element appends a resolved descriptor, and finishedAdd for the template element either
 * publishes or drops it and then clears the field. Because action lookup goes through
 * IMassageActionRegistry.INSTANCE, that registry is loaded before any template can receive
 * actions.
 */
package com.alrarix.tools.projects.core.internal.massage.actions;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.projects.core.internal.ProjectsCorePlugin;
import com.alrarix.tools.projects.core.massage.actions.IMassageTemplate;
import com.alrarix.tools.projects.core.util.RegistryReader;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public interface IMassageTemplateRegistry {
	/**
	 * Created when the interface is initialised; the registry is read in the constructor, once.
	 */
	public static final IMassageTemplateRegistry INSTANCE = new Impl();

	/**
	 * @return the list of {@link IMassageTemplate}s.
	 */
	public Collection<IMassageTemplate> getTemplates();

	/**
	 * @param templateId
	 *            of the desired {@link IMassageTemplate}.
	 * @return the template from the templateId, null if a template does not
	 *         exist with that id.
	 */
	public IMassageTemplate getTemplate(String templateId);

	public static class Impl implements IMassageTemplateRegistry {
		/**
		 * Holds only templates that ended with at least one resolved action.
		 */
		private Map<String, IMassageTemplate> templates;

		private Impl() {
			templates = Maps.newHashMap();
			reader = new MassageTemplateReader(templates);
			reader.readRegistry();
		}

		public Collection<IMassageTemplate> getTemplates() {
			return Collections.unmodifiableCollection(templates.values());
		}

		public IMassageTemplate getTemplate(String templateId) {
			// Null when no template with that id was published, including templates dropped for
			// having no actions.
			return templates.get(templateId);
		}

		private MassageTemplateReader reader = null;

		private static class MassageTemplateReader extends RegistryReader {
			private Map<String, IMassageTemplate> templates;

			MassageTemplateReader(Map<String, IMassageTemplate> templates) {
				super("com.alrarix.tools.projects.core", "massage.template");
				this.templates = templates;
			}

			/**
			 * Null between templates; non-null from a template element's doAdd until its
			 * finishedAdd.
			 */
			private MassageTemplate currentTemplate = null;

			@Override
			protected boolean doAdd(IConfigurationElement config, String extensionID,
					String extensionName) {
				if ("template".equals(config.getName())) {
					// While a template is still open, another template element is not started and
					// doAdd returns false.
					if (currentTemplate == null) {
						String name = requireAttribute(config, "name");
						String id = requireAttribute(config, "id");

						if (name != null && id != null) {
							currentTemplate = new MassageTemplate(name, id);
							return true;
						}
					}
				} else if ("action".equals(config.getName())) {
					String id = requireAttribute(config, "id");
					
					IMassageActionDescriptor action = IMassageActionRegistry.INSTANCE
							.getMassageActionDescriptor(id);
					// An unknown action id is logged and skipped; the template keeps the actions
					// resolved so far, in the order their elements were read.
					if (action != null) {
						currentTemplate.addAction(action);
						return true;
					} else {
						ProjectsCorePlugin.getDefault().getLog().log(
								new Status(IStatus.WARNING, "com.alrarix.tools.projects.core",
										"Unabled to locate action " + id + " for provided "
												+ "massage template " + currentTemplate.getId()
												+ "."));
					}
				}

				return false;
			}
			
			@Override
			protected void finishedAdd(IConfigurationElement config,
					String extensionID, String extensionName) {
				if ("template".equals(config.getName())) {
					// A template whose every action id was unknown ends here with an empty list
					// and is not registered.
					if (currentTemplate.getMassageActions().isEmpty()) {
						ProjectsCorePlugin.getDefault().getLog().log(
								new Status(IStatus.WARNING, "com.alrarix.tools.projects.core",
										"No actions provided for massage " + "template "
												+ currentTemplate.getId()));
					} else {
						// A later template with the same id replaces an earlier one.
						templates.put(currentTemplate.getId(), currentTemplate);
					}
					
					// Cleared in both branches so the next template element can open a new
					// template.
					currentTemplate = null;
				}
			}

			public class MassageTemplate implements IMassageTemplate {
				private String name;
				private String id;
				private List<IMassageActionDescriptor> actions;

				protected MassageTemplate(String name, String id) {
					super();
					this.name = name;
					this.id = id;
					this.actions = Lists.newArrayList();
				}

				public String getId() {
					return id;
				}

				public String getName() {
					return name;
				}

				public List<IMassageActionDescriptor> getMassageActions() {
					// Callers get a read-only view; only the reader changes the list, through
					// addAction.
					return Collections.unmodifiableList(actions);
				}

				public void addAction(IMassageActionDescriptor action) {
					actions.add(action);
				}

				@Override
				public int hashCode() {
					final int prime = 31;
					int result = 1;
					// Equality is by owning reader and id, matching hashCode; name and actions are
					// not compared.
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
					MassageTemplate other = (MassageTemplate) obj;
					if (!getOuterType().equals(other.getOuterType()))
						return false;
					if (id == null) {
						if (other.id != null)
							return false;
					} else if (!id.equals(other.id))
						return false;
					return true;
				}

				private MassageTemplateReader getOuterType() {
					return MassageTemplateReader.this;
				}

				@Override
				public String toString() {
					return "MassageTemplate [id=" + id + ", name=" + name + "]";
				}
			}
		}
	}
}
