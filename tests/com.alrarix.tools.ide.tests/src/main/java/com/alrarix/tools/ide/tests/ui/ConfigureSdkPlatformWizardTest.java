package com.alrarix.tools.ide.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tests.core.SdkInstallTest;
import com.alrarix.tools.ide.ui.wizard.ConfigureSDKPlatformWizard;
import com.alrarix.tools.ide.ui.wizard.ImportPage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The Configure SDK Platform wizard imports an SDK laid out on disk: it checks the
 * folders, the name and the version, writes the install description into the first SDK
 * configuration folder (here a folder of the test, put first by the test's SDK provider), and
 * makes the new SDK current.
 */
public class ConfigureSdkPlatformWizardTest {

	@Test
	public void importWritesTheConfigurationAndSelectsTheSdk() throws Exception {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(QNXIdePlugin.PLUGIN_ID);
		String saved = node.get(QNXIdePlugin.CURRENT_INSTALL_PREF, null);
		InstallData current = QNXIdePlugin.getCurrentInstall(null);
		// an SDK as the wizard expects it: <base>/target/qnx6 and <base>/host/linux/x86
		Path base = Files.createTempDirectory("configureSdk").resolve("sdk660"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.createDirectories(base.resolve("target")); //$NON-NLS-1$
		Files.createSymbolicLink(base.resolve("target/qnx6"), new File(current.getTargetDir()).toPath()); //$NON-NLS-1$
		Files.createDirectories(base.resolve("host/linux")); //$NON-NLS-1$
		Files.createSymbolicLink(base.resolve("host/linux/x86"), new File(current.getHostDir()).toPath()); //$NON-NLS-1$
		Path config = base.resolveSibling("config"); //$NON-NLS-1$
		Files.createDirectories(config.resolve("qconfig")); //$NON-NLS-1$
		SdkInstallTest.Provider.location = config.toString();
		try {
			UiSupport.sync(() -> {
				ConfigureSDKPlatformWizard wizard = new ConfigureSDKPlatformWizard();
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					ImportPage page = (ImportPage) dialog.getCurrentPage();
					List<Text> texts = UiSupport.find(page.getControl(), Text.class);
					Text target = texts.get(0), host = texts.get(1), name = texts.get(2), version = texts.get(3);
					target.setText(base.resolve("target").toString()); //$NON-NLS-1$
					assertEquals("sdk660", name.getText()); //$NON-NLS-1$
					assertFalse(page.isPageComplete());
					host.setText(base.resolve("host").toString()); //$NON-NLS-1$
					// the version taken from the folder name is not a dotted version
					assertEquals("660", version.getText()); //$NON-NLS-1$
					assertTrue(page.getErrorMessage(), page.getErrorMessage().startsWith("The version must be")); //$NON-NLS-1$
					version.setText(current.getVersion());
					name.setText(current.getName());
					assertTrue(page.getErrorMessage(), page.getErrorMessage().contains(current.getName()));
					name.setText("Imported SDP"); //$NON-NLS-1$
					assertTrue(page.getErrorMessage(), page.isPageComplete());
					List<String> errors = UiSupport.closingDialogs(() -> wizard.performFinish());
					assertTrue(errors.toString(), errors.isEmpty());
				} finally {
					dialog.close();
				}
				return null;
			});
			File written = config.resolve("qconfig/Imported SDP.xml").toFile(); //$NON-NLS-1$
			assertTrue(written.isFile());
			InstallData imported = (InstallData) QnxConfig.parseFile(written);
			assertEquals(base.resolve("host/linux/x86").toString(), imported.getHostDir()); //$NON-NLS-1$
			assertEquals("Imported SDP", QNXIdePlugin.getCurrentInstall(null).getName()); //$NON-NLS-1$
			assertTrue(QNXIdePlugin.getQnxConfig().getInstalls().contains(imported));
		} finally {
			SdkInstallTest.Provider.location = null;
			QNXIdePlugin.getQnxConfig().reload();
			QNXIdePlugin.setCurrentInstall(null, current);
			if (saved == null)
				node.remove(QNXIdePlugin.CURRENT_INSTALL_PREF);
			node.flush();
		}
	}
}
