/*
 * Represents a macro definition as a name plus an ordered list of contained composite strings, one
 * per body line. It inherits from the definition base its link to the containing makefile. The
 * line list is created lazily and owns its strings, while the name is a plain attribute with
 * change notification. The reflective methods dispatch on the line and name features and pass
 * anything else to the definition base.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.CompositeString;
import com.alrarix.tools.ide.makefile.model.MacroDef;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A macro definition, one composite string per body line.
 */
public class MacroDefImpl extends DefinitionImpl implements MacroDef {
	/**
	 * Null until getLine is first called; eIsSet checks the field so that a check does not create
	 * the list.
	 */
	protected EList<CompositeString> line;
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected MacroDefImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MakefilePackage.Literals.MACRO_DEF;
	}

	@Override
	public EList<CompositeString> getLine() {
		if (line == null) {
			// A containment without an inverse feature: a line knows this macro only as its EMF
			// container.
			line = new EObjectContainmentEList<CompositeString>(CompositeString.class, this, MakefilePackage.MACRO_DEF__LINE);
		}
		return line;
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
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.MACRO_DEF__NAME, oldName, name));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.MACRO_DEF__LINE:
				// Called when a contained line moves elsewhere; the line is removed from the list
				// without being notified back.
				return ((InternalEList<?>) getLine()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MakefilePackage.MACRO_DEF__LINE:
				return getLine();
			case MakefilePackage.MACRO_DEF__NAME:
				return getName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MakefilePackage.MACRO_DEF__LINE:
				// Replaces all lines with those of the given collection, in its order.
				getLine().clear();
				getLine().addAll((Collection<? extends CompositeString>) newValue);
				return;
			case MakefilePackage.MACRO_DEF__NAME:
				setName((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case MakefilePackage.MACRO_DEF__LINE:
				getLine().clear();
				return;
			case MakefilePackage.MACRO_DEF__NAME:
				// Resets to the null default through the setter so that a notification is sent.
				setName(NAME_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MakefilePackage.MACRO_DEF__LINE:
				// An empty line list counts as unset.
				return line != null && !line.isEmpty();
			case MakefilePackage.MACRO_DEF__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		}
		return super.eIsSet(featureID);
	}

} //MacroDefImpl
