package com.alrarix.tools.ide.tests.fsys;

import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * What the target file system tests share (display thread only): walking a target tree by names,
 * choosing context menu entries, and answering the dialogs an action opens.
 */
final class FsysUi {

	private FsysUi() {
	}

	/** Expands the tree along the names from its top and selects the last one; returns its element. */
	static Object select(TreeViewer tree, String... names) {
		TreeItem[] items = tree.getTree().getItems();
		TreeItem found = null;
		for (String name : names) {
			found = Arrays.stream(items).filter(i -> i.getText().equals(name)).findFirst()
					.orElseThrow(() -> new AssertionError(name + " not in the tree")); //$NON-NLS-1$
			tree.expandToLevel(found.getData(), 1);
			items = found.getItems();
		}
		tree.setSelection(new StructuredSelection(found.getData()), true);
		return found.getData();
	}

	/** The entry of the viewer's context menu (through its submenus), as a user opens and clicks it. */
	static void menu(StructuredViewer viewer, String... path) {
		Menu menu = viewer.getControl().getMenu();
		MenuItem item = null;
		for (String label : path) {
			menu.notifyListeners(SWT.Show, new Event());
			Menu current = menu;
			item = Arrays.stream(menu.getItems()).filter(i -> i.getText().replace("&", "").equals(label)).findFirst() //$NON-NLS-1$ //$NON-NLS-2$
					.orElseThrow(() -> new AssertionError(label + " not in " + Arrays.toString(current.getItems()))); //$NON-NLS-1$
			menu = item.getMenu();
		}
		item.notifyListeners(SWT.Selection, new Event());
	}

	/** One answer to a dialog: what to do with it, then the button to press. */
	static final class Answer {
		final Consumer<Shell> prepare;
		final String button;

		Answer(String button, Consumer<Shell> prepare) {
			this.button = button;
			this.prepare = prepare;
		}
	}

	static Answer press(String button) {
		return new Answer(button, shell -> { });
	}

	/**
	 * Runs the action on the display thread, answering the modal dialogs it opens in turn; a dialog
	 * past the answers is closed. An answer that fails closes its dialog, and its error is thrown
	 * once the action returns. Returns the titles of all dialogs seen.
	 */
	static List<String> answering(Runnable action, Answer... answers) throws Exception {
		List<String> titles = new ArrayList<>();
		return UiSupport.sync(() -> {
			Display display = Display.getCurrent();
			List<Shell> before = Arrays.asList(display.getShells());
			// the dialogs whose answer is under way (one it opens is answered in its event loop)
			List<Shell> busy = new ArrayList<>();
			Throwable[] failed = { null };
			boolean[] done = { false };
			Runnable answer = new Runnable() {
				@Override
				public void run() {
					if (done[0])
						return;
					display.timerExec(50, this);
					for (Shell shell : display.getShells()) {
						if (!shell.isDisposed() && !before.contains(shell) && !busy.contains(shell) && shell.isVisible() && shell.getData() instanceof Dialog
								&& !(shell.getData() instanceof ProgressMonitorDialog)
								// the platform's notice of an operation waiting for a background job, shown under load
								&& !shell.getData().getClass().getName().equals("org.eclipse.ui.internal.progress.BlockedJobsDialog")) { //$NON-NLS-1$
							int step = titles.size();
							titles.add(shell.getText());
							busy.add(shell);
							try {
								if (step < answers.length && failed[0] == null) {
									answers[step].prepare.accept(shell);
									Button button = UiSupport.find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(answers[step].button)) //$NON-NLS-1$ //$NON-NLS-2$
											.findFirst().orElseThrow(() -> new AssertionError(answers[step].button + " in " + shell.getText())); //$NON-NLS-1$
									button.notifyListeners(SWT.Selection, new Event());
								} else {
									((Dialog) shell.getData()).close();
								}
							} catch (Throwable t) {
								// a failed answer closes its dialog; the action's caller gets the error
								if (failed[0] == null)
									failed[0] = t;
								if (!shell.isDisposed())
									((Dialog) shell.getData()).close();
							} finally {
								busy.remove(shell);
							}
							break;
						}
					}
				}
			};
			display.timerExec(50, answer);
			try {
				action.run();
			} finally {
				done[0] = true;
			}
			if (failed[0] instanceof Exception)
				throw (Exception) failed[0];
			if (failed[0] != null)
				throw (Error) failed[0];
			return titles;
		});
	}
}
