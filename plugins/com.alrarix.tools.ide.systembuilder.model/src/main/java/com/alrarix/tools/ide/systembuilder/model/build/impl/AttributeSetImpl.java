/*
 * A build entry that owns an ordered list of attributes and looks one up by name. Putting an
 * attribute in the list makes this set its container, and when an attribute is moved elsewhere,
 * eInverseRemove drops it from the list.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A bracketed list of attributes: on a line of its own it applies to the entries after it.
 */
public class AttributeSetImpl extends BuildEntryImpl implements AttributeSet {
	/**
	 * Created on first access through getAttribute, so it stays null while the list has never been
	 * read.
	 */
	protected EList<Attribute> attribute;

	protected AttributeSetImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.ATTRIBUTE_SET;
	}

	@Override
	public EList<Attribute> getAttribute() {
		if (attribute == null) {
			attribute = new EObjectContainmentEList<Attribute>(Attribute.class, this, BuildPackage.ATTRIBUTE_SET__ATTRIBUTE);
		}
		return attribute;
	}

	@Override
	public Attribute getAttribute(String name) {
		return AttributedOperations.getAttribute(this, name);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTE_SET__ATTRIBUTE:
				return ((InternalEList<?>) getAttribute()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTE_SET__ATTRIBUTE:
				return getAttribute();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTE_SET__ATTRIBUTE:
				// Replaces the whole contents: clears the list first, then adds the given
				// collection in its order.
				getAttribute().clear();
				getAttribute().addAll((Collection<? extends Attribute>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTE_SET__ATTRIBUTE:
				getAttribute().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTE_SET__ATTRIBUTE:
				// Reads the field directly so that asking does not create the list; an empty list
				// counts as unset.
				return attribute != null && !attribute.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //AttributeSetImpl
