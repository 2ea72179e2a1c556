/*
 * Stand-in for CDT's ProcessArgument (CDT is not served): a named argument of a template process.
 */
package org.eclipse.cdt.core.templateengine.process;

public class ProcessArgument {
	private final String name;
	private final String value;

	public ProcessArgument(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getSimpleValue() {
		return value;
	}
}
