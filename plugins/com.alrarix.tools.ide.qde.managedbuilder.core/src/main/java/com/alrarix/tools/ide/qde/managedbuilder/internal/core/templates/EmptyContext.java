/*
 * Project context whose value lookup resolves every argument to an empty string; the constructors
 * pass only the project and an optional monitor to the base class.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

class EmptyContext extends AbstractQNXProjectContext {

    public EmptyContext(IProject project) {
        super(project);
    }

    public EmptyContext(IProject project, IProgressMonitor monitor) {
        super(project, monitor);
    }

    @Override
    public String getValue(String argument) {
        return "";
    }
}
