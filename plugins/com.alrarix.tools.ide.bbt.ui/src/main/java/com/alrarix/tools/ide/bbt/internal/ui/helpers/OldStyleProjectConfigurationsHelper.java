package com.alrarix.tools.ide.bbt.internal.ui.helpers;

import com.google.common.base.Supplier;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.Configuration;
import com.alrarix.tools.bbt.appdescriptor.Container;
import com.alrarix.tools.bbt.xml.core.commands.IOperationWithResult;
import com.alrarix.tools.bbt.xml.core.model.IPathResolver;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IProject;

/**
 * Configurations helper for projects with an old-style project description.
 * It does not allow to work with the project configurations at the moment.
 */
public class OldStyleProjectConfigurationsHelper extends CDTConfigurationsHelper {

    /**
     * The project arrives as a Supplier and is passed, with the resolver, to the CDT-based parent
     * unchanged.
     */
    public OldStyleProjectConfigurationsHelper(Supplier<IProject> project, IPathResolver resolver) {
        super(project, resolver);
    }

    /**
     * Every configuration operation in this class returns null, not an operation, so for old-style
     * project descriptions callers get nothing to run and must check for null first.
     */
    @Override
    public IOperationWithResult<Configuration> createConfiguration(AppDescriptor app) {
        return null;    // not supported at the moment
    }

    @Override
    public IOperationWithResult<Configuration> copyConfiguration(Container container) {
        return null;    // not supported at the moment
    }

    @Override
    public IUndoableOperation editConfiguration(Configuration cfg) {
        return null;    // not supported at the moment
    }

    @Override
    public IOperationWithResult<Boolean> setConfigurationName(Configuration cfg, Supplier<String> newName) {
        return null;    // not supported at the moment
    }

    @Override
    public IOperationWithResult<Boolean> deleteConfiguration(Configuration cfg) {
        return null;    // not supported at the moment
    }
}
