/*
 * Runs the workbench command for editing a target's properties with a target name as its "name"
 * parameter, and records the selected page of each dialog that opens. The test checks both
 * outcomes: a target from StandInTarget that has its target project, and an unknown name.
 */
package com.alrarix.tools.ide.tests.buildaudit;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/**
 * The Edit Target Properties command, given a target's name, opens the properties of
 * that target's project on its connection page; without a known target it opens nothing.
 */
public class EditTargetCommandTest {

	/**
	 * Class names of the selected pages, in the order the dialogs reach the callback; an empty
	 * list means no dialog was handed over. The cast assumes every such dialog is a
	 * PreferenceDialog.
	 */
	private static List<String> run(String name) throws Exception {
		List<String> pages = new ArrayList<>();
		UiSupport.closingDialogs(() -> {
			Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("com.alrarix.tools.ide.qde.debug.core.editQconnTarget"); //$NON-NLS-1$
			return PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand(ParameterizedCommand.generateCommand(command, Map.of("name", name)), null); //$NON-NLS-1$
		}, dialog -> pages.add(((PreferenceDialog) dialog).getSelectedPage().getClass().getName()));
		return pages;
	}

	@Test
	public void opensTheTargetProperties() throws Exception {
		StandInTarget target = StandInTarget.start();
		try {
			target.newTargetProject();
			// The target's host string serves as the command's name, and the project is looked up
			// by it in cleanup; exactly one page, the qconn one, is expected.
			assertEquals("[com.alrarix.tools.ide.target.qconn.ui.QconnTargetPropertyPage]", run(target.host).toString()); //$NON-NLS-1$
			assertEquals("[]", run("noSuchTarget").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// The project is deleted before the target is stopped.
			ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).delete(true, true, null);
			target.stop();
		}
	}
}
