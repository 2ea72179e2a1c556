/*
 * Wraps the Eclipse IDE workbench application in an Equinox application that first runs its own
 * startup steps. On 32-bit x86 macOS, start first tries to switch the p2 profile to x86_64 and
 * reinstall the product, asking for a restart if that succeeds. Otherwise it logs startup info,
 * creates the workbench application from its extension and hands start to it. The ideApplication
 * field is the state shared with stop, which forwards to the created IDE application.
 */
package com.alrarix.tools.ide.bbt.application;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.equinox.internal.p2.engine.Profile;
import org.eclipse.equinox.internal.p2.engine.SimpleProfileRegistry;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UninstallOperation;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;

public class BBTApplication implements IApplication {
    /**
     * Set by start only after any migration; stays null when no workbench application could be
     * created.
     */
    private IApplication ideApplication;
    
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	@Override
	public Object start(IApplicationContext context) throws Exception {
	    
	    if (Platform.getOS().equals(Platform.OS_MACOSX) && Platform.getOSArch().equals(Platform.ARCH_X86)) {
	        // warning: update32bitMac() may restart application!  so make sure nothing
	        // is allocated which needs to be deallocated that can't be deallocated or recreated
	        // upon restart.
	        
	        // update 32bit install of Mac OSX bundles to 64bit
	        if (update32bitMac()) {
	            // EXIT_RESTART makes the launcher start again so the reinstalled 64-bit bundles
	            // are used; the IDE has not been created yet.
	            return EXIT_RESTART;
	        }
        
	    }
	    // Reached only when no restart is requested, so startup info is logged once per real
	    // start.
	    StartupInfo.writeToLog();
		// find and run the IDE
		ideApplication = getIDEApplication();
		if (ideApplication != null) {
		    // The workbench's return value becomes this application's exit code, so its own
		    // restart or exit requests pass through.
		    return ideApplication.start(context);
		}
		return EXIT_OK;
	}

	/**
	 * Updates a 32-bit installation to 64-bit by switching the profile environment and reinstalling the product.
	 * 
	 * @return true if the installation was migrated to 64-bit.
	 */
	private boolean update32bitMac() {
	    // The provisioning agent gives access to the p2 profile registry and is reused for both
	    // provisioning sessions.
	    IProvisioningAgent agent = Activator.getService(IProvisioningAgent.class);
        IProfileRegistry registry = (IProfileRegistry)agent.getService(IProfileRegistry.SERVICE_NAME);
        // Locking, setting properties and persisting need the internal SimpleProfileRegistry and
        // Profile classes, so any other implementation ends migration with no change.
        if (!(registry instanceof SimpleProfileRegistry)) {
            return false;
        }
        
        IProfile[] profiles = registry.getProfiles();
        if (profiles.length == 0) {
            return false;
        }
        // Only the first profile the registry returns is migrated.
        IProfile profile = profiles[0];
        if (!(profile instanceof Profile)) {
            return false;
        }
        
        ((SimpleProfileRegistry)registry).lockProfile((Profile)profile);
        
        // update environment from 32 to 64 bit
        String env = profile.getProperty("org.eclipse.equinox.p2.environments");
        // Example: "osgi.os=macosx,osgi.ws=cocoa,osgi.arch=x86" becomes
        // "osgi.os=macosx,osgi.ws=cocoa,osgi.arch=x86_64"; only an exact "osgi.arch=x86" entry
        // changes and the entry order is kept.
        String[] vars = env.split(",");
        StringBuilder newvars = new StringBuilder();
        for (int i = 0; i < vars.length; i++) {
            if (vars[i].equals("osgi.arch=x86")) {
                newvars.append("osgi.arch=x86_64");
            } else {
                newvars.append(vars[i]);
            }
            // Commas go only between entries, so no trailing comma is added.
            if (i < vars.length - 1) {
                newvars.append(',');
            }
        }
        
        ((Profile)profile).setProperty("org.eclipse.equinox.p2.environments", newvars.toString());
        
        // persist the updated profile
        ((SimpleProfileRegistry)registry).updateProfile((Profile)profile);
        ((SimpleProfileRegistry)registry).unlockProfile((Profile)profile);
        
        // migrate install
        IProgressMonitor monitor = new NullProgressMonitor();
        // The new environment is already saved; the product units are uninstalled and then
        // reinstalled so p2 resolves them for 64-bit.
        IQueryResult<IInstallableUnit> result = profile.available(QueryUtil.createIUProductQuery(), monitor);
        if (result.isEmpty()) {
            Activator.log(IStatus.INFO, "Result set is empty", null);
            return false;
        }
        
        ProvisioningSession session;
        UninstallOperation uninstall;
        InstallOperation install;
        IStatus status;
        ProvisioningJob job;

        session = new ProvisioningSession(agent);
        uninstall = new UninstallOperation(session, result.toSet());
        // Each resolve and run result is checked, and any non-OK status is logged before returning
        // false, so start carries on without a restart.
        status = uninstall.resolveModal(monitor);
        if (!status.isOK()) {
            Activator.log(status);
            Activator.log(IStatus.INFO, "uninstall resolve model not OK", null);
            return false;
        }
        job = uninstall.getProvisioningJob(monitor);
        status = job.run(monitor);
        if (!status.isOK()) {
            Activator.log(status);
            Activator.log(IStatus.INFO, "uninstall provision run not OK", null);
            return false;
        }
        
        // Install runs only after the uninstall job has finished.
        install = new InstallOperation(new ProvisioningSession(agent), result.toSet());
        status = install.resolveModal(monitor);
        if (!status.isOK()) {
            Activator.log(status);
            Activator.log(IStatus.INFO, "install resolve model not OK", null);
            return false;
        }
        job = install.getProvisioningJob(monitor);
        status = job.run(monitor);
        if (!status.isOK()) {
            Activator.log(status);
            Activator.log(IStatus.INFO, "install provision run not OK", null);
            return false;
        }
        // True only when all four resolve and run steps returned OK.
        return true;
	}
	
	private IApplication getIDEApplication() {
	    IExtensionRegistry reg = Platform.getExtensionRegistry();
	    // Looks up the IDE workbench entry on the runtime's applications extension point.
	    IExtension ext = reg.getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS, "org.eclipse.ui.ide.workbench");
		if (ext == null) {
			return null;
		}
		
		try {
		    IConfigurationElement[] elements = ext.getConfigurationElements();
		    if (elements.length <= 0) {
		        return null;
		    }
		    // Only the first configuration element's first "run" child is used; its "class"
		    // attribute names the application to create.
		    elements = elements[0].getChildren("run");
	        if (elements.length <= 0) {
	            return null;
	        }
            Object run = elements[0].createExecutableExtension("class");
            if (run instanceof IApplication) {
                return (IApplication) run;
            }
		} catch (CoreException e) { 
		    // A failure to create the class is logged and null is returned, so start ends with
		    // EXIT_OK.
		    Activator.log(e.getStatus());
		}
		
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	@Override
	public void stop() {
	    // Ensure the IDE is stopped.
        if (ideApplication != null) {
            ideApplication.stop();
            // Clearing the field makes a second stop call do nothing.
            ideApplication = null;
        }
	}
}
