package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;

/**
 * The kinds of MBS metadata generated for foreign toolchains: tool-chains for managed make
 * projects (based on {@code qnx.custom.toolchain.base}) and for recursive make projects (based on
 * {@code qnx.recursive.toolchain.base}).
 */
public enum TemplateKind {
	CUSTOM("custom", true), //$NON-NLS-1$
	RECURSIVE("recursive", false); //$NON-NLS-1$

	private final String key;
	private final boolean managedMake;

	private TemplateKind(String key, boolean managedMake) {
		this.key = key;
		this.managedMake = managedMake;
	}

	public String key() {
		return key;
	}

	/**
	 * Whether the generated tool-chains build with managed (generated) makefiles, and so are
	 * offered in the CDT project templates.
	 */
	public boolean supportsManagedMake() {
		return managedMake;
	}

	/**
	 * The toolchains registered with the foreign toolchain registry.
	 */
	public Iterable<IForeignToolchain> getApplicableToolchains() {
		return IForeignToolchain.Registry.INSTANCE.getToolchains();
	}

	/**
	 * The bundle path of the template of this kind for a language toolchain kind, e.g.
	 * "templates/toolchains/custom-gcc.xml".
	 */
	public String getTemplateFileName(ToolchainKind toolchain) {
		return "templates/toolchains/" + key + '-' + toolchain.key() + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
