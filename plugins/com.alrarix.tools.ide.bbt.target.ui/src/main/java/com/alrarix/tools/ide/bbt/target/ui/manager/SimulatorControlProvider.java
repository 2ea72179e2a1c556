/*
 * Builds and refreshes the list row shown for each simulator on the simulator tab. The row's
 * title, connection icon, description and action buttons depend on three things: whether the
 * simulator has install data, whether it has a paired target, and whether it is a managed SDK
 * component. createControl styles a new LargeListItem with the shared fonts and hands it to
 * updateControl, which rebuilds the row's state and buttons and can be called again to refresh the
 * row. Each button runs one of the inner runnables. Pairing launches the simulator and then asks
 * the owning SimulatorTab to open its connection page. Uninstalling runs a background Job and
 * afterwards refreshes the viewer on the UI thread.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.bbt.core.targets.ITarget2;
import com.alrarix.tools.bbt.core.targets.ITargetDevice;
import com.alrarix.tools.bbt.core.targets.TargetConnectionStatus;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDevice;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.utils.ExtendedVersion;
import com.alrarix.tools.utils.ui.controls.LargeListItem;
import com.alrarix.tools.utils.ui.controls.MonitorWrapper;
import com.alrarix.tools.utils.ui.core.DisplayUtil;
import com.alrarix.tools.utils.ui.jface.IControlProvider;

import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SimulatorControlProvider implements IControlProvider<Simulator, LargeListItem> {
	
	private final SimulatorTab simulatorTab;
	private final StructuredViewer viewer;
	private final Font titleFont;
	
	/**
	 * The icons come from the plugin's shared image registry once, at construction, and every row
	 * this provider builds reuses them.
	 */
	private final Image connectedIcon;
	private final Image disconnectedIcon;
	private final Image warningIcon;
	private final Font italicFont;
	
	public SimulatorControlProvider(SimulatorTab container, StructuredViewer viewer, Font titleFont, Font italicFont) {
		this.simulatorTab = container;
		this.viewer = viewer;
		this.titleFont = titleFont;
		this.italicFont = italicFont;
		this.connectedIcon = BBTTargetUI.getDefault().getImageRegistry().get("connected");
		this.disconnectedIcon = BBTTargetUI.getDefault().getImageRegistry().get("disconnected");
		this.warningIcon = BBTTargetUI.getDefault().getImageRegistry().get("warning_small");
	}

	@Override
	public LargeListItem createControl(Composite parent, Simulator model) {
		LargeListItem item = new LargeListItem(parent, SWT.NONE);
		item.setTitleFont(this.titleFont);
		item.setDescriptionFont(this.italicFont);
		item.setBackground(parent.getBackground());
		// Initial creation and later refreshes go through the same updateControl path, so a new
		// row and a refreshed row always look alike.
		updateControl(item, model);
		return item;
	}

	@Override
	public void updateControl(LargeListItem control, Simulator simulator) {
		
		// A simulator installed through the SDK manager takes its title from that component.
		// Otherwise the title is derived from the paired target's device OS version.
		IInstallableSdkComponent managedSim = simulator.getManagedSimulator();
		BBTTargetDescriptor target = simulator.getTarget();
		
		if (managedSim != null) {
			control.setTitle(managedSim.getName());
		} else {
			control.setTitle(calculateSimulatorName(target));
		}
		
		// A row with no paired target gets the warning icon whatever its state. Otherwise the icon
		// follows the target's connection status.
		boolean targetIsKnown = simulator.hasTarget();
		if (targetIsKnown) {
			if (target.getConnectionStatus() == TargetConnectionStatus.CONNECTED) {
				control.setIcon(this.connectedIcon);
			} else {
				control.setIcon(this.disconnectedIcon);
			}
		} else {
			control.setIcon(this.warningIcon);
		}
		
		// The button area is emptied first because updateControl may run many times on the same
		// row, and adding without clearing would pile up duplicate buttons.
		control.clearButtonArea();
		
		boolean simIsKnown = simulator.hasInstallData();
		// There are four cases. Install data plus target gives the full action set. Install data
		// only offers pairing. A target only is an unmanaged pairing offering connect, properties
		// and unpair. Neither is logged as an error.
		if (simIsKnown && targetIsKnown) {
			control.setDescription("IP: " + target.getHostname());
			control.setToolTipText(Messages.SimulatorControlProvider_Hostname + target.getHostname());
			
			if (target.getConnectionStatus() == TargetConnectionStatus.CONNECTED) {
				Button launchControllerButton = control.addButton(Messages.SimulatorControlProvider_LaunchController, new LaunchSimControllerRunnable(simulator));
				// When connected, the controller button is still added but is disabled if the
				// simulator has no controller, so the layout stays the same.
				launchControllerButton.setEnabled(simulator.hasController());
			} else {
				// A disconnected target gets both Connect and Launch, since the simulator VM may
				// not be running yet.
				control.addButton("Connect", new DeviceManagementPage.ConnectTargetRunnable(target, control.getProgressIndicator()));
				control.addButton(Messages.SimulatorControlProvider_Launch, new LaunchSimRunnable(simulator));
			}
			
			control.addButton("Properties", new DeviceManagementPage.TargetPropertiesRunnable(target, control.getShell()));
			
			// A managed simulator is removed through the SDK manager, while an unmanaged one is
			// only unpaired by deleting its target.
			if (managedSim != null) {
				control.addButton(Messages.SimulatorControlProvider_Uninstall, new UninstallSimRunnable(managedSim, target, control.getProgressIndicator()));
			} else {
				control.addButton(Messages.SimulatorControlProvider_Unpair, new DeviceManagementPage.DeleteTargetRunnable(target));
			}
		} else if (simIsKnown && !targetIsKnown) {
			control.setDescription(Messages.SimulatorControlProvider_Simulator_Not_Being_Paired);
			
			if (managedSim != null) {
				control.addButton(Messages.SimulatorControlProvider_Pair, new SetupSimTargetRunnable(simulator));
				// Here target is null because no target is paired. UninstallSimRunnable's
				// instanceof check is false for null, so the project deletion is skipped and only
				// the SDK removal runs.
				control.addButton(Messages.SimulatorControlProvider_Uninstall, new UninstallSimRunnable(managedSim, target, control.getProgressIndicator()));
			} else {
				control.addButton(Messages.SimulatorControlProvider_Pair, new SetupSimTargetRunnable(simulator));
			}
		} else if (targetIsKnown) {
			control.setDescription(Messages.SimulatorControlProvider_Simulator_Not_Managed_By_Momentics);
			control.setToolTipText("IP: " + target.getHostname());
			
			if (target.getConnectionStatus() != TargetConnectionStatus.CONNECTED) {
				control.addButton("Connect", new DeviceManagementPage.ConnectTargetRunnable(target, control.getProgressIndicator()));
			}
			
			control.addButton("Properties", new DeviceManagementPage.TargetPropertiesRunnable(target, control.getShell()));
			control.addButton(Messages.SimulatorControlProvider_Unpair, new DeviceManagementPage.DeleteTargetRunnable(target));
		} else {
			// The row keeps its title and icon but gets no description and no buttons.
			BBTTargetUI.error(new RuntimeException("Unexpected empty simulator entry"));
		}
	}

	/**
	 * Builds the fallback title from the BB OS simulator prefix plus the parsed OS version. It
	 * returns the unknown-simulator message when the device is not a BBTTargetDevice or when
	 * parseVersion yields null.
	 */
	private String calculateSimulatorName(ITarget2 target) {
		String title = null;
		ITargetDevice device = target.getDevice();
		if (device instanceof BBTTargetDevice) {
			BBTTargetDevice bbtDevice = (BBTTargetDevice) device;
			// The title uses the version's string form, so it shows the parsed version rather than
			// the raw OS string.
			ExtendedVersion osVersion = ExtendedVersion.parseVersion(bbtDevice.getOSVersion());
			if (osVersion != null) {
				title = Messages.SimulatorControlProvider_BB_OS_Simulator + osVersion;
			}
		}
		if (title == null) {
			title = Messages.SimulatorControlProvider_Unknown_Simulator;
		}
		return title;
	}
	
	/**
	 * Backs the Pair button: it starts the VM first, because the connection page needs a running
	 * simulator to pair with.
	 */
	private final class SetupSimTargetRunnable implements Runnable {
		
		private final Simulator simulator;

		public SetupSimTargetRunnable(Simulator simulator) {
			this.simulator = simulator;
		}

		@Override
		public void run() {
			// Only an ERROR severity stops the flow. OK, INFO and WARNING results still go on to
			// the connection page.
			IStatus status = this.simulator.launch();
			if (status.getSeverity() == IStatus.ERROR) {
				// Simulator launch failed, don't open next page
				return;
			}
			
			simulatorTab.openConnectionPage(this.simulator);
		}
	}
	
	/**
	 * Launches the VM without checking the returned status or opening any further page.
	 */
	private final class LaunchSimRunnable implements Runnable {
		
		private final Simulator simulator;
		
		public LaunchSimRunnable(Simulator simulator) {
			this.simulator = simulator;
		}
		
		@Override
		public void run() {
			this.simulator.launch();
		}
	}
	
	private final class LaunchSimControllerRunnable implements Runnable {
		
		private final Simulator simulator;

		public LaunchSimControllerRunnable(Simulator simulator) {
			this.simulator = simulator;
		}

		@Override
		public void run() {
			this.simulator.launchController();
		}
	}
	
	/**
	 * Holds the managed component, its possibly null target and the row's progress indicator so
	 * that uninstalling can report progress inside the row.
	 */
	private final class UninstallSimRunnable implements Runnable {
		
		private final IInstallableSdkComponent simulator;
		private final ITarget2 target;
		private final ProgressIndicator progressIndicator;

		public UninstallSimRunnable(IInstallableSdkComponent simulator, ITarget2 target, ProgressIndicator progressIndicator) {
			this.simulator = simulator;
			this.target = target;
			this.progressIndicator = progressIndicator;
		}

		@Override
		public void run() {
			// Work is split 20/80 between deleting the target's project and removing the SDK
			// component. MonitorWrapper feeds both the job monitor and the row's
			// ProgressIndicator.
			Job job = new Job("Uninstalling " + this.simulator.getName()) {
				
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					MonitorWrapper monitorWrapper = new MonitorWrapper(progressIndicator, monitor);
					
					// Delete the target's project
					if (target instanceof BBTTargetDescriptor) {
						BBTTargetDescriptor bbtTarget = (BBTTargetDescriptor) target;
						try {
							// A failed project deletion is logged and the SDK removal still goes
							// ahead.
							bbtTarget.getProject().delete(false, new SubProgressMonitor(monitorWrapper, 20));
						} catch (CoreException e) {
							BBTTargetUI.error(e);
						}
					}
					
					// The component is passed in the third list, the same position
					// SimulatorDownloadAdapter.uninstall uses. The job's result is this call's
					// status alone, so project-deletion errors don't affect it.
					return ISDKManager.INSTANCE.runUpdate(Collections.<IInstallableSdkComponent>emptyList(), Collections.<IInstallableSdkComponent>emptyList(), Collections.singletonList(UninstallSimRunnable.this.simulator), false, null, new SubProgressMonitor(monitorWrapper, 80));
				}
			};
			// done fires for every outcome, including failure and cancellation. The refresh is
			// routed through DisplayUtil against the viewer's control so the viewer is touched
			// from the display's thread.
			job.addJobChangeListener(new JobChangeAdapter() {
				
				@Override
				public void done(IJobChangeEvent event) {
					DisplayUtil.run(viewer.getControl(), false, new Runnable() {
						
						public void run() {
							viewer.refresh();
						}
					});
				}
			});
			job.schedule();
		}
	}
}
