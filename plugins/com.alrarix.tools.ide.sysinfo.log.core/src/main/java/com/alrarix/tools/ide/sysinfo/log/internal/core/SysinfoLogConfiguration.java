/*
 * Represents a target configuration whose data comes from one sysinfo log file, identified by a
 * fixed URI. Every attribute getter goes through getInfo, which loads the file's info once through
 * SysinfoLogFile and caches it on the instance. The typed getters turn read failures and missing
 * attributes into the caller's default. Equality and hashing use only the URI, so two instances
 * for the same file are interchangeable, and the display name is the last segment of that file's
 * path.
 */
package com.alrarix.tools.ide.sysinfo.log.internal.core;

import com.alrarix.tools.ide.sysinfo.log.core.logfile.ISysinfoLogFileInfo;
import com.alrarix.tools.ide.sysinfo.log.core.logfile.SysinfoLogFile;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.io.IOException;
import java.net.URI;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public class SysinfoLogConfiguration extends PlatformObject implements
		ITargetConfiguration {

	private final URI uri;
	/**
	 * Filled by the first successful getInfo call; if loading throws, it stays null and the next
	 * call tries again.
	 */
	private ISysinfoLogFileInfo fileInfo;

	public SysinfoLogConfiguration(URI uri) {
		this.uri = uri;
	}

	public void delete(boolean deleteContents, IProgressMonitor monitor)
			throws CoreException {
		SysinfoLogFile.delete(this.uri, monitor);
	}

	/**
	 * A stored value that is not a valid long is not caught here, so it propagates as
	 * NumberFormatException; only missing values and CoreException or IOException read failures
	 * give the default.
	 */
	public long getAttribute(String attributeName, long defaultValue) {
		try {
			ISysinfoLogFileInfo info = getInfo();
			String value = info.getAttribute(attributeName);
			if (value == null) {
				return defaultValue;
			}
			return Long.parseLong(value);
		} catch (CoreException e) {
			return defaultValue;
		} catch (IOException e) {
			return defaultValue;
		}
	}

	/**
	 * Same lookup as the long version, but the value is parsed as an int, so a value outside the
	 * int range throws NumberFormatException instead of returning the default.
	 */
	public int getAttribute(String attributeName, int defaultValue) {
		try {
			ISysinfoLogFileInfo info = getInfo();
			String value = info.getAttribute(attributeName);
			if (value == null) {
				return defaultValue;
			}
			return Integer.parseInt(value);
		} catch (CoreException e) {
			return defaultValue;
		} catch (IOException e) {
			return defaultValue;
		}
	}

	public String getAttribute(String attributeName, String defaultValue) {
		try {
			ISysinfoLogFileInfo info = getInfo();
			String value = info.getAttribute(attributeName);
			if (value == null) {
				return defaultValue;
			}
			return value;
		} catch (CoreException e) {
			return defaultValue;
		} catch (IOException e) {
			return defaultValue;
		}
	}

	public IPath getLocation() {
		return URIUtil.toPath(uri);
	}

	/**
	 * Callers share one cached info object for the life of this configuration, so later changes to
	 * the file are not seen.
	 */
	public ISysinfoLogFileInfo getInfo() throws CoreException, IOException {
		if (fileInfo == null) {
			fileInfo = SysinfoLogFile.getInstance(uri).getInfo();
		}
		return fileInfo;
	}

	public String getName() {
		// For example, a location of /logs/board_a.sil gives the name board_a.sil.
		return getLocation().lastSegment();
	}

	public ITargetConnectionType getType() {
		// The type is looked up in the target registry by its fixed id on every call rather than
		// being stored.
		return TargetCorePlugin.getDefault()
				.getTargetRegistry()
				.getTargetConfigurationType(
						"com.alrarix.tools.ide.sysinfo.log");
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the URI, which matches equals and keeps instances usable as map keys.
		result = prime * result + ((uri == null) ? 0 : uri.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass is never equal to this class.
		if (getClass() != obj.getClass())
			return false;
		SysinfoLogConfiguration other = (SysinfoLogConfiguration) obj;
		if (uri == null) {
			if (other.uri != null)
				return false;
		} else if (!uri.equals(other.uri))
			return false;
		return true;
	}

	public ITargetConfigurationWorkingCopy getWorkingCopy() {
		return null;
	}

}
