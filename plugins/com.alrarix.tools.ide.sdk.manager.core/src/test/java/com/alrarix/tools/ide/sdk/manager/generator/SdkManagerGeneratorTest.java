/*
 * Tests the SDK manager generator by starting it as an Equinox application with command-line style
 * arguments, then checking its exit value and the files it leaves in a temporary folder. The run
 * helper wraps the arguments in a minimal application context whose only real answer is the
 * argument map.
 */
package com.alrarix.tools.ide.sdk.manager.generator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;

public class SdkManagerGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Object run(IApplication app, String... args) throws Exception {
		final Map<String, Object> arguments = new HashMap<String, Object>();
		// The arguments go under the key application.args as a String array, the form in which
		// IApplicationContext.getArguments returns command-line arguments.
		arguments.put("application.args", args);
		return app.start(new IApplicationContext() {
			public Map getArguments() {
				return arguments;
			}

			public void applicationRunning() {
			}

			public String getBrandingApplication() {
				return null;
			}

			public String getBrandingName() {
				return null;
			}

			public String getBrandingDescription() {
				return null;
			}

			public String getBrandingId() {
				return null;
			}

			public String getBrandingProperty(String key) {
				return null;
			}

			public Bundle getBrandingBundle() {
				return null;
			}

			public void setResult(Object result, IApplication application) {
			}
		});
	}

	@Test
	public void missingArgumentsOrPropertiesGenerateNothing() throws Exception {
		File dir = tmp.newFolder("empty");
		// Both runs must still end with EXIT_OK: one with only -repo, the other also with
		// -license.
		assertEquals(IApplication.EXIT_OK, run(new SdkManagerGenerator(), "-repo", dir.getPath()));
		assertEquals(IApplication.EXIT_OK, run(new SdkManagerGenerator(), "-repo", dir.getPath(), "-license", "license.txt"));
		// Neither run may create any file in the repository folder, so its listing stays empty.
		assertEquals(Collections.emptyList(), Arrays.asList(dir.list()));
	}
}
