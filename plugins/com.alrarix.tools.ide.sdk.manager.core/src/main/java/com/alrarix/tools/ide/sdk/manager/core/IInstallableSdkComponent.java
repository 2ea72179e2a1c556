package com.alrarix.tools.ide.sdk.manager.core;

import java.util.List;
import java.util.Map;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;

/**
 * A component that can be installed via the SDK installer
 *
 */
public interface IInstallableSdkComponent extends Comparable<IInstallableSdkComponent>, IVersionedSdkComponent {

	/**
	 * The flags are given per type in this order: isAPIBaseline, isRuntime, containsHeaders.
	 * SYMBOLS is flagged as an API baseline, but buildBaselines skips it together with SIMULATOR
	 * and RUNTIME.
	 */
	public static enum Type {

		NDK(true, true, true),
		EXTERNAL_NDK(true, true, true),
		CASCADES_PREVIEW(true, false, true),
		SYMBOLS(true, false, false),
		RUNTIME(false, true, false),
		SIMULATOR(false, false, false)
		;

		private final boolean isAPIBaseline;
		private final boolean isRuntime;
		private final boolean containsHeaders;

		private Type(boolean isAPIBaseline, boolean isRuntime, boolean containsHeaders) {
			this.isAPIBaseline = isAPIBaseline;
			this.isRuntime = isRuntime;
			this.containsHeaders = containsHeaders;
		}

		/**
		 * Reverse lookup in SDKTYPETOGROUPIUMAP. Returns the first type whose value equals the
		 * property, or null when none does, including a null property. Values in the map must not
		 * be null.
		 */
		public static Type fromSDKGroupUIProperty(String property) {
				for (Map.Entry<IInstallableSdkComponent.Type, String> entry : SdkManagerConstants.SDKTYPETOGROUPIUMAP.entrySet()) {
					if (entry.getValue().equals(property)) {
					    return entry.getKey();
					}
				}
			return null;
		}

		/**
		 * @return True if this type defines an API baseline. That is,
		 * a developer expects to build against a baseline list of header files.
		 */
		public boolean isAPIBaseline() {
			return isAPIBaseline;
		}

		/**
		 * @return True if this type is a runtime type.
		 */
		public boolean isRuntime() {
			return isRuntime;
		}

		/**
		 * @return True if this type contains header files.
		 */
		public boolean containsHeaders() {
			return containsHeaders;
		}

	}

	/**
	 * @return the name of this component
	 */
	public String getName();

	/**
	 * @return the release version, for example 10.2.1 or 10.3.0.
	 */
	public Version getReleaseVersion();

	/**
	 * @return the release identifier.  Generally, this information should not be interpreted.
	 */
	public String getRelease();

	/**
	 * @return the stream for this component, either Beta or Gold
	 */
	public String getStream();

	/**
	 * @return a list of devices this component supports, for example
	 *     "BlackBerry 10 Long Keyboard"
	 */
	public List<String> getSupportedDevices();

	/**
	 * Returns a list of all group IUs that are part of this component.
	 *
	 * @return a list of group IUs
	 */
	public List<IInstallableUnit> getGroupIUs();

	public List<IInstallableUnit> getAllIUs();

	/**
	 * @return the SDK type
	 */
	public Type getType();

	/**
	 * @return true if the base version of this component is installed locally.
	 * This doesn't necessarily mean this component is up-to-date.
	 */
	public boolean isInstalled();

	/**
	 * @return true if this component is recommended
	 */
	public boolean isRecommended();

	/**
	 * @return true if this component can be uninstalled
	 */
	public boolean canUninstall();

	/**
	 * @return true if an update is available
	 */
	public boolean hasUpdateAvailable();

	/**
	 * @return true if this component is in use by existing projects
	 */
	public boolean isInUse();
}
