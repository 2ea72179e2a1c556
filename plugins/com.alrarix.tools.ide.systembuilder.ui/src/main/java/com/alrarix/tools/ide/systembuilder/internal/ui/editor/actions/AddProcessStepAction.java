/*
 * Adds a new process step of the configured model class to the selected process phase, as one
 * command on the system model. updateSelection stores the selected phase in a field. The command
 * built by createCommand runs against that stored phase, not the selection passed to it, so the
 * selection must be updated before the command executes. Execution creates the step through the
 * phase's own package factory, runs the configure hook, appends the step to the phase and collects
 * it in a list handed to UITags.highlight.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.edit.command.DiagnosticChangeCommand;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.UITags;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhaseKind;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;

import java.util.Collection;

import org.eclipse.emf.common.command.AbortExecutionException;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class AddProcessStepAction<T extends ProcessStep> extends AbstractEditAction {
	/**
	 * Class of step to create. createProcessStep casts the factory result to T unchecked, so this
	 * must name a T subtype.
	 */
	private EClass eclass;
	/**
	 * Refreshed on every selection update and read when the command executes, so it reflects the
	 * last selection seen.
	 */
	private ProcessPhase phase;
	
	public AddProcessStepAction(String label, EClass eclass) {
		super(label);
		this.eclass = eclass;
		setImageDescriptor(Images.getEditImage(eclass));
	}

	public AddProcessStepAction(String label, EClass eclass, ImageDescriptor icon) {
		super(label);
		this.eclass = eclass;
		setImageDescriptor(icon);
	}

	public Command createCommand(Collection<? > selection) {
		SystemModel model = getSystemModel(selection);
		Collection<T> added = Lists.newArrayListWithCapacity(1);
		return UITags.highlight(new DiagnosticChangeCommand(model) {

			public String getLabel() {
				return "Add " + AddProcessStepAction.this.getText( );
			}

			protected void doExecute() {
				doExecute(phase);
				// Re-checks the phase after adding, so the action's enabled state follows the
				// phase's current kind.
				setEnabled(canCreateStep(phase));
			}

			protected void doExecute(ProcessPhase phase) {
				T newStep = createProcessStep(phase);
				// A null step aborts execution, so nothing is added to the collected list.
				if(newStep == null) {
					throw new AbortExecutionException( );
				}
				added.add(newStep);
			}
			
		}, added);
	}

	protected ProcessPhase getPhase(Collection<? > selection) {
		return getElement(selection, ProcessPhase.class);
	}

	protected T createProcessStep(ProcessPhase phase) {
		@SuppressWarnings("unchecked")
		T result = (T) phase.eClass( ).getEPackage( ).getEFactoryInstance( ).create(eclass);
		// configure runs before the step joins the phase, so subclasses set up a step that is not
		// yet in the phase's list.
		configure(phase, result);
		phase.getStep( ).add(result);
		return result;
	}

	protected void configure(ProcessPhase phase, T step) {
		
	}

	@Override
	public boolean updateSelection(IStructuredSelection selection) {
		phase = getPhase(selection.toList( ));
		// With no phase selected the action is refused before the superclass check runs.
		if(phase == null) {
			return false;
		} else if(canCreateStep(phase) && super.updateSelection(selection)) {
			return true;			
		} else {
			return false;
		}
	}

	protected boolean canCreateStep(ProcessPhase phase) {
		// Every phase kind accepts new steps except CLEAN.
		if(phase.getKind( ) != ProcessPhaseKind.CLEAN) {
			return true;
		} else {
			return false;
		}
	}

}
