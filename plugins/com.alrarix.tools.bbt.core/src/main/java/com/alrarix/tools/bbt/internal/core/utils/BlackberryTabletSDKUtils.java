package com.alrarix.tools.bbt.internal.core.utils;

import com.alrarix.tools.bbt.core.permissions.IPermission;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.ISDKKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

public class BlackberryTabletSDKUtils {

	/**
	 * Compares two SDK versions (i.e., a major, minor and service).
	 * 
	 * @param version1
	 *            One of the versions to compare
	 * @param version2
	 *            The other version to compare
	 * 
	 * @return value of zero (0) if they are equivalent (+ or - value
	 *         otherwise).
	 * @throws IllegalArgumentException
	 *             Will be thrown if one of the versions cannot be parsed
	 */
	public static int compareVersions(String version1, String version2) throws IllegalArgumentException {
		// A null version counts as 0.0.0; a malformed one makes parseVersion throw
		// IllegalArgumentException.
		Version v1 = (version1 == null) ? Version.emptyVersion : Version.parseVersion(version1);
		Version v2 = (version2 == null) ? Version.emptyVersion : Version.parseVersion(version2);

		return v1.compareTo(v2);
	}

	/**
	 * Checks if a version is high enough.  Attempts to make version strings tolerable, ie. "<Unknown>" and ""
	 * map to Version 0.0.0.
	 */
	public static boolean isVersionAtLeast(String version, Version lowerBound) {
		Version asVersion;
		
		// Null becomes the empty string so that it takes the same 0.0.0 path as a blank value.
		version = (version == null ? "" : version.trim());
		
		if ( version.equals("<Unknown>")) {
			asVersion = Version.emptyVersion; 
		} else if ( version.length() == 0 ) {
			asVersion = Version.emptyVersion;
		} else {
			asVersion = Version.parseVersion(version);
		}
				
		// A version equal to lowerBound counts as high enough.
		if ( asVersion.compareTo(lowerBound) >= 0 ) {
			return true;
		}
		return false;
		
	}
	
	/**
	 * Converts a version string to an integer.
	 * 
	 * <p>
	 * Versions are converted onto an integer value by a simple math equation:
	 * 
	 * <pre>
	 * 
	 *int Major * (10^3) 
	 *     + Minor * (10^2)
	 *     + Service * (10^1)
	 *     + Build * (10^0)
	 *    </pre>
	 * 
	 * Every segment has to be numeric; segments beyond the fourth add nothing.
	 * 
	 * @param version
	 *            The string representation of a version
	 * 
	 * @return Integer representation of the version or <code>0</code> if
	 *         {@code version} is {@code null}
	 * 
	 * @throws IllegalArgumentException
	 *             Thrown if {@code version} couldn't be parsed.
	 */
	public static int versionToInt(String version) throws IllegalArgumentException {
		if (version == null) {
			return 0;
		}

		int result = 0;
		
		// An empty string splits into one empty segment, which fails to parse and throws.
		String[] split = version.split("\\.");

		for (int i = 0; i < split.length; i++) {
			try {
				// For "1.2.3" this gives 1000 + 200 + 30 = 1230. From the fifth segment on, the
				// power is below 1 and casts to 0. A segment of 10 or more carries into the next
				// place, so "1.10" and "2.0" both give 2000.
				result += (Integer.parseInt(split[i]) * ((int) Math.pow(10, (3 - i))));
			} catch (NumberFormatException e) {
				// The parse error's message is not carried over.
				throw new IllegalArgumentException();
			}
		}

		return result;
	}
	
	/**
	 * Ensures that the given {@link IBlackBerryTabletSDKDescriptor} is
	 * valid/invalid.
	 * 
	 * @param sdk
	 *            An SDK
	 * @throws IllegalArgumentException
	 *             if the given SDK is not valid or <code>null</code>
	 */
	public static void checkSDKDescriptor(IBlackBerryTabletSDKDescriptor sdk) {
		if (sdk == null) {
			throw new IllegalArgumentException("SDK is null");
		}

		// Any status other than OK, warnings included, rejects the SDK.
		IStatus status = sdk.getValidator().validate();

		if (!status.isOK()) {
			throw new IllegalArgumentException(status.getMessage());
		}
	}
	
	/**
	 * Gets the target platform OS version of the given SDK.
	 * 
	 * @param sdk
	 *            SDK descriptor
	 * @return Target platform version (see {@see
	 *         IBlackBerryTabletSDKDescriptor.Extension1#getTargetPlatformVersion ()})
	 */
	public static Version getTargetPlatformVersion(IBlackBerryTabletSDKDescriptor sdk) {
		IBlackBerryTabletSDKDescriptor.Extension1 ext = Adaptables
				.adapt(sdk, IBlackBerryTabletSDKDescriptor.Extension1.class);
		Version result;

		// Without the extension, the SDK's own version is used, and a malformed one throws here.
		if (ext == null) {
			result = new Version(sdk.getVersion());
		} else {
			try {
				result = new Version(ext.getTargetPlatformVersion());
			} catch (Exception e) {
				// Any failure reading or parsing the extension's value yields 0.0.0 instead of an
				// exception.
				result = Version.emptyVersion;
			}
		}

		return result;
	}

	/**
	 * Gets the list of available target platform versions of SDKs of the given
	 * SDK kind.
	 * <p>
	 * The list is sorted from lowest to highest version number.
	 * </p>
	 * 
	 * @param kind
	 *            SDK kind
	 * @return List of target platform OS versions
	 */
	public static List<Version> getAvailableTargetPlatformVersions(ISDKKind kind) {
		// The TreeSet sorts ascending and drops duplicates, so SDKs sharing a platform version
		// give one entry.
		Set<Version> result = new TreeSet<Version>();

		for (IBlackBerryTabletSDKDescriptor next : IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getValidSDKs(kind)) {
			result.add(getTargetPlatformVersion(next));
		}

		// The result is a read-only copy.
		return Collections.unmodifiableList(new ArrayList<Version>(result));
	}

	/**
	 * Gets the target platform OS version of the SDK linked to the project of the given file.
	 * 
	 * @param kind
	 *            SDK kind
	 * @param resource
	 *            File whose project is used
	 * @return Target platform version
	 */
	public static Version getTargetPlatformVersion(ISDKKind kind, IFile resource) {
		return getTargetPlatformVersion(IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(kind, 
				resource.getProject()));
	}
	
	/**
	 * Gets a list of permissions from the SDK associated with {@code resource}, suffixed with ",system" for
	 * any permission marked as needing system privileges.
	 * 
	 * @param kind
	 *        SDK kind
	 * @param resource
	 *        BAR or PAR file
	 * @return Set of strings containing any permission entries on the SDK when {@code resource} is associated.
	 */
	public static Set<String>getSDKPermissions(ISDKKind kind, IFile resource) {
		IBlackBerryTabletSDKDescriptor sdk = 
				IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(kind, resource.getProject());

		Set<IPermission> perms = sdk.getPermissions().getAllPermissions();
		Set<String> permissions = new HashSet<String>();
		
		for (IPermission perm : perms) {
			// A system permission with ID "x" becomes "x,system". The HashSet has no order.
			permissions.add(perm.getID() + (perm.kind() == IPermission.Kind.SYSTEM ? ",system" : ""));
		}
		
		return permissions;
	}
}
