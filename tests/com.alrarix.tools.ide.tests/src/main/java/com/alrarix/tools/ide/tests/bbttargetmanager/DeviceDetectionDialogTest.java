/*
 * Four UI tests of the target dialogs. The first checks the detection info text, then opens the
 * dialog for a new target, presses Auto Detect and collects the label texts of the dialog that
 * opens, while a job listener cancels the detection as it is about to run. The other three add a
 * target with an address and a debug host, open a dialog on it, and either press OK or inspect the
 * OK button, removing the target in a finally block. Two of them use anonymous
 * AbstractTargetDialog subclasses that replace the debug host area and its validation: one
 * supplies its own text field and the other always reports an error.
 */
package com.alrarix.tools.ide.tests.bbttargetmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTarget;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTargetManager;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.targets.BaseTargetDialog;
import com.alrarix.tools.bbt.internal.ui.utils.TargetDetectionUIUtil;
import com.alrarix.tools.bbt.ui.targets.AbstractTargetDialog;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The texts of target detection read whole: the info line names the target types
 * that are detected (the SDK's detector finds simulators and USB devices, not Wi-Fi ones), and the
 * Add Device dialog's Auto Detect opens the detection dialog under its whole title. The test
 * cancels the detection as it starts, so that nothing is probed. A device edited in the dialog
 * without its debug host group keeps its own debug host. A dialog whose own debug host section
 * reports an error keeps OK disabled.
 */
public class DeviceDetectionDialogTest {

	@Test
	public void detectionTextsReadWhole() throws Exception {
		// The info must name both the simulator and the USB target types by their short display
		// names.
		String info = TargetDetectionUIUtil.getDetectionInfo();
		assertTrue(info, info.contains(TargetType.SIMULATOR.getShortDisplayName()) && info.contains(TargetType.USB.getShortDisplayName()));

		// Called for every job about to run, but it acts only on the job named "Detecting
		// targets", cancelling the monitor of each open ProgressMonitorDialog, found through its
		// shell's data. syncExec moves the shell search onto the UI thread, as SWT requires for
		// widget access.
		IJobChangeListener cancel = new JobChangeAdapter() {
			@Override
			public void aboutToRun(IJobChangeEvent event) {
				if ("Detecting targets".equals(event.getJob().getName())) { //$NON-NLS-1$
					Display.getDefault().syncExec(() -> {
						for (Shell shell : Display.getDefault().getShells())
							if (shell.getData() instanceof ProgressMonitorDialog)
								((ProgressMonitorDialog) shell.getData()).getProgressMonitor().setCanceled(true);
					});
				}
			}
		};
		// A null target opens the dialog for adding a new device.
		BaseTargetDialog dialog = UiSupport.sync(() -> {
			BaseTargetDialog d = new BaseTargetDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), IBaseTargetManager.INSTANCE, null, false);
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		// Added only after the dialog is open and removed in the finally block, so it does not
		// outlive this test.
		Job.getJobManager().addJobChangeListener(cancel);
		try {
			List<String> labels = new ArrayList<>();
			// Fires every button with the Auto Detect label. The second lambda collects the labels
			// of the dialog that opens with mnemonics removed, so "Connected Devices &&
			// Simulators:" compares as "Connected Devices & Simulators:".
			UiSupport.closingDialogs(() -> {
				for (Button button : UiSupport.find(dialog.getShell(), Button.class))
					if (Messages.BaseTargetDialog_autoDetect.equals(button.getText()))
						button.notifyListeners(SWT.Selection, null);
				return null;
			}, shown -> UiSupport.find(shown.getShell(), Label.class).forEach(l -> labels.add(LegacyActionTools.removeMnemonics(l.getText()))));
			assertTrue(labels.toString(), labels.contains("Connected Devices & Simulators:")); //$NON-NLS-1$
		} finally {
			Job.getJobManager().removeJobChangeListener(cancel);
			// close returns a value, so the method reference fits the same sync call that the
			// other runnables use.
			UiSupport.sync(dialog::close);
		}
	}

	@Test
	public void editingWithoutTheDebugHostGroupKeepsTheDebugHost() throws Exception {
		IBaseTarget target = IBaseTargetManager.INSTANCE.addTarget("bbttargetmanager.debughost", "10.0.0.9", "10.0.0.5"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			UiSupport.sync(() -> {
				BaseTargetDialog d = new BaseTargetDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), IBaseTargetManager.INSTANCE, target, false);
				d.setBlockOnOpen(false);
				d.open();
				// Opened without blocking, so OK can be pressed in the same UI runnable.
				UiSupport.find(d.getShell(), Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().get()
						.notifyListeners(SWT.Selection, null);
				return null;
			});
			assertEquals("10.0.0.5", target.getDebugHostname(null)); //$NON-NLS-1$
		} finally {
			IBaseTargetManager.INSTANCE.removeTarget(target);
		}
	}

	@Test
	public void theSubclassDebugHostTextIsValidatedAndSaved() throws Exception {
		IBaseTarget target = IBaseTargetManager.INSTANCE.addTarget("bbttargetmanager.subclasstext", "10.0.0.9", "10.0.0.5"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			UiSupport.sync(() -> {
				// The replacement area is a bare Text assigned to the inherited debugHostIPText
				// and wired to the dialog's modify listener, so edits trigger validation.
				AbstractTargetDialog d = new AbstractTargetDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), IBaseTargetManager.INSTANCE, target) {
					public void createDebugHostIPArea(ITarget target2, Composite composite, GridData gd, ModifyListener listener2, Button useDefaultButton2, Label debugHostIPLabel2, Text debugHostIPText2) {
						debugHostIPText = new Text(composite, SWT.BORDER);
						debugHostIPText.addModifyListener(listener2);
					}

					// Copies the text into the inherited debugHostIP and passes the incoming error
					// through unchanged; the assertion then expects OK to save that value.
					public String validateDebugHostIP(String errorMessage, Button useDefaultButton2, Label debugHostIPLabel2, Text debugHostIPText2, String debugHostname) {
						debugHostIP = debugHostIPText2.getText();
						return errorMessage;
					}
				};
				d.setBlockOnOpen(false);
				d.open();
				// reduce((a, b) -> b) keeps the last empty Text in the shell, which relies on the
				// subclass's field being the last empty one in widget order.
				UiSupport.find(d.getShell(), Text.class).stream().filter(t -> t.getText().isEmpty()).reduce((a, b) -> b).get().setText("10.0.0.7"); //$NON-NLS-1$
				UiSupport.find(d.getShell(), Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().get()
						.notifyListeners(SWT.Selection, null);
				return null;
			});
			assertEquals("10.0.0.7", target.getDebugHostname(null)); //$NON-NLS-1$
		} finally {
			IBaseTargetManager.INSTANCE.removeTarget(target);
		}
	}

	@Test
	public void aDebugHostErrorOfTheSubclassDisablesOk() throws Exception {
		IBaseTarget target = IBaseTargetManager.INSTANCE.addTarget("bbttargetmanager.subclasshost", "10.0.0.9", "10.0.0.5"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			UiSupport.sync(() -> {
				AbstractTargetDialog d = new AbstractTargetDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), IBaseTargetManager.INSTANCE, target) {
					// Creates no controls, so the dialog has no debug host field at all.
					public void createDebugHostIPArea(ITarget target2, Composite composite, GridData gd, ModifyListener listener2, Button useDefaultButton2, Label debugHostIPLabel2, Text debugHostIPText2) {
					}

					public String validateDebugHostIP(String errorMessage, Button useDefaultButton2, Label debugHostIPLabel2, Text debugHostIPText2, String debugHostname) {
						// Never returns null: a null input becomes "Invalid debug host", and any
						// other error passes through.
						return errorMessage != null ? errorMessage : "Invalid debug host"; //$NON-NLS-1$
					}
				};
				d.setBlockOnOpen(false);
				d.open();
				try {
					// OK must already be disabled right after open, with no input at all.
					assertFalse(UiSupport.find(d.getShell(), Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().get().isEnabled());
				} finally {
					// Closed inside the runnable even if the assertion fails, so the dialog does
					// not stay open.
					d.close();
				}
				return null;
			});
		} finally {
			IBaseTargetManager.INSTANCE.removeTarget(target);
		}
	}
}
