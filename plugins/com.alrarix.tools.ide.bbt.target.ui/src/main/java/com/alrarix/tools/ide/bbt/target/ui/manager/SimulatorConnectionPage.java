/*
 * Shows a page for pairing a simulator by IP address: the user types an address or lets
 * auto-detection fill it in, and pairing runs a background job that creates a simulator target and
 * then reopens the management page. Auto-detection asks the async detector registry for simulator
 * targets. Each run gets its own progress monitor, and detectionLock guards the detectingTargets
 * flag and that monitor so start, restart and cancel stay consistent between detector threads and
 * the UI thread. A run that ends without a result is restarted until the timeout measured from
 * connectionBegin has passed, and then an error dialog appears. Editing the field, pairing, going
 * back or disposing the page cancels detection.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProvider2;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetector;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetectorRegistry;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.ide.bbt.target.ui.internal.utils.BBTTargetUIUtil;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;
import com.alrarix.tools.utils.ui.Callout;
import com.alrarix.tools.utils.ui.controls.CenteredLayout;
import com.alrarix.tools.utils.ui.core.DisplayUtil;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class SimulatorConnectionPage extends Composite {

	/**
	 * Window in milliseconds, measured from connectionBegin, in which finished detection runs are
	 * restarted; e.g. a run ending 90000 ms after the start is restarted, while one ending at
	 * 130000 ms is not.
	 */
	private static final int SIMULATOR_DETECTION_TIME_OUT = 120000; // 2 minutes
	private final SimulatorTab container;
	/**
	 * Volatile so the listener's unlocked reads see changes made on other threads; every write to
	 * it happens inside detectionLock.
	 */
	private volatile boolean detectingTargets = false;
	private final Object detectionLock = new Object();
	/**
	 * Monitor of the current run; cancelling it is how a run is stopped, and startDetection
	 * installs a fresh one for every run.
	 */
	private IProgressMonitor detectingTargetsMonitor;
	private Button autoDetectButton;
	/**
	 * Start of the timeout window, set by the auto-detect toggle or setConnectionBegin; if never
	 * set it stays 0, so the elapsed time is huge and finished runs are not restarted.
	 */
	private long connectionBegin;
	private Label expectedSimulatorLabel;
	/**
	 * Callout above the IP field shown while auto-detecting; because its hide delay and lost-focus
	 * hiding are turned off, it disappears only when cancelTargetDetection hides it.
	 */
	private final Callout<String, Label> autoDetectCallout;
	private Simulator expectedSimulator;

	private Text ipAddress;

	/**
	 * The panels must be built before the callout, because the callout targets the ipAddress field
	 * that createLeftPanel creates.
	 */
	public SimulatorConnectionPage(SimulatorTab simulatorTab, Composite parent, int style) {
		super(parent, style);
		this.container = simulatorTab;
		Color background = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		setLayout(new FormLayout());
		setBackground(background);
		
		createHeader();
		createLeftPanel();
		createRightPanel();
		createFooter();
		
		

		autoDetectCallout = new Callout<String, Label>();
		autoDetectCallout.setTarget(ipAddress);
		autoDetectCallout.setHook(Callout.Position.TOP_CENTER,new Point(0, -3));
		autoDetectCallout.setHideDelay(null);
		autoDetectCallout.setHideOnLostFocus(false);
		// Clears detectingTargets on disposal, so later detector callbacks return early instead of
		// touching disposed widgets.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				cancelTargetDetection();
			}
		});
	}

	/**
	 * Records which simulator is being paired, resets the field and footer label on the UI thread,
	 * then starts auto-detection; if a run is already active, detectTargets changes nothing.
	 */
	public void setExpectedSimulator(Simulator expected) {
		this.expectedSimulator = expected;
		DisplayUtil.run(this, false, new Runnable() {
			@Override
			public void run() {
				resetIpAddressField();
				// A managed install is labelled by its component name and an unmanaged one by its
				// path's parent folder; with neither, the previous label text stays.
				if (expectedSimulator.hasManagedInstall()){
					expectedSimulatorLabel.setText("Pairing " + expectedSimulator.getManagedSimulator().getName());
				} else if (expectedSimulator.hasUnmanagedInstall()){
					expectedSimulatorLabel.setText("Pairing " + expectedSimulator.getUnmanagedSimulator().getParent());
				}
				layout();
			}
		});

		detectTargets();
	}
	
	private void createHeader() {
		// The header fills the top 40% of the page; both side panels attach at that 40% line.
		Composite header = new Composite(this, SWT.NONE);
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0);
		layoutData.bottom = new FormAttachment(40);
		layoutData.left = new FormAttachment(0);
		layoutData.right = new FormAttachment(100);
		header.setLayoutData(layoutData);
		header.setLayout(new CenteredLayout());
		header.setBackground(getBackground());
		
		Label headerLabel = new Label(header, SWT.NONE);
		headerLabel.setBackground(getBackground());
		headerLabel.setText(Messages.SimulatorConnectionPage_Connect_Simulator);
		headerLabel.setFont(container.getHeaderFont());
	}

	private void createLeftPanel() {

		// IP address field
		ipAddress = new Text(this, SWT.BORDER | SWT.SINGLE);
		// The right edge sits 20 pixels left of the page centre, mirroring the right panel, which
		// starts 20 pixels right of it.
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(40);
		layoutData.right = new FormAttachment(50,-20);
		layoutData.width = 150;
		ipAddress.setLayoutData(layoutData);
		ipAddress.setBackground(getBackground());
		resetIpAddressField();
		// Any text change cancels a running detection, so an address the user is typing is not
		// overwritten by a detected one.
		ipAddress.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				cancelTargetDetection();
			}
		});
		// Enter in the field pairs straight away; doit = false consumes the key so the Return is
		// not handled further.
		ipAddress.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					onPairClicked();
					e.doit = false;
				}
			}
		});
		
		Label	ipAddressLabel = new Label(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(ipAddress, 0, SWT.CENTER);
		layoutData.right = new FormAttachment(ipAddress, -5);
		ipAddressLabel.setLayoutData(layoutData);
		ipAddressLabel.setText(Messages.SimulatorConnectionPage_IP_Address);
		ipAddressLabel.setBackground(getBackground());
				
		Button pairButton = new Button(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(ipAddress, 10);
		layoutData.right = new FormAttachment(50,-20);
		pairButton.setLayoutData(layoutData);
		pairButton.setText(Messages.SimulatorConnectionPage_Pair);
		pairButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Pairing starts only when validate() accepts the field; otherwise validate shows
				// its own callout.
				if (validate()) {
					onPairClicked();
				}
			}
		});

		// The toggle's state follows detection: detectTargets switches it on,
		// cancelTargetDetection switches it off, and the user can flip it either way.
		autoDetectButton = new Button(this, SWT.TOGGLE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(pairButton, 0, SWT.CENTER);
		layoutData.right = new FormAttachment(pairButton, -10);
		autoDetectButton.setLayoutData(layoutData);
		autoDetectButton.setText(Messages.SimulatorConnectionPage_Auto_Detect);
		autoDetectButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				onAutoDetectClicked(autoDetectButton.getSelection());
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		
	}

	/**
	 * Prefills the first two octets and places the caret after them; e.g. the 8-character text
	 * gets selection (8, 8), so the user types only the rest.
	 */
	private void resetIpAddressField() {
		String defaultIp = "192.168.";
		ipAddress.setText(defaultIp);
		int defaultIpLen = defaultIp.length();
		ipAddress.setSelection(defaultIpLen, defaultIpLen);
	}

	@Override
	public boolean setFocus() {
		return ipAddress.setFocus();
	}
	
	private void createFooter() {
		// The footer holds the pairing label at the bottom left and the Back link at the bottom
		// right.
		expectedSimulatorLabel = new Label(this, SWT.NONE);
		expectedSimulatorLabel.setBackground(getBackground());
		expectedSimulatorLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		FormData layoutData = new FormData();
		layoutData.left = new FormAttachment(0, 5);
		layoutData.bottom = new FormAttachment(100, -5);
		expectedSimulatorLabel.setLayoutData(layoutData);
		
		Link backLink = new Link(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.right = new FormAttachment(100, -45);
		layoutData.bottom = new FormAttachment(100, -5);
		backLink.setLayoutData(layoutData);
		backLink.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		backLink.setText("<a>Back</a>");
		backLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Detection is stopped before leaving so a running detection cannot keep writing
				// into this page.
				if (detectingTargets) {
					cancelTargetDetection();
				}
				container.openManagementPage();
			}
		});
	}

	/**
	 * Rejects only an empty or whitespace-only field, showing a callout to its right; any other
	 * text is accepted.
	 */
	protected boolean validate() {
		// TODO validate IP address
		if (ipAddress.getText().trim().length() == 0) {
			Callout<String, Label> callout = new Callout<String, Label>();
			callout.setTarget(ipAddress);
			callout.setHook(Callout.Position.RIGHT_CENTER, new Point(3, 0));
			callout.setData("Please enter an IP address");
			callout.show();
			return false;
		}
		return true;
	}

	/**
	 * Cancels detection, reads the field on the UI thread, then creates the target in a background
	 * job; whatever the job returns, the management page is reopened when it ends.
	 */
	private void onPairClicked() {
		cancelTargetDetection();

		final String ip = ipAddress.getText();
		final Job job = new Job("Pairing simulator") {
			
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				IStatus status = null;
				// The name is "sim" plus the managed version with dots turned into underscores,
				// e.g. a version printed as 10.2.0 gives "sim_10_2_0"; an unmanaged install uses
				// its folder's name; with neither it stays "sim".
				String targetName = "sim";
				if (expectedSimulator.getManagedSimulator() != null) {
					targetName += "_" + expectedSimulator.getManagedSimulator().getVersion().toString().replace(".", "_");
				} else if (expectedSimulator.getUnmanagedSimulator() != null) {
					String simFolder = expectedSimulator.getUnmanagedSimulator().getParent();
					if (simFolder != null) {
						targetName = new File(simFolder).getName();
					}
				}
				// Run on the created target to mark it as a simulator and record what backs it, by
				// component name for a managed install or by path for an unmanaged one, then save
				// it; other target classes are left as they are.
				final ITargetProvider2.ITargetRunnable additionalActions = new ITargetProvider2.ITargetRunnable() {
					
					@Override
					public void run(ITarget target) {
						if (target instanceof BBTTargetDescriptor) {
							BBTTargetDescriptor bbtTarget = (BBTTargetDescriptor) target;
							bbtTarget.setType(TargetType.SIMULATOR);
							if (expectedSimulator.getManagedSimulator() != null) {
								bbtTarget.setSimulatorId(expectedSimulator.getManagedSimulator().getName());
							} else if (expectedSimulator.getUnmanagedSimulator() != null) {
								bbtTarget.setSimulatorPath(expectedSimulator.getUnmanagedSimulator());
							}
							bbtTarget.save();
						}
					}
				};
				
				
				// A null target and a CoreException both become ERROR statuses; the returned
				// status is the job's only report of failure.
				try {
					ITarget target = BBTTargetUIUtil.createTarget(targetName, 
							ip, "", additionalActions, monitor);
					if (target != null) {
						status = Status.OK_STATUS;
					} else {
						status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.bbt.target.ui", "Target creation failed");
					}
				} catch (CoreException e) {
					status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.bbt.target.ui", e.getMessage(), e);
				}
				return status;
			}
		};
		// done runs on a job thread, so the page switch is posted to the UI thread through the
		// page stack control.
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				DisplayUtil.run(container.getPageStack(), false, new Runnable() {
					@Override
					public void run() {
						container.openManagementPage();
					}
				});
			}
		});
		job.schedule();

		
		
	}

	/**
	 * Switching the toggle on restarts the timeout window from now; switching it off cancels the
	 * run.
	 */
	private void onAutoDetectClicked(boolean selection) {
		if (selection) {
			connectionBegin = System.currentTimeMillis();
			detectTargets();
		} else {
			cancelTargetDetection();
		}
	}

	private void createRightPanel() {
		// Wrapping help text placed between 20 pixels right of centre and 40 pixels from the right
		// edge.
		Label label = new Label(this, SWT.WRAP);
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(40);
		layoutData.left = new FormAttachment(50, 20);
		layoutData.right = new FormAttachment(100, -40);
		label.setLayoutData(layoutData);
		label.setText(Messages.SimulatorConnectionPage_Simulator_Has_Been_Opened_In_Background);
		label.setBackground(getBackground());
	}

	/**
	 * Shows the callout and switches the toggle on only when a fresh run actually started.
	 */
	private void detectTargets() {
		if (startDetection(false)) {
			DisplayUtil.run(this, new Runnable() {
				@Override
				public void run() {
					autoDetectCallout.setData(Messages.SimulatorConnectionPage_Auto_Detecting_IP);
					autoDetectCallout.show();
					autoDetectButton.setSelection(true);					
				}
			});
			
		}
	}

	/**
	 * Flag check, flag set and monitor swap happen together under the lock, so two fresh starts
	 * cannot both proceed and a restart cannot revive a cancelled run.
	 */
	private boolean startDetection(boolean restart) {
		IProgressMonitor monitor;
		synchronized (detectionLock) {
			// A restart only replaces a run that is still active; a fresh start needs none active.
			if (detectingTargets != restart) {
				return false;
			}
			monitor = new NullProgressMonitor();
			detectingTargetsMonitor = monitor;
			detectingTargets = true;
		}
		// Called outside the lock with this run's own monitor, so a later cancel reaches exactly
		// this run.
		IAsyncTargetDetectorRegistry.INSTANCE.detectTargets(new TargetDetectionListener(), 
				Collections.singleton(TargetType.SIMULATOR), monitor);
		return true;
	}

	/**
	 * Cancels the current monitor and clears the flag under the lock; returns false when nothing
	 * was running, so callers can skip UI updates.
	 */
	private boolean stopDetection() {
		synchronized (detectionLock) {
			if (!detectingTargets) {
				return false;
			}
			detectingTargetsMonitor.setCanceled(true);
			detectingTargets = false;
			return true;
		}
	}

	private void cancelTargetDetection() {
		// UI changes happen only when a run was actually stopped, so repeated cancels change
		// nothing further.
		if (stopDetection()) {
			DisplayUtil.run(this, new Runnable() {
				@Override
				public void run() {
					autoDetectCallout.hide();
					autoDetectButton.setSelection(false);					
				}
			});
		}
	}
	
	/**
	 * Lets the owner set where the timeout window starts; otherwise it starts when the toggle is
	 * switched on.
	 */
	public void setConnectionBegin(long connectionBegin) {
		this.connectionBegin = connectionBegin;
	}	

	/**
	 * Receives detector callbacks, which can arrive off the UI thread; each widget change
	 * therefore goes through DisplayUtil.run.
	 */
	private class TargetDetectionListener implements IAsyncTargetDetector.IAsyncTargetDetectorListener {
		
		/**
		 * Ignored once detection is cancelled. Exactly one result fills the IP field; several are
		 * logged and none is used; in every case, including an empty collection, the run is then
		 * cancelled.
		 */
		public void update(final Collection<DetectedTarget> detectedTargets) {
			if (!detectingTargets) {
				return;
			}
			if (detectedTargets.size() == 1) {
				final DetectedTarget detectedTarget = detectedTargets.iterator().next();
				DisplayUtil.run(SimulatorConnectionPage.this, new Runnable() {
					public void run() {
						ipAddress.setText(detectedTarget.getIP());
					}
				});
			} else if (detectedTargets.size() > 0) {
				BBTTargetUI.error("more than one target found " + detectedTargets);
			}
			cancelTargetDetection();
		}

		public void error(IStatus status) {
		}

		/**
		 * Within the timeout the run is restarted; after it, if detection was not cancelled, an
		 * error dialog is shown on the UI thread.
		 */
		public void done() {
			if ((System.currentTimeMillis() - connectionBegin) < SIMULATOR_DETECTION_TIME_OUT) {
				// The run is replaced atomically, and only if detection was not cancelled
				// meanwhile.
				startDetection(true);
			} else if (detectingTargets) {
				DisplayUtil.run(SimulatorConnectionPage.this, new Runnable() {
					@Override
					public void run() {
						IStatus status = null;
						File exeFile = expectedSimulator.getExeFile();
						IInstallableSdkComponent managedSimulator = expectedSimulator.getManagedSimulator();
						// A managed simulator without an executable gets a dialog naming its
						// expected directory; otherwise the user is asked to start it manually,
						// named by executable path or, lacking one, by the Simulator's toString.
						if (managedSimulator != null && exeFile == null) {
							status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.bbt.target.ui",
									"Simulator not found at expected path: " + SdkManagerUtils.getSimulatorDir(managedSimulator));
							ErrorDialog.openError(getShell(), "Simulator Connection Error", null, status);
						} else {
							status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.bbt.target.ui", "Connection time out, please check if the VMware client has been installed and the simulator exists.");
							String simulatorName;
							if (exeFile == null) {
								simulatorName = expectedSimulator.toString();
							} else {
								simulatorName = exeFile.getPath();
							}
							ErrorDialog.openError(getShell(), "Simulator Connection Error",
									"Can not connect to the simulator, please start the simulator '" + simulatorName + "' manually.", status);
						}
					}
				});
			}
			
		}
	}
}
