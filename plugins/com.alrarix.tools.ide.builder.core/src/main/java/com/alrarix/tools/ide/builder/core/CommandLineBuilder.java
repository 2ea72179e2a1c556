package com.alrarix.tools.ide.builder.core;

import com.alrarix.tools.ide.builder.core.utils.SimpleProgressMonitor;
import com.alrarix.tools.ide.builder.internal.core.build.BuildImages;

import java.io.PrintStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * This class is the entry point when performing a build though the command line interface
 */

public class CommandLineBuilder implements IApplication {
	/**
	 * Returned when the arguments or the project are missing or invalid; success returns EXIT_OK
	 * from IApplication.
	 */
	public static final Integer EXIT_ERROR = new Integer(1);

	public Object start(IApplicationContext context) throws Exception {
		Object args = context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		if (args == null) {
			return EXIT_ERROR;
		}

		String project_name = null;
		if (args instanceof String[]) {
			String arguments[] = (String[]) args;
			for (int i = 0; i < arguments.length; i++) {
				// The value after "-project" is consumed and skipped; if given twice, the last one
				// wins.
				if ("-project".equals(arguments[i])) {
					if (i + 1 >= arguments.length) {
						return EXIT_ERROR;
					}
					project_name = arguments[i + 1];
					i++;
				}
			}
		} else {
			return EXIT_ERROR;
		}

		if (project_name == null) {
			System.err.println("Project not specified, use -project <project_name>");
			return EXIT_ERROR;
		}

		// Build the requested project here:
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(project_name);
		if (!project.exists()) {
			System.err.println("Project " + project_name + " does not exist in the workspace");
			return EXIT_ERROR;
		}

		BuildImages imageBuilder = new BuildImages(project);
		// Always a forced full build that keeps no history files and writes output to standard
		// out.
		imageBuilder.setBuildForced(true);
		imageBuilder.setKeepHistoryFiles(false);
		imageBuilder.build(new SimpleProgressMonitor(), null, new PrintStream(System.out), true);
		return EXIT_OK;
	}

	public void stop() {
	}

}
