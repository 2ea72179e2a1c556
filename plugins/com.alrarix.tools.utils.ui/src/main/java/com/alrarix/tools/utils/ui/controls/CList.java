/*
 * Provides a vertically scrolling list whose items are arbitrary controls, stacked top to bottom
 * at full width. The constructor creates the inner content composite with ListLayout and an
 * ItemSelectionTracker. Callers create items as children of getContent() and then pass each one to
 * itemAdded, which hooks a dispose listener and, if handleSelection is set at that moment,
 * registers the item for selection. Disposing an item, directly or through removeAll, unregisters
 * it from the tracker. Selection queries and pre-selection listeners are delegated to the tracker.
 */
package com.alrarix.tools.utils.ui.controls;

import com.alrarix.tools.utils.ui.jface.IControlFeedback;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.TypedListener;

public class CList extends ScrolledComposite {

	private ItemDisposeListener itemDisposeListener;
	private ItemSelectionTracker selectionTracker;

	private boolean handleSelection = true;

	public CList(Composite parent, int style, int contentStyle) {
		super(parent, style);
		
		// Expanding both ways makes the content fill the viewport; scroll bars appear only when
		// the viewport is smaller than the minimum size that ListLayout sets.
		setExpandHorizontal(true);
		setExpandVertical(true);

		Composite content = new Composite(this, contentStyle);
		content.setLayout(new ListLayout());
		
		setContent(content);
		
		itemDisposeListener = new ItemDisposeListener();
		selectionTracker = new ItemSelectionTracker(this, content);
	}
	
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		
		// The content composite covers the viewport, so the colour must be applied to it as well
		// to be visible.
		getContent().setBackground(color);
	}
	
	@Override
	public Composite getContent() {
		return (Composite) super.getContent();
	}
	
	public Control[] getItems() {
		return getContent().getChildren();
	}
	
	public boolean isEmpty() {
		if (getContent().getChildren().length == 0)
			return true;
		
		return false;
	}
	
	public int indexOf(Control item) {
		return indexOf(item, 0);
	}
	
	/**
	 * Linear search by identity, starting at start. It returns -1 when the item is absent or start
	 * is past the end, and a negative start throws.
	 */
	public int indexOf(Control item, int start) {
		final Control[] items = getItems();
		int found = -1;
		
		for (int i = start; i < items.length; ++i)
			if (items[i] == item) {
				found = i;
				break;
			}
		
		return found;
	}
	
	public List<Object> getSelection() {
		return selectionTracker.getSelectedItems();
	}
	
	public void setSelection(Collection<Object> items) {
		selectionTracker.setSelectedItems(items);
	}
	
	public int getSelectionCount() {
		return selectionTracker.getSelectedControls().size();
	}
	
	public void removeAll() {
		if (getContent().isDisposed()) {
			return;
		}
		// Each dispose fires ItemDisposeListener on registered items, which removes them from the
		// selection tracker; the check first avoids touching the children of an already disposed
		// content.
		for (Control child : getContent().getChildren()) {
			child.dispose();
		}
	}
	
	public void setItemFeedback(IControlFeedback<? super Control> itemFeedback) {
		selectionTracker.setItemFeedback(itemFeedback);
	}
	
	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		removeListener(SWT.Selection, listener);
	}
	
	public void addPreSelectionListener(SelectionListener listener) {
		selectionTracker.addPreSelectionListener(listener);
	}
	
	public void removePreSelectionListener(SelectionListener listener) {
		selectionTracker.removePreSelectionListener(listener);
	}
	
	public void itemAdded(Control item) {
		item.addDisposeListener(itemDisposeListener);
		// The flag is read only here, so changing it later leaves items already added as they
		// were.
		if (handleSelection) {
			selectionTracker.registerSelectableChild(item);
		}
	}

	void itemRemoved(Control item) {
		selectionTracker.unregisterSelectableChild(item);
	}
	
	public void setHandleSelection(boolean handleSelection) {
		this.handleSelection = handleSelection;
	}

	class ItemDisposeListener implements DisposeListener {

		public void widgetDisposed(DisposeEvent e) {
			itemRemoved((Control) e.widget);
		}
		
	}

	class ListLayout extends Layout {

		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			
			// Width is the widest child and height the sum of child heights, each child measured
			// at wHint; a hint other than -1 replaces the result.
			Point extent = new Point(0, 0);
			for (Control child : composite.getChildren()) {

				Point childSize = child.computeSize(wHint, -1);
				extent.x = Math.max(extent.x, childSize.x);
				extent.y += childSize.y;
				
			}
			
			if (wHint != -1)
				extent.x = wHint;

			if (hHint != -1)
				extent.y = hHint;
			
			return extent;
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle clientArea = composite.getClientArea();
			
			// Passing the client width as wHint makes totalSize.x equal to that width, so every
			// child is stretched to it.
			final Point totalSize = computeSize(composite, clientArea.width, -1, flushCache);
			Point topLeft = new Point(clientArea.x, clientArea.y);
			
			// now assign positions for each child
			for (Control child : composite.getChildren()) {
				Point preferredSize = child.computeSize(totalSize.x, -1);

				// Children are stacked with no gap: heights of 20 and 30 place them at offsets 0
				// and 20.
				child.setBounds(topLeft.x, topLeft.y, totalSize.x, preferredSize.y);

				topLeft.y += preferredSize.y;
			}
			
			// The minimum size is the natural widest-child width and the summed height, 50 in the
			// 20 and 30 example, so the ScrolledComposite scrolls once the viewport is shorter.
			CList.this.setMinSize(computeSize(composite, -1, totalSize.y, flushCache));
		}

	}

}
