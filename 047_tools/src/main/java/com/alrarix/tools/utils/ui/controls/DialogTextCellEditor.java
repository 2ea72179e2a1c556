/*
 * Replaces the label inside a JFace dialog cell editor with an editable Text field, so a cell
 * value can be typed in directly or picked with the dialog button, which subclasses open by
 * implementing the inherited abstract dialog method. createContents builds the field,
 * updateContents and doGetValue read and write the value through it, and key, traverse and
 * deactivate handlers commit the typed text with setValue.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public abstract class DialogTextCellEditor extends DialogCellEditor {

	/**
	 * Null until createContents runs, which is why every later use checks it first.
	 */
	Text text;

	protected DialogTextCellEditor(Composite parent) {
		super(parent);
	}

	protected Control createContents(Composite cell) {
		text = new Text(cell, SWT.LEFT);
		text.setFont(cell.getFont());
		text.setBackground(cell.getBackground());
		text.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				// Enter on key press stores the typed text as the editor's value before the key
				// release is handed on.
				if (e.character == SWT.CR) {
					setValue(text.getText());
				}
			}

			public void keyReleased(KeyEvent e) {
				keyReleaseOccured(e);
			}
		});
		text.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				// Cancelling an unmodified Return traversal keeps Enter inside the field, so the
				// key listener above sees it instead of the focus moving on.
				if (e.detail == SWT.TRAVERSE_RETURN && e.stateMask == SWT.None)
					e.doit = false;
			}
		});
		return text;
	}

	protected void updateContents(Object value) {
		// Before the Text exists, or after it is disposed, the inherited label display is used
		// instead.
		if (text == null || text.isDisposed()) {
			super.updateContents(value);
		} else if (value != null) {
			text.setText(value.toString());
		} else {
			text.setText("");
		}
	}

	protected Object doGetValue() {
		if (text != null && !text.isDisposed()) {
			// The value is always the current text as typed, so a string comes back even if a
			// non-string value was set.
			return text.getText();
		}
		return super.doGetValue();
	}

	public LayoutData getLayoutData() {
		// A fresh LayoutData with its default settings is returned on each call.
		return new LayoutData();
	}

	protected void doSetFocus() {
		super.doSetFocus();
		if (text != null) {
			// All text is selected so that typing replaces the old value at once.
			text.selectAll();
			text.setFocus();
		}
	}
	
	protected Control createControl(Composite parent) {
		Control control = super.createControl(parent);
		// Leaving the editor commits the text and then reports focus loss.
		control.addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event event) {
				if (text != null && !text.isDisposed()) {
					setValue(text.getText());
				}
				focusLost();
			}
		});
		return control;
	}

}
