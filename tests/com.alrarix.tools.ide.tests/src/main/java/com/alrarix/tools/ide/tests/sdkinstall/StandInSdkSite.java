package com.alrarix.tools.ide.tests.sdkinstall;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;
import com.alrarix.tools.ide.sdk.manager.generator.SdkManagerGenerator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.Bundle;

/**
 * A tiny SDK update site made at run time: an SDK tree (a qconfig description and one file) packed
 * as the SDK package of Linux, a p2 repository generated from it by the SDK manager's own generator
 * application, and an install descriptor that names it. The SDK installs where ./run has the IDE
 * install SDKs, its first SDK configuration folder, so the IDE's SDK list knows it;
 * {@link #dispose()} uninstalls it and puts back the current SDK and the settings.
 */
final class StandInSdkSite {

	static final String VERSION = "10.9.0"; //$NON-NLS-1$
	static final String NAME = "Stand-in SDK " + VERSION + " (test)"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String INSTALL_DIR = "sdkinstall-test-" + VERSION; //$NON-NLS-1$
	private static final String QCONFIG = "qconfig/sdkinstall_test_" + VERSION + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$

	final File root;
	final File installDir;
	final File descriptor;
	private final String currentBefore;
	private final InstallData installBefore;

	StandInSdkSite(File root) throws Exception {
		this.root = root;
		installDir = new File(QNXIdePlugin.getQNXConfigDirs().get(0));
		installBefore = QNXIdePlugin.getCurrentInstall(null);
		currentBefore = prefs().get(QNXIdePlugin.CURRENT_INSTALL_PREF, null);
		File tree = new File(root, "tree"); //$NON-NLS-1$
		File repo = new File(root, "repo"); //$NON-NLS-1$
		write(new File(tree, INSTALL_DIR + "/target/qnx6/etc/qversion"), VERSION); //$NON-NLS-1$
		String sdk = installDir.getAbsolutePath() + "/" + INSTALL_DIR; //$NON-NLS-1$
		write(new File(tree, QCONFIG), "<qnxSystemDefinition><installation><base>" + sdk + "</base><host>" + sdk //$NON-NLS-1$ //$NON-NLS-2$
				+ "/host/linux/x86_64</host><target>" + sdk + "/target/qnx6</target><name>" + NAME //$NON-NLS-1$ //$NON-NLS-2$
				+ "</name><version>6.6.0</version><annotation><appInfo source=\"p2install\"><detailedVersion>" + VERSION //$NON-NLS-1$
				+ "</detailedVersion></appInfo></annotation></installation></qnxSystemDefinition>"); //$NON-NLS-1$
		new File(repo, "packages").mkdirs(); //$NON-NLS-1$
		Process tar = new ProcessBuilder("tar", "czf", //$NON-NLS-1$ //$NON-NLS-2$
				new File(repo, "packages/bbndk.linux.sdk." + VERSION + "_1.0.0.tar.gz").getPath(), INSTALL_DIR, "qconfig") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.directory(tree).inheritIO().start();
		if (tar.waitFor() != 0)
			throw new IllegalStateException("tar failed"); //$NON-NLS-1$
		write(new File(repo, "repo.properties"), "sdkVersion=" + VERSION + "\ntoolsVersion=" + VERSION + "\nsdkName=" + NAME //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "\nideVersion=0.0.0\ncomponents=Native SDK:sdk\n"); //$NON-NLS-1$
		File license = new File(root, "license.txt"); //$NON-NLS-1$
		write(license, "Stand-in licence"); //$NON-NLS-1$
		generate("-repo", repo.getPath(), "-license", license.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		descriptor = new File(root, "install_descriptor.xml"); //$NON-NLS-1$
		write(descriptor, "<installDescriptor><sdkRepository name='test' location='" + repo.toURI() + "'/></installDescriptor>"); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty("INSTALL_DESCRIPTOR_LOCATION", descriptor.toURI().toString()); //$NON-NLS-1$
		ISDKManager.INSTANCE.refresh(true, new NullProgressMonitor());
	}

	/** The stand-in SDK in the manager's list, or null. */
	static IInstallableSdkComponent component() {
		for (IInstallableSdkComponent sdk : ISDKManager.INSTANCE.getAvailableSDKs())
			if (NAME.equals(sdk.getName()))
				return sdk;
		return null;
	}

	/** The stand-in SDK in the IDE's SDK list, or null. */
	static InstallData install() throws Exception {
		for (InstallData install : QNXIdePlugin.getQnxConfig().reload().getInstalls())
			if (NAME.equals(install.getName()))
				return install;
		return null;
	}

	File installed(String path) {
		return new File(installDir, INSTALL_DIR + "/" + path); //$NON-NLS-1$
	}

	void dispose() throws Exception {
		try {
			if (installBefore != null)
				QNXIdePlugin.setCurrentInstall(null, installBefore);
			IEclipsePreferences prefs = prefs();
			if (currentBefore == null)
				prefs.remove(QNXIdePlugin.CURRENT_INSTALL_PREF);
			prefs.flush();
			ISDKManager.INSTANCE.refresh(true, new NullProgressMonitor());
			IInstallableSdkComponent sdk = component();
			if (sdk != null && sdk.isInstalled())
				ISDKManager.INSTANCE.runUpdate(Collections.<IInstallableSdkComponent>emptyList(),
						Collections.<IInstallableSdkComponent>emptyList(), Collections.singletonList(sdk), false, null,
						new NullProgressMonitor());
		} finally {
			SdkManagerUtils.getMetadataRepositoryManager().removeRepository(new File(root, "repo").toURI()); //$NON-NLS-1$
			SdkManagerUtils.getArtifactRepositoryManager().removeRepository(new File(root, "repo").toURI()); //$NON-NLS-1$
			System.clearProperty("INSTALL_DESCRIPTOR_LOCATION"); //$NON-NLS-1$
			delete(new File(installDir, INSTALL_DIR));
			new File(installDir, QCONFIG).delete();
			QNXIdePlugin.getQnxConfig().reload();
		}
	}

	private static IEclipsePreferences prefs() {
		return InstanceScope.INSTANCE.getNode(QNXIdePlugin.PLUGIN_ID);
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void delete(File dir) throws Exception {
		if (dir.exists())
			try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
	}

	/** Runs an application the way the platform starts it, with the arguments given. */
	static Object run(IApplication application, String... args) throws Exception {
		final Map<String, Object> arguments = new HashMap<String, Object>();
		arguments.put(IApplicationContext.APPLICATION_ARGS, args);
		return application.start(new IApplicationContext() {
			public Map getArguments() {
				return arguments;
			}

			public void applicationRunning() {
			}

			public String getBrandingApplication() {
				return null;
			}

			public String getBrandingName() {
				return null;
			}

			public String getBrandingDescription() {
				return null;
			}

			public String getBrandingId() {
				return null;
			}

			public String getBrandingProperty(String key) {
				return null;
			}

			public Bundle getBrandingBundle() {
				return null;
			}

			public void setResult(Object result, IApplication app) {
			}
		});
	}

	private static void generate(String... args) throws Exception {
		run(new SdkManagerGenerator(), args);
	}
}
