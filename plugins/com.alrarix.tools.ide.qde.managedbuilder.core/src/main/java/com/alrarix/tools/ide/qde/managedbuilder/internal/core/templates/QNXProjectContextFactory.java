/*
 * Default implementation of the context factory. It picks the concrete context from the kind of
 * input: a project gives EmptyContext, template arguments give ProcessContext, and a build
 * configuration gives ManagedBuildContext. Overloads without a monitor or overwrite predicate pass
 * null in its place.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Predicate;

import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

class QNXProjectContextFactory implements IQNXProjectContext.Factory {

    @Override
    public IQNXProjectContext create(IProject project) {
        // A project alone produces a context with no argument or configuration values behind it.
        return new EmptyContext(project);
    }

    @Override
    public IQNXProjectContext create(IProject project, IProgressMonitor monitor) {
        return new EmptyContext(project, monitor);
    }

    @Override
    public IQNXProjectContext create(ProcessArgument[] arguments,
            IProgressMonitor monitor) {
        return ProcessContext.createInstance(arguments, monitor);
    }

    @Override
    public IQNXProjectContext create(ProcessArgument[] arguments) {
        return ProcessContext.createInstance(arguments, null);
    }

    @Override
    public IQNXProjectContext create(IConfiguration config,
            Predicate<? super IFile> overwrite, IProgressMonitor monitor) {
        // The overwrite predicate decides which files the context may replace. The overloads below
        // pass null for it.
        return ManagedBuildContext.createInstance(config, overwrite, monitor);
    }

    @Override
    public IQNXProjectContext create(IConfiguration config, IProgressMonitor monitor) {
        return ManagedBuildContext.createInstance(config, null, monitor);
    }

    @Override
    public IQNXProjectContext create(IConfiguration config) { 
        return ManagedBuildContext.createInstance(config, null, null);
    }

}
