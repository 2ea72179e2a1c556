/*
 * Adds a filesystem-image build step for one ImageKind, with one action instance per kind. The
 * label and icon are derived from the kind, and configure stamps the kind on the new step after
 * the inherited setup.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.google.common.base.Predicates;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhaseKind;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.utils.collect.Iterables2;

import org.eclipse.osgi.util.NLS;

public class AddMkxfsStepAction extends AddProcessStepAction<Mkxfs> {

	private final ImageKind kind;
	
	public AddMkxfsStepAction(ImageKind kind) {
		// For example, a kind whose name and literal are ifs would give the label Build IFS Image
		// File and the icon full/obj16/mkifs.gif.
		super(NLS.bind("Build {0} Image File", kind.getName().toUpperCase()), SystemPackage.Literals.MKXFS,
				Images.getEditImage("full/obj16/mk" + kind.getLiteral() + ".gif")); //$NON-NLS-1$ //$NON-NLS-2$
		this.kind = kind;
	}

	@Override
	protected boolean canCreateStep(ProcessPhase phase) {
		// Does not call the inherited check: only IMAGE phases qualify, and only while they hold
		// no Mkxfs step of any kind.
		if (phase.getKind() == ProcessPhaseKind.IMAGE) {
			if (!Iterables2.exists(phase.getStep(), Predicates.instanceOf(Mkxfs.class))) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void configure(ProcessPhase phase, Mkxfs step) {
		super.configure(phase, step);
		step.setKind(kind);
	}
}
