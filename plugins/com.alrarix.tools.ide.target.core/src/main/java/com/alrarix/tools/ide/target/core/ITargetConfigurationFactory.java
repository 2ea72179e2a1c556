package com.alrarix.tools.ide.target.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A factory class to create targets for persisted target metadata usually in a project.
 *
 */
public interface ITargetConfigurationFactory {
   /**
    * Returns the existing targets for project target metadata.
    * @param monitor the progress monitor to use for reporting progress
    * to the user. It is the caller's responsibility to call done() on
    * the given monitor. Accepts <code>null</code>, indicating that no
    * progress should be reported and that the operation cannot be
    * canceled.
    * @return the a list of target to be registered.
    */
   ITargetConfiguration[] getTargetConfigurations(IProgressMonitor monitor);

}
