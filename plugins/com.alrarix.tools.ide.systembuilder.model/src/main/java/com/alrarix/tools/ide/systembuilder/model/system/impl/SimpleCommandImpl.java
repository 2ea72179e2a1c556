/*
 * Models a plain command with a name, a background switch and two owned lists, arguments and extra
 * modifiers. It exposes these through typed accessors and through EMF's reflective
 * eGet/eSet/eUnset/eIsSet, keyed by feature IDs 1 to 4, and passes other IDs to the parent class.
 * The background value is bit 0 of the inherited eFlags word. The lists are created only on first
 * access, and the reflective query avoids creating them just to answer.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.Argument;
import com.alrarix.tools.ide.systembuilder.model.system.NamedValue;
import com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class SimpleCommandImpl extends CommandImpl
		implements SimpleCommand {

	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected static final boolean BACKGROUND_EDEFAULT = false;
	/**
	 * The script subclass takes bits 1 to 7, so this bit must not move into that range.
	 */
	protected static final int BACKGROUND_EFLAG = 1 << 0;
	protected EList<Argument> argument;
	protected EList<NamedValue> extraModifier;

	protected SimpleCommandImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.SIMPLE_COMMAND;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// name has no set bit: the notification carries only the old and new values, and eIsSet
		// just checks for non-null.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1, oldName, name));
	}

	@Override
	public boolean isBackground() {
		return (eFlags & BACKGROUND_EFLAG) != 0;
	}

	@Override
	public void setBackground(boolean newBackground) {
		boolean oldBackground = (eFlags & BACKGROUND_EFLAG) != 0;
		if (newBackground)
			eFlags |= BACKGROUND_EFLAG;
		else
			eFlags &= ~BACKGROUND_EFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					2, oldBackground,
					newBackground));
	}

	@Override
	public EList<Argument> getArgument() {
		if (argument == null) {
			// A containment list makes this command the container of each Argument added, and an
			// element added here is taken out of its previous container.
			argument = new EObjectContainmentEList<Argument>(Argument.class, this,
					3);
		}
		return argument;
	}

	@Override
	public EList<NamedValue> getExtraModifier() {
		if (extraModifier == null) {
			extraModifier = new EObjectContainmentEList<NamedValue>(
					NamedValue.class, this,
					4);
		}
		return extraModifier;
	}

	// Feature IDs: 1 name, 2 background, 3 argument, 4 extraModifier
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		// Called when a contained child is detached from its side; basicRemove drops it from the
		// list without sending the inverse update back to the child.
		switch (featureID) {
			case 3:
				return ((InternalEList<?>) getArgument())
						.basicRemove(otherEnd, msgs);
			case 4:
				return ((InternalEList<?>) getExtraModifier())
						.basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 1:
				return getName();
			case 2:
				return isBackground();
			case 3:
				return getArgument();
			case 4:
				return getExtraModifier();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 1:
				setName((String) newValue);
				return;
			case 2:
				setBackground((Boolean) newValue);
				return;
			case 3:
				// The list is cleared before the new elements are added, so the given collection
				// replaces the contents, and an empty collection leaves the list empty.
				getArgument().clear();
				getArgument().addAll((Collection<? extends Argument>) newValue);
				return;
			case 4:
				getExtraModifier().clear();
				getExtraModifier().addAll((Collection<? extends NamedValue>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 1:
				// name and background are simply set back to their defaults, so listeners get an
				// ordinary SET notification, while the lists are only cleared.
				setName(NAME_EDEFAULT);
				return;
			case 2:
				setBackground(BACKGROUND_EDEFAULT);
				return;
			case 3:
				getArgument().clear();
				return;
			case 4:
				getExtraModifier().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 1:
				return NAME_EDEFAULT == null ? name != null
						: !NAME_EDEFAULT.equals(name);
			case 2:
				return ((eFlags & BACKGROUND_EFLAG) != 0) != BACKGROUND_EDEFAULT;
			case 3:
				// Reading the field rather than calling the getter avoids creating an empty list;
				// an existing list that is empty also counts as not set.
				return argument != null && !argument.isEmpty();
			case 4:
				return extraModifier != null && !extraModifier.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		// A null name is appended as the text null.
		result.append(name);
		result.append(", background: ");
		result.append((eFlags & BACKGROUND_EFLAG) != 0);
		result.append(')');
		return result.toString();
	}

} //SimpleCommandImpl
