/*
 * Creates SWT controls and JFace viewers for forms, copies the parent's font onto most of them and
 * gives each one fitting GridData. Overloads supply default styles or layout modes and hand off to
 * the fullest variant, so a change to a default belongs in the shorter overload. The only shared
 * state is hiddenShell, a fallback parent that createDialog reuses across calls. Other helpers
 * pick a combo entry by value, end an active table cell edit, and resize table columns by weight
 * each time the parent is resized.
 */
package com.alrarix.tools.utils.ui.controls;

import com.alrarix.tools.utils.ui.core.DisplayUtil;

import java.util.StringTokenizer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Static factory of the SWT controls used by the dialogs, pages and tabs. Every control gets a
 * GridData, so its parent must use a GridLayout. Layout modes are GridData style bits.
 */
public class ControlFactory {

	/**
	 * Parent for message boxes when no active shell is found. It is created lazily on the default
	 * display, recreated once disposed, and never disposed here.
	 */
	private static Shell hiddenShell;

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private ControlFactory() {
	}

	/**
	 * Takes background and foreground from the parent so the control blends into it. The same
	 * control is returned so calls can be chained.
	 */
	public static Control setParentColors(Control control) {
		Composite parent = control.getParent();
		control.setBackground(parent.getBackground());
		control.setForeground(parent.getForeground());
		return control;
	}

	public static Composite createComposite(Composite parent, int numColumns) {
		// Defaults to equal-width columns and a composite that fills horizontally.
		return createCompositeEx(parent, numColumns, true, GridData.FILL_HORIZONTAL);
	}

	public static Composite createComposite(Composite parent, int numColumns, boolean equalWidth, int layoutMode) {
		return createCompositeEx(parent, numColumns, equalWidth, layoutMode);
	}

	public static Composite createCompositeEx(Composite parent, int numColumns, boolean equalWidth, int layoutMode) {
		// SWT.NULL sets no style bits.
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout(numColumns, equalWidth));
		composite.setLayoutData(new GridData(layoutMode));
		return composite;
	}

	/**
	 * A composite whose size is given by the width and height hints, not by its contents.
	 */
	public static Composite createManagedCompositeEx(Composite parent, int numColumns, boolean equalWidth,
			int layoutMode, int widthHint, int heightHint) {
		Composite composite = createCompositeEx(parent, numColumns, equalWidth, layoutMode);
		// The cast holds because createCompositeEx always sets a GridData as the layout data.
		GridData gd = (GridData) composite.getLayoutData();
		gd.widthHint = widthHint;
		gd.heightHint = heightHint;
		return composite;
	}

	public static Label createSeparator(Composite parent, int nCols) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The span should equal the parent's column count for the line to cross the whole row.
		gd.horizontalSpan = nCols;
		separator.setLayoutData(gd);
		return separator;
	}

	/**
	 * An empty composite spanning nSpan columns, height pixels high (5 for SWT.DEFAULT).
	 */
	public static Composite insertSpace(Composite parent, int nSpan, int height) {
		Composite space = new Composite(parent, SWT.NULL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = nSpan;
		// SWT.DEFAULT becomes 5 pixels, and any other value is used as given. For example, -1
		// gives 5, 12 gives 12 and 0 gives an empty row.
		gd.heightHint = (height != SWT.DEFAULT) ? height : 5;
		space.setLayoutData(gd);
		return space;
	}

	public static Label createLabel(Composite parent, String text) {
		return createLabel(parent, text, SWT.DEFAULT, SWT.DEFAULT, SWT.LEFT);
	}

	public static Label createLabel(Composite parent, String text, int widthHint, int heightHint, int style) {
		Label label = new Label(parent, style);
		label.setFont(parent.getFont());
		label.setText(text);
		// A hint of SWT.DEFAULT leaves that dimension to the label's computed preferred size.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = widthHint;
		gd.heightHint = heightHint;
		label.setLayoutData(gd);
		return label;
	}

	public static Label createBoldLabel(Composite parent, String text) {
		return createBoldLabel(parent, text, SWT.DEFAULT, SWT.DEFAULT, SWT.LEFT);
	}

	/**
	 * The bold font is made from the label's font and disposed with the label.
	 */
	public static Label createBoldLabel(Composite parent, String text, int widthHint, int heightHint, int style) {
		Label label = createLabel(parent, text, widthHint, heightHint, style);
		// Every FontData entry is set to bold before the new Font is built, so each platform
		// variant of the label's font is covered.
		FontData[] fd = label.getFont().getFontData();
		for (int i = 0; i < fd.length; i++) {
			fd[i].setStyle(SWT.BOLD);
		}
		// The font is created here and belongs to this label, so the dispose listener frees it
		// when the label is disposed.
		final Font font = new Font(label.getDisplay(), fd);
		label.setFont(font);
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		return label;
	}

	public static Label createWrappedLabel(Composite parent, String text, int widthHint, int heightHint) {
		// With SWT.WRAP, widthHint limits the line length. Left at SWT.DEFAULT, the label can take
		// the full width of its text.
		return createLabel(parent, text, widthHint, heightHint, SWT.LEFT | SWT.WRAP);
	}

	public static Button createCheckBox(Composite parent, String label) {
		return createCheckBoxEx(parent, label, SWT.LEFT);
	}

	public static Button createCheckBoxEx(Composite parent, String label, int style) {
		// SWT.NONE as the layout mode gives GridData with no fill or alignment bits.
		return createCheckBoxEx(parent, label, style, SWT.NONE);
	}

	public static Button createCheckBoxEx(Composite parent, String label, int style, int layoutMode) {
		Button button = new Button(parent, SWT.CHECK | style);
		button.setFont(parent.getFont());
		button.setText(label);
		button.setLayoutData(new GridData(layoutMode));
		// Colors are copied only after the button exists, because setParentColors reads them
		// through the button's parent.
		setParentColors(button);
		return button;
	}

	/**
	 * The button's data is its value, or its label when the value is null.
	 */
	public static Button createRadioButton(Composite parent, String label, String value, SelectionListener listener) {
		Button button = new Button(parent, SWT.RADIO | SWT.LEFT);
		button.setFont(parent.getFont());
		button.setText(label);
		// Callers read the choice back from getData. For example, label "Yes" with a null value
		// stores "Yes".
		button.setData(value != null ? value : label);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Keeps the radio at the top of its cell when controls in the same row are taller.
		gd.verticalAlignment = GridData.BEGINNING;
		button.setLayoutData(gd);
		if (listener != null) {
			button.addSelectionListener(listener);
		}
		return button;
	}

	public static Button createPushButton(Composite parent, String label) {
		// Defaults to filling the cell horizontally.
		return createPushButton(parent, label, GridData.HORIZONTAL_ALIGN_FILL);
	}

	public static Button createPushButton(Composite parent, String label, int layoutMode) {
		Button button = new Button(parent, SWT.PUSH);
		button.setFont(parent.getFont());
		button.setText(label);
		button.setLayoutData(new GridData(layoutMode));
		return button;
	}

	public static Text createTextField(Composite parent) {
		return createTextField(parent, SWT.SINGLE | SWT.BORDER);
	}

	public static Text createTextField(Composite parent, int style) {
		Text text = new Text(parent, style);
		text.setFont(parent.getFont());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Centres the field vertically in its row.
		gd.verticalAlignment = GridData.CENTER;
		text.setLayoutData(gd);
		return text;
	}

	public static Group createGroup(Composite parent, String label, int nColumns) {
		return createGroup(parent, label, nColumns, false, GridData.FILL_HORIZONTAL);
	}

	public static Group createGroup(Composite parent, String label, int nColumns, boolean equalWidth, int layoutMode) {
		Group group = new Group(parent, SWT.NONE);
		group.setFont(parent.getFont());
		group.setText(label);
		group.setLayout(new GridLayout(nColumns, equalWidth));
		group.setLayoutData(new GridData(layoutMode));
		return group;
	}

	/**
	 * The table's grid data fills both directions; width and height are size hints.
	 */
	public static TableViewer createTableViewer(Composite parent, String[] items, int width, int height, int style) {
		// SWT.BORDER is always added to the caller's style.
		TableViewer viewer = new TableViewer(parent, SWT.BORDER | style);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = width;
		gd.heightHint = height;
		viewer.getTable().setLayoutData(gd);
		// A null items array adds nothing; the column overload relies on this.
		if (items != null) {
			viewer.add(items);
		}
		return viewer;
	}

	public static TableViewer createTableViewer(Composite parent, int width, int height, int style, String[] columns,
			int[] colWeights) {
		TableViewer viewer = createTableViewer(parent, null, width, height, style);
		addColumns(viewer.getTable(), columns, colWeights);
		return viewer;
	}

	/**
	 * A check box table; layoutMode gives the GridData style of the table.
	 */
	public static CheckboxTableViewer createListViewer(Composite parent, String[] items, int width, int height,
			int layoutMode) {
		// CheckboxTableViewer needs a table created with SWT.CHECK.
		Table table = new Table(parent, SWT.BORDER | SWT.CHECK);
		table.setFont(parent.getFont());
		CheckboxTableViewer viewer = new CheckboxTableViewer(table);
		GridData gd = new GridData(layoutMode);
		gd.widthHint = width;
		gd.heightHint = height;
		table.setLayoutData(gd);
		if (items != null) {
			viewer.add(items);
		}
		return viewer;
	}

	public static CheckboxTableViewer createListViewer(Composite parent, int width, int height, int layoutMode,
			String[] columns, int[] colWeights) {
		CheckboxTableViewer viewer = createListViewer(parent, null, width, height, layoutMode);
		addColumns(viewer.getTable(), columns, colWeights);
		return viewer;
	}

	private static void addColumns(Table table, String[] columns, int[] colWeights) {
		// Headers and grid lines are always shown once columns are added.
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableLayout layout = new TableLayout();
		// colWeights needs at least as many entries as columns, or indexing it throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NULL);
			column.setText(columns[i]);
			// TableLayout divides the width by weight. Weights {1,3} give the columns a quarter
			// and three quarters, and each column stays user-resizable.
			layout.addColumnData(new ColumnWeightData(colWeights[i], true));
		}
		table.setLayout(layout);
	}

	/**
	 * Ends the active cell edit of the viewer: a valid value is handed to the cell modifier for
	 * the selected row, an invalid one is dropped.
	 */
	public static void deactivateCellEditor(TableViewer viewer) {
		// Without a viewer or cell editors there is no edit to end.
		if (viewer == null || viewer.getCellEditors() == null) {
			return;
		}
		CellEditor[] editors = viewer.getCellEditors();
		// The selection supplies the row that receives the value. Its first item is used.
		TableItem[] items = viewer.getTable().getSelection();
		for (int i = 0; i < editors.length; i++) {
			CellEditor editor = editors[i];
			// Only the first active editor is handled; break ends the loop after it.
			if (editor != null && editor.isActivated()) {
				// Value and validity are read before cancelEditing ends the edit.
				Object value = editor.getValue();
				boolean valid = editor.isValueValid();
				viewer.cancelEditing();
				// A value is written only if it is valid, a row is selected and a cell modifier
				// exists. The editor's index selects the column property.
				if (valid && items.length > 0 && viewer.getCellModifier() != null) {
					viewer.getCellModifier().modify(items[0], (String) viewer.getColumnProperties()[i], value);
				}
				break;
			}
		}
	}

	/**
	 * A combo filled from the comma separated items, selecting selData or the first item.
	 */
	public static Combo createSelectCombo(Composite parent, String items, String selData) {
		return createSelectCombo(parent, items, selData, SWT.READ_ONLY | SWT.BORDER);
	}

	public static Combo createSelectCombo(Composite parent, String items, String selData, int style) {
		// StringTokenizer skips empty tokens and keeps spaces. "a,,b" gives {"a","b"}, while "a,
		// b" gives "a" and " b".
		StringTokenizer st = new StringTokenizer(items, ","); //$NON-NLS-1$
		String[] array = new String[st.countTokens()];
		for (int i = 0; i < array.length; i++) {
			array[i] = st.nextToken();
		}
		return createSelectCombo(parent, array, selData, style);
	}

	public static Combo createSelectCombo(Composite parent, String[] items, String selData) {
		return createSelectCombo(parent, items, selData, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
	}

	public static Combo createSelectCombo(Composite parent, String[] items, String selData, int style) {
		Combo combo = new Combo(parent, style);
		combo.setFont(parent.getFont());
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setItems(items);
		// A null or empty selData selects the first item, and an empty item list leaves nothing
		// selected.
		if (selData == null || selData.length() == 0) {
			if (items.length > 0) {
				combo.select(0);
			}
		} else {
			selectCombo(combo, selData);
		}
		return combo;
	}

	/**
	 * Selects selData; a value not in the list is set as text of an editable combo, else the
	 * first item is selected.
	 */
	public static void selectCombo(Combo combo, String selData) {
		// indexOf needs an exact, case-sensitive match with an item.
		int index = combo.indexOf(selData);
		if (index < 0) {
			// Only an editable combo, without READ_ONLY, can show a value missing from its list. A
			// read-only combo falls back to index 0, and Combo.select ignores an out-of-range
			// index, so an empty combo stays unselected.
			if ((combo.getStyle() & SWT.READ_ONLY) == 0) {
				combo.setText(selData);
				return;
			}
			index = 0;
		}
		combo.select(index);
	}

	/**
	 * A message box over the active workbench window (or active shell).
	 */
	public static MessageBox createDialog(String title, String message, int style) {
		Shell shell = DisplayUtil.getActiveShell();
		if (shell == null) {
			// Reuses the hidden shell until it is disposed, and then creates a new one on the
			// default display.
			if (hiddenShell == null || hiddenShell.isDisposed()) {
				hiddenShell = new Shell(Display.getDefault());
			}
			shell = hiddenShell;
		}
		// APPLICATION_MODAL is added to the caller's style. The box is returned unopened, so the
		// caller must call open() and read its result.
		MessageBox box = new MessageBox(shell, style | SWT.APPLICATION_MODAL);
		box.setText(title);
		box.setMessage(message);
		return box;
	}

	public static MessageBox createYesNoDialog(String title, String message) {
		return createDialog(title, message, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
	}

	public static MessageBox createOkDialog(String title, String message) {
		return createDialog(title, message, SWT.OK | SWT.ICON_INFORMATION);
	}

	/**
	 * The one column contents composite of a title area dialog's dialog area.
	 */
	public static Composite createTitleAreaDialogContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Sets a 7-pixel margin on every side of the one-column layout.
		layout.marginHeight = 7;
		layout.marginWidth = 7;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());
		return composite;
	}

	public static void setTableResizeHandler(Composite parent, Table table, Composite buttons, int[] colWeights) {
		// No width is reserved beyond the buttons.
		setTableResizeHandler(parent, table, buttons, colWeights, 0);
	}

	/**
	 * On every resize of the parent the table's columns share, by their weights, the width the
	 * parent leaves beside the buttons, less the reserve.
	 */
	public static void setTableResizeHandler(final Composite parent, final Table table, final Composite buttons,
			final int[] colWeights, final int reserve) {
		parent.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// The listener belongs to the parent and can outlive the table, so a disposed
				// table is skipped.
				if (table.isDisposed()) {
					return;
				}
				// Example: client width 500, reserve 0 and border 1 give 498. Buttons 100 wide
				// leave 398, and a visible 17-pixel scroll bar leaves 381.
				int width = parent.getClientArea().width - reserve - 2 * table.getBorderWidth();
				if (buttons != null && !buttons.isDisposed()) {
					width -= buttons.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				}
				if (table.getVerticalBar() != null && table.getVerticalBar().isVisible()) {
					width -= table.getVerticalBar().getSize().x;
				}
				int total = 0;
				// Only columns that have a weight are sized; extra columns keep their width, and
				// extra weights are ignored.
				int count = Math.min(colWeights.length, table.getColumnCount());
				for (int i = 0; i < count; i++) {
					total += colWeights[i];
				}
				// Integer division drops remainders. Weights {1,2} share 381 as 127 and 254. A
				// zero total or a width of zero or less leaves every width unchanged and avoids
				// dividing by zero.
				for (int i = 0; total > 0 && width > 0 && i < count; i++) {
					table.getColumn(i).setWidth(width * colWeights[i] / total);
				}
			}
		});
	}
}
