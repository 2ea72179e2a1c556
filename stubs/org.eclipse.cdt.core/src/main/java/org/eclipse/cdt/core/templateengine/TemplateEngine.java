/*
 * Stand-in for CDT's TemplateEngine (CDT is not served): lists the project templates contributed to
 * org.eclipse.cdt.core.templates (<template id location ...><toolChain id/></template>) and keeps the
 * values shared between template wizard pages.
 */
package org.eclipse.cdt.core.templateengine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class TemplateEngine {
	private static final TemplateEngine INSTANCE = new TemplateEngine();
	private static final Map<String, String> SHARED_DEFAULTS = new HashMap<>();
	private TemplateInfo[] infos;

	public static TemplateEngine getDefault() {
		return INSTANCE;
	}

	public static Map<String, String> getSharedDefaults() {
		return SHARED_DEFAULTS;
	}

	public synchronized TemplateInfo[] getTemplateInfos() {
		if (infos == null) {
			List<TemplateInfo> out = new ArrayList<>();
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.cdt.core", "templates")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (!"template".equals(e.getName())) //$NON-NLS-1$
					continue;
				Set<String> toolChains = new LinkedHashSet<>();
				for (IConfigurationElement tc : e.getChildren("toolChain")) //$NON-NLS-1$
					toolChains.add(tc.getAttribute("id")); //$NON-NLS-1$
				out.add(new TemplateInfo(e, toolChains));
			}
			infos = out.toArray(new TemplateInfo[0]);
		}
		return infos;
	}
}
