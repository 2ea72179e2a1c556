package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

/**
 * A positive query about whether a variable value is true-ish
 * (i.e., not false-ish).
 */
class IsTrueElement extends BooleanExpressionElement {
	private final IsFalseElement negated;
	
	public IsTrueElement(String name, String value) {
		super(name);
		
		negated = new IsFalseElement("isFalse", value); //$NON-NLS-1$
	}

	@Override
	boolean evaluate(TemplateContext context) {
		// This is the exact negation, so a blank value is not true and any value outside the false
		// list, such as "2", is true.
		return !negated.evaluate(context);
	}
}
