package com.alrarix.tools.ide.systembuilder.core.templates;

import com.google.common.base.Function;
import com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment;

/**
 * A template with which model elements are populated.
 */
public interface ITemplate extends Function<EvaluationEnvironment, String> {

	/**
	 * Null for the segment templates that Templates.create nests inside a composite.
	 */
	public TemplateKey getKey();
}
