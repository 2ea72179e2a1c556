/*
 * Groups the simulator components that belong to one API baseline wrapper. Simulators are added
 * one at a time and held in a set sorted in reverse of their natural order, so the first element
 * is the greatest and serves as the latest simulator.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal;

import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public class ApiBaselineSimulatorCollection {
	private APIBaselineHelper.InstallableSDKWrapper apiBaseline;
	private SortedSet<IInstallableSdkComponent> simulators;
	
	public ApiBaselineSimulatorCollection(APIBaselineHelper.InstallableSDKWrapper apiBaseline) {
		this.apiBaseline = apiBaseline;
		// Ordering comes from the components' compareTo, reversed. A component that compares equal
		// to one already held is not added again.
		simulators = new TreeSet<IInstallableSdkComponent>(Collections.reverseOrder());
	}
	
	public APIBaselineHelper.InstallableSDKWrapper getApiBaseline() {
		return apiBaseline;
	}
	
	/**
	 * Null when no simulator has been added.
	 */
	public IInstallableSdkComponent getLatestSimulator() {
		return simulators.isEmpty() ? null : simulators.iterator().next();
	}
	
	public SortedSet<IInstallableSdkComponent> getSimulators() {
		return simulators;
	}
	
	public void addSimulator(IInstallableSdkComponent simulator) {
		simulators.add(simulator);
	}
	
	@Override
	public String toString() {
		return "API Level " + apiBaseline + " simulators " + simulators;
	}
}
