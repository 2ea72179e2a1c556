/*
 * Adds a Transform Object File step and gives it the CPU architecture already used by another
 * Objcopy step, so new steps match existing ones.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.google.common.base.Predicate;
import com.alrarix.tools.ide.systembuilder.model.system.Objcopy;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.collect.Iterators2;

import org.eclipse.emf.ecore.EObject;

public class AddObjcopyStepAction extends AddProcessStepAction<Objcopy> {

	public AddObjcopyStepAction() {
		super("Transform Object File", SystemPackage.Literals.OBJCOPY);
	}

	@Override
	protected void configure(ProcessPhase phase, Objcopy step) {
		Predicate<EObject> condition = new Predicate<EObject>() {
			public boolean apply(EObject input) {
				if (input instanceof Objcopy) {
					if (!((Objcopy) input).getCpuArch().isNull()) return true;
				}
				return false;
			}
		};
		// Scans every object under the phase's container for the first Objcopy whose getCpuArch()
		// reports isNull() false; if none is found, X86 is used.
		Objcopy other = (Objcopy) Iterators2.any(phase.eContainer().eAllContents(), condition);
		if (other != null) {
			step.setCpuArch(other.getCpuArch());
		} else {
			step.setCpuArch(TargetCPU.X86);
		}
	}
}
