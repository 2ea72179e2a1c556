/*
 * Gives build entries an optional owned attribute set plus a derived list of the attributes that
 * apply to them. The derived list is rebuilt on each getAttribute call from the attribute sets
 * that stand before the entry in its container, followed by the owned set. It therefore follows
 * changes to either one without any stored state. Owning the set is a containment:
 * setOwnedAttributeSet detaches the old set, attaches the new one and sends the resulting
 * notifications together.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.Attributed;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BuildFactory;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Base of the entries that have attributes: files and commands.
 */
public abstract class AttributedImpl extends EObjectImpl implements Attributed {
	/**
	 * Contained child; null when the entry has no attributes of its own.
	 */
	protected AttributeSet ownedAttributeSet;

	protected AttributedImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.ATTRIBUTED;
	}

	@Override
	public AttributeSet getOwnedAttributeSet() {
		return ownedAttributeSet;
	}

	/**
	 * Sets the field and adds a SET notification to the chain without sending it, leaving the
	 * caller to dispatch. eInverseRemove uses it alone to clear the field.
	 */
	public NotificationChain basicSetOwnedAttributeSet(AttributeSet newOwnedAttributeSet, NotificationChain msgs) {
		AttributeSet oldOwnedAttributeSet = ownedAttributeSet;
		ownedAttributeSet = newOwnedAttributeSet;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, BuildPackage.ATTRIBUTED__OWNED_ATTRIBUTE_SET, oldOwnedAttributeSet, newOwnedAttributeSet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setOwnedAttributeSet(AttributeSet newOwnedAttributeSet) {
		// For a different set, the old set is told it no longer has a container and the new set is
		// attached to this entry, leaving any previous container. The field is then updated and
		// the collected notifications go out in one dispatch. Setting the same set again sends
		// only a notification whose old and new values are equal.
		if (newOwnedAttributeSet != ownedAttributeSet) {
			NotificationChain msgs = null;
			if (ownedAttributeSet != null)
				msgs = ((InternalEObject) ownedAttributeSet).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BuildPackage.ATTRIBUTED__OWNED_ATTRIBUTE_SET, null, msgs);
			if (newOwnedAttributeSet != null)
				msgs = ((InternalEObject) newOwnedAttributeSet).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - BuildPackage.ATTRIBUTED__OWNED_ATTRIBUTE_SET, null, msgs);
			msgs = basicSetOwnedAttributeSet(newOwnedAttributeSet, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.ATTRIBUTED__OWNED_ATTRIBUTE_SET, newOwnedAttributeSet, newOwnedAttributeSet));
	}

	/**
	 * The attributes that apply: those of the attribute sets before this entry in its container,
	 * then its own.
	 */
	@Override
	public EList<Attribute> getAttribute() {
		// Example: for container entries [{+a}, file1, {-a}, file2], with file2 owning {?+a},
		// file2's list is [+a, -a, ?+a] and its attribute a resolves to -a. file1 gets only [+a]
		// plus its own set.
		return AttributedOperations.getAttribute(this);
	}

	@Override
	public Attribute getAttribute(String name) {
		return AttributedOperations.getAttribute(this, name);
	}

	/**
	 * Adds a boolean attribute to the owned attribute set, creating the set if there is none.
	 */
	public void addOwnedAttribute(String name, boolean isSet) {
		if (getOwnedAttributeSet() == null) {
			// Created and attached through the setter, so containment and notifications are
			// handled as for any other assignment.
			setOwnedAttributeSet(BuildFactory.eINSTANCE.createAttributeSet());
		}
		BooleanAttribute attribute = BuildFactory.eINSTANCE.createBooleanAttribute();
		attribute.setName(name);
		attribute.setIsSet(isSet);
		// Appended last and not conditional, so it overrides any earlier attribute of that name
		// for this entry.
		getOwnedAttributeSet().getAttribute().add(attribute);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTED__OWNED_ATTRIBUTE_SET:
				// Only the field is cleared here; the set itself is handled by the caller.
				return basicSetOwnedAttributeSet(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTED__OWNED_ATTRIBUTE_SET:
				return getOwnedAttributeSet();
			case BuildPackage.ATTRIBUTED__ATTRIBUTE:
				return getAttribute();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTED__OWNED_ATTRIBUTE_SET:
				setOwnedAttributeSet((AttributeSet) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTED__OWNED_ATTRIBUTE_SET:
				// Unsetting detaches the owned set through the setter.
				setOwnedAttributeSet((AttributeSet) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTED__OWNED_ATTRIBUTE_SET:
				return ownedAttributeSet != null;
			case BuildPackage.ATTRIBUTED__ATTRIBUTE:
				// Builds the whole derived list to answer; true when any attribute applies,
				// whether from a preceding set or the owned one.
				return !getAttribute().isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //AttributedImpl
