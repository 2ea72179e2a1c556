/*
 * Abstract base that gives every command a contained list of environment variables. The list is
 * created lazily and owns its entries. It takes part in EMF's containment protocol through
 * eInverseRemove. The reflective switch handles the environment feature and passes other IDs to
 * EObjectImpl.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.Command;
import com.alrarix.tools.ide.systembuilder.model.system.EnvironmentVariable;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Base of the commands, with their environment variables.
 */
public abstract class CommandImpl extends EObjectImpl implements Command {
	protected EList<EnvironmentVariable> environment;
	/**
	 * Bit flags of the boolean attributes of the subclasses, and whether their unsettable features
	 * are set. EObjectImpl keeps its own flags in a field of the same name.
	 */
	protected int eFlags = 0;

	protected CommandImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.COMMAND;
	}

	@Override
	public EList<EnvironmentVariable> getEnvironment() {
		if (environment == null) {
			// A containment list: adding a variable makes this command its container and removes
			// it from any previous container.
			environment = new EObjectContainmentEList<EnvironmentVariable>(EnvironmentVariable.class, this, SystemPackage.COMMAND__ENVIRONMENT);
		}
		return environment;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.COMMAND__ENVIRONMENT:
				// Reached when a contained variable is moved to another container. basicRemove
				// drops it without calling back into the variable, and adds its notification to
				// msgs.
				return ((InternalEList<?>) getEnvironment()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.COMMAND__ENVIRONMENT:
				return getEnvironment();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.COMMAND__ENVIRONMENT:
				// Clear then addAll replaces the list; the cleared variables no longer have this
				// command as container.
				getEnvironment().clear();
				getEnvironment().addAll((Collection<? extends EnvironmentVariable>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.COMMAND__ENVIRONMENT:
				getEnvironment().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.COMMAND__ENVIRONMENT:
				// The field is read directly so that testing an untouched command does not create
				// the list.
				return environment != null && !environment.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //CommandImpl
