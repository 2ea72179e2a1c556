/*
 * Takes the internal activity out of the enabled activity set, then adds it back, and evaluates
 * the isEnabled property test after each change. The saved set is reapplied in finally whatever
 * the assertions did.
 */
package com.alrarix.tools.ide.tests.core;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.junit.Test;

/**
 * The property com.alrarix.tools.ide.core.isEnabled follows the internal IDE activity.
 */
public class InternalActivityTesterTest {

	private static final String ACTIVITY = "com.alrarix.xtools.ide.activity"; //$NON-NLS-1$

	private static EvaluationResult evaluate() throws Exception {
		// The test expression has namespace com.alrarix.tools.ide.core, property isEnabled, no
		// arguments and expected value TRUE. Its receiver is a bare Object, so nothing about the
		// receiver can decide the result.
		Expression test = new TestExpression("com.alrarix.tools.ide.core", "isEnabled", null, Boolean.TRUE); //$NON-NLS-1$ //$NON-NLS-2$
		return test.evaluate(new EvaluationContext(null, new Object()));
	}

	@Test
	public void followsTheInternalActivity() throws Exception {
		IWorkbenchActivitySupport activities = PlatformUI.getWorkbench().getActivitySupport();
		// The enabled ids are copied into a new set so that the two edited sets and the restore in
		// finally all start from the same snapshot.
		Set<String> saved = new HashSet<>(activities.getActivityManager().getEnabledActivityIds());
		try {
			Set<String> without = new HashSet<>(saved);
			without.remove(ACTIVITY);
			activities.setEnabledActivityIds(without);
			assertEquals(EvaluationResult.FALSE, evaluate());
			Set<String> with = new HashSet<>(saved);
			with.add(ACTIVITY);
			activities.setEnabledActivityIds(with);
			assertEquals(EvaluationResult.TRUE, evaluate());
		} finally {
			activities.setEnabledActivityIds(saved);
		}
	}
}
