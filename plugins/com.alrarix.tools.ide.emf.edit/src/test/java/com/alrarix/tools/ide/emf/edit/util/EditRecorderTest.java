/*
 * Checks that edits to an attached EClass are recorded on an operation history under one undo
 * context. Two name changes followed by an abstract-flag change give two undoable operations. Two
 * undos restore the original name and flag, and one redo brings the merged name back as "ABC".
 */
package com.alrarix.tools.ide.emf.edit.util;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.utils.collect.Block;
import com.google.common.base.Function;

import java.util.concurrent.Executor;

import org.eclipse.core.commands.operations.DefaultOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.junit.Test;

/**
 * Model edits recorded as undoable operations on an operation history.
 */
public class EditRecorderTest {

	@Test
	public void editsBecomeUndoableOperationsAndTypingMerges() throws Exception {
		IOperationHistory history = new DefaultOperationHistory();
		ObjectUndoContext context = new ObjectUndoContext(this);
		// Runs each command at once on the calling thread, so whatever the recorder hands it
		// finishes before the next statement.
		Executor now = new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		};
		EditRecorder<Object> recorder = new EditRecorder<Object>(history, context, now);
		EClass model = EcoreFactory.eINSTANCE.createEClass();
		model.setName("A"); //$NON-NLS-1$
		recorder.attach(model, new Function<ChangeDescription, Object>() {
			public Object apply(ChangeDescription from) {
				return null;
			}
		}, new Block<Object>() {
			public void apply(Object arg) {
				// no application state to restore
			}
		});

		// successive edits of one String attribute make one operation
		model.setName("AB"); //$NON-NLS-1$
		model.setName("ABC"); //$NON-NLS-1$
		model.setAbstract(true);
		// Two operations: both name edits merge into one, and the flag change is the second.
		assertEquals(2, history.getUndoHistory(context).length);

		history.undo(context, null, null);
		history.undo(context, null, null);
		assertEquals("A", model.getName()); //$NON-NLS-1$
		assertEquals(false, model.isAbstract());

		// A single redo restores both name edits together, since they were merged into one
		// operation.
		history.redo(context, null, null);
		assertEquals("ABC", model.getName()); //$NON-NLS-1$
	}
}
