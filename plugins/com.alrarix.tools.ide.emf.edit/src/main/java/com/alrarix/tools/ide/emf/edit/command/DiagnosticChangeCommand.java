/*
 * Runs a recorded model change as an EMF ChangeCommand and gathers any diagnostics raised during
 * execution into the one result that getDiagnostic reports. The final execute method turns
 * failures into diagnostics. When the combined severity reaches error, it reverts the recorded
 * changes at once so the model is left as it was. Tag values are kept in a private TagSupport that
 * is cleared on dispose.
 */
package com.alrarix.tools.ide.emf.edit.command;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.emf.util.Diagnostics;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.common.command.AbortExecutionException;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.eclipse.emf.edit.command.ChangeCommand;

public abstract class DiagnosticChangeCommand
	extends ChangeCommand
	implements DiagnosticCommand {

	private final Diagnostics diagnostics = new Diagnostics();
	private final TagSupport tags = new TagSupport();
	
	public DiagnosticChangeCommand(ChangeRecorder changeRecorder) {
		super(changeRecorder);
	}

	public DiagnosticChangeCommand(Notifier owner) {
		super(owner);
	}

	/**
	 * The raw cast lets a collection of any Notifier subtype reach the superclass constructor,
	 * which expects a Collection of Notifier.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public DiagnosticChangeCommand(Collection<? extends Notifier> owners) {
		super((Collection) owners);
	}

	public DiagnosticChangeCommand(ChangeRecorder changeRecorder, Notifier owner) {
		super(changeRecorder, owner);
	}

	public DiagnosticChangeCommand(ChangeRecorder changeRecorder, Collection<Notifier> owners) {
		super(changeRecorder, owners);
	}

	public Diagnostic getDiagnostic() {
		return diagnostics.get();
	}
	
	/**
	 * Add some diagnostic message created while the command was executing.  If
	 * more than one diagnostic is added, they are collated into a single multi-status
	 * diagnostic.
	 * 
	 * @param diagnostic a diagnostic to add
	 */
	protected void addDiagnostic(Diagnostic diagnostic) {
		diagnostics.add(diagnostic);
	}
	
	@Override
	public final void execute() {
		try {
			super.execute();
		} catch (AbortExecutionException e) {
			// CANCEL severity is 8, above ERROR at 4, so the finally block also rolls back an
			// aborted run before the exception propagates.
			addDiagnostic(Diagnostic.CANCEL_INSTANCE);
			throw e;
		} catch (Exception e) {
			// Other exceptions are swallowed and reported only through this error diagnostic, so
			// callers must check getDiagnostic instead of expecting a throw.
			addDiagnostic(new BasicDiagnostic(Diagnostic.ERROR, "com.alrarix.tools.ide.emf.edit", 1, "Uncaught exception in command execution.", new Object[] {e})); //$NON-NLS-1$
		} finally {
			// if the diagnostics are error, then we must undo immediately so that there are no
			// model changes left behind
			Diagnostic d = getDiagnostic();
			if ((d != null) && (d.getSeverity() >= Diagnostic.ERROR) && (getChangeDescription() != null)) {
				// Applying the description restores the recorded objects to their state before
				// execution; clearing it leaves nothing to undo or redo and makes
				// getAffectedObjects empty.
				getChangeDescription().apply();
				setChangeDescription(null);
			}
		}
	}

	/**
	 * Obtains the changed objects.
	 */
	public Collection<?> getAffectedObjects() {
		Collection<?> result = Collections.emptySet();
		
		if (getChangeDescription() != null) {
			result = ImmutableList.copyOf(Iterables.concat(
				getChangeDescription().getObjectsToDetach(),
				getChangeDescription().getObjectChanges().keySet()));
		}
		
		return result;
	}
	
	public <T> DiagnosticChangeCommand addTaggedValue(Tag<T> tag, T value) {
		tags.add(tag, value);
		return this;
	}

	public <T> T getTaggedValue(Tag<T> tag) {
		return tags.get(tag);
	}
	
	@Override
	public void dispose() {
		tags.dispose();
		
		super.dispose();
	}
}
