package com.alrarix.tools.ide.core;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.core.QnxConfig.InstallProblem;
import com.alrarix.tools.ide.utils.EnvironmentReader;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.utils.target.IVariant;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetCPU.CPUVariant;
import com.alrarix.tools.ide.utils.target.TargetCPU.Variant;
import com.alrarix.tools.utils.ExtendedVersion;
import com.alrarix.tools.utils.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Main plugin class for <code>com.alrarix.tools.ide.core</code>
 */
public class QNXIdePlugin extends Plugin {

	/** The plug-in's identifier. */
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.core"; //$NON-NLS-1$

	/** Preference key for the current install setting. */
	public static final String CURRENT_INSTALL_PREF = "QNX_CURRENT_INSTALL"; //$NON-NLS-1$

	
	/** A partial environment key. */
	public static final String ENV_PATH = "PATH"; //$NON-NLS-1$
	
	/** A partial environment key. */
	public static final String ENV_LD_LIBRARY_PATH = "LD_LIBRARY_PATH"; //$NON-NLS-1$
	
	/** A partial environment key. */
	public static final String ENV_DYLD_LIBRARY_PATH = "DYLD_LIBRARY_PATH"; //$NON-NLS-1$
	
	/** A partial environment key. */
	public static final String ENV_LD_BIND_NOW = "LD_BIND_NOW"; //$NON-NLS-1$
	
	/** A partial environment key. */
	public static final String ENV_QNX_HOST = "QNX_HOST"; //$NON-NLS-1$
	
	/** A partial environment key. */
	public static final String ENV_QNX_TARGET = "QNX_TARGET"; //$NON-NLS-1$
	
	/** A partial environment key. */
	public static final String ENV_LINUX_TARGET = "LINUX_TARGET"; //$NON-NLS-1$
	
	/** The Make flags environment key. */
	public static final String ENV_MAKEFLAGS = "MAKEFLAGS"; //$NON-NLS-1$
	
	/** The location of the configuration files. */
	public static final String ENV_QNX_CONFIGURATION = "QNX_CONFIGURATION"; //$NON-NLS-1$

	public static final String DROPINS_DIRECTORY = "dropins"; //$NON-NLS-1$
	
	/** Prefix for PDE 'link' files stored in the dropins area. */
	public static final String LINK_FILE_PREFIX = "com.alrarix.tools.ide.doc.qnx.momentics"; //$NON-NLS-1$
	
	/** Postfix for PDE 'link' files stored in the dropins area. */
	public static final String LINK_FILE_SUBFIX = ".link"; //$NON-NLS-1$

	
	// The shared instance.
	private static QNXIdePlugin plugin;
	
	/** The QNX configuration. */
	private static QnxConfig qnxConfig;

	/** The default current install. */
	private static InstallData defaultInstall;

	/** The cached current install. */
	private static InstallData currentInstall;
	
	/** A list of registered listeners. */
	private static final ListenerList listeners = new ListenerList();
	
	/**
	 * The constructor.
	 */
	public QNXIdePlugin() {
		super();
		// getDefault and the logging helpers read this field, so before construction they see
		// null.
		plugin = this;
	}


	/**
	 * Returns the shared instance.
	 */
	public static QNXIdePlugin getDefault() {
		return plugin;
	}


	// 
	//--- Public API
	//

	// Decides from the OS reported by the platform
	private static boolean runningOnWindows() {
		final String os = Platform.getOS();
		// The platform reports Windows as "win32".
		if (os != null && os.equals("win32")) {
			return true;
		}
		return false;
	}

	private static String[] getBinPaths(final IProject project) {
		return ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getBinPaths();
	}

	/**
	 * Returns the full path to a specified binary. The binary name is looked up in the
	 * bin paths of the SDK below the QNX host directory; the first existing file wins.
	 * On a Windows platform, an <code>exe</code> extension will be added to the binary
	 * name if it has neither an <code>exe</code> nor a <code>bat</code> extension.
	 *
	 * @param project 	the associated project
	 * @param name		the name of the binary (i.e. qcc)
	 *
	 * @return the path for the binary
	 * @throws FileNotFoundException if the binary cannot be found in the bin paths
	 */
	public static String getBinaryFullpath(final IProject project, String name) throws FileNotFoundException {
		// On Windows, a name without a .exe or .bat extension (checked case-insensitively) gets
		// .exe. For example, qcc becomes qcc.exe, while make.BAT stays as it is.
		if (runningOnWindows()) {
			IPath path = new Path(name);
			String ext = path.getFileExtension();
			if (ext == null ||
				(!(ext.equalsIgnoreCase("bat") || ext.equalsIgnoreCase("exe") )) ){ //$NON-NLS-1$ //$NON-NLS-2$
				
				path = path.addFileExtension("exe"); //$NON-NLS-1$
				name = path.toString();
			}
		}
		
		final String[] binPaths = getBinPaths(project);
		// Bin paths are searched in the order the SDK lists them, each below the host path. The
		// first existing regular file wins, so a directory of that name is skipped.
		for (int i = 0; i < binPaths.length; i++) {
			IPath path = getQnxHostPath(project).append(binPaths[i]);
			path = path.append(name);
			File f = path.toFile();
			if (f.exists() && f.isFile()) {
				return path.toOSString();
			}
		}
		throw new FileNotFoundException("Unable to build path to " + name);
	}
	
	/**
	 * Returns the version of the SDK as a dot-separated string.
	 * 
	 * @param project the associated project
	 * @return the SDK release
	 */
	public static String getQnxVersion(IProject project) {
		return ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getVersion();
	}
	
	public static String getQnxHost(IProject project) {
		return getQnxHostPath(project).toString();
	}
	
	public static IPath getQnxHostPath(IProject project) {
		return ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getHostPath();
	}
	
	public static String getQnxTarget(IProject project) {
		return getQnxTargetPath(project).toString();
	}
	
	public static IPath getQnxTargetPath(IProject project) {
		return ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getTargetPath();
	}

	public static IRuntimeDescriptor getQnxRuntimeDescriptor(String version) {
	    return IRuntimeDescriptor.IRuntimeRegistry.INSTANCE.getRuntime(ExtendedVersion.parseString(version));		
	}
	
	public static IRuntimeDescriptor getQnxCurrentRuntimeDescriptor() {
        return IRuntimeDescriptor.IRuntimeRegistry.INSTANCE.getCurrentRuntime();
    }

	/**
	 * @param project The project whose target path is used when there is no current runtime
	 * @return Path of the current runtime, or the QNX target path of the project if there is none
	 */
	public static IPath getQnxCurrentRuntimePath(IProject project) {
	    IRuntimeDescriptor desc = null;        
        desc = IRuntimeDescriptor.IRuntimeRegistry.INSTANCE.getCurrentRuntime();
        if (desc != null) {
            return desc.getRuntimePath();
        }
        // Without a current runtime, the project's QNX target path is returned.
        return getQnxTargetPath(project);
	}
	
	public static void setQnxCurrentRuntime(String version) {
	    IRuntimeDescriptor.IRuntimeRegistry.INSTANCE.setCurrentRuntime(getQnxRuntimeDescriptor(version));
	}
	
	public static List<String> getDefaultTargetLibPath(IProject project) {
		return ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getTargetLibPaths(project);
	}
	
	/**
	 * Returns the set of all supported target platforms, as reported by the compiler info
	 * of the project's host tools. The x86 little endian platform is always included.
	 * 
	 * @param project The associated project
	 * @return A set of target CPU platforms
	 */
	public static Set<Variant> getSupportedTargetPlatforms(IProject project) {
		ImmutableSet.Builder<Variant> result = ImmutableSet.builder();
		
		try {
			ICompilerInfoProvider provider = CompilerInfoProvider.getCompInfoProvider(getQnxHost(project));
	    	Set<String> cpus = Sets.newHashSet(provider.getCPUs());
			

			// discover the supported platforms
			for (TargetCPU cpu : TargetCPU.values()) {
				// x86 is always offered as little endian, whatever the compiler lists. CPUs
				// reported as null are never offered.
				if (cpu == TargetCPU.X86) {
					result.add(cpu.le());
				} else if (!cpu.isNull() && cpus.contains(cpu.key())) {
					collectSupportedVariants(result, provider, cpu, project);
				}
			}
		} catch (CompInfoException e) {
			// On failure the result falls back to x86 little endian. The set builder ignores the
			// duplicate if x86 was already added.
			QNXIdePlugin.error("Failed to determine supported target platforms", e);
			// default to x86
			result.add(TargetCPU.X86.le());
		}

		return result.build();
	}
	
	/**
	 * Returns the set of all supported variants for the specified CPU.
	 * 
	 * @param cpu A target CPU; cannot be <code>null</code>
	 * @param project The associated project
	 * @return A set of variants for the specified target-platform
	 * @see TargetCPU#variants()
	 */
	public static Set<Variant> getSupportedVariants(TargetCPU cpu, IProject project) {
		ImmutableSet.Builder<Variant> result = ImmutableSet.builder();
		
		try {
			ICompilerInfoProvider provider = CompilerInfoProvider.getCompInfoProvider(getQnxHost(project));
			// discover the supported variants
			collectSupportedVariants(result, provider, cpu, project);
		} catch (CompInfoException e) {
			QNXIdePlugin.error("Failed to determine supported target CPU variants", e);
			// default to x86
			if (cpu == TargetCPU.X86) {
				result.add(cpu.le());
			}
		}
		
		return result.build();
	}
	
	/**
	 * Adds the supported target-platform variants for the specified target CPU to the
	 * supplied set.
	 * 
	 * @param result A non-<code>null</code> set builder
	 * @param provider A non-null compiler info provider
	 * @param cpu A non <code>null</code> target CPU
	 * @param project The associated project
	 * @see #getSupportedVariants(TargetCPU, IProject)
	 * @see #getSupportedTargetPlatforms(IProject)
	 */
	private static void collectSupportedVariants(ImmutableSet.Builder<Variant> result, ICompilerInfoProvider provider, TargetCPU cpu, IProject project) {
		Set<String> cpus = Sets.newHashSet(provider.getCPUs());
		// get the list of supported CPUs for the TargetCPU architecture
		if (cpu == TargetCPU.X86) {
			result.add(cpu.le());
		} else if (cpu.isNull() || !cpus.contains(cpu.key())) {
			return;
		} else {
			// the arch has been found in the list
			Set<String> endians = Sets.newHashSet(provider.getEndians(cpu.key()));
			// add the variants that are supported by the compiler
			Set<String[]> variantArrays = Sets.newHashSet(provider.getVariants(cpu.key()));
			Set<Set<String>> variants = Sets.newHashSet();
			for (String[] next : variantArrays) {
				variants.add(Sets.newHashSet(next));
			}

			for (Variant next : cpu.variants()) {
				// Variants whose endianness the compiler does not report are dropped before the
				// variant sets are compared.
				if (endians.contains(next.endian().key())) {
					Set<CPUVariant> cpuVariants = Sets.newEnumSet(
							Iterables.filter(next.variants(), CPUVariant.class), 
							CPUVariant.class);
					// When the compiler lists no variants for the architecture, only the plain
					// variant with no CPU variants is accepted.
					if (variants.isEmpty() && cpuVariants.isEmpty()) {
						result.add(next);
					} else {
						// does the set of target-platform variants match this
						// compiler info set?
						Set<String> myVariants = Sets.newHashSet(
								Iterables.transform(cpuVariants, IVariant.VARIANT_KEY_FUNCTION));
						if (variants.contains(myVariants)) {
							result.add(next);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the set of all available target CPU architectures, always including x86.
	 * 
	 * @param project The associated project
	 * @return A set of all available target CPU architectures; not null
	 */
	public static Set<TargetCPU> getSupportedTargetCPUs(IProject project) {
		ImmutableSet.Builder<TargetCPU> result = ImmutableSet.builder();
		
		try {
			ICompilerInfoProvider provider = CompilerInfoProvider.getCompInfoProvider(getQnxHost(project));
			Set<String> cpus = Sets.newHashSet(provider.getCPUs());
			// discover the supported platforms

			for (TargetCPU cpu : TargetCPU.values()) {
				if (cpu == TargetCPU.X86) {
					result.add(cpu);
				} else if (!cpu.isNull() && cpus.contains(cpu.key())) {
					result.add(cpu);
				}
			}
		} catch (CompInfoException e) {
			QNXIdePlugin.error("Failed to determine supported target CPUs", e);
			// default to x86
			result.add(TargetCPU.X86);
		}

		return result.build();
	}
	
	/**
	 * Returns the version of the SDP installation in the form of an {@link Version}
	 * object.
	 *
	 * @return An <code>Version</code> object containing this information
	 *         or {@link Version#emptyVersion} if version information is not available
	 */
	public static Version getSDPVersion(IProject project) {
		String version = ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getVersion();
		Version result = Version.emptyVersion;
		// An SDK that reports no version or "<unknown>" (in any case) yields emptyVersion. A
		// malformed version string is logged and also yields emptyVersion.
		if (version != null && (!"<unknown>".equalsIgnoreCase(version))) {
			try {
				result = new Version(version);
			} catch (IllegalArgumentException e) {
				log(new Status(IStatus.ERROR, getUniqueIdentifier(), "Invalid SDK install version", e));
			}
		}
		return result;
	}			

	public static String getLinuxTarget(IProject project) {
		return getLinuxTargetPath(project).toString();
	}
	
	public static IPath getLinuxTargetPath(IProject project) {
		final InstallData install = getCurrentInstall(project);
		// With no current install, the Linux target comes from LINUX_TARGET, falling back to the
		// root directory.
		if (install == null) {
			String target = EnvironmentReader.get(ENV_LINUX_TARGET);
			if (target == null) {
				target = "/"; //$NON-NLS-1$
			}
			return new Path(target);
		}
		return new Path(install.getLinuxTargetDir());
	}
	
	public static String getMakeflags(IProject project) {
		return ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getMakeflags();
	}
	
	public static String getSpawnPathEnv(final IProject project) {
		return ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getSpawnPathEnv();
	}
	
	public static String getSpawnLibpathEnv(final IProject project) {
		return ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getSpawnLibpathEnv();
	}
	
	public static String getLibPathEnvName() {
		// No project is passed, so the name comes from the SDK chosen without project settings.
		return ISDKDescriptor.IRegistry.INSTANCE.getSDK(null).getLibPathEnvName();
	}
	
	public static String[] getSpawnEnvironment(final IProject project) {
		final Map<String, String> map = getSpawnEnvironmentMap(project);
		final List<String> result = Lists.newArrayListWithCapacity(map.size());
        // Each entry becomes KEY=value, the form used for process environments. The order follows
        // the map's iteration order.
        for (Entry<String, String> entry : map.entrySet()) {
        	final StringBuilder b = new StringBuilder();
        	b.append(entry.getKey());
        	b.append("=");
        	b.append(entry.getValue());
			result.add(b.toString());
		}
		return result.toArray(new String[result.size()]);
	}
	
	public static Map<String, String> getRequiredQNXEnvironment(final IProject project) {
		return ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getRequiredQNXEnvironment();
	}
	
	public static Map<String, String> getSpawnEnvironmentMap(final IProject project) {
		return ISDKDescriptor.IRegistry.INSTANCE.getSDK(project).getSpawnEnvironmentMap();
	}

	
	private static Object mutex = new Object();
	private static Thread initThread;
	private static boolean initialized;
		
	
	@SuppressWarnings("unchecked")
	private static void initializeInstallInfo() {
		// Guards one-time loading of the install data. The lock is held only to claim the load or
		// wait for it. The loading itself runs outside the lock, and callers on other threads
		// block in the wait loop below until it finishes.
		synchronized (mutex) {
			// A call made by the loading thread itself, for example from code reached through
			// initSDKs or the installer, returns at once with whatever fields are set so far
			// instead of waiting on itself forever.
			if (initThread == Thread.currentThread()) {
				return; // reentrant call
			}
			
			while (initThread != null) {
				try {mutex.wait();} catch (InterruptedException e) {/* NOOP */}
			}
			
			// This is set after the first attempt even if that attempt failed, so loading is never
			// retried while the process runs.
			if (initialized) {
				return;
			}			
						
			initThread = Thread.currentThread();
			
			try {
				// If the configuration cannot be read, qnxConfig and defaultInstall stay null, and
				// the later finally block falls back to the SDK installer.
				qnxConfig = new QnxConfig();
			} catch (IOException e) {
				log(e);
				qnxConfig = null;
				defaultInstall = null;
			}
		}
		
		try {
			try {
				// SDK providers get the configuration before any install is read, so descriptors
				// exist before a default install is chosen.
				ISDKDescriptor.IRegistry.INSTANCE.initSDKs(qnxConfig);
				
				final List<QnxConfig.InstallData> installs = qnxConfig != null ? qnxConfig.getInstalls() : null;
				// Returning here still runs both finally blocks: the installer fallback and the
				// release of waiting threads.
				if (installs == null) {
					return;
				}
							
				if (!installs.isEmpty()) {
					// The first install is the default unless some install has a host directory
					// exactly equal to QNX_HOST. The check is plain string equality, so a
					// different separator or a trailing slash does not match.
					defaultInstall = installs.get(0);
		
					// the default install should match QNX_HOST
					final String host = EnvironmentReader.get(ENV_QNX_HOST);
					if (host != null) {
						for (QnxConfig.InstallData next : installs) {
							if (host.equals(next.getHostDir())) {
								//look for the install matching $QNX_HOST as default
								defaultInstall = next;
								break;
							}
						}
					}
				}
				
				// we have a default install, so initialize the current install based
				// on the preferences store
				currentInstall = defaultInstall;
		
				// The stored install name is read only once the plugin instance exists. Until then
				// the current install stays the default.
				final QNXIdePlugin instance = QNXIdePlugin.getDefault();
				if (instance != null) {
					final String name = Platform.getPreferencesService().getString(
							PLUGIN_ID, CURRENT_INSTALL_PREF, "", null); //$NON-NLS-1$
					if (!StringUtil.isBlank(name)) {
						// This name selects an install built from the environment variables rather
						// than one from the configuration.
						if (name.equals("Use Environment Variables")) {
							currentInstall = qnxConfig.initFromEnvVars();
						} else {
							InstallData selectedInstall = null;
							for(final InstallData next : installs) {
								if (next.getName().equals(name)) {
									selectedInstall = next;
									break;
								}
							}
							if (selectedInstall != null) {
								currentInstall = selectedInstall;
							} else {
								// An unknown name keeps the default as current and is recorded as
								// a missing-install problem.
								qnxConfig.report(InstallProblem.missing(name));
							}
						}
					}
				}
			} catch (IOException e) {
				log(e);
				qnxConfig = null;
				defaultInstall = null;
			} finally {				
				// This runs on every path out of the inner block, including the early return and
				// an IOException. If any of the three is still null, the registered SDK installer
				// is asked to install one.
				if (qnxConfig == null || defaultInstall == null || currentInstall == null) {
					initializeSDKInstall();
				}
			}
		} finally {
			synchronized (mutex) {
				// Clearing initThread and setting initialized happen together under the lock, so a
				// woken waiter sees the finished state and returns.
				initThread = null;
				initialized = true;
				mutex.notifyAll();
			}			
		}		
	}
	
	
	/**
	 * Returns the current QNX configuration.
	 * 
	 * @return The QNX configuration or <code>null</code> if one cannot be created.
	 */
	public static QnxConfig getQnxConfig() {
		initializeInstallInfo();
		return qnxConfig;
	}
		
	/**
	 * Returns a list containing the location of the QNX configuration directories to monitor.
	 * The list is extracted from the various SDK providers.
	 * 
	 * @return A non <code>null</code> list of distinct, non-<code>null</code> QNX
	 * 			configuration directories to monitor; may be empty.
	 */
	public static List<String> getQNXConfigDirs() {
		Iterable<ISDKDescriptor.IProvider> providers = ISDKDescriptor.IRegistry.INSTANCE.getSDKProviders();
		List<String> configDirs = new ArrayList<String>();
		for (Iterator<ISDKDescriptor.IProvider> iter = providers.iterator(); iter.hasNext();) {
			ISDKDescriptor.IProvider provider = iter.next();
			String configDir = provider.getQNXConfigurationLocation();
			// Null locations are dropped, and a repeated location is kept once, in provider order.
			if (configDir != null && !configDirs.contains(configDir)) {
				configDirs.add(configDir);
			}
		}
		return configDirs;
	}
	
	/**
	 * Returns the current install data or <code>null</code> if there is none.
	 * 
	 * @param project The project to properly reflect the contributions of all
	 *                the different sources: project specific setting, Eclipse  
	 *                preference store, environment variables, etc.; or
	 *                <code>null</code> if all contributing scopes should be honored.
	 *                
	 * @return The current install data or <code>null</code> if there is none
	 */
	public static InstallData getCurrentInstall(IProject project) {		
		initializeInstallInfo();
				
		// Without a project, the global current install is returned and no preference scope is
		// consulted.
		InstallData result = currentInstall; 
		if (project != null) {			
			// Lookup order is the project, then the workspace (instance), then the configuration,
			// then the defaults. The first non-blank name wins.
			IScopeContext[] lookup = {
					new ProjectScope(project),
					InstanceScope.INSTANCE, 
					ConfigurationScope.INSTANCE, 
					DefaultScope.INSTANCE
			};

			final String name = Platform.getPreferencesService().getString(
					PLUGIN_ID, 
					CURRENT_INSTALL_PREF, 
					"", //$NON-NLS-1$
					lookup);
			// A blank name in every scope means the global current install applies.
			if(!StringUtil.isBlank(name)) {
				InstallData install = null;
				// getInstallData may throw NoSuchElementException for an unknown name. That case
				// falls through with install null and is reported as missing.
				try {
					qnxConfig = getQnxConfig();
					install = qnxConfig != null ? getQnxConfig().getInstallData(name): null;
				} catch (NoSuchElementException e) {
					// reported as missing below
				}
				if (install != null) {						
					result = install;
					// A successful lookup clears earlier install problems recorded for this
					// project.
					qnxConfig.clearInstallProblems(project);
				} else if (qnxConfig != null) {
					qnxConfig.report(InstallProblem.missing(project, name));					
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * Returns <code>true</code> if an install target is in use for any project in the workspace.
	 *
	 * @param name The name of the target; assumes it is the case <code>name</code> is an 
	 * 			   existing target name
	 *
	 * @return <code>true</code> if other projects are using <code>name</code>; 
	 *         <code>false</code> otherwise
	 */
	public static boolean isInstallUsed(String name) { 
				
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			
		for (IProject next : projects) {
			InstallData install = getCurrentInstall(next);
			if (install != null && install.getName().equals(name)) {
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Returns whether the given project uses the default install, i.e. has no
	 * install of its own in the project scope.
	 *
	 * @param project The project to check; may be <code>null</code>
	 * @return <code>true</code> if the default install is to be used for this project;
	 *         <code>false</code> otherwise
	 */
	public static boolean isDefaultInstall(IProject project) {
		/*
		 * Check if that could be a default install setting
		 */
		boolean result = (project == null);
		// Only the project scope is checked. An install set in the workspace or configuration
		// scope still counts as default for the project.
		if (!result) {
			final String installRef = new ProjectScope(project).getNode(
					PLUGIN_ID).get(CURRENT_INSTALL_PREF, "");
			result = StringUtil.isBlank(installRef);
		}
		
		return result;
	}
		
	/**
	 * Sets the current install so that it merges values from the Eclipse
	 * preference store and environment variables
	 *
	 * @param project The project to use when resolving the install;
	 *                may be <code>null</code>
	 *
	 * @return always <code>false</code>
	 */
	public static boolean setCurrentInstallDefault(final IProject project) {		
		//last parameter is null, which triggers use and merge of Eclipse preferences and envars
		return setCurrentInstall(project, (QnxConfig.InstallData) null);
	}
	
	/**
	 * 
	 * @param install an new install object
	 * @return <code>true</code> if the link to the documentation has changed
	 * @throws IOException if
	 *             <ul>
	 *             <li>the the old 'link' file could not be deleted</li>
	 *             <li>a new 'link' file couldn't be created</li>
	 *             </ul>
	 */
	public static boolean setNewInstall(QnxConfig.InstallData install) throws IOException {
		// Install has changed or been added, so notify listeners
		notifyListeners(null, null, install, false);
		// The old install is passed as null, so listeners are always notified and no existing link
		// file is deleted.
		return addQNXDocExtension(null, install);
	}
	
	/**
	 * Notifies the install selection listeners with the current install, so that they
	 * can react to changes of the environment.
	 */
	public static void refreshInstalls() {		
		initializeInstallInfo();
		// refresh forces the notification even though the old and new install are the same object.
		notifyListeners(null, currentInstall, currentInstall, true);
	}	
	
	/**
	 * Changes the current install so that it uses that specified by <code>install</code>.
	 *
	 * @param project The project to use when resolving the install;
	 *                may be <code>null</code>
	 * @param install The new install data to use; may be <code>null</code> 
	 * 
	 * @return always <code>false</code>
	 */
	@SuppressWarnings("restriction")
	public static boolean setCurrentInstall(IProject project, InstallData install) {

		initializeInstallInfo();
		
		// The old install is read before any preference is written, so listeners receive the value
		// in effect before this call.
		InstallData oldInstall = getCurrentInstall(project);
		InstallData newInstall = install;
				
		try {
			if (install != null) {	
				IScopeContext scope;
				// Only a global change (no project) replaces the cached currentInstall. A project
				// change goes to the project scope and is picked up later by getCurrentInstall.
				if (project == null) {
					currentInstall = install;
					scope = InstanceScope.INSTANCE;
				}
				else {				
					scope = new ProjectScope(project);				
				}
				//store the the install in preferences
				IEclipsePreferences node = scope.getNode(PLUGIN_ID);		       			
				node.put(CURRENT_INSTALL_PREF, install.getName());
				// This is flushed at once so the choice survives a restart. A
				// BackingStoreException skips the listener notification and is only logged.
				node.flush();
			}
			// install may be null to indicate use of Eclipse preferences and environment variables for config 
			else if (project != null) {
				//install is in proj scope. remove from project scope
				//uses merge of workspace prefs and env vars for config	        
				IEclipsePreferences node = new ProjectScope(project).getNode(PLUGIN_ID);		       
				// Removing the project entry makes the project fall back to the other scopes. The
				// install reported to listeners is then the global one.
				node.remove(CURRENT_INSTALL_PREF);
				node.flush();
				newInstall = getCurrentInstall(null);
			}
			
			notifyListeners(project, oldInstall, newInstall, false);
		} catch (BackingStoreException e) {
			log(e);
		}
		
		// Install problems for the project are cleared even when storing the preference failed.
		if (qnxConfig != null) {
			qnxConfig.clearInstallProblems(project);
		}
		
		// The documentation link file follows only the global install. It is rewritten from the
		// old install to the cached currentInstall.
		if (project == null) {
			try {
				// Save link file info for doc plugin
				addQNXDocExtension(oldInstall, currentInstall);
			} catch (IOException e) {
				log(e);
			}
		}
		return false;
	}
	
	/**
	 * Adds the doc plugin extension (point) to let the doc plugin know which doc to load.
	 * @param oldInstall by using two install object, we can figure out if an change has happened
	 * @param newInstall
	 * @return <code>true</code> if a real link file modification was generated
	 * @throws IOException if 
	 * 			<ul>
	 * 			<li>the old 'link' file couldn't be deleted</li>
	 * 			<li>a new 'link' file couldn't be created</li>
	 * 			</ul>
	 */
	public static boolean addQNXDocExtension(InstallData oldInstall, InstallData newInstall) throws IOException {
		String oldVersion = null;
		if (oldInstall != null) {
			oldVersion = oldInstall.getVersion();
		}
		String newVersion = null;
		if (newInstall != null) {
			newVersion = newInstall.getVersion();
		}
		// Installs with equal versions, including both null, share one link file. Nothing is
		// touched even if the installs themselves differ.
		if (Objects.equal(oldVersion, newVersion)) {
			// No need to change the link file. It won't change anything
			return false;
		}
		if (oldInstall != null) {
			// The file name carries the install version. For example, version 6.5.0 gives
			// com.alrarix.tools.ide.doc.qnx.momentics.6.5.0.link in the dropins folder of the Eclipse
			// install location.
			final File oldDocLinkFile = new File(Platform.getInstallLocation().getURL().getPath() + File.separator + DROPINS_DIRECTORY + File.separator + LINK_FILE_PREFIX + "." + oldVersion + LINK_FILE_SUBFIX);
			if (oldDocLinkFile.exists()) {
				// The old link file is removed before the new one is written. If deletion fails
				// the method throws, and no new link is created.
				boolean success = oldDocLinkFile.delete();
				if (!success) {
					throw new IOException("Couldn't not delete old doc link file " + oldDocLinkFile); //$NON-NLS-1$
				}
			}
		}
		if (newInstall != null) {
			final File newDocLinkFile = new File(Platform.getInstallLocation().getURL().getPath() + File.separator + DROPINS_DIRECTORY + File.separator + LINK_FILE_PREFIX + "." + newVersion + LINK_FILE_SUBFIX);
			File docLinkParentFolder = newDocLinkFile.getParentFile();
			if (!docLinkParentFolder.exists()) {
				// mkdir creates only the dropins folder itself, so the install location above it
				// must already exist.
				newDocLinkFile.getParentFile().mkdir(); // Create the dropins directory If needed
			}
			// createNewFile leaves an existing file in place. The existence check treats both
			// cases as success, and the content is overwritten below.
			newDocLinkFile.createNewFile();
			if (newDocLinkFile.exists()) {
				Properties p = new Properties();
				File newDocDir = new File(newInstall.getTargetDir() + "/usr/help"); //$NON-NLS-1$
				// The link points at the usr/help folder below the install's target directory. For
				// example, target /opt/qnx/target/qnx6 gives /opt/qnx/target/qnx6/usr/help.
				p.setProperty("path", newDocDir.getPath()); //$NON-NLS-1$
				OutputStream os  = new FileOutputStream(newDocLinkFile);
				try {
					p.store(os, "Generated file. Do not modify it."); //$NON-NLS-1$
				} finally {
					os.close();
				}
				return true;
			}
			else {
				throw new IOException("Couldn't not create new doc link file " + newDocLinkFile);
			}
		}
		return false;
	}
	
	/**
	 * Changes the current install so that it uses that specified by <code>name</code>.
	 *
	 * @param project The project to use when resolving the install;
	 *                may be <code>null</code>
	 * @param name The name of the new install data to use
	 *
	 * @return always <code>false</code>
	 */
	public static boolean setCurrentInstall(IProject project, String name) {
		final QnxConfig config = getQnxConfig();
		return config != null && setCurrentInstall(project, config.getInstallData(name));
	}
	
	/** 
	 * Returns the default install data or <code>null</code> if it could not be established.
	 * 
	 * @return  The default install data 
	 */
	public static InstallData getDefaultInstall() {
		initializeInstallInfo();
		return defaultInstall;
	}
	
	
	/**
	 * Logs the specified throwable.
	 * 
	 * @param t The throwable to be logged
	 */
	public static void log(Throwable t) {
		// Reflection wraps the real failure, so the target exception is what gets logged.
		if (t instanceof InvocationTargetException) {
			t = ((InvocationTargetException)t).getTargetException();
		}
		
		IStatus status = null;
		// A CoreException already carries a status, which is logged unchanged.
		if (t instanceof CoreException) {
			status = ((CoreException)t).getStatus();	
		} else {
			status = new Status(
					IStatus.ERROR, 
					getUniqueIdentifier(), 
					IStatus.OK, 
					t.getMessage() != null ? t.getMessage() : t.toString(), t); 
		}
		log(status);	
	}

	/**
	 * Supplies an error message to the log.
	 * 
	 * @param msg The message to log (cannot be <code>null</code>).
	 * @param exception A throwable instance that initiated the exception (may be <code>null</code>).
	 */
	public static void error(String msg, Throwable exception) {
		log(IStatus.ERROR, msg, exception);
	}

	/**
	 * Supplies a warning message to the log.
	 * 
	 * @param msg The message to log (cannot be <code>null</code>).
	 * @param exception A throwable instance that initiated the exception (may be <code>null</code>).
	 */
	public static void warning(String msg, Throwable exception) {
		log(IStatus.WARNING, msg, exception);
	}
	public static void log(int severity, String message, Throwable exception) {
		if (exception instanceof InvocationTargetException) {
			exception = ((InvocationTargetException)exception).getTargetException();
		}
		
		// With no message, the exception's localized message is used, and "(no message)" if that
		// is null too.
		if (message == null) {
			message = exception.getLocalizedMessage();
			if (message == null) {
				message = "(no message)"; //$NON-NLS-1$
			}
		}
		
		IStatus status;
		// For a CoreException the severity argument is not passed on. Its status becomes the only
		// child of a MultiStatus that carries the message.
		if (exception instanceof CoreException) {
			status = new MultiStatus(
						getUniqueIdentifier(),
						0,
						new IStatus[] {((CoreException)exception).getStatus()},
						message,
						null);
		} else {
			status = new Status(
					severity,
					getUniqueIdentifier(),
					IStatus.OK, 
					message, 
					exception);
		}
		log(status);	
	}	
	
	/**
	 * Returns the unique identifier for the plugin.
	 * 
	 * @return The unique identifier for the plugin
	 */
	public static String getUniqueIdentifier() {
		// This depends on the shared instance set in the constructor, so every logging helper
		// needs the plugin to have been created.
		return getDefault().getBundle().getSymbolicName();
	}
	
	/**
	 * Logs the supplied status
	 * 
	 * @param status An {@link IStatus} object describing the event
	 */
	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	/**
	 * Supplies an error message to the Error Log View.
	 * 
	 * @param msg The message to log
	 */
	public static void logErrorMessage(String msg) {
		log(new Status(
				IStatus.ERROR,
				getUniqueIdentifier(),
				IStatus.ERROR,
				msg,
				null));		
	}


	//
	//--- Private API
	//

	private static void initializeSDKInstall() {
		ISDKInstaller.IRegistry.INSTANCE.getSDKInstaller().installSDK();
	}
	
	
	public static class SDPSDKInstallerProvider implements ISDKInstaller.IProvider {
		private SDPSDKInstaller sdpSdkInstaller;
		
		@Override
		public ISDKInstaller getSDKInstaller() {
			// The installer is created on first request and reused afterwards.
			if (sdpSdkInstaller == null) {
				sdpSdkInstaller = new SDPSDKInstaller();
			}			
			return sdpSdkInstaller;
		}		
	}
	
	
	/**
	 * Provides SDK descriptors for the installs of the QNX configuration.
	 */
	public static class SDPSDKProvider implements ISDKDescriptor.IProvider {

		@Override
		public void init(QnxConfig qnxConfig) {
			// Do nothing here
		}

		@Override
		public ISDKDescriptor getSDKDescriptor(IProject project) {
			// The descriptor wraps whatever getCurrentInstall returns for the project, which may
			// be null.
			return new InstallDataDescriptor(QNXIdePlugin.getCurrentInstall(project));
		}
		
		@Override
		public Iterable<ISDKDescriptor> getSDKDescriptors() {
			ImmutableList.Builder<ISDKDescriptor> result = ImmutableList.builder();
			List<InstallData> installs = QNXIdePlugin.getQnxConfig().getInstalls();
			// A configuration without installs yields an empty list.
			if (installs != null) {
				for (InstallData next : installs) {
					result.add(new InstallDataDescriptor(next));
				}
			}
			return result.build();
		}

		@Override
		public String getQNXConfigurationLocation() {
			return EnvironmentReader.get(QNXIdePlugin.ENV_QNX_CONFIGURATION);
		}
	}
	
    public static boolean isHeadless() {
        boolean result = false;
        final Bundle ui = Platform.getBundle("org.eclipse.ui"); //$NON-NLS-1$
        if (ui == null) {
            // no org.eclipse.ui, probably running in headless mode
            result = true;
        } else {
            final int state = ui.getState();
            // Only the starting, active and stopping states count as a live UI bundle. Any other
            // state is treated as headless.
            if ((state & (Bundle.STARTING | Bundle.ACTIVE | Bundle.STOPPING)) == 0) {
                // we are running in headless mode
                result = true;
            } else {
                try {
                    // The workbench is queried by reflection, so this plugin needs no compile-time
                    // dependency on the UI bundle.
                    final Class<?> platformUI = ui.loadClass("org.eclipse.ui.PlatformUI"); //$NON-NLS-1$
                    if (platformUI != null) {
                        final Method m = platformUI.getDeclaredMethod("isWorkbenchRunning"); //$NON-NLS-1$
                        if (m != null) {
                            result = !((Boolean) m.invoke(null)).booleanValue();
                        }
                    }
                } catch (Exception e) {
                    // the workbench state cannot be determined; assume headless
                    result = true;
                }
            }
        }
        
        return result;
    }

    /**
     * Returns <code>true</code> when the IDE runs as an internal build, requested by setting
     * QNX_INTERNAL or QNX_INTERNAL_DEV to 1.
     */
    public static boolean isInternalBuild() {
        return "1".equals(EnvironmentReader.get("QNX_INTERNAL")) //$NON-NLS-1$ //$NON-NLS-2$
                || "1".equals(EnvironmentReader.get("QNX_INTERNAL_DEV")); //$NON-NLS-1$ //$NON-NLS-2$
    }
	
	public void addInstallSelectionListener(IInstallSelectionListener listener) {
		// The listener list is static, so every plugin instance shares it.
		listeners.add(listener);
	}

	public void removeInstallSelectionListener(IInstallSelectionListener listener) {
		listeners.remove(listener);
	}

	// Alerts all listeners that the install has changed; for a global change also
	// the projects that use the default install
	private static void notifyListeners(IProject project, InstallData oldInstall, InstallData newInstall, boolean refresh) {

		// Nothing is sent when the install did not change, unless refresh forces it. A null old
		// install always notifies.
		if (oldInstall != null && Objects.equal(oldInstall, newInstall) && !refresh) {
			// Current install didn't change for the selected project. Nothing to do.
			return;
		}
		
		InstallSelectionEvent event;			
		event = new InstallSelectionEvent(project, oldInstall, newInstall);
		// getListeners returns an array snapshot, so adding or removing listeners during the loop
		// does not affect this round.
		Object[] listeners = QNXIdePlugin.listeners.getListeners();
		for (Object next : listeners) {
			((IInstallSelectionListener)next).installSelectionChanged(event);
		}
	
		// A global change also reaches every project without a project-scope install, as its own
		// event for that project. Those calls pass a project, so the recursion stops after one
		// level.
		if (project == null) {
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

			for (IProject next : projects) {
				if (isDefaultInstall(next)) {
					notifyListeners(next, oldInstall, newInstall, refresh);
				}			
			}			
		}
	}

	public static class RuntimeProvider implements IRuntimeDescriptor.IProvider {
	    
	    private String installBasePath = null;  
	    public RuntimeProvider() {
            // The base path is taken from the global current install once, at construction. Later
            // install changes do not update it.
            InstallData installData = QNXIdePlugin.getCurrentInstall(null);
            if (installData != null) {
                installBasePath = installData.getBaseDir();
                // An empty or missing base path is logged but kept. getRuntimes checks it only for
                // null.
                if (installBasePath == null || installBasePath.isEmpty()) {
                    IStatus status = new Status(
                            IStatus.ERROR,
                            QNXIdePlugin.getUniqueIdentifier(),
                            IStatus.OK,
                            "failed to find installBasePath", null);
                    QNXIdePlugin.log(status);
                }
            }
	    }
	    
		@Override
		public Iterable<IRuntimeDescriptor> getRuntimes() {
			final ImmutableList.Builder<IRuntimeDescriptor> result = ImmutableList.builder();
			
			// Runtimes of the known SDKs
			for ( ISDKDescriptor sdkDescriptor : ISDKDescriptor.IRegistry.INSTANCE.getSDKs()) {
		        // Check to see if the runtime is valid for this platform
		        IRuntimeDescriptor runtimeDescriptor = new RuntimeDescriptor(ExtendedVersion.parseString(sdkDescriptor.getVersion()),
		                                                                     sdkDescriptor.getTargetPath(), 
		                                                                     IRuntimeDescriptor.Type.NDK, 
		                                                                     IRuntimeDescriptor.Arch.ALL, 
		                                                                     IRuntimeDescriptor.Arch.NONE);
	            // SDK runtimes are offered as NDK for all architectures and are kept only when
	            // validation succeeds.
	            if (runtimeDescriptor.validate().isOK()) {
	                result.add(runtimeDescriptor);
	            }
			}

			// Runtime installs below the install base directory
			if (installBasePath != null) {
			    File basePath = new File(installBasePath);	                
	            File[] runtimeInstalls = basePath.listFiles( new FileFilter() {
                    @Override
                    public boolean accept( File pathname ) {
                        // A runtime install is a direct subdirectory of the base path that holds a
                        // runtime.properties file.
                        if (pathname.isDirectory() && new File(pathname + "/" + "runtime.properties").exists()) {
                            return true;
                        } else {
                            return false;
                        }
                    }} );
	                
	            if (runtimeInstalls != null) {
	            for (File runtimeInstall : runtimeInstalls) {           
	                // Load the info from runtime.properties
	                try {
	                    Properties props = new Properties();
	                    FileInputStream in = new FileInputStream(runtimeInstall.getAbsolutePath() + "/" + "runtime.properties" );
	                    try {
	                        props.load(in);
	                    } finally {
	                        in.close();
	                    }
	                    String runtimeVer = props.getProperty("version"); //$NON-NLS-1$
	                    String type = props.getProperty("type"); //$NON-NLS-1$
	                    String arch = props.getProperty("arch"); //$NON-NLS-1$
	                    String needsDownload = props.getProperty("needs_download"); //$NON-NLS-1$
	                    // A missing arch means all architectures. A missing path means the qnx6
	                    // folder of the install, so /base/rt1 gives /base/rt1/qnx6.
	                    if (arch == null) arch = "all"; //$NON-NLS-1$
	                    String runtimePath = props.getProperty("path");
	                    if (runtimePath == null) runtimePath = runtimeInstall.getAbsolutePath() + "/qnx6"; //$NON-NLS-1$
	                    
	                    // Construct IRuntimeDescriptor
	                    RuntimeDescriptor runtimeDescriptor = new RuntimeDescriptor(ExtendedVersion.parseString(runtimeVer), 
	                                                                                new Path(runtimePath), 
	                                                                                IRuntimeDescriptor.Type.getType(type), 
	                                                                                IRuntimeDescriptor.Arch.getArch(arch), 
	                                                                                IRuntimeDescriptor.Arch.getArch(needsDownload));
	                    
	                    // Only an OK severity keeps the descriptor, so a warning drops it too.
	                    if (runtimeDescriptor.validate().getSeverity() == IStatus.OK) {
	                        result.add(runtimeDescriptor); 
	                    }
	                } catch (IOException ioe) {
	                    // An unreadable properties file skips that install only, and the others
	                    // are still loaded.
	                    QNXIdePlugin.log(ioe);
	                }
	            }
	            }
            }
			
			return result.build();
		}
		
		public String getInstallBasePath() {
            return this.installBasePath;
        }
	}

}
