/*
 * Plain model behind the import page: it holds the name, target path, host path and version as
 * strings, all starting empty rather than null. The page writes each field on edit and asks
 * autoComplete to guess the name and version from the target path. On finish it calls
 * toInstallData to build the install record that gets saved.
 */
package com.alrarix.tools.ide.ui.wizard;

import com.alrarix.tools.ide.core.QnxConfig;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class ImportPageDescriptor {

	private static final String EMPTY = ""; //$NON-NLS-1$

	private String name;
	private String targetPath;
	private String version;
	private String hostPath;

	public ImportPageDescriptor() {
		this.name = EMPTY;
		this.targetPath = EMPTY;
		this.version = EMPTY;
		this.hostPath = EMPTY;
	}


	public String getName() {
		return name;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String _targetPath) {
		this.targetPath = _targetPath;
	}

	public QnxConfig.InstallData toInstallData() {

		// Example on Linux: host /opt/sdk/host and target /opt/sdk/target give
		// /opt/sdk/host/linux/x86 and /opt/sdk/target/qnx6, stored in portable form with forward
		// slashes.
		IPath hostDir = new Path(hostPath).append(hostPostfix());
		IPath targetDir = new Path(targetPath).append("qnx6"); //$NON-NLS-1$

		// Create install data with custom SDK info
		return new QnxConfig.InstallData(name, null,
				hostDir.toPortableString(), targetDir.toPortableString(),
				null, getVersion(), getCustomSDKInfo());
	}


	public String getHostPath() {
		return hostPath;
	}

	public void setHostPath(String _hostPath) {
		this.hostPath = _hostPath;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String _version) {
		this.version = _version;
	}

	public static String hostPostfix() {
		// Platform.getOS gives values such as linux or win32; macosx is renamed darwin, so macOS
		// yields darwin/x86 and Linux yields linux/x86.
		String os = Platform.getOS();
		if (os.equals(Platform.OS_MACOSX)) {
			os = "darwin"; //$NON-NLS-1$
		}
		return os + "/x86"; //$NON-NLS-1$
	}

	/**
	 * Guesses the name and version from the target folder's path, and overwrites each of those
	 * fields only when a guess for it is found.
	 */
	public boolean autoComplete() {
		if (targetPath == null || targetPath.length() == 0) {
			return false;
		}
		File f = new File(targetPath);
		File baseDir = f.getParentFile();
		String targetFileName = f.getName();
		String iname = null;
		String iversion = null;

		// A folder named exactly target takes its parent's name, so /opt/sdk_7_1_0/target gives
		// sdk_7_1_0; a folder whose name starts with target_ is used as is; any other folder
		// yields no guess.
		if (targetFileName.equals("target") && baseDir != null) { //$NON-NLS-1$
			iname = baseDir.getName();
		} else if (targetFileName.startsWith("target_")) { //$NON-NLS-1$
			iname = targetFileName;
		}

		if (iname != null) {
			// The first run of digits, plus up to three more groups joined by dots or underscores,
			// becomes the version, with underscores turned into dots: sdk_7_1_0 gives 7.1.0, and
			// target_7 gives 7, which the page's version check then rejects.
			Matcher m = Pattern.compile("[0-9]+(?:[._][0-9]+){0,3}") //$NON-NLS-1$
					.matcher(iname);
			if (m.find()) {
				iversion = m.group(0);
				iversion = iversion.replace('_', '.');
			}
		}

		if (iname != null) {
			this.name = iname;
		}
		if (iversion != null) {
			this.version = iversion;
		}

		return false;
	}

	private static Map<String, ? extends QnxConfig.AppInfo> getCustomSDKInfo() {
		// Each install built here carries a single Custom SDK entry with no properties.
		QnxConfig.AppInfo appInfo = new QnxConfig.AppInfo("Custom SDK", Collections.<String, String>emptyMap()); //$NON-NLS-1$
		return Collections.singletonMap("Custom SDK", appInfo); //$NON-NLS-1$
	}

}
