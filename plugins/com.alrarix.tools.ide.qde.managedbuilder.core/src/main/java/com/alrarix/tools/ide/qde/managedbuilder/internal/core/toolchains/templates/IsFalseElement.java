/*
 * Tests whether a resolved value reads as false. A blank value counts as false; otherwise the
 * trimmed, lower-cased text must be false, no, off or 0.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import com.google.common.collect.Sets;
import com.alrarix.tools.utils.StringUtil;

import java.util.Set;

/**
 * A negative query about whether a variable value is false-ish.
 */
class IsFalseElement extends BooleanExpressionElement {
	private final Set<String> falseValues = Sets.newHashSet(
		"false", "no", "off", "0"); //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
	
	private final String value;
	
	public IsFalseElement(String name, String value) {
		super(name);
		
		this.value = value;
	}

	@Override
	boolean evaluate(TemplateContext context) {
		boolean result = true;
		
		String resolved = context.resolveVariables(value);
		// So "Off " gives true, while "yes" or "2" gives false.
		if (!StringUtil.isBlank(resolved)) {
			resolved = resolved.trim().toLowerCase();
			result = falseValues.contains(resolved);
		}
		
		return result;
	}
}
