/*
 * Matches named values whose name equals the attribute's name; with Objects.equal, two null names
 * also match.
 */
package com.alrarix.tools.ide.systembuilder.core.transforms;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.system.NamedValue;

class AttributeNamePredicate implements Predicate<NamedValue> {
	final NamedValueAttributeConverter converter;
	private final Attribute attribute;

	AttributeNamePredicate(NamedValueAttributeConverter converter,
			Attribute attribute) {
		this.converter = converter;
		this.attribute = attribute;
	}

	/**
	 * The attribute's name is read on each test, so a rename after construction changes what
	 * matches.
	 */
	public boolean apply(NamedValue input) {
		return Objects.equal(input.getName(), attribute.getName());
	}
}
