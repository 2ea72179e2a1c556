package com.alrarix.tools.ide.qde.templates.core;

import com.alrarix.tools.ide.qde.templates.core.internal.TemplatesRepository;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Activator of the code templates plug-in. Its extension points templateCollection and
 * template_wizard_pages are named after its id.
 */
public class TemplatesCorePlugin extends Plugin {
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.qde.templates.core"; //$NON-NLS-1$

	private static TemplatesCorePlugin plugin;
	private ITemplatesRepository repository;

	public TemplatesCorePlugin() {
		plugin = this;
	}

	public static TemplatesCorePlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * The templates of all contributed collections, read on first use.
	 */
	public synchronized ITemplatesRepository getTemplatesRepository() {
		if (repository == null)
			repository = new TemplatesRepository();
		return repository;
	}

	public static void log(Throwable e) {
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, e.getMessage(), e));
	}
}
