/*
 * Drives the device-project UI the way the workbench would. Popup actions are looked up in the
 * extension registry and run on a project, a command and preference dialogs are opened, and their
 * dialogs are read or filled in from handler callbacks. Results are then checked against the
 * project nature, the target registry, the base target manager and the setup wizard's page order.
 * UI calls run on the display thread through UiSupport.sync, and dialogs that block are answered
 * inside UiSupport.closingDialogs handlers. Each test that creates projects, targets or views
 * removes them in a finally block, so the next test starts from the same workspace.
 */
package com.alrarix.tools.ide.tests.bbtaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.core.BBTProjectNature;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTarget;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTargetManager;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.setupwizard.DeviceSetupPage;
import com.alrarix.tools.bbt.internal.ui.targets.BaseTargetDialog;
import com.alrarix.tools.bbt.ui.preferences.BaseTargetsPreferencePage;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProvider;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;
import com.alrarix.tools.bbt.ui.setupwizard.SetupWizardDialog;
import com.alrarix.tools.bbt.ui.setupwizard.SetupWizardUtil;
import com.alrarix.tools.ide.bbt.internal.ui.BBTNativeSDKUIProvider;
import com.alrarix.tools.ide.bbt.target.ui.internal.utils.BBTTargetUIUtil;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.Test;

/**
 * The project popup's Add/Remove Device Nature actions give and take the device
 * project nature. Configure Targets opens the target configuration of the SDK's
 * UI provider, the IDE's own, which lists the device targets the deployment reads.
 * The Device Targets preference page's Add dialog puts a base target into the base target manager
 * with its password. The deployment setup wizard leads from
 * its introduction to the device setup.
 */
public class DeviceProjectActionsTest {

	/**
	 * The nature id that the add and remove popup actions are expected to set and clear; hasNature
	 * is checked against it after each action.
	 */
	private static final String NATURE = "com.alrarix.tools.ide.bbt.core.bbtnature"; //$NON-NLS-1$

	/** Runs the popup action of that id on the project, as the workbench runs an object contribution. */
	private static void runPopupAction(String id, IProject project) throws Exception {
		// Walks every popupMenus contribution and each of its action elements until one has the
		// wanted id. Only that first match is built and run; if the loops finish without a match,
		// the test fails with the id as the message.
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus")) { //$NON-NLS-1$
			for (IConfigurationElement action : contribution.getChildren("action")) { //$NON-NLS-1$
				if (id.equals(action.getAttribute("id"))) { //$NON-NLS-1$
					// The delegate is built from the contribution's class attribute, the same way
					// the workbench builds it, so the code under test is the registered delegate
					// rather than one constructed by hand.
					IObjectActionDelegate delegate = (IObjectActionDelegate) action.createExecutableExtension("class"); //$NON-NLS-1$
					// An empty Action stands in as the IAction the delegate receives. Giving it
					// the contribution's id lets the delegate see which contributed action it is
					// running.
					Action proxy = new Action() {
					};
					proxy.setId(id);
					// All three delegate calls run on the display thread, in the workbench's
					// order: the active part first, then the selection, then run. A delegate run
					// before selectionChanged would have no project to act on.
					UiSupport.sync(() -> {
						delegate.setActivePart(proxy, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
						delegate.selectionChanged(proxy, new StructuredSelection(project));
						delegate.run(proxy);
						return null;
					});
					return;
				}
			}
		}
		throw new AssertionError(id);
	}

	/**
	 * Adds and then removes the nature on one project. The second assertion therefore shows that
	 * the remove action undoes the add, not merely that the nature was never present.
	 */
	@Test
	public void popupActionsToggleTheDeviceNature() throws Exception {
		IProject project = UiSupport.project("bbtaudit2"); //$NON-NLS-1$
		try {
			runPopupAction("com.alrarix.tools.bbt.ui.actions.addNature", project); //$NON-NLS-1$
			assertTrue(project.hasNature(NATURE));
			runPopupAction("com.alrarix.tools.bbt.ui.actions.removeNature", project); //$NON-NLS-1$
			assertFalse(project.hasNature(NATURE));
		} finally {
			// IProject.delete(true, true, null) removes the content from disk and forces the
			// delete, so the project name is free for the next run even if the test failed.
			project.delete(true, true, null);
		}
	}

	@Test
	public void configureTargetsShowsTheDeviceTargets() throws Exception {
		// the SDK's UI is the IDE's own provider: the SDK stand-in contributes none
		ISDKUIProvider provider = ISDKUIProviderRegistry.INSTANCE.getProvider(IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null));
		// The message is the provider's string form, so a failure shows which provider came back;
		// String.valueOf also copes with a null provider.
		assertTrue(String.valueOf(provider), provider instanceof BBTNativeSDKUIProvider);
		List<String> shown = new ArrayList<>();
		IProject project = UiSupport.project("bbtaudit3"); //$NON-NLS-1$
		// Only a handle is taken here; getProject creates nothing. Its name becomes the target's
		// name and is used to look the target up later.
		IProject device = ResourcesPlugin.getWorkspace().getRoot().getProject("bbtaudit.device"); //$NON-NLS-1$
		try {
			BBTProjectNature.addNature(project);
			BBTTargetUIUtil.createTarget(device.getName(), "127.0.0.1", "secret", new NullProgressMonitor()); //$NON-NLS-1$ //$NON-NLS-2$
			// The connection is registered asynchronously after createTarget, so the lookup is
			// polled for up to 20000 ms (20 seconds) before the test gives up.
			assertTrue(UiSupport.waitFor(() -> TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(device.getName()) != null, 20000));
			// the command of the device project's popup menu: the targets the deployment reads
			List<String> closed = UiSupport.closingDialogs(() -> {
				// The Project Explorer is shown and the device project selected before the command
				// runs, so the command's handler has a device-project selection to work from.
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				((CommonNavigator) page.showView("org.eclipse.ui.navigator.ProjectExplorer")).selectReveal(new StructuredSelection(project)); //$NON-NLS-1$
				return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.alrarix.tools.bbt.ui.actions.ConfigureTargets", null); //$NON-NLS-1$
			}, dialog -> {
				// Every row of every table in the dialog is recorded while the dialog is still
				// open, because the table items are gone once it closes.
				for (Table table : UiSupport.find(dialog.getShell(), Table.class))
					for (TableItem item : table.getItems())
						shown.add(item.getText());
			});
			// Exactly one dialog is expected from the command: the target configuration.
			assertEquals(1, closed.size());
			// startsWith rather than equals, so a row may carry more text after the target name
			// and still match.
			assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith(device.getName())));
			List<ITarget> targets = new ArrayList<>();
			// The provider fills the list passed to it; this confirms that the deployment side
			// sees the same target the dialog listed.
			ITargetProviderRegistry.INSTANCE.getProvider().getTargets(targets, new NullProgressMonitor());
			assertTrue(targets.stream().anyMatch(t -> device.getName().equals(t.getName())));
		} finally {
			// The Project Explorer opened by the command step is hidden again, so later tests do
			// not inherit an open view or its selection.
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				page.hideView(page.findView("org.eclipse.ui.navigator.ProjectExplorer")); //$NON-NLS-1$
				return null;
			});
			project.delete(true, true, null);
			// The exists check keeps cleanup from deleting a project named after the target when
			// none was ever made.
			if (device.exists())
				device.delete(true, true, null);
		}
	}

	@Test
	public void deviceTargetsPageAddsABaseTarget() throws Exception {
		List<Object> pages = new ArrayList<>();
		try {
			// The preference dialog opens on the base targets page. The handler records the
			// selected page and then presses Add. Add opens a modal dialog that blocks the
			// handler, so the filling-in is scheduled beforehand on a display timer, which runs
			// inside that modal dialog's event loop.
			UiSupport.closingDialogs(() -> PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					BaseTargetsPreferencePage.PREFERENCE_ID, null, null).open(), dialog -> {
				if (!(dialog instanceof PreferenceDialog))
					return;
				pages.add(((PreferenceDialog) dialog).getSelectedPage());
				Display display = dialog.getShell().getDisplay();
				// the Add dialog, filled in and confirmed as a user does
				display.timerExec(300, new Runnable() {
					public void run() {
						for (Shell shell : display.getShells()) {
							if (shell.isVisible() && shell.getData() instanceof BaseTargetDialog) {
								List<Text> texts = UiSupport.find(shell, Text.class);
								// The first two text fields are taken by position as the name and
								// the host.
								texts.get(0).setText("bbtaudit.base"); //$NON-NLS-1$
								texts.get(1).setText("127.0.0.1"); //$NON-NLS-1$
								// The password field is found by its '*' echo character, not by
								// position, so adding or reordering plain fields does not break
								// this step.
								texts.stream().filter(t -> t.getEchoChar() == '*').findFirst().get().setText("secret"); //$NON-NLS-1$
								Button ok = UiSupport.find(shell, Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().get();
								// An enabled OK shows that the dialog accepts the name, host and
								// password as entered.
								assertTrue(ok.isEnabled());
								ok.notifyListeners(SWT.Selection, null);
								return;
							}
						}
						// No target dialog is visible yet, so the same runnable is scheduled again
						// 100 ms later.
						display.timerExec(100, this);
					}
				});
				// notifyListeners with SWT.Selection behaves like a click and opens the modal Add
				// dialog. This call returns only after the timer has confirmed that dialog.
				UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> Messages.BaseTargetsBlock_add.equals(b.getText())).findFirst().get()
						.notifyListeners(SWT.Selection, null);
			});
			// A single recorded page means the handler saw exactly one PreferenceDialog.
			assertEquals(1, pages.size());
			assertTrue(String.valueOf(pages.get(0)), pages.get(0) instanceof BaseTargetsPreferencePage);
			// findFirst().get() throws if the Add dialog stored no target with that name, which
			// fails the test.
			IBaseTarget added = IBaseTargetManager.INSTANCE.getTargets().stream().filter(t -> "bbtaudit.base".equals(t.getName())).findFirst().get(); //$NON-NLS-1$
			assertEquals("127.0.0.1", added.getHostname()); //$NON-NLS-1$
			// The password is read back through the persisted target credentials, showing that the
			// dialog stored it alongside the target.
			assertEquals("secret", PersistedTargetCredentialsProvider.getTargetCredentials(added).getPassword()); //$NON-NLS-1$
		} finally {
			// Iterates over a copy, so removing targets from the manager does not disturb the
			// loop.
			for (IBaseTarget target : new ArrayList<>(IBaseTargetManager.INSTANCE.getTargets()))
				if ("bbtaudit.base".equals(target.getName())) //$NON-NLS-1$
					IBaseTargetManager.INSTANCE.removeTarget(target);
		}
	}

	@Test
	public void setupWizardWalksFromTheIntroductionToTheDevice() throws Exception {
		List<String> pages = new ArrayList<>();
		// For each SetupWizardDialog, the handler records the current page's name, moves to the
		// next page and records the new current page.
		List<String> closed = UiSupport.closingDialogs(() -> SetupWizardUtil.openSetupWizard(null, null, true, true), dialog -> {
			if (dialog instanceof SetupWizardDialog) {
				WizardDialog wizard = (WizardDialog) dialog;
				pages.add(wizard.getCurrentPage().getName());
				wizard.showPage(wizard.getCurrentPage().getNextPage());
				pages.add(wizard.getCurrentPage().getName());
			}
		});
		// The message lists what was closed, so an unexpected extra dialog is visible in the
		// failure.
		assertEquals(closed.toString(), 1, closed.size());
		// The page order is checked: the introduction page first, then the device setup page.
		assertEquals(List.of("Introduction", DeviceSetupPage.NAME), pages); //$NON-NLS-1$
	}
}
