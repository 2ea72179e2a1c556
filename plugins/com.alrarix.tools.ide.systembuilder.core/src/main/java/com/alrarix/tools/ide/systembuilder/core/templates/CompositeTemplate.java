/*
 * Concatenates the outputs of its component templates, in iteration order, each applied to the
 * same evaluation environment.
 */
package com.alrarix.tools.ide.systembuilder.core.templates;

import com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment;

class CompositeTemplate extends AbstractTemplate {

	private final Iterable<? extends ITemplate> components;
	
	CompositeTemplate(TemplateKey key, Iterable<? extends ITemplate> components) {
		super(key);
		
		this.components = components;
	}

	public String apply(EvaluationEnvironment from) {
		StringBuilder result = new StringBuilder();
		
		// An empty component collection yields an empty string.
		for (ITemplate next : components) {
			result.append(next.apply(from));
		}
		
		return result.toString();
	}
	
}
