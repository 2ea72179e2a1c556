/*
 * True when both values resolve to non-null strings and the first contains the second, for example
 * "arm-none-gcc" and "none"; if either value resolves to null, the result is false.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

class ContainsElement extends BooleanExpressionElement {

	private final String value1;
	private final String value2;
	
	public ContainsElement(String name, String value1, String value2) {
		super(name);
		this.value1 = value1;
		this.value2 = value2;
	}

	@Override
	boolean evaluate(TemplateContext context) {
		String res1 = context.resolveVariables(value1);
		String res2 = context.resolveVariables(value2);

		return (res1 != null && res2 != null)?res1.contains(res2):false;
	}
	
}
