/*
 * Holds the descriptive data and state flags of one installable SDK, simulator or other component,
 * plus the p2 installable units that make it up. Name, release, version, type and stream are fixed
 * at construction. Installed, uninstallable, recommended, update-available, supported devices and
 * the unit lists are set afterwards through setters. Uninstall permission combines the
 * uninstallable flag with an in-use check against the IDE plugin, and ordering compares versions
 * only.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.utils.ExtendedVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;

public class InstallableSdkComponent implements IInstallableSdkComponent {
	private String name;
	private String release;
	private ExtendedVersion version;
	private Version releaseVersion;
	private Type type;
	protected List<IInstallableUnit> groupIUs;
	protected List<IInstallableUnit> allIUs;
	private boolean installed;
	private boolean uninstallable;
	private boolean recommended;
	private boolean updated;
	private String stream;
	private List<String> supportedDevices;

	public InstallableSdkComponent(String name, String release, Type type, ExtendedVersion version, Version releaseVersion, String stream) {
		// A simulator's name is always built from its version, ignoring the name argument. Other
		// types fall back to a version-based SDK name only when name is null.
		if (type == Type.SIMULATOR){
			this.name = "BlackBerry 10 Simulator " + version;
		} else if (name == null) {
			this.name = "BlackBerry 10 Native SDK " + version;
		} else {
			this.name = name;
		}
		this.release = release;
		this.version = version;
		this.type = type;
		this.releaseVersion = releaseVersion;
		this.installed = false;
		this.uninstallable = false;
		this.recommended = false;
		this.updated = false;
		this.stream = stream;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getRelease() {
		return release;
	}

	@Override
	public ExtendedVersion getVersion() {
		return version;
	}

	@Override
	public Version getReleaseVersion() {
		return releaseVersion;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public String getStream() {
		// A component without a stream reports Gold, the same default the install descriptor and
		// metadata cache use. Equals and hashCode still see the raw null field.
		if(stream == null) {
			return "Gold";
		} else {
			return stream;
		}
	}
	
	public void setSupportedDevices(final List<String> supportedDevices) {
		this.supportedDevices = supportedDevices;
	}
	
	@Override
	public List<String> getSupportedDevices() {
		return supportedDevices;
	}

	@Override
	public boolean isInstalled() {
		return installed;
	}

	@Override
	public boolean isInUse() {
		return QNXIdePlugin.isInstallUsed(name);
	}

	@Override
	public boolean canUninstall() {
		// True only when the uninstallable flag is set and the plugin does not report an install
		// by this component's name as in use. The in-use check runs only when the flag is set.
		if (isUninstallable() && !isInUse()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasUpdateAvailable() {
		return updated;
	}

	public void setUpdateAvailable(boolean updated) {
		this.updated = updated;
	}

	@Override
	public List<IInstallableUnit> getGroupIUs() {
		// With no units set, callers get a new empty list each time rather than null.
		if (groupIUs != null) {
			return Collections.unmodifiableList(groupIUs);
		}
		return new ArrayList<IInstallableUnit>();
	}

	public void setGroupIUs(List<IInstallableUnit> ius) {
		groupIUs = ius;
	}

	@Override
	public List<IInstallableUnit> getAllIUs() {
		// Precondition: setAllIUs must have been called with a non-null list, since wrapping null
		// in Collections.unmodifiableList throws NullPointerException.
		return Collections.unmodifiableList(allIUs);
	}

	public void setAllIUs(List<IInstallableUnit> ius) {
		allIUs = ius;
	}

	@Override
	public boolean isRecommended() {
		return recommended;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals except uninstallable, so equal objects still hash alike.
		// Installed and recommended are mutable and feed the hash. Changing them while the object
		// sits in a hash-based collection leaves it stored under the old hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + (installed ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + (recommended ? 1231 : 1237);
		result = prime * result + ((stream == null) ? 0 : stream.hashCode());
		result = prime * result + ((release == null) ? 0 : release.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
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
		InstallableSdkComponent other = (InstallableSdkComponent) obj;
		if (installed != other.installed)
			return false;
		if (uninstallable != other.uninstallable)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (recommended != other.recommended)
			return false;
		if (release == null) {
			if (other.release != null)
				return false;
		} else if (!release.equals(other.release))
			return false;
		if (stream == null) {
			if (other.stream != null) {
				return false;
			}
		} else if (!stream.equals(other.stream)) {
			return false;
		}
		if (type != other.type)
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(IInstallableSdkComponent other) {
		// Compares versions only, so two components with equal versions but different names or
		// types order as equal, and a sorted set keeps only one of them.
		return getVersion().compareTo(other.getVersion());
	}

	public boolean isUninstallable() {
		return uninstallable;
	}

	public void setUninstallable(boolean uninstallable) {
		this.uninstallable = uninstallable;
	}
}
