package com.alrarix.tools.utils.ui.controls;

import com.alrarix.tools.utils.IPropertyExtractor;
import com.alrarix.tools.utils.ToStringExtractor;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * A list-based combo box.
 * 
 * Extends CButton with a popup list of items, giving a very configurable combo widget.
 * 
 */
public class CListCombo extends CButton {
	/**
	 * Events that cause the selection list to disappear
	 */
	private static int[] POPUP_ACTIVE_EVENTS = { SWT.KeyUp, SWT.FocusOut };

	/**
	 * Popup shell that contains the CList.
	 */
	private Shell popup;

	/**
	 * Whether the popup list is currently shown.
	 */
	private boolean isPopupActive;

	/**
	 * Selection list.
	 */
	private CList list;

	/**
	 * The item last picked in the list; it becomes the selected item once the
	 * selection completes.
	 */
	private Object lastSelectedItem;

	/**
	 * The item currently selected.
	 */
	private Object selectedItem;

	/**
	 * Label extractor. An extractor allows the text field of the CListCombo to
	 * use a custom string value to represent the currently selected item.
	 */
	private IPropertyExtractor<Object, String> labelExtractor;

	/**
	 * Icon extractor. An extractor allows the icon field of the CListCombo to
	 * use a custom icon to represent the currently selected item.
	 */
	private IPropertyExtractor<Object, Image> iconExtractor;

	/**
	 * Listener for the events required to determine if the popup list should be
	 * made invisible
	 */
	private Listener popupActiveListener;

	/**
	 * The minimum width of the list.
	 */
	private int minPopupWidth = 200;

	/**
	 * The maximum height of the list.
	 */
	private int maxPopupHeight = 400;

	/**
	 * The space in pixels between the list and the combo box.
	 */
	private int popupSpacing = 3;

	/**
	 * The last time the combo lost the focus must be used to determine if a
	 * mouse down on the CListCombo's button should close an already opened list
	 * mean the button was pressed to close the list or if it was pressed to
	 * reopen.
	 */
	private long lastLostFocus = 0;

	/**
	 * A toolbar that can be used to display actions below the list of items.
	 */
	private ToolBar toolbar;

	private List<IComboListener> comboListeners;

	/**
	 * 
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the style to be used for the CListCombo, as used by the
	 *            CButton class.
	 */
	public CListCombo(final Composite parent, int style) {
		// Two extra style bits are always added to whatever style the caller passes before CButton
		// sees it.
		super(parent, style | 4 | 8);
		// By default the label extractor returns the object's toString value
		labelExtractor = new ToStringExtractor();
		// The popup, list and toolbar are built here, so getList() and getToolBar() return
		// non-null from construction on; attachListeners() runs after so the listeners refer to an
		// existing popup.
		createPopup();
		attachListeners();
	}

	/**
	 * Sets a minium width in pixels for the selection list. By default the
	 * value is 200 pixels.
	 * 
	 * @param width
	 */
	public void setMinPopupWidth(int width) {
		// Read only when the list is shown, so a change does not resize a list that is already
		// open.
		minPopupWidth = width;
	}

	/**
	 * Sets a maximum height in pixels for the selection list. By default the
	 * value is 400 pixels.
	 * 
	 * @param height
	 */
	public void setMaxPopupHeight(int height) {
		maxPopupHeight = height;
	}

	/**
	 * Get the CList used for selection of the CListCombo's values.
	 * 
	 * @return the CList used for selection
	 */
	public CList getList() {
		return list;
	}

	/**
	 * Set the extractor used to select the label of the objects added to the
	 * CList used for selection
	 * 
	 * @param labelExtractor
	 */
	public void setLabelExtractor(IPropertyExtractor<Object, String> labelExtractor) {
		// A null extractor leaves the current text untouched rather than clearing it.
		this.labelExtractor = labelExtractor;
		refreshSelectedItem();
	}

	/**
	 * Set the extractor used to select the icon (if any) of the objects added
	 * to the CList used for selection.
	 * 
	 * @param iconExtractor
	 */
	public void setIconExtractor(IPropertyExtractor<Object, Image> iconExtractor) {
		this.iconExtractor = iconExtractor;
		refreshSelectedItem();
	}

	/**
	 * Get whether the CList used for selection is active.
	 * 
	 * @return true if active (visible), false otherwise.
	 */
	public boolean getListVisible() {
		return isPopupActive;
	}

	/**
	 * Called when an item in the selection list is picked, before the
	 * selection completes. Remembers the picked item and closes the list.
	 * 
	 * @param e
	 */
	protected void preListSelectionChanged(SelectionEvent e) {
		// On a null or disposed item lastSelectedItem keeps its previous value, so the completion
		// step re-applies the earlier pick; the list closes either way.
		if (e.item != null && !e.item.isDisposed()) {
			lastSelectedItem = e.item.getData();
		} else {
			UtilsUIPlugin.log(new RuntimeException("Unable to determine selection, item is null or disposed. " + e));
		}
		setListVisible(false);
	}

	/**
	 * Called when the item in the selection list has changed due to the user
	 * completing an action.
	 * 
	 * @param e
	 */
	protected void listSelectionChanged(SelectionEvent e) {
		// Takes lastSelectedItem rather than reading e.item, so preListSelectionChanged must
		// already have run for this pick; a null item changes nothing and fires no Selection
		// event.
		if (e.item != null) {
			selectedItem = lastSelectedItem;
			refreshSelectedItem();
			notifyListeners(SWT.Selection, null);
		}
	}

	/**
	 * Get the current selection as an ISelection. If there is no selection an
	 * empty StructuredSelection is returned.
	 * 
	 * @return
	 */
	public ISelection getSelection() {
		// Never returns null; no selection gives an empty StructuredSelection.
		if (selectedItem != null) {
			return new StructuredSelection(selectedItem);
		} else {
			return new StructuredSelection();
		}
	}

	/**
	 * Set the current selection. If the ISelection is not an
	 * IStructuredSelection, nothing is done
	 * 
	 * @param selection
	 */
	public void setSelection(ISelection selection) {
		// Only the first element is kept, and an empty selection sets null; no SWT.Selection event
		// is sent for a programmatic change.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			selectedItem = ss.getFirstElement();
			refreshSelectedItem();
		}
	}

	/**
	 * Refresh the text and icon (if applicable) of the current selected item
	 */
	public void refreshSelectedItem() {
		// Extractors are called with null when nothing is selected, so they must accept null.
		if (labelExtractor != null) {
			setLeftText(labelExtractor.getValueFrom(selectedItem));
		}
		if (iconExtractor != null) {
			setImage(iconExtractor.getValueFrom(selectedItem));
		}
	}

	/**
	 * Show or hide the selection list.
	 * 
	 * @param visible
	 */
	synchronized protected void setListVisible(boolean visible) {
		// The early return keeps the display filters from being added or removed twice for one
		// open/close.
		if (visible == getListVisible()) {
			return;
		}
		if (visible) {
			Rectangle bounds = this.getBounds();
			// Maps the combo's bottom-left corner to display coordinates; e.g. a 20-pixel-high
			// combo at display (100, 50) places the popup at (100, 73) with the default spacing of
			// 3.
			Point dropPoint = popup.getDisplay().map(this, null, 0, bounds.height);
			popup.setLocation(dropPoint.x, dropPoint.y + popupSpacing);
			refreshPopupSize();
			setDropDownActive(true);
			// Starts nearly transparent; onAnimate raises the alpha as the DROPPED value grows.
			popup.setAlpha(1);
			popup.setVisible(true);
			isPopupActive = true;
			fireListShown();
			// Focus moves to the list before the filters are installed, so this focus change never
			// reaches popupActiveListener.
			list.setFocus();
			// Add a filter for events on the display to know when to close the
			// list
			for (int i = 0; i < POPUP_ACTIVE_EVENTS.length; i++) {
				getDisplay().addFilter(POPUP_ACTIVE_EVENTS[i], popupActiveListener);
			}
			// Resize the popup again. The first time the size is determined
			// resize can make it so we have to refresh it once again.
			refreshPopupSize();
		} else {
			// Hidden at once here; onAnimate also hides it when the DROPPED value falls to 0.
			popup.setVisible(false);
			// Remove the filters listening for events
			for (int i = 0; i < POPUP_ACTIVE_EVENTS.length; i++) {
				getDisplay().removeFilter(POPUP_ACTIVE_EVENTS[i], popupActiveListener);
			}
			setDropDownActive(false);
			isPopupActive = false;
			fireListHidden();
		}

	}

	private void refreshPopupSize() {
		GridData tlbLayoutData = (GridData) toolbar.getParent().getLayoutData();
		// A height hint of 0 collapses the toolbar row when the toolbar has no items; -1
		// (SWT.DEFAULT) lets it take its preferred height.
		tlbLayoutData.heightHint = toolbar.getItemCount() == 0 ? 0 : -1;
		Point size = popup.computeSize(-1, -1);
		// E.g. content preferring 150x600 gives a popup of 200x400 with the default limits.
		size.x = Math.max(size.x, minPopupWidth);
		size.y = Math.min(size.y, maxPopupHeight);
		popup.setSize(size);
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// A click only opens or closes the list; Selection is sent when an item is picked.
		getState().set(ACTIVE, false);
	}

	@Override
	protected void onAnimate() {
		if (!popup.isDisposed()) {
			float value = this.getState().getValue(DROPPED);
			if (value > 0) {
				// On Linux the popup becomes fully opaque at once instead of following the DROPPED
				// value.
				if (Platform.getOS().equals("linux")) {
					popup.setAlpha(255);
				} else {
					popup.setAlpha((int) (255 * value));
				}
			} else {
				if (popup.isVisible()) {
					popup.setVisible(false);
				}
			}
		}
	}

	/**
	 * Adds a IComboListener that will be notified of certain events
	 * 
	 * @param listener
	 */
	public void addComboListener(IComboListener listener) {
		// The list exists only while at least one listener is registered; removing the last one
		// sets it back to null.
		if (comboListeners == null) {
			comboListeners = new ArrayList<IComboListener>();
		}
		comboListeners.add(listener);
	}

	/**
	 * Remove a IComboListener that will be notified of certain events.
	 * 
	 * @param listener
	 */
	public void removeComboListener(IComboListener listener) {
		if (comboListeners != null) {
			comboListeners.remove(listener);
			if (comboListeners.isEmpty()) {
				comboListeners = null;
			}
		}
	}

	protected void fireListShown() {
		if (comboListeners == null) {
			return;
		}
		for (final IComboListener l : comboListeners) {
			// Each listener's exception is logged so the remaining listeners are still called.
			try {
				l.listShown();
			} catch (Exception e) {
				UtilsUIPlugin.log(e);
			}
		}
	}

	protected void fireListHidden() {
		if (comboListeners == null) {
			return;
		}
		for (final IComboListener l : comboListeners) {
			try {
				l.listHidden();
			} catch (Exception e) {
				UtilsUIPlugin.log(e);
			}
		}
	}
	
	/**
	 * Returns the SWT toolbar that is attached to the CListCombo's list
	 * 
	 * @return
	 */
	public ToolBar getToolBar() {
		return toolbar;
	}

	private void createPopup() {
		Display display = getDisplay();
		// A separate top-level shell, so it is positioned in display coordinates rather than
		// relative to the combo.
		popup = new Shell(display, SWT.ON_TOP | SWT.TOOL);
		// Being top-level, the popup (with its list and toolbar) is not disposed with the combo, so
		// it goes here, along with the display filters of a list left open.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				for (int i = 0; i < POPUP_ACTIVE_EVENTS.length; i++) {
					e.display.removeFilter(POPUP_ACTIVE_EVENTS[i], popupActiveListener);
				}
				popup.dispose();
			}
		});
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		popup.setLayout(layout);
		isPopupActive = false;

		int listStyle = SWT.V_SCROLL;
		int groupingStyle = 262144;
		list = new CList(popup, listStyle, groupingStyle);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// listSelectionChanged uses the item recorded here, so the pre-selection notification has
		// to come before the selection one; both ignore events once the combo is disposed.
		list.addPreSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (!isDisposed()) {
					preListSelectionChanged(e);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		list.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (!isDisposed()) {
					listSelectionChanged(e);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// refreshPopupSize casts this wrapper's layout data to GridData, so it must stay a
		// GridData and the toolbar must stay its direct child.
		Composite toolbarWrapper = new Composite(popup, SWT.NONE);
		toolbarWrapper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		FillLayout toolbarWrapperLayout = new FillLayout();
		toolbarWrapperLayout.marginWidth = 2;
		toolbarWrapperLayout.marginHeight = 2;
		toolbarWrapper.setLayout(toolbarWrapperLayout);
		
		toolbar = new ToolBar(toolbarWrapper,SWT.HORIZONTAL);
	}

	private void attachListeners() {
		addMouseListener(new MouseListener() {
			private boolean ignoreSelection = false;

			// A click toggles the list, except the click that just closed it through focus loss.
			public void mouseUp(MouseEvent e) {
				if (ignoreSelection) {
					ignoreSelection = false;
					return;
				}
				CListCombo.this.setListVisible(!getListVisible());
			}

			public void mouseDown(MouseEvent e) {
				// A click right after the list lost focus has already closed it;
				// don't reopen it on mouse up
				if ((System.currentTimeMillis() - lastLostFocus < 100)) {
					ignoreSelection = true;
				}
			}

			public void mouseDoubleClick(MouseEvent e) {
				// ignore
			}
		});

		popupActiveListener = new Listener() {
			public void handleEvent(Event e) {
				// CLOSE list because ESCAPE was pressed
				if (e.type == SWT.KeyUp && e.keyCode == SWT.ESC) {
					setListVisible(false);
					return;
				} else if (e.type == SWT.FocusOut) {
					// Closes only when the display's focus control belongs to the popup shell;
					// lastLostFocus is stamped first so the mouse listener can recognise the click
					// that caused the close.
					if (getDisplay().getFocusControl().getShell() == popup) {
						lastLostFocus = System.currentTimeMillis();
						setListVisible(false);
					}
				}
			}
		};
	}

}
