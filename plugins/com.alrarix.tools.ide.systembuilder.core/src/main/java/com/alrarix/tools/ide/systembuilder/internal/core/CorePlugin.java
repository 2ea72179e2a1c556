/*
 * Records the running instance and swaps in a status helper bound to this bundle on start, then
 * warms the component model registry in a background job; stop reverts both. The static logging
 * and status methods delegate to whichever helper is current, so they work before start and after
 * stop through the DEFAULT helper. getImageKind maps a build file's content type to an ETFS, EFS
 * or IFS image kind, or null.
 */
package com.alrarix.tools.ide.systembuilder.internal.core;

import com.alrarix.tools.ide.systembuilder.core.ComponentModelRegistry;
import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.utils.StatusHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

public class CorePlugin extends Plugin {

    public static final String PLUGIN_ID = "com.alrarix.tools.ide.systembuilder.core";

    /**
     * Set by start and cleared by stop, so getDefault returns null outside that window.
     */
    private static CorePlugin plugin;

    /**
     * Begins as DEFAULT so the static status methods have a helper even when the plugin is not
     * started.
     */
    private static StatusHelper statusHelper = StatusHelper.DEFAULT;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        CorePlugin.plugin = this;
        CorePlugin.statusHelper = new StatusHelper(context.getBundle());

        // The job is created and scheduled to run in the background
        new Job("Initializing component model registry") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // The returned models are discarded; the call runs only for its effect on the
                // registry, off the thread that runs start.
                ComponentModelRegistry.INSTANCE.getRegisteredComponentModels();
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The helper reverts to DEFAULT rather than null, so log calls made after stop still have
        // a helper to use.
        statusHelper = StatusHelper.DEFAULT;
        CorePlugin.plugin = null;
        super.stop(context);
    }

    public static CorePlugin getDefault() {
        return plugin;
    }

    public static void log(IStatus status) {
        statusHelper.log(status);
    }

    public static IStatus error(String message, Throwable t) {
        return statusHelper.error(message, t);
    }

    public static IStatus warning(String message, Throwable t) {
        return statusHelper.warning(message, t);
    }

    public static IStatus summarize(String message, Iterable<? extends IStatus> problems) {
        return statusHelper.summarize(message, problems);
    }

    public static IStatus multiStatus(String message, IStatus... problems) {
        return statusHelper.multiStatus(message, problems);
    }

    public static IStatus multiStatus(String message, Iterable<? extends IStatus> problems) {
        return statusHelper.multiStatus(message, problems);
    }

    /**
     * Gets the image kind that corresponds to a buildfile.
     * 
     * @param buildFile
     *            The input buildfile.
     * @return The image kind of the input buildfile, if any; otherwise {@code null}, if unable to determine the kind.
     * @throws NullPointerException
     *             If {@code buildFile} parameter is {@code null}.
     */
    public static ImageKind getImageKind(IFile buildFile) {

        IContentDescription desc = null;
        IContentType type = null;
        try {
            // A null description leaves type null, which later matches no kind.
            desc = buildFile.getContentDescription();
            if (desc != null) {
                type = desc.getContentType();
            }
        } catch (CoreException e) {
            // If the file does not exist, or if there is a problem accessing
            // the file contents
            log(error("Error determining content type of file: " + buildFile.getFullPath(), e));
        }

        ImageKind result = null;
        // Each comparison calls equals on the constant, so a null type is simply unequal; for
        // example, a file whose type matches none of the three constants returns null.
        if (SystemBuilderNature.ETFS_BUILDFILE_CONTENT_TYPE.equals(type)) {
            result = ImageKind.ETFS;

        } else if (SystemBuilderNature.EFS_BUILDFILE_CONTENT_TYPE.equals(type)) {
            result = ImageKind.EFS;

        } else if (SystemBuilderNature.IFS_BUILDFILE_CONTENT_TYPE.equals(type)) {
            result = ImageKind.IFS;
        }

        return result;
    }
}
