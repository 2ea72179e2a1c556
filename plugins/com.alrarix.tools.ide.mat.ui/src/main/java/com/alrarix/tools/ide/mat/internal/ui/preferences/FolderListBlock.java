/*
 * Shows an editable table of folders, one row per path, with a check box for that folder's
 * recursive flag. updateSourceFolderList fills the table from the subclass's getSearchFolders and
 * clears the dirty flag. Add, Remove and check-box clicks set the flag again. getNewSearchFolders
 * rebuilds folder objects from each row's text and check state so a subclass's performOk can use
 * them. createFolderListGroup must run before the other methods, since it creates the table and
 * the Remove button they use.
 */
package com.alrarix.tools.ide.mat.internal.ui.preferences;

import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;
import com.alrarix.tools.ide.mat.internal.core.model.SearchFolder;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Editable list of folders searched for binaries and sources. A checked folder is searched with
 * its subfolders. Subclasses give the folders to show and take the edited ones in performOk.
 */
public abstract class FolderListBlock {

	private Table fTable;
	private Button fRemoveButton;
	/**
	 * Set by any edit in the table; cleared only when the list is reloaded from getSearchFolders.
	 */
	private boolean fDirty;

	protected abstract ISearchFolder[] getSearchFolders();

	public abstract boolean performOk();

	public void setDirty() {
		fDirty = true;
	}

	public boolean isDirty() {
		return fDirty;
	}

	public Composite createFolderListGroup(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		fTable = new Table(comp, SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		GridData data = new GridData(GridData.FILL_BOTH);
		// Sizes the table to show about six rows.
		data.heightHint = fTable.getItemHeight() * 6;
		fTable.setLayoutData(data);
		fTable.setToolTipText("Checked folders are searched with their subfolders"); //$NON-NLS-1$
		fTable.addListener(SWT.Selection, e -> {
			// Only a check-box toggle changes the data; a plain row selection just updates the
			// Remove button.
			if (e.detail == SWT.CHECK) {
				setDirty();
			}
			updateButtons();
		});

		Composite buttons = new Composite(comp, SWT.NONE);
		buttons.setLayout(new GridLayout());
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		Button add = new Button(buttons, SWT.PUSH);
		add.setText("&Add..."); //$NON-NLS-1$
		add.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		add.addListener(SWT.Selection, e -> {
			DirectoryDialog dialog = new DirectoryDialog(fTable.getShell());
			String folder = dialog.open();
			// A null result means the dialog was cancelled, so nothing changes.
			if (folder != null) {
				// New folders start unchecked, that is, not searched recursively.
				addItem(new SearchFolder(new Path(folder), false));
				setDirty();
			}
		});
		fRemoveButton = new Button(buttons, SWT.PUSH);
		fRemoveButton.setText("&Remove"); //$NON-NLS-1$
		fRemoveButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fRemoveButton.addListener(SWT.Selection, e -> {
			fTable.remove(fTable.getSelectionIndices());
			setDirty();
			updateButtons();
		});
		updateButtons();
		return comp;
	}

	/**
	 * Shows the folders given by getSearchFolders.
	 */
	public void updateSourceFolderList() {
		fTable.removeAll();
		ISearchFolder[] folders = getSearchFolders();
		// A null array is shown as an empty list.
		for (int i = 0; folders != null && i < folders.length; i++) {
			addItem(folders[i]);
		}
		// Reloading discards unsaved edits, so the list counts as clean again.
		fDirty = false;
		updateButtons();
	}

	/**
	 * The folders as edited in the list.
	 */
	protected ISearchFolder[] getNewSearchFolders() {
		TableItem[] items = fTable.getItems();
		ISearchFolder[] folders = new ISearchFolder[items.length];
		for (int i = 0; i < items.length; i++) {
			// The path is parsed again from the displayed OS string, so each row gives back its
			// path and checked state.
			folders[i] = new SearchFolder(new Path(items[i].getText()), items[i].getChecked());
		}
		return folders;
	}

	private void addItem(ISearchFolder folder) {
		TableItem item = new TableItem(fTable, SWT.NONE);
		item.setText(folder.getPathName().toOSString());
		item.setChecked(folder.isRecursive());
	}

	private void updateButtons() {
		fRemoveButton.setEnabled(fTable.getSelectionCount() > 0);
	}
}
