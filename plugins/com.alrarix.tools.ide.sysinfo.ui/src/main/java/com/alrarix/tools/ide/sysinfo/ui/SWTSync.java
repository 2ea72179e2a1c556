package com.alrarix.tools.ide.sysinfo.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * Hands UI work from target threads to the display thread of a shell without waiting for it. The
 * work is skipped once the shell is disposed.
 */
public class SWTSync {

	public static void asyncRun(final Shell shell, final Runnable runnable) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!shell.isDisposed()) {
					runnable.run();
				}
			}
		});
	}
}
