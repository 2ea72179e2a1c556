/*
 * Lets the user keep an ordered list of file paths for the file this property page is opened on.
 * createContents builds a list with a column of buttons beside it, loads the stored paths into the
 * list, then sets which buttons are enabled. The add, edit, remove, up and down handlers change
 * only the list widget. Most of them end by calling enableFilenameButtons so the buttons match the
 * new count and selection. The list is written back through setEventFileList only on Apply or OK,
 * and Restore Defaults just empties the list until one of those is pressed.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties;

import com.alrarix.tools.ide.SystemProfiler.core.properties.events.UserDefinedEventsPropertyContribution;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.search.internal.ui.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class DataDefinitionFilesPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	/**
	 * Height of the list in text lines: getDefaultFontHeight multiplies this by the font height,
	 * so a 9-point font gives a height hint of 90.
	 */
	final int FILE_LIST_MULTIPLIER = 10;

	List filenameList;
	Button addFilename;
	Button editFilename;
	Button removeFilename;
	Button filenameUp;
	Button filenameDown;

	Composite filenameButtonComp;

	/**
	 * Protected so a subclass can read the paths from somewhere else; this version asks
	 * UserDefinedEventsPropertyContribution for the resource's stored list.
	 */
	protected String[] getEventFileList(IResource resource) {
		return UserDefinedEventsPropertyContribution.getUserDefinedEventFiles(resource);
	}

	/**
	 * Counterpart of getEventFileList, called from performApply and performOk with the list's
	 * current items in display order.
	 */
	protected void setEventFileList(IResource resource, String[] filenames) {
		UserDefinedEventsPropertyContribution.setUserDefinedEventFiles(resource, filenames);
	}

	protected Control createContents(Composite parent) {
		Composite composite = ControlFactory.createComposite(parent, 1);

		// The widgets must exist before the list is filled and before enableFilenameButtons
		// touches the button fields.
		createFileIncludeComponents(composite);
		fillFilenameListControl();
		enableFilenameButtons();

		return composite;
	}

	protected void createFileIncludeComponents(Composite parent) {
		// The list spans numColumns - 1 = 2 columns and the button composite takes the third.
		int numColumns = 3;

		Composite composite = ControlFactory.createComposite(parent, numColumns);

		createFilenameListControl(composite, numColumns);
		createFilenameListButtons(composite);
	}

	private void createFilenameListButtons(Composite parent) {
		filenameButtonComp = ControlFactory.createComposite(parent, 1);
		filenameButtonComp.setFont(parent.getFont());

		addFilename = ControlFactory.createPushButton(filenameButtonComp, "Add");
		addFilename.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleAddFilename();
			}
		});
		// Add stays usable whatever the list holds; Edit, Remove, Up and Down are reset by
		// enableFilenameButtons once the list is filled.
		addFilename.setEnabled(true);
		addFilename.setFont(parent.getFont());
		addFilename.setLayoutData(new GridData());
		SWTUtil.setButtonDimensionHint(addFilename);

		editFilename = ControlFactory.createPushButton(filenameButtonComp, "Edit");
		editFilename.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editFilenameListItem();
			}
		});
		editFilename.setEnabled(true);
		editFilename.setFont(parent.getFont());
		editFilename.setLayoutData(new GridData());
		SWTUtil.setButtonDimensionHint(editFilename);

		removeFilename = ControlFactory.createPushButton(filenameButtonComp, "Remove");
		removeFilename.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRemoveFilename();
			}
		});
		removeFilename.setFont(parent.getFont());
		removeFilename.setLayoutData(new GridData());
		SWTUtil.setButtonDimensionHint(removeFilename);

		filenameUp = ControlFactory.createPushButton(filenameButtonComp, "Up");
		filenameUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleFilenameUp();
			}
		});
		filenameUp.setFont(parent.getFont());
		filenameUp.setLayoutData(new GridData());
		SWTUtil.setButtonDimensionHint(filenameUp);

		filenameDown = ControlFactory.createPushButton(filenameButtonComp, "Down");
		filenameDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleFilenameDown();
			}
		});
		filenameDown.setFont(parent.getFont());
		filenameDown.setLayoutData(new GridData());
		SWTUtil.setButtonDimensionHint(filenameDown);
	}

	private void createFilenameListControl(Composite parent, int numColumns) {
		// SWT.SINGLE means getSelectionIndex gives at most one index, which every handler relies
		// on.
		filenameList = new List(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		filenameList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				enableFilenameButtons();
			}
		});

		// A double-click runs the same edit path as the Edit button.
		filenameList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				editFilenameListItem();
			}
		});

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = numColumns - 1;
		gd.heightHint = getDefaultFontHeight(filenameList, FILE_LIST_MULTIPLIER);
		filenameList.setLayoutData(gd);
		filenameList.setFont(parent.getFont());
	}

	private void fillFilenameListControl() {
		// The page expects its element to be an IFile; the cast throws if it is some other
		// resource.
		IFile file = (IFile)getElement();
		String[] filenames = getEventFileList(file);
		filenameList.setItems(filenames);
	}

	/**
	 * Uses the height of the first FontData of the control's font, or 10 when the font reports
	 * none. Ten lines at height 12 gives 120.
	 */
	private static int getDefaultFontHeight(Control control, int lines) {
		FontData[] viewerFontData = control.getFont().getFontData();
		int fontHeight = 10;
		if (viewerFontData.length > 0) {
			fontHeight = viewerFontData[0].getHeight();
		}
		return lines * fontHeight;
	}

	/**
	 * Stores the list and leaves the page open.
	 */
	protected void performApply() {
		IFile file = (IFile)getElement();
		String[] filenames = filenameList.getItems();
		setEventFileList(file, filenames);
		super.performApply();
	}

	/**
	 * Stores the same list as performApply before the dialog closes.
	 */
	public boolean performOk() {
		IFile file = (IFile)getElement();
		setEventFileList(file, filenameList.getItems());
		return super.performOk();
	}

	/**
	 * Only the widget is cleared; the stored list keeps its paths until Apply or OK writes the
	 * empty list.
	 */
	protected void performDefaults() {
		filenameList.removeAll();
		super.performDefaults();
	}

	protected void handleAddFilename() {
		FileDialog dialog = new FileDialog(this.getShell(), SWT.OPEN);

		String path = dialog.open();

		// open returns null when the dialog is cancelled, so nothing is added.
		if (path != null && path.length() > 0) {
			filenameList.add(path);
			// The new path is appended at the end and selected, so Up and Down apply to it next.
			filenameList.select(filenameList.getItemCount() - 1);
			enableFilenameButtons();
		}
	}

	protected void handleRemoveFilename() {
		int index = filenameList.getSelectionIndex();
		if (index == -1)
			return;
		filenameList.remove(index);

		// Selects the item before the removed one, or the first item. Removing index 2 from
		// [a,b,c] selects b; removing index 0 selects the new first item.
		index = index -1 < 0 ? 0 : index -1;
		filenameList.select(index);

		enableFilenameButtons();
	}

	protected void editFilenameListItem() {
		int index = filenameList.getSelectionIndex();
		if (index == -1) {
			return;
		}
		String selItem = filenameList.getItem(index);
		if (selItem == null) {
			return;
		}
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		// The dialog opens on the current path so the user starts from it.
		dialog.setFileName(selItem);

		String newItem = dialog.open();
		// A cancelled dialog or an unchanged path leaves the item as it is; the count does not
		// change, so the buttons need no update.
		if ((newItem != null) && !newItem.equals(selItem)) {
			filenameList.setItem(index, newItem);
		}

		return;
	}

	protected void handleFilenameDown() {
		int index = filenameList.getSelectionIndex();
		int items = filenameList.getItemCount();
		// Nothing to do with no selection or when the last item is selected.
		if ((index == -1) || (index == items - 1)) {
			return;
		}

		String selItem = filenameList.getItem(index);
		filenameList.remove(index);
                if (index + 1 == items) {
                        filenameList.add(selItem);
                } else {
                        // After removal the item is put back one place lower. For [a,b,c] with a
                        // selected: removing it gives [b,c], inserting at 1 gives [b,a,c], and
                        // index 1 is selected.
                        filenameList.add(selItem, ++index);
                }
		filenameList.select(index);
		enableFilenameButtons();
	}

	protected void handleFilenameUp() {
		int index = filenameList.getSelectionIndex();
		if ((index == -1) || (index == 0)) {
			return;
		}

		String selItem = filenameList.getItem(index);
		filenameList.remove(index);
		// Mirror of the down move. For [a,b,c] with c selected: removing it gives [a,b], inserting
		// at 1 gives [a,c,b].
		filenameList.add(selItem, --index);
		filenameList.select(index);
		enableFilenameButtons();
	}

	/**
	 * Edit and Remove depend only on the list being non-empty. Up needs a selection above the
	 * first item. Down needs one above the last. With no selection (index -1) and two or more
	 * items, Down is enabled, but handleFilenameDown then returns without change.
	 */
	void enableFilenameButtons() {
		int items = filenameList.getItemCount();
		if (items > 0) {
			editFilename.setEnabled(true);
			removeFilename.setEnabled(true);
			int index = filenameList.getSelectionIndex();
			filenameUp.setEnabled((items > 1) && (index > 0));
			filenameDown.setEnabled((items > 1) && (index < items - 1));
		}
		else {
			editFilename.setEnabled(false);
			removeFilename.setEnabled(false);
			filenameUp.setEnabled(false);
			filenameDown.setEnabled(false);
		}
	}
}
