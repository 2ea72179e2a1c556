package com.alrarix.tools.ide.builder.internal.ui.editor.additems;

import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog panel for choosing which files to add to a System Builder
 * image.
 */
public class FileListPanel
	implements ModifyListener, SelectionListener
{
	private	BaseAddDialog dialog;

	// Filename and table components
	private Text filename;
	private Button browse;
	private Table table;
	private TableColumn images, names, paths;
	
	// Radio buttons for specifying how the file(s)
	//  will be located during builds
	private Button search, absolute;
	
	// Icon to be used in the first columns
	private Image listImage = null;

	// The list of files to place in the table
	private File[] listData;

	// Panel holding the controls, and the sorting order
	private Composite panel;
	/**
	 * Also chooses which column matchInTable compares typed text against: the name column, or the
	 * full path column when false.
	 */
	private boolean sortByName = true;
	
	private static final int INDENT = 5;
	/**
	 * Written to the filename box when several rows are selected, and accepted as valid even
	 * though it is not a file.
	 */
	private static final String MULTI_SELECT = "<multiple selections>";
	
	/**
	 * These indices must match the order in which createControl creates the table columns.
	 */
	private static final int IMAGE_COLUMN    = 0;
	private static final int NAME_COLUMN     = 1;
	private static final int FULLPATH_COLUMN = 2;
	
	/** Determine whether files are to be located by
	 * searching the buildfile's search paths,
	 * or through an absolute path.
	 * @return		Returns true if the files are to be
	 * 				located by searching, or false if the
	 * 				user wants to force an absolute path.
	 */
	public boolean useSearchPaths() {
		return search.getSelection();
	}
	
	/** Return the list of files that the user wants to add
	 * to the present image.
	 * @return		Array of file pathnames that the user
	 * 				selected (or typed) into the FileListPanel.
	 */
	public String[] getFileNames() {
		// Selected rows take precedence over the typed text. Typed text is returned only when it
		// names an existing file; otherwise the array is empty and okPressed leaves the dialog
		// open.
		String[] names = new String[0];
		TableItem[] selected = table.getSelection();
		
		// Return the selected files, unless none
		if (selected.length > 0) {
			names = new String[selected.length];
			for (int i=0; i<selected.length; i++) {
				names[i] = selected[i].getText(FULLPATH_COLUMN);
			}
			return names;
		}

		// Return the filename the user typed in, unless
		//  it isn't an existing file (e.g. <multiple selections>)
		File file = new File(filename.getText());
		if (file.isFile()) {
			names = new String[1];
			names[0] = filename.getText();
		}
		
		return names;
	}

	/**
	 * Sorts a list of File objects by name or by full path.
	 */
	private class ListCompare implements Comparator {
		public int compare(Object o1, Object o2) {
			String s1, s2;

			if (sortByName) {
				// Case is ignored, so "Libm.so" sorts after "libc.so" because "libc.so" comes
				// before "libm.so".
				s1 = ((File)o1).getName().toLowerCase();
				s2 = ((File)o2).getName().toLowerCase();
			} else {
				s1 = ((File)o1).getPath().toLowerCase();
				s2 = ((File)o2).getPath().toLowerCase();
			}
			return s1.compareTo(s2);
		}
	}
	
	/**
	 * Set the data in the list GUI.
	 */
	private void populateTable() {
		// createControl calls this before any data is set, so a null list shows nothing.
		if (table != null && listData != null) {
			table.removeAll();

			// Sort the list of files before displaying
			Arrays.sort(listData, new ListCompare());
			for (int i=0; i<listData.length; i++) {
				TableItem item = new TableItem(table, SWT.NONE);
				
				item.setText(NAME_COLUMN, listData[i].getName());
				item.setText(FULLPATH_COLUMN, listData[i].getPath());

				// Add the image, if there is one
				if (listImage != null) {
					item.setImage(IMAGE_COLUMN, listImage);
				}
			}

			// Adjust column widths after adding all the items
			images.pack();
			names.pack();
			paths.pack();
		}
	}

	/**
	 * The user can type in the name of any file that FileFinder
	 * would have found, and we'll add it to the list of implied
	 * selections just as if he had clicked on the displayed
	 * entries.
	 * @param match			Text that was entered, presumably a filename.
	 * @return				True if an exact, match was found in the table.
	 */
	private boolean matchInTable(String match) {
		// Prefix matching is case sensitive, unlike the sort order. Typing "lib" selects both
		// "libc.so" and "libm.so"; typing "libc.so" selects only that row and returns true.
		TableItem[] items = table.getItems();
		TableItem exact = null;
		Vector selected = new Vector(8);
		int index = NAME_COLUMN;
		
		if (!sortByName) {
			index = FULLPATH_COLUMN;
		}
		
		// Sequentially search the entries in the table
		for (int i=0; i<items.length; i++) {
			String cmp = items[i].getText(index);

			// Check whether this entry starts with the
			//  present filename or directory
			if (cmp.startsWith(match)) {
				if (cmp.compareTo(match) == 0) {
					exact = items[i];
					// An exact match ends the scan, and the partial matches found before it are
					// dropped.
					break;
				}
				selected.add(items[i]);
			}
		}

		// If the search found an exact match in the table,
		//  select only that item.
		if (exact != null) {
			TableItem[] fakearray = new TableItem[1];
			fakearray[0] = exact;
			// Setting the selection in code sends no selection event, so the typed text is not
			// replaced.
			table.setSelection(fakearray);
			return true;
		} else {
			// Otherwise select all the partial matches
			table.setSelection((TableItem[])selected.toArray(new TableItem[0]));
		}
		
		// Present the table in a way that
		//  shows the selected items.
		table.showSelection();

		return false;
	}
	
	/** Set the image to be displayed next to each filename in the list
	 * @param image			The image that should appear at the left of each
	 *						row.
	 */
	public void setListImage(Image image) {
		this.listImage = image;
	}
	
	/** Populate the list with the contents of the specified File[] array.
	 * @param data		An array of File objects that will be used to populate
	 *					the list display.
	 */
	public void setListData(File[] data) {
		this.listData = data;
		populateTable();
	}

	/**
	 * Check if the filename is OK after every change
	 */
	private void checkComplete() {
		String name = filename.getText();
		File file = new File(name);
		TableItem[] items;

		items = table.getSelection();

		boolean enable = false;
		
		// If one item is selected in the browser, it's always
		//  worth clicking OK
		if (items.length == 1) {
			enable = true;
		} else if ((dialog.getErrorMessage() == null) &&
				   ((name.compareTo(MULTI_SELECT) == 0) ||
		  		    (file.isFile()))) {
					enable = true;
		}
		dialog.setOkayEnabled(enable);
	}
	
	/**
	 * Called when user makes a change to the filename box.
	 */
	public void modifyText(ModifyEvent e) {
		Object widget = e.getSource();
		if (widget == filename) {
			String name = filename.getText();
			File file = new File(name);
			
			// Make sure the filename is syntactically correct
			if ((name.length() > 0) &&
				(name.compareTo(MULTI_SELECT) != 0) &&
				(!file.isFile())) {
					// Search for an item in the table that would match
					// if selected from the foldertree.
					if (!matchInTable(name)) {
						dialog.setErrorMessage(name+" is not valid.");
					} else {
						dialog.setErrorMessage(null);
					}
			} else {
				dialog.setErrorMessage(null);
			}
			
			checkComplete();
		}
	}

	/** These methods must be implemented, but we don't use them */
	public void widgetDefaultSelected(SelectionEvent e) { }
	
	/**
	 * Handle all SelectionListener events for this
	 * panel.
	 */
	public void widgetSelected(SelectionEvent e) {
		Object widget = e.getSource();
		
		if (widget == browse) {
			// Browse for a new file
			FileDialog fileDialog = new FileDialog(dialog.getShell());
			String result = fileDialog.open();
			if (result != null) {
				// Use the file selected by the user as the
				//  only section to make this simpler to manage
				table.deselectAll();
				filename.setText(result);
				
				// Users are probably more interested in using
				//  absolute paths if they selected a specific
				//  filename, so make that the default
				absolute.setSelection(true);
				search.setSelection(false);
			}
		} else if (widget == table) {
			TableItem[] selected = table.getSelection();
			
			// Display the selection chosen in the table browser
			//  as the only file to be added.
			if (selected.length > 0) {
				// Users are probably more interested in using
				//  search paths if they selected an entry in the
				//  folder browser, so make that the default
				absolute.setSelection(false);
				search.setSelection(true);
				
				// Replace whatever the user had previously typed
				//  or selected in the File dialog
				if (selected.length > 1) {
					// The resulting modify event accepts the placeholder and clears any error.
					filename.setText(MULTI_SELECT);
				} else {
					filename.setText(selected[0].getText(FULLPATH_COLUMN));
				}
			} else {
				filename.setText("");
			}
		} else if (widget == paths) {
			// Repopulating removes every row, so the current selection is lost, although the
			// filename text stays.
			sortByName = false;
			populateTable();
		} else if (widget == names) {
			sortByName = true;
			populateTable();
		}
	}
	
	/**
	 * Constructor that takes a parent Composite object for
	 * marshalling other components together.
	 * @param dialog	The dialog that owns this panel.
	 * @param parent	A Composite object in which to create
	 * the other widgets in this panel.
	 */
	protected FileListPanel(BaseAddDialog dialog, Composite parent) {
		this.dialog = dialog;
		createControl(parent);
	}
	
	/**
	 * Create the list panel.
	 * @param parent	The parent panel.
	 */
	private void createControl(Composite parent) {
		GridData data = null;
		GridLayout layout;
		
		SystemBuilderUIPlugin plugin = SystemBuilderUIPlugin.getDefault();
		
		// Create a panel
		panel = new Composite(parent, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Create our label
		ControlFactory.createBoldLabel(panel, "Filename:");
		
		// Create a small panel to hold the location box and button
		Composite picker = new Composite(panel, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = INDENT;
		picker.setLayoutData(data);
		layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		picker.setLayout(layout);

		// Create the text box for the filename
		filename = new Text(picker, SWT.SINGLE | SWT.BORDER);
		filename.setText("");
		
		// Position it underneath the label
		data = new GridData(GridData.FILL_HORIZONTAL);
		filename.setLayoutData(data);
		filename.addModifyListener(this);
		
		// Place a file browser button to the right of the
		// location pathname text field
		browse = new Button(picker, SWT.PUSH);
		browse.setImage(plugin.getImage("folder-open"));
		browse.setLayoutData(new GridData());
		browse.addSelectionListener(this);

		// Create the table to list the files found in the search paths
		ControlFactory.createBoldLabel(panel, "Files found in search paths:");
		
		// MULTI lets several found files be added in one pass.
		table = new Table(panel, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		// Table height in pixels, 125.
		data.heightHint = 125;
		data.horizontalIndent = INDENT;
		table.setLayoutData(data);
		table.setHeaderVisible(true);
		table.addSelectionListener(this);

		// Add columns to the table
		images = new TableColumn(table, SWT.CENTER, IMAGE_COLUMN);
		images.setResizable(false);
		
		// Add column for entry names
		names = new TableColumn(table, SWT.LEFT, NAME_COLUMN);
		names.setResizable(false);
		names.setText("Filename");
		names.addSelectionListener(this);
		
		// Add column for full pathnames
		paths = new TableColumn(table, SWT.LEFT, FULLPATH_COLUMN);
		paths.setResizable(false);
		paths.setText("Absolute Path");
		paths.addSelectionListener(this);

		// Add the radio group for locating files at build-time
		ControlFactory.createBoldLabel(panel, "How should the file(s) be located during builds?");
		layout = new GridLayout();
		layout.makeColumnsEqualWidth = false;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		Composite g = new Composite(panel, SWT.NONE);
		g.setLayout(layout);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalIndent = INDENT;
		g.setLayoutData(data);
		search = new Button(g, SWT.RADIO);
		search.setText("Search using the project's search paths.");
		// Search paths are the default until the user browses for a specific file.
		search.setSelection(true);
		absolute = new Button(g, SWT.RADIO);
		absolute.setText("Use the selected absolute path(s).");
		
		// Populate the table with the existing list of files,
		//  if there is one.
		populateTable();

		panel.pack(true);
		filename.setFocus();
	}
}
