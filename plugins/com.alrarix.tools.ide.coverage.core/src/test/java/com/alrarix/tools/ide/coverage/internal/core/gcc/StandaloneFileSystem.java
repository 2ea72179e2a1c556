package com.alrarix.tools.ide.coverage.internal.core.gcc;

import java.io.InputStream;
import java.util.jar.JarFile;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;

/**
 * Runs the platform's file system (EFS) outside OSGi, the way the registry supports it: a standalone
 * extension registry holding the file system bundle's own plugin.xml, and the OS given as the
 * osgi.os system property.
 */
final class StandaloneFileSystem {
	private static boolean started;

	static synchronized void start() throws Exception {
		if (started)
			return;
		if (System.getProperty("osgi.os") == null) //$NON-NLS-1$
			System.setProperty("osgi.os", Platform.OS_LINUX); //$NON-NLS-1$
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		try (JarFile jar = new JarFile(EFS.class.getProtectionDomain().getCodeSource().getLocation().getPath());
				InputStream in = jar.getInputStream(jar.getEntry("plugin.xml"))) { //$NON-NLS-1$
			registry.addContribution(in, new RegistryContributor("1", EFS.PI_FILE_SYSTEM, null, null), false, null, null, token); //$NON-NLS-1$
		}
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		started = true;
	}
}
