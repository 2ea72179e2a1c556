package com.alrarix.tools.utils.ui.preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * A field editor for a list type preference. A dialog opens which prompts the user for items to be added to the list. The
 * editor allows to add, remove and edit entries within the table
 * 
 */
public abstract class UserListCheckedFieldEditor extends ItemSelectorEditor {
	private Button add;

	private Button remove;

	private Button edit;

	/**
	 * Creates a user list field editor.
	 */
	public UserListCheckedFieldEditor() {
	}

	/**
	 * Creates a user list field editor.
	 * 
	 * @param name
	 *            the name of the preference this field editor works on
	 * @param labelText
	 *            the label text of the field editor
	 * @param parent
	 *            the parent of the field editor's control
	 */
	public UserListCheckedFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	/**
	 * Button order is Add, Edit, the superclass buttons, then Remove. setEnabled and
	 * selectionChanged use these fields, so they must not run before this method.
	 */
	protected void createButtons(Composite box) {
		add = createPushButton(box, "&Add..."); 
		edit = createPushButton(box, "&Edit..."); 
		super.createButtons(box);
		remove = createPushButton(box, "&Remove"); 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditor#setEnabled(boolean,Composite)
	 */
	public void setEnabled(boolean enabled) {
		add.setEnabled(enabled);
		remove.setEnabled(enabled);
		edit.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	public void createSelectionListener() {
		selectionListener = new ItemSelectiorEditorSelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// The superclass handles its own buttons first. The rest are told apart by widget
				// identity.
				super.widgetSelected(event);
				Widget widget = event.widget;
				if (widget == add) {
					addPressed();
				} else if (widget == edit) {
					editPressed();
				} else if (widget == remove) {
					removePressed();
				}
			}
		};
	}

	/**
	 * Invoked when the user has pressed the remove button; removes the selected items.
	 */
	protected void removePressed() {
		// The list is captured before any change, so the event carries both the before and after
		// values.
		String old = createList();
		IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
		for (String name : (List<String>) selection.toList()) {
			((CheckboxTableViewer)getViewer()).remove(name);
			setPresentsDefaultValue(false);
		}
		// With an empty selection nothing is removed, but an event still fires with equal old and
		// new values.
		selectionChanged();
		fireValueChanged(VALUE, old, createList());
	}

	/**
	 * Invoked when the user has pressed the add button and needs to add items
	 */
	protected void addPressed() {
		Object[] addValue = addValues();
		// null means the dialog was cancelled. Nothing changes and no event fires.
		if (addValue == null) {
			return;
		}
		String old = createList();
		CheckboxTableViewer tv = (CheckboxTableViewer) getViewer();
		tv.add(addValue);
		// Added items become selected and checked. Example: 2 checked plus 3 added gives a
		// 5-element checked array.
		tv.setSelection(new StructuredSelection(addValue));
		Object[] checkedElements = tv.getCheckedElements();
		Object[] newChecked = new Object[checkedElements.length + addValue.length];
		System.arraycopy(checkedElements, 0, newChecked, 0, checkedElements.length);
		System.arraycopy(addValue, 0, newChecked, checkedElements.length, addValue.length);
		tv.setCheckedElements(newChecked);
		selectionChanged();
		setPresentsDefaultValue(false);
		fireValueChanged(VALUE, old, createList());
	}

	protected void editPressed() {
		IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
		// Only the first selected item is edited, and it is replaced at the table's selection
		// index.
		if (selection.isEmpty()) {
			return;
		}
		String old = createList();
		String item = (String) selection.getFirstElement();
		int pos = ((CheckboxTableViewer) getViewer()).getTable().getSelectionIndex();
		String newValue = editValue(item);
		// A null result keeps the item and fires no event.
		if (newValue == null) {
			return;
		}
		setPresentsDefaultValue(false);
		((CheckboxTableViewer) getViewer()).replace(newValue, pos);
		fireValueChanged(VALUE, old, createList());
	}

	/**
	 * Open a dialog that allows a modification of the selected string
	 * 
	 * @return the modified string, or <code>null</code> to keep the item unchanged
	 */
	protected abstract String editValue(String item);

	/**
	 * Open a dialog that allows a user to add string
	 * 
	 * @return the items to add, or <code>null</code> to add nothing
	 */
	protected abstract Object[] addValues();

	/**
	 * The user has selected a different item from the table; update enable/disable state of the remove and edit buttons.
	 */
	protected void selectionChanged() {
		super.selectionChanged();
		// Remove and Edit are only usable while something is selected.
		boolean enabled = !getViewer().getSelection().isEmpty();
		remove.setEnabled(enabled);
		edit.setEnabled(enabled);

	}

	public String[] getItems() {
		// Reads the stored preference, not unsaved table edits. Item order follows the map
		// returned by parseString.
		String string = getPreferenceStore().getString(getPreferenceName());
		Map<String, Boolean> map = parseString(string);
		String[] res = new String[map.size()];
		int i = 0;
		for (String name : map.keySet()) {
			res[i++] = name;
		}
		return res;
	}

	public String[] getEnabledItems() {
		String string = getPreferenceStore().getString(getPreferenceName());
		Map<String, Boolean> map = parseString(string);
		List<String> list = new ArrayList<String> ();
		for (String name : map.keySet()) {
			Boolean value = map.get(name);
			if (value) {
				list.add(name);
			}
		}
		return list.toArray(new String[list.size()]);
	}
}
