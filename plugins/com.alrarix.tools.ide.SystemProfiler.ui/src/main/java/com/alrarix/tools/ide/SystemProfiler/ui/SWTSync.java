package com.alrarix.tools.ide.SystemProfiler.ui;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Runs a piece of UI work on the display thread of a control, waiting for it. The work is
 * skipped once the control is disposed.
 */
public class SWTSync {

	public static void run(final Control control, final Runnable runnable) {
		if (control == null || control.isDisposed()) {
			return;
		}
		Display display = control.getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
			return;
		}
		display.syncExec(new Runnable() {
			public void run() {
				if (!control.isDisposed()) {
					runnable.run();
				}
			}
		});
	}
}
