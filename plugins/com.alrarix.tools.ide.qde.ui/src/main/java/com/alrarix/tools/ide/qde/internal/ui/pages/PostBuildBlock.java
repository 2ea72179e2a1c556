/*
 * Builds a property block that edits an ordered list of post-build command strings in a one-column
 * table. The table, a list option handler and the Add, Delete, Up and Down buttons all work on the
 * same list that listHandler.getValue() returns. Each edit changes that list, refreshes the viewer
 * from list.toArray() and calls notifyOnChange on the table. changeButtonsEnableStatus keeps each
 * button's enabled state in step with the selected row.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class PostBuildBlock extends PropertyBlock {

	/**
	 * One shared image, taken from the plugin's image registry, used as the icon for every row.
	 */
	protected static final Image iCommand = QdeUiPlugin.getDefault()
			.getImageRegistryEx().get("IMAGE_COMMAND_C");

	protected TableViewer lstCommands;

	protected Composite buttons;

	protected Button btnAdd;

	protected Button btnDelete;

	protected Button btnUp;

	protected Button btnDown;

	/**
	 * Column property name for the only column; it ties the cell editor and the CellModifier to
	 * that column.
	 */
	private static final String COL1_PROPERTY = "command";

	protected PropertyBlock.ListOptionHandler listHandler;

	public PostBuildBlock(MPPropertyPage propertyPage, IMakeInfo mkInfo) {
		super(Messages.getString("PostBuildBlock.blk_title"), propertyPage,
				mkInfo);
	}

	/**
	 * The block keeps no state of its own to apply, so this does nothing.
	 */
	public void performApply(IProgressMonitor monitor) {
		//nothing to do
	}

	public void performDefaults() {
		// nothing to do
	}

	public void createControl(Composite parent) {

		Composite composite = ControlFactory.createComposite(parent, 2);
		((GridLayout) composite.getLayout()).makeColumnsEqualWidth = false;

		this.lstCommands = ControlFactory.createTableViewer(composite, -1, -1,
				SWT.NONE, new String[] { Messages
						.getString("PostBuildBlock.table_title") },
				new int[] { 100 });
		this.lstCommands.getTable().setHeaderVisible(true);
		this.lstCommands.getTable().setLinesVisible(true);
		this.lstCommands.setLabelProvider(new TableLabelProvider());
		this.lstCommands.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// Every input given to this viewer is the array from list.toArray(), so the cast
				// holds and rows appear in list order.
				return (Object[]) inputElement;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});

		this.lstCommands
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						changeButtonsEnableStatus();
					}
				});

		// Create the cell editors
		CellEditor[] editors = new CellEditor[1];
		editors[0] = new TextCellEditor(this.lstCommands.getTable()) {
			// Rejects the edit if its text equals the data of any row, so two rows never share a
			// command; leaving a row's text unchanged also counts as a match.
			public boolean isValueValid() {
				Table table = lstCommands.getTable();
				String newLib = (String) getValue();
				int j = table.getItemCount();
				for (int i = 0; i < j; i++) {
					if (newLib.equals(table.getItem(i).getData()))
						return false;
				}
				return true;
			}
		};

		// Assign the cell editors to the viewer
		this.lstCommands.setCellEditors(editors);
		// Set the cell modifier for the viewer
		this.lstCommands.setCellModifier(new CellModifier());
		// Set the columns of the viewer
		this.lstCommands.setColumnProperties(new String[] { COL1_PROPERTY });

		// The handler owns the command list; createNew gives it an independent copy, with a new
		// String for each element, and returns an empty list for null input.
		registeredOptionProvider(listHandler = new ListOptionHandler(
				lstCommands, "POST_BUILD", null, 3) {
			public Object createNew(Object value) {
				List newLValue = new ArrayList();
				if (value != null) {
					List lValue = (List) value;
					Iterator i = lValue.iterator();
					while (i.hasNext()) {
						newLValue.add(new String((String) i.next()));
					}
					return newLValue;
				}
				return newLValue;
			}

			public void storeValue(BuildConfig subKey, String optKey,
					Object value) {
				// The option key is ignored; the value is stored under the build config alone.
				internalStoreValue(subKey, value);
			}
		});
		// Commands are joined with the platform line separator, one command per line.
		listHandler.setElementSeparator(System.getProperty("line.separator"));

		this.buttons = ControlFactory.createComposite(composite, 1);
		GridData gd = (GridData) this.buttons.getLayoutData();
		gd.verticalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;
		// Fixed width for the button column, which does not take extra horizontal space.
		gd.widthHint = 100;

		ControlFactory.insertSpace(buttons, 1, 10);

		this.btnAdd = ControlFactory.createPushButton(buttons, Messages
				.getString("PostBuildBlock.btnAdd"));
		this.btnAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Deactivate the cell editor
				ControlFactory.deactivateCellEditor(lstCommands);
				// getCommands returns an empty array when the dialog is cancelled, so nothing is
				// added.
				String[] as = getCommands();
				if (as != null) {
					for (int i = 0; i < as.length; i++) {
						addStringToTable(as[i]);
					}
					changeButtonsEnableStatus();
				} else {
					return;
				}
			}
		});

		this.btnDelete = ControlFactory.createPushButton(buttons, Messages
				.getString("DirectoryBlock.Delete"));
		this.btnDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) lstCommands
						.getSelection();
				Object selElement = selection.getFirstElement();
				if (selElement != null) {
					List list = (List) listHandler.getValue();
					// The index is read before removal so the row that takes its place can be
					// selected next. Example: deleting row 2 of 3 leaves count 2, so row min(2, 1)
					// = 1 is selected.
					int selIndex = list.indexOf(selElement);
					list.remove(selElement);
					listHandler.setValue(list, true);
					lstCommands.cancelEditing();
					lstCommands.remove(selElement);

					int count = list.size();
					if (count > 0) {
						lstCommands.getTable().select(
								Math.min(selIndex, count - 1));
					}
					// Set here because selecting through the table does not fire the viewer's
					// selection listener.
					btnDelete.setEnabled(count > 0);
					notifyOnChange(lstCommands.getTable());
				}
			}
		});
		this.btnDelete.setEnabled(this.lstCommands.getTable().getItemCount() > 0);

		addUpDownButtons();

		// Runs after the handler is registered and all buttons exist, so values load into a
		// complete block.
		initializeValues();

		ControlFactory.setTableResizeHandler(composite, this.lstCommands
				.getTable(), this.buttons, new int[] { 100 });
		// Overrides the earlier Delete state using the actual selection once values are loaded.
		changeButtonsEnableStatus();
		setControl(composite);
	}

	/**
	 * Each row element is the command string itself, shown in the only column with the shared
	 * command icon.
	 */
	protected static class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		public String getColumnText(Object object, int column) {
			return (String) object;
		}

		public Image getColumnImage(Object object, int column) {
			return iCommand;
		}
	}

	private class CellModifier implements ICellModifier {

		/**
		 * Row index recorded in canModify and read later in modify, since modify gets a TableItem
		 * and not a list index.
		 */
		int nRow;

		public boolean canModify(Object element, String property) {
			// Find the index of the row to modify
			this.nRow = lstCommands.getTable().getSelectionIndex();
			return true;
		}

		public Object getValue(Object element, String property) {
			return element;
		}

		public void modify(Object element, String property, Object value) {
			TableItem item = (TableItem) element;
			// Sets the new string as the item's data at once so the duplicate check sees it. The
			// viewer refresh is posted to run later through asyncExec.
			item.setData(value);
			final Object value2 = value;
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {
					lstCommands.update(value2, null);
				}
			});
			List list = (List) listHandler.getValue();
			// Writes the new text to the list at the row saved in canModify, keeping list and
			// table in the same order.
			list.set(this.nRow, value);
			listHandler.setValue(list, true);
			notifyOnChange(lstCommands.getTable());
		}
	}

	protected void addStringToTable(String s) {
		List list = (List) listHandler.getValue();
		// Duplicate commands are skipped without notice; a new command goes to the end and its row
		// is selected.
		if (!list.contains(s)) {
			list.add(s);
			listHandler.setValue(list, true);
			Table table = lstCommands.getTable();
			lstCommands.setInput(list.toArray());
			table.select(list.size() - 1);
			notifyOnChange(table);
		}
	}

	final void changeButtonsEnableStatus() {
		Table table = lstCommands.getTable();
		int index = table.getSelectionIndex();
		this.btnDelete.setEnabled(index >= 0);
		// Null checks cover the case where addUpDownButtons, which a subclass may override, does
		// not create these buttons.
		if (btnUp != null) {
			btnUp.setEnabled((index > 0));
		}
		if (btnDown != null) {
			btnDown
					.setEnabled(index >= 0 && index < table.getItemCount() - 1);
		}
	}

	/**
	 * Returns the dialog's commands on OK, otherwise an empty array, never null.
	 */
	final String[] getCommands() {
		// Ask the user for the commands to add
		String[] asCommand = new String[0];

		AddPostbuildCommand dlg = new AddPostbuildCommand(getShell(), mkInfo, getCurrentKey());
		if (dlg.open() == Window.OK) {
			asCommand = dlg.getCommands();
		}
		return asCommand;
	}

	protected void addUpDownButtons() {
		ControlFactory.insertSpace(this.buttons, 1, 20);

		this.btnUp = ControlFactory.createPushButton(buttons, Messages
				.getString("DirectoryBlock.Up"));
		this.btnUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// swapNeighbours returns the new index; 0 means the row reached the top.
				if (swapNeighbours(true) == 0) {
					btnUp.setEnabled(false);
				}
				changeButtonsEnableStatus();
			}
		});

		this.btnDown = ControlFactory.createPushButton(buttons, Messages
				.getString("DirectoryBlock.Down"));
		this.btnDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (swapNeighbours(false) == 0) {
					btnDown.setEnabled(false);
				}
				changeButtonsEnableStatus();
			}
		});
	}

	/**
	 * Swaps the selected row with its neighbour and returns the row's new index, or -1 with no
	 * selection. Moving up from 3 swaps rows 3 and 2 and returns 2; moving down from 3 swaps 3 and
	 * 4 and returns 4. Moving down needs a row below the selection, which the Down button's
	 * enabled state ensures.
	 */
	final int swapNeighbours(boolean bUp) {

		int index = lstCommands.getTable().getSelectionIndex();
		if (index >= 0) {
			int up;
			int down;
			if (bUp) {
				up = index--;
				down = index;
			} else {
				down = index;
				up = ++index;
			}
			List list = (List) listHandler.getValue();
			Table table = lstCommands.getTable();
			Object elementUp = list.get(up);
			Object elementDown = list.get(down);
			list.set(up, elementDown);
			list.set(down, elementUp);
			lstCommands.setInput(list.toArray());
			// index now holds the row's new position, so the moved command stays selected.
			table.select(index);
			notifyOnChange(lstCommands.getTable());
		}
		return index;
	}
}
