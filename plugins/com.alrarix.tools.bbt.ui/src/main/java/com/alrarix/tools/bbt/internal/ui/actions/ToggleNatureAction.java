package com.alrarix.tools.bbt.internal.ui.actions;

import com.alrarix.tools.bbt.core.BBTProjectNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * This class allows users to set or unset the BlackBerry
 * nature of projects.
 */
public class ToggleNatureAction extends AbstractToggleNatureAction {

    /**
     * Adding and removing are delegated to BBTProjectNature; the toggling itself is done by the
     * superclass.
     */
    @Override
    protected void addNature(IProject project) throws CoreException {
        BBTProjectNature.addNature(project);
    }

    @Override
    protected void removeNature(IProject project) throws CoreException {
        BBTProjectNature.removeNature(project);
    }

}
