/*
 * Keeps PDOM header indexes for installed SDKs present and readable by the running CDT version.
 * initialize registers for SDK manager events and starts a background job that refreshes the
 * installed list and checks each SDK that has headers; handleEvent checks finished installs the
 * same way. A check deletes incompatible .pdom files and schedules indexing when the folder has no
 * .pdom files or any file had to be deleted. activeIndexingJobs allows one PdomGenerationJob per
 * SDK folder at a time. The job runs the CDT GeneratePDOM application in a separate JVM, drains
 * its output through two StreamPipe threads, and then clears the SdkPdomProvider caches.
 */
package com.alrarix.tools.ide.sdk.indexer;

import com.alrarix.tools.ide.core.ISDKDescriptor;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener;
import com.alrarix.tools.ide.sdk.manager.core.SdkManagerCorePlugin;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;
import com.alrarix.tools.utils.ExtendedVersion;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.internal.p2.core.helpers.FileUtils;
import org.eclipse.equinox.launcher.Main;
import org.eclipse.equinox.p2.core.ProvisionException;

/**
 * Indexes BlackBerry SDK headers into PDOM files. Indexes are generated in a child
 * process. The resulting PDOMs are picked up by the PDOM provider in this package.
 * @see SdkPdomProvider
 */
public class SdkPdomGenerator implements ISDKManagerListener {

	private static SdkPdomGenerator instance;

	/**
	 * Creates the single shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static SdkPdomGenerator getInstance() {
		if (instance == null) {
			instance = new SdkPdomGenerator();
		}
		return instance;
	}

	/**
	 * Jobs in progress, keyed by the SDK folder passed to index. Every access synchronizes on the
	 * map itself, both when a job is added and in the job's done listener.
	 */
	private final Map<File, PdomGenerationJob> activeIndexingJobs = new HashMap<File, PdomGenerationJob>();

	public void initialize() {
		final ISDKManager sdkManager = ISDKManager.INSTANCE;
		// Because the listener is registered before the scan is scheduled, installs that complete
		// while the scan runs also reach handleEvent.
		sdkManager.addListener(this);

		new Job("Scanning installed BlackBerry SDKs for out of date header indexes") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus result = null;
				try {
					// The list is refreshed first so the SDKs checked below match what is
					// installed now. A ProvisionException ends the job with an error status and no
					// indexing is done.
					sdkManager.refreshInstalledSDKs(new NullProgressMonitor());
					ensureIndexed(sdkManager.getInstalledSDKs());
					result = Status.OK_STATUS;
				} catch (ProvisionException e) {
					result = SdkManagerCorePlugin.status(IStatus.ERROR, e.getMessage(), e);
				}
				return result;
			}
		}.schedule();
	}

	@Override
	public void handleEvent(Event event) {
		// Other event types are ignored, and only the components from this install are checked,
		// not every installed SDK.
		if (event.getType() == EventType.INSTALL_COMPLETE) {
			ensureIndexed(event.getComponentsInstalled());
		}
	}

	public void shutdown() {
		ISDKManager.INSTANCE.removeListener(this);
	}

	/**
	 * Ensures that header indexes exist in the form of "PDOM files" for the given SDKs. If an
	 * index folder is found but holds no compatible PDOM files, a job will be started to index
	 * the headers.
	 * @param installedSdks the SDKs to examine for available headers and header indexes.
	 */
	public void ensureIndexed(Collection<IInstallableSdkComponent> installedSdks) {
		// Components whose type reports no headers are skipped, so nothing is ever indexed for
		// them.
		for (IInstallableSdkComponent component : installedSdks) {
			if (component.getType().containsHeaders()) {
				ensureIndexed(component);
			}
		}
	}

	/**
	 * Checks one SDK's index folder, which is derived from its version. If the folder is missing,
	 * only a warning is logged and nothing is indexed, so the folder must already exist for
	 * indexing to start from here. A null listing, where the path is not a readable directory, is
	 * treated like an empty folder.
	 */
	public void ensureIndexed(IInstallableSdkComponent installedSdk) {
		final File indexesFolder = SdkPdomProvider.getSdkIndexLocation(installedSdk.getVersion());
		if (indexesFolder.exists()) {
			final String[] pdomFiles = indexesFolder.list(SdkPdomProvider.PDOM_FILTER);
			if (pdomFiles == null || pdomFiles.length == 0) {
				index(installedSdk);
			} else {
				boolean needsRegeneration = false;

				// Every incompatible file is deleted, while compatible ones are kept. index runs
				// at most once, after the loop, even if several files were removed.
				for (String pdomPath : pdomFiles) {
					File pdomFile = new File(indexesFolder, pdomPath);
					if (!SdkPdomProvider.isCompatible(pdomFile)) {
						pdomFile.delete();
						needsRegeneration = true;
					}
				}
				if (needsRegeneration) {
					index(installedSdk);
				}
			}
		} else {
			Exception ex = new RuntimeException("Expected indexes folder " + indexesFolder);
			SdkManagerCorePlugin.warning("No content found for " + installedSdk.getName(), ex);
		}
	}

	public void index(IInstallableSdkComponent component) {
		// The SDK folder is the parent of the component's target directory, and the job appends
		// /qnx6/usr/include to it. For a target of /opt/sdk/qnx6, the parent is /opt/sdk and
		// headers are read from /opt/sdk/qnx6/usr/include.
		final File targetDir = new File(SdkManagerUtils.getSdkTargetDir(component)).getParentFile();
		final String sdkName = component.getName();
		final ExtendedVersion sdkVersion = component.getVersion();
		index(targetDir, sdkName, sdkVersion);
	}

	/**
	 * Starts the job to generate the PDOM for the given SDK
	 * 
	 * @param sdkDescriptor the SDK descriptor.
	 */
	public void index(ISDKDescriptor sdkDescriptor) {
		final File targetDir = sdkDescriptor.getTargetPath().toFile().getParentFile();
		final String sdkName = sdkDescriptor.getName();
		// The version string is parsed into the same ExtendedVersion type used by
		// index(component), so both entry points resolve the output folder through
		// getSdkIndexLocation in the same way.
		final ExtendedVersion sdkVersion = ExtendedVersion.parseString(sdkDescriptor.getVersion());
		index(targetDir, sdkName, sdkVersion);
	}

	private void index(final File targetDir, final String sdkName, final ExtendedVersion sdkVersion) {
		synchronized (activeIndexingJobs) {
			// A second request for a folder that is already being indexed is ignored, even if it
			// carries a different name or version. The key is freed only when the running job
			// finishes.
			if (!activeIndexingJobs.containsKey(targetDir)) {
				PdomGenerationJob job = new PdomGenerationJob(targetDir, sdkName, sdkVersion);
				activeIndexingJobs.put(targetDir, job);

				// drop the job from the active set once it is done
				job.addJobChangeListener(new JobChangeAdapter() {
					@Override
					public void done(IJobChangeEvent event) {
						synchronized (activeIndexingJobs) {
							// The entry is removed under the same lock, so a request made right
							// after completion can schedule a fresh job for the folder.
							activeIndexingJobs.remove(targetDir);
						}
						super.done(event);
					}
				});
				job.schedule();
			}
		}
	}

	/**
	 * Performs one index generation for an SDK folder. The name labels the job and is passed as
	 * the index id, and the version selects the output folder.
	 */
	private static class PdomGenerationJob extends Job {
		private final File targetDir;
		private final String sdkName;
		private final ExtendedVersion sdkVersion;

		private PdomGenerationJob(File targetDir, String sdkName, ExtendedVersion sdkVersion) {
			super("Indexing headers in " + sdkName);
			this.targetDir = targetDir;
			this.sdkName = sdkName;
			this.sdkVersion = sdkVersion;
		}

		public IStatus run(IProgressMonitor progress) {
			IStatus result = null;

			// The file part of the install location URL is used as a directory, and the launcher
			// jar is searched for in its plugins subfolder.
			final File installLocation = new File(Platform.getInstallLocation().getURL().getFile());
			final File pluginFolder = new File(installLocation, "plugins");
			File launcher = null;

			// find out what the equinox launcher jar is called, its name carries a version
			String[] launchers = pluginFolder.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.contains("equinox.launcher") && !name.contains("source")
							&& name.endsWith(".jar")) {
						return true;
					}
					return false;
				}
			});

			// Exactly one matching jar is required. No match, several matches, or an unreadable
			// folder (a null list) each end the job with an error that lists what was found, and
			// no process is started.
			if (launchers != null && launchers.length == 1) {
				launcher = new File(pluginFolder, launchers[0]);
			} else {
				result = new Status(IStatus.ERROR, "com.alrarix.tools.ide.sdk.manager.core",
						"Unable to determine unique eclipse launcher, found " + Arrays.toString(launchers));
			}

			if (launcher != null) {
				final File sdkIndexLocation = SdkPdomProvider.getSdkIndexLocation(sdkVersion);
				File targetLocation = null;
				// The folder is created if absent. If creation fails, generation and the cache
				// clearing below are both skipped.
				if (!sdkIndexLocation.exists() && !sdkIndexLocation.mkdirs()) {
					result = new Status(IStatus.ERROR, SDKIndexerPlugin.PLUGIN_ID,
							"Unable to create index folder " + sdkIndexLocation);
				} else {
					// The output file is always named ndk.pdom, which PDOM_FILTER accepts, and is
					// placed inside the version's index folder.
					targetLocation = new File(sdkIndexLocation, "ndk.pdom");
					final File sourceLocation = new File(targetDir, "/qnx6/usr/include");

					IPath bundleStateLocation = Platform.getStateLocation(SDKIndexerPlugin.getDefault().getBundle());
					// A scratch workspace for the child Eclipse instance lives under this bundle's
					// state location. The finally block deletes it whatever the outcome.
					File tempWorkspace = new File(bundleStateLocation.toFile(), "workspace");

					// The child process uses the same Java installation as the running IDE.
					final File javaPath = new File(System.getProperty("java.home"), "/bin/java");
					// The command puts the launcher jar on the classpath and starts its Main
					// class. -data points at the scratch workspace, and GeneratePDOM reads
					// -source, writes -target, and labels the index with -id.
					final String[] command = {
							// -cp <jar>
							javaPath.toString(), "-cp",
							launcher.toString(),

							// org.eclipse.equinox.launcher.Main
							Main.class.getName(),

							// -application org.eclipse.cdt.core.GeneratePDOM
							"-nosplash", "-data", tempWorkspace.toString(),
							"-application", "org.eclipse.cdt.core.GeneratePDOM",
							"-target", targetLocation.toString(),
							"-source", sourceLocation.toString(),
							"-id", sdkName
					};

					try {
						ProcessBuilder procBuilder = new ProcessBuilder(command);
						Process process = procBuilder.start();

						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						PrintStream outputPrintStream = new PrintStream(outputStream);

						// it is important to continue to drain the process output and error
						// streams. Buffers are small and when they fill the pdom generation
						// will hang. Furthermore, diagnostic output is valuable information
						// on process failure
						StreamPipe outputPipe = new StreamPipe("PDOM Generation Output Pipe", process.getInputStream(),
								outputPrintStream);
						outputPipe.start();
						StreamPipe errorPipe = new StreamPipe("PDOM Generation Error Pipe", process.getErrorStream(),
								outputPrintStream);
						errorPipe.start();

						// waitFor returns when the process exits, but the pipes may still hold
						// unread lines. Joining both pipes first makes the log placed in the error
						// status complete.
						int exitValue = process.waitFor();
						outputPipe.join();
						errorPipe.join();
						// Any non-zero exit code produces an error status that carries the code
						// and everything printed on both streams.
						if (exitValue == 0) {
							result = Status.OK_STATUS;
						} else {
							result = new Status(IStatus.ERROR, "com.alrarix.tools.ide.sdk.manager.core",
									"Process completed with error value " + Integer.toString(exitValue) + "\nLog:\n\n" + outputStream.toString());
						}
					} catch (IOException e) {
						result = new Status(IStatus.ERROR, "com.alrarix.tools.ide.sdk.manager.core",
								e.getMessage(), e);
					} catch (InterruptedException e) {
						result = new Status(IStatus.ERROR, "com.alrarix.tools.ide.sdk.manager.core",
								e.getMessage(), e);
					} finally {
						FileUtils.deleteAll(tempWorkspace);
					}

					// clear the caches in the SdkPdomProviders so they pick up the new index
					SdkPdomProvider.clearAllCaches();
				}
			}
			return result;
		}
	}

	/**
	 * Copies each line of one child stream into a print stream until the stream ends. Output and
	 * error share one print stream, so their lines end up interleaved in a single buffer. A read
	 * failure prints the stack trace and stops the copying.
	 */
	private static final class StreamPipe extends Thread {

		private final InputStream inStream;
		private final PrintStream outStream;

		private StreamPipe(String name, InputStream inStream, PrintStream outStream) {
			super(name);
			this.inStream = inStream;
			this.outStream = outStream;
		}

		@Override
		public void run() {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					outStream.println(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
