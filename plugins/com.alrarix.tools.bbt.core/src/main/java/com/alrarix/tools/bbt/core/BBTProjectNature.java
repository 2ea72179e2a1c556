/*
 * Marks Eclipse projects with a nature ID and lets callers test, add or remove it by rewriting the
 * project description's nature list; configure and deconfigure do nothing.
 */
package com.alrarix.tools.bbt.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class BBTProjectNature implements IProjectNature {
  private IProject project;
  public static final String NATURE_ID = "com.alrarix.tools.ide.bbt.core.bbtnature"; //$NON-NLS-1$

  public void configure() throws CoreException {
    // empty
  }

  public void deconfigure() throws CoreException {
    // empty
  }

  public IProject getProject() {
    return project;
  }

  public void setProject(IProject project) {
    this.project = project;
  }

  public static boolean hasNature(IProject project) {
    boolean result = false;
    try {
      // Existence and openness are checked first, so hasNature runs only on open projects; a
      // CoreException is logged and yields false.
      result = (project.exists() && project.isOpen() && project.hasNature(NATURE_ID));
    } catch (CoreException e) {
      BlackBerryTabletCorePlugin.error("Failed to test nature for project " + project.getName(), e);   //$NON-NLS-1$
    }
    return result;
  }

  public static void addNature(IProject project) throws CoreException {
    IProjectDescription desc = project.getDescription();
    // Copies the array into a growable list, since Arrays.asList alone is fixed-size.
    List<String> natureIDs = new ArrayList<String>(Arrays.asList(desc.getNatureIds()));
    if (!natureIDs.contains(NATURE_ID)) {
      natureIDs.add(NATURE_ID);
      // The description is written back only when the ID was absent, so repeated calls leave it
      // unchanged.
      desc.setNatureIds(natureIDs.toArray(new String[natureIDs.size()]));
      project.setDescription(desc, null);
    }
  }

  public static void removeNature(IProject project) throws CoreException {
    IProjectDescription desc = project.getDescription();
    List<String> natureIDs = new ArrayList<String>(Arrays.asList(desc.getNatureIds()));
    // remove returns false when the ID is absent, skipping the write.
    if (natureIDs.remove(NATURE_ID)) {
      desc.setNatureIds(natureIDs.toArray(new String[natureIDs.size()]));
      project.setDescription(desc, null);
    }
  }
}
