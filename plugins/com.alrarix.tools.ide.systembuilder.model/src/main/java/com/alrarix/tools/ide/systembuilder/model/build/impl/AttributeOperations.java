package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;

/**
 * Values of an attribute that has no value specification: a boolean attribute reads as "true" or
 * "false", any other attribute as null and 0.
 *
 * @see Attribute
 */
class AttributeOperations {

	private AttributeOperations() {
		// Nothing to do
	}

	static String stringValue(Attribute this_) {
		return (this_ instanceof BooleanAttribute)
				? String.valueOf(((BooleanAttribute) this_).isIsSet())
				: null;
	}

	static int integerValue(Attribute this_) {
		return 0;
	}

	static long longValue(Attribute this_) {
		return 0L;
	}

	static boolean booleanValue(Attribute this_) {
		return Boolean.parseBoolean(this_.stringValue());
	}

	static boolean isWildcard(Attribute this_) {
		return false;
	}
}
