/*
 * Runs as an Eclipse incremental builder that turns a project's image definitions into built
 * images and reports the results as problem markers. Each run makes a per-project scratch folder
 * under the workspace metadata and clears old problem markers. It then hands the project to
 * BuildImages, which is forced to rebuild everything on a full build and may skip unchanged images
 * otherwise. When that finishes, the builder refreshes the project, converts the build errors
 * gathered in the progress monitor into markers, and fires a build event.
 */
package com.alrarix.tools.ide.builder.internal.core;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuilderBuildError;
import com.alrarix.tools.ide.builder.core.IConsoleOutput;
import com.alrarix.tools.ide.builder.core.utils.EclipseProgressMonitor;
import com.alrarix.tools.ide.builder.internal.core.build.BuildImages;
import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;

/**
 * @see IncrementalProjectBuilder
 */
public class ProjectBuilder extends IncrementalProjectBuilder {
	static public String ID = "com.alrarix.tools.ide.builder.core.SystemBuilder";
	/**
	 * Key for the build args map. Because it is looked up with the QualifiedName itself, callers
	 * must use this object and not a plain string; its value is a comma-separated list of image
	 * names.
	 */
	static public QualifiedName IMAGES_TO_BUILD =
	new QualifiedName("com.alrarix.tools.ide.builder.core", ".imagesToBuild");

	protected IConsoleOutput console = null;

	protected void startupOnInitialize() {
		super.startupOnInitialize();
	}

	/**
	 * Produces "itemLocation/itemName (imageName)"; for example location "/usr/bin", item "ls" and
	 * image "boot" give "/usr/bin/ls (boot)". The result is stored as a marker's location
	 * attribute.
	 */
	protected String buildErrorLocation(IBuilderBuildError err) {
		StringBuffer sb = new StringBuffer(16);
		sb.append(err.getItemLocation());
		sb.append("/");
		sb.append(err.getItemName());
		sb.append(" (");
		sb.append(err.getImageName());
		sb.append(")");
		return sb.toString();
	}

	/**
	 * 
	 * @see IncrementalProjectBuilder#build(int, Map, IProgressMonitor)
	 */
	public IProject[] build(int kind, Map args, IProgressMonitor monitor)
		throws CoreException {

		QNXIdePlugin.getQnxTarget(getProject());
		getProject().getLocation().toString();
		String workspaceLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
		// For a project named "demo" this is
		// <workspace>/.metadata/.plugins/com.alrarix.tools.ide.builder.core/.projects/demo.
		// BuildImages keeps its generated scripts and their .old history copies here.
		String tempLocation =
			workspaceLocation
				+ "/.metadata/.plugins/com.alrarix.tools.ide.builder.core/.projects/"
				+ getProject().getName();

		File tlFile = new File(tempLocation);
		if (!tlFile.exists()) {
			tlFile.mkdirs();
		}

		IProject project = getProject();
		IProjectDescription pd = null;

		//remove all the markers of problems previously found
		try {
			// Deletes problem markers of every subtype on the project and all its descendants, so
			// errors from the previous run do not linger; a failure here is ignored and the build
			// goes on.
			IMarker[] mark =
				this.getProject().findMarkers(
					"org.eclipse.core.resources.problemmarker",
				true,
				IResource.DEPTH_INFINITE);

			for (int k = 0; k < mark.length; k++) {
				mark[k].delete();
			}
		} catch (CoreException e) {
		}

		try {
			pd = getProject().getDescription();
			if (pd != null && pd.getLocation() != null) {
				pd.getLocation().toString();
			}
		} catch (CoreException e) {
		}

		EclipseProgressMonitor epm = new EclipseProgressMonitor(monitor);
		BuildImages buildimage = null;
		try {
			buildimage = new BuildImages(project);
		} catch (IOException e) {
			// BuildImages throws IOException when project.bld is absent; wrapping it as an ERROR
			// CoreException makes Eclipse report this build as failed.
			throw new CoreException(
				new Status(
					IStatus.ERROR,
					"com.alrarix.tools.ide.builder.core",
					-1,
					e.getMessage(),
					e));
		}

		// Must come after construction, because the constructor always defaults the temp folder to
		// the project's Images folder.
		buildimage.setTempLocation(tempLocation);

		switch (kind) {
			case FULL_BUILD :
				buildimage.setBuildForced(true);
				break;
			// Every other build kind lets BuildImages compare scripts and skip images that have
			// not changed.
			default :
				buildimage.setBuildForced(false);
		}

		// get the list of images to build
		String[] imgList = (String[]) null;
		String imagesToBuild = (String) args.get(IMAGES_TO_BUILD);
		if (imagesToBuild != null) {
			// StringTokenizer drops empty tokens, so "a,,b" gives two names, "a" and "b". If the
			// key is absent, imgList stays null and every image in the model is built.
			StringTokenizer st = new StringTokenizer(imagesToBuild, ",");
      imgList = new String[st.countTokens()];
      int i = 0;
			while (st.hasMoreTokens()) {
				imgList[i] = st.nextToken();
				++i;
      }
		}

		Preferences prefs = BuilderCorePlugin.getDefault().getPluginPreferences();

		// The clearConsoles preference decides whether the console is restarted before output is
		// written.
		buildimage.build(epm, getProject(), imgList, prefs.getBoolean("clearConsoles"));

		// Refreshing makes the image files written directly to disk visible in the workspace.
		getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);

		/* Checking for System Building errors */
		IBuilderBuildError[] errors = epm.getBuildErrors();
		if (errors.length > 0) {
			IFile bldfile = project.getFile("project.bld");
			IMarker mark = null;

			if (bldfile != null) {
				for (int k = 0; k < errors.length; k++) {
					// An error with an empty image name is attached to the project and uses its
					// own location. Every other error is attached to project.bld and carries the
					// image and item details.
					if (errors[k].getImageName().length() == 0) {
						mark = project.createMarker("org.eclipse.core.resources.problemmarker");
						mark.setAttribute("location", errors[k].getErrorLocation());
					} else {
						mark = bldfile.createMarker("org.eclipse.core.resources.problemmarker");
						mark.setAttribute("location", buildErrorLocation(errors[k]));
						mark.setAttribute("imageName", errors[k].getImageName());
						mark.setAttribute("itemName", errors[k].getItemName());
						mark.setAttribute("itemLocation", errors[k].getItemLocation());
					}
					// Severity 1 maps to an error marker; any other value maps to a warning.
					if (errors[k].getSeverity() == 1) {
						mark.setAttribute("severity", IMarker.SEVERITY_ERROR);
					} else {
						mark.setAttribute("severity", IMarker.SEVERITY_WARNING);
					}
					mark.setAttribute("message", errors[k].getMessage());
				}
			}
		}

		BuilderCorePlugin.getDefault().fireBuildEvent();
		// Returning null asks Eclipse for no deltas of other projects on the next build.
		return null;
	}

}
