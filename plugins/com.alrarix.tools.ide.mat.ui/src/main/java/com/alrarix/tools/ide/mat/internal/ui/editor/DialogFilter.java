/*
 * Presents a resizable JFace dialog that edits a memory trace filter given as a Map: a flag to
 * hide matching allocation/deallocation pairs, a requested size range, a pointer range and a set
 * of event kinds. The constructor copies values out of the map into fields using fixed keys.
 * createDialogArea then seeds the widgets from those fields, and widget listeners write each edit
 * back, so callers read the results through the public getters. The size and pointer text fields
 * share one verify listener and parseLong. okPressed closes the dialog only when verifyData
 * accepts the sizes and at least one event type is checked.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for memory trace filtering.
 * 
 */
public class DialogFilter extends Dialog {
	/**
	 * Holds one table row: a numeric event kind code, the name shown in the Type column and its
	 * description.
	 */
	class TableTypes {
		Integer type;
		
		String typeString;
		
		String typeDescription;
		
		TableTypes(Integer type, String typeString, String typeDescription) {
			this.type = type;
			this.typeString = typeString;
			this.typeDescription = typeDescription;
		}		
	}
	
	static final int MAX_VALUE_WIDTH = 80;
	
	/**
	 * Rows are listed in display order, not code order (4 and 5 come before 3); each row's code
	 * becomes a value in the array returned by getCheckedTypes.
	 */
	TableTypes[] tableTypes = {
		new TableTypes(new Integer(1), "malloc", "memory allocation"),
		new TableTypes(new Integer(2), "calloc", "memory allocation (zeroed)"),
		new TableTypes(new Integer(4), "realloc-alloc", "memory allocation (during reallocation)"),
		new TableTypes(new Integer(5), "realloc-free", "memory deallocation (during reallocation)"),
		new TableTypes(new Integer(3), "free", "memory deallocation"),
		new TableTypes(new Integer(7), "new", "memory allocation (using operator new)"),
		new TableTypes(new Integer(8), "delete", "memory deallocation (using operator delete)"),
	};
	
	Table fTable;

	boolean matching;

	/**
	 * Holds -1 when the typed size cannot be parsed or exceeds Integer.MAX_VALUE; verifyData
	 * rejects that value.
	 */
	int from;

	/**
	 * Same -1 rule as from; 0 means no upper limit, which verifyData relies on.
	 */
	int to;

	/**
	 * Null means every type is shown: isTypeChecked treats null as all checked, and
	 * getCheckedTypes returns null for all or none checked.
	 */
	int[] types;
	
	long fromPointer;
	
	long toPointer;
	
	private final VerifyListener fNumberVerifyListener = new VerifyListener() {
		public void verifyText(VerifyEvent event) {
			// Validates the text that would result from the edit. Decimal is expected, or
			// hex after a leading "0x". Empty text and a bare "0x" are accepted so the prefix can
			// be typed. Example: "0x1f" passes, "12a" is rejected.
			String current = ((Text)event.widget).getText();
			// Rebuilds the text as it would look after the edit, because the event only carries
			// the inserted piece. Example: current "0x1", typing "f" at start=end=3 gives "0x1f".
			String text = current.substring(0, event.start) + event.text + current.substring(event.end);
			int base = 10;
			if (text.startsWith("0x")) {
				text = text.substring(2);
				base = 16;
			}
			if (text.length() > 0) {
				try {
					Long.parseLong(text, base);
				} catch (NumberFormatException ex) {
					// Setting doit to false cancels the keystroke or paste, so the field keeps its
					// previous text.
					event.doit = false;					
				}
			}
		}
	};
	
	/**
	 * Creates an instance of memory event filter dialog.
	 * 
	 * @param parentShell -
	 *            parent shell.
	 * @param filter -
	 *            filter.
	 */
	public DialogFilter(Shell parentShell, Map filter) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Fields must be filled here, before the widgets exist, because createDialogArea uses them
		// as initial widget values.
		matching = isMatching(filter);
		from = getFrom(filter);
		to = getTo(filter);
		types = getTypes(filter);
		fromPointer = getLong(filter, "from.event_pointer");
		toPointer = getLong(filter, "to.event_pointer");		
	}

	/**
	 * Accepts a Boolean, a Number (any nonzero value is true) or a String parsed by Boolean; a
	 * missing key or any other type gives false.
	 */
	private boolean isMatching(Map filter) {
		Object o = filter.get("trace_hide_matching_event");
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		} else if (o instanceof Number) {
			return ((Number) o).longValue() != 0;
		} else if (o instanceof String) {
			return new Boolean((String) o).booleanValue();
		}
		return false;
	}

	/**
	 * A missing key or non-Number value gives 0; intValue truncates a long that does not fit in an
	 * int.
	 */
	private int getFrom(Map filter) {
		Object o = filter.get("from.trace_requested_size");
		if (o != null && o instanceof Number) {
			return ((Number) o).intValue(); 
		}
		return 0;
	}

	private int getTo(Map filter) {
		Object o = filter.get("to.trace_requested_size");
		if (o != null && o instanceof Number) {
			return ((Number) o).intValue(); 
		}
		return 0;
	}
	
	private long getLong(Map filter, String id) {
		Object o = filter.get(id);
		if (o != null && o instanceof Number) {
			return ((Number) o).longValue(); 
		}
		return 0;
	}

	/**
	 * Only an int[] is recognised; anything else yields null, which later checks every row in the
	 * table.
	 */
	private int[] getTypes(Map filter) {
		Object o = filter.get("trace_kind");
		if (o instanceof int[]) {
			return (int[]) o;
		}
		return null;
	}
	
	/**
	 * Areas are added in this order, which sets their top-to-bottom order in the dialog.
	 */
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Memory Events Filter");
		Composite composite = (Composite) super.createDialogArea(parent);
		createMatchingArea(composite);
		createRangeArea(composite);
		createPointerRangeArea(composite);
		createTypesArea(composite);
		return composite;
	}

	protected void createMatchingArea(Composite parent) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText("Hide matching allocation/deallocation pair");
		button.setSelection(isMatching());
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				matching = ((Button) event.widget).getSelection();
			}
		});
	}

	protected void createSeparator(Composite parent) {
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
		separator.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DIALOG_FONT));
	}	

	protected void createRangeArea(Composite parent) {
		Group rangeGroup = new Group(parent, SWT.NONE);
		rangeGroup.setText("User Allocation Size");
		GridLayout layout = new GridLayout(4, false);
		rangeGroup.setLayout(layout);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		rangeGroup.setLayoutData(gridData);
	
        // The size is shown in decimal, though the verify listener also lets the user switch to
        // hex with "0x".
        final Text minText = createLabelValue(rangeGroup, "From", Long.toString(getFrom()));
        minText.setToolTipText("Show memory events starting from specified memory allocation/deallocation size");
        minText.addVerifyListener(fNumberVerifyListener);
        minText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String value = minText.getText();
				long parsed = parseLong(value);
				// Example: "3000000000" parses above Integer.MAX_VALUE and becomes -1, so OK shows
				// "Invalid number specified"; an empty field becomes 0.
				from = parsed > Integer.MAX_VALUE ? -1 : (int) parsed;
			}
		});
        final Text maxText = createLabelValue(rangeGroup, "To", Long.toString(getTo()));
        maxText.setToolTipText("Show memory events up to specified memory allocation/deallocation size (0 means unlimited)");
        maxText.addVerifyListener(fNumberVerifyListener);
        maxText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				long parsed = parseLong(maxText.getText());
				to = parsed > Integer.MAX_VALUE ? -1 : (int) parsed;
			}
		});
	}
	
	protected void createPointerRangeArea(Composite parent) {
		Group rangeGroup = new Group(parent, SWT.NONE);
		rangeGroup.setText("Pointer Range");
		GridLayout layout = new GridLayout(4, false);
		rangeGroup.setLayout(layout);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		rangeGroup.setLayoutData(gridData);
	
        // The "0x" prefix makes both the verify listener and parseLong read the value as base 16;
        // a pointer of 255 is shown as "0xff".
        final Text minText = createLabelValue(rangeGroup, "From", "0x" + Long.toString(getFromPointer(), 16));
        minText.setToolTipText("Show memory events with pointer bigger of equal to this");
        minText.addVerifyListener(fNumberVerifyListener);
        minText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String value = minText.getText();
				// verifyData does not check pointer values; a bare "0x" passes the verify listener
				// but parseLong turns it into -1.
				fromPointer = parseLong(value);
			}
		});
        final Text maxText = createLabelValue(rangeGroup, "To", "0x" + Long.toString(getToPointer(), 16));
        maxText.setToolTipText("Show memory events with pointer lesser of equal to this");
        maxText.addVerifyListener(fNumberVerifyListener);
        maxText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				toPointer = parseLong(maxText.getText());
			}
		});
	}
	

	
	// override the 'OK' button handler, so that the dialog 'data' validation is
	// performed
	protected void okPressed() {
		// When verifyData fails, an error box has already been shown and the dialog stays open for
		// correction.
		if (verifyData()) {
			super.okPressed();
		}
	}

	private boolean verifyData() {
		// check that both sizes are valid numbers
		if (from < 0 || to < 0) {
			MessageDialog.openError(getShell(), "Validation error",
					"Invalid number specified");
			return false;
		}
		// check that 'From' does not exceed a limited 'To'
		if (to > 0 && from > to) {
			MessageDialog.openError(getShell(), "Validation error",
					"'From' size bigger than 'to' size");
			return false;
		}
		// check that at least one of the types is checked
		if (!isAnyTypesChecked()) {
			MessageDialog.openError(getShell(), "Validation error",
					"At least one of the event types should be checked");
			return false;
		}
		return true;
	}

	protected void createTypesArea(Composite parent) {
		Font font = parent.getFont();
		Composite composite = new Group(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL,
				GridData.FILL,
				true, true);
				GridLayout layout = new GridLayout();
				composite.setLayoutData(gridData);
				composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setText("Show memory events of type:");
		label.setFont(font);

		int style = SWT.BORDER
				| SWT.CHECK
				| SWT.FULL_SELECTION
				| SWT.MULTI
				| SWT.H_SCROLL
				| SWT.V_SCROLL;
		fTable = new Table(composite, style);
		// Only checkbox toggles (detail SWT.CHECK) refresh types; plain row selection leaves it
		// unchanged.
		fTable.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.CHECK) {
					types = getCheckedTypes();
				}
			}
			
		});

		fTable.setLinesVisible(true);
		fTable.setHeaderVisible(true);
		
		TableLayout tableLayout = new TableLayout();
		fTable.setLayout(tableLayout);

		gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		fTable.setLayoutData(gridData);
		
		// TableLayout applies column data by index, so each width is added just before its column:
		// 150 pixels for Type and 224 for Description.
		tableLayout.addColumnData(new ColumnPixelData(150, true));		
		TableColumn tc = new TableColumn(fTable, SWT.NONE, 0);		
		tc.setText("Type");
		tableLayout.addColumnData(new ColumnPixelData(224, true));
		tc = new TableColumn(fTable, SWT.NONE, 1);		
		tc.setText("Description");
		fillTableTypes(fTable);
		
	}

	private void fillTableTypes(Table table) {
		for (int i = 0; i < tableTypes.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			Integer type = tableTypes[i].type;
			// The initial check state comes from the types read from the map, so a null types
			// array checks every row.
			item.setChecked(isTypeChecked(type.intValue()));
			item.setText(new String[] {tableTypes[i].typeString, tableTypes[i].typeDescription});
			// Stores the kind code on the item so getCheckedTypes can read it back without looking
			// up tableTypes.
			item.setData(type);
		}
	}

	private boolean isTypeChecked(int type) {
		int[] types = getTypes();
		if (types == null) {
			return true;
		}
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type) {
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Reads the table rather than types, because types is null both when all rows are checked and
	 * when none are.
	 */
	private boolean isAnyTypesChecked() {
		TableItem[] children = fTable.getItems();
		for (int i = 0; i < children.length; i++) {
			TableItem item = children[i];
			if (item.getChecked()) {
				return true;
			}
		}
		return false;
	}
	
	// Return checked types, or null when all or none are checked.
	public int[] getCheckedTypes() {
		TableItem[] children = fTable.getItems();
		int[] array = new int[0];
		for (int i = 0; i < children.length; i++) {
			TableItem item = children[i];			
			if (item.getChecked()) {
				int[] newArray = new int[array.length + 1];
				System.arraycopy(array, 0, newArray, 0, array.length);
				newArray[array.length] = ((Integer) item.getData()).intValue();
				array = newArray;
			}
		}
		if (array.length == children.length || array.length == 0) {
			return null;
		}
		return array;
	}
	
	
    protected Text createLabelValue(Composite parent, String title, String value) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(title + ":");
        GridData gd = new GridData();
        gd.verticalAlignment = SWT.TOP;
        label.setLayoutData(gd);

        Text valueText = new Text(parent, SWT.BORDER);
        valueText.setText(value == null ? "" : value);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        valueText.setLayoutData(gd);
        valueText.setFont(parent.getFont());
        // The value field always gets a white background, whatever the system theme colour is.
        valueText.setBackground(valueText.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        return valueText;
    }

	public boolean isMatching() {
		return matching;
	}

	public int getFrom() {
		return from;
	}
	
	public int getTo() {
		return to;
	}
	
	public long getFromPointer() {
		return fromPointer;
	}
	
	public long getToPointer() {
		return toPointer;
	}
	
	public int[] getTypes() {
		return types;
	}

	/**
	 * Empty text gives 0 and unparsable text gives -1; "0x" switches to base 16. Examples: "0x10"
	 * gives 16, "42" gives 42, and a bare "0x" leaves an empty string, which fails to parse and
	 * gives -1.
	 */
	long parseLong(String value) {
		long x;
		if (value.length() > 0) {
			try {
				if (value.startsWith("0x")) {
					x = Long.parseLong(value.substring(2), 16);
				} else {
					x = Long.parseLong(value);					
				}
			} catch (NumberFormatException ex) {
				x = -1;
			}
		} else {
			x = 0;
		}
		return x;
	}
}
