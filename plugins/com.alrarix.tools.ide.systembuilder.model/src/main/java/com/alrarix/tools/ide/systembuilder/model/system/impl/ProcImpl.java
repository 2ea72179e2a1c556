/*
 * Backs a model object with one multi-valued string feature, the module list, and routes the
 * reflective EMF accessors eGet, eSet, eUnset and eIsSet to it by feature ID. Every other ID is
 * passed up to the superclass.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.Proc;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.Collection;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;

/**
 * A procnto start command, with the modules it loads.
 */
public class ProcImpl extends SimpleCommandImpl implements Proc {
	/**
	 * Created on the first call to getModule and stays null until then.
	 */
	protected EList<String> module;

	protected ProcImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.PROC;
	}

	@Override
	public EList<String> getModule() {
		if (module == null) {
			// The unique list will not hold the same module name twice. It is owned by this object
			// under the module feature ID, so its changes notify this object's listeners.
			module = new EDataTypeUniqueEList<String>(String.class, this, SystemPackage.PROC__MODULE);
		}
		return module;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.PROC__MODULE:
				return getModule();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.PROC__MODULE:
				// eSet replaces rather than merges, so the old entries are cleared before the new
				// collection is added.
				getModule().clear();
				getModule().addAll((Collection<? extends String>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.PROC__MODULE:
				getModule().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.PROC__MODULE:
				// Reads the field instead of calling getModule, so asking does not create the
				// list. An empty list counts as unset, which is the state eUnset leaves.
				return module != null && !module.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //ProcImpl
