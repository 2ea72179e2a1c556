/*
 * Builds Executor instances that hand Runnables to an SWT Display, either queued with asyncExec or
 * blocking with syncExec until the runnable finishes. The overloads differ in how the Display is
 * found: a fixed instance, the default display, a widget's display read once at creation, or a
 * shell provider asked again on every execute. The adaptive variants choose their path per call.
 */
package com.alrarix.tools.utils.ui.core;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.concurrent.Executor;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class UIExecutors {

	private UIExecutors() {
		// nothing
	}
	
	/**
	 * The supplier is consulted on every execute, so the display may differ between calls.
	 */
	public static Executor async(final Supplier<Display> displaySupplier) {
		return new Executor() {
			@Override
			public void execute(Runnable runnable) {
				displaySupplier.get().asyncExec(runnable);
			}
		};
	}
	
	public static Executor sync(final Supplier<Display> displaySupplier) {
		return new Executor() {
			@Override
			public void execute(Runnable runnable) {
				displaySupplier.get().syncExec(runnable);
			}
		};
	}
	
	public static Executor async(Display display) {
		return UIExecutors.async(Suppliers.ofInstance(display));
	}
	
	public static Executor sync(Display display) {
		return UIExecutors.sync(Suppliers.ofInstance(display));
	}

	public static Executor async(final IShellProvider shellProvider) {
		return async(displaySupplier(shellProvider));
	}

	/**
	 * Resolving lazily lets the executor be created before the provider has a shell; getShell is
	 * only called when a task runs.
	 */
	private static Supplier<Display> displaySupplier(
			final IShellProvider shellProvider) {
		return new Supplier<Display>() {
			@Override
			public Display get() {
				return shellProvider.getShell().getDisplay();
			}
		};
	}

	public static Executor sync(final IShellProvider shellProvider) {
		return sync(displaySupplier(shellProvider));
	}

	/**
	 * The widget's display is read now, once, not on each execute.
	 */
	public static Executor async(Widget context) {
		return UIExecutors.async(context.getDisplay());
	}

	public static Executor sync(Widget context) {
		return UIExecutors.sync(context.getDisplay());
	}

	public static Executor async() {
		return UIExecutors.async(Display.getDefault());
	}

	public static Executor sync() {
		return UIExecutors.sync(Display.getDefault());
	}

	public static Executor adaptive() {
		return new Executor() {
			@Override
			public void execute(Runnable runnable) {
				DisplayUtil.run(runnable);
			}
		};
	}

	/**
	 * Adaptive Executor which can redirect to a Display thread
	 * 
	 * @param synchronous whether to run synchronously when called off the display thread
	 * @return adaptive Executor
	 */
	public static Executor adaptive(final boolean synchronous) {
		return new Executor() {
			@Override
			public void execute(Runnable runnable) {
				// A non-null current display means the caller is already on a UI thread, so the
				// runnable runs inline with no queuing; otherwise it goes to the default display.
				if (Display.getCurrent()!= null) {
					runnable.run();
				} else if (synchronous) {
					Display.getDefault().syncExec(runnable);
				} else {
					Display.getDefault().asyncExec(runnable);
				}
			}
		};
	}

}
