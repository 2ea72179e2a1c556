/*
 * Finds a BlackBerry PlayBook simulator virtual machine file and opens it with the program the
 * operating system associates with it. The private constructor builds an OS-specific list of
 * existing search directories and the accepted extensions. The static launch creates an instance
 * and runs doLaunch, which searches each directory root and then its SDK subfolders, launching the
 * first match. When nothing is found and a shell is given, a file dialog lets the user pick the
 * file instead.
 */
package com.alrarix.tools.bbt.internal.ui.utils;

import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class SimulatorLauncher {
    private static final String EXT_VMX = "vmx"; //$NON-NLS-1$
    private static final String EXT_VMWAREVM = "vmwarevm"; //$NON-NLS-1$
    
    /**
     * Search roots in priority order; after construction only existing directories remain, so the
     * list is empty on an OS other than Windows, macOS or Linux, or when none of the paths exist.
     */
    private List<File> installDirs;
    /**
     * Accepted extensions without the dot: vmx everywhere, plus vmwarevm on macOS.
     */
    private List<String> extensions;
    
    private SimulatorLauncher() {
        installDirs = new ArrayList<File>();
        extensions = new ArrayList<String>();
        extensions.add(EXT_VMX);

        IPath userHome = new Path(System.getProperty("user.home")); //$NON-NLS-1$

        if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
            installDirs.add(userHome.append("My Documents").append("Virtual Machines").toFile()); //$NON-NLS-1$ //$NON-NLS-2$
            installDirs.add(new File("C:\\Program Files\\Research In Motion")); //$NON-NLS-1$
        }
        else if ("macosx".equals(Platform.getOS())) { //$NON-NLS-1$
            extensions.add(EXT_VMWAREVM);
            installDirs.add(userHome.append("Documents").append("Virtual Machines").toFile()); //$NON-NLS-1$ //$NON-NLS-2$
            installDirs.add(userHome.append("Documents").append("Virtual Machines.localized").toFile()); //$NON-NLS-1$ //$NON-NLS-2$
            installDirs.add(new File("/Developer/SDKs/Research In Motion/")); //$NON-NLS-1$
        }
        else if ("linux".equals(Platform.getOS())) { //$NON-NLS-1$
            installDirs.add(userHome.append("VMImages").toFile()); //$NON-NLS-1$
            installDirs.add(new File("/opt/RIM")); //$NON-NLS-1$
        }
        
        // Remove all non-existent directories.
        for (Iterator<File> i = installDirs.iterator(); i.hasNext();) {
            File dir = i.next();
            if (!dir.exists() || !dir.isDirectory()) {
                i.remove();
            }
        }
    }
    
    public static void launch(Shell shell) throws Exception {
        new SimulatorLauncher().doLaunch(shell);
    }
    
    private void doLaunch(Shell shell) throws Exception {
        // Try to automatically find the VM's
        if (installDirs.size() > 0) {
            // Directories are tried in list order, and the first one yielding a simulator wins; a
            // directory's root is checked before its SDK subfolders.
            for (File installDir : installDirs) {
                // Check install root
                File simFile = getSimulatorFile(installDir);
                
                // Check SDK folder
                if (simFile == null) {
                    // SDK folders arrive in descending name order, so the highest-named SDK is
                    // checked first.
                    for (File sdkDir : getSDKFolders(installDir)) {
                        simFile = getSimulatorFile(sdkDir);
                        if (simFile != null) {
                            break;
                        }
                    }
                }
                
                if (simFile != null) {
                    launch(simFile);
                    return;
                }
            }
        }

        // If that fails, if possible, prompt for VM to launch 
        if (shell != null) {
            FileDialog dlg = new FileDialog(shell, SWT.OPEN);
            dlg.setText(Messages.SimulatorLauncher_simulatorNotFound);
            // Both extensions are offered on every OS, unlike the automatic search, which accepts
            // vmwarevm only on macOS.
            dlg.setFilterExtensions(new String[] { "*." + EXT_VMX, "*." + EXT_VMWAREVM }); //$NON-NLS-1$ //$NON-NLS-2$
            if (installDirs.size() > 0) {
                // The first surviving search directory, the highest-priority one, becomes the
                // dialog's starting folder.
                dlg.setFilterPath(installDirs.get(0).getAbsolutePath());
            }
            
            String path = dlg.open();
            // open returns null when the user cancels, and then nothing is launched.
            if (path != null) {
                launch(new File(path));
            }
        }

    }
    
    private void launch(File file) throws Exception {
        try {
            // The system external editor id makes the workbench hand the file to the OS-associated
            // program rather than to an editor inside Eclipse.
            IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file.toURI(), "org.eclipse.ui.systemExternalEditor", true);
        }
        catch (PartInitException e) {
            // A failure to open the file surfaces as a plain Exception carrying a localized
            // message for the caller to show.
            throw new Exception(Messages.SimulatorLauncher_launchFailure);
        }
    }
    
    private File getSimulatorFile(File dir) {
        StringBuilder exts = new StringBuilder();
        for (String ext : extensions) {
            if (exts.length() != 0) {
                exts.append("|"); //$NON-NLS-1$
            }
            exts.append(ext);
        }
        
        // The regex is rebuilt from extensions on each call; on macOS it reads
        // ^BlackBerryPlayBookSimulator-.+\.(vmx|vmwarevm)$, so a name needs at least one character
        // after the dash.
        final String pattern = "^BlackBerryPlayBookSimulator-.+\\.(" + exts + ")$"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        FileFilter vmFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().matches(pattern);
            }
        };
        
        // listFiles returns null when dir cannot be listed; that case and an empty result both
        // yield null.
        File[] vms = dir.listFiles(vmFilter);
        // Picks the name that sorts last: given ...-1.0.1.vmx and ...-1.0.7.vmx, the 1.0.7 file is
        // returned.
        return (vms != null && vms.length > 0) ? sortFilesByName(vms)[0] : null;
    }
    
    private File[] getSDKFolders(File dir) {
        FileFilter sdkFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().matches("^blackberry-tablet-sdk-.+$"); //$NON-NLS-1$
            }
        };
        
        File[] folders = dir.listFiles(sdkFilter);
        // An empty array instead of null lets the caller's for-each loop run without a check.
        return (folders != null && folders.length > 0) ? sortFilesByName(folders) : new File[] {};
    }
    
    /**
     * Sorts the array in place in descending name order by inverting String.compareTo; comparison
     * is character by character, so -1.9 comes before -1.10.
     */
    private static File[] sortFilesByName(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                int c = f1.getName().compareTo(f2.getName());
                return c > 0 ? -1 : (c < 0 ? 1 : 0);
            }
        });
        
        return files;
    }
}
