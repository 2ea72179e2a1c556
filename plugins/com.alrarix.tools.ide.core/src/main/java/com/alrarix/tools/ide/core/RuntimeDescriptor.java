package com.alrarix.tools.ide.core;

import com.alrarix.tools.utils.ExtendedVersion;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A target runtime: an SDK's target tree or a runtime install described by a runtime.properties
 * file.
 */
public class RuntimeDescriptor implements IRuntimeDescriptor {

	private final ExtendedVersion version;
	private final IPath runtimePath;
	private final Type type;
	private final Arch arch;
	private final Arch needsDownload;

	public RuntimeDescriptor(ExtendedVersion version, IPath runtimePath, Type type, Arch arch, Arch needsDownload) {
		this.version = version;
		this.runtimePath = runtimePath;
		this.type = type;
		this.arch = arch;
		this.needsDownload = needsDownload;
	}

	@Override
	public ExtendedVersion getVersion() {
		return version;
	}

	@Override
	public IPath getRuntimePath() {
		return runtimePath;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public Arch getArch() {
		return arch;
	}

	@Override
	public Arch getNeedsDownload() {
		return needsDownload;
	}

	/**
	 * A runtime is valid when it has a version and a type and its path is an existing directory.
	 */
	@Override
	public IStatus validate() {
		if (version == null) {
			return new Status(IStatus.ERROR, QNXIdePlugin.PLUGIN_ID, "The runtime has no valid version."); //$NON-NLS-1$
		}
		if (type == null) {
			return new Status(IStatus.ERROR, QNXIdePlugin.PLUGIN_ID, "The runtime " + version + " has no type."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (runtimePath == null || !runtimePath.toFile().isDirectory()) {
			return new Status(IStatus.ERROR, QNXIdePlugin.PLUGIN_ID, "The runtime " + version + " is not found at " + runtimePath); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return Status.OK_STATUS;
	}

	@Override
	public String toString() {
		return "Runtime " + version + " (" + type + ", " + arch + ") at " + runtimePath; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
