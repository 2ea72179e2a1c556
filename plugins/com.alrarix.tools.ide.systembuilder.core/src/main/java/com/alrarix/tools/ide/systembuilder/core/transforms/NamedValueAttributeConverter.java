/*
 * Copies a build attribute onto an atom's extra attributes or a simple command's extra modifiers.
 * It updates the named value with the same name or appends a new one.
 */
package com.alrarix.tools.ide.systembuilder.core.transforms;

import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.NamedValue;
import com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.utils.collect.Iterables2;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

class NamedValueAttributeConverter implements BuildToComponentModel.IAttributeConverter {
	public boolean isApplicableTo(EObject atom) {
		return true;
	}

	public void applyTo(EObject target, Attribute attribute) {
		EList<NamedValue> extras = null;

		if (target instanceof Atom) {
			extras = ((Atom) target).getExtraAttribute();
		} else if (target instanceof SimpleCommand) {
			extras = ((SimpleCommand) target).getExtraModifier();
		}

		// Other target types leave extras null and are not changed, even though isApplicableTo
		// accepts every object.
		if (extras != null) {
			NamedValue value = Iterables2.any(extras, new AttributeNamePredicate(this, attribute));

			if (value == null) {
				value = SystemFactory.eINSTANCE.createNamedValue();
				extras.add(value);
			}

			// A newly created value gets its name here, and an existing match gets the attribute's
			// current string value.
			value.setName(attribute.getName());
			value.setValue(attribute.stringValue());
		}
	}
}
