/*
 * Holds the plug-in's process-wide state: the most recently constructed instance, reached through
 * getDefault, and a lazily built image registry that maps the key constants of IFsysConstants to
 * icon files. getImageRegistryEx builds that registry on its first call. It wraps the standard
 * AbstractUIPlugin image registry and registers every small and every large icon, so later callers
 * only look images up. The static log methods write to the log of the shared instance, so the
 * plug-in must have been constructed before either is called.
 */
package com.alrarix.tools.ide.fsys;

import com.alrarix.tools.utils.ui.images.ImageManager;
import com.alrarix.tools.utils.ui.images.ImageRegistryEx;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * File system plugin class.
 */
public class FsysPlugin extends AbstractUIPlugin {

    // The plug-in ID
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.fsys";

	// The shared instance.
	private static FsysPlugin plugin;

	/**
	 * Static, so one registry serves all instances; it stays null until the first
	 * getImageRegistryEx call fills it.
	 */
	private static ImageRegistryEx imageRegistryEx = null;

	/**
	 * The constructor.
	 */
	public FsysPlugin() {
		super();
		// Publishes this instance for getDefault and the static log methods; a later construction
		// replaces it.
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	static public FsysPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace instance.
	 */
	static public IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns the shared imageRegistry instance.
	 * Lazily allocate it if it doesn't exist.
	 */
	public ImageRegistryEx getImageRegistryEx() {
		// Construction waits for the first request, so no images are registered until something
		// asks for the registry.
		if (imageRegistryEx == null) {
			initImageRegistry();
		}
		return imageRegistryEx;
	}
	
	private void initImageRegistry() {
		// The repeated null check means a direct call after the registry exists registers nothing
		// a second time.
		if (imageRegistryEx == null) {
			imageRegistryEx = new ImageRegistryEx(getImageRegistry(), this, "icons/");
			// small
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_TARGET, IFsysConstants.IMAGE_TARGET);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_SYSTEM_DEAD, IFsysConstants.IMAGE_SYSTEM_DEAD);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_PROCESS, IFsysConstants.IMAGE_PROCESS);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_THREAD, IFsysConstants.IMAGE_THREAD);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_REVERSE, IFsysConstants.IMAGE_REVERSE);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_FILE, IFsysConstants.IMAGE_FILE);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_OPEN_FOLDER, IFsysConstants.IMAGE_OPEN_FOLDER);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_CLOSED_FOLDER, IFsysConstants.IMAGE_CLOSED_FOLDER);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_CUT_FILE, IFsysConstants.IMAGE_CUT_FILE);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_CUT_OPEN_FOLDER, IFsysConstants.IMAGE_CUT_OPEN_FOLDER);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_CUT_CLOSED_FOLDER, IFsysConstants.IMAGE_CUT_CLOSED_FOLDER);
			// large
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_LARGE_FILE, IFsysConstants.IMAGE_LARGE_DIR+IFsysConstants.IMAGE_LARGE_FILE);
			// Large icons pass IMAGE_LARGE_DIR plus the name, e.g. "large/" + "folder.gif" =
			// "large/folder.gif", which keeps them apart from small icons with the same name, such
			// as file.gif.
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_LARGE_FOLDER, IFsysConstants.IMAGE_LARGE_DIR+IFsysConstants.IMAGE_LARGE_FOLDER);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_LARGE_TARGET, IFsysConstants.IMAGE_LARGE_DIR+IFsysConstants.IMAGE_LARGE_TARGET);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_LARGE_USER, IFsysConstants.IMAGE_LARGE_DIR+IFsysConstants.IMAGE_LARGE_USER);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_LARGE_GROUP, IFsysConstants.IMAGE_LARGE_DIR+IFsysConstants.IMAGE_LARGE_GROUP);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_LARGE_OTHER, IFsysConstants.IMAGE_LARGE_DIR+IFsysConstants.IMAGE_LARGE_OTHER);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_LARGE_LAUNCH, IFsysConstants.IMAGE_LARGE_DIR+IFsysConstants.IMAGE_LARGE_LAUNCH);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_LARGE_GOTO, IFsysConstants.IMAGE_LARGE_DIR+IFsysConstants.IMAGE_LARGE_GOTO);
			ImageManager.initialize(imageRegistryEx, IFsysConstants.KEY_IMAGE_LARGE_RENAME, IFsysConstants.IMAGE_LARGE_DIR+IFsysConstants.IMAGE_LARGE_RENAME);
		}
	}

	public static void log (Throwable e) {
		// Wraps the throwable in an ERROR status whose code is also IStatus.ERROR and whose
		// message is the fixed text "Error"; the throwable carries the detail.
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Error", e);
		log(status);
	}

	public static void log(IStatus status) {
		FsysPlugin.getDefault().getLog().log(status);
	}
}
