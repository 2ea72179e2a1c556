/*
 * Collects a symbolic link's name, its target path and the image holding that target for an add
 * dialog, and keeps the dialog's OK button and error message in step with the input. The
 * constructor builds two text fields over a table listing every model item with its type icon,
 * full path and image name. Choosing a row copies its path into the target field; edits to either
 * field run modifyText, which checks the link name and then calls checkPageComplete. The getters
 * read the widgets at the moment they are called.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.additems;

import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.ui.editor.SystemBuilderEditor;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SymlinkPanel implements ModifyListener, SelectionListener {

	private BaseAddDialog dialog;
	
	private Text linkname;
	private Text target;
	private Table table;
	private TableColumn images;
	private TableColumn names;
	private TableColumn paths;
	
	private IBuilderModel model;
	
	private Composite panel;
	
	private static final int INDENT = 5;
	/**
	 * Column indexes shared by the column constructors, populateTable and the readers; the icon
	 * column carries no header text.
	 */
	private static final int IMAGE_COLUMN = 0;
	private static final int FULLPATH_COLUMN = 1;
	private static final int IMGNAME_COLUMN = 2;

	/**
	 * Parses the typed name as a path and keeps the last segment, so "dir/link" gives "link" and
	 * empty text, which has no segment, gives an empty string.
	 */
	public String getLink() {
		Path path = new Path(linkname.getText());
		String name = path.lastSegment();
		if ( name == null )
			return "";
		else
			return name;
	}
	
	public String getTarget() {
		return target.getText();
	}
	
	/**
	 * With single selection at most one row is chosen; returns its image-name column, or an empty
	 * string when nothing is selected.
	 */
	public String getTargetImage() {
		TableItem[] selected = table.getSelection();
		if ( selected.length <= 0 )
			return "";
		else 
			return selected[0].getText(IMGNAME_COLUMN);
	}
	
	private void populateTable() {
		if ( table == null || model == null )
			return;
		
		SystemBuilderUIPlugin plugin = SystemBuilderUIPlugin.getDefault();
		IBuilderItem[] items = model.getItems();
		// Clears existing rows first so a repeated call rebuilds the list instead of appending
		// duplicates; the columns are packed afterwards to fit the new content.
		table.removeAll();
		for ( int i=0; i<items.length; i++ ) {
			TableItem entry = new TableItem(table, SWT.NONE);
			entry.setImage( IMAGE_COLUMN, plugin.getImage( items[i].getType() ));
			entry.setText( FULLPATH_COLUMN, items[i].getFullPath() );
			entry.setText( IMGNAME_COLUMN, items[i].getImage());
		}
		images.pack();
		paths.pack();
		names.pack();
	}
	
	public void modifyText(ModifyEvent e) {
		if ( e.widget == linkname ) {
			String text = linkname.getText();
			// Only the link name is checked; a name containing a slash sets the error that
			// checkPageComplete then reads to keep OK disabled.
			if ( text.indexOf("/") != -1 )
				dialog.setErrorMessage("Link Name must be a simple filename, no /'s.");
			else
				dialog.setErrorMessage(null);
		}
		checkPageComplete();
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {		
	}

	public void widgetSelected(SelectionEvent e) {
		Object widget = e.getSource();
		if ( widget == table ) {
			TableItem[] selected = table.getSelection();
			if ( selected.length > 0 ) {
				// Setting the target text also raises a modify event, which runs modifyText and
				// its completeness check before the explicit call below.
				target.setText( selected[0].getText( FULLPATH_COLUMN ) );
			}
			checkPageComplete();
		}
	}
	
	/**
	 * OK needs no error, a non-empty target and a non-empty link name.
	 */
	private void checkPageComplete(){
		String name = linkname.getText();
		String linkto = target.getText();
		boolean enable = false;
		if ( dialog.getErrorMessage() == null && linkto.length()>0 && name.length()>0)
			enable = true;
		
		dialog.setOkayEnabled(enable);
	}
	
	protected SymlinkPanel( BaseAddDialog dialog, Composite parent, IBuilderModel model) {
		this.model = model;
		this.dialog = dialog;
		createControl( parent );
	}
	
	private void createControl( Composite parent ) {
		GridData data = null;
		panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		ControlFactory.createBoldLabel(panel, "Link Name:");
		linkname = new Text( panel, SWT.SINGLE | SWT.BORDER);
		// The initial texts are set before the listeners are attached, so no modify event reaches
		// checkPageComplete while target is still unbuilt.
		linkname.setText("");
		data = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
		data.horizontalIndent = INDENT;
		linkname.setLayoutData(data);
		linkname.addModifyListener( this );
		
		ControlFactory.createBoldLabel(panel, "Link To:");
		target = new Text( panel, SWT.SINGLE | SWT.BORDER);
		target.setText("");
		data = new GridData( GridData.FILL_HORIZONTAL );
		data.horizontalIndent = INDENT;
		target.setLayoutData(data);
		target.addModifyListener( this );

		table = new Table( panel, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION );
		data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		data.heightHint = 125;
		data.horizontalIndent = INDENT;
		table.setLayoutData(data);
		table.setHeaderVisible(true);
		table.addSelectionListener( this );
		
		images = new TableColumn( table, SWT.CENTER, IMAGE_COLUMN );
		images.setResizable(false);
		
		paths = new TableColumn( table, SWT.LEFT, FULLPATH_COLUMN );
		paths.setResizable(true);
		paths.setText("Item");
		
		names = new TableColumn( table, SWT.LEFT, IMGNAME_COLUMN );
		names.setResizable(true);
		names.setText("Image");
		
		// Runs after all three columns exist, since populateTable packs them.
		populateTable();
		
		// Prefills the target with the editor's selected item when there is one; this fires
		// modifyText, so OK stays disabled until a link name is typed.
		SystemBuilderEditor editor = dialog.getEditor();
		if ( editor != null ) {
			IBuilderItem item = editor.getSelectedItem();
			if ( item != null )
				target.setText( item.getFullPath() );
		}
		
	}
	
}
