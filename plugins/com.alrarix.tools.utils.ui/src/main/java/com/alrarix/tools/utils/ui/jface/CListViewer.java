package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.ui.controls.CList;

import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Structured viewer over a {@link CList}: one control per element, made by the item control
 * provider, in the order the comparator gives. Each item control holds its element as data.
 *
 * @param <ModelType> type of input struct element
 * @param <GroupType> type of input struct group element
 * @param <ItemControlType> type of item control
 * @param <GroupControlType> type of group control
 * @param <ActionControlType> type of action control
 */
public class CListViewer<ModelType, GroupType, ItemControlType extends Control, GroupControlType, ActionControlType> extends StructuredViewer {

	private final CList list;
	private IControlProvider<ModelType, ItemControlType> itemControlProvider;

	public CListViewer(Composite parent, int style, int contentStyle) {
		this(new CList(parent, style, contentStyle), true);
	}

	public CListViewer(CList list, boolean hook) {
		this.list = list;
		if (hook) {
			hookControl(list);
		}
	}

	public void setItemControlProvider(IControlProvider<ModelType, ItemControlType> itemControlProvider) {
		this.itemControlProvider = itemControlProvider;
	}

	@Override
	public CList getControl() {
		return list;
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		refresh();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void internalRefresh(Object element) {
		if (list.isDisposed()) {
			return;
		}
		list.removeAll();
		if (itemControlProvider != null && getInput() != null) {
			for (Object child : getSortedChildren(getRoot())) {
				ItemControlType item = itemControlProvider.createControl(list.getContent(), (ModelType) child);
				item.setData(child);
				list.itemAdded(item);
			}
		}
		list.getContent().layout(true);
		list.layout(true);
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		return equals(element, getRoot()) ? list : null;
	}

	@Override
	protected Widget doFindItem(Object element) {
		for (Control item : list.getItems()) {
			if (equals(element, item.getData())) {
				return item;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		if (item != list && itemControlProvider != null) {
			itemControlProvider.updateControl((ItemControlType) item, (ModelType) element);
		}
	}

	@Override
	public void reveal(Object element) {
	}

	@Override
	protected List<Object> getSelectionFromWidget() {
		return list.getSelection();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setSelectionToWidget(@SuppressWarnings("rawtypes") List l, boolean reveal) {
		list.setSelection(l);
	}
}
