/*
 * Gives a boolean attribute a contained value object and lets it also answer as a value attribute.
 * setValue keeps both ends of the containment in step. It detaches the old value, attaches the new
 * one and then stores the field, gathering every notification into one chain that is sent once.
 * The reflective eGet, eSet, eUnset and eIsSet route the value feature to these accessors. The ID
 * mapping methods let code that uses ValueAttribute's feature numbers reach the same field.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BooleanWithValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An attribute switched on or off that also has a value, such as +compress=2.
 */
public class BooleanWithValueAttributeImpl extends BooleanAttributeImpl implements BooleanWithValueAttribute {
	/**
	 * The contained value specification, or null when none is set; eIsSet reports the feature as
	 * set exactly when this is non-null.
	 */
	protected ValueSpecification value;

	protected BooleanWithValueAttributeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BOOLEAN_WITH_VALUE_ATTRIBUTE;
	}

	@Override
	public ValueSpecification getValue() {
		return value;
	}

	/**
	 * Stores the value without touching any container link, which is setValue's job. The SET
	 * notification is appended to msgs, or becomes the chain when msgs is null, so the caller
	 * decides when it is dispatched.
	 */
	public NotificationChain basicSetValue(ValueSpecification newValue, NotificationChain msgs) {
		ValueSpecification oldValue = value;
		value = newValue;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, BuildPackage.BOOLEAN_WITH_VALUE_ATTRIBUTE__VALUE, oldValue, newValue);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setValue(ValueSpecification newValue) {
		// Identity, not equals, decides whether anything changes; passing the current value only
		// sends a SET whose old and new values are the same object.
		if (newValue != value) {
			NotificationChain msgs = null;
			if (value != null)
				msgs = ((InternalEObject) value).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BuildPackage.BOOLEAN_WITH_VALUE_ATTRIBUTE__VALUE, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - BuildPackage.BOOLEAN_WITH_VALUE_ATTRIBUTE__VALUE, null, msgs);
			// The field is written last and the chain dispatched once, so listeners see the
			// container changes and this SET together.
			msgs = basicSetValue(newValue, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BOOLEAN_WITH_VALUE_ATTRIBUTE__VALUE, newValue, newValue));
	}

	@Override
	public String stringValue() {
		return ValueAttributeOperations.stringValue(this);
	}

	@Override
	public int integerValue() {
		return ValueAttributeOperations.integerValue(this);
	}

	@Override
	public long longValue() {
		return ValueAttributeOperations.longValue(this);
	}

	@Override
	public boolean isWildcard() {
		return ValueAttributeOperations.isWildcard(this);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case BuildPackage.BOOLEAN_WITH_VALUE_ATTRIBUTE__VALUE:
				// Reached when the contained value leaves this attribute for another container;
				// only the field is cleared, because the value object is already updating its own
				// side.
				return basicSetValue(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.BOOLEAN_WITH_VALUE_ATTRIBUTE__VALUE:
				return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BuildPackage.BOOLEAN_WITH_VALUE_ATTRIBUTE__VALUE:
				setValue((ValueSpecification) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BuildPackage.BOOLEAN_WITH_VALUE_ATTRIBUTE__VALUE:
				setValue((ValueSpecification) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.BOOLEAN_WITH_VALUE_ATTRIBUTE__VALUE:
				return value != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		// This class numbers its features along the BooleanAttributeImpl line, so ValueAttribute
		// requests are translated: the value feature maps to VALUE_ATTRIBUTE__VALUE, and every
		// other feature maps to -1, meaning no counterpart.
		if (baseClass == ValueAttribute.class) {
			switch (derivedFeatureID) {
				case BuildPackage.BOOLEAN_WITH_VALUE_ATTRIBUTE__VALUE:
					return BuildPackage.VALUE_ATTRIBUTE__VALUE;
				default:
					return -1;
			}
		}
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		if (baseClass == ValueAttribute.class) {
			switch (baseFeatureID) {
				case BuildPackage.VALUE_ATTRIBUTE__VALUE:
					return BuildPackage.BOOLEAN_WITH_VALUE_ATTRIBUTE__VALUE;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} //BooleanWithValueAttributeImpl
