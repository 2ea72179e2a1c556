/*
 * Checks that an SDK descriptor points at a usable installation and returns the first problem as
 * an error status, or OK_STATUS. The checks run in a fixed order: the base path is set and is a
 * directory, the tools path is set and is a directory, then each required tool exists under the
 * tools directory. Later checks depend on earlier ones, so the tool loop runs only after the tools
 * directory is known to exist.
 */
package com.alrarix.tools.bbt.internal.core.sdk;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKValidator;
import com.alrarix.tools.bbt.internal.core.nls.Messages;

import java.io.File;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class BlackBerryTabletSDKValidator implements IBlackBerryTabletSDKValidator {
	protected IBlackBerryTabletSDKDescriptor sdk;
	private List<IPath> tools;
	
	public BlackBerryTabletSDKValidator(IBlackBerryTabletSDKDescriptor sdk, List<IPath> tools) {
		this.sdk = sdk;
		this.tools = tools;
	}
	/**
	 * Validation stops at the first failure, so the status names only one problem even if several
	 * exist. An empty tools list skips the loop and gives OK once both directories are found.
	 */
	public IStatus validate() {
		if ( sdk.getBasePath() == null ) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BlackBerryTabletSDKValidator_noPathDefined, sdk.getName()));
		}
		File baseFile = sdk.getBasePath().toFile();
		if ( !baseFile.exists() || !baseFile.isDirectory() ) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BlackBerryTabletSDKValidator_sdkDoesNotExist, sdk.getName(), sdk.getBasePath().toOSString()));
		}
		
		// The null check has to come before the next line, because that line calls toFile on the
		// path.
		if ( sdk.getToolsPath() == null ) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BlackBerryTabletSDKValidator_noToolsPathDefined, sdk.getName()));
		}
		File toolsFile = sdk.getToolsPath().toFile();
		if ( !toolsFile.exists() || !toolsFile.isDirectory() ) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BlackBerryTabletSDKValidator_toolsDoNotExist, sdk.getName(), sdk.getToolsPath().toOSString()));
		}
		
		for ( IPath tool : tools ) {
			// Each tool path is relative to the tools directory. For example, bin/foo under
			// /sdk/tools is checked at /sdk/tools/bin/foo.
			IPath toolPath = sdk.getToolsPath().append(tool);
			File toolFile = toolPath.toFile();
			if ( !toolFile.exists() ) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BlackBerryTabletSDKValidator_toolDoesNotExist, sdk.getName(), toolPath.toOSString()));
			}
			if ( !Platform.OS_WIN32.equals(Platform.getOS())) {
				// The executable bit is not checked on Windows
				IFileInfo toolFileInfo = EFS.getLocalFileSystem().fromLocalFile(toolFile).fetchInfo();
				if ( !toolFileInfo.getAttribute(EFS.ATTRIBUTE_EXECUTABLE) ) {
					// This message reports only the tool's file name, while the missing-tool
					// message above reports the full path.
					return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", NLS.bind(Messages.BlackBerryTabletSDKValidator_toolNotExecutable, sdk.getName(), toolPath.lastSegment()));
				}
			}
		}
		return Status.OK_STATUS;
	}

}
