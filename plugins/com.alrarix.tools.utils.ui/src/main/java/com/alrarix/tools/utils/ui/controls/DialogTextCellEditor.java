/*
 * Puts an editable text field in the dialog cell editor's display area, so a value can be typed as
 * well as picked through the dialog button. Typed text becomes the editor value on Return and
 * again when the editor control is deactivated. When the field is missing or disposed, the base
 * editor handles the value.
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
    
    private Text text;
    
    protected DialogTextCellEditor(Composite parent) {
        super(parent);
    }
    
    protected Control createContents(Composite cell) {
        // Fills the cell area with a left-aligned field that takes the cell's font and background.
        text = new Text(cell, SWT.LEFT);
        text.setFont(cell.getFont());
        text.setBackground(cell.getBackground());
        text.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {

                // Return key applies the typed text
                if (e.character == '\r') {
                    // Runs on key press, so the value is set before the release is passed on
                    // below.
                    setValue(text.getText());
                }
            }
            public void keyReleased(KeyEvent e) {
                keyReleaseOccured(e);
            }
        });

        // Keep unmodified Return from traversing out of the cell
        text.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                // Only a plain Return is blocked; with a modifier held, or for other traversal
                // keys, focus can still leave the field.
                if (e.detail == SWT.TRAVERSE_RETURN && e.stateMask == SWT.NONE)
                {
                    e.doit = false;
                }
            }
        });
        return text;
    }
    
    protected void updateContents(Object value) 
    {
        if ((text != null) && !text.isDisposed())
        {
            if (value != null) {
                // A null value shows as an empty field, not the text null.
                text.setText(value.toString());
            } else {
                text.setText("");
            }
        }
        else {
            super.updateContents(value);
        }
    }
    
    protected Object doGetValue() {
        if ((text != null) && !text.isDisposed()) {
            // The editor value is the field's current string, whatever type was set.
            return text.getText();
        }
        else {
            //something has gone wrong
            return super.doGetValue();
        }
    }
    
    public LayoutData getLayoutData() {
        return new LayoutData();
    }
    
    protected void doSetFocus() {
        if (text != null) {
            // Selecting all first means the next keystroke replaces the shown value.
            text.selectAll();
            text.setFocus();
        }
    }
    
    /**
     * Intercept the control creation so that we can add the deactivate listener
     *
     * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.widgets.Composite)
     */
    protected Control createControl(Composite parent) {
        Control control =  super.createControl(parent);
        // Deactivation commits the typed text before focusLost, so leaving the editor keeps the
        // edit.
        control.addListener(SWT.Deactivate, new Listener(){
           public void handleEvent(Event event) {
               if ((text != null) && !text.isDisposed()) {
                   setValue(text.getText());
               }
               focusLost();
           }
        });
        return control;
    }

    


}
