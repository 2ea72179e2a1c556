/*
 * Collects helpers shared by the memory analysis UI: logging to the plug-in log, console debug
 * output, error dialogs, and factories for common SWT controls with grid layout data. log and
 * errorDialog both turn a throwable into a status through getStatus, so a CoreException keeps its
 * own status and anything else is wrapped as an error.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.util;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.MemoryAnalysisUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Logging, error dialogs and control factories of the memory analysis UI.
 */
public class Util {

	/**
	 * An InvocationTargetException is replaced by the exception it wraps, so the log shows the
	 * real failure; one with no target is logged as it is.
	 */
	public static void log(Throwable e) {
		if (e instanceof InvocationTargetException && ((InvocationTargetException) e).getTargetException() != null) {
			e = ((InvocationTargetException) e).getTargetException();
		}
		MemoryAnalysisUIPlugin.getDefault().getLog().log(getStatus(e));
	}

	public static void debugMessage(String message) {
		// Messages go to standard out only when the plug-in runs in debug mode.
		if (MemoryAnalysisUIPlugin.getDefault().isDebugging()) {
			System.out.println(message);
		}
	}

	private static IStatus getStatus(Throwable e) {
		if (e instanceof CoreException) {
			return ((CoreException) e).getStatus();
		}
		// A null message becomes the text "null" through String.valueOf, and the throwable is
		// attached so its stack trace is kept.
		return new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), IStatus.ERROR, String.valueOf(e.getMessage()), e);
	}

	/**
	 * Logs the exception and shows it in an error dialog.
	 */
	public static void errorDialog(Shell shell, String title, String message, Throwable e) {
		// Unwrapped here as well, so the dialog shows the same status that log records.
		if (e instanceof InvocationTargetException && ((InvocationTargetException) e).getTargetException() != null) {
			e = ((InvocationTargetException) e).getTargetException();
		}
		log(e);
		ErrorDialog.openError(shell, title, message, getStatus(e));
	}

	public static Group createGroup(Composite parent, String text, int columns) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(columns, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	public static Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		return label;
	}

	public static Button createButton(Composite parent, String text, int width) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		GridData data = new GridData();
		data.widthHint = width;
		button.setLayoutData(data);
		return button;
	}

	public static Button createCheckbox(Composite parent, String text, boolean checked) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setSelection(checked);
		return button;
	}

	public static Text createText(Composite parent, int width, String text) {
		Text field = new Text(parent, SWT.SINGLE | SWT.BORDER);
		// Passing SWT.DEFAULT as the width lets the field fill its row with no fixed hint; any
		// other width pins it to that many pixels at the start of its cell.
		GridData data = new GridData(width == SWT.DEFAULT ? GridData.FILL_HORIZONTAL : GridData.BEGINNING);
		data.widthHint = width;
		field.setLayoutData(data);
		if (text != null) {
			field.setText(text);
		}
		return field;
	}

	public static Combo createCombo(Composite parent, String[] items, int selection) {
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.setItems(items);
		// A negative selection leaves the read-only combo with nothing selected.
		if (selection >= 0) {
			combo.select(selection);
		}
		return combo;
	}
}
