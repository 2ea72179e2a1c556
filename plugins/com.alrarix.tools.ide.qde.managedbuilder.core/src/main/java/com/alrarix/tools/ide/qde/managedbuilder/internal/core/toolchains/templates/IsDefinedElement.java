/*
 * True when the named variable, after variable references in its name are resolved, has a non-null
 * value in the context.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

/**
 * A query whether a variable is defined.
 */
class IsDefinedElement extends BooleanExpressionElement {

	private final String variableName;

	public IsDefinedElement(String name, String variableName) {
		super(name);
		
		this.variableName = variableName;
	}

	@Override
	boolean evaluate(TemplateContext context) {
		String resName = context.resolveVariables(variableName);
		
		return context.getVariable(resName) != null;
	}

}
