package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.google.common.collect.Maps;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;

import java.io.File;
import java.net.URI;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * Holds one toolchain's settings. Fields are package-private so the working copy subclass can edit
 * them in place.
 */
public class ForeignToolchain implements IInternalForeignToolchain {
	/** The unique ID for this foreign toolchain */
	String id;

	/** The name for this foreign toolchain */
	String name;

	/** The kind of toolchain (GCC, QCC, etc) */
	ToolchainKind kind;

	/** The version of the toolchain */
	Version version;

	/** The target OS this toolchain targets */
	TargetOS targetOS;

	/** The target CPU this toolchain targets */
	TargetCPU targetCPU;

	/** The toolchain bin directory */
	IPath binDirectory;

	/** The prefix prepended to the tool names */
	String toolPrefix;

	/** The driver suffix */
	String driverSuffix;

	/** 'true' if this toolchain is auto configured */
	boolean autoConfigured;

	/** The auto discover URI used to discover and configure this toolchain */
	URI autoDiscoveryURI;

	/** Additional properties specific to certain implementations of toolchains */
	Map<String, Object> additionalProperties = Maps.newHashMap();

	/**
	 * Creates a new toolchain for the given OS and CPU.
	 * 
	 * @param id
	 *            the unique ID of this toolchain
	 * @param kind
	 *            the type of toolchain
	 * @param targetOS
	 *            the OS this toolchain targets
	 * @param targetCPU
	 *            the CPU this toolchain targets
	 * @param version
	 *            the version of this toolchain
	 */
	ForeignToolchain(String id, String name, ToolchainKind kind, Version version,
			TargetOS targetOS, TargetCPU targetCPU, IPath path, String toolPrefix,
			String driverSuffix, boolean isAutoConfigured, URI autoDiscoveryURI,
			Map<String, Object> additionalProperties) {
		this.id = id;
		this.name = name;
		this.kind = kind;
		this.version = version;
		this.targetOS = targetOS;
		this.targetCPU = targetCPU;
		this.binDirectory = path;
		// Null prefix and suffix are stored as empty strings, so tool names can be built by plain
		// concatenation.
		this.toolPrefix = toolPrefix == null ? "" : toolPrefix;
		this.driverSuffix = driverSuffix == null ? "" : driverSuffix;
		this.autoConfigured = isAutoConfigured;
		this.autoDiscoveryURI = autoDiscoveryURI;

		// Entries are copied into this instance's own map, so later changes to the caller's map do
		// not show here. A null map means no extra properties.
		if (additionalProperties != null)
			this.additionalProperties.putAll(additionalProperties);
	}

	/**
	 * Returns the tool ID that uniquely identifies this tool
	 * 
	 * @return
	 */
	@Override
	public String getID() {
		return id;
	}

	/**
	 * Returns the name of this Tool
	 * 
	 * @return
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Returns the Toolchain Kind that describes what tools and prefixes come
	 * from this toolchain
	 * 
	 * @return the toolchain kind
	 */
	@Override
	public ToolchainKind getKind() {
		return kind;
	}

	/**
	 * Returns 'true' if this is the preferred toolchain to use when building,
	 * otherwise this toolchain will only be used when selected specifically by
	 * the user, by a project, or a build configuration.
	 * 
	 * @return
	 */
	@Override
	public boolean isDefaultForTargetPlatform() {
		// This is an identity comparison: only the exact registered instance counts as default,
		// not an equal copy.
		if (IForeignToolchain.Registry.INSTANCE.getDefaultForTargetPlatform(getTargetOS(),
				getTargetCPU()) == this)
			return true;

		return false;
	}

	/**
	 * Returns 'true' if this tool is a QCC toolchain, otherwise 'false' if it
	 * is another toolchain kind
	 * 
	 * @return
	 */
	@Override
	public boolean isQCC() {
		if (getKind() == ToolchainKind.QCC)
			return true;

		return false;
	}

	/**
	 * Returns the version of this toolchain
	 * 
	 * @return
	 */
	@Override
	public Version getVersion() {
		return version;
	}

	/**
	 * The target OS this toolchain targets; for example, nto.
	 * 
	 * @return the target OS
	 */
	@Override
	public TargetOS getTargetOS() {
		return targetOS;
	}

	/**
	 * The target CPU this toolchain targets; for example, x86.
	 * 
	 * @return the target CPU
	 */
	@Override
	public TargetCPU getTargetCPU() {
		return targetCPU;
	}

	@Override
	public IPath getBinDirectory() {
		return binDirectory;
	}

	@Override
	public String getToolPrefix() {
		return toolPrefix;
	}

	@Override
	public String getDriverSuffix() {
		return driverSuffix;
	}

	/**
	 * Return the name (excluding directories or file extension) of the standard
	 * C compiler for this tool
	 * 
	 * @return the C compile tool name
	 */
	@Override
	public String getCCompiler() {
		return getToolName(ToolKind.C_COMPILER);
	}

	@Override
	public String getCPPCompiler() {
		return getToolName(ToolKind.CPP_COMPILER);
	}

	@Override
	public String getAssembler() {
		return getToolName(ToolKind.ASSEMBLER);
	}

	@Override
	public String getArchiver() {
		return getToolName(ToolKind.ARCHIVER);
	}

	@Override
	public String getLinker() {
		return getToolName(ToolKind.LINKER);
	}

	@Override
	public String getDebugger() {
		return getToolName(ToolKind.DEBUGGER);
	}

	@Override
	public String getToolName(ToolKind tool) {
		return getKind().getTool(tool);
	}

	/**
	 * Return an {@link IPath} for the given tool associated with this
	 * toolchain. The returned path might exist or not.
	 * 
	 * @param tool
	 *            the tool to resolve into a path.
	 * 
	 * @return an IPath for the tool; otherwise null if no tool could be
	 *         resolved.
	 */
	@Override
	public IPath getToolPath(ToolKind tool) {
		// Returns null when the kind has no name for this tool or there is no bin directory. For
		// example, with dir /opt/bin, prefix "p-", tool name "cc" and suffix "-s", a compiler
		// resolves to /opt/bin/p-cc-s.
		IPath result = null;

		String name = getToolName(tool);
		if (name != null) {
			String prefix = getToolPrefix();
			IPath dir = getBinDirectory();

			if (dir != null) {
				if (prefix != null) {
					name = prefix + name;
				}

				// Only the C and C++ compiler drivers get the driver suffix. Assembler, archiver,
				// linker and debugger get the prefix only.
				switch (tool) {
				case C_COMPILER:
				case CPP_COMPILER:
					String suffix = getDriverSuffix();
					if (suffix != null)
						name = name + suffix;
					break;
				}

				result = dir.append(name);
			}
		}

		return result;
	}

	/**
	 * Check whether a given tool exists within this foreign toolchain
	 * 
	 * @param tool
	 *            the tool to check for the existence of
	 * @return true if the tool exists; otherwise false
	 */
	@Override
	public boolean toolExists(ToolKind tool) {
		// Also false when no path can be built for the tool.
		IPath path = getToolPath(tool);
		File file = path == null ? null : path.toFile();

		if (file != null && file.exists())
			return true;

		return false;
	}

	/**
	 * Returns 'true' if this toolchain was auto configured, otherwise 'false'
	 * if it was set up manually by the user.
	 * 
	 * @return
	 */
	@Override
	public boolean isAutoConfigured() {
		return autoConfigured;
	}

	/**
	 * Not a constructor argument. It stays false until setAutoDiscovered is called.
	 */
	private boolean autoDiscovered;

	String toolPrefixEnvironmentVariableName;

	String driverSuffixEnvironmentVariableName;

	/**
	 * Returns 'true' if this toolchain was auto discovered, otherwise returns
	 * 'false' if it is static and will always be present in the development
	 * environment.
	 * 
	 * @return
	 */
	@Override
	public boolean isAutoDiscovered() {
		return autoDiscovered;
	}

	/**
	 * Returns the auto discovered URI that was used to discover and configure
	 * this toolchain.
	 * 
	 * @return
	 */
	@Override
	public URI getAutoDiscoveryURI() {
		return autoDiscoveryURI;
	}

	/**
	 * Mark that this toolchain was auto discovered
	 */
	@Override
	public void setAutoDiscovered(boolean autoDiscovered) {
		this.autoDiscovered = autoDiscovered;
	}

	/**
	 * Retrieve additional properties for the toolchain kind and configuration.
	 * 
	 * @return
	 */
	@Override
	public Map<String, Object> getAdditionalProperties() {
		// This is the live map, not a copy, so callers that modify it change this toolchain.
		return additionalProperties;
	}

	/**
	 * Returns the environment variable used to retrieve the toolchain prefix
	 * for this toolchain based on the TargetOS and TargetCPU.
	 * 
	 * @return
	 */
	@Override
	public String getToolPrefixEnvironmentVariableName() {
		// The name is cached after first use and built from the string forms of the target OS and
		// CPU. The working copy clears the cache whenever either of them changes.
		if (toolPrefixEnvironmentVariableName == null)
			toolPrefixEnvironmentVariableName = String.format("TOOL_PREFIX_%s_%s", getTargetOS(),
					getTargetCPU());

		return toolPrefixEnvironmentVariableName;
	}

	/**
	 * Returns the environment variable used to retrieve the driver suffix for
	 * this toolchain based on the TargetOS and TargetCPU.
	 * 
	 * @return
	 */
	@Override
	public String getDriverSuffixEnvironmentVariableName() {
		if (driverSuffixEnvironmentVariableName == null)
			driverSuffixEnvironmentVariableName = String.format("DRIVER_SUFFIX_%s_%s",
					getTargetOS(), getTargetCPU());

		return driverSuffixEnvironmentVariableName;
	}

	/**
	 * Return a working copy of this object, used for editing and creating new
	 * tools
	 */
	@Override
	public IForeignToolchainWorkingCopy createWorkingCopy() {
		return new ForeignToolchainWorkingCopy(this);
	}

	@Override
	public boolean isWorkingCopy() {
		return false;
	}

	@Override
	public Object getAdditionalProperty(String name) {
		return additionalProperties.get(name);
	}

	/**
	 * Enumerator key; it is the toolchain ID.
	 */
	public String key() {
		return getID();
	}

	public String displayName() {
		return getName();
	}

	public boolean isNull() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public IForeignToolchain[] otherValues() {
		return IEnumerator.Util.otherValues(this, IForeignToolchain.Registry.INSTANCE
				.getToolchains());
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append(getClass().getSimpleName()).append(" [kind=").append(kind); //$NON-NLS-1$
		builder.append(", id=").append(id); //$NON-NLS-1$
		builder.append(", name=").append(name); //$NON-NLS-1$
		builder.append(", autoConfigured=").append(autoConfigured); //$NON-NLS-1$
		builder.append(", targetOS=").append(targetOS); //$NON-NLS-1$
		builder.append(", targetCPU=").append(targetCPU); //$NON-NLS-1$
		builder.append(", version=").append(version); //$NON-NLS-1$
		builder.append(", toolPrefix=").append(toolPrefix); //$NON-NLS-1$
		builder.append("]"); //$NON-NLS-1$

		return builder.toString();
	}
}
