/*
 * Builds DefaultListHeader controls for group entries. Each header gets the background passed to
 * the constructor, and its text comes from the group's toString().
 */
package com.alrarix.tools.utils.ui.core;

import com.alrarix.tools.utils.ui.controls.DefaultListHeader;
import com.alrarix.tools.utils.ui.jface.IControlProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class QNXHeaderProvider implements IControlProvider<Object, DefaultListHeader> {
    
    private Color background;
    
    public QNXHeaderProvider(Color background){
        this.background = background;
    }
    
    public DefaultListHeader createControl(Composite parent, Object group) {
        DefaultListHeader header = new DefaultListHeader(parent, SWT.NONE);
        header.setBackground(background);
        updateControl(header, group);
        return header;
    }
    
    public void updateControl(DefaultListHeader list, Object group){
        // A null group leaves the header's existing text unchanged.
        if (group != null) {
            list.setText(group.toString());
        }
    }
}
