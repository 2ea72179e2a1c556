package com.alrarix.tools.ide.tests.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.sysinfo.ui.SysInfoView;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetInfoListener;
import com.alrarix.tools.ide.target.core.ITargetManager;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.TargetEvent;
import com.alrarix.tools.ide.target.internal.core.TargetSystemData;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.ui.wizards.NewQconnTargetWizard;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.fsys.core.TargetPath;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The New QNX Target wizard makes a target project for the
 * stand-in target on this machine; the target registry and the system-data manager then hold it, it connects,
 * the target's files read through the qconn:// file system and the System Summary view shows the
 * system of the selected target (the selection the licence-gated Target Navigator gives); deleting the project drops the
 * connection.
 */
public class NewTargetWizardTest {

	@Test
	public void wizardMakesATargetThatConnectsAndReadsFiles() throws Exception {
		StandInTarget target = StandInTarget.start();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		try {
			ITargetManager systems = TargetCorePlugin.getTargetManager();
			// Written to the target's root before connecting, so reading /motd later proves the
			// read went through the target connection.
			Files.write(target.root.resolve("motd"), "hello target".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
			UiSupport.sync(() -> {
				NewQconnTargetWizard wizard = new NewQconnTargetWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					// The text fields are taken by position, name, host, then port, so a change in
					// field order breaks this test.
					WizardPage page = (WizardPage) dialog.getCurrentPage();
					List<Text> texts = UiSupport.find(page.getControl(), Text.class);
					Text name = texts.get(0), host = texts.get(1), port = texts.get(2);
					// With the fields empty the page cannot finish.
					assertFalse(page.isPageComplete());
					host.setText(target.host);
					// A non-numeric port gives an error message; the numeric one below clears it.
					port.setText("port"); //$NON-NLS-1$
					assertEquals("Invalid port provided.", page.getErrorMessage()); //$NON-NLS-1$
					port.setText(Integer.toString(target.port));
					assertNull(page.getErrorMessage());
					// The name field has taken the host value, so the project and the connection
					// are both named after the host.
					assertEquals(target.host, name.getText());
					// performFinish runs under closingDialogs, whose returned list must be empty
					// for the finish to count.
					List<String> errors = UiSupport.closingDialogs(() -> wizard.performFinish());
					assertTrue(errors.toString(), errors.isEmpty());
				} finally {
					// Closing in finally keeps a failed assertion from leaving the dialog open.
					dialog.close();
				}
				return null;
			});
			assertTrue(project.hasNature(QConnCorePlugin.getTargetNature()));
			// the registry takes the new project in when the workspace builds
			ITargetRegistry registry = TargetCorePlugin.getDefault().getTargetRegistry();
			// The wait, up to 20000, lets the workspace build add the connection before it is
			// read.
			assertTrue(UiSupport.waitFor(() -> registry.getConnectionByName(target.host) != null, 20000));
			ITargetConnection connection = registry.getConnectionByName(target.host);
			// The old system-data API learns of the new target too
			assertTrue(UiSupport.waitFor(() -> systems.getSystemDataByName(target.host) != null, 10000));
			connection.connect(new NullProgressMonitor(), 10000);
			// The connection status message becomes the assertion message, so a failed connect
			// reports why.
			assertTrue(connection.getConnectionStatus().getMessage(), connection.isConnected());
			IFileStore motd = EFS.getStore(QConnCorePlugin.getQfsURI(project, new TargetPath("/motd"))); //$NON-NLS-1$
			try (InputStream in = motd.openInputStream(EFS.NONE, null)) {
				assertEquals("hello target", new String(in.readAllBytes(), StandardCharsets.UTF_8)); //$NON-NLS-1$
			}
			// The System Summary view shows the system of the target element selected
			UiSupport.sync(() -> {
				SysInfoView view = (SysInfoView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView("com.alrarix.tools.ide.sysinfo.internal.ui.systemview"); //$NON-NLS-1$
				// The private selection listener is called directly with the connection model's
				// system element, as a navigator selection would.
				java.lang.reflect.Field listener = SysInfoView.class.getDeclaredField("selectionListener"); //$NON-NLS-1$
				listener.setAccessible(true);
				((ISelectionListener) listener.get(view)).selectionChanged(null, new StructuredSelection(connection.getTargetModel().getSystem()));
				// The StandInTarget runs on this machine, so the summary must report the local
				// host name.
				String hostname = java.net.InetAddress.getLocalHost().getHostName();
				// Labels are gathered once, before the wait, so a label made later is not seen;
				// disposed ones are skipped because getText on a disposed widget throws.
				List<Label> labels = UiSupport.find((Composite) view.getSite().getShell(), Label.class);
				assertTrue(UiSupport.waitFor(() -> labels.stream().anyMatch(l -> !l.isDisposed() && l.getText().equals("Hostname: " + hostname)), 20000)); //$NON-NLS-1$
				view.getSite().getPage().hideView(view);
				return null;
			});
			// The project stays after disconnecting, so its name is still taken when the wizard
			// opens again.
			connection.disconnect(new NullProgressMonitor());
			// a second target under the same name is refused by the page
			UiSupport.sync(() -> {
				NewQconnTargetWizard wizard = new NewQconnTargetWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					WizardPage page = (WizardPage) dialog.getCurrentPage();
					List<Text> texts = UiSupport.find(page.getControl(), Text.class);
					// The host is set last, so the name field follows it and collides with the
					// existing project's name.
					texts.get(2).setText(Integer.toString(target.port));
					texts.get(1).setText(target.host);
					assertEquals("A target with the name " + target.host + " already exists.", page.getErrorMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				} finally {
					dialog.close();
				}
				return null;
			});
			// Both lookups are asserted null right after delete returns, with no wait, so the
			// registry and the system-data manager must drop the target during the delete.
			project.delete(true, true, null);
			assertNull(registry.getConnectionByName(target.host));
			assertNull(systems.getSystemDataByName(target.host));
		} finally {
			// Deletes the project only when the test failed before its own delete.
			if (project.exists())
				project.delete(true, true, null);
			target.stop();
		}
	}

	@Test
	public void systemDataReportsAnUpdateUnderItsKey() throws Exception {
		StandInTarget target = StandInTarget.start();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		try {
			target.newTargetProject();
			ITargetConnection connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host);
			// The system data under the host name appears after the project is made, so the test
			// waits for it.
			assertTrue(UiSupport.waitFor(() -> TargetCorePlugin.findSystemDataBySourceName(target.host) != null, 10000));
			// A TargetSystemData under the key "summary"; its listener records only the keys
			// passed to update.
			TargetSystemData data = new TargetSystemData("summary", project, target.host); //$NON-NLS-1$
			List<String> updates = new java.util.ArrayList<>();
			data.addRefreshListener(new ITargetInfoListener() {
				public void change(Object who, boolean disposed) {
				}

				public void update(Object who, String requestKey) {
					updates.add(requestKey);
				}

				public void loaded(Object who, boolean disposed) {
				}

				public void progress(String activity) {
				}
			});
			try {
				// A single TARGET_DATA_CHANGE event for the system element.
				data.handleTargetEvents(new TargetEvent[] {
						new TargetEvent(connection.getTargetModel().getSystem(), TargetEvent.TARGET_DATA_CHANGE, null, null) });
			} finally {
				// Disposed in finally, even if handling the event throws.
				data.dispose();
			}
			// Exactly one update, under the object's own key.
			assertEquals("[summary]", updates.toString()); //$NON-NLS-1$
		} finally {
			if (project.exists())
				project.delete(true, true, null);
			target.stop();
		}
	}
}
