/*
 * Touchpoint action that removes the files extracted for an IU. It reads a '|'-separated list of
 * names from a profile property keyed by the source parameter, deletes each name below the SDK
 * install folder, then drops the property. Undo runs the install action again with the same
 * parameters.
 */
package com.alrarix.tools.ide.sdk.manager.core.actions;

import com.alrarix.tools.ide.sdk.manager.core.SdkManagerCorePlugin;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.engine.Profile;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.osgi.util.NLS;

/**
 * Removes the files that SdkManagerInstallAction extracted for an IU, as listed in the profile.
 */
@SuppressWarnings("restriction")
public class SdkManagerUninstallAction extends ProvisioningAction {
	private static final String ACTION_NAME = "sdkuninstallaction";//$NON-NLS-1$

	/**
	 * Any exception becomes an error status of the plugin instead of propagating, for example a
	 * ClassCastException from a parameter cast or a NullPointerException when no profile was
	 * passed.
	 */
	public IStatus execute(Map<String, Object> parameters) {
		try {
			return uninstall(parameters);
		} catch (Exception e) {
			return new Status(Status.ERROR, "com.alrarix.tools.ide.sdk.manager.core", e.getLocalizedMessage(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Reverses an uninstall by running the install again with the same parameter map.
	 */
	public IStatus undo(Map<String, Object> parameters) {
		try {
			return SdkManagerInstallAction.install(parameters);
		} catch (Exception e) {
			return new Status(Status.ERROR, "com.alrarix.tools.ide.sdk.manager.core", e.getLocalizedMessage(), e); //$NON-NLS-1$
		}
	}

	public static IStatus uninstall(Map<String, Object> parameters) {
		String source = (String) parameters.get("source");//$NON-NLS-1$
		if (source == null)
			return SdkManagerCorePlugin.createError(NLS.bind(Messages.param_not_set, "source", ACTION_NAME));//$NON-NLS-1$
		String target = (String) parameters.get("target");//$NON-NLS-1$
		if (target == null)
			return SdkManagerCorePlugin.createError(NLS.bind(Messages.param_not_set, "target", ACTION_NAME));//$NON-NLS-1$

		IInstallableUnit iu = (IInstallableUnit) parameters.get("iu");//$NON-NLS-1$
		Profile profile = (Profile) parameters.get("profile");//$NON-NLS-1$
		// The key is the prefix plus the source value, so a stored list is found only when
		// uninstall gets the same source as the one it was stored under.
		String key = new StringBuilder("sdkmanagerextracted|").append(source).toString(); //$NON-NLS-1$
		String extracted = profile.getInstallableUnitProperty(iu, key);
		if (extracted != null) {
			File sdkDir = new File(SdkManagerUtils.getSDKInstallDir(target));
			// For example, "bin/a|lib/b|" splits into "bin/a" and "lib/b", because split drops
			// trailing empty strings. Empty names in the middle, as in "a||b", are skipped by the
			// check below.
			for (String name : extracted.split("\\|")) { //$NON-NLS-1$
				if (!name.isEmpty()) {
					// Names are resolved against the SDK install folder, not against the raw
					// target. A file that is already gone is passed over, because delete then just
					// returns false.
					new File(sdkDir, name).delete();
				}
			}
			// Removing the property means a second uninstall finds no list and just returns OK.
			profile.removeInstallableUnitProperty(iu, key);
		}
		return Status.OK_STATUS;
	}
}
