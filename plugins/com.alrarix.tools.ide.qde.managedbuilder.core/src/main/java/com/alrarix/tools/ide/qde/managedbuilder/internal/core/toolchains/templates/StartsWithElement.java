/*
 * A boolean template condition that holds when the first value, after variable resolution, begins
 * with the second, e.g. "${toolchain.cpu}" resolving to "x86_64" starts with "x86".
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

class StartsWithElement extends BooleanExpressionElement {

	private final String value1;
	private final String value2;

	public StartsWithElement(String name, String value1, String value2) {
		super(name);
		this.value1 = value1;
		this.value2 = value2;
	}

	@Override
	boolean evaluate(TemplateContext context) {
		String res1 = context.resolveVariables(value1);
		String res2 = context.resolveVariables(value2);

		// Only a null value resolves to null, which makes the condition false; an empty second
		// value makes it true.
		return (res1 != null && res2 != null) ? res1.startsWith(res2) : false;
	}
}
