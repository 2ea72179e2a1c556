/*
 * An Eclipse project nature whose configure and deconfigure do nothing; instances only hold the
 * project the platform sets. The static addNature puts this nature's ID first in a project's
 * nature list, whether it was missing or already present further back. getBuilderID exposes a
 * builder ID that this class never installs itself.
 */
package com.alrarix.tools.ide.qde.internal.core.containerproject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ContainerProjectNature implements IProjectNature {

    /**
     * The ID that addNature writes into the project description.
     */
    public static final String NATURE_ID = "com.alrarix.tools.ide.qde.core.containerProjectNature"; //$NON-NLS-1$

    private static final String BUILDER_ID = "com.alrarix.tools.ide.qde.core.containerBuilder"; //$NON-NLS-1$

    IProject project;

    public ContainerProjectNature() {
    }

    public void configure() throws CoreException {
    }

    public void deconfigure() throws CoreException {
    }

    public IProject getProject() {
        return project;
    }

    public void setProject(IProject project) {
        this.project = project;

    }

    public static void addNature(IProject project, IProgressMonitor monitor) throws CoreException {
        // get descriptor
        IProjectDescription description = project.getDescription();

        // current natures
        String[] prevNatures = description.getNatureIds();
        String[] newNatures = null;
        int i;
        for (i = 0; i < prevNatures.length; i++) {
            if (NATURE_ID.equals(prevNatures[i])) {
                if (i == 0) {
                    // nothing to do
                    return;
                } else {
                    // move this nature to position 0
                    for (; i > 0; i--) {
                        String nat = prevNatures[i - 1];
                        prevNatures[i - 1] = NATURE_ID;
                        prevNatures[i] = nat;
                    }
                    newNatures = prevNatures;
                }
            }
        }

        // No match was found, so the nature is prepended: [A, B] becomes [N, A, B].
        if (newNatures == null) {
            // not found add at start of array
            newNatures = new String[prevNatures.length + 1];
            System.arraycopy(prevNatures, 0, newNatures, 1, prevNatures.length);

            newNatures[0] = NATURE_ID;
        }

        // When the project already has natures, the description is first saved with an empty list.
        // The new list is then saved afterwards, so the workspace sees two setDescription calls.
        if (prevNatures.length != 0) {
            description.setNatureIds(new String[]{});
            project.setDescription(description, monitor);
        }
        // set nature
        description.setNatureIds(newNatures);

        project.setDescription(description, monitor);
    }

    public static String getBuilderID() {
        return BUILDER_ID;
    }

}
