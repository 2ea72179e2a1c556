/*
 * Stand-in for CDT's TemplateInfo (CDT is not served): a project template contributed to the
 * org.eclipse.cdt.core.templates extension point (<template id location projectType
 * pagesAfterTemplateSelectionProvider><toolChain id/></template>), with the tool chains it applies
 * to and, while a wizard makes a project of it, the build configurations chosen for the project.
 */
package org.eclipse.cdt.core.templateengine;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class TemplateInfo {
	private final String templateId;
	private Set<String> toolChains;
	private IConfigurationElement element;
	private Object pagesProvider;
	private List<?> configurations = new ArrayList<>();

	public TemplateInfo(String templateId, Set<String> toolChains) {
		this.templateId = templateId;
		this.toolChains = new LinkedHashSet<>(toolChains);
	}

	TemplateInfo(IConfigurationElement element, Set<String> toolChains) {
		this(element.getAttribute("id"), toolChains); //$NON-NLS-1$
		this.element = element;
	}

	public String getTemplateId() {
		return templateId;
	}

	/** The build artefact type or the managed build project type the template makes projects of. */
	public String getProjectType() {
		return element == null ? null : element.getAttribute("projectType"); //$NON-NLS-1$
	}

	public String[] getToolChainIds() {
		return toolChains.toArray(new String[0]);
	}

	public void setToolChainSet(Set<String> toolChainSet) {
		toolChains = new LinkedHashSet<>(toolChainSet);
	}

	/** The IPagesAfterTemplateSelectionProvider the template names (made once), or null. */
	public synchronized Object getPagesProvider() {
		if (pagesProvider == null && element != null && element.getAttribute("pagesAfterTemplateSelectionProvider") != null) { //$NON-NLS-1$
			try {
				pagesProvider = element.createExecutableExtension("pagesAfterTemplateSelectionProvider"); //$NON-NLS-1$
			} catch (CoreException e) {
				CCorePlugin.log(e);
			}
		}
		return pagesProvider;
	}

	/** The build configurations a wizard chose for the project the template is making. */
	public List<?> getConfigurations() {
		return configurations;
	}

	public void setConfigurations(List<?> configurations) {
		this.configurations = configurations;
	}

	/** The template's file (its location attribute), in the contributing bundle. */
	URL getTemplateURL() {
		return Platform.getBundle(element.getContributor().getName()).getEntry(element.getAttribute("location")); //$NON-NLS-1$
	}
}
