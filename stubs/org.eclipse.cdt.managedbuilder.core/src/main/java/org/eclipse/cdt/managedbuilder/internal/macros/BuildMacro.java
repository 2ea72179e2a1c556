/*
 * Stand-in for CDT's BuildMacro (CDT is not served): a named build macro with a text value.
 */
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;

public class BuildMacro implements IBuildMacro {
	private final String name;
	private final int type;
	private final String value;

	public BuildMacro(String name, int type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getMacroValueType() {
		return type;
	}

	@Override
	public String getStringValue() {
		return value;
	}
}
