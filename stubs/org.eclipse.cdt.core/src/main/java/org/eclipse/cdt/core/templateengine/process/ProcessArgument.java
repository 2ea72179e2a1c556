/*
 * Stand-in for CDT's ProcessArgument (CDT is not served): a named argument of a template process,
 * simple (a string) or complex (named simple arguments).
 */
package org.eclipse.cdt.core.templateengine.process;

public class ProcessArgument {
	private final String name;
	private final String value;
	private final ProcessArgument[] complexValue;

	public ProcessArgument(String name, String value) {
		this.name = name;
		this.value = value;
		this.complexValue = null;
	}

	public ProcessArgument(String name, ProcessArgument[] complexValue) {
		this.name = name;
		this.value = null;
		this.complexValue = complexValue;
	}

	public String getName() {
		return name;
	}

	public String getSimpleValue() {
		return value;
	}

	public ProcessArgument[] getComplexValue() {
		return complexValue;
	}
}
