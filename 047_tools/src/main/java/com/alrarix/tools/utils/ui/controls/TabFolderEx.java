/*
 * Keeps a list of tab entries (control, label, image) apart from any TabFolder, and builds a fresh
 * TabFolder from that list each time update() runs. Each tab gets an empty placeholder Composite,
 * and the real control is stored in the tab's data. TabFolderLayoutEx then places the real
 * controls over the folder's client area and shows only the top one, so those controls must be
 * children of getControl(). Items can be added or removed with bUpdate false and shown later by
 * one update() call. A user's tab click reaches widgetSelected, which moves the selection and
 * notifies the TabFolderListeners.
 */
package com.alrarix.tools.utils.ui.controls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * an ex version of tabfolders that keeps the added controls outside the
 * folder and allows items to be added on the fly.
 * 
 */

public class TabFolderEx implements SelectionListener {
    /**
     * Listeners told about tab changes in widgetSelected.
     */
    ListenerList tabListeners;
    private TabFolder folder;
    private Composite composite;
    private int style;
    private TabFolderLayoutEx layout;
    /**
     * The selected entry. It is compared by identity in update() so the selection survives a
     * rebuild, and null means the first tab will be chosen.
     */
    private TabItemData selData;
    private class TabItemData {
        protected Control control;
        protected String label;
        protected Image image;
        public TabItemData(Control control, String label, Image image) {
            this.control = control;
            this.label = label;
            this.image = image;
        }
    }

    private List items = new ArrayList();
    /**
     * The index of the selected item in items, or -1 when no item is selected.
     */
    private int fSelIndex = -1;

    /**
     * @param parent
     * @param style
     */
    public TabFolderEx(Composite parent, int style) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        layout = new TabFolderLayoutEx();
        composite.setLayout(layout);
        tabListeners = new ListenerList();
        this.style = style;
    }

    /**
     * for TabFolderEx subclasses.
     */
    protected TabFolderEx() {}

    /**
     * Adds item to this tab folder
     * 
     * @param control the widget to be associated with this item
     * @param label the label on the tab
     * @param image the image on the tab (optional)
     * @param bUpdate update the folder
     */
    public void addItem(Control control, String label, Image image,
            boolean bUpdate) {
        // Appends, since inserting at items.size() is allowed.
        insertItem(items.size(),control, label, image, bUpdate);
    }
    public void insertItem(int where, Control control, String label, Image image,
            boolean bUpdate) throws IndexOutOfBoundsException {
        // A position equal to the size appends, any larger one is rejected here, and a negative
        // one fails in List.add.
        if (where > items.size()) throw new IndexOutOfBoundsException();
        items.add(where,new TabItemData(control, label, image));
        // The first item into an empty folder sets the index; later inserts at or before the
        // selected tab move it along.
        if (-1 == fSelIndex) fSelIndex = 0;
        else if (where <= fSelIndex) fSelIndex++;
        // Example: with A, B, C and B selected at 1, inserting X at 1 moves the index to 2, so B
        // stays selected.
        if (bUpdate) update();
    }
    public Composite getControl() {
        return composite;
    }
    public void setMargins(int xMargin, int yMargin) {
        layout.marginWidth = xMargin;
        layout.marginHeight = yMargin;
    }
    public void removeItem(int index,boolean bUpdate) throws IndexOutOfBoundsException {
        // The list throws IndexOutOfBoundsException for an index out of range.
        TabItemData removed = (TabItemData) items.remove(index);
        if (removed == selData) selData = null;
        // Example: with A, B, C selected at 2, removing 0 gives 1 (still C), and removing 2 also
        // gives 1. Removing the only item, selected at 0, gives -1.
        if (index < fSelIndex || fSelIndex >= items.size()) fSelIndex--;
        if (bUpdate) update();
    }
    public boolean removeItem(Control control, boolean bUpdate) {
        int index = indexOf(control);
        if (index < 0) return false;
        removeItem(index, bUpdate);
        return true;
    }
    public void removeAll() {
        // The current folder stays on screen until update() is called.
        items.clear();
        selData = null;
        fSelIndex = -1;
    }
    public int indexOf(Control control) {
        int j = -1;
        Iterator i = items.iterator();
        while( i.hasNext()) {
            j++;
            // Matches by equals and returns the first hit. The counter j counts every entry
            // visited, so it equals that entry's index.
            if ( (( TabItemData)i.next()).control.equals(control)) {
                return j;
            }
        }
        return -1;
    }
    public void setSelection(int index) throws IndexOutOfBoundsException {
        // The index must be valid. This both raises the control through the layout and selects the
        // tab when a folder exists.
        selData = (TabItemData) items.get(index);
        layout.setTopControl(selData.control);
        if ( layout.getFolder() != null) layout.getFolder().setSelection(index);
        fSelIndex = index;
    }
    public void setSelection(Control control) {
        int index = indexOf(control);
        if ( index >= 0) {
            setSelection(index);
            fSelIndex = index;
        }
    }
    public int getSelectionIndex() {
        return fSelIndex;
    }
    public void update() {
        TabFolder oldFolder = folder;
        folder = null;
        // fSelIndex starts at 0 and is then moved to the tab that gets selected in the loop.
        if (items.size() > 0) {
            fSelIndex = 0;
            folder = new TabFolder(composite, style);
            folder.setLayout(new GridLayout());
            layout.setFolder(folder);
            folder.setLayoutData(new GridData());
            for (int i = 0; i < items.size(); i++) {
                TabItemData tab = (TabItemData) items.get(i);
                TabItem item = new TabItem(folder, SWT.NONE);
                if ( tab.image != null) item.setImage(tab.image);
                item.setText(tab.label);
                item.setData(tab.control);
                // The placeholder keeps the TabFolder from managing the real control, which lies
                // outside the folder.
                item.setControl(new Composite(folder, SWT.NONE));
                // Example: with A, B, C and selData B, the tab at 1 is selected and fSelIndex
                // becomes 1. With selData null, A is chosen at 0, and no later tab matches it.
                if ( selData == tab || selData == null) {
                    selData = tab;
                    layout.setTopControl(selData.control);
                    layout.getFolder().setSelection(new TabItem[]{item});
                    fSelIndex = i;
                }
            }
        }
        else {
            fSelIndex = -1; 
        }
        // The old folder is disposed only after its replacement exists, and it is detached first
        // so that disposing it cannot call back here.
        if (oldFolder != null) {
            oldFolder.removeSelectionListener(this);
            oldFolder.dispose();
        }
        // When the list is empty this passes null, and the layout then does nothing.
        layout.setFolder(folder);
        if (folder != null) {
            folder.addSelectionListener(this);
            composite.layout();
        }
    }
    public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        if ( e.item instanceof TabItem) {
            // The previous control is read before setSelection changes fSelIndex. A folder exists
            // only when items is non-empty, so the index is valid here.
            TabItemData prevSelData = (TabItemData) items.get(fSelIndex);
            Control prevControl = prevSelData.control;
            TabItem item = (TabItem) e.item;
            Control control = (Control)item.getData();
            setSelection(control);                
            Object[] listeners = tabListeners.getListeners();
            // Each listener hears tabUnSelected for the old control and then tabSelected for the
            // new one.
            for (int i = 0; i < listeners.length; i++) {
                ((TabFolderListener)listeners[i]).tabUnSelected(this, prevControl);
                ((TabFolderListener)listeners[i]).tabSelected(this, control);
            }
        }
    }
    
    public void widgetDefaultSelected(SelectionEvent e) {
        
    }
    public TabItem getItem(int i) {
        // Valid only after update() has built a folder. Tab order matches the items order.
        return folder.getItem(i);
    }
    public void addSelectionListener(TabFolderListener listener) {
        tabListeners.add(listener);
    }
    public void removeSelectionListener(TabFolderListener listener) {
        tabListeners.remove(listener);
    }
}
