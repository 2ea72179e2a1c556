/*
 * Supplies viewer elements by merging stored simulator targets with installed simulator SDK
 * components into Simulator entries. getElements accepts only an ITargetProvider2 input and
 * delegates to getSimulators. Each simulator target becomes one entry, and each installed
 * simulator component is either attached to matching entries or added as an entry of its own.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetDevice;
import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.ITargetProvider2;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDevice;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.internal.SDKManager;
import com.alrarix.tools.utils.ExtendedVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SimulatorContentProvider implements IStructuredContentProvider {

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// No impl
	}

	@Override
	public Object[] getElements(Object inputElement) {
		List<Simulator> mergedSimulators = null;
		// Any other input is logged as an error and yields an empty array.
		if (inputElement instanceof ITargetProvider2) {
			ITargetProvider2 targetRegistry = (ITargetProvider2) inputElement;
			mergedSimulators = getSimulators(targetRegistry);
		} else {
			BBTTargetUI.error(new RuntimeException("Expected instance of ITargetProvider2, got " + inputElement.getClass()));
			return new Object[0];
		}
		return mergedSimulators.toArray();
	}

	@Override
	public void dispose() {
		// No impl
	}

	/**
	 * A failed target lookup is logged, but the targets gathered so far are still used. Targets
	 * with a stored path become unmanaged entries, those with only a simulator id are indexed by
	 * it for the matching below, and those with neither are still listed.
	 */
	public static List<Simulator> getSimulators(ITargetProvider targetProvider) {
		List<Simulator> mergedSimulators = new ArrayList<Simulator>();
		List<ITarget> targets = new ArrayList<ITarget>();		
		IStatus result = targetProvider.getTargets(targets, new NullProgressMonitor());
		if (!result.isOK()) {
			BBTTargetUI.log(result);
		}
		Map<String, Simulator> targetsBySimulatorId = new HashMap<String, Simulator>();
		for (ITarget target : targets) {
			// Only simulator targets that are BBTTargetDescriptor instances are considered.
			if (target.getType().equals(TargetType.SIMULATOR) && target instanceof BBTTargetDescriptor) {
				BBTTargetDescriptor bbtTarget = (BBTTargetDescriptor) target;
				File simPath = bbtTarget.getSimulatorPath();
				String simId = bbtTarget.getSimulatorId();
				Simulator sim = new Simulator();
				sim.setTarget(bbtTarget);
				if (simPath != null) {
					sim.setUnmanagedSimulator(simPath);
				} else if (simId != null) {
					targetsBySimulatorId.put(simId, sim);
				}
				mergedSimulators.add(sim);
			}
		}
		Collection<IInstallableSdkComponent> installedSdkComponents = SDKManager.getInstance().getInstalledSDKs();
		for (IInstallableSdkComponent installedSdkComponent : installedSdkComponents) {
			if (installedSdkComponent.getType().equals(IInstallableSdkComponent.Type.SIMULATOR)) {
				boolean foundMatch = false;
				// A simulator-id match wins; without one, every entry whose device OS version
				// equals the component's version receives the component, so one component can
				// attach to several entries, and a later component replaces an earlier one on the
				// same entry.
				Simulator matchedTarget = targetsBySimulatorId.get(installedSdkComponent.getName());
				if (matchedTarget == null) {
					for (Simulator sim : mergedSimulators) {
						if (sim.getTarget() != null) {
							ITargetDevice device = sim.getTarget().getDevice();
							// find matching target based on OS version
							// TODO: find more accurate match, refactor
							if (device instanceof BBTTargetDevice) {
								BBTTargetDevice bbtDevice = (BBTTargetDevice) device;
								ExtendedVersion deviceVersion = ExtendedVersion.parseVersion(bbtDevice.getOSVersion());
								if (installedSdkComponent.getVersion().equals(deviceVersion)) {
									sim.setManagedSimulator(installedSdkComponent);
									foundMatch = true;
								}
							}
						}
					}
				} else {
					matchedTarget.setManagedSimulator(installedSdkComponent);
					foundMatch = true;
				}
				// A component that matches nothing becomes an entry with no target.
				if (!foundMatch) {
					Simulator sim = new Simulator();
					sim.setManagedSimulator(installedSdkComponent);
					mergedSimulators.add(sim);

				}
			}
		}
		return mergedSimulators;
	}

}
