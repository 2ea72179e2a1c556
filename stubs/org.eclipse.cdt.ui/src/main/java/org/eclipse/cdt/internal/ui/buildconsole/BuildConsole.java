/*
 * Stand-in for CDT's build console (CDT is not served): contributed to org.eclipse.cdt.core.CBuildConsole,
 * it shows a build's output in a console of the Console view.
 */
package org.eclipse.cdt.internal.ui.buildconsole;

import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

public class BuildConsole implements IConsole {
	private static final String NAME = "C/C++ Build Console"; //$NON-NLS-1$
	private MessageConsole console;

	@Override
	public void start(IProject project) {
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		for (org.eclipse.ui.console.IConsole c : manager.getConsoles())
			if (NAME.equals(c.getName()) && c instanceof MessageConsole)
				console = (MessageConsole) c;
		if (console == null) {
			console = new MessageConsole(NAME, null);
			manager.addConsoles(new org.eclipse.ui.console.IConsole[] { console });
		}
		console.clearConsole();
		manager.showConsoleView(console);
	}

	@Override
	public ConsoleOutputStream getOutputStream() {
		if (console == null)
			start(null);
		return new ConsoleOutputStream(console.newMessageStream());
	}
}
