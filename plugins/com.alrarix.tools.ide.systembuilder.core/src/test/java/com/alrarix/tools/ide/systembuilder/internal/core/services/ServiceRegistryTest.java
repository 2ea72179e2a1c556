/*
 * Installs the shared test extension registry, adds two providers of one specification with
 * different priorities, and checks which one the service registry returns. The provider with the
 * lowest priority is listed first, so the result cannot come from the order of declaration.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.services;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.systembuilder.core.operations.ExtensionRegistry;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.Test;

/**
 * Of the providers of one specification, the service registry takes the one of the highest
 * priority.
 */
public class ServiceRegistryTest {
	/**
	 * A marker interface used only as the service specification. The two classes below are its
	 * providers.
	 */
	public interface Greeting {
	}

	public static class Low implements Greeting {
	}

	public static class Lowest implements Greeting {
	}

	@Test
	public void lowPriorityProviderGoesBeforeTheLowest() throws Exception {
		// install() creates the registry and its services extension point. It is a no-op if
		// another test has already run it.
		ExtensionRegistry.install();
		String services = "<plugin><extension point=\"com.alrarix.tools.ide.systembuilder.core.services\">" //$NON-NLS-1$
				+ "<service specification=\"" + Greeting.class.getName() + "\" implementation=\"" + Lowest.class.getName() + "\" priority=\"lowest\"/>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "<service specification=\"" + Greeting.class.getName() + "\" implementation=\"" + Low.class.getName() + "\" priority=\"low\"/>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "</extension></plugin>"; //$NON-NLS-1$
		// The contribution uses its own contributor name. It is added to the default registry that
		// install() set, before ServiceRegistry reads the extension point.
		RegistryFactory.getRegistry().addContribution(new ByteArrayInputStream(services.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.alrarix.tools.ide.systembuilder.core.tests.services"), false, "services", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Low.class, new ServiceRegistry().getService(Greeting.class).getClass());
	}
}
