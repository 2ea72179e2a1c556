/*
 * Extends the Eclipse resource-mapping ModelProvider so that it logs to standard output when
 * constructed and prints the root path of each delta it validates.
 */
package com.alrarix.tools.ide.qde.core;

import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.mapping.ModelProvider;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Model provider that prints the paths of validated changes.
 */
public class ChkoutModelProvider extends ModelProvider {

	public ChkoutModelProvider() {
		super();
		System.out.println("Constructor");
	}

	@Override
	public IStatus validateChange(IResourceDelta tree,
			IProgressMonitor monitor) {
		
		System.out.println(tree.getFullPath());
		
		// The inherited check decides the status, so the printing never changes whether a change
		// is accepted.
		return super.validateChange(tree, monitor);
	}
}
