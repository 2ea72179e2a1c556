/*
 * Shows one SWT control per model item in a grid composite and acts as a JFace StructuredViewer
 * over them. Item controls come from the IControlProvider, so setControlProvider must be called
 * before add. Each control stores its item as data and is kept in controlMap, which backs item
 * lookup and the conversion of selected controls back to items. Mouse handlers change a set of
 * selected controls; every change repaints the items through IControlFeedback and is reported
 * through StructuredViewer.updateSelection. The column count is recomputed from the grid's width
 * on each resize.
 */
package com.alrarix.tools.utils.ui.jface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class GridListViewer<ItemModelType, ItemControlType extends Control> extends StructuredViewer {
	
	private Map<ItemModelType, ItemControlType> controlMap;
	private Composite grid;
	private IControlProvider<ItemModelType, ItemControlType> controlProvider;
	private int columnWidth;
	private ItemMouseListener itemMouseListener;
	private IControlFeedback<? super ItemControlType> itemFeedback;
	/**
	 * The selection is held as controls, not items; getSelectionFromWidget maps them back through
	 * getData, in HashSet order rather than grid order.
	 */
	private Set<ItemControlType> selectedControls;
	/**
	 * Control pressed between mouseDown and mouseUp; it drives the click state passed to the
	 * feedback.
	 */
	private ItemControlType currentMouseClickTarget;
	private ItemControlType currentMouseOverTarget;
	private boolean multiSelectEnabled; 
	/**
	 * When true, background clicks keep the selection, Ctrl or Command clicks cannot remove the
	 * last selected item, and add selects the first new item.
	 */
	private boolean requiresSelection;

	public GridListViewer(Composite parent, int style, int columnWidth) {
		this.columnWidth = columnWidth;
		this.controlMap = new HashMap<ItemModelType, ItemControlType>();
		this.itemMouseListener = new ItemMouseListener();
		this.selectedControls = new HashSet<ItemControlType>();
		this.multiSelectEnabled = (style & SWT.MULTI) != 0;
		this.requiresSelection = false;
	
		// SWT.MULTI only sets multiSelectEnabled and is stripped before the style reaches the
		// Composite.
		style &= ~SWT.MULTI;
		grid = new Composite(parent, style);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		grid.setLayout(layout);
		grid.setBackground(grid.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		grid.addControlListener(new GridControlListener(layout));
		grid.addMouseListener(new BackgroundMouseListener());
		// hookControl lets the StructuredViewer base class attach its own listeners to the grid.
		hookControl(grid);
	}
	

	public void setRequiresSelection(boolean requiresSelection) {
		this.requiresSelection = requiresSelection;
	}


	public boolean getRequiresSelection() {
		return requiresSelection;
	}


	/**
	 * Fits as many columnWidth slots plus spacing as the current width allows, never fewer than
	 * one. For example, width 500 with columnWidth 100 and spacing 5 gives 500 / 105 = 4; width 50
	 * gives 0, which is raised to 1.
	 */
	private int calculateNumColumns() {
		Rectangle bounds = grid.getBounds();
		GridLayout layout = (GridLayout) grid.getLayout();
		return Math.max(1, bounds.width / (columnWidth + layout.horizontalSpacing));
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	/**
	 * Only controls added later and the next resize use the new width; existing widthHints and
	 * numColumns keep their values.
	 */
	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}
	
	public IControlProvider<ItemModelType, ItemControlType> getControlProvider() {
		return controlProvider;
	}

	public void setControlProvider(IControlProvider<ItemModelType, ItemControlType> controlProvider) {
		this.controlProvider = controlProvider;
	}

	
	/**
	 * Creates, tags and lays out one control per item. An item equal to one already mapped
	 * replaces its map entry, while the older control stays in the grid. With requiresSelection,
	 * the first new item becomes the only selection. refresh then re-lays out the grid through
	 * internalRefresh.
	 */
	public void add(ItemModelType... items) {
		for (ItemModelType item : items) {
			ItemControlType control = controlProvider.createControl(grid, item);
			control.setData(item);
			controlMap.put(item, control);
			GridData layoutData = new GridData();
			layoutData.horizontalAlignment = SWT.FILL;
			layoutData.verticalAlignment = SWT.TOP;
			layoutData.widthHint = columnWidth;
			control.setLayoutData(layoutData);
			// Listeners also go on all descendants, since SWT mouse events on a child widget do
			// not reach the item control itself.
			attachListeners(control);
		}
		if (requiresSelection && items.length > 0) {
			setSelectionToWidget(Arrays.asList(items[0]), false);
		}
		
		refresh();
	}

	private void attachListeners(Control control) {
		control.addMouseListener(itemMouseListener);
		control.addMouseTrackListener(itemMouseListener);
		
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				attachListeners(child);
			}
		}
	}
	

	/**
	 * Disposing the grid children removes every item control; the map, the selection and the click
	 * target are then emptied to match.
	 */
	public void clear() {
		for (Control child : grid.getChildren()) {
			child.dispose();
		}
		
		controlMap.clear();
		selectedControls.clear();
		currentMouseClickTarget = null;
	}

	@Override
	protected Control doFindInputItem(Object element) {
		return null;
	}

	@Override
	protected Control doFindItem(Object element) {
		// Items not added through add give null.
		return controlMap.get(element);
	}

	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		// Required by abstract method.
	}

	@Override
	protected void internalRefresh(Object element) {
		// Re-lays out the grid, which also applies any numColumns set by the resize listener.
		grid.layout();
	}

	@Override
	public void reveal(Object element) {
	}

	@Override
	protected List<ItemModelType> getSelectionFromWidget() {
		ArrayList<ItemModelType> selection = new ArrayList<ItemModelType>();
		for (ItemControlType control : selectedControls) {
			selection.add((ItemModelType) control.getData());
		}
		return selection;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setSelectionToWidget(List list, boolean reveal) {
		// Elements with no control are skipped, and the reveal flag is ignored.
		selectedControls.clear();
		for (Object o : list) {
			ItemModelType item = (ItemModelType) o;
			ItemControlType control = controlMap.get(item);
			if (control != null) {
				selectedControls.add(control);
			}
		}
		updateSelection();
	}


	/**
	 * Repaints every item, since any of them may have gained or lost selection, then passes the
	 * selected items to the base class, which notifies selection listeners.
	 */
	private void updateSelection() {
		for (ItemControlType control : controlMap.values()) {
			updateItemFeedback(control);
		}
		
		List<Object> selectedModelElements = new ArrayList<Object>(selectedControls.size());
		for (ItemControlType selectedControl : selectedControls) {
			selectedModelElements.add(selectedControl.getData());
		}
		super.updateSelection(new StructuredSelection(selectedModelElements));
	}

	@Override
	public Composite getControl() {
		return grid;
	}

	
	private void updateItemFeedback(ItemControlType control) {
		boolean selected = selectedControls.contains(control);
		boolean active = control == currentMouseClickTarget;
		boolean mouseOver = control  == currentMouseOverTarget;

		// A DefaultListItemFeedback is created on first use when none has been set.
		if (itemFeedback == null) {
			itemFeedback = new DefaultListItemFeedback();
		}
		itemFeedback.applyStyle(control, mouseOver, selected, active);
	}

	
	
	public void setItemFeedback(IControlFeedback<? super ItemControlType> itemFeedback) {
		this.itemFeedback = itemFeedback;
	}


	public IControlFeedback<? super ItemControlType> getItemFeedback() {
		return itemFeedback;
	}


	private final class GridControlListener implements ControlListener {
		private final GridLayout layout;

		private GridControlListener(GridLayout layout) {
			this.layout = layout;
		}

		@Override
		public void controlResized(ControlEvent e) {
			layout.numColumns = calculateNumColumns();
		}

		@Override
		public void controlMoved(ControlEvent e) {
			
		}
	}

	private final class BackgroundMouseListener implements MouseListener {
		@Override
		public void mouseUp(MouseEvent e) {
			// A click on empty grid space clears the selection unless a selection is required.
			if (!requiresSelection) {
				selectedControls.clear();
				updateSelection();
			}
		}

		@Override
		public void mouseDown(MouseEvent e) {
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
		}
	}

	private class ItemMouseListener implements MouseListener, MouseTrackListener {

		@Override
		public void mouseEnter(MouseEvent e) {
			ItemControlType control = getWidget(e);
			currentMouseOverTarget = control;
			updateItemFeedback(control);
		}

		@Override
		public void mouseExit(MouseEvent e) {
			ItemControlType control = getWidget(e);
			currentMouseOverTarget = null;
			updateItemFeedback(control);
		}

		@Override
		public void mouseHover(MouseEvent e) {
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			System.out.println(e);
		}

		@Override
		public void mouseDown(MouseEvent e) {
			ItemControlType control = getWidget(e);
			currentMouseClickTarget = control;
			updateItemFeedback(control);
		}

		@Override
		public void mouseUp(MouseEvent e) {
			// The selection changes only if the button is released inside the pressed item, so
			// dragging off cancels the click. A plain click, or any click without SWT.MULTI, makes
			// the item the only selection; Ctrl or Command toggles it.
			ItemControlType control = getWidget(e);
			currentMouseClickTarget = null;
			Rectangle bounds = control.getBounds();
			// Element bounds should be relative.
			bounds.x = 0;
			bounds.y = 0;
			Point releasePoint = control.toControl(((Control) e.widget).toDisplay(e.x, e.y));
			if (bounds.contains(releasePoint)) {
				if (multiSelectEnabled) {
					if ((e.stateMask & SWT.CONTROL) != 0 || (e.stateMask & SWT.COMMAND) != 0) {
						if (selectedControls.contains(control)) {
							// With requiresSelection, the last selected item cannot be toggled
							// off.
							if (!requiresSelection || selectedControls.size() > 1) {
								selectedControls.remove(control);
							}
						} else {
							selectedControls.add(control);
						}
					} else {
						selectedControls.clear();
						selectedControls.add(control);
					}
				} else {
					selectedControls.clear();
					selectedControls.add(control);
				}
			}

			// Runs even after a release outside the item, so the cleared click state is repainted.
			updateSelection();
		}

		@SuppressWarnings("unchecked")
		private ItemControlType getWidget(TypedEvent e) {
			Widget widget = e.widget;
			Collection<ItemControlType> itemControls = controlMap.values();
			while (widget instanceof Control && !itemControls.contains(widget)) {
				widget = ((Control) widget).getParent();
			}
			return (ItemControlType) widget;
		}
		
	}
}
