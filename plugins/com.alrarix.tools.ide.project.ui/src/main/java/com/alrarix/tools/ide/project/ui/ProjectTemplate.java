package com.alrarix.tools.ide.project.ui;

import com.alrarix.tools.ide.project.ui.model.IProjectGenerator;
import com.alrarix.tools.ide.project.ui.model.IProjectTemplate;
import com.alrarix.tools.ide.project.ui.model.IProjectWizardPanel;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A template of the projectTemplates extension point: its generators, its wizard panels and the
 * folder of its files in the contributing plug-in.
 */
public class ProjectTemplate implements IProjectTemplate {

	public static final String EXTENSION_POINT = "com.alrarix.tools.ide.project.ui.projectTemplates"; //$NON-NLS-1$

	private final IConfigurationElement element;

	private ProjectTemplate(IConfigurationElement element) {
		this.element = element;
	}

	/**
	 * @return the template of that id, or null when none is registered
	 */
	public static ProjectTemplate find(String id) {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			if ("template".equals(element.getName()) && element.getAttribute("id").equals(id)) //$NON-NLS-1$ //$NON-NLS-2$
				return new ProjectTemplate(element);
		}
		return null;
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	/**
	 * @return the template's generators, in the order they run
	 */
	public List<IProjectGenerator> createGenerators() throws CoreException {
		List<IProjectGenerator> generators = new ArrayList<IProjectGenerator>();
		for (IConfigurationElement generator : element.getChildren("generator")) //$NON-NLS-1$
			generators.add((IProjectGenerator) generator.createExecutableExtension("class")); //$NON-NLS-1$
		return generators;
	}

	public List<IProjectWizardPanel> createPanels() throws CoreException {
		List<IProjectWizardPanel> panels = new ArrayList<IProjectWizardPanel>();
		for (IConfigurationElement panel : element.getChildren("panel")) //$NON-NLS-1$
			panels.add((IProjectWizardPanel) panel.createExecutableExtension("class")); //$NON-NLS-1$
		return panels;
	}

	@Override
	public URL getResource(String path) {
		String folder = element.getAttribute("folder"); //$NON-NLS-1$
		if (folder == null)
			return null;
		Bundle bundle = Platform.getBundle(element.getContributor().getName());
		return FileLocator.find(bundle, new Path(folder).append(path), null);
	}
}
