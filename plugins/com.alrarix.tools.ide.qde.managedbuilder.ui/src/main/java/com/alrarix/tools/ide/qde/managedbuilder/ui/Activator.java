package com.alrarix.tools.ide.qde.managedbuilder.ui;

import org.eclipse.cdt.ui.newui.CDTPrefUtil;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {
	// The plug-in ID
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.qde.managedbuilder.ui"; //$NON-NLS-1$

    /**
     * Toolchain ids added, in this order, to the CDT preferred toolchain list when start finds it
     * unset.
     */
    public static final String[] PREFERRED_TOOLCHAIN_IDS = new String[] {
        "com.alrarix.qcc.toolChain",
        "com.alrarix.qcc.toolChain.exe.coverage",
        "com.alrarix.qcc.toolChain.sharedLib.coverage",
        "com.alrarix.qcc.toolChain.staticLib.coverage" };
    
	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after the base start returns, so getDefault stays null if that start throws.
		plugin = this;

        //If there's no default toolchains setup, setup default toolchains
        if(CDTPrefUtil.getPreferredTCs().isEmpty() || 
                "".equals(CDTPrefUtil.getPreferredTCs().get(0)) ) { 
            for(String preferredTool : PREFERRED_TOOLCHAIN_IDS) {
                CDTPrefUtil.addPreferredTC(preferredTool);
            }
            // Saving here means later starts find a non-empty list and leave it as is.
            CDTPrefUtil.savePreferredTCs();
        }
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the base stop, so callers during shutdown see null rather than a stopping
		// plug-in.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
    
}
