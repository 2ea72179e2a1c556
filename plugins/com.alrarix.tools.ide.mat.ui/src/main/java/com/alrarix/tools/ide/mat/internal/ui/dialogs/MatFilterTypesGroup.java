/*
 * Shows a check-box table of memory event kinds and keeps the "trace_kind" entry of a shared
 * values map in step with it. When the group is built, a row is checked if its kind code is in the
 * stored int array, or every row is checked when no array is stored. Checking or unchecking a row,
 * or pressing Select All or Deselect All, collects the checked codes, stores them or removes the
 * key, then refreshes the header label of the grandparent ExpandableComposite and the enablement
 * of both buttons. All-checked and none-checked both mean no filter, so in either case the key is
 * removed.
 */
package com.alrarix.tools.ide.mat.internal.ui.dialogs;

import com.alrarix.tools.ide.mat.core.model.IMElement;

import java.util.Map;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class MatFilterTypesGroup extends Composite {

	private Map<String, Object>valuesMap;

	private IMElement melement;
	
	private Table fTable;

	class TableTypes
	{
		Integer type;
		String typeString;
		String typeDescription;
		TableTypes(Integer type, String typeString, String typeDescription)
		{
			this.type=type;
			this.typeString=typeString;
			this.typeDescription=typeDescription;
		}
	}
	
	/**
	 * Rows appear in this order, not in code order; each row keeps its code as item data, which
	 * getCheckedTypes reads back, so a code and its labels must stay together in one entry.
	 */
	TableTypes[] tableTypes = new TableTypes[]
	 {
		new TableTypes(new Integer(1), "malloc", "memory allocation"),
		new TableTypes(new Integer(2), "calloc", "memory allocation (zeroed)"),
		new TableTypes(new Integer(4), "realloc-alloc", "memory allocation (during reallocation)"),
		new TableTypes(new Integer(5), "realloc-free", "memory deallocation (during reallocation)"),
		new TableTypes(new Integer(3), "free", "memory deallocation"),
		new TableTypes(new Integer(7), "new", "memory allocation (using operator new)"),
		new TableTypes(new Integer(8), "delete", "memory deallocation (using operator delete)")
	};

	private Button selectAll;
	private Button deselectAll;

	
	/**
	 * The map is held by reference and changed in place by setTypes, so the caller sees every
	 * change with no separate save step; updateButtonsEnablement runs last because it needs both
	 * the table and the buttons.
	 */
	public MatFilterTypesGroup(Composite parent, int style, Map map, IMElement melement) {
		super(parent, style);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		this.valuesMap=map;
		this.melement = melement;

		Group group = new Group(this, SWT.NONE);
		GridLayout groupLayout = new GridLayout ();
		group.setLayout(groupLayout);
		Control kindGroup = createKindGroup(group);
		kindGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Control selectButtons = createSelectButtons(group);
		selectButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		updateFilterLabel();
		updateButtonsEnablement();
	}

	private Control createSelectButtons(Composite parent) {
		Composite buts = new Composite(parent, SWT.NONE);
		buts.setLayout(new GridLayout(2, false));

		selectAll = new Button(buts, SWT.PUSH);
		selectAll.setText("Select All");
		selectAll.addSelectionListener(new SelectionAdapter() {
				
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = fTable.getItems();
				for (TableItem tableItem : items) {
					tableItem.setChecked(true);
				}
				// With every row checked, getCheckedTypes returns null, so this removes
				// "trace_kind" rather than storing all codes.
				setTypes(getCheckedTypes());
				updateFilterLabel();
				updateButtonsEnablement();
			}
		});

		deselectAll = new Button(buts, SWT.PUSH);
		deselectAll.setText("Deselect All");
		deselectAll.addSelectionListener(new SelectionAdapter() {
				
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = fTable.getItems();
				for (TableItem tableItem : items) {
					tableItem.setChecked(false);
				}
				setTypes(getCheckedTypes());
				updateFilterLabel();
				updateButtonsEnablement();
			}
		});
		return buts;
	}

	public IMElement getMElement() {
		return melement;
	}

	
	private Control createKindGroup(Composite group) {
		Label label = new Label(group, SWT.NONE);
		label.setText("Show memory events of type:");
		label.setFont(group.getFont());
		
		// SWT.CHECK gives each row a check box; its toggles arrive as Selection events whose
		// detail is SWT.CHECK.
		fTable = new Table(group,SWT.MULTI|SWT.V_SCROLL|SWT.FULL_SELECTION|SWT.H_SCROLL|SWT.BORDER|SWT.CHECK);
		fTable.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{ 
				// Clicking a row's text also fires Selection; only a check toggle changes the
				// filter.
				if (event.detail == SWT.CHECK) {
					setTypes(getCheckedTypes());
					updateFilterLabel();
					updateButtonsEnablement();
				}
			}
		});		  
		fTable.setLinesVisible(true);
		fTable.setHeaderVisible(true);

		TableLayout tableLayout = new TableLayout();
		fTable.setLayout(tableLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		fTable.setLayoutData(gridData);
		// TableLayout matches column data to columns by index, giving Type 150 and Description 224
		// pixels, both resizable.
		tableLayout.addColumnData(new ColumnPixelData(150, true));
		TableColumn column = new TableColumn(fTable, SWT.NONE,0);
		column.setText("Type");
		tableLayout.addColumnData(new ColumnPixelData(224, true));
		column = new TableColumn(fTable, SWT.NONE,1);
		column.setText("Description");
		fillTableTypes(fTable);
		
		return group;
	}
	
	protected void updateButtonsEnablement()
	{
		int checked=0;
		TableItem[] items = fTable.getItems();
		for (TableItem tableItem : items) {
			if (tableItem.getChecked())
				checked++;
		}
		// With 7 rows and 3 checked, both buttons are enabled; with all 7 checked, only Deselect
		// All is.
		selectAll.setEnabled(checked!=items.length);
		deselectAll.setEnabled(checked!=0);
	}
	
	private void fillTableTypes(Table table)
	{
		for (int i=0; i<tableTypes.length; i++)
		{
			TableItem item = new TableItem(table, SWT.NONE);
			Integer type = tableTypes[i].type;
			item.setChecked(isTypeChecked(type));
			item.setText (new String [] {tableTypes[i].typeString, tableTypes[i].typeDescription});
			item.setData(type);
		}
	}

	/**
	 * Returns null when the key is absent or holds anything other than an int array, which callers
	 * treat as no filter.
	 */
	protected int[] getTypes() {
		Object value = valuesMap.get("trace_kind");
		if (value instanceof int[]) {
			return (int[])value;
		}
		return null;
	}

	protected void setTypes(int[] types) {
		if (types != null)
			valuesMap.put("trace_kind", types);
		else
			valuesMap.remove("trace_kind");
	}

	public int[] getCheckedTypes() {
		TableItem[] children = fTable.getItems();
		// The array grows by one slot for each checked row, in table order; with malloc and free
		// checked it ends as [1,3].
		int [] array = new int [0];
		for (int i=0; i<children.length; i++) {
			TableItem item = children[i];
			if (item.getChecked())
			{
				int[] newArray = new int[array.length + 1];
				System.arraycopy(array, 0, newArray, 0, array.length);
				newArray[array.length] = ((Integer)item.getData()).intValue(); 
				array=newArray;
			}
		}
		// all or nothing checked means no type filter
		if (array.length==children.length || array.length==0) return null;
		return array;
	}

	private boolean isTypeChecked(int type) {
		int[] types = getTypes();

		// With no stored filter every kind is shown, so every row starts checked.
		if (types==null) return true;
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the header text from the stored codes in stored order, so [1,3] gives
	 * "[malloc,free]"; codes of zero or less are skipped, and null is returned when there is no
	 * filter.
	 */
	protected String getTypesFilterLabel() {
		int types[] = getTypes();
		if (types!=null && types.length != 0) {
			String text="";
			for (int i = 0; i < types.length; i++) {
				int typeValue = types[i];
				if (typeValue > 0)
				{
					if (i!=0)
					{
						text += ",";
					}
					for (int j=0; j<tableTypes.length; j++)
					{
						// The Integer field is unboxed here, so this compares numbers, not object
						// identity.
						if (tableTypes[j].type==typeValue)
						{
							text+=tableTypes[j].typeString;
							break;
						}
					}

				}
			}
			return "["+text+"]";
		}
		return null;
	}
	
	protected void updateFilterLabel() {
		// The label lives on the grandparent; when it is not an ExpandableComposite, nothing is
		// updated.
		Composite parentPanel = getParent().getParent();
		if (parentPanel instanceof ExpandableComposite) {
			ExpandableComposite exComp = (ExpandableComposite) parentPanel;
			MatFilterComposite.updateFilterLabel(getTypesFilterLabel(), exComp);
		}
	}
}
