/*
 * Maps a component version to one of four fixed legacy baseline definitions, first by an exact
 * lookup in a static map filled at class load, then by a major/minor/micro fallback.
 * APIBaselineHelper.buildBaselines uses the returned definition as a hash key, so every component
 * that maps to the same definition is grouped under one wrapper.
 */
package com.alrarix.tools.ide.sdk.manager.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.utils.ExtendedVersion;

import java.util.List;
import java.util.Map;

/**
 * Adapts API Baselines pre-10.2 to the baseline definitions in 10.2+.
 *
 */
public class LegacyAPIBaselineAdapter {

	/**
	 * Keys are full four-part versions; getAPIBaseline tries this map before any segment matching.
	 */
	static public Map<ExtendedVersion, LegacyAPIBaselineDefinition> apiBaselineDefinitions = Maps.newHashMap();

	static public LegacyAPIBaselineDefinition TEN_0_GOLD = new LegacyAPIBaselineDefinition("BlackBerry Native SDK 10.0", //$NON-NLS-1$
					Lists.newArrayList("BlackBerry 10 All Touch"), //$NON-NLS-1$
					false,
					ExtendedVersion.parseString("10.0.9.2372")); //$NON-NLS-1$

	static public LegacyAPIBaselineDefinition TEN_1_GOLD = new LegacyAPIBaselineDefinition("BlackBerry Native SDK 10.1", //$NON-NLS-1$
					Lists.newArrayList("BlackBerry 10 All Touch", "BlackBerry 10 Keyboard"), //$NON-NLS-1$ //$NON-NLS-2$
					false,
					ExtendedVersion.parseString("10.1.0.1020")); //$NON-NLS-1$

	/**
	 * Marked beta, so getStream reports "Beta" rather than "Gold".
	 */
	static public LegacyAPIBaselineDefinition TEN_1_BETA = new LegacyAPIBaselineDefinition("BlackBerry Native SDK 10.1 Beta 1", //$NON-NLS-1$
					Lists.newArrayList("BlackBerry Dev Alpha C"), //$NON-NLS-1$
					true,
					ExtendedVersion.parseString("10.1.0.338")); //$NON-NLS-1$

	static public LegacyAPIBaselineDefinition TEN_1_BETA_2 = new LegacyAPIBaselineDefinition("BlackBerry Native SDK 10.1 Beta 2", //$NON-NLS-1$
					Lists.newArrayList("BlackBerry Dev Alpha C"), //$NON-NLS-1$
					true,
					ExtendedVersion.parseString("10.1.0.807")); //$NON-NLS-1$

	static public class LegacyAPIBaselineDefinition {

		private String name;
		private List<String> devices;
		private boolean beta;
		private ExtendedVersion version;

		public LegacyAPIBaselineDefinition(String name, List<String> devices, boolean beta, ExtendedVersion version) {
			this.name = name;
			this.devices = devices;
			this.beta = beta;
			this.version = version;
		}

		public String getName() {
			return name;
		}


		public List<String> getDevices() {
			return devices;
		}


		/**
		 * The stream is derived only from the beta flag.
		 */
		public String getStream() {
			return beta ? "Beta" : "Gold"; //$NON-NLS-1$ //$NON-NLS-2$
		}


		public ExtendedVersion getVersion() {
			return version;
		}

		/**
		 * Version is left out here and in equals, so definitions differing only by version count
		 * as equal; the two 10.1 betas stay distinct because their names differ.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (beta ? 1231 : 1237);
			result = prime * result + ((devices == null) ? 0 : devices.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LegacyAPIBaselineDefinition other = (LegacyAPIBaselineDefinition) obj;
			if (beta != other.beta)
				return false;
			if (devices == null) {
				if (other.devices != null)
					return false;
			} else if (!devices.equals(other.devices))
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			return true;
		}

	}

	static {
		// Static initializers run in textual order, so this block must stay below the constant
		// fields or it would store nulls.
		apiBaselineDefinitions.put(ExtendedVersion.parseString("10.0.9.2372"), TEN_0_GOLD); //$NON-NLS-1$
		apiBaselineDefinitions.put(ExtendedVersion.parseString("10.1.0.1020"), TEN_1_GOLD); //$NON-NLS-1$
		apiBaselineDefinitions.put(ExtendedVersion.parseString("10.1.0.338"), TEN_1_BETA); //$NON-NLS-1$
		apiBaselineDefinitions.put(ExtendedVersion.parseString("10.1.0.807"), TEN_1_BETA_2); //$NON-NLS-1$
	}

	static public LegacyAPIBaselineDefinition getAPIBaseline(ExtendedVersion version) {
		LegacyAPIBaselineDefinition legacyAPIBaselineDefinition = apiBaselineDefinitions.get(version);
		if (legacyAPIBaselineDefinition == null && version != null) {
			String major = version.getMajor().getSegment();
			String minor = version.getMinor().getSegment();
			String micro = version.getMicro().getSegment();

			// handle 10.0.9/10.0.10 => 10.0 Gold and 10.1.0 => 10.1 Gold
			if (major.equals("10")) { //$NON-NLS-1$
				if (minor.equals("0") && (micro.equals("9") || micro.equals("10"))) { //$NON-NLS-1$ //$NON-NLS-2$
					return TEN_0_GOLD;
				} else if (minor.equals("1") && micro.equals("0")) { //$NON-NLS-1$ //$NON-NLS-2$
					return TEN_1_GOLD;
				}
			}
		}
		return legacyAPIBaselineDefinition;
	}
}
