package com.alrarix.tools.ide.bugreport.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;

/**
 * This is the central singleton for the BugReport model plugin.
 */
public final class BugReportModelPlugin extends EMFPlugin {
    /**
     * Keep track of the singleton.
     */
    public static final BugReportModelPlugin INSTANCE = new BugReportModelPlugin();

    /**
     * Keep track of the singleton.
     */
    private static Implementation plugin;

    /**
     * Create the instance.
     */
    public BugReportModelPlugin() {
        super(new ResourceLocator[] {});
    }

    /**
     * Returns the singleton instance of the Eclipse plugin.
     * 
     * @return the singleton instance.
     */
    @Override
    public ResourceLocator getPluginResourceLocator() {
        return plugin;
    }

    /**
     * Returns the singleton instance of the Eclipse plugin.
     * 
     * @return the singleton instance.
     */
    public static Implementation getPlugin() {
        return plugin;
    }

    public static void log(Throwable exception) {
        INSTANCE.log((Object) exception);
    }

    public static void log(IStatus status) {
        INSTANCE.log((Object) status);
    }

    /**
     * Null, empty and whitespace-only strings are blank.
     */
    public static boolean isBlank(String string) {
        return string == null || string.trim().length() == 0;
    }

    /**
     * The actual implementation of the Eclipse <b>Plugin</b>.
     */
    public static class Implementation extends EclipsePlugin {
        /**
         * Creates an instance.
         */
        public Implementation() {
            super();

            // Remember the static instance.
            plugin = this;
        }
    }

}
