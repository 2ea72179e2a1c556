/*
 * Attaches one shared selection listener to whichever SWT widget kind the switch matches: buttons,
 * combos, custom combos, lists, tables, trees, text fields, styled text and links. Each case
 * returns the listener. On widgetSelected, the listener hands the Block and the event's widget,
 * cast to Control, to UIFactory.SyncBlock.apply. Every case adds the same listener instance, so
 * all widgets handled by one switch share it, and the returned object is what a caller would pass
 * to removeSelectionListener.
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.swt.SWTSwitch;
import com.alrarix.tools.utils.collect.Block;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

class SelectionListenerSwitch extends SWTSwitch<SelectionListener> {
    
    
    SelectionListenerSwitch(final Block block) {
        // Built once per switch. SelectionAdapter leaves widgetDefaultSelected empty, so default
        // selection, such as pressing Enter in a Text, does not run the block.
        this.listener = new SelectionAdapter() {            
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The cast holds for every widget kind handled here, since each is an SWT Control.
                UIFactory.SyncBlock.apply(block, (Control) e.widget);
            }
        };
    }
    
    
    @Override
    public SelectionListener caseButton(Button button) {
        button.addSelectionListener(listener);
        return listener;
    }
    
    
    @Override
    public SelectionListener caseCombo(Combo combo) {
        combo.addSelectionListener(listener);
        return listener;
    }
    
    
    @Override
    public SelectionListener caseCCombo(CCombo cCombo) {
        cCombo.addSelectionListener(listener);
        return listener;
    }
    
    
    @Override
    public SelectionListener caseList(org.eclipse.swt.widgets.List list) {
        list.addSelectionListener(listener);
        return listener;
    }
    
    
    @Override
    public SelectionListener caseTable(Table table) {
        table.addSelectionListener(listener);
        return listener;
    }
    
    
    @Override
    public SelectionListener caseTree(Tree tree) {
        tree.addSelectionListener(listener);
        return listener;
    }
    
    
    @Override
    public SelectionListener caseText(Text text) {
        text.addSelectionListener(listener);
        return listener;
    }


    @Override
    public SelectionListener caseStyledText(StyledText styledText) {
        styledText.addSelectionListener(listener);
        return listener;
    }


    @Override
    public SelectionListener caseLink(Link link) {
        link.addSelectionListener(listener);
        return listener;
    }
    
    
    private final SelectionListener listener;
}
