/*
 * Holds one variable assignment as three features: a name string, an assignment kind and a
 * composite-string value. The value is linked through the EMF inverse add and remove protocol, so
 * the value object also knows its owner. Every setter fires a SET notification when listeners are
 * attached, and the reflective eGet, eSet, eUnset and eIsSet methods route feature IDs to the
 * typed accessors, passing unknown IDs to the parent definition class.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.AssignmentKind;
import com.alrarix.tools.ide.makefile.model.CompositeString;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.VariableDef;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * A variable assignment.
 */
public class VariableDefImpl extends DefinitionImpl implements VariableDef {
	/**
	 * Changed only through basicSetValue, which setValue and eInverseRemove both use.
	 */
	protected CompositeString value;
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	/**
	 * setAssignment maps null to this default, so assignment is never null after construction.
	 */
	protected static final AssignmentKind ASSIGNMENT_EDEFAULT = AssignmentKind.NONE;
	protected AssignmentKind assignment = ASSIGNMENT_EDEFAULT;

	protected VariableDefImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MakefilePackage.Literals.VARIABLE_DEF;
	}

	@Override
	public CompositeString getValue() {
		return value;
	}

	/**
	 * Swaps the field and queues a notification on the chain but leaves the value's own link
	 * alone; callers handle the inverse side and must dispatch the returned chain.
	 */
	public NotificationChain basicSetValue(CompositeString newValue, NotificationChain msgs) {
		CompositeString oldValue = value;
		value = newValue;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, MakefilePackage.VARIABLE_DEF__VALUE, oldValue, newValue);
			// With no chain yet, the single notification itself becomes the chain.
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setValue(CompositeString newValue) {
		// Reassigning the same object skips the inverse calls but still notifies with old and new
		// equal.
		if (newValue != value) {
			NotificationChain msgs = null;
			// The old value is detached before the new one is attached, and all resulting
			// notifications are gathered so they go out in one dispatch: replacing A with B
			// removes A, adds B, sets the field, then dispatches once.
			if (value != null)
				msgs = ((InternalEObject) value).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - MakefilePackage.VARIABLE_DEF__VALUE, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - MakefilePackage.VARIABLE_DEF__VALUE, null, msgs);
			msgs = basicSetValue(newValue, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.VARIABLE_DEF__VALUE, newValue, newValue));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		// No equality check, so setting the same name still notifies.
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.VARIABLE_DEF__NAME, oldName, name));
	}

	@Override
	public AssignmentKind getAssignment() {
		return assignment;
	}

	@Override
	public void setAssignment(AssignmentKind newAssignment) {
		AssignmentKind oldAssignment = assignment;
		// Passing null stores NONE, and the notification reports NONE as the new value.
		assignment = newAssignment == null ? ASSIGNMENT_EDEFAULT : newAssignment;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.VARIABLE_DEF__ASSIGNMENT, oldAssignment, assignment));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.VARIABLE_DEF__VALUE:
				// When the value detaches itself from the other side, only the field is cleared;
				// going through setValue would call back into the value a second time.
				return basicSetValue(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MakefilePackage.VARIABLE_DEF__VALUE:
				return getValue();
			case MakefilePackage.VARIABLE_DEF__NAME:
				return getName();
			case MakefilePackage.VARIABLE_DEF__ASSIGNMENT:
				return getAssignment();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MakefilePackage.VARIABLE_DEF__VALUE:
				// A value of the wrong type fails here with a ClassCastException.
				setValue((CompositeString) newValue);
				return;
			case MakefilePackage.VARIABLE_DEF__NAME:
				setName((String) newValue);
				return;
			case MakefilePackage.VARIABLE_DEF__ASSIGNMENT:
				setAssignment((AssignmentKind) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case MakefilePackage.VARIABLE_DEF__VALUE:
				// Detaches the current value through the same inverse steps as any other
				// replacement.
				setValue((CompositeString) null);
				return;
			case MakefilePackage.VARIABLE_DEF__NAME:
				setName(NAME_EDEFAULT);
				return;
			case MakefilePackage.VARIABLE_DEF__ASSIGNMENT:
				setAssignment(ASSIGNMENT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MakefilePackage.VARIABLE_DEF__VALUE:
				return value != null;
			case MakefilePackage.VARIABLE_DEF__NAME:
				// With a null default, any non-null name counts as set, including an empty string.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case MakefilePackage.VARIABLE_DEF__ASSIGNMENT:
				// An explicit NONE reads as unset because it equals the default.
				return assignment != ASSIGNMENT_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

} //VariableDefImpl
