/*
 * Runs a command-line SDK installer as an Equinox application. start parses the arguments into the
 * installSDKs, uninstallSDKs and types fields and then refreshes the SDK manager. It then installs
 * or uninstalls and lists last, returning EXIT_OK or 1. doInstall and listAll both select
 * components through the shared types set, which falls back to the two NDK types when no type flag
 * is given. Errors go to the console; dumpStatus walks a failed install status through its
 * children.
 */
package com.alrarix.tools.ide.sdk.manager.core;

import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper.InstallableSDKWrapper;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent.Type;
import com.alrarix.tools.utils.ExtendedVersion;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.equinox.p2.core.ProvisionException;

public class SDKInstallerApplication implements IApplication {

	/**
	 * Targets of the --location keywords: local maps to externalLocation and internal maps to
	 * internalLocation; any other value is parsed as a URI as typed.
	 */
	public static final String internalLocation = "https://sdkupdate.example/update/install_descriptor.xml";
	public static final String externalLocation = "https://sdkupdate.example/update/install_descriptor_external.xml";

	/**
	 * Filled during parsing and read by doInstall; because these are sets, repeating a version
	 * adds it only once.
	 */
	Set<ExtendedVersion> installSDKs = new HashSet<ExtendedVersion>();
	Set<ExtendedVersion> uninstallSDKs = new HashSet<ExtendedVersion>();
	/**
	 * Type flags add to this set, so --simulator alone excludes the NDK types.
	 */
	Set<Type> types = new HashSet<Type>();

	private void usage() {
		System.out.println(Messages.CommandLineInstaller_Help);
	}

	public Object start(IApplicationContext context) {

		boolean listSDKs = false, listAll = false;
		// Cleared before the first return so every exit path, the error code 1 included, leaves it
		// empty.
		System.setProperty("eclipse.exitdata", "");	//$NON-NLS-1$ //$NON-NLS-2$

		String[] args = (String[])context.getArguments().get("application.args"); //$NON-NLS-1$

		if(args.length == 0) {
			usage();
			return EXIT_OK;
		}
		
		// Options that take a value advance i past it. Parsing stops at the first bad argument,
		// but effects of earlier arguments stay, such as a location set by --location.
		for(int i=0; i<args.length; i++) {
			String arg = args[i];
			if(arg.equals("--help")) {
				usage();
				return EXIT_OK;
			}
			else if(arg.equals("--location")) {
				if(i+1>=(args.length)) {
					System.out.println("Error: location missing after --location");
					return 1;
				}
				try {
					String location = args[++i];
					if(location.equals("local"))
						location = externalLocation;
					else if(location.equals("internal"))
						location = internalLocation;
					ISDKUpdateLocationProvider.IRegistry.INSTANCE.setLocation(new URI(location));
				} catch (URISyntaxException e) {
					e.printStackTrace();
					return 1;
				}
			}
			else if(arg.equals("--list")) {
				listSDKs = true;
			}
			else if(arg.equals("--list-all")) {
				listAll = true;
			}
			else if(arg.equals("--install")) {
				// i is advanced before the check, so on success args[i] is already the version
				// string.
				if(++i>=args.length) {
					System.out.println("Error: missing SDK version after --install");
					return 1;
				}
				ExtendedVersion sdk = ExtendedVersion.parseString(args[i]);
				if(sdk!=null)
					this.installSDKs.add(sdk);
				else {
					System.out.println("Error: Invalid SDK version: "+args[i]);
					return 1;
				}
			}
			else if(arg.equals("--uninstall")) {
				// Checks i+1 first and advances while reading; the outcome matches --install.
				if(i+1>=(args.length)) {
					System.out.println("Error: missing SDK version after --uninstall");
					return 1;
				}
				ExtendedVersion sdk = ExtendedVersion.parseString(args[++i]);
				if(sdk!=null)
					this.uninstallSDKs.add(sdk);
				else {
					System.out.println("Error: Invalid SDK version: "+args[i]);
					return 1;
				}
			}
			else if(arg.equals("--simulator")) {
				types.add(Type.SIMULATOR);
			}
			else if(arg.equals("--symbols")) {
				types.add(IInstallableSdkComponent.Type.SYMBOLS);
			}
			else if(arg.equals("--runtime")) {
				types.add(IInstallableSdkComponent.Type.RUNTIME);
			}
			else if(arg.equals("--apilevel")) {
				types.add(Type.NDK);
				types.add(Type.EXTERNAL_NDK);
			}
			else {
				System.out.println("Error: Unknown argument '"+arg+"'");
				usage();
				return 1;
			}
		}
		// set default type as api level
		if(types.isEmpty()) {
			types.add(Type.NDK);
			types.add(Type.EXTERNAL_NDK);
		}
		try {
			// Refreshes before doInstall and the listings query the manager; a ProvisionException
			// prints its stack trace and returns 1.
			ISDKManager.INSTANCE.refresh(true, new NullProgressMonitor());
		} catch (ProvisionException e1) {
			e1.printStackTrace();
			return 1;
		}
		// Runs only when a version was named; the listings below come after, in the same run.
		if(!this.installSDKs.isEmpty() || !this.uninstallSDKs.isEmpty()) {
			IStatus status = doInstall();
			if(!status.isOK()) {
				dumpStatus(status);
				return 1;
			}
		}
		if(listSDKs) {
			System.out.println("Location: "+ISDKUpdateLocationProvider.IRegistry.INSTANCE.getLocation());
			listSDKs();
		}
		if(listAll) {
			System.out.println("Location: "+ISDKUpdateLocationProvider.IRegistry.INSTANCE.getLocation());
			listAll();
		}
		return EXIT_OK;
	}

	/**
	 * Prints the message, then recurses into the children of a multi-status: one with two plain
	 * children prints three messages. A multi-status's own exception is not printed.
	 */
	private void dumpStatus(IStatus status) {
		System.out.println(status.getMessage());
		if(status.isMultiStatus()) {
			for(IStatus s : status.getChildren())
				dumpStatus(s);
			return;
		}
		// Leaf statuses print their exception's stack trace when one is attached.
		Throwable e = status.getException();
		if(e!=null)
			e.printStackTrace();
	}

	public void stop() {
	}

	/**
	 * Prints version and name for each baseline in ascending version order.
	 */
	private void listSDKs() {
		List<InstallableSDKWrapper> apiBaselines = new ArrayList<InstallableSDKWrapper>(APIBaselineHelper.buildBaselines());
		Collections.sort(apiBaselines, new Comparator<InstallableSDKWrapper>() {

			public int compare(InstallableSDKWrapper o1, InstallableSDKWrapper o2) {
				return o1.getVersion().compareTo(o2.getVersion());
			}
		});
		System.out.println("Available SDKs:");
		for(InstallableSDKWrapper apiLevel : apiBaselines)
			System.out.println(apiLevel.getVersion()+" - "+apiLevel.getName());
	}

	/**
	 * Groups available components of the selected types by version; one component is kept per type
	 * and version, and a later duplicate replaces the earlier one.
	 */
	private void listAll() {
		Map<ExtendedVersion,Map<Type,IInstallableSdkComponent>> components = new HashMap<ExtendedVersion,Map<Type,IInstallableSdkComponent>>();
		Collection<IInstallableSdkComponent> availableSDKs = ISDKManager.INSTANCE.getAvailableSDKs();
		for(IInstallableSdkComponent sdk : availableSDKs) {
			Type type = sdk.getType();
			if(!this.types.contains(type))
				continue;
			ExtendedVersion version = sdk.getVersion();
			Map<Type, IInstallableSdkComponent> sdkComps = components.get(version);
			if(sdkComps==null) {
				sdkComps = new HashMap<Type,IInstallableSdkComponent>();
				components.put(version,sdkComps);
			}
			sdkComps.put(sdk.getType(),sdk);
		}
		List<ExtendedVersion> versions = new ArrayList<ExtendedVersion>(components.keySet());
		Collections.sort(versions, new Comparator<ExtendedVersion>() {

			public int compare(ExtendedVersion o1, ExtendedVersion o2) {
				return o1.compareTo(o2);
			}
		});
		for(ExtendedVersion version : versions) {
			// Each inner map holds at least one entry because it is created only when a component
			// is put, so the first next() always succeeds; the order of types follows HashMap
			// iteration.
			Iterator<IInstallableSdkComponent> i=components.get(version).values().iterator();
			IInstallableSdkComponent comp = i.next();
			System.out.print(version+" - "+comp.getName()+" (" + comp.getType());
			while(i.hasNext()) {
				comp=i.next();
				System.out.print(", "+comp.getType());
			}
			System.out.println(")");
		}
	}

	/**
	 * Picks available components whose version was requested and whose type is selected; for
	 * example, --install V --simulator picks only the SIMULATOR components of V.
	 */
	private IStatus doInstall() {
		Collection<IInstallableSdkComponent> availableSDKs = ISDKManager.INSTANCE.getAvailableSDKs();
		List<IInstallableSdkComponent> toInstall = new ArrayList<IInstallableSdkComponent>();
		for(IInstallableSdkComponent sdk : availableSDKs) {
			if(this.installSDKs.contains(sdk.getVersion()) && this.types.contains(sdk.getType())) {
				toInstall.add(sdk);
				System.out.println("Installing "+sdk.getVersion()+" "+sdk.getType());
			}
		}
		// Uninstall candidates come from installed components only, so naming a version that is
		// not installed removes nothing.
		Collection<IInstallableSdkComponent> installedSDKs = ISDKManager.INSTANCE.getInstalledSDKs();
		List<IInstallableSdkComponent> toUninstall = new ArrayList<IInstallableSdkComponent>();
		for(IInstallableSdkComponent sdk : installedSDKs) {
			if(this.uninstallSDKs.contains(sdk.getVersion()) && this.types.contains(sdk.getType())) {
				toUninstall.add(sdk);
				System.out.println("Uninstalling "+sdk.getVersion()+" "+sdk.getType());
			}
		}
		// Only subTask and done print; the other callbacks ignore their input.
		IProgressMonitor myMonitor = new IProgressMonitor() {

			public void beginTask(String name, int totalWork) {
			}

			public void done() {
				System.out.println("Done.");
			}

			public void worked(int work) {
			}
	
			public void subTask(String name) {
				if(name.length()==0)
					return;
				if(name.endsWith("remaining."))
					return;
				if(name.startsWith("Discovering"))
					return;
				// print fetch messages only up to the closing parenthesis
				if(name.startsWith("Fetching")) {
					// "Fetching a (12 kB) more" prints "Fetching a (12 kB)"; with no ')', indexOf
					// gives -1 and an empty line is printed.
					int i = name.indexOf(')');
					name = name.substring(0,i+1);
				}
				System.out.println(name);
			}
	
			public void setTaskName(String name) {
			}
	
			public void setCanceled(boolean value) {
			}
	
			// Always false, so cancellation is never requested through this monitor.
			public boolean isCanceled() {
				return false;
			}
	
			public void internalWorked(double work) {
			}
	
		};
		// Both lists may be empty when nothing matched; the status returned here is checked by
		// start and printed by dumpStatus.
		return ISDKManager.INSTANCE.runUpdate(toInstall, Collections.<IInstallableSdkComponent>emptyList(), toUninstall, true, null, myMonitor);
	}
}
