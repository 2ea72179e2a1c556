/*
 * Holds a named constraint that can own one condition, and derives its context class from where it
 * sits in the containment tree. The condition is a containment kept in a field here and mirrored
 * on the condition as its container. setCondition, eInverseAdd and eInverseRemove keep both ends
 * in step and batch their notifications in one chain. The context is computed on each call and has
 * no setter, and the reflective methods map each feature id to these accessors.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.Condition;
import com.alrarix.tools.ide.systembuilder.model.system.Constraint;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * A constraint of a component-library class, with an optional condition.
 */
public class ConstraintImpl extends EObjectImpl implements Constraint {
	/**
	 * Contained condition; the inverse methods keep its container pointing at this object.
	 */
	protected Condition condition;
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected ConstraintImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.CONSTRAINT;
	}

	@Override
	public Condition getCondition() {
		return condition;
	}

	/**
	 * Changes only this end; it adds the SET notification to msgs, or starts the chain with it
	 * when msgs is null, so the caller can dispatch them all together.
	 */
	public NotificationChain basicSetCondition(Condition newCondition, NotificationChain msgs) {
		Condition oldCondition = condition;
		condition = newCondition;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, SystemPackage.CONSTRAINT__CONDITION, oldCondition, newCondition);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setCondition(Condition newCondition) {
		// Order matters: the old condition's back link is cleared, and the new one leaves its
		// previous container and attaches here. Only then is the field written and the chain
		// dispatched. Passing the current condition sends only a touch notification.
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
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.CONSTRAINT__CONDITION, newCondition, newCondition));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		// Notifies even when the new name equals the old one, since no comparison is made.
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.CONSTRAINT__NAME, oldName, name));
	}

	/**
	 * The class whose component-model annotation holds this constraint.
	 */
	@Override
	public EClass getContext() {
		// Asks EcoreUtil2 for an EClass ancestor, starting from this constraint; null when it has
		// none.
		return EcoreUtil2.getAncestorOfType(this, EcorePackage.Literals.ECLASS);
	}

	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.CONSTRAINT__CONDITION:
				// Reached when a condition calls setConstraint with this object; a constraint
				// holds one condition, so the previous one is released before the field is
				// overwritten.
				if (condition != null)
					msgs = ((InternalEObject) condition).eInverseRemove(this, SystemPackage.CONDITION__CONSTRAINT, Condition.class, msgs);
				return basicSetCondition((Condition) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.CONSTRAINT__CONDITION:
				// Called when the condition leaves, so only the field is cleared.
				return basicSetCondition(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.CONSTRAINT__CONDITION:
				return getCondition();
			case SystemPackage.CONSTRAINT__NAME:
				return getName();
			// Derived and read-only: eSet and eUnset have no case for it and pass it to the
			// superclass.
			case SystemPackage.CONSTRAINT__CONTEXT:
				return getContext();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.CONSTRAINT__CONDITION:
				setCondition((Condition) newValue);
				return;
			case SystemPackage.CONSTRAINT__NAME:
				setName((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.CONSTRAINT__CONDITION:
				setCondition((Condition) null);
				return;
			case SystemPackage.CONSTRAINT__NAME:
				setName(NAME_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.CONSTRAINT__CONDITION:
				return condition != null;
			case SystemPackage.CONSTRAINT__NAME:
				// With a null default this reduces to name != null, so an empty string counts as
				// set.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case SystemPackage.CONSTRAINT__CONTEXT:
				// Repeats the ancestor search on every call.
				return getContext() != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies keep the superclass form. Otherwise the name is appended: a constraint named
		// unique gives the superclass text followed by " (name: unique)", and a null name prints
		// as null.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		result.append(name);
		result.append(')');
		return result.toString();
	}

} //ConstraintImpl
