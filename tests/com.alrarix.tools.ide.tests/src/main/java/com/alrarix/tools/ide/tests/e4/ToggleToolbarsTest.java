/*
 * Reads the active perspective's id on the UI thread and records its main-toolbar-hidden and
 * advanced-toolbar-visible settings. Each toggle command then runs twice through the handler
 * service. After the first run, only that command's setting must be flipped. After the second run
 * it must be back to the recorded value, so the test leaves the preferences as it found them.
 */
package com.alrarix.tools.ide.tests.e4;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.ui.e4.preferences.BlackBerryPreferences;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/**
 * The two commands of the Window menu hide and show the main and the advanced
 * toolbars of the active perspective.
 */
public class ToggleToolbarsTest {

	/**
	 * The command runs inside UiSupport.sync with a null trigger event.
	 */
	private static void execute(String command) throws Exception {
		UiSupport.sync(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null));
	}

	@Test
	public void commandsFlipThePerspectiveSettings() throws Exception {
		String perspective = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId());
		boolean hidden = BlackBerryPreferences.isMainToolbarHidden(perspective);
		boolean advanced = BlackBerryPreferences.isAdvancedToolbarVisible(perspective);

		execute("com.alrarix.tools.ide.ui.e4.commands.toggleMainToolbar"); //$NON-NLS-1$
		assertEquals(!hidden, BlackBerryPreferences.isMainToolbarHidden(perspective));
		// The main-toolbar toggle must leave the advanced setting unchanged.
		assertEquals(advanced, BlackBerryPreferences.isAdvancedToolbarVisible(perspective));
		execute("com.alrarix.tools.ide.ui.e4.commands.toggleMainToolbar"); //$NON-NLS-1$
		assertEquals(hidden, BlackBerryPreferences.isMainToolbarHidden(perspective));

		execute("com.alrarix.tools.ide.ui.e4.commands.toggleAdvToolBars"); //$NON-NLS-1$
		assertEquals(!advanced, BlackBerryPreferences.isAdvancedToolbarVisible(perspective));
		execute("com.alrarix.tools.ide.ui.e4.commands.toggleAdvToolBars"); //$NON-NLS-1$
		assertEquals(advanced, BlackBerryPreferences.isAdvancedToolbarVisible(perspective));
	}
}
