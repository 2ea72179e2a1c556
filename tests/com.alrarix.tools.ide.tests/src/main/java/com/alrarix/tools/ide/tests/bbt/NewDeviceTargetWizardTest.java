package com.alrarix.tools.ide.tests.bbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.ide.bbt.target.core.BBTTargetPreferences;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetTargetProvider;
import com.alrarix.tools.ide.bbt.target.ui.internal.wizards.NewBBTTargetWizard;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The New Device Target wizard pairs with the device at the address given (the device
 * information read with the password), then makes the device target with the password saved and,
 * the SSH key file being missing, a new key pair.
 */
public class NewDeviceTargetWizardTest {

	@Test
	public void wizardPairsAndMakesTheTarget() throws Exception {
		StandInTarget target = StandInTarget.start();
		String deployPort = System.setProperty("com.alrarix.bbt.deploy.port", Integer.toString(target.port)); //$NON-NLS-1$
		File key = new File(Files.createTempDirectory("keys").toFile(), "id_rsa.pub"); //$NON-NLS-1$ //$NON-NLS-2$
		BBTTargetPreferences.setSSHKeyPath(key.getPath());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		try {
			UiSupport.sync(() -> {
				NewBBTTargetWizard wizard = new NewBBTTargetWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					WizardPage page = (WizardPage) dialog.getCurrentPage();
					List<Text> texts = UiSupport.find(page.getControl(), Text.class);
					// the host (the target's name follows it) and the device password; a device target
					// has no port field, the deploy tool reaches the device on its own port
					texts.get(1).setText(target.host);
					texts.stream().filter(t -> t.getEchoChar() == '*').findFirst().get().setText("secret"); //$NON-NLS-1$
					List<String> errors = UiSupport.closingDialogs(() -> {
						assertTrue(wizard.performFinish());
						return null;
					});
					assertTrue(errors.toString(), errors.isEmpty());
				} finally {
					dialog.close();
				}
				return null;
			});
			assertTrue(project.hasNature("com.alrarix.tools.ide.bbt.target.core.nature")); //$NON-NLS-1$
			assertTrue(key.isFile());
			ITargetRegistry registry = TargetCorePlugin.getDefault().getTargetRegistry();
			assertTrue(UiSupport.waitFor(() -> registry.getConnectionByName(target.host) != null, 20000));
			ITargetConnection connection = registry.getConnectionByName(target.host);
			BBTTargetDescriptor descriptor = (BBTTargetDescriptor) BBTTargetTargetProvider.getGenericTarget(connection);
			assertEquals(target.host, descriptor.getHostname());
			assertEquals("secret", PersistedTargetCredentialsProvider.getTargetCredentials(descriptor, false).getPassword()); //$NON-NLS-1$
		} finally {
			BBTTargetPreferences.setSSHKeyPath(null);
			if (deployPort == null)
				System.clearProperty("com.alrarix.bbt.deploy.port"); //$NON-NLS-1$
			else
				System.setProperty("com.alrarix.bbt.deploy.port", deployPort); //$NON-NLS-1$
			if (project.exists())
				project.delete(true, true, null);
			target.stop();
		}
	}
}
