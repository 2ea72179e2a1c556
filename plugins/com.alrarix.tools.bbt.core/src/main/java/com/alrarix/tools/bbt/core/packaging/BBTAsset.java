package com.alrarix.tools.bbt.core.packaging;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.internal.core.utils.VariablesUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Represents a file that needs to be deployed as part of an application
 * package.
 */
public class BBTAsset {

	/**
	 * token() and fromToken() use the constant name, not the display name, so changing display
	 * text does not affect stored tokens. fromToken throws IllegalArgumentException for an unknown
	 * name.
	 */
	public enum BBTAssetType {
		ENTRY_POINT("Entry-point"), 
		EXECUTABLE("Executable"), 
		SHARED_LIBRARY("Shared Library"), 
		OTHER("Other");

		String displayName;

		private BBTAssetType(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String token() {
			return name();
		}

		public static BBTAssetType fromToken(final String token) {
			return valueOf(token);
		}
	}

	/**
	 * Subclasses may override equalityContract() to return another object, which makes them
	 * unequal to plain assets even when all fields match.
	 */
	private static final Object EQUALITY_CONTRACT = BBTAsset.class;

	public static final String SHARED_LIBRARY_TARGET_PATH = "lib";

	String localPath;
	String targetPath;
	BBTAssetType type;

	/**
	 * Create an asset.
	 * 
	 * @param localPath
	 *            the path to the project file relative to the projectRoot
	 * @param targetPath
	 *            the target path on the device
	 * @param type
	 *            the type of the file
	 */
	public BBTAsset(String localPath, String targetPath, BBTAssetType type) {
		this.localPath = localPath;
		this.targetPath = targetPath;
		this.type = type;
	}

	/**
	 * Creates an asset with the default target path and type.
	 * 
	 * @param localPathParam
	 *            The local path of the asset.
	 */
	public BBTAsset(String localPathParam) {
		// The default target is the resource root, an empty string, and the default type is OTHER.
		this(localPathParam, getDefaultPath(), BBTAssetType.OTHER);
	}
	
	/**
	 * All fields start null, so getTargetPath throws NullPointerException until a type is set.
	 */
	public BBTAsset(){
		this(null, null, null);
	}

	/**
	 * Returns the local path to this asset. This path is relative to the root
	 * of the project or absolute.
	 * 
	 * @return the String path
	 */
	public String getLocalPath() {
		return localPath;
	}

	public String getName() {
		return new Path(getLocalPath()).lastSegment();
	}

	/**
	 * Returns null, after logging, when a variable in the local path cannot be resolved.
	 */
	public IPath getLocalOSPath(IBBTConfiguration configuration) {
		try {
			return new Path(
					VariablesUtil.resolveVariables(getLocalPath()));
		} catch (CoreException e) {
			BlackBerryTabletCorePlugin
					.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR,
							"com.alrarix.tools.bbt.core", e
									.getLocalizedMessage(), e));
		}
		return null;
	}

	/**
	 * Sets the local path for this entry.
	 * 
	 * @param path
	 *            The local path of the asset.
	 */
	public void setLocalPath(String path) {
		this.localPath = path;
	}

	/**
	 * @return the targetPath; shared libraries are always placed under the
	 *         lib folder
	 */
	public String getTargetPath() {
		// Shared libraries are forced under "lib/". "libfoo.so" and "/libfoo.so" both become
		// "lib/libfoo.so", a blank value becomes "lib/", and "lib/x.so" stays as is. Other types
		// return the stored value unchanged.
		if (type.equals(BBTAssetType.SHARED_LIBRARY)) {
			String prefix = SHARED_LIBRARY_TARGET_PATH + "/";
			if (targetPath == null || targetPath.trim().length() == 0) {
				return prefix;
			} else if (!targetPath.startsWith(prefix)) {
				if (targetPath.startsWith("/")) {
					return SHARED_LIBRARY_TARGET_PATH + targetPath;
				} else {
					return prefix + targetPath;
				}
			}
		}
		return targetPath;
	}

	/**
	 * @param targetPath
	 *            the targetPath to set
	 */
	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	/**
	 * @return the type
	 */
	public BBTAssetType getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(BBTAssetType type) {
		this.type = type;
	}

	/**
	 * Returns the default target path of an asset, the resource root, which
	 * is defined by an empty string.
	 * 
	 * @return the default path
	 */
	public static String getDefaultPath() {
		return ""; //$NON-NLS-1$
	}

	/*
	 * The local path is never derived.
	 */
	public boolean isLocalPathDerived() {
		return false;
	}

	/*
	 * The target path is derived for shared libraries.
	 */
	public boolean isTargetPathDerived() {
		if(type == BBTAssetType.SHARED_LIBRARY){
			return true;
		}
		return false;
	}

	/*
	 * The type is never derived.
	 */
	public boolean isTypeDerived() {
		return false;
	}

	/*
	 * Indicates whether a local path is temporary.
	 */
	public boolean isTransient() {
		return false;
	}

	/*
	 * Determines whether the local path should be required to exist.
	 */
	public boolean isRequired() {
		return false;
	}

	/**
	 * Uses the same three fields as equals, so equal assets get equal hash codes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((localPath == null) ? 0 : localPath.hashCode());
		result = prime * result
				+ ((targetPath == null) ? 0 : targetPath.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!(obj instanceof BBTAsset)) {
			return false;
		}

		final BBTAsset other = (BBTAsset) obj;

		if (equalityContract() != other.equalityContract())
			return false;
		if (this.localPath == null) {
			if (other.localPath != null)
				return false;
		} else if (!this.localPath.equals(other.localPath))
			return false;
		if (this.targetPath == null) {
			if (other.targetPath != null)
				return false;
		} else if (!this.targetPath.equals(other.targetPath))
			return false;
		if (this.type != other.type)
			return false;
		return true;
	}

	protected Object equalityContract() {
		return EQUALITY_CONTRACT;
	}

	public boolean exists(IProject ctx) {
		IPath path = null;

		// If a variable cannot be resolved, path stays null and the asset counts as missing.
		try {
			path = Path.fromOSString(VariablesUtil.resolveVariables(getLocalPath()));
		} catch (CoreException e) {
		}
		
		// Relative paths are resolved against the given project; absolute paths are checked
		// directly on the file system.
		if( path != null && !path.isAbsolute()){
			IFile file = ctx.getFile(path);
			path = file.getLocation();
		}
		
		if( path != null && path.toFile().exists() ){
			return true;
		}
		return false;
	}

	public static IStatus isValidTargetPath(String targetPath) {
		return Status.OK_STATUS;
	}

}
