package com.alrarix.tools.ide.tests.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alrarix.tools.ide.core.app.AbstractQNXApplication;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.Test;

/**
 * A headless application built on the base class does not start on a workspace that
 * another application (here the running IDE) holds.
 */
public class HeadlessApplicationTest {

	@Test
	public void workspaceInUseStopsTheApplication() throws Exception {
		boolean[] started = { false };
		AbstractQNXApplication application = new AbstractQNXApplication() {
			@Override
			protected Object doStart(IApplicationContext context) {
				started[0] = true;
				return EXIT_OK;
			}
		};
		assertEquals(IApplication.EXIT_RELAUNCH, application.start(null));
		assertFalse(started[0]);
	}
}
