package com.alrarix.tools.ide.tests.buildaudit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.tests.qdetemplate.NewCProjectWizard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A new managed QCC C project builds with the qcc of the IDE's current SDK, and
 * after the project's own SDK pick with that SDK's qcc (QNX_HOST naming it), not with the qcc on
 * the IDE's PATH (the SDK stand-in's). Two SDKs are installed beside the stand-in, each with a qcc
 * that notes its QNX_HOST and arguments and hands on to the stand-in's.
 */
public class ManagedBuildSdkToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildsWithTheQccOfTheProjectsSdk() throws Exception {
		InstallData before = QNXIdePlugin.getCurrentInstall(null);
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(QNXIdePlugin.PLUGIN_ID);
		String prefBefore = prefs.get(QNXIdePlugin.CURRENT_INSTALL_PREF, null);
		File qconfig = new File(QNXIdePlugin.getQNXConfigDirs().get(0), "qconfig"); //$NON-NLS-1$
		File[] hosts = { sdk(qconfig, "one", before), sdk(qconfig, "two", before) }; //$NON-NLS-1$ //$NON-NLS-2$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("sdkTools"); //$NON-NLS-1$
		try {
			QNXIdePlugin.getQnxConfig().reload();
			QNXIdePlugin.setCurrentInstall(null, "SDK tools one"); //$NON-NLS-1$
			NewCProjectWizard.create(project.getName(), "C Project", "QCC", null); //$NON-NLS-1$ //$NON-NLS-2$
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			assertTrue(marks(hosts[0]), compiled(hosts[0], project));
			assertFalse(marks(hosts[1]), compiled(hosts[1], project));

			QNXIdePlugin.setCurrentInstall(project, "SDK tools two"); //$NON-NLS-1$
			project.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			assertTrue(marks(hosts[1]), compiled(hosts[1], project));
		} finally {
			NewCProjectWizard.delete(project);
			QNXIdePlugin.setCurrentInstall(null, before);
			if (prefBefore == null)
				prefs.remove(QNXIdePlugin.CURRENT_INSTALL_PREF);
			prefs.flush();
			new File(qconfig, "sdktools_one.xml").delete(); //$NON-NLS-1$
			new File(qconfig, "sdktools_two.xml").delete(); //$NON-NLS-1$
			QNXIdePlugin.getQnxConfig().reload();
		}
	}

	/** An SDK "SDK tools NAME" on the stand-in's target and compiler descriptions, with its own qcc; returns its host folder. */
	private File sdk(File qconfig, String name, InstallData standIn) throws Exception {
		File base = tmp.newFolder(name);
		File host = new File(base, "host"); //$NON-NLS-1$
		File qcc = new File(host, "usr/bin/qcc"); //$NON-NLS-1$
		qcc.getParentFile().mkdirs();
		Files.createSymbolicLink(new File(host, "etc").toPath(), new File(standIn.getHostDir(), "etc").toPath()); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(qcc.toPath(), "#!/bin/sh\necho \"$QNX_HOST $*\" >> \"$0.ran\"\nexec " + standIn.getHostDir() + "/usr/bin/qcc \"$@\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		qcc.setExecutable(true);
		Files.writeString(new File(qconfig, "sdktools_" + name + ".xml").toPath(), "<qnxSystemDefinition><installation><base>" + base //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "</base><host>" + host + "</host><target>" + standIn.getTargetDir() + "</target><name>SDK tools " + name //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "</name><version>" + standIn.getVersion() + "</version></installation></qnxSystemDefinition>"); //$NON-NLS-1$ //$NON-NLS-2$
		return host;
	}

	/** Whether the SDK's qcc compiled the project's source with QNX_HOST naming the SDK. */
	private static boolean compiled(File host, IProject project) throws Exception {
		return marks(host).lines().anyMatch(line -> line.startsWith(host + " ") && line.contains(project.getName() + ".c")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** What the SDK's qcc noted of its runs. */
	private static String marks(File host) throws Exception {
		File mark = new File(host, "usr/bin/qcc.ran"); //$NON-NLS-1$
		return mark.exists() ? new String(Files.readAllBytes(mark.toPath()), StandardCharsets.UTF_8) : ""; //$NON-NLS-1$
	}
}
