/*
 * Adds a new process phase of a fixed kind to the model's image combination as an undoable change
 * command. createCommand wraps creation in a highlighting command whose added collection receives
 * the new phase and its initial step. createProcessPhase builds the phase, lets configure set its
 * kind, unique name and starting step, then appends it. canCreatePhase decides enablement both in
 * updateSelection and again after each execution, so a kind limited to one phase disables itself
 * once added.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.edit.command.DiagnosticChangeCommand;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.UITags;
import com.alrarix.tools.ide.systembuilder.model.system.Cleanup;
import com.alrarix.tools.ide.systembuilder.model.system.Mkimage;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhaseKind;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Collection;

import org.eclipse.emf.common.command.AbortExecutionException;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.IStructuredSelection;

public class AddProcessPhaseAction extends AbstractEditAction {

	/**
	 * Fixed per instance; selects the base name, the initial step and the enablement rule.
	 */
	private final ProcessPhaseKind kind;

	public AddProcessPhaseAction(String label, ProcessPhaseKind kind) {
		super(label);
		this.kind = kind;
		setImageDescriptor(Images.getEditImage(SystemPackage.Literals.PROCESS_PHASE));
	}

	public Command createCommand(Collection<?> selection) {
		final SystemModel model = getSystemModel(selection);
		// Shared with the command and passed to UITags.highlight; it is filled only when doExecute
		// runs.
		final Collection<EObject> added = Lists.newArrayListWithCapacity(1);
		return UITags.highlight(new DiagnosticChangeCommand(model) {

			@Override
			public String getLabel() {
				return "Add " + getText();
			}
			
			@Override
			protected void doExecute() {
				doExecute(model);
				// Re-checks enablement after the model has changed, so an action whose kind is
				// blocked by the new state turns itself off.
				setEnabled(canCreatePhase(model));
			}
			
			protected void doExecute(final SystemModel model) {
				final ProcessPhase newPhase = createProcessPhase(model);
				// The shown createProcessPhase never returns null; the check covers overrides and
				// aborts the command before anything is recorded.
				if (newPhase == null) {
					throw new AbortExecutionException();
				}
				added.add(newPhase);
				// Initial steps join the collection too, so they are passed to highlight together
				// with the phase.
				added.addAll(newPhase.getStep());
			}
		}, added);
	}
	
	protected ProcessPhase createProcessPhase(SystemModel model) {
		ProcessPhase result = SystemFactory.eINSTANCE.createProcessPhase();
		configure(model, result);
		// configure runs before the phase is appended, so the name search there cannot find the
		// new phase itself.
		model.getImageCombination().getPhase().add(result);
		return result;
	}
	
	protected void configure(SystemModel model, ProcessPhase phase) {
		String baseName;
		ProcessStep initialStep = null;
		phase.setKind(kind);
		switch (kind) {
		case BUILD:
			baseName = "Build All";
			break;
		case IMAGE: {
			baseName = "Build Filesystem Image";
			Mkxfs mkxfs = SystemFactory.eINSTANCE.createMkxfs();
			mkxfs.setKind(ImageKind.IFS);
			initialStep = mkxfs;
			break;
		}
		case COMBINE: {
			baseName = "Combine Images";
			Mkimage mkimage = SystemFactory.eINSTANCE.createMkimage();
			mkimage.setCat(true);
			initialStep = mkimage;
			break;
		}
		case CLEAN: {
			baseName = "Clean Build";
			Cleanup cleanup = SystemFactory.eINSTANCE.createCleanup();
			initialStep = cleanup;
			break;
		}
		// Kinds without a case get a generic name and no initial step.
		default:
			baseName = "Other Image Processing";
			break;
		}
		// find appropriate name
		String name = baseName;
		int i=1;
		// Tries the base name first, then appends 1, 2 and so on until no phase has that name;
		// with Combine Images and Combine Images 1 present, the new phase becomes Combine Images
		// 2.
		while (model.getImageCombination().getPhase(name) != null) {
			name = String.format("%s %d", baseName, i);
			i++;
		}
		phase.setName(name);
		// add initial step
		if (initialStep != null) {
			phase.getStep().add(initialStep);
		}
	}
	
	@Override
	public boolean updateSelection(IStructuredSelection selection) {
		if (super.updateSelection(selection)) {
			// Enablement needs both the inherited selection check and a model that allows this
			// phase kind.
			if (canCreatePhase(getSystemModel((Iterable<?>) selection))) {
				return true;
			}
		}
		return false;
	}
	
	protected boolean canCreatePhase(SystemModel model) {
		// A null model, when the selection yields none, leaves the action disabled.
		boolean result = model != null;
		if (result) {
			// BUILD and CLEAN fall through to the clean-phase search below, which sets the final
			// result; every other kind is allowed whenever the model is non-null.
			switch (kind) {
			case BUILD:
				result = false;
				break;
			case CLEAN:
				break;
			default:
				return result;
			}
			// allowed only while there is no clean phase yet
			ProcessPhase existing = Iterables2.any(model.getImageCombination().getPhase(), 
				new Predicate<ProcessPhase>() {
					public boolean apply(ProcessPhase input) {
						if (input.getKind() == ProcessPhaseKind.CLEAN) return true;
						return false;
					}
					
				}
			);
			// For example, once the model contains a CLEAN phase, both BUILD and CLEAN actions
			// report false.
			result = (existing == null);
		}
		return result;
	}

}
