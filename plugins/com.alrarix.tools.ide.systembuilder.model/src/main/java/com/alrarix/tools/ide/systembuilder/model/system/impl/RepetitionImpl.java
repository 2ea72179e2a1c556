/*
 * Holds a non-containment reference to an EStructuralFeature and an iterator string as an EMF
 * object. The reference may be a proxy: getTargetFeature resolves it on read and sends a RESOLVE
 * notification when resolution replaced it, while basicGetTargetFeature returns the stored value
 * untouched. eGet chooses between these two by its resolve flag. eSet and eUnset go through the
 * setters, so they notify like direct calls.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.Repetition;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Repeats a pattern once per value of a feature of the component, bound to the iterator name.
 */
public class RepetitionImpl extends EObjectImpl implements Repetition {
	/**
	 * Stored exactly as set, so it can hold an unresolved proxy until getTargetFeature is called.
	 */
	protected EStructuralFeature targetFeature;
	protected static final String ITERATOR_EDEFAULT = null;
	protected String iterator = ITERATOR_EDEFAULT;

	protected RepetitionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.REPETITION;
	}

	@Override
	public EStructuralFeature getTargetFeature() {
		// Only a proxy is resolved. A null or already resolved value is returned as it is.
		if (targetFeature != null && targetFeature.eIsProxy()) {
			InternalEObject oldTargetFeature = (InternalEObject) targetFeature;
			// When the proxy cannot be resolved, eResolveProxy hands back the same object, so the
			// proxy stays stored and no notification is sent.
			targetFeature = (EStructuralFeature) eResolveProxy(oldTargetFeature);
			if (targetFeature != oldTargetFeature) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, SystemPackage.REPETITION__TARGET_FEATURE, oldTargetFeature, targetFeature));
			}
		}
		return targetFeature;
	}

	/**
	 * Never resolves, so the result may be a proxy. eGet uses this when its resolve flag is false.
	 */
	public EStructuralFeature basicGetTargetFeature() {
		return targetFeature;
	}

	@Override
	public void setTargetFeature(EStructuralFeature newTargetFeature) {
		EStructuralFeature oldTargetFeature = targetFeature;
		targetFeature = newTargetFeature;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.REPETITION__TARGET_FEATURE, oldTargetFeature, targetFeature));
	}

	@Override
	public String getIterator() {
		return iterator;
	}

	@Override
	public void setIterator(String newIterator) {
		String oldIterator = iterator;
		iterator = newIterator;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.REPETITION__ITERATOR, oldIterator, iterator));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.REPETITION__TARGET_FEATURE:
				if (resolve)
					return getTargetFeature();
				return basicGetTargetFeature();
			case SystemPackage.REPETITION__ITERATOR:
				return getIterator();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.REPETITION__TARGET_FEATURE:
				setTargetFeature((EStructuralFeature) newValue);
				return;
			case SystemPackage.REPETITION__ITERATOR:
				setIterator((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.REPETITION__TARGET_FEATURE:
				setTargetFeature((EStructuralFeature) null);
				return;
			case SystemPackage.REPETITION__ITERATOR:
				setIterator(ITERATOR_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.REPETITION__TARGET_FEATURE:
				// Tests the raw field, so checking whether it is set never triggers proxy
				// resolution.
				return targetFeature != null;
			case SystemPackage.REPETITION__ITERATOR:
				// ITERATOR_EDEFAULT is null, so only a null iterator counts as unset.
				return ITERATOR_EDEFAULT == null ? iterator != null : !ITERATOR_EDEFAULT.equals(iterator);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (iterator: "); //$NON-NLS-1$
		result.append(iterator);
		result.append(')');
		return result.toString();
	}

} //RepetitionImpl
