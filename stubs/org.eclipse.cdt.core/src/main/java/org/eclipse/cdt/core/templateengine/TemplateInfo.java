/*
 * Stand-in for CDT's TemplateInfo (CDT is not served): a project template contributed to the
 * org.eclipse.cdt.core.templates extension point, with the tool chains it applies to.
 */
package org.eclipse.cdt.core.templateengine;

import java.util.LinkedHashSet;
import java.util.Set;

public class TemplateInfo {
	private final String templateId;
	private Set<String> toolChains;

	public TemplateInfo(String templateId, Set<String> toolChains) {
		this.templateId = templateId;
		this.toolChains = new LinkedHashSet<>(toolChains);
	}

	public String getTemplateId() {
		return templateId;
	}

	public String[] getToolChainIds() {
		return toolChains.toArray(new String[0]);
	}

	public void setToolChainSet(Set<String> toolChainSet) {
		toolChains = new LinkedHashSet<>(toolChainSet);
	}
}
