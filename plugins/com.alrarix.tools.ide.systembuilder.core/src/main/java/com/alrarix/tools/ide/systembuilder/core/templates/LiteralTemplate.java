/*
 * Returns the same fixed string for every environment and ignores its input; Templates uses it for
 * plain patterns and for text between placeholders.
 */
package com.alrarix.tools.ide.systembuilder.core.templates;

import com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment;

class LiteralTemplate extends AbstractTemplate {

	private final String literal;

	LiteralTemplate(TemplateKey key, String literal) {
		super(key);
		
		this.literal = literal;
	}

	public String apply(EvaluationEnvironment from) {
		return literal;
	}
}
