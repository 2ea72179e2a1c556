package com.alrarix.tools.ide.tests.utilsui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The two licence gates of the UI refuse with the refusing licence
 * library; each says so once in a dialog, and later calls refuse without one. The state of each
 * gate is set back to "not asked yet" first, so the test does not depend on which plug-in
 * asked before.
 */
public class LicenceGateTest {

	public static void reset(Class<?> gate, String field, Object value) throws Exception {
		Field f = gate.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void refusesOnceWithADialog(java.util.concurrent.Callable<Boolean> check) throws Exception {
		boolean[] valid = { true };
		List<String> dialogs = UiSupport.closingDialogs(() -> valid[0] = check.call());
		assertFalse(valid[0]);
		assertEquals(dialogs.toString(), 1, dialogs.size());
		valid[0] = true;
		dialogs = UiSupport.closingDialogs(() -> valid[0] = check.call());
		assertFalse(valid[0]);
		assertTrue(dialogs.toString(), dialogs.isEmpty());
	}

	private static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	@Test
	public void cachedGateRefuses() throws Exception {
		reset(com.alrarix.tools.ide.utils.ui.licensing.QNXLicenseCheck.class, "sLicenseCheckStatus", null); //$NON-NLS-1$
		refusesOnceWithADialog(() -> com.alrarix.tools.ide.utils.ui.licensing.QNXLicenseCheck.isValid(shell(), null));
	}

	@Test
	public void perCallGateRefuses() throws Exception {
		reset(com.alrarix.tools.utils.ui.licensing.QNXLicenseCheck.class, "nagCount", 0); //$NON-NLS-1$
		refusesOnceWithADialog(() -> com.alrarix.tools.utils.ui.licensing.QNXLicenseCheck.isValid(shell(), null));
	}
}
