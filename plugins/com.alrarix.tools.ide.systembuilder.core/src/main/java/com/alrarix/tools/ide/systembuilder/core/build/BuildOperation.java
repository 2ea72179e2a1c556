/*
 * Defines an advisable operation that produces an IStatus from Args. Args is a typed argument
 * interface that carries the project to build and the stream where build output is written.
 */
package com.alrarix.tools.ide.systembuilder.core.build;

import com.alrarix.tools.ide.systembuilder.core.operations.AbstractAdvisableOperation;
import com.alrarix.tools.ide.systembuilder.core.operations.IArguments;

import java.io.OutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * Build operation contract.
 */
public abstract class BuildOperation extends
		AbstractAdvisableOperation<IStatus, BuildOperation.Args> {
	/**
	 * THe argument interface.
	 */
	public interface Args extends IArguments<BuildOperation.Args> {
		public IProject getProject();

		public void setProject(IProject project);

		public OutputStream getConsoleStream();

		public void setConsoleStream(OutputStream stream);
	}

	/**
	 * Constructor.
	 */
	public BuildOperation() {
		// Passes the Args interface to the superclass as this operation's argument type.
		super(BuildOperation.Args.class);
	}

}
