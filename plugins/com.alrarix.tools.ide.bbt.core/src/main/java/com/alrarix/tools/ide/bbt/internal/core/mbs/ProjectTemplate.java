package com.alrarix.tools.ide.bbt.internal.core.mbs;

import java.net.URL;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A new project template, contributed on the projectTemplates extension point: the files of a
 * folder of the contributing bundle, for the languages and build styles it names.
 */
public class ProjectTemplate {

	private final IConfigurationElement element;
	private final Set<Language> languages = EnumSet.noneOf(Language.class);
	private final Set<BuildStyle> buildStyles = EnumSet.noneOf(BuildStyle.class);

	ProjectTemplate(IConfigurationElement element) {
		this.element = element;
		for (String language : attribute("languages", "C,CPP").split(",")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			languages.add(Language.valueOf(language.trim()));
		for (String style : attribute("buildStyles", "MANAGED,MAKEFILE").split(",")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buildStyles.add(BuildStyle.valueOf(style.trim()));
	}

	private String attribute(String name, String defaultValue) {
		String value = element.getAttribute(name);
		return value == null ? defaultValue : value;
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

	String getCategoryID() {
		return element.getAttribute("category"); //$NON-NLS-1$
	}

	/**
	 * @return the name the template proposes for a new project (attribute projectName), or null
	 */
	public String getProjectName() {
		return element.getAttribute("projectName"); //$NON-NLS-1$
	}

	/**
	 * @return the values of a comma-separated attribute of the template, or null when it has none
	 */
	public Iterable<String> getManifestMultivaluedAttribute(String name) {
		String value = element.getAttribute(name);
		return value == null ? null : java.util.Arrays.asList(value.split(",")); //$NON-NLS-1$
	}

	public URL getIconURL() {
		return ProjectTemplateRegistry.entry(element, "icon"); //$NON-NLS-1$
	}

	/**
	 * @return what the project builds, or null for a project that builds with its own makefile
	 */
	public ArtifactType getArtifactType() {
		String type = element.getAttribute("artifactType"); //$NON-NLS-1$
		return type == null ? null : ArtifactType.valueOf(type);
	}

	public boolean isCompatibleWith(Language language) {
		return languages.contains(language);
	}

	public boolean isCompatibleWith(BuildStyle buildStyle) {
		return buildStyles.contains(buildStyle);
	}

	/**
	 * @return the bundle holding the template's files, and the folder in it (null for none)
	 */
	Bundle getBundle() {
		return Platform.getBundle(element.getContributor().getName());
	}

	String getFolder() {
		return element.getAttribute("folder"); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return getID();
	}
}
