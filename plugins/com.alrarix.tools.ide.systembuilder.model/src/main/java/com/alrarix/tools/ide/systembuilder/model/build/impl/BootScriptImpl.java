/*
 * Specializes the entry container for boot scripts by offering a live view of the commands found
 * among its entries.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.emf.util.DerivedSubsetEObjectEList;
import com.alrarix.tools.ide.systembuilder.model.build.BootScript;
import com.alrarix.tools.ide.systembuilder.model.build.BuildEntry;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.Command;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The boot script of an image: its commands and attribute sets.
 */
public class BootScriptImpl extends BuildContainerImpl implements BootScript {
	/**
	 * Created on first use by getCommand and then reused, so it stays bound to the same entry
	 * list.
	 */
	protected EList<Command> command;

	protected BootScriptImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BOOT_SCRIPT;
	}

	/**
	 * The commands among the entries.
	 */
	@Override
	public EList<Command> getCommand() {
		if (command == null) {
			command = new DerivedSubsetEObjectEList<BuildEntry, Command>(Command.class, this, BuildPackage.BOOT_SCRIPT__COMMAND, getEntry(), new EStructuralFeature[0]);
		}
		return command;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.BOOT_SCRIPT__COMMAND:
				return getCommand();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.BOOT_SCRIPT__COMMAND:
				// No stored field exists for commands, so the feature counts as set exactly when
				// the derived view currently shows at least one command.
				return !getCommand().isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //BootScriptImpl
