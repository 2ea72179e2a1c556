/*
 * Adds constraint features to a repeatable element: a contained condition, a name and a derived
 * context class. It also adds a non-containment EReference that is resolved lazily. The condition
 * link works as in ConstraintImpl: setCondition and the inverse methods update both ends and
 * dispatch one notification chain. The condition addresses its container through the Constraint
 * feature ids. eBaseStructuralFeatureID and eDerivedStructuralFeatureID translate between those
 * ids and this class's own, so EMF's inverse calls reach the right case here. The reflective
 * methods cover the remaining ids, and the superclass handles inherited ones.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.Condition;
import com.alrarix.tools.ide.systembuilder.model.system.Constraint;
import com.alrarix.tools.ide.systembuilder.model.system.Pattern;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Base of the patterns that generate model objects of type T for a component.
 */
public abstract class PatternImpl<T> extends RepeatableImpl implements Pattern<T> {
	/**
	 * Contained condition, mirrored on the condition as its container.
	 */
	protected Condition condition;
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	/**
	 * Non-containment target; it may be a proxy until getReference resolves it.
	 */
	protected EReference reference;

	protected PatternImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.PATTERN;
	}

	@Override
	public Condition getCondition() {
		return condition;
	}

	/**
	 * Writes only this end and chains the notification for the caller to dispatch.
	 */
	public NotificationChain basicSetCondition(Condition newCondition, NotificationChain msgs) {
		Condition oldCondition = condition;
		condition = newCondition;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, SystemPackage.PATTERN__CONDITION, oldCondition, newCondition);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setCondition(Condition newCondition) {
		// The old condition is released, the new one leaves any previous owner and attaches here,
		// then the field is written and one dispatch fires everything. Passing the same condition
		// only sends a touch notification.
		if (newCondition != condition) {
			NotificationChain msgs = null;
			if (condition != null)
				msgs = ((InternalEObject) condition).eInverseRemove(this, SystemPackage.CONDITION__CONSTRAINT, Condition.class, msgs);
			if (newCondition != null)
				msgs = ((InternalEObject) newCondition).eInverseAdd(this, SystemPackage.CONDITION__CONSTRAINT, Condition.class, msgs);
			msgs = basicSetCondition(newCondition, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.PATTERN__CONDITION, newCondition, newCondition));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.PATTERN__NAME, oldName, name));
	}

	/**
	 * The class whose component-model annotation holds this constraint.
	 */
	@Override
	public EClass getContext() {
		// Searched on every call, from this pattern up to the nearest EClass ancestor; null when
		// there is none.
		return EcoreUtil2.getAncestorOfType(this, EcorePackage.Literals.ECLASS);
	}

	@Override
	public EReference getReference() {
		// On access to a proxy, resolution replaces the field and sends a RESOLVE notification
		// only if the object changed; an unresolvable proxy stays as it is.
		if (reference != null && reference.eIsProxy()) {
			InternalEObject oldReference = (InternalEObject) reference;
			reference = (EReference) eResolveProxy(oldReference);
			if (reference != oldReference) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, SystemPackage.PATTERN__REFERENCE, oldReference, reference));
			}
		}
		return reference;
	}

	/**
	 * Returns the stored value without resolving, so no other resource is loaded.
	 */
	public EReference basicGetReference() {
		return reference;
	}

	@Override
	public void setReference(EReference newReference) {
		EReference oldReference = reference;
		// The reference has no inverse end, unlike the condition, so a plain assignment and
		// notification are enough.
		reference = newReference;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.PATTERN__REFERENCE, oldReference, reference));
	}

	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.PATTERN__CONDITION:
				// A condition attaching itself here replaces any current one, whose container is
				// cleared first.
				if (condition != null)
					msgs = ((InternalEObject) condition).eInverseRemove(this, SystemPackage.CONDITION__CONSTRAINT, Condition.class, msgs);
				return basicSetCondition((Condition) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.PATTERN__CONDITION:
				return basicSetCondition(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.PATTERN__CONDITION:
				return getCondition();
			case SystemPackage.PATTERN__NAME:
				return getName();
			case SystemPackage.PATTERN__CONTEXT:
				return getContext();
			case SystemPackage.PATTERN__REFERENCE:
				// When resolve is false, a possible proxy is handed back untouched.
				if (resolve)
					return getReference();
				return basicGetReference();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.PATTERN__CONDITION:
				setCondition((Condition) newValue);
				return;
			case SystemPackage.PATTERN__NAME:
				setName((String) newValue);
				return;
			case SystemPackage.PATTERN__REFERENCE:
				setReference((EReference) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.PATTERN__CONDITION:
				setCondition((Condition) null);
				return;
			case SystemPackage.PATTERN__NAME:
				setName(NAME_EDEFAULT);
				return;
			case SystemPackage.PATTERN__REFERENCE:
				setReference((EReference) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.PATTERN__CONDITION:
				return condition != null;
			case SystemPackage.PATTERN__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case SystemPackage.PATTERN__CONTEXT:
				return getContext() != null;
			case SystemPackage.PATTERN__REFERENCE:
				// Tests the stored field, so an unresolved proxy still counts as set.
				return reference != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		// Maps this class's ids to Constraint's, for example PATTERN__NAME to CONSTRAINT__NAME.
		// Reference and any other id without a Constraint counterpart gives -1, and other base
		// classes are left to the superclass.
		if (baseClass == Constraint.class) {
			switch (derivedFeatureID) {
				case SystemPackage.PATTERN__CONDITION:
					return SystemPackage.CONSTRAINT__CONDITION;
				case SystemPackage.PATTERN__NAME:
					return SystemPackage.CONSTRAINT__NAME;
				case SystemPackage.PATTERN__CONTEXT:
					return SystemPackage.CONSTRAINT__CONTEXT;
				default:
					return -1;
			}
		}
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		// The inverse mapping. When a condition calls eInverseAdd or eInverseRemove with
		// CONSTRAINT__CONDITION and Constraint.class, EMF converts the id to PATTERN__CONDITION so
		// the matching case above runs.
		if (baseClass == Constraint.class) {
			switch (baseFeatureID) {
				case SystemPackage.CONSTRAINT__CONDITION:
					return SystemPackage.PATTERN__CONDITION;
				case SystemPackage.CONSTRAINT__NAME:
					return SystemPackage.PATTERN__NAME;
				case SystemPackage.CONSTRAINT__CONTEXT:
					return SystemPackage.PATTERN__CONTEXT;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		// A proxy keeps the superclass form; otherwise the name is added after the superclass
		// text.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		result.append(name);
		result.append(')');
		return result.toString();
	}

} //PatternImpl
