/*
 * Keeps an ordered list of pages, each a control, label and image, and shows them as tabs of a
 * CTabFolder that update() rebuilds from scratch. Insert and remove calls change only the list and
 * the selection state; the folder catches up when update() runs, either directly or through the
 * bUpdate flag. Each tab holds an empty composite, while its page control is stored as item data
 * and given to the layout as top control on selection. Tab clicks return through widgetSelected,
 * which moves the selection and notifies TabFolderListeners.
 */
package com.alrarix.tools.utils.ui.controls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TabFolderEx implements SelectionListener {
	private class TabItemData {
		protected Control control;
		protected String label;
		protected Image image;
		
		public TabItemData(Control control, String label, Image image) {
			super();
			this.control = control;
			this.label = label;
			this.image = image;
		}
	}
	
	private CTabFolder folder;
	private Composite composite;
	private int style;
	private TabFolderLayoutEx layout;
	/**
	 * Record of the selected page; update() uses it to reselect the same page in a rebuilt folder.
	 */
	private TabItemData selData;
	private List<TabItemData> items = new ArrayList<TabItemData>();
	/**
	 * Index of the selected page in items, or -1 when there are none.
	 */
	private int fSelIndex = -1;
	ListenerList tabListeners;
	private Color startTabColor;
	private Color endTabColor;
	
	public TabFolderEx(Composite parent, int style) {
		this.composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));		
		layout = new TabFolderLayoutEx();
		composite.setLayout(layout);
		tabListeners = new ListenerList();
		this.style = style;
	}
	
	protected TabFolderEx() {
	}
	
	public void addItem(Control control, String label, Image image, boolean bUpdate)
	{
		insertItem(items.size(), control, label, image, bUpdate);
	}
	
	public void insertItem(int where, Control control, String label, Image image, boolean bUpdate) throws IndexOutOfBoundsException
	{
		// where may equal the size, which appends; anything larger throws before the list changes.
		if (where > items.size())
			throw new IndexOutOfBoundsException();
		
		items.add(where, new TabItemData(control, label, image));
		// The first insertion selects index 0, but no tab appears until update() runs. Later
		// inserts at or before the selected tab move it along.
		if (-1 == fSelIndex)
			fSelIndex = 0;
		else if (where <= fSelIndex)
			fSelIndex++;
        if (bUpdate) {
            update();
        }
	}

	public Composite getControl() {
		return composite;
	}
	
	public void setMargins(int xMargin, int yMargin) {
		layout.marginWidth = xMargin;
		layout.marginHeight = yMargin;		
	}

	public void removeItem(int index, boolean bUpdate) throws IndexOutOfBoundsException
	{
		// With bUpdate false the folder keeps showing the old tabs.
		TabItemData removed = items.remove(index);
		if (removed == selData)
			selData = null;
		// The index follows its page when an earlier page is removed, and steps back when the
		// selected last page goes: with three pages and page 2 selected, removing index 2 leaves
		// size 2, so the selection becomes 1.
		if (index < fSelIndex || fSelIndex >= items.size())
			fSelIndex--;
        if (bUpdate) {
            update();
        }
	}

	public boolean removeItem(Control control, boolean bUpdate)
	{
		int index = indexOf(control);
		if (index < 0)
			return false;
		removeItem(index, bUpdate);
		return true;
	}
	
	public void removeAll() {
		// Only the list and selection are reset; the current folder keeps its tabs until update()
		// runs.
		items.clear();
		selData = null;
        fSelIndex = -1;
	}

	public int indexOf(Control control) 
	{
		Iterator<TabItemData> i = items.iterator();
		TabItemData data;
		
		int j=-1;
		while (i.hasNext())
		{
			j++;
			data = i.next();
			if (data.control.equals(control))
				return j;
		}
		return -1;
	}
	
	public void setSelection(int index) throws IndexOutOfBoundsException
	{
		// A bad index throws here, before any selection state changes.
		selData = items.get(index);
		layout.setTopControl(selData.control);
		// Before the first update() there is no folder, so only the layout and the index change.
		if (layout.getFolder() != null) {
			layout.getFolder().setSelection(index);
		}
		fSelIndex = index;
	}

	public void setSelection(Control control) 
	{
		int index = indexOf(control);
		if (index >= 0)
		{
			setSelection(index);
			fSelIndex = index;
		}
	}
	public int getSelectionIndex() {
		return fSelIndex;
	}
	public void update() 
	{
		// The old folder stays until the new one is built and is only then disposed.
		CTabFolder oldFolder = folder;
		
		folder = null;
		
        
		if (items.size() > 0)
		{
			fSelIndex = 0;					
			folder = new CTabFolder(composite, style|SWT.MULTI);
			folder.setSimple(false);
			folder.setUnselectedImageVisible(true);
			folder.setUnselectedCloseVisible(false);
			folder.setMRUVisible(true);
			folder.setBorderVisible(true);
			ColorRegistry reg = JFaceResources.getColorRegistry();
			// Selected tabs get a vertical gradient from the start color to the end color; each
			// falls back to the workbench active tab color from the JFace registry when not set.
			folder.setSelectionBackground(new Color[] {
					startTabColor != null ? startTabColor : reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_START"),
					endTabColor != null ? endTabColor : reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_END") },
					new int[] {100}, true);
			folder.setLayout(new GridLayout());
			
			layout.setFolder(folder);
			folder.setLayoutData(new GridData());
				
			for (int i=0; i<items.size(); i++) 
			{
				TabItemData tab = items.get(i);
				CTabItem item = new CTabItem(folder, SWT.NONE);
				if (tab.image != null) {
					item.setImage(tab.image);
				}
				item.setText(tab.label);
				item.setData(tab.control);
				// The tab carries an empty composite; the page control is kept only as item data.
				item.setControl(new Composite(folder, SWT.NONE));
                       
				// Reselects the previously selected page. When none is recorded, the first tab
				// becomes the selection and later tabs no longer match.
				if ((selData == tab) || (selData == null))
				{
					selData = tab;
					layout.setTopControl(selData.control);
					layout.getFolder().setSelection(item);
					fSelIndex = i;
				}
			}
		}
		else {
			fSelIndex = -1;
		}
		
		if (oldFolder != null) {
			oldFolder.removeSelectionListener(this);
			oldFolder.dispose();
		}

		layout.setFolder(folder);
		
		if (folder != null) {
			folder.addSelectionListener(this);
			composite.layout();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.item instanceof CTabItem) {
			// The previous page is read before setSelection changes fSelIndex, so listeners learn
			// which page lost the selection.
			TabItemData prevSelData = items.get(fSelIndex);
			Control prevControl = prevSelData.control;
			
			CTabItem item = (CTabItem) e.item;
			Control control = (Control) item.getData();
			setSelection(control);
			Object[] listeners = tabListeners.getListeners();
			// Each listener gets the unselect call and then the select call before the next
			// listener is told.
			for (int i = 0; i < listeners.length; i++) {
				((TabFolderListener) listeners[i]).tabUnSelected(this, prevControl);
				((TabFolderListener) listeners[i]).tabSelected(this, control);
			}
		}
	}

	public CTabItem getItem(int i) {
		// Reads from the current folder, which exists only after update() has built one.
		return folder.getItem(i);
	}
	

	public void addSelectionListener(TabFolderListener listener) {
		tabListeners.add(listener);
	}
	
	public void removeSelectionListener(TabFolderListener listener) {
		tabListeners.remove(listener);
	}

	public void setStartTabColor(Color startTabColor) {
		this.startTabColor = startTabColor;
	}

	public void setEndTabColor(Color endTabColor) {
		this.endTabColor = endTabColor;
	}
}
