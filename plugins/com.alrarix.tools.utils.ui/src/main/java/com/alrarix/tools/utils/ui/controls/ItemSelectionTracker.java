package com.alrarix.tools.utils.ui.controls;

import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;
import com.alrarix.tools.utils.ui.jface.DefaultListItemFeedback;
import com.alrarix.tools.utils.ui.jface.IControlFeedback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

/**
 * The basic logic needed to track the selection of items in a list of
 * Controls.  It requires a parent composite that directly contains the Controls
 * to be tracked. 
 */
public class ItemSelectionTracker implements MouseListener, MouseTrackListener {
	/**
	 * The owner is the widget that receives SWT.Selection events. Items are the direct children of
	 * container.
	 */
	private Control owner;
	private Composite container;
	private boolean multiSelectEnabled;
	private IControlFeedback<? super Control> itemFeedback;
	private Set<Control> selectedControls;
	private Control currentMouseClickTarget;
	private Control currentMouseOverTarget;
	/**
	 * Listeners are called in the order they were added, and they can veto a click selection.
	 */
	private List<SelectionListener> preSelectionListeners;

	public ItemSelectionTracker(Control owner, Composite container) {
		this.owner = owner;
		this.container = container;
		selectedControls = new HashSet<Control>();
		preSelectionListeners = new ArrayList<SelectionListener>(2);
	}

	/**
	 * Enable multiple selection. If enabled, then multiple items may be
	 * selected at once by using Ctrl-click or Command-click.
	 * 
	 * @param multiSelectEnabled If true, multiple items may be selected at once.
	 */
	public void setMultiSelectEnabled(boolean multiSelectEnabled) {
		this.multiSelectEnabled = multiSelectEnabled;
	}

	/**
	 * Return if multiple selection is enabled.
	 * 
	 * @return If true, multiple items may be selected at once.
	 */
	public boolean isMultiSelectEnabled() {
		return multiSelectEnabled;
	}

	/**
	 * Set a feedback provider for indicating selection
	 * 
	 * @param itemFeedback The feedback provider that manages showing the item feedback
	 */
	public void setItemFeedback(IControlFeedback<? super Control> itemFeedback) {
		this.itemFeedback = itemFeedback;
	}

	/**
	 * Get the feedback provider for indicating selection
	 * 
	 * @return The feedback provider that manages showing the item feedback
	 */
	public IControlFeedback<? super Control> getItemFeedback() {
		return itemFeedback;
	}

	/**
	 * Add a child of the container Composite to be tracked.  This will attach the 
	 * mouse listeners needed for the selection tracker to function for the given item.
	 * 
	 * @param child The selectable Control.
	 */
	public void registerSelectableChild(Control child) {
		// Only direct children of container can be items.
		if (child.getParent() != container) {
			throw new IllegalArgumentException("child must be direct parent of container");
		}

		// Listeners are attached to the child and to all of its current descendants. Widgets added
		// to the child later are not tracked.
		attachListeners(child);
	}

	/**
	 * Remove a child of the container Composite that was being tracked.  This will remove the
	 * previously attached mouse listeners and if this control was selected, then the selection
	 * will be removed.
	 * 
	 * @param child The Control that is no longer being tracked.
	 */
	public void unregisterSelectableChild(Control child) {
		if (child.getParent() != container) {
			throw new IllegalArgumentException("child must be direct parent of container");
		}

		detachListeners(child);

		// An event is fired only if the child was selected. Its feedback is not refreshed.
		if (selectedControls.remove(child)) {
			owner.notifyListeners(SWT.Selection, null);
		}
	}

	/**
	 * Get the currently selected Controls.
	 * 
	 * @return The set of selected Controls
	 */
	public Set<Control> getSelectedControls() {
		// This returns the live field. Each accepted click replaces it with a new set, so a kept
		// reference stops following later clicks.
		return selectedControls;
	}

	/**
	 * Get all the currently selected items.  Note that the items are not the Controls,
	 * but the SWT Widget data of the Controls.
	 * 
	 * @return An collection of Widget.getData() objects of selected Controls 
	 */
	public List<Object> getSelectedItems() {
		List<Object> selectedItems = new ArrayList<Object>();
		for (Control c : selectedControls) {
			selectedItems.add(c.getData());
		}
		return selectedItems;
	}

	/**
	 * Set the selected items to a specific set.
	 * 
	 * @param items The items to select.  These items are compared to the
	 * Widget.getData() objects of the managed Controls.
	 * @see #getSelectedItems()
	 * @see #addPreSelectionListener(SelectionListener)
	 */
	public void setSelectedItems(Collection<Object> items) {
		// A copy is taken before clearing, so the change can be detected and the old items
		// repainted.
		List<Control> previouslySelectedControls = new ArrayList<Control>(selectedControls);
		selectedControls.clear();
		// Children are matched by data using the items' contains. Every child whose data matches
		// is selected.
		for (Control c : container.getChildren()) {
			if (items.contains(c.getData())) {
				selectedControls.add(c);
			}
		}

		// The sets are compared without regard to order. No event fires when the selection is
		// unchanged, and pre-selection listeners are never asked here.
		boolean same = selectedControls.containsAll(previouslySelectedControls) && 
			previouslySelectedControls.containsAll(selectedControls);

		if (!same) {
			owner.notifyListeners(SWT.Selection, null);
		}

		// Old items are refreshed too, so deselected items lose their highlight.
		for (Control c : previouslySelectedControls) {
			updateItemFeedback(c);
		}

		for (Control c : selectedControls) {
			updateItemFeedback(c);
		}
	}

	/**
	 * Add a listener to be notified if a selection is about to occur.  Listeners
	 * are notified in the order they are added.  If the user sets the doit of the
	 * event to <code>false</code>, then the selection will not occur. 
	 * 
	 * @param listener The listener to be notified if a selection is about to occur.
	 */
	public void addPreSelectionListener(SelectionListener listener) {
		preSelectionListeners.add(listener);
	}

	/**
	 * Remove a pre-selection listener.
	 * 
	 * @param listener The listener to no longer be notified.
	 */
	public void removePreSelectionListener(SelectionListener listener) {
		preSelectionListeners.remove(listener);
	}

	/**
	 * Recursion lets clicks on nested widgets reach the tracker. getControl maps them back to the
	 * item.
	 */
	private void attachListeners(Control child) {
			child.addMouseListener(this);
			child.addMouseTrackListener(this);

			if (child instanceof Composite) {
				for (Control grandchild : ((Composite)child).getChildren()) {
					attachListeners(grandchild);
				}
			}
	}

	private void detachListeners(Control child) {
			child.removeMouseListener(this);
			child.removeMouseTrackListener(this);

			if (child instanceof Composite) {
				for (Control grandchild : ((Composite)child).getChildren()) {
					detachListeners(grandchild);
				}
			}
	}

	private void updateItemFeedback(Control item) {
		// Disposed items are skipped, because styling or redrawing them would throw.
		if (item.isDisposed()) return;

		boolean selected = selectedControls.contains(item);
		boolean active = item == currentMouseClickTarget;
		boolean mouseOver = item == currentMouseOverTarget;
		// A default feedback is created lazily on first use.
		if (itemFeedback == null) {
			itemFeedback = new DefaultListItemFeedback();
		}
		// A failing feedback is logged so mouse handling continues and the item is still redrawn.
		try {
			itemFeedback.applyStyle(item, mouseOver, selected, active);
		} 
		catch (Exception e) {
			UtilsUIPlugin.log(e);
		}
		item.redraw();
	}

	public void mouseEnter(MouseEvent e) {
		Control c = getControl(e);
		currentMouseOverTarget = c;
		updateItemFeedback(c);
	}

	public void mouseExit(MouseEvent e) {
		Control c = getControl(e);
		currentMouseOverTarget = null;
		updateItemFeedback(c);
	}

	public void mouseHover(MouseEvent e) {
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
		Control c = getControl(e);
		currentMouseClickTarget = c;
		updateItemFeedback(c);
	}

	public void mouseUp(MouseEvent e) {
		Control c = getControl(e);
		currentMouseClickTarget = null;
		updateSelection(e, c);
		updateItemFeedback(c);
	}

	protected void updateSelection(MouseEvent e, Control c) {
		// e.x and e.y are relative to the widget that received the event, so the bounds are moved
		// to the origin. A release outside them selects nothing.
		Rectangle hitBounds = c.getBounds();
		hitBounds.x = 0;
		hitBounds.y = 0;
		if (hitBounds.contains(e.x, e.y)) {
			Set<Control> oldSelectedControls = new HashSet<Control>(selectedControls);
			Set<Control> newSelectedControls = new HashSet<Control>(selectedControls);
			if (multiSelectEnabled) {
				// A plain click replaces the selection. Ctrl or Command toggles the clicked item.
				if ((e.stateMask & SWT.CTRL) == 0 && (e.stateMask & SWT.COMMAND) == 0) {
					newSelectedControls.clear();
					newSelectedControls.add(c);
				}
				else {
					if (newSelectedControls.contains(c)) {
						newSelectedControls.remove(c);
					}
					else {
						newSelectedControls.add(c);
					}
				}
			}
			else {
				newSelectedControls.clear();
				newSelectedControls.add(c);
			}

			// Only items whose state changed get their feedback refreshed.
			List<Control> newlySelectedControls = 
				new ArrayList<Control>(newSelectedControls);
			newlySelectedControls.removeAll(oldSelectedControls);
			List<Control> newlyDeselectedControls = 
				new ArrayList<Control>(oldSelectedControls);
			newlyDeselectedControls.removeAll(newSelectedControls);

			// This runs before the selection is replaced, so listeners still see the old
			// selection. It also runs when the click changes nothing.
			boolean doit = firePreSelection(e);
			if (doit) {
				selectedControls = newSelectedControls;
				//update the feedback for every item with a changed state
				for (Control sc : newlySelectedControls) {
					updateItemFeedback(sc);
				}
				for (Control sc : newlyDeselectedControls) {
					updateItemFeedback(sc);
				}
				// This fires on every accepted click, even if the selection is unchanged.
				fireSelection(e);
			}
		}
	}

	private boolean firePreSelection(MouseEvent event) {
		SelectionEvent e = new SelectionEvent(createSelectionEvent(event));
		for (SelectionListener sl : preSelectionListeners) {
			// A throwing listener is logged and the rest still run. Whatever value is left in doit
			// decides.
			try {
				sl.widgetSelected(e);
			}
			catch (Exception ex) {
				UtilsUIPlugin.log(ex);
			}
		}
		return e.doit;
	}

	protected void fireSelection(MouseEvent e) {
		owner.notifyListeners(SWT.Selection, createSelectionEvent(e));
	}

	private Event createSelectionEvent(MouseEvent e) {
		Event evt = new Event();
		evt.widget = owner;
		evt.x = e.x;
		evt.y = e.y;
		evt.button = e.button;
		evt.stateMask = e.stateMask;
		// item and data come from the widget that was clicked, which may be nested inside the item
		// control.
		evt.item = e.widget;
		if (!e.widget.isDisposed()) {
			evt.data = e.widget.getData();
		} 
		return evt;
	}

	/**
	 * The walk climbs parents until it reaches a direct child of container. It returns null if
	 * there is no such ancestor.
	 */
	private Control getControl(TypedEvent e) {
		Widget w = e.widget;
		List<Control> itemControls = Arrays.asList(container.getChildren());
		while (w instanceof Control && !itemControls.contains(w)) {
			w = ((Control)w).getParent();
		}
		return (Control)w;
	}
}
