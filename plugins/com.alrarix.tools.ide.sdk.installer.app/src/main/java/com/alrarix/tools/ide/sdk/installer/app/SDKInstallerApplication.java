/*
 * Runs a command-line SDK installer as an Equinox application. start parses the arguments into the
 * installSDKs, uninstallSDKs and types fields and two local list flags. It then checks or records
 * license acceptance, refreshes the SDK manager, installs and uninstalls, and lists last, in that
 * order. doInstall and listAll both filter components through the shared types set, so types must
 * be filled, by flags or by the NDK default, before either runs. License state is a
 * configuration-scope preference that acceptLicense writes and licenseAccepted reads. start
 * returns EXIT_OK or 1 and prints its errors to the console.
 */
package com.alrarix.tools.ide.sdk.installer.app;

import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper;
import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper.InstallableSDKWrapper;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent.Type;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.ISDKUpdateLocationProvider;
import com.alrarix.tools.utils.ExtendedVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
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

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.osgi.service.prefs.BackingStoreException;

public class SDKInstallerApplication implements IApplication {
	
	/**
	 * Targets of the --location keywords external, internal and local; local maps to
	 * EXTERNAL_TEST_LOCATION, and any other --location value is used as a URI as typed.
	 */
	private static final String EXTERNAL_LOCATION = "https://downloads.sdk-vendor.example/upr/developers/update/bbndk/install_descriptor.xml";
	private static final String INTERNAL_LOCATION = "https://update.sdk-vendor.example/update/install_descriptor.xml";
	private static final String EXTERNAL_TEST_LOCATION = "https://update.sdk-vendor.example/update/install_descriptor_external.xml";
	/**
	 * Preference key stored under the configuration-scope node named by this plugin's id.
	 */
	private static final String LICENSE_ACCEPTED = "licenseAccepted";
	/**
	 * System property whose presence, with any value, turns the license check on; when it is
	 * absent licenseAccepted returns true.
	 */
	private static final String LICENSE_REQUIRED = "bbndk.license.required";

	/**
	 * Filled during parsing and read by doInstall; because these are sets, naming one version
	 * twice adds it only once.
	 */
	Set<ExtendedVersion> installSDKs = new HashSet<ExtendedVersion>();
	Set<ExtendedVersion> uninstallSDKs = new HashSet<ExtendedVersion>();
	/**
	 * Component types that doInstall and listAll select; type flags add to it, so --simulator
	 * --runtime gives SIMULATOR and RUNTIME but no NDK.
	 */
	Set<Type> types = new HashSet<Type>();
	/**
	 * Chooses the dialog over the console prompt; --license console clears it and --license gui
	 * sets it again.
	 */
	private boolean licenseGui = true;
	
	private void usage() {
		System.out.println(Messages.CommandLineInstaller_Help);
	}
	
	
	@Override
	public Object start(IApplicationContext context) {
		
		boolean listSDKs = false;
		boolean listAll = false;
		
		// Cleared before the first return, so every exit path, the error code 1 included, leaves
		// the launcher no exit text to show.
		System.setProperty("eclipse.exitdata", "");
		
		String[] args = (String[]) context.getArguments().get("application.args");
		
		// if no parameters, we print help
		if (args.length == 0) {
			usage();
			return EXIT_OK;
		}
		

		// Options that take a value advance i past it. Parsing stops at the first bad argument,
		// but effects of earlier arguments stay, such as a location set by --location or a license
		// stored by --license accept.
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			
			// Ends at once even after other options, so --list --help only prints usage and lists
			// nothing.
			if (arg.equals("--help")) {
				usage();
				return EXIT_OK; // return here so that no more tests are done.
			}
			
			if (arg.equals("--location")) {
				if (i + 1 >= args.length) {
					System.out.println("Error: location missing after --location");
					return 1;
				} else {
					try {
						String location = args[++i];
						if (location.equals("local")) {
							location = EXTERNAL_TEST_LOCATION;
						} else if (location.equals("internal")) {
							location = INTERNAL_LOCATION;
						} else if (location.equals("external")) {
							location = EXTERNAL_LOCATION;
						}
						
						// Stores the URI in the registry, whose getLocation then returns it ahead
						// of every provider; a second --location overwrites the first.
						ISDKUpdateLocationProvider.IRegistry.INSTANCE.setLocation(new URI(location));
					} catch (URISyntaxException e) {
						e.printStackTrace();
						return 1;
					}
				}
				continue;
			}

			if (arg.equals("--list")) {
				listSDKs = true;
				continue;
			}
			
			if (arg.equals("--list-all")) {
				listAll = true;
				continue;
			}
			
			if (arg.equals("--install")) {
				// i is advanced before the check, so on success args[i] is already the version
				// string.
				if (++i < args.length) {
					ExtendedVersion sdk = ExtendedVersion.parseString(args[i]);
					if (sdk == null) {
						System.out.println("Error: Invalid SDK version: " + args[i]);
						return 1;
					}
					installSDKs.add(sdk);
				} else {
					System.out.println("Error: missing SDK version after --install");
					return 1;
				}
				continue;
			}

			if (arg.equals("--uninstall")) {
				// Checks i+1 first and advances while reading; the result matches --install, and
				// the error message reads args[i], the advanced index.
				if (i + 1 < args.length) {
					ExtendedVersion sdk = ExtendedVersion.parseString(args[++i]);
					if (sdk == null) {
						System.out.println("Error: Invalid SDK version: " + args[i]);
						return 1;
					}
					uninstallSDKs.add(sdk);
				} else {
					System.out.println("Error: missing SDK version after --uninstall");
					return 1;
				}
				continue;
			}
			
			if (arg.equals("--simulator")) {
				types.add(Type.SIMULATOR);
				continue;
			}

			if (arg.equals("--symbols")) {
				types.add(Type.SYMBOLS);
				continue;
			}
			
			if (arg.equals("--runtime")) {
				types.add(Type.RUNTIME);
				continue;
			}
			
			// Adds the same two types that are used by default when no type flag is given.
			if (arg.equals("--apilevel")) {
				types.add(Type.NDK);
				types.add(Type.EXTERNAL_NDK);
				continue;
			}

			// Consumes the next argument as the mode. accept stores acceptance at once, so the
			// check after parsing reads true. Any other word is ignored, and with no following
			// argument nothing changes.
			if (arg.equals("--license")) {
				if (++i < args.length) {
					String arg2 = args[i];
					if (arg2.equals("accept")) {
						acceptLicense();
					} else if (arg2.equals("gui")) {
						licenseGui = true;
					} else if (arg2.equals("console")) {
						licenseGui = false;
					}
				}
				continue;
			}
			
			// we did not parse the argument, so we print an error and the usage and
			// return an error
			System.out.println("Error: Unknown argument '" + arg + "'");
			usage();
			return 1;
		}
		
		// The license is shown only when the property above is set and no acceptance has been
		// stored yet.
		if (!licenseAccepted()) {
			File licenseBundleUrl = null;
			try {
				licenseBundleUrl = getLicenseFile();
			} catch (Exception e) {
				System.err.println("Unable to find license file, please reinstall.");
				System.err.println(e.getLocalizedMessage());;
				return 1;
			}
			
			if (licenseGui) {
				// The GUI path loads the whole file into one string, ending each line with '\n',
				// before opening the dialog.
				StringBuffer text = new StringBuffer();
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(licenseBundleUrl));
					String line = reader.readLine();
					while (line != null) {
						text.append(line);
						text.append('\n');
						line = reader.readLine();
					}
				} catch (IOException e) {
					System.err.println("Failed to read license:");
					System.err.println(e.getLocalizedMessage());
					return 1;
				} finally {
					// The reader is closed in finally on both success and failure; a failing close
					// is only logged and does not change the result.
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.sdk.installer.app", e.getLocalizedMessage(), e));
						}
					}
				}
				
				String title = "BlackBerry SDK Installer";
				LicenseDialog dialog = new LicenseDialog(null, title, text.toString());
				int rc = dialog.open();
				// Any return code other than 0 counts as refusal.
				if (rc != 0) {
					MessageDialog.openError(null, title, "License not accepted. Exiting...");
					return 1;
				}
				
				// Stored so that later runs skip the prompt.
				acceptLicense();
			} else {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(licenseBundleUrl));
					String line = reader.readLine();
					while (line != null) {
						System.out.println(line);
						line = reader.readLine();
					}
				} catch (IOException e) {
					System.err.println("Failed to show license:");
					System.err.println(e.getLocalizedMessage());
					return 1;
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							Activator.getDefault().getLog().log(new Status(IStatus.ERROR,  "com.alrarix.tools.ide.sdk.installer.app", e.getLocalizedMessage(), e));
						}
					}
				}
				
				final String question= "Do you accept this license (yes/no): ";
				try {
					System.out.print(question);
					BufferedReader consReader = new BufferedReader(new InputStreamReader(System.in));
					// The answer is trimmed and compared exactly: " yes " is accepted, while "Yes"
					// or "y" end the run with 1.
					String answer = consReader.readLine().trim();
					if (!answer.equals("yes")) {
						System.err.println("License not accepted. Exiting.");
						return 1;
					}
					acceptLicense();
				} catch (IOException e) {
					System.err.println("Failed to read answer:");
					System.err.println(e.getLocalizedMessage());
					return 1;
				}
			}
		}
		
		// If no filter on what to install we set the default to install the NDK
		if (types.size() == 0) {
			types.add(Type.NDK);
			types.add(Type.EXTERNAL_NDK);
		}
		
		try {
			// Done before the install and list steps that query the manager; a ProvisionException
			// prints its stack trace and returns 1.
			ISDKManager.INSTANCE.refresh(true, new NullProgressMonitor());
		} catch (ProvisionException e) {
			e.printStackTrace();
			return 1;
		}
		
		// Runs only when a version was named; listing below comes after, in the same run.
		if (!installSDKs.isEmpty() || !uninstallSDKs.isEmpty()) {
			IStatus status = doInstall();
			if (!status.isOK()) {
				System.err.println(status);
				return 1;
			}
		}
		
		if (listSDKs) {
			System.out.println("Location: " + ISDKUpdateLocationProvider.IRegistry.INSTANCE.getLocation());
			listSDKs();
		}

		if (listAll) {
			System.out.println("Location: " + ISDKUpdateLocationProvider.IRegistry.INSTANCE.getLocation());
			listAll();
		}

		return EXIT_OK;
	}


	/**
	 * If flush fails, a warning is printed and the run continues.
	 */
	private void acceptLicense() {
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("com.alrarix.tools.ide.sdk.installer.app");
		prefs.putBoolean(LICENSE_ACCEPTED, true);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			System.err.println("Warning: License acceptance could not be saved.");
			System.err.println(e.getLocalizedMessage());
		}
	}
	
	private boolean licenseAccepted() {
		if (System.getProperty(LICENSE_REQUIRED) != null) {
			IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("com.alrarix.tools.ide.sdk.installer.app");
			return prefs.getBoolean(LICENSE_ACCEPTED, false);
		}
		return true;
	}
	
	/**
	 * Returns null when the bundle has no license.txt entry; otherwise FileLocator.toFileURL turns
	 * the bundle URL into a file: URL so it can be opened as a File.
	 */
	private File getLicenseFile() throws Exception {
		URL licenseBundleUrl = Activator.getDefault().getBundle().getEntry("license.txt");
		if (licenseBundleUrl == null) {
			return null;
		}

		return new File(FileLocator.toFileURL(licenseBundleUrl).toURI());
	}


	/**
	 * Prints baselines in ascending version order, marking each as installed or installed and
	 * locked.
	 */
	private void listSDKs() {
		List<InstallableSDKWrapper> apiBaselines = new ArrayList<InstallableSDKWrapper>(APIBaselineHelper.buildBaselines());
		Collections.sort(apiBaselines, new Comparator<InstallableSDKWrapper>() {
			
			@Override
			public int compare(InstallableSDKWrapper o1, InstallableSDKWrapper o2) {
				return o1.getVersion().compareTo(o2.getVersion());
			}
		});
		System.out.println("Available SDKs:");
		for (InstallableSDKWrapper apiLevel : apiBaselines) {
			StringBuilder out = new StringBuilder(apiLevel.getVersion() + " - " + apiLevel.getName());
			// Installation status is taken from the first component of each baseline only.
			IInstallableSdkComponent sdk = apiLevel.getAllSdkComponents().get(0);
			if (sdk.isInstalled()){
				out.append(" (installed");
				// canUninstall false adds ", locked" inside the parentheses.
				if (sdk.canUninstall()) {
					out.append(")");
				} else {
					out.append(", locked)");
				}
			}
			System.out.println(out);
		}
	}

	/**
	 * Groups available components of the selected types by version and prints one line per
	 * version, listing each type found.
	 */
	private void listAll() {
		Map<ExtendedVersion, Map<Type, IInstallableSdkComponent>> components = new HashMap<ExtendedVersion, Map<Type,IInstallableSdkComponent>>();
		Collection<IInstallableSdkComponent> availableSDKs = ISDKManager.INSTANCE.getAvailableSDKs();
		for (IInstallableSdkComponent sdk : availableSDKs) {
			Type type = sdk.getType();
			if (types.contains(type)) {
				ExtendedVersion version = sdk.getVersion();
				Map<Type, IInstallableSdkComponent> sdkComps = components.get(version);
				if (sdkComps == null) {
					sdkComps = new HashMap<Type, IInstallableSdkComponent>();
					components.put(version, sdkComps);
				}
				// Keeps one component per type and version; a later component with the same
				// version and type replaces the earlier one.
				sdkComps.put(sdk.getType(), sdk);
			}
		}
		List<ExtendedVersion> versions = new ArrayList<ExtendedVersion>(components.keySet());
		Collections.sort(versions, new Comparator<ExtendedVersion>() {

			@Override
			public int compare(ExtendedVersion o1, ExtendedVersion o2) {
				return o1.compareTo(o2);
			}
		});
		for (ExtendedVersion version : versions) {
			// Each inner map holds at least one entry because it is created only when a component
			// is put, so the first next() always succeeds; the order of types follows HashMap
			// iteration.
			Iterator<IInstallableSdkComponent> i = components.get(version).values().iterator();
			IInstallableSdkComponent comp = i.next();
			System.out.print(version + " - " + comp.getName() + " (" + comp.getType());
			while(i.hasNext()) {
				comp = i.next();
				System.out.print(", " + comp.getType());
			}
			System.out.println(")");
		}
	}

	/**
	 * Installs and uninstalls the requested SDK components of the selected
	 * types, reporting progress on the console.
	 */
	private IStatus doInstall() {
		// Selects components whose version was requested and whose type is in types; for example,
		// --install V --simulator picks only the SIMULATOR components of V. A version with no
		// match adds nothing and prints nothing.
		Collection<IInstallableSdkComponent> availableSDKs = ISDKManager.INSTANCE.getAvailableSDKs();
		List<IInstallableSdkComponent> toInstall = new ArrayList<IInstallableSdkComponent>();
		for (IInstallableSdkComponent sdk : availableSDKs) {
			if (installSDKs.contains(sdk.getVersion()) && types.contains(sdk.getType())) {
				toInstall.add(sdk);
				System.out.println("Installing " + sdk.getVersion() + " " + sdk.getType());
			}
		}
		
		// Uninstall candidates come from installed components only, so naming a version that is
		// not installed removes nothing.
		Collection<IInstallableSdkComponent> installedSDKs = ISDKManager.INSTANCE.getInstalledSDKs();
		List<IInstallableSdkComponent> toUninstall = new ArrayList<IInstallableSdkComponent>();
		for (IInstallableSdkComponent sdk : installedSDKs) {
			if (uninstallSDKs.contains(sdk.getVersion()) && types.contains(sdk.getType())) {
				toUninstall.add(sdk);
				System.out.println("Uninstalling " + sdk.getVersion() + " " + sdk.getType());
			}
		}
		
		IProgressMonitor myMonitor = new IProgressMonitor() {
			
			@Override
			public void worked(int work) {
			}
					
			@Override
			public void subTask(String name) {
				// Empty names, names ending in "remaining." and names starting with "Discovering"
				// are dropped; every other name is printed on its own line.
				if (name.length() == 0) {
					return;
				}
				if (name.endsWith("remaining.")) {
					return;
				}
				if (name.startsWith("Discovering")) {
					return;
				}
				// Keeps text up to the first ')': "Fetching a (12 kB) more" prints "Fetching a (12
				// kB)". With no ')', indexOf gives -1 and an empty line is printed.
				if (name.startsWith("Fetching")) {
					int i = name.indexOf(')');
					name = name.substring(0, i+1);
				}
				System.out.println(name);
			}
			
			@Override
			public void setTaskName(String name) {
			}
			
			@Override
			public void setCanceled(boolean value) {	
			}
			
			@Override
			public boolean isCanceled() {
				// Always false, so cancellation is never requested through this monitor.
				return false;
			}
			
			@Override
			public void internalWorked(double work) {
			}
			
			@Override
			public void done() {
				// Prints once for each call to done.
				System.out.println("Done.");
			}
			
			@Override
			public void beginTask(String name, int totalWork) {
			}
		};
		// Both lists may be empty when nothing matched; the same monitor receives all progress
		// reports.
		return ISDKManager.INSTANCE.runUpdate(toInstall, Collections.<IInstallableSdkComponent>emptyList(), toUninstall, true, null, myMonitor);
	}

	/**
	 * start does all its work before returning, so nothing is left to stop.
	 */
	@Override
	public void stop() {
	}

}
