package com.alrarix.tools.ide.sdk.manager.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent.Type;
import com.alrarix.tools.ide.sdk.manager.core.LegacyAPIBaselineAdapter.LegacyAPIBaselineDefinition;
import com.alrarix.tools.ide.sdk.manager.core.internal.ApiBaselineSimulatorCollection;
import com.alrarix.tools.utils.ExtendedVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Helper class for providing the list of available API baselines
 *
 */
public class APIBaselineHelper {

	/**
	 * Groups one or more components that count as a single API baseline. Name, type, devices,
	 * stream and version come from the first component, so the list must hold at least one before
	 * those getters are called.
	 */
	static public class InstallableSDKWrapper implements Comparable<InstallableSDKWrapper>, IVersionedSdkComponent {
		protected List<IInstallableSdkComponent> sdks = Lists.newArrayList();

		protected InstallableSDKWrapper() { }

		public InstallableSDKWrapper(IInstallableSdkComponent sdk) {
			sdks.add(sdk);
		}

		public String getName() {
			return sdks.get(0).getName();
		}

		public Type getType() {
			return sdks.get(0).getType();
		}

		public List<String> getSupportedDevices() {
			return sdks.get(0).getSupportedDevices();
		}

		/**
		 * True if ANY of the components are installed.  An update may still be available.
		 */
		public boolean isInstalled() {
			for (IInstallableSdkComponent sdk : sdks) {
				if (sdk.isInstalled()) {
					return true;
				}
			}
			return false;
		}

		public boolean hasUpdateAvailable() {
			return getSDKsForUpdate() != null;
		}

		/**
		 * Return all sdk components which are installed and need to be uninstalled
		 * @return
		 */
		public List<IInstallableSdkComponent> getSDKsForUninstall() {
			List<IInstallableSdkComponent> results = Lists.newArrayList();
			for (IInstallableSdkComponent sdk : sdks) {
				if (sdk.isInstalled()) {
					results.add(sdk);
				}
			}
			return results;
		}

		/**
		 * Get the latest sdk component to install
		 * @return null if no sdk components are avilable
		 */
		public IInstallableSdkComponent getSDKForInstall() {
			IInstallableSdkComponent result = null;
			for (IInstallableSdkComponent current : sdks) {
				// Keeps the component with the highest version. Because the test is strictly
				// greater, the earlier one in the list wins on equal versions. Returns null only
				// when the list is empty.
				if (result == null || current.getVersion().compareTo(result.getVersion()) > 0) {
					result = current;
				}
			}

			return result;
		}

		/**
		 * With one component, returns it only if it reports its own update. With several, returns
		 * the newest one when it is not installed yet. Otherwise returns null, which
		 * hasUpdateAvailable relies on.
		 */
		public IInstallableSdkComponent getSDKsForUpdate() {
			if (sdks.size() == 1) {
				if (sdks.get(0).hasUpdateAvailable()) {
					return sdks.get(0);
				}
			} else {
				IInstallableSdkComponent sdkForInstall = getSDKForInstall();
				if (!sdkForInstall.isInstalled()) {
					return sdkForInstall;
				}
			}

			return null;
		}

		public String getStream() {
			return sdks.get(0).getStream();
		}

		@Override
		public ExtendedVersion getVersion() {
			return sdks.get(0).getVersion();
		}

		/**
		 * The version passed in must not be null.
		 */
		public boolean matchesVersion(ExtendedVersion version) {
			for (IInstallableSdkComponent sdk : sdks) {
				if (version.equals(sdk.getVersion())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String toString() {
			return getName();
		}

		/**
		 * Orders by version only. A TreeSet therefore keeps just one of two wrappers whose
		 * versions compare equal.
		 */
		@Override
		public int compareTo(InstallableSDKWrapper o) {
			return getVersion().compareTo(o.getVersion());
		}

		public List<IInstallableSdkComponent> getAllSdkComponents() {
			return sdks;
		}

	}

	/**
	 * Stands for one pre-10.2 baseline that may cover several components. Name, devices, stream
	 * and version come from the definition. Type and install state still come from the wrapped
	 * components, so wrap must be called before getType.
	 */
	static public class InstallableSDKLegacyAPIBaselineWrapper extends InstallableSDKWrapper {

		private LegacyAPIBaselineDefinition legacyAPIBaseline;

		public InstallableSDKLegacyAPIBaselineWrapper(LegacyAPIBaselineDefinition legacyAPIBaseline) {
			this.legacyAPIBaseline = legacyAPIBaseline;
		}

		@Override
		public String getName() {
			return legacyAPIBaseline.getName();
		}

		public void wrap(IInstallableSdkComponent sdk) {
			sdks.add(sdk);
		}

		@Override
		public List<String> getSupportedDevices() {
			return legacyAPIBaseline.getDevices();
		}

		@Override
		public String getStream() {
			return legacyAPIBaseline.getStream();
		}

		@Override
		public ExtendedVersion getVersion() {
			return legacyAPIBaseline.getVersion();
		}

	}

	/**
	 * Build the list of installable base API baseline items and associated SDKs
	 *
	 * @return Collection of installable baseline packages
	 */
	static public Collection<InstallableSDKWrapper> buildBaselines() {

		List<InstallableSDKWrapper> results = Lists.newArrayList();

		Map<LegacyAPIBaselineDefinition, InstallableSDKLegacyAPIBaselineWrapper> legacyInstalls = Maps.newHashMap();

		for (IInstallableSdkComponent current : ISDKManager.INSTANCE.getAvailableSDKs()) {
			// filter out certain types of components from the base API list, handled separately
			if (current.getType() == Type.SIMULATOR || current.getType() == Type.SYMBOLS || current.getType() == Type.RUNTIME) {
				continue;
			}

			// deal with legacy SDK baselines (pre 10.2) separately
			ExtendedVersion version = current.getVersion();
			LegacyAPIBaselineDefinition legacyAPIBaseline = LegacyAPIBaselineAdapter.getAPIBaseline(version);
			if (legacyAPIBaseline != null) {
				// Components that map to equal definitions share one wrapper, which keeps the list
				// position of the first such component. Definitions are equal by name, devices and
				// stream, not by version.
				InstallableSDKLegacyAPIBaselineWrapper wrapper = legacyInstalls.get(legacyAPIBaseline);
				if (wrapper == null) {
					wrapper = new InstallableSDKLegacyAPIBaselineWrapper(legacyAPIBaseline);
					legacyInstalls.put(legacyAPIBaseline, wrapper);
					results.add(wrapper);
				}
				wrapper.wrap(current);
			} else {
				results.add(new InstallableSDKWrapper(current));
			}
		}

		return results;
	}

	/**
	 * Build the list of simulators associated with each baseline
	 */
	static public Collection<ApiBaselineSimulatorCollection> buildBaseLineSimulators() {
		// Both TreeSets sort by version and drop any entry that compares equal to one already
		// held.
		SortedSet<InstallableSDKWrapper> baselines = new TreeSet<InstallableSDKWrapper>(buildBaselines());
		SortedSet<IInstallableSdkComponent> simulators = new TreeSet<IInstallableSdkComponent>();
		for (IInstallableSdkComponent sdk : ISDKManager.INSTANCE.getAvailableSDKs()) {
			if (sdk.getType() == Type.SIMULATOR) {
				simulators.add(sdk);
			}
		}

		Collection<ApiBaselineSimulatorCollection> simulatorsForBaselines = new ArrayList<ApiBaselineSimulatorCollection>();

		// Assuming that the list of simulators/baselines are ordered from old to new (based on version)
		// and that there are no gaps in the list of supported baselines.  Each simulator is assigned to the
		// newest baseline that is not newer than the simulator, looping from the oldest to the newest.
		if (!simulators.isEmpty() && !baselines.isEmpty()) {
			// Example: baselines 10.0, 10.1, 10.2 and simulators 10.1.5, 10.2.3. The skip loop
			// moves to 10.1 because 10.1.5 is newer than 10.1. Then 10.1.5 is filed under 10.1,
			// and 10.2.3, still left when the baselines run out, goes to 10.2. Baseline 10.0 gets
			// nothing.
			Iterator<IInstallableSdkComponent> simulatorIterator = simulators.iterator();
			IInstallableSdkComponent simulator = simulatorIterator.next();

			Iterator<InstallableSDKWrapper> nextBaselineIterator = baselines.iterator();
			InstallableSDKWrapper currentBaseline = nextBaselineIterator.next();
			InstallableSDKWrapper nextBaseline = nextBaselineIterator.hasNext() ? nextBaselineIterator.next() : null;

			// skip to latest baseline suitable for supporting the first simulator.  Exclude any baselines older than this from the list.
			while ((nextBaseline != null) && (simulator.getVersion().compareTo(nextBaseline.getVersion()) > 0)) {
				currentBaseline = nextBaseline;
				nextBaseline = nextBaselineIterator.hasNext() ? nextBaselineIterator.next() : null;
			}

			ApiBaselineSimulatorCollection simulatorsForCurrentBaseline = null;
			// loop through the remaining baselines and simulators to build the list of supported simulators
			while ((nextBaseline != null) && (simulator != null)) {
				simulatorsForCurrentBaseline = new ApiBaselineSimulatorCollection(currentBaseline);

				// The comparison is strict, so a simulator whose version equals the next
				// baseline's goes to that baseline, not this one.
				while ((simulator != null) && (simulator.getVersion().compareTo(nextBaseline.getVersion()) < 0)) {
					simulatorsForCurrentBaseline.addSimulator(simulator);
					simulator = simulatorIterator.hasNext() ? simulatorIterator.next() : null;
				}
				// Baselines with no simulators are left out of the result.
				if (!simulatorsForCurrentBaseline.getSimulators().isEmpty()) {
					simulatorsForBaselines.add(simulatorsForCurrentBaseline);
				}
				currentBaseline = nextBaseline;
				nextBaseline = nextBaselineIterator.hasNext() ? nextBaselineIterator.next() : null;
			}
			// If we have iterated to the last item of the list of baselines then add all remaining simulators to this last baseline
			if (simulator != null) {
				simulatorsForCurrentBaseline = new ApiBaselineSimulatorCollection(currentBaseline);
				simulatorsForCurrentBaseline.addSimulator(simulator);
				while (simulatorIterator.hasNext()) {
					simulatorsForCurrentBaseline.addSimulator(simulatorIterator.next());
				}
				simulatorsForBaselines.add(simulatorsForCurrentBaseline);
			}
		}

		return simulatorsForBaselines;
	}

	/**
	 * Returns the list of available SDK streams with the Gold and Beta streams last
	 * @return list of available streams
	 */
	static public Collection<String> getAvailableSDKStreams() {
		// Gold and Beta always end up last, in that order, even when the manager does not list
		// them. Collection.remove drops only one occurrence of each.
		Collection<String> results = Lists.newArrayList(ISDKManager.INSTANCE.getAvailableSDKStreams());
		results.remove("Gold"); //$NON-NLS-1$
		results.remove("Beta"); //$NON-NLS-1$
		results.add("Gold"); //$NON-NLS-1$
		results.add("Beta"); //$NON-NLS-1$
		// Callers get a read-only view.
		return Collections.unmodifiableCollection(results);
	}

}
