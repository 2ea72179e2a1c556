/*
 * Describes a pattern, parameterized with SimpleCommand, as an executable path plus an ordered,
 * contained list of argument patterns. The path is a notifying attribute with a null default. The
 * argument list is created lazily and owns its entries, so eInverseRemove releases an argument
 * when it moves to another container. The reflective switch covers both features and passes other
 * IDs to PatternImpl.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.ArgumentPattern;
import com.alrarix.tools.ide.systembuilder.model.system.CommandPattern;
import com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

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
 * Generates a start command.
 */
public class CommandPatternImpl extends PatternImpl<SimpleCommand> implements CommandPattern {
	/**
	 * Null until getArgument runs; eIsSet reads this field so an untouched pattern stays unset
	 * without allocating a list.
	 */
	protected EList<ArgumentPattern> argument;
	/**
	 * With a null default, eUnset stores null, and eIsSet reduces to a non-null test.
	 */
	protected static final Path COMMAND_EDEFAULT = null;
	protected Path command = COMMAND_EDEFAULT;

	protected CommandPatternImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.COMMAND_PATTERN;
	}

	@Override
	public EList<ArgumentPattern> getArgument() {
		if (argument == null) {
			// Adding an argument pattern makes this pattern its container and detaches it from any
			// earlier one; list order is kept.
			argument = new EObjectContainmentEList<ArgumentPattern>(ArgumentPattern.class, this, SystemPackage.COMMAND_PATTERN__ARGUMENT);
		}
		return argument;
	}

	@Override
	public Path getCommand() {
		return command;
	}

	@Override
	public void setCommand(Path newCommand) {
		Path oldCommand = command;
		command = newCommand;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.COMMAND_PATTERN__COMMAND, oldCommand, command));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.COMMAND_PATTERN__ARGUMENT:
				// Invoked by the containment protocol when another container takes an argument
				// pattern; basicRemove removes it without a second inverse call.
				return ((InternalEList<?>) getArgument()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.COMMAND_PATTERN__ARGUMENT:
				return getArgument();
			case SystemPackage.COMMAND_PATTERN__COMMAND:
				return getCommand();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.COMMAND_PATTERN__ARGUMENT:
				// Clear before addAll so the list ends up equal to newValue, in its order. A null
				// newValue fails after the clear has run.
				getArgument().clear();
				getArgument().addAll((Collection<? extends ArgumentPattern>) newValue);
				return;
			case SystemPackage.COMMAND_PATTERN__COMMAND:
				// The cast needs a Path or null; any other type throws ClassCastException.
				setCommand((Path) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.COMMAND_PATTERN__ARGUMENT:
				getArgument().clear();
				return;
			case SystemPackage.COMMAND_PATTERN__COMMAND:
				setCommand(COMMAND_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.COMMAND_PATTERN__ARGUMENT:
				return argument != null && !argument.isEmpty();
			case SystemPackage.COMMAND_PATTERN__COMMAND:
				return COMMAND_EDEFAULT == null ? command != null : !COMMAND_EDEFAULT.equals(command);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (command: "); //$NON-NLS-1$
		// Only the command path is printed; the arguments are left out.
		result.append(command);
		result.append(')');
		return result.toString();
	}

} //CommandPatternImpl
