package com.alrarix.tools.utils.ui.core;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Mini-utilities to reach the UI thread.
 */
public class DisplayUtil {

	private DisplayUtil() {
	}

	/**
	 * @return the shell of the active workbench window, else the active shell of the current
	 *         display, or <code>null</code>
	 */
	public static Shell getActiveShell() {
		IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
		if (window != null) {
			return window.getShell();
		}
		return Display.getCurrent() != null ? Display.getCurrent().getActiveShell() : null;
	}

	/**
	 * Runs the work at once on a UI thread, else later on the default display.
	 */
	public static void run(Runnable runnable) {
		if (Display.getCurrent() != null) {
			runnable.run();
		} else {
			Display.getDefault().asyncExec(runnable);
		}
	}

	public static void run(Widget context, Runnable runnable) {
		run(context, false, runnable);
	}

	/**
	 * Runs the work at once on the context's display thread; from another thread it is handed to
	 * that display, waiting for it when sync is true.
	 */
	public static void run(Widget context, boolean sync, Runnable runnable) {
		Display display = context.getDisplay();
		if (display == Display.getCurrent()) {
			runnable.run();
		} else if (sync) {
			display.syncExec(runnable);
		} else {
			display.asyncExec(runnable);
		}
	}
}
