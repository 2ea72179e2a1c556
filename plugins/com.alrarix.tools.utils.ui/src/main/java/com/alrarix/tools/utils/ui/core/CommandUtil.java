/*
 * Runs a workbench command by id through the handler service. Its parameters come from a flat
 * array of name, value pairs, and any exception from executing the command is logged instead of
 * thrown.
 */
package com.alrarix.tools.utils.ui.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Runs workbench commands.
 */
public class CommandUtil {

	private CommandUtil() {
	}

	/**
	 * Runs the command with the given parameters, given as name, value, name, value, ...
	 * Failures are logged.
	 */
	public static void runCommand(String commandId, String[] parameters) {
		Map<String, String> map = new HashMap<String, String>();
		// If a name has no value after it, it is dropped; for example {"a","1","b"} gives {a=1}.
		for (int i = 0; i + 1 < parameters.length; i += 2) {
			map.put(parameters[i], parameters[i + 1]);
		}
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		try {
			// No triggering event is passed, so the handler runs with null for it.
			handlers.executeCommand(ParameterizedCommand.generateCommand(commands.getCommand(commandId), map), null);
		} catch (Exception e) {
			UtilsUIPlugin.log(e);
		}
	}
}
