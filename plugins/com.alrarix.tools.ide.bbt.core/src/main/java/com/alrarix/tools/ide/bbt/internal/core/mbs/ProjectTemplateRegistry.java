/*
 * Reads the projectTemplates extension elements once, on the first query, into two
 * insertion-ordered maps of categories and templates by id. Categories are read in a first pass so
 * that each template in the second pass finds its category wherever it is declared. A template
 * naming no known category can still be fetched by id but is listed under none.
 */
package com.alrarix.tools.ide.bbt.internal.core.mbs;

import com.alrarix.tools.ide.bbt.internal.core.BBTCorePlugin;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The new project templates and their categories, read from the extension point
 * com.alrarix.tools.ide.bbt.core.projectTemplates (elements "category": id, name, description,
 * icon; "template": id, name, description, icon, category, artifactType, languages, buildStyles,
 * folder).
 */
public class ProjectTemplateRegistry {

	public static final ProjectTemplateRegistry INSTANCE = new ProjectTemplateRegistry();

	/**
	 * A group of templates in the new project wizard.
	 */
	public static class Category {

		private final IConfigurationElement element;
		private final List<ProjectTemplate> templates = new ArrayList<ProjectTemplate>();

		Category(IConfigurationElement element) {
			this.element = element;
		}

		public String getID() {
			return element.getAttribute("id"); //$NON-NLS-1$
		}

		public String getName() {
			return element.getAttribute("name"); //$NON-NLS-1$
		}

		public String getDescription() {
			return element.getAttribute("description"); //$NON-NLS-1$
		}

		public URL getIconURL() {
			return entry(element, "icon"); //$NON-NLS-1$
		}

		public Collection<ProjectTemplate> getTemplates() {
			return templates;
		}

		@Override
		public String toString() {
			return getID();
		}
	}

	private Map<String, Category> categories;
	private Map<String, ProjectTemplate> templates;

	private ProjectTemplateRegistry() {
	}

	/**
	 * Being synchronized and returning once categories is set means concurrent first callers load
	 * only once.
	 */
	private synchronized void load() {
		if (categories != null)
			return;
		categories = new LinkedHashMap<String, Category>();
		templates = new LinkedHashMap<String, ProjectTemplate>();
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(BBTCorePlugin.PLUGIN_ID, "projectTemplates"); //$NON-NLS-1$
		for (IConfigurationElement element : elements) {
			if ("category".equals(element.getName())) //$NON-NLS-1$
				categories.put(element.getAttribute("id"), new Category(element)); //$NON-NLS-1$
		}
		for (IConfigurationElement element : elements) {
			if ("template".equals(element.getName())) { //$NON-NLS-1$
				ProjectTemplate template;
				try {
					template = new ProjectTemplate(element);
				} catch (IllegalArgumentException e) {
					// The ProjectTemplate constructor throws this when languages or buildStyles
					// names an unknown constant, e.g. "C,JAVA", and such a template is left out
					// entirely.
					continue;
				}
				// A later template with the same id replaces the earlier one in this map, yet both
				// stay in their categories' lists.
				templates.put(template.getID(), template);
				Category category = categories.get(template.getCategoryID());
				if (category != null)
					category.templates.add(template);
			}
		}
	}

	public Collection<Category> getCategories() {
		load();
		return categories.values();
	}

	/**
	 * @return the categories holding the template
	 */
	public Collection<Category> getCategories(ProjectTemplate template) {
		List<Category> result = new ArrayList<Category>();
		for (Category category : getCategories()) {
			// This compares by identity, since ProjectTemplate does not override equals.
			if (category.getTemplates().contains(template))
				result.add(category);
		}
		return result;
	}

	/**
	 * @return the template of that id, or null
	 */
	public ProjectTemplate getTemplate(String id) {
		load();
		return templates.get(id);
	}

	/**
	 * Also used by ProjectTemplate for icons: gives null when the attribute is missing or the
	 * contributing bundle is not installed, else the bundle entry, which is null for a path the
	 * bundle lacks.
	 */
	static URL entry(IConfigurationElement element, String attribute) {
		String path = element.getAttribute(attribute);
		Bundle bundle = Platform.getBundle(element.getContributor().getName());
		return path == null || bundle == null ? null : bundle.getEntry(path);
	}
}
