/*
 * Builds one in-memory Equinox extension registry for tests and fills it from this plug-in's
 * plugin.xml and the test advice file. It then makes that registry the default one, so code that
 * calls RegistryFactory.getRegistry() finds it. Call install() before any test reads the registry;
 * later calls see the field already set and do nothing.
 */
package com.alrarix.tools.ide.systembuilder.core.operations;

import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;

/**
 * The Equinox extension registry, run without OSGi, holding this plug-in's plugin.xml (its
 * extension points) and the test contributions of advice-test.xml.
 */
public final class ExtensionRegistry {
	private static IExtensionRegistry registry;

	private ExtensionRegistry() {
	}

	public static synchronized void install() throws Exception {
		if (registry == null) {
			// The registry gives write access to the holder of its master token, so the same token
			// goes to createRegistry and to each addContribution.
			Object token = new Object();
			registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, null);
			add("com.alrarix.tools.ide.systembuilder.core", "plugin.xml", token); //$NON-NLS-1$ //$NON-NLS-2$
			add("com.alrarix.tools.ide.systembuilder.core.tests", "src/test/resources/advice-test.xml", token); //$NON-NLS-1$ //$NON-NLS-2$
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		}
	}

	private static void add(String contributor, String file, Object token) throws Exception {
		// Both paths are relative to the working directory, so tests must run from the folder that
		// holds plugin.xml and src/test/resources.
		try (InputStream input = new FileInputStream(file)) {
			registry.addContribution(input, ContributorFactorySimple.createContributor(contributor), false, file, null, token);
		}
	}
}
