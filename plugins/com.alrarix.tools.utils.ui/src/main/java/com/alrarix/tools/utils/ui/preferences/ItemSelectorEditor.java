package com.alrarix.tools.utils.ui.preferences;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * A checkable list of items that can be reordered with Up and Down, stored as one preference
 * string such as "a=true,b=false" joined by getListSeparator().
 */
public class ItemSelectorEditor extends FieldEditor {

	private CheckboxTableViewer tableViewer;
	private Composite buttonBox;
	private Button upButton;
	private Button downButton;

	protected SelectionListener selectionListener;

	private Composite listParent;

	/**
	 * Create field editor.
	 */
	protected ItemSelectorEditor() {
	}

	/**
	 * Creates an item selector field editor: a checkable list of items
	 * that can be reordered with the Up and Down buttons.
	 */
	public ItemSelectorEditor(String name, String labelText,
			Composite parent) {
		// init must run before createControl, because filling the grid reads the label text and
		// preference name.
		init(name, labelText);
		createControl(parent);
	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	protected void adjustForNumColumns(int numColumns) {
		// A label control exists only for non-empty label text; it sits on its own row, and the
		// list leaves the last column to the button box.
		Control control = getLabelControl();
		if (control != null) {
			((GridData) control.getLayoutData()).horizontalSpan = numColumns;
			((GridData) getListControl().getLayoutData()).horizontalSpan = numColumns - 1;
		} else {
			((GridData) getListControl().getLayoutData()).horizontalSpan = numColumns - 1;
		}

	}

	/**
	 * Creates the Up and Down buttons in the given parent.
	 * 
	 * @param box the parent control
	 */
	protected void createButtons(Composite box) {
		upButton = createPushButton(box, "&Up");//$NON-NLS-1$
		downButton = createPushButton(box, "&Down");//$NON-NLS-1$
	}

	/**
	 * Creates an SWT button in the given parent
	 * with the given label
	 * 
	 * @param parent the parent composite
	 * @param key the label to place inside the button
	 * @return a new <code>Button</code> object
	 */
	protected Button createPushButton(Composite parent, String key) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(key);
		button.setFont(parent.getFont());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		int widthHint = convertHorizontalDLUsToPixels(button,
				IDialogConstants.BUTTON_WIDTH);
		data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT,
				SWT.DEFAULT, true).x);
		button.setLayoutData(data);
		button.addSelectionListener(getSelectionListener());
		return button;
	}

	/**
	 * List selection changes only refresh the Up and Down enablement; the button identities pick
	 * the move direction.
	 */
	class ItemSelectiorEditorSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent event) {
			Widget widget = event.widget;
			if (widget == upButton) {
				upPressed();
			} else if (widget == downButton) {
                downPressed();
			} else if (widget == getListControl()) {
				selectionChanged();
			}
		}
	}

	public void createSelectionListener() {
		selectionListener = new ItemSelectiorEditorSelectionListener();
	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		doFillLabelIntoGrid(parent, numColumns);
		doFillBoxIntoGrid(parent, numColumns);
	}

	/**
	 * Places the label, if any, on its own row spanning all columns.
	 */
	protected void doFillLabelIntoGrid(Composite parent, int numColumns) {
		String text = getLabelText();
		if (text != null && text.length() > 0) {
			Control control = getLabelControl(parent);
			GridData gd = new GridData();
			gd.horizontalSpan = numColumns;
			control.setLayoutData(gd);
		}
	}

	/**
	 * Places the list and the button box into the grid.
	 */
	protected void doFillBoxIntoGrid(Composite parent, int numColumns) {
		Control list = createListControl(parent);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = GridData.FILL;
		// The last column is left for the button box.
		gd.horizontalSpan = numColumns - 1;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		list.setLayoutData(gd);

		// getButtonBoxControl calls selectionChanged, which reads the table, so the list must be
		// created before the button box.
		buttonBox = getButtonBoxControl(parent);
		gd = new GridData();
		gd.verticalAlignment = GridData.BEGINNING;
		buttonBox.setLayoutData(gd);

	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	protected void doLoad() {
		if (getListControl() != null) {
			String preferenceValue= getPreferenceStore().getString(getPreferenceName());
			setTableData(parseString(preferenceValue));
		}
	}

	/**
	 * Returns this field editor's list control.
	 *
	 */
	Control getListControl() {
		if (tableViewer == null) {
			return null;
		}
		return tableViewer.getControl();
	}

	private void setTableData( Map map) {
		// The parsed map is kept on the viewer so that createList can pass it to getElementValue,
		// letting subclasses keep per-item values that the check box does not hold.
		tableViewer.setData("map", map);
		int count = tableViewer.getTable().getItemCount();
		// items shift up after each removal, so always remove the first one
		for( int i = 0; i < count; i++)
			tableViewer.remove( tableViewer.getElementAt(0));
		// LinkedHashMap keys come back in stored order, so the table shows the saved order; empty
		// names are skipped.
		Iterator iter = map.keySet().iterator();
		while( iter.hasNext())
		{
			String element=(String)iter.next();
			try{
				if( element != null && element.length() > 0){
					tableViewer.add( element);
					boolean checked = isChecked( map, element);
					tableViewer.setChecked( element, checked);
				} 
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
	}

	/**
	 * Values must be Boolean here; a missing key throws.
	 */
	protected boolean isChecked( Map map, String element) {
		Object object = map.get( element);
		return ((Boolean)object).booleanValue();
	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	protected void doLoadDefault() {
		if (getListControl() != null) {
			tableViewer.refresh();
			String preferenceValue = getPreferenceStore().getDefaultString( getPreferenceName());
			setTableData(parseString(preferenceValue));
		}
	}

	protected void doStore() {
		String list = createList();
		if (list != null)
			getPreferenceStore().setValue(getPreferenceName(), list);
	}

	/**
	 * Moves the currently selected item down.
	 */
	private void downPressed() {
		// The old value is captured before the move so listeners get both the old and the new
		// string.
		String old = createList();
		swap(false);
		fireValueChanged(VALUE, old, createList());
	}

	public Composite getButtonBoxControl(Composite parent) {
		if (buttonBox == null) {
			buttonBox = new Composite(parent, SWT.NULL);
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			buttonBox.setLayout(layout);
			createButtons(buttonBox);
			buttonBox.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					upButton = null;
					downButton = null;
					buttonBox = null;
				}
			});

		} else {
			checkParent(buttonBox, parent);
		}

		selectionChanged();
		return buttonBox;
	}

	/**
	 * Creates the list control and adds it to the given parent.
	 *
	 * @param parent the parent control
	 * @return the new list control
	 */
	public Table createListControl(Composite parent) {
		// The existing table is reused; checkParent asserts that it is requested for the same
		// parent.
		Table table= (Table)getListControl();
		if (table == null) {
			listParent=parent;
			tableViewer= CheckboxTableViewer.newCheckList(parent, SWT.BORDER
					| SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
			table= tableViewer.getTable();

			table.setFont(parent.getFont());
			table.addSelectionListener(getSelectionListener());
		} else {
			checkParent(table, parent);
		}
		return table;
	}

	public StructuredViewer getViewer() {
		return tableViewer;
	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	public int getNumberOfControls() {
		// The two controls are the list and the button box; the label takes its own row.
		return 2;
	}

	private SelectionListener getSelectionListener() {
		if (selectionListener == null)
			createSelectionListener();
		return selectionListener;
	}

	/**
	 * Returns the shell of the buttons, or <code>null</code> if they are not created.
	 */
	protected Shell getShell() {
		if (upButton == null)
			return null;
		return upButton.getShell();
	}

	protected Map parseString(String stringList) {
		return parseString(stringList, getListSeparator());
	}

	/**
	 * "\\Q" quotes the separator so regex characters match literally. lastIndexOf lets names
	 * contain '='. Any value other than exactly "false", or no '=' at all, means checked. For
	 * example, "a=false,b,c=x=1" gives {a=false, b=true, c=x=true}. Empty entries are skipped, and
	 * a repeated name keeps its first position with the last value.
	 */
	public static Map parseString(String stringList, String sep) {
		LinkedHashMap data = new LinkedHashMap();
		String[] arr = stringList.split( "\\Q" + sep);
		for( int i = 0; i < arr.length; i++) {
			String pair = arr[i];
			if( pair.length() == 0)
				continue;
			int k = pair.lastIndexOf( '=');
			if( k >= 0) {
				String end = pair.substring( k + 1); 
				Boolean value = Boolean.valueOf( !end.equals("false"));
				data.put( pair.substring( 0, k), value);
			}
			else
			{
				Boolean value = Boolean.TRUE;
				data.put( pair, value);
			}
		}
		return data;
	}

	public String getListSeparator() {
        return ",";
    }

	/**
	 * Selects the buttons apropriate for the current selection state of
	 * the table.
	 */
	protected void selectionChanged() {
		Table table = tableViewer.getTable();

		int index = table.getSelectionCount() == 1 ? table.getSelectionIndex() : -1;
		int size = table.getItemCount();

		// index is -1 unless exactly one item is selected, so both buttons are disabled then; Up
		// needs an item above and Down an item below.
		upButton.setEnabled(size > 1 && index > 0);
		downButton.setEnabled(size > 1 && index >= 0 && index < size - 1);
	}

	/**
	 * Sets the focus to the list control.
	 */
	public void setFocus() {
		if (getListControl() != null) {
			getListControl().setFocus();
		}
	}

	/**
	 * Moves the currently selected item up or down.
	 *
	 * @param up <code>true</code> if the item should move up, 
	 *  and <code>false</code> if it should move down
	 */
	private void swap(boolean up) {
		// Without this, FieldEditor.store() would reset to the default instead of calling doStore.
		setPresentsDefaultValue(false);
		IStructuredSelection selection= (IStructuredSelection)tableViewer.getSelection();
		// Exactly one item must be selected, or Assert throws.
		Assert.isTrue(selection.size() == 1);
		int index= tableViewer.getTable().getSelectionIndex();
		String item= (String)selection.getFirstElement();
		// The check state is read before removal, because removing the item discards it; it is
		// restored after insert.
		boolean checked= tableViewer.getChecked(item);

		// Button enablement keeps target within 0..size-1.
		int target= up ? index - 1 : index + 1;

		if (index >= 0) {
			tableViewer.remove(item);
			tableViewer.insert(item, target);
			tableViewer.setChecked(item, checked);
			tableViewer.setSelection(selection);
		}
		selectionChanged();
	}

	/**
	 * Moves the currently selected item up.
	 */
	private void upPressed() {
		String old= createList();
		swap(true);
		fireValueChanged(VALUE, old, createList());
	}

	/**
	 * Enables or disables the field editor.
	 *
	 * @param enabled <code>true</code> if the field editor should be enabled,
	 *   and <code>false</code> if it should be disabled
	 */
	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
		createListControl(parent).setEnabled(enabled);
		upButton.setEnabled(enabled);
		downButton.setEnabled(enabled);
	}

	protected String createList() {
		// After the table is disposed, an empty string is returned so no widget is touched.
		if( tableViewer.getTable().isDisposed())
			return "";
		StringBuffer buf= new StringBuffer();
		int size= tableViewer.getTable().getItemCount();
		Map map = (Map) getViewer().getData("map");
		for (int i= 0; i < size; i++) {
			String element= (String)tableViewer.getElementAt(i);
			buf.append( element);
			buf.append("=");
			boolean checked= tableViewer.getChecked(element);
			String value = getElementValue(map, element, checked);
			buf.append( value);
			// The separator goes only between entries, never after the last one.
			if (i + 1 < size)
				buf.append(getListSeparator());
		}
		return buf.toString();
	}

	/**
	 * The base class ignores the map and writes only the check state.
	 */
	protected String getElementValue(Map map, String element, boolean checked) {
		return String.valueOf(checked);
	}

	protected void createControl(Composite parent) {
		// The parent must already have a GridLayout; otherwise the cast or the field access fails.
		GridLayout ly = (GridLayout)parent.getLayout();
		int numColumns = ly.numColumns;
		doFillIntoGrid(parent, numColumns);
		selectionChanged();
	}

	public void setEnabled(boolean b) {
		// listParent is set only when the list is created.
		setEnabled(b, listParent);
	}
	
}
