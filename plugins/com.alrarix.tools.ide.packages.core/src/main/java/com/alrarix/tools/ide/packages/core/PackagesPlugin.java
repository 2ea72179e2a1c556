/*
 * Eclipse plugin singleton for the packages component. The constructor records the shared instance
 * and loads an optional resource bundle, and getResourceString looks up keys, returning the key
 * itself when no text is found. findAllPackages scans the target's usr/src/archives tree for files
 * that open as packages.
 */
package com.alrarix.tools.ide.packages.core;

import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.io.File;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Plugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class PackagesPlugin extends Plugin {
    //The shared instance.
    private static PackagesPlugin plugin;
    //Resource bundle.
    private ResourceBundle resourceBundle;
    
    public static final String PLUGIN_ID = "com.alrarix.tools.ide.packages.core";

    /**
     * The constructor.
     */
    public PackagesPlugin() {
        super();
        // Set on construction so the static accessors can reach this instance; getResourceString
        // therefore needs the plugin to have been constructed first.
        plugin = this;
        try {
            resourceBundle= ResourceBundle.getBundle("com.alrarix.tools.ide.IdePluginResources");
        } catch (MissingResourceException x) {
            // A missing bundle is tolerated, and lookups then return their keys unchanged.
            resourceBundle = null;
        }
    }

    /**
     * Returns the shared instance.
     */
    public static PackagesPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the workspace instance.
     */
    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * Returns the string from the plugin's resource bundle,
     * or 'key' if not found.
     */
    public static String getResourceString(String key) {
        ResourceBundle bundle = PackagesPlugin.getDefault().getResourceBundle();
        if (bundle == null) {
            return key;
        }
        try {
            return bundle.getString(key);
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
     * Find available source packages under $(QNX_TARGET)/usr/src/archives
     */
    public static PackageContainer[] findAllPackages() {
        IPath srcDir = QNXIdePlugin.getQnxTargetPath( null ).append("usr/src/archives");

        File dir = new File(srcDir.toString());
        // listFiles yields null when the directory is missing or cannot be listed; the loop is
        // then skipped and an empty array is returned.
        File entries[] = dir.listFiles();
        
        Vector files = new Vector();
        Vector dirs = new Vector();

        while (entries != null) {
            for(int i=0;i<entries.length; i++) {
                if (entries[i].isFile()) {
                    try {
                        // Each regular file is tried as a package, and files that are not zips or
                        // lack source.xml throw and are skipped silently.
                        PackageContainer pc = new PackageContainer(entries[i].getPath());
                        files.add(pc);
                    } catch (PackagesException e) {
                    } catch (IOException e) {
                    }

                } else if (entries[i].isDirectory()) {
                    dirs.add(entries[i]);
                }
            }
            
            entries = null;
            // Subdirectories are taken from the front of the queue, so the tree is scanned
            // breadth-first: for archives/a.zip and archives/bsp/b.zip, a.zip is opened before bsp
            // is listed. Directories whose listing returns null are skipped until one lists or the
            // queue is empty.
            while (entries == null && dirs.size()>0) {
                dir = (File)dirs.remove(0);
                entries = dir.listFiles();
            }
        }
        
        return (PackageContainer[])files.toArray(new PackageContainer[0]);
    }

}
