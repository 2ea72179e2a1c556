/*
 * Tests the installer's argument parsing by calling start directly, with System.out redirected
 * into a buffer. The stub context answers only the argument array. Each run shown returns during
 * parsing, before the license check or any SDK manager call.
 */
package com.alrarix.tools.ide.sdk.installer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class SDKInstallerApplicationTest {

	/**
	 * Shared by every run inside one test method, so a later contains check also sees output from
	 * earlier runs.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;

	/**
	 * The original stream is saved so restoreOutput can put it back after each test, even when an
	 * assertion fails.
	 */
	@Before
	public void captureOutput() {
		stdout = System.out;
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	/**
	 * Passes the varargs array under application.args, the key start reads; with no arguments it
	 * is an empty array, which start answers with usage.
	 */
	private static Object run(String... args) {
		final Map<String, Object> arguments = Collections.<String, Object>singletonMap("application.args", args);
		return new SDKInstallerApplication().start(new IApplicationContext() {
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
	public void helpPrintsUsageAndEndsBeforeLaterArguments() {
		// --help ends parsing at once, so --bogus after it is never examined.
		assertEquals(IApplication.EXIT_OK, run("--help", "--bogus"));
		assertTrue(out.toString().contains("--install <version>"));
		assertEquals(IApplication.EXIT_OK, run());
	}

	@Test
	public void badArgumentsFailWithAMessage() {
		// Each run fails on its first bad argument after accepting the ones before it. start
		// returns a boxed Integer 1, which equals the boxed expected 1 in assertEquals(Object,
		// Object).
		assertEquals(1, run("--list", "--bogus"));
		assertTrue(out.toString().contains("Error: Unknown argument '--bogus'"));
		assertEquals(1, run("--install"));
		assertTrue(out.toString().contains("Error: missing SDK version after --install"));
		assertEquals(1, run("--uninstall", "10..2"));
		assertTrue(out.toString().contains("Error: Invalid SDK version: 10..2"));
		assertEquals(1, run("--simulator", "--location"));
		assertTrue(out.toString().contains("Error: location missing after --location"));
	}
}
