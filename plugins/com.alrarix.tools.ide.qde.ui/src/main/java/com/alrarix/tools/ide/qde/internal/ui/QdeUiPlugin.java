/*
 * Activator and shared helper hub for the plugin's UI: it holds the running instance, offers
 * static helpers for displays, shells, logging, errors and images, and wires listeners and
 * services into the debug, adapter and core plugins during start. The start method sets the shared
 * instance first, because every static helper that calls getDefault depends on it. It then
 * registers the launch and install-selection listeners, the restart adapter factory and the
 * services handed to QdeCorePlugin, and schedules a UI job of startup checks. When a project's
 * install selection changes, the user may be asked whether to clean, and a workspace job runs the
 * clean build. The stop method takes the listeners and adapters down again.
 */
package com.alrarix.tools.ide.qde.internal.ui;

import com.alrarix.tools.ide.core.IInstallSelectionListener;
import com.alrarix.tools.ide.core.InstallSelectionEvent;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.QdeProjectTypeDetector;
import com.alrarix.tools.ide.qde.internal.ui.launch.LaunchPerspectiveSwitcher;
import com.alrarix.tools.ide.qde.internal.ui.launch.QDELaunchConfigRemover;
import com.alrarix.tools.ide.ui.QNXIdeUIPlugin;
import com.alrarix.tools.utils.IMessageDisplayService;
import com.alrarix.tools.utils.IMessageDisplayServiceProvider;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.ui.dialogs.MessageDisplayService;
import com.alrarix.tools.utils.ui.images.ImageRegistryEx;
import com.alrarix.tools.ide.utils.ui.licensing.QNXLicenseCheck;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class QdeUiPlugin extends AbstractUIPlugin implements
        IMessageDisplayServiceProvider {

    /**
     * Must equal the bundle's symbolic name; getUniqueIdentifier returns it before the plugin has
     * started.
     */
    public static final String PLUGIN_ID = "com.alrarix.tools.ide.qde.ui"; //$NON-NLS-1$

    /** Debug option - enable upload operation tracing */
    public static boolean DEBUG_UPLOAD = false;

    static {
        // Read once at class load; Platform.getDebugOption gives null when the option is not set,
        // and "true".equalsIgnoreCase(null) is false, so tracing stays off by default.
        DEBUG_UPLOAD = "true".equalsIgnoreCase(Platform.getDebugOption("com.alrarix.tools.ide.qde.ui/debug/upload")); //$NON-NLS-1$ //$NON-NLS-2$
    }

	// The shared instance.
	private static QdeUiPlugin plugin;

    /**
     * Created in start and disposed in stop; nothing else in this class calls it.
     */
    private QDELaunchConfigRemover fLaunchConfigRemover;

    /**
     * Built lazily by getInstallSelectionListener and cached, so stop removes the same instance
     * that start added.
     */
    private IInstallSelectionListener installSelectionListener;

    /**
     * Added to the launch manager in start and removed in stop.
     */
    private LaunchPerspectiveSwitcher fLaunchPerspectiveSwitcher;

    /**
     * Kept so that stop can unregister the same factory for IDebugElement.
     */
    private QDERestartAdapterFactory fRestartAdapterFactory;

	/**
	 * Returns the shared instance.
	 */
	public static QdeUiPlugin getDefault() {
		// Null until start runs, so callers outside the plugin's lifetime must handle null.
		return plugin;
	}

    public static Display getStandardDisplay() {
        // Display.getCurrent is non-null only on a thread that owns a display, so other threads
        // fall back to the default display.
        Display d = Display.getCurrent();
        if (d == null)
            d = Display.getDefault();
        return d;
    }

    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }

    /**
     * Returns null when no workbench window is active, which is the usual case off the UI thread.
     */
    public static org.eclipse.swt.widgets.Shell getActiveWorkbenchShell() {
        if (getActiveWorkbenchWindow() != null) {
            return getActiveWorkbenchWindow().getShell();
        }
        return null;
    }

    /**
     * Unlike getStandardDisplay, a non-UI caller gets the display of the active workbench shell
     * when one exists, and the default display only as a last resort.
     */
    public static Display getDisplay() {
        Display result = Display.getCurrent();
        // Outside the UI thread prefer the display of the active workbench shell
        if (result == null) {
            org.eclipse.swt.widgets.Shell activeShell = getActiveWorkbenchShell();
            if (activeShell != null) {
                result = activeShell.getDisplay();
            } else {
                result = Display.getDefault();
            }
        }
        return result;
    }

	/**
	 * Convenience method which returns the unique identifier of this plugin.
	 */
	public static String getUniqueIdentifier() {
		// Falls back to the constant before start or after a failed start, so status objects can
		// still be built.
		if (getDefault() == null) {
			// If the default instance is not yet initialized,
			// return a static identifier. This identifier must
			// match the plugin id defined in plugin.xml
			return PLUGIN_ID;
		}
		return getDefault().getBundle().getSymbolicName();
	}
	
	/**
	 * write a debug message to the console
	 */
	public static void debugLog(String s) {
		// Prints nothing until the plugin has started.
		if (getDefault() == null)
			return;
		// Prefixes a 12-hour clock time with four fraction digits, so the message becomes
		// "[hh:mm:ss SSSS] text".
		s = MessageFormat.format("[{0}] {1}", 
				new Object[] { new SimpleDateFormat("hh:mm:ss SSSS").format(new Date(System.currentTimeMillis())), s } ); //$NON-NLS-1$
		// Splits output into 100-character lines, each ending in a backslash; a 250-character
		// string prints as 100 plus backslash, 100 plus backslash, then the last 50, while exactly
		// 100 characters print as one line.
		while (s.length() > 100) {
			String ss = s.substring(0, 100);
			s = s.substring(100);
			System.out.println(ss+"\\"); //$NON-NLS-1$
		}
		System.out.println(s);
	}

	/**
	 * Create a core exception.
	 */
	public static CoreException createCoreException(String s) {
		// The status has no attached exception and uses the plugin id as its source.
		return new CoreException(new Status(IStatus.ERROR, getUniqueIdentifier(), s, null));
	}

	/**
	 * Log a status.
	 */
	public static void log(IStatus status) {
        // Needs the plugin to have started; before that getDefault is null.
        getDefault().getLog().log(status);
	}

	/**
	 * Log an exception.
	 */
	public static void log(Throwable e) {
		// The plugin id is written as a literal here, and the status carries ERROR as both
		// severity and code.
		log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.ERROR, e.getMessage(), e)); //$NON-NLS-1$
	}

	/**
	 * Log an exception and show it in an error dialog. A CoreException is logged with its own
	 * status; any other exception is wrapped in a new error status.
	 */
	public static void logException(Throwable e, final String handler, String msg) {
		IStatus status = null;
		// Unwraps one level, so a CoreException thrown inside a reflective or runnable call keeps
		// its own status.
		if (e instanceof InvocationTargetException) {
			e = ((InvocationTargetException)e).getTargetException();
		}
		if (e instanceof CoreException) {
			status = ((CoreException)e).getStatus();
		} else {
			// Message precedence is the caller's msg, then the exception message, then its
			// toString, so the dialog always has text.
			if (msg == null)
				msg = e.getMessage();
			if (msg == null)
				msg = e.toString();
			status = new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.OK, msg, e);
		}
		// Written to the resources plugin's log rather than to this plugin's log.
		ResourcesPlugin.getPlugin().getLog().log(status);
		Display d = Display.getCurrent();
		if (d == null)
			d = Display.getDefault();
		final IStatus fstatus = status;
        // Opened asynchronously on the display so any thread may call this; the dialog has no
        // parent shell and handler is its title.
        d.asyncExec(new Runnable() {
			public void run() {
				ErrorDialog.openError(null, handler, null, fstatus);
			}
		});
	}

	/**
	 * Simple form of logException
	 */
	public static void logException(Throwable e) {
		// No title is given, and the message is taken from the exception.
		logException(e, null, null);
	}
	
    /**
     * Given a file name, find a plugin-local icon for it.
     */
    private static ImageDescriptor create(String name) {
        // Resolves the file under this bundle's icons folder through makeImageURL.
        return ImageDescriptor.createFromURL(makeImageURL(name));
    }

    private static void manage(ImageRegistry reg, String id, String icon) {
        reg.put(id, create(icon));
    }

    private static URL makeImageURL(String p) {
        // The $nl$ segment lets FileLocator pick a locale-specific copy of the icon when one is
        // present.
        String path = "$nl$/icons/" + p; //$NON-NLS-1$
        return FileLocator.find(getDefault().getBundle(), new Path(path), null);
    }

    
	/*
	 * Registers the plugin's images
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
        // Every key gets this suffix, so the build icon is registered as "IMAGE_BUILD_C"; lookups
        // must use the suffixed key.
        String sse = "_C"; //$NON-NLS-1$
        manage(reg, "IMAGE_BUILD"+sse, "full/ctool16/build_menu.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_PLATFORM"+sse, "full/ctool16/platform.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_TARGET"+sse, "full/ctool16/target.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_EMBEDDED_BUILDER"+sse, "full/ctool16/embedded_builder.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_LIBRARY"+sse, "full/ctool16/library.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_DIRECTORY"+sse, "full/ctool16/directory.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_PROJECT"+sse, "full/ctool16/project.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_FOLDER"+sse, "full/ctool16/folder.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_HEADER"+sse, "full/ctool16/header.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_OBJECT"+sse, "full/ctool16/object.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_CONTAINER"+sse, "full/ctool16/container.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_CONFIG"+sse, "full/ctool16/config.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_FILE"+sse, "full/ctool16/file.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_PROP_EDT"+sse, "full/ctool16/prop_edt.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_GENERAL"+sse, "full/ctool16/general.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_PACKAGE"+sse, "full/ctool16/package.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_SOURCES"+sse, "full/ctool16/src_dirs.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_INCLUDES"+sse, "full/ctool16/inc_dirs.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_COMPILER"+sse, "full/ctool16/compiler.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_LINKER"+sse, "full/ctool16/linker.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_LIB_DIRS"+sse, "full/ctool16/lib_dirs.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_TOOLS"+sse, "full/ctool16/tools.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_OV_TRANSPARENT"+sse, "full/ctool16/transparent.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_TAB_ERROR"+sse, "full/ctool16/tab_error.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_CLASS_CREATE_WIZ"+sse, "full/other/newclass_wiz.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_UPLOAD"+sse, "full/ctool16/upload.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_CHECKED"+sse, "full/ctool16/checked.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_UNCHECKED"+sse, "full/ctool16/unchecked.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_DEFAULT_PLATFORM_MARKER"+sse, "full/other/def_platform.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_FORM_TOP_QNX"+sse, "full/other/qnx.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_ERROR_OVERLAY"+sse, "overlays/error_corner.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg, "IMAGE_COMMAND"+sse, "full/ctool16/command.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private ImageRegistryEx imageRegistryEx;

	/**
	 * The image registry together with the plug-in's icon folder.
	 */
	public ImageRegistryEx getImageRegistryEx() {
		// Created on first use; getImageRegistry fills the registry through
		// initializeImageRegistry on its first call.
		if (imageRegistryEx == null)
			imageRegistryEx = new ImageRegistryEx(getImageRegistry(), this, "icons/"); //$NON-NLS-1$
		return imageRegistryEx;
	}

	/**
	 * Starts the plugin and registers its listeners and services.
	 */
	public void start(BundleContext context) throws Exception {
		// The superclass start runs first, then the shared instance is published so the static
		// helpers below work.
		super.start(context);
		plugin = this;
        
	       // switch perspectives when launches are added
        fLaunchPerspectiveSwitcher = new LaunchPerspectiveSwitcher();
        DebugPlugin.getDefault().getLaunchManager().addLaunchListener(
                fLaunchPerspectiveSwitcher);

        IAdapterManager manager = Platform.getAdapterManager();
        fRestartAdapterFactory = new QDERestartAdapterFactory();
        // Lets debug elements adapt to whatever restart behaviour the factory supplies.
        manager.registerAdapters(fRestartAdapterFactory, IDebugElement.class);

        fLaunchConfigRemover = new QDELaunchConfigRemover();
        
        // Hands this plugin to the core plugin as its message display provider, which then goes
        // through getMessageService.
        QdeCorePlugin.registerMessageDisplayServiceFactory(this);
        QdeCorePlugin.registerBuildConsoleManipulator(CBuildConsoleManipulator.getInstance());
        // Only schedules the checks; they run later as a UI job, so start does not block on
        // dialogs.
        validateStatus();
        // The same cached listener instance is removed in stop.
        QNXIdePlugin.getDefault().addInstallSelectionListener(getInstallSelectionListener());
	}
    
    protected void activateOnlineHelp() {        
    }

	/**
	 * Stops the plugin and removes its listeners.
	 */
	public void stop(BundleContext context) throws Exception {
		// Undoes start's registrations before super.stop releases the bundle.
		QNXIdePlugin.getDefault().removeInstallSelectionListener(getInstallSelectionListener());
		DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(fLaunchPerspectiveSwitcher);
		Platform.getAdapterManager().unregisterAdapters(fRestartAdapterFactory, IDebugElement.class);
       fLaunchConfigRemover.dispose();
		super.stop(context);
	}

	/**
	 * Returns null for an empty collection, the element itself for a single CoreException, a
	 * wrapped status for any other single throwable, and otherwise a MultiStatus with one child
	 * per element.
	 */
	public CoreException coreException(Collection<? extends Throwable> errors) {
		switch (errors.size()) {
		case 0: return null;
		case 1: {
			// The single element is cast to Exception, so an Error here would raise
			// ClassCastException.
			Exception e = (Exception) errors.iterator().next();
			if (e instanceof CoreException)
				return (CoreException)e;
			return new CoreException(getStatus(e));
		}
		default: {
			IStatus[] children = new IStatus[errors.size()];
			Iterator<? extends Throwable> iterator = errors.iterator();
			// The index is advanced inside the body; for three errors the children array gets
			// three statuses in iteration order, and CoreExceptions are wrapped rather than
			// unwrapped.
			for (int i = 0, iend = errors.size(); i < iend;) {
				Throwable object = (Throwable) iterator.next();
				children[i++] = getStatus(object);
			}
			// The MultiStatus uses code 1 and the message "errors"; its severity follows from its
			// ERROR children.
			return new CoreException(new MultiStatus(getUniqueIdentifier(), 1, children, "errors", null)); //$NON-NLS-1$
		}
		}
	}
	
	/**
	 * The status message is the throwable's own message, which may be null.
	 */
	public IStatus getStatus(Throwable e) {
		return new Status(IStatus.ERROR, getUniqueIdentifier(), e.getMessage(), e);
	}
	
	/**
	 * Schedule the startup checks of the installation and workspace directories, the compiler
	 * settings and the licenses.
	 */
	private void validateStatus() {
		// The short priority asks the job manager to run it ahead of long-running jobs.
		Job job = new Validator("Initial state verification");
		job.setPriority(Job.SHORT);
		job.schedule();
	}

	/**
	 * Runs on the UI thread, so each check may open modal dialogs directly.
	 */
	private class Validator extends UIJob {

		public Validator(String string) {
			super(string);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
		 */
		public IStatus runInUIThread(IProgressMonitor monitor) {
			// The checks run in this fixed order, each on its own; a failure in one does not skip
			// the later ones here.
			validateInstallationDir();
			validateWorkspaceDir();
			validateCompilerStuff();
			validateLicenses();
			return Status.OK_STATUS;
		}
		/**
		 * Determine if workspace path contains a space
		 */
		private void validateWorkspaceDir() {
			String path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
			// Any space in the workspace location leads to an error dialog followed by a request
			// to close the workbench.
			if (path != null && path.contains(" ")) {
				showWorkspaceDirError(path);
			}
		}

		private void showWorkspaceDirError(String path) {
			String ospath = new Path(path).toOSString();
			MessageDialog md = new MessageDialog(
					Display.getDefault().getActiveShell(),
					Messages.getString("QdeUiPlugin.workspace_dir_err_title"), //$NON-NLS-1$
					null,
					NLS
							.bind(
									Messages.getString("QdeUiPlugin.workspace_dir_err_msg"),  //$NON-NLS-1$
									new Object[] { ospath }), MessageDialog.ERROR,
					new String[] { IDialogConstants.OK_LABEL }, 0);
			md.open();
			// Asked only after the user dismisses the dialog, since md.open blocks.
			PlatformUI.getWorkbench().close();
		}

		/**
		 * Determine if installation path contains a space
		 */
		private void validateInstallationDir() {
			String path = null;
			// First check if the IDE install location has a space
			path = Platform.getInstallLocation().getURL().getPath();
			
			if (path != null && path.contains(" ")) { //$NON-NLS-1$
				showInstallationDirError(path);
				// Once the IDE's own location fails, the selected SDK base directory is not
				// checked.
				return;
			}
			
			// May be null when no install is selected, and then only the IDE location is checked.
			QnxConfig.InstallData id = QNXIdePlugin.getCurrentInstall(null);
			if (id != null) {
				path = id.getBaseDir();
				if (path != null && path.contains(" ")) { //$NON-NLS-1$
					showInstallationDirError(path);
				}
			} 
		}

		private void showInstallationDirError(String path) {
			String ospath = new Path(path).toOSString();
			MessageDialog md = new MessageDialog(
					Display.getDefault().getActiveShell(),
					Messages.getString("QdeUiPlugin.install_dir_err_title"), //$NON-NLS-1$
					null,
					NLS
							.bind(
									Messages.getString("QdeUiPlugin.install_dir_err_msg"),  //$NON-NLS-1$
									new Object[] { ospath }), MessageDialog.ERROR,
					new String[] { IDialogConstants.OK_LABEL }, 0);
			md.open();
			PlatformUI.getWorkbench().close();
		}
		
		/**
		 * Determine if compiler settings are correct
		 */
		private void validateCompilerStuff() {
			String host = QNXIdePlugin.getQnxHost(null);
			// A null host or the root "/" skips the compiler check.
			if (host != null && !host.equals("/")) {
				try {
					CompilerInfoProvider.getCompInfoProvider(host);
				} catch (CompInfoException e) {
					//if the compiler information can't be found, offer to exit the IDE
					Display.getDefault().asyncExec(new Runnable() {
						// Posted with asyncExec, so it appears after the current job finishes,
						// that is after the license check.
						public void run() {
							MessageDialog md = new MessageDialog(Display.getDefault().getActiveShell(),
									"QNX Compiler Configuration Error",  //$NON-NLS-1$
									null, "There is an error in the QNX compiler settings. " + //$NON-NLS-1$
									"Either the QNX compiler is not defined or compiler definition directory is not accessible. " + //$NON-NLS-1$
									"You should exit the IDE and fix the error immediately.\nExit the IDE and fix the error?",  //$NON-NLS-1$
									MessageDialog.ERROR, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
							
							int rc = md.open();
							// Button index 0 is Yes; any other result leaves the IDE running.
							if (rc == 0) PlatformUI.getWorkbench().close();
						}
					});
				}
			}
		}

		/**
		 * Determine if license settings are valid
		 */
		private void validateLicenses() {
			// Only a warning; unlike the directory checks, the workbench stays open.
			if (!QNXLicenseCheck.isValid(Display.getDefault().getActiveShell(), QdeUiPlugin.getDefault().getBundle())) {
				MessageDialog md = new MessageDialog(
						Display.getDefault().getActiveShell(),
						"QNX License Validation Error", //$NON-NLS-1$
						null,
						QNXLicenseCheck.getStandardDiagnosticMessage(), 
						MessageDialog.WARNING,
						new String[] { IDialogConstants.OK_LABEL }, 0);
				md.open();
			}
		}
	}
	
	/**
	 * Creates a new service each call, bound to whatever shell is active at that moment, which may
	 * be null.
	 */
	public IMessageDisplayService getMessageService() {
        return new MessageDisplayService(getActiveWorkbenchShell());
    }
	
	public static ImageDescriptor getImageDescriptor(String path) {
        // The path is relative to this bundle's root, not to the icons folder.
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

	/**
	 * The key doubles as a bundle path; a hit in the registry is returned as is, otherwise a
	 * descriptor is loaded from the bundle and cached under the key.
	 */
	public Image getImage(String key) {
		ImageRegistry reg = getImageRegistry();
		Image image = reg.get(key);
		if (image == null) {
			ImageDescriptor desc = imageDescriptorFromPlugin(PLUGIN_ID, key);
			if (desc == null) {
				ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
				// With no bundle resource, the key is tried as a workbench shared image name; that
				// result is not cached and may be null.
				return sharedImages.getImage(key);
			}
			reg.put(key, desc);
			// Read back from the registry, which owns the image and disposes it with the plugin.
			image = reg.get(key);
		}
		return image;
	}	
	
	private IInstallSelectionListener getInstallSelectionListener() {
	    if (installSelectionListener == null) {
	        installSelectionListener = new IInstallSelectionListener () {
	
	            public void installSelectionChanged(InstallSelectionEvent event) {
	                // Reacts when there was no previous install or the install actually changed,
	                // so re-selecting the same install does nothing.
	                if (event.getOldInstall() == null 
	                        || !event.getOldInstall().equals(event.getNewInstall())) {
	                    IProject project = event.getProject();
	                    // Only accessible projects of either detected type qualify, and the user
	                    // or the stored preference must agree to clean.
	                    if (project != null && project.isAccessible()
	                            && (QdeProjectTypeDetector.isQnxProject(project)
	                                    || QdeProjectTypeDetector.isQCCProject(project))
	                            && promptToClean(project.getName())) {
	                        // The clean build runs as a background job, so the listener returns at
	                        // once.
	                        new ClearBuildArtifactsJob(project).schedule();
	                    }
	                }
	            }
	            
	        };
	    }
	    return installSelectionListener;
    }
	
	
	/**
	 * Performs a clean build of one project under the workspace job's batching.
	 */
	private static class ClearBuildArtifactsJob extends WorkspaceJob {
        private final IProject project;

        public ClearBuildArtifactsJob(IProject project) {
            super("Rebuilding C/C++ index"); //$NON-NLS-1$
            this.project = project;
        }

        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
            if (QdeCorePlugin.DEBUG_WS_OP) {
                System.out.println("Process " + this.project.getName()); //$NON-NLS-1$
            }
            try {
                // Cleans every build configuration of the project without building referenced
                // projects; no monitor is passed, so the job cannot report progress.
                ResourcesPlugin.getWorkspace().build(project.getBuildConfigs(), 
                        IncrementalProjectBuilder.CLEAN_BUILD, 
                        false,
                        null);
            } catch (CoreException e) {
                // A failure is logged by the core plugin and the job still returns OK, so the job
                // framework reports no error.
                QdeCorePlugin.log(e);
            }
            return Status.OK_STATUS;
        }
        
	}
	
	/**
	 * Returns whether to clean; it asks only while the prompt preference is on, and otherwise
	 * reuses the last stored answer.
	 */
	private boolean promptToClean(final String projectName) {
        IPreferenceStore preferenceStore = QNXIdeUIPlugin.getDefault()
		.getPreferenceStore();
	    // An array because the anonymous Runnable cannot assign locals; slot 0 is the clean
	    // decision and slot 1 is the dialog's toggle state.
	    final boolean[] clean = new boolean[2];
	    clean[0] = preferenceStore.getBoolean("sdkSelection.clean"); //$NON-NLS-1$
	    if (preferenceStore.getBoolean("sdkSelection.promptToClean")) { //$NON-NLS-1$
	        // syncExec blocks the calling thread until the user answers, so the result is ready on
	        // return even when the listener fires off the UI thread.
	        Display.getDefault().syncExec(new Runnable() {
	            public void run() {
	                MessageDialogWithToggle svr = MessageDialogWithToggle
	                .openYesNoQuestion(
	                        getDefault().getActiveWorkbenchShell(),
	                        "Clean Project", //$NON-NLS-1$
	                        NLS.bind(
	                                "The API level for your project ({0}) has changed. You should clean and build the project. Clean the project now?",  //$NON-NLS-1$
	                                new Object[] { projectName }), null, false, null, null);
	                clean[0] = svr.getReturnCode() == IDialogConstants.YES_ID;
	                clean[1] = svr.getToggleState();
	            }
	        });
	        // Ticking the toggle turns the prompt off; for example, Yes with the toggle ticked
	        // stores clean=true, so later changes clean without asking.
	        preferenceStore.setValue("sdkSelection.promptToClean", !clean[1]); //$NON-NLS-1$
	        preferenceStore.setValue("sdkSelection.clean", clean[0]); //$NON-NLS-1$
	    }
        // Either the user's answer or the stored preference when no prompt was shown.
        return clean[0];
	}
	
}
