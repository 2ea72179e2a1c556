/*
 * Subclasses RegistryReader for the sdks extension point of com.alrarix.tools.ide.core. For each
 * contribution it reports, the class attribute is created once as an ISDKDescriptor.IProvider and
 * once as a Runnable. The test expects providers named SDPSDKProvider and Provider among the
 * results, and a null for every Runnable attempt.
 */
package com.alrarix.tools.ide.tests.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.ISDKDescriptor;
import com.alrarix.tools.utils.RegistryReader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.Test;

/**
 * The extension-point reader the plug-ins build their registries on, reading the SDK
 * providers contributed to com.alrarix.tools.ide.core.sdks.
 */
public class RegistryReaderTest {

	@Test
	public void readsContributionsAndRefusesTheWrongType() {
		List<Object> providers = new ArrayList<>();
		List<Object> wrongType = new ArrayList<>();
		new RegistryReader("com.alrarix.tools.ide.core", "sdks") { //$NON-NLS-1$ //$NON-NLS-2$
			{
				// Reading from the instance initializer makes the whole registry pass, with every
				// doAdd call, happen during construction, before the lists are checked.
				readRegistry();
			}

			@Override
			protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
				providers.add(createLazyExtension(config, "class", ISDKDescriptor.IProvider.class).get()); //$NON-NLS-1$
				wrongType.add(createExtension(config, "class", Runnable.class)); //$NON-NLS-1$
				return true;
			}
		};
		List<String> classes = new ArrayList<>();
		for (Object provider : providers)
			classes.add(provider.getClass().getSimpleName());
		assertTrue(classes.toString(), classes.contains("SDPSDKProvider")); //$NON-NLS-1$
		assertTrue(classes.toString(), classes.contains("Provider")); //$NON-NLS-1$
		assertEquals(providers.size(), wrongType.size());
		for (Object refused : wrongType)
			assertNull(refused);
	}
}
