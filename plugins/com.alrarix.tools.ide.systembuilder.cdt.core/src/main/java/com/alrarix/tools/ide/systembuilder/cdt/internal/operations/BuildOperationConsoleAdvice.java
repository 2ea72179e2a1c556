/*
 * Hooks a build console into a build operation. Before the operation runs, execute starts the
 * project's console and stores its output stream in the shared arguments, and dispose later closes
 * that stream. The two methods meet only through the arguments' console stream.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.operations;

import com.alrarix.tools.ide.qde.core.ICBuildConsoleManipulator;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.systembuilder.core.build.BuildOperation;
import com.alrarix.tools.ide.systembuilder.core.operations.IAdvice;
import com.alrarix.tools.ide.systembuilder.core.operations.IAdviceContext;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class BuildOperationConsoleAdvice implements IAdvice.Disposable<IStatus, BuildOperation.Args> {

	/**
	 * Only the before phase does anything. If getOutputStream throws, the arguments keep their
	 * previous stream and the started console is left as is.
	 */
	public void execute(IAdviceContext<IStatus, BuildOperation.Args> context, IProgressMonitor monitor) throws CoreException {
		if (context.isBefore()) {
			final IProject project = context.getArguments().getProject();
			final ICBuildConsoleManipulator consoleManipulator = QdeCorePlugin.getDefault().getBuildConsoleManipulator();
			final IConsole console = consoleManipulator.start(project, true);
			try {
				context.getArguments().setConsoleStream(console.getOutputStream());
			} catch (CoreException ignore) {}
		}
	}

	public void dispose(IAdviceContext<IStatus, BuildOperation.Args> context) {
		OutputStream cos = context.getArguments().getConsoleStream();
		// Only a CDT console stream is closed, so another stream type put on the arguments is left
		// alone. A null stream fails this test too.
		if (cos instanceof ConsoleOutputStream) {
			try {
				cos.close();
			} catch (IOException ignore) {}
		}
	}
}
