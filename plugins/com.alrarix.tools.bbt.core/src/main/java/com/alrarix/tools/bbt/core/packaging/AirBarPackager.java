/*
 * Configures the AIR variant of the bar packager: it names the blackberry-airpackager tool and
 * turns an optional Flex SDK path and a forced AIR version into extra command-line flags.
 * packageBar in ExternalBarPackager calls validateOptions before getPackagerSpecificOptions, so a
 * value cleared during validation never reaches the command.
 */
package com.alrarix.tools.bbt.core.packaging;

import com.alrarix.tools.bbt.core.BlackBerryTabletSDKManager;
import com.alrarix.tools.bbt.internal.core.utils.BlackberryTabletSDKUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AirBarPackager extends ExternalBarPackager {
    private IPath flexSDKPath;
	private String forceAirVersion;

    /**
	 * @param flexSDKPath the flexSDKPath to set
	 */
	public void setFlexSDKPath(IPath flexSDKPath) {
		this.flexSDKPath = flexSDKPath;
	}

	/**
	 * @return the flexSDKPath
	 */
	public IPath getFlexSDKPath() {
		return flexSDKPath;
	}

	/**
	 * @param version the forceAirVersion to set
	 */
	public void setForceAirVersion(String version) {
		forceAirVersion = version;
	}

	/**
	 * @return the forceAirVersion
	 */
	public String getForceAirVersion() {
		return forceAirVersion;
	}

	@Override
    protected String getToolName() {
        return "blackberry-airpackager"; //$NON-NLS-1$
    }

    @Override
    protected Collection<String> getPackagerSpecificOptions() {
        List<String> results = new ArrayList<String>();

        // Each flag is added as two separate arguments, flag then value. A null field adds
        // nothing, so the list may be empty.
        if (flexSDKPath != null) {
            results.add("-flexsdk"); //$NON-NLS-1$
            results.add(flexSDKPath.toOSString());
        }
		if (forceAirVersion != null) {
			results.add("-forceAirVersion"); //$NON-NLS-1$
			results.add(forceAirVersion);
		}
        return results;
    }

    @Override
    protected IStatus validateOptions() {
		if (flexSDKPath != null) {
			// For an SDK older than 0.9.4 both settings are dropped, but only when a Flex SDK path
			// was set. A forced AIR version on its own is kept, and the result is OK either way.
			if (BlackberryTabletSDKUtils.compareVersions(
					BlackBerryTabletSDKManager.getManager().getSdkVer(),
					"0.9.4") < 0) { //$NON-NLS-1$
				flexSDKPath = null;
				forceAirVersion = null;
			}

		    return Status.OK_STATUS;
		}
        return Status.OK_STATUS;
    }
}
