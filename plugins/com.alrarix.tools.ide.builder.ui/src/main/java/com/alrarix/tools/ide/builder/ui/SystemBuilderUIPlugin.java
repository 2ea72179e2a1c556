/*
 * Runs the builder UI plug-in as a shared singleton, giving out file-type and toolbar icons,
 * localized strings, logging and the active workbench window. The constructor records the instance
 * and loads the resource bundle, and start resolves the icons folder and registers one adapter
 * factory for builder images and items. Icons come from a fixed key-to-path table that is resolved
 * against that folder, so image lookups depend on start having run first. Stop undoes the
 * registration and frees the images it loaded.
 */
package com.alrarix.tools.ide.builder.ui;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.utils.StringPairs;
import com.alrarix.tools.ide.builder.internal.ui.SystemBuilderAdapterFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class SystemBuilderUIPlugin extends AbstractUIPlugin {
	/**
	 * Kept so stop can unregister the same factory instance that start registered, for both
	 * adapter types.
	 */
	private SystemBuilderAdapterFactory fSystemBuilderAdapterFactory;
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.builder.ui";

	/**
	 * Lookup table from icon key to a path relative to the bundle's icons folder; both image
	 * methods search it by key.
	 */
	private static final StringPairs image_names[] = {
			new StringPairs("inline", "filetypes/inline.gif"),
			new StringPairs("binary", "filetypes/binary.gif"),
			new StringPairs("shlib", "filetypes/shlib.gif"),
			new StringPairs("symlink", "filetypes/file_symlink.gif"),
			new StringPairs("dll", "filetypes/dll.gif"),
			new StringPairs("file", "filetypes/file.gif"),
			new StringPairs("directory", "filetypes/directory.gif"),
			new StringPairs("ifs", "filetypes/ifs.gif"),
			new StringPairs("efs", "filetypes/efs.gif"),
			new StringPairs("mkifs", "filetypes/mkifs.gif"),
			new StringPairs("platform", "filetypes/platform.gif"),
			new StringPairs("image", "filetypes/image.gif"),
			new StringPairs("mkefs", "filetypes/mkefs.gif"),
			new StringPairs("project", "filetypes/project.gif"),
			new StringPairs("qnx", "qnx.gif"),
			new StringPairs("cpu", "processor.gif"),
			new StringPairs("nature", "nature.gif"),
			new StringPairs("perspective", "perspective.gif"),
			new StringPairs("build", "toolbar/build.gif"),
			new StringPairs("optimize", "toolbar/optimize.gif"),
			new StringPairs("new-binary", "toolbar/newbinary.gif"),
			new StringPairs("new-dll", "toolbar/newdll.gif"),
			new StringPairs("new-shlib", "toolbar/newshlib.gif"),
			new StringPairs("new-symlink", "toolbar/newsymlink.gif"),
			new StringPairs("new-file", "toolbar/newfile.gif"),
			new StringPairs("folder-open", "filetypes/folder_open.gif"),
			new StringPairs("folder-closed", "filetypes/folder_closed.gif"),
			new StringPairs("error-corner", "overlays/error_corner.gif"),
			new StringPairs("warning-corner", "overlays/warning_corner.gif"),
			new StringPairs("file_inline", "overlays/inline_corner.gif"),
			new StringPairs("system_builder", "sbuilder.gif"),
			new StringPairs("duplicate", "duplicate.gif"),
			new StringPairs("combine", "filetypes/combine.gif")
	};

	/**
	 * Set in start to the bundle's "icons/" entry; each relative path in the table is resolved
	 * against it.
	 */
	private URL baseurl;
	//The shared instance.
	private static SystemBuilderUIPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	/**
	 * Built on the first getImage call and then reused; stop disposes it and sets it back to null.
	 */
	private ImageRegistry images;

	/**
	 * The constructor.
	 */
	public SystemBuilderUIPlugin() {
		super();
		// Publishes the instance before anything else runs, so the static helpers can reach it
		// through getDefault.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.alrarix.tools.ide.builder.ui.UiPluginResources");
		} catch (MissingResourceException x) {
			// With no bundle, getResourceString hands back each key unchanged.
			resourceBundle = null;
		}
	}

	public Image getImage(String name) {
		// The first call fills the registry with every table entry; later calls only look up the
		// name.
		if (images == null) {
			images = new ImageRegistry();
			for (int i = 0; i < image_names.length; i++) {
				try {
					URL url = new URL(baseurl, image_names[i].value);
					images.put(image_names[i].key, ImageDescriptor
							.createFromURL(url));
				} catch (MalformedURLException e) {
					// images with a bad path are left out of the registry
				}
			}
		}
		// A name that is not in the table, or whose URL failed to build, yields null from the
		// registry.
		return images.get(name);
	}

	/**
	 * Unlike getImage, this builds a new descriptor on every call and never touches the shared
	 * registry.
	 */
	public ImageDescriptor getImageDescriptor(String name) {
		for (int i = 0; i < image_names.length; i++) {
			// The scan stops at the first entry whose key matches exactly, for example "cpu"
			// resolves to "processor.gif".
			if (image_names[i].key.compareTo(name) == 0) {
				try {
					URL url = new URL(baseurl, image_names[i].value);
					return ImageDescriptor
							.createFromURL(url);
				} catch (MalformedURLException e) {
					// fall through to the missing image descriptor
				}
			}
		}
		// Reached both for unknown names and for a matching entry whose URL could not be formed.
		return ImageDescriptor.getMissingImageDescriptor();

	}

	/**
	 * Returns the shared instance.
	 */
	public static SystemBuilderUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = SystemBuilderUIPlugin.getDefault().getResourceBundle();
		try {
			// For example, a key absent from the bundle, or any key when no bundle loaded, is
			// returned as the string itself.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Must run before either image method is used, since both resolve their paths against this
		// URL.
		baseurl = context.getBundle().getEntry("icons/");
		IAdapterManager m = Platform.getAdapterManager();
		fSystemBuilderAdapterFactory = new SystemBuilderAdapterFactory();
		// One factory serves adapter requests for both builder images and builder items.
		m.registerAdapters(fSystemBuilderAdapterFactory, IBuilderImage.class);
		m.registerAdapters(fSystemBuilderAdapterFactory, IBuilderItem.class);
	}

	/**
	 * Returns the active Workbench window.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return SystemBuilderUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		IAdapterManager m = Platform.getAdapterManager();
		// Undoes both registrations from start in a single call.
		m.unregisterAdapters(fSystemBuilderAdapterFactory);
		if (images != null) {
			images.dispose();
			// Clearing the field makes a later getImage rebuild the registry instead of using
			// disposed images.
			images = null;
		}
		super.stop(context);

	}

	/**
	 * Log the Status object.
	 */
	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void log(Throwable e) {
		// The throwable is wrapped in an error status with IStatus.ERROR as its code and the fixed
		// message "Error".
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Error", e));
	}

	public static void createSupplementaryFiles(IProject project, IBuilderImage image) {
		// An image named "boot" maps to the project folder "Overrides/boot".
		IFolder dir = project.getFolder(new StringBuffer("Overrides/").append(image.getName()).toString());

		// A folder that already exists is left untouched.
		if(!dir.exists()){
			try{
				dir.create(true, true, null);
			}catch (CoreException ce) {
				// A failed create is logged to the core plug-in's log, not this one, and is not
				// rethrown to the caller.
				BuilderCorePlugin.getDefault().getLog().log(ce.getStatus());
			}
			
		}
		
	}
}
