/*
 * Adds one value to the enclosing iteration when resolved, and contributes no config elements
 * itself.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

/**
 * An element containing iterator values.
 */
class IteratorValueElement extends AbstractControlElement {
	
	private final String value;
	private final boolean isLiteral;
 	
	public IteratorValueElement(String name, String value, String literal) {
		super(name);
		
		// A non-null literal takes precedence over value, and the flag passed along with it
		// records which of the two was chosen.
		this.isLiteral = (literal != null);
		this.value = isLiteral? literal : value;
	}

	@Override
	protected void doResolve(TemplateContext context,
		List<IManagedConfigElement> resolved) {
		
		context.addIteratorValue(value, isLiteral);
	}

}
