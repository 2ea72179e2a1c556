/*
 * Expression node that names a structural feature to read from the value of its source. It keeps
 * the EStructuralFeature as a non-containment reference that may be a proxy. getFeature resolves
 * that proxy lazily and notifies listeners of the swap. The reflective methods handle the feature
 * ID and pass every other ID, such as the inherited source, up to CallExpImpl.
 */
package com.alrarix.tools.ide.systembuilder.expressions.impl;

import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage;
import com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Reads a structural feature of the value of its source.
 */
public class FeatureCallExpImpl extends CallExpImpl implements FeatureCallExp {
	/**
	 * Null until set; it may hold a proxy for a feature defined in another resource.
	 */
	protected EStructuralFeature feature;

	protected FeatureCallExpImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExpressionsPackage.Literals.FEATURE_CALL_EXP;
	}

	@Override
	public EStructuralFeature getFeature() {
		// Resolution replaces the field, so later calls return the resolved feature directly. A
		// proxy that cannot be resolved comes back unchanged and triggers no RESOLVE notification.
		if (feature != null && feature.eIsProxy()) {
			InternalEObject oldFeature = (InternalEObject) feature;
			feature = (EStructuralFeature) eResolveProxy(oldFeature);
			if (feature != oldFeature) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ExpressionsPackage.FEATURE_CALL_EXP__FEATURE, oldFeature, feature));
			}
		}
		return feature;
	}

	/**
	 * Returns the raw field with no resolution; eGet uses it when resolve is false.
	 */
	public EStructuralFeature basicGetFeature() {
		return feature;
	}

	@Override
	public void setFeature(EStructuralFeature newFeature) {
		EStructuralFeature oldFeature = feature;
		feature = newFeature;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExpressionsPackage.FEATURE_CALL_EXP__FEATURE, oldFeature, feature));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ExpressionsPackage.FEATURE_CALL_EXP__FEATURE:
				if (resolve)
					return getFeature();
				return basicGetFeature();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ExpressionsPackage.FEATURE_CALL_EXP__FEATURE:
				setFeature((EStructuralFeature) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.FEATURE_CALL_EXP__FEATURE:
				setFeature((EStructuralFeature) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.FEATURE_CALL_EXP__FEATURE:
				// Unset simply means null, so after setFeature(null) or eUnset this returns false.
				return feature != null;
		}
		return super.eIsSet(featureID);
	}

} //FeatureCallExpImpl
