package com.alrarix.tools.ide.tests.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * The product's application writes the start-up information (version, memory) to the log
 * before it hands over to the IDE workbench.
 */
public class StartupLogTest {

	@Test
	// The application (BBTApplication) logged this before it started the workbench
	public void startupInformationIsLogged() throws Exception {
		assertEquals("com.alrarix.tools.ide.bbt.application.product", Platform.getProduct().getId()); //$NON-NLS-1$
		assertEquals("com.alrarix.tools.ide.bbt.application.application", Platform.getProduct().getApplication()); //$NON-NLS-1$
		String log = new String(Files.readAllBytes(Platform.getLogFileLocation().toFile().toPath()), StandardCharsets.UTF_8);
		String version = Platform.getBundle("com.alrarix.tools.ide.bbt.application").getVersion().toString(); //$NON-NLS-1$
		assertTrue(log, log.matches("(?s).*!ENTRY com\\.alrarix\\.tools\\.ide\\.bbt\\.application 1 .*\n!MESSAGE version: " //$NON-NLS-1$
				+ version.replace(".", "\\.") + " max-memory: \\d+[KMG]?\n.*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
