package com.alrarix.tools.ide.tests;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * What the in-platform tests share: running on the display thread, waiting with the event loop
 * turning, closing the modal dialogs a call opens, and throw-away workspace projects.
 */
public final class UiSupport {

	private UiSupport() {
	}

	/** Runs the callable on the display thread and returns its result, rethrowing what it throws. */
	public static <T> T sync(Callable<T> callable) throws Exception {
		Object[] result = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable t) {
				result[1] = t;
			}
		});
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] instanceof Error)
			throw (Error) result[1];
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Handles the events waiting on the display thread, as the event loop would before a user acts. */
	public static void processEvents() {
		Display display = Display.getCurrent();
		while (display.readAndDispatch()) {
			// next
		}
	}

	/** Waits up to timeout ms for the condition, turning the event loop on the display thread. */
	public static boolean waitFor(BooleanSupplier condition, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		Display display = Display.getCurrent();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			if (display != null) {
				if (!display.readAndDispatch()) {
					display.timerExec(20, () -> { });
					display.sleep();
				}
			} else {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Runs the action on the display thread and closes each modal JFace dialog it opens (the
	 * dialog's event loop runs the closer); returns the titles of the dialogs closed.
	 */
	public static List<String> closingDialogs(Callable<?> action) throws Exception {
		return closingDialogs(action, dialog -> { });
	}

	/** As {@link #closingDialogs(Callable)}, showing each dialog to the inspector before it is closed. */
	public static List<String> closingDialogs(Callable<?> action, Consumer<Dialog> inspector) throws Exception {
		List<String> closed = new CopyOnWriteArrayList<>();
		return sync(() -> {
			Display display = Display.getCurrent();
			// the platform adds every status shown to its open status dialog: one that an earlier
			// background job left open would take in the action's own and no dialog would come
			for (Shell shell : display.getShells())
				if (shell.getData() != null && shell.getData().getClass().getName().equals("org.eclipse.ui.internal.statushandlers.InternalDialog")) //$NON-NLS-1$
					((Dialog) shell.getData()).close();
			List<Shell> before = java.util.Arrays.asList(display.getShells());
			boolean[] done = { false };
			Runnable closer = new Runnable() {
				@Override
				public void run() {
					if (done[0])
						return;
					for (Shell shell : display.getShells()) {
						if (!shell.isDisposed() && !before.contains(shell) && shell.isVisible() && shell.getData() instanceof Dialog
								&& !(shell.getData() instanceof ProgressMonitorDialog)
								// the platform's notice of an operation waiting for a background job: closing it cancels the operation
								&& !shell.getData().getClass().getName().equals("org.eclipse.ui.internal.progress.BlockedJobsDialog")) { //$NON-NLS-1$
							closed.add(shell.getText());
							// the inspector may close the dialog itself (its shell is then disposed)
							Dialog dialog = (Dialog) shell.getData();
							inspector.accept(dialog);
							dialog.close();
						}
					}
					display.timerExec(50, this);
				}
			};
			display.timerExec(50, closer);
			try {
				action.call();
			} finally {
				done[0] = true;
			}
			return closed;
		});
	}

	/** The controls of a type below a control, in tree order. */
	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> result = new java.util.ArrayList<>();
		if (type.isInstance(root))
			result.add(type.cast(root));
		if (root instanceof org.eclipse.swt.widgets.Composite)
			for (Control child : ((org.eclipse.swt.widgets.Composite) root).getChildren())
				result.addAll(find(child, type));
		return result;
	}

	/** A new open project of the workspace, with the builders given (delete it when done). */
	public static IProject project(String name, String... builders) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists())
			project.delete(true, true, null);
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		org.eclipse.core.resources.ICommand[] commands = new org.eclipse.core.resources.ICommand[builders.length];
		for (int i = 0; i < builders.length; i++) {
			commands[i] = description.newCommand();
			commands[i].setBuilderName(builders[i]);
		}
		description.setBuildSpec(commands);
		project.create(description, null);
		project.open(null);
		return project;
	}

	/**
	 * Deletes a device project once the jobs that its added application descriptor queued have run
	 * (they read the descriptor's file, which the deletion takes away).
	 */
	public static void deleteDeviceProject(IProject project) throws CoreException {
		waitFor(() -> java.util.Arrays.stream(org.eclipse.core.runtime.jobs.Job.getJobManager().find(null))
				.noneMatch(job -> job.getName().equals("Creating the application descriptor")), 20000); //$NON-NLS-1$
		project.delete(true, true, null);
	}
}
