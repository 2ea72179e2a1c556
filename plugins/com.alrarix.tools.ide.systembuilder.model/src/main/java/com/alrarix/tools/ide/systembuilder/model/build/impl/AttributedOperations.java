package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.Attributed;
import com.alrarix.tools.ide.systembuilder.model.build.BuildContainer;
import com.alrarix.tools.ide.systembuilder.model.build.BuildEntry;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.File;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.InternalEObject;

/**
 * Utility operations for the Attributed class. As in mkifs, an attribute set on a line of its own
 * applies to the entries after it, and the attributes of an entry's own set come last. Of several
 * attributes of one name the last applies, except that a conditional attribute (?name) applies
 * only when no attribute of that name came before it.
 *
 * @see Attributed
 */
public class AttributedOperations {

	protected AttributedOperations() {
		// Nothing to do
	}

	/**
	 * The attribute of the given name that applies in the attribute set, or null.
	 */
	public static Attribute getAttribute(AttributeSet attributeSet, String name) {
		return (attributeSet == null) ? null : find(attributeSet.getAttribute(), name);
	}

	public static boolean hasAttribute(AttributeSet attributeSet, String name) {
		return getAttribute(attributeSet, name) != null;
	}

	public static boolean hasAttribute(File file, String name) {
		return file.getAttribute(name) != null;
	}

	/**
	 * The attribute of the given name that applies to the entry, or null.
	 */
	public static Attribute getAttribute(Attributed attributed, String name) {
		return find(collect(attributed), name);
	}

	/**
	 * The attributes that apply to the entry, in order.
	 */
	public static EList<Attribute> getAttribute(Attributed attributed) {
		return EcoreUtil2.unmodifiableEcoreEList((InternalEObject) attributed,
				BuildPackage.Literals.ATTRIBUTED__ATTRIBUTE, collect(attributed));
	}

	private static EList<Attribute> collect(Attributed attributed) {
		EList<Attribute> result = new BasicEList<Attribute>();
		if (attributed.eContainer() instanceof BuildContainer) {
			for (BuildEntry next : ((BuildContainer) attributed.eContainer()).getEntry()) {
				if (next == attributed) {
					break;
				}
				if (next instanceof AttributeSet) {
					result.addAll(((AttributeSet) next).getAttribute());
				}
			}
		}
		if (attributed.getOwnedAttributeSet() != null) {
			result.addAll(attributed.getOwnedAttributeSet().getAttribute());
		}
		return result;
	}

	private static Attribute find(Iterable<Attribute> attributes, String name) {
		Attribute result = null;
		for (Attribute next : attributes) {
			if (name.equals(next.getName()) && ((result == null) || !next.isConditional())) {
				result = next;
			}
		}
		return result;
	}
}
