/*
 * Holds the two features shared by typed elements: a boolean many flag, default false, and a
 * non-containment reference to an EClassifier that may hold an unresolved proxy. getType resolves
 * that proxy lazily and caches the result in the field, while basicGetType returns the raw field;
 * eGet picks between them from its resolve flag. Setters fire SET notifications, and the
 * reflective methods route each feature ID to them, passing unknown IDs to EObjectImpl.
 */
package com.alrarix.tools.ide.systembuilder.expressions.impl;

import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage;
import com.alrarix.tools.ide.systembuilder.expressions.TypedElement;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Base of the expressions and variables: a type and whether the value is a list.
 */
public abstract class TypedElementImpl extends EObjectImpl implements TypedElement {
	protected static final boolean MANY_EDEFAULT = false;
	protected boolean many = MANY_EDEFAULT;
	/**
	 * Holds either the classifier or a proxy for it until getType resolves it.
	 */
	protected EClassifier type;

	protected TypedElementImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExpressionsPackage.Literals.TYPED_ELEMENT;
	}

	@Override
	public boolean isMany() {
		return many;
	}

	@Override
	public void setMany(boolean newMany) {
		boolean oldMany = many;
		many = newMany;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExpressionsPackage.TYPED_ELEMENT__MANY, oldMany, many));
	}

	@Override
	public EClassifier getType() {
		// If resolution fails, eResolveProxy returns the same proxy, so the field is unchanged, no
		// RESOLVE notification is sent and the proxy is returned.
		if (type != null && type.eIsProxy()) {
			InternalEObject oldType = (InternalEObject) type;
			// Overwriting the field means later calls find a resolved object and skip resolution.
			type = (EClassifier) eResolveProxy(oldType);
			if (type != oldType) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ExpressionsPackage.TYPED_ELEMENT__TYPE, oldType, type));
			}
		}
		return type;
	}

	public EClassifier basicGetType() {
		return type;
	}

	@Override
	public void setType(EClassifier newType) {
		EClassifier oldType = type;
		type = newType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExpressionsPackage.TYPED_ELEMENT__TYPE, oldType, type));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ExpressionsPackage.TYPED_ELEMENT__MANY:
				return isMany();
			case ExpressionsPackage.TYPED_ELEMENT__TYPE:
				if (resolve)
					return getType();
				return basicGetType();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ExpressionsPackage.TYPED_ELEMENT__MANY:
				// Unboxing the cast value throws NullPointerException for null and
				// ClassCastException for a non-Boolean.
				setMany((Boolean) newValue);
				return;
			case ExpressionsPackage.TYPED_ELEMENT__TYPE:
				setType((EClassifier) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.TYPED_ELEMENT__MANY:
				setMany(MANY_EDEFAULT);
				return;
			case ExpressionsPackage.TYPED_ELEMENT__TYPE:
				setType((EClassifier) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.TYPED_ELEMENT__MANY:
				return many != MANY_EDEFAULT;
			case ExpressionsPackage.TYPED_ELEMENT__TYPE:
				// Checks the raw field without resolving, so an unresolved proxy still counts as
				// set.
				return type != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		// Only many is appended; the type is left out of the text.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (many: "); //$NON-NLS-1$
		result.append(many);
		result.append(')');
		return result.toString();
	}

} //TypedElementImpl
