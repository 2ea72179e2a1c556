/*
 * Adapts a CListCombo control to the JFace viewer API. The inherited viewer logic fills the
 * combo's embedded list, while the combo itself is exposed as the viewer's control and holds the
 * selection. Two inner extractor adapters bridge the label provider to the combo by reading text
 * and image from the current provider on each call. A selection is written to both the combo and
 * the parent list, and listeners are notified directly when the selected element has no list item.
 * Popup show and hide events from the combo toggle the parent's visibility, and item updates and
 * refreshes first redraw the combo's selected-item display.
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.IPropertyExtractor;
import com.alrarix.tools.utils.ui.controls.CListCombo;
import com.alrarix.tools.utils.ui.controls.IComboListener;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Variant of {@link CListViewer} backed by a {@link CListCombo}
 * {@link Control}.
 *
 * @param <ModelType> type of input struct element
 * @param <GroupType> type of input struct group element
 * @param <ItemControlType> type of item control
 * @param <GroupControlType> type of group control 
 * @param <ActionControlType> type of action control 
 */
public class CListComboViewer<ModelType, GroupType, ItemControlType extends Control, GroupControlType extends Control, ActionControlType extends Control> 
extends CListViewer<ModelType, GroupType, ItemControlType, GroupControlType, ActionControlType>
implements IComboListener {

	private CListCombo combo;


// *******************************
// ** Construction / Operation
// *******************************

	public CListComboViewer(Composite parent, int style) {
		// The combo field is only assigned inside the delegated constructor, so the padding call
		// has to come after this().
		this(new CListCombo(parent, style));
		// bit hackish...
		combo.setHorizontalPadding(8);
	}

	public CListComboViewer(CListCombo combo) {
		// The parent viewer works on the combo's embedded list rather than the combo, and the
		// combo field is still null until super returns.
		super(combo.getList(), false);
		this.combo = combo;
		this.combo.setCornerArcHeight(4);
		this.combo.setCornerArcWidth(4);
		this.combo.addComboListener(this);
		this.hookControl(this.combo);
	}
	@Override
	public CListCombo getControl() {
		return this.combo;
	}

	@Override
	public void setLabelProvider(IBaseLabelProvider labelProvider) {
		// Any other kind of provider is only logged and not passed to super, so the previous label
		// provider stays in effect.
		if (labelProvider instanceof ILabelProvider) {
			super.setLabelProvider(labelProvider);
			this.combo.setLabelExtractor(new LabelProviderTextAdapter());
			this.combo.setIconExtractor(new LabelProviderIconAdapter());
		}
		else {
			UtilsUIPlugin.error("Only subclasses of ILabelProvider are supported");
		}
	}


	public class LabelProviderTextAdapter implements IPropertyExtractor<Object, String> {
		@Override
		public String getValueFrom(Object object) {
			// The provider is looked up on every call, so a later setLabelProvider takes effect
			// without replacing this adapter.
			return ((ILabelProvider)getLabelProvider()).getText(object);
		}
	}

	public class LabelProviderIconAdapter implements IPropertyExtractor<Object, Image> {
		@Override
		public Image getValueFrom(Object object) {
			return ((ILabelProvider)getLabelProvider()).getImage(object);
		}
	}


	public void setMinPopupWidth(int mw) {
		this.combo.setMinPopupWidth(mw);
	}

	public void setMaxPopupHeight(int height) {
		this.combo.setMaxPopupHeight(height);		
	}

	@Override
	public ISelection getSelection() {
		return combo.getSelection();
	}
	@Override
	public void setSelection(ISelection selection, boolean reveal) {		
		this.combo.setSelection(selection);
		super.setSelection(selection, reveal);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection= (IStructuredSelection) selection;
			// When this is null, the parent list has no item for the element, so no selection
			// event comes from the list and one is fired by hand.
			Widget widget= this.findItem(structuredSelection.getFirstElement());
			// element not shown in the list: notify listeners directly
			if (widget==null) {
				this.fireSelectionChanged(new SelectionChangedEvent(this, this.combo.getSelection()));
			}
		} 
	}


	// *******************************
	// ** IComboListener
	// *******************************

	/**
	 * @see IComboListener#listShown() 
	 */
	@Override
	public void listShown() {
		// restore popup visibility
		super.setVisible(true);
	}

	/**
	 * @see IComboListener#listHidden() 
	 */
	@Override
	public void listHidden() {		
		// restore popup invisibility
		super.setVisible(false);
	}

	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		// This is an identity comparison: only the exact selected object, not an equal copy,
		// triggers a redraw of the combo's selected item.
		if(element == ((IStructuredSelection)this.combo.getSelection()).getFirstElement())
			this.combo.refreshSelectedItem();
		super.doUpdateItem(item, element, fullMap);
	}

	@Override
	public void update(Object element, String[] properties) {
		if(element == ((IStructuredSelection)this.combo.getSelection()).getFirstElement())
			this.combo.refreshSelectedItem();
		super.update(element, properties);
	}


	@Override
	protected void internalRefresh(Object element, boolean updateLabels) {
		// The selected item is redrawn on every refresh, whatever element is being refreshed.
		this.combo.refreshSelectedItem();
		super.internalRefresh(element, updateLabels);
	}


}
