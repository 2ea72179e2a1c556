/*
 * Checks that ${...} references in a label pattern are replaced by registered value variables, and
 * that after removal they are left as written.
 */
package com.alrarix.tools.ide.SystemProfiler.core.eventlabels;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.variables.IValueVariable;
import org.junit.Test;

/**
 * Event label patterns are filled in from the event's data keys.
 */
public class EventLabelSubstitutionTest {

	@Test
	public void labelPatternTakesEventValues() throws Exception {
		EventLabelVariableSubstitutionManager manager = EventLabelVariableSubstitutionManager.getInstance();
		// The last argument is the value put in place of the reference, as the first assertion
		// shows with "main" for ${name}.
		IValueVariable[] values = { manager.newValueVariable("name", "", false, "main"),
				manager.newValueVariable("pid", "", false, "100") };
		manager.addVariables(values);
		assertEquals("main (100)", manager.performStringSubstitution("${name} (${pid})"));
		manager.removeVariables(values);
		// Once its variable is removed, the reference no longer resolves, and the test expects the
		// pattern back unchanged.
		assertEquals("${pid}", manager.performStringSubstitution("${pid}"));
	}
}
