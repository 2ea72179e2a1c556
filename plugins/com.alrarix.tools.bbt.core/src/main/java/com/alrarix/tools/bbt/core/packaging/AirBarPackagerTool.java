package com.alrarix.tools.bbt.core.packaging;

import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.internal.core.utils.BlackberryTabletSDKUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * AIR BAR packager implementation
 */
public class AirBarPackagerTool extends AbstractBarPackagerTool {

	/** The airpackager launch script. */
	private static final String AIRPACKAGER_SCRIPT = "blackberry-airpackager";

	/** Path to the Flex SDK used for packaging. */
	private IPath flexSDKPath;

	/** Forces the projects to use a certain version. */
	private String forceAirVersion;

	/** Enables to package the runtime with the bar. */
	private boolean useCaptiveRuntime;

	/** Packages for a device emulator instead of device. */
	private boolean packageForEmulator;

	/** Paths to any native extension files that are required by the AIR project. */
	private List<IPath> nativeExtensions;

	/**
	 * Creates an AIR BAR packager tool.
	 * 
	 * @param sdk
	 *            The SDK associated with this tool.
	 * @param hostConfiguration
	 *            The host configuration.
	 */
	public AirBarPackagerTool(IBlackBerryTabletSDKDescriptor sdk,
			BlackBerryTabletHostConfiguration hostConfiguration) {
		// Each packager tool passes a one-element command list: the host-specific path of its
		// launch script.
		super(
				sdk,
				hostConfiguration,
				Collections.singletonList(hostConfiguration
						.getPlatformSpecificExecutablePath(AIRPACKAGER_SCRIPT)));
	}

	/**
	 * Sets the Flex SDK to use. It is ignored by packagers older than 0.9.4.
	 * 
	 * @param path
	 *            the path to the flex SDK that should be used for packaging the
	 *            AIR project.
	 */
	public void setFlexSDKPath(IPath path) {
		this.flexSDKPath = path;
	}

	/**
	 * @return the path to the flex SDK used for packaging the AIR project.
	 */
	public IPath getFlexSDKPath() {
		return this.flexSDKPath;
	}

	/**
	 * Forces the project to use a specific AIR version.
	 * 
	 * @param version
	 *            force the AIR project to use a specific version. If this value
	 *            is null, the project will be packaged with its own value as
	 *            defined in the BAR descriptor.
	 */
	public void setForceAirVersion(String version) {
		this.forceAirVersion = version;
	}

	/**
	 * @return the forced versiont of the air runtime. If the version is null,
	 *         the BAR descriptor value will be used.
	 */
	public String getForceAirVersion() {
		return forceAirVersion;
	}

	/**
	 * Sets whether to include the AIR runtime or not.
	 * 
	 * @param useCaptiveRuntime
	 *            true if the captive runtime should be packaged, fale otherwise
	 */
	public void setUseCaptiveRuntime(boolean useCaptiveRuntime) {
		this.useCaptiveRuntime = useCaptiveRuntime;
	}

	public boolean isUseCaptiveRuntime() {
		return useCaptiveRuntime;
	}

	/**
	 * Sets whether to package the project for a device or emulator
	 * 
	 * @param packageForEmulator
	 */
	public void setPackageForEmulator(boolean packageForEmulator) {
		this.packageForEmulator = packageForEmulator;
	}

	/**
	 * Tells whether to package the project for a device or emulator
	 * 
	 * @return true if the project is being packaged for the emulator false
	 *         otherwise
	 */
	public boolean isPackageForEmulator() {
		return this.packageForEmulator;
	}

	/**
	 * Sets the list of native extension files for this project.
	 * 
	 * @param nativeExtensions
	 */
	public void setNativeExtensions(List<IPath> nativeExtensions) {
		// The list is kept as given, not copied, so later changes by the caller show up in the
		// next options built. Null means no extensions.
		this.nativeExtensions = nativeExtensions;
	}

	/**
	 * @return the list of native extensions or null if this project has none.
	 */
	public List<IPath> getNativeExtensions() {
		return nativeExtensions;
	}
	
	@Override
	protected String getToolName() {
		return AIRPACKAGER_SCRIPT;
	}

	/**
	 * Uses different targets depending on whether we are packaging with a
	 * captive runtime or not
	 */
	@Override
	protected String getPackagingTarget(PackagingMethod packagingMethod) {
		String target = "";

		// Without a captive runtime the base class chooses the target. With one, the four names
		// combine emulator or device with debug or not. For example, DEBUG for the emulator gives
		// "bar-emulator-captive-runtime-debug", and any method other than DEBUG gets the non-debug
		// name.
		if (!useCaptiveRuntime) {
			return super.getPackagingTarget(packagingMethod);
		} else {
			if (packageForEmulator) {
				target = (PackagingMethod.DEBUG.equals(packagingMethod)) ? "bar-emulator-captive-runtime-debug" : "bar-emulator-captive-runtime"; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				target = (PackagingMethod.DEBUG.equals(packagingMethod)) ? "bar-captive-runtime-debug" : "bar-captive-runtime"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		return target;
	}

	@Override
	protected Collection<String> getPackagerSpecificOptions() {
		// Options are flag/value pairs in a fixed order: -flexsdk, then -forceAirVersion, then one
		// -ane pair per extension. With nothing set, the list is empty.
		List<String> results = new ArrayList<String>();
		if (flexSDKPath != null) {
			results.add("-flexsdk"); 
			results.add(flexSDKPath.toOSString());
		}
		if (forceAirVersion != null) {
			results.add("-forceAirVersion"); 
			results.add(forceAirVersion);
		}
		if (nativeExtensions != null) {
			for (IPath extension : nativeExtensions) {
				results.add("-ane"); 
				results.add(extension.toOSString());
			}
		}
		return results;
	}

	/**
	 * This runs for its side effect. When a Flex SDK path is set and the packager version compares
	 * below 0.9.4, both the Flex SDK path and the forced AIR version are cleared, so their getters
	 * return null afterwards. The returned status is always OK.
	 */
	@Override
	protected IStatus validateOptions() {
		/*check whether options can be honored*/
		if(flexSDKPath != null){
			if(BlackberryTabletSDKUtils.compareVersions(getSDK().getBarPackagerVersion(), "0.9.4") < 0){
				flexSDKPath = null;
				forceAirVersion = null;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Tells whether or not the packager supports embedding the Adobe AIR
	 * Runtime (either for simulator or device) in the BAR.
	 * 
	 * @return true if the currently set packager supports Captive Runtime,
	 *         false otherwise.
	 */
	public boolean supportsCaptiveRuntime() {
		// All three conditions must hold: the packager version is at least 1.1.1, and both the
		// emulator and device runtime folders exist under the SDK base path.
		if  (BlackberryTabletSDKUtils.compareVersions(getSDK().getBarPackagerVersion(), "1.1.1") < 0) {
			return false;
		}
		if ((new File(getSDK().getBasePath().toOSString(),
				"runtimes/air/qnx/emulator")).exists() == false) {
			return false;
		}
		if ((new File(getSDK().getBasePath().toOSString(),
				"runtimes/air/qnx/device")).exists() == false) {
			return false;
		}

		return true;
	}
}
