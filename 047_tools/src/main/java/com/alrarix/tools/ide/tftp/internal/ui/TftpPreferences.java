/*
 * A workbench preference page that edits three TFTP search settings in the plugin's preference
 * store: two checkboxes and a list of extra directories. createContents loads the stored values
 * into the widgets, the Add and Remove buttons change only the table, and nothing is written until
 * performApply runs, either directly or through performOk. The directory list is stored as one
 * string in which every path ends in ';'. The static initDefaults and getters let other code read
 * the same keys without opening the page.
 */
package com.alrarix.tools.ide.tftp.internal.ui;

import com.alrarix.tools.ide.tftp.core.TftpPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TftpPreferences 
	extends PreferencePage
	implements IWorkbenchPreferencePage, SelectionListener
{
	/**
	 * These are the preference-store keys. The third holds the ';'-terminated directory list.
	 */
	public static final String PREF_SEARCH_PROJECTS = "SearchProjects";
	public static final String PREF_SEARCH_OTHERS = "SearchOthers";
	public static final String PREF_SEARCH_PATHS = "SearchPaths";
	
	private IWorkbench workbench;
	private Group options;
	private Group other_paths;
	private Button search_projects;
	private Button search_others;
	private Table table;
	private TableColumn images;
	private TableColumn paths;
	private Button add;
	private Button remove;
	/**
	 * Column indexes in the table. Rows fill in only the path column; the image column stays
	 * empty.
	 */
	private static final int IMAGE_COLUMN = 0;
	private static final int PATHS_COLUMN = 1;

	/**
	 * The duplicate check is an exact, case-sensitive string match. A repeated directory shows an
	 * error box and is not added.
	 */
	private void addSearchPath( String dir )
	{
		TableItem[] items = table.getItems( );
		for( int i = 0; i < items.length; i++ ) {
			String name = items[i].getText( PATHS_COLUMN );
			if( name.compareTo( dir ) == 0 ) {
				MessageBox mb = new MessageBox( getShell( ),
					SWT.ICON_ERROR | SWT.OK );
				mb.setText( "Path Exists" );
				mb.setMessage( "Search path already exists." );
				mb.open( );
				return;
			}
		}
		
		TableItem newitem = new TableItem( table, SWT.NONE );
		newitem.setText( PATHS_COLUMN, dir );
		// The columns are repacked so they fit the widest entry.
		images.pack( );
		paths.pack( );
	}

	public void widgetDefaultSelected( SelectionEvent e )
	{
	}
	
	/**
	 * A cancelled directory dialog returns null and adds nothing.
	 */
	public void widgetSelected( SelectionEvent e )
	{
		Object widget = e.getSource( );

		if( widget == add ) {
			DirectoryDialog dd = new DirectoryDialog( getShell( ) );
			dd.setMessage( "Choose the directory to add to the search path." );
			String dir = dd.open( );
			if( dir == null ) {
				return;
			}

			addSearchPath( dir );
		} else if( widget == remove ) {
			// Each selected item's index is looked up just before it is removed, so earlier
			// removals do not shift later ones onto the wrong row.
			TableItem[] selected = table.getSelection( );
			for( int i = 0; i < selected.length; i++ ) {
				table.remove( table.indexOf( selected[i] ) );
			}
			return;
		}
	}
	
	public void init( IWorkbench workbench )
	{
		this.workbench = workbench;
	}

	protected Control createContents( Composite parent )
    {
		IPreferenceStore prefs = TftpPlugin.getDefault( ).getPreferenceStore( );
		
		Composite panel = new Composite( parent, SWT.NONE );
		panel.setLayout( new GridLayout( ) );
		panel.setLayoutData( new GridData( GridData.FILL_BOTH ) );

		options = ControlFactory.createGroup( panel, "Search Options", 2 );
		((GridLayout)options.getLayout( )).makeColumnsEqualWidth = true;
		
		search_projects = ControlFactory.createCheckBox( options, 
			"QNX System Builder Projects" );
		search_projects.setSelection( prefs.getBoolean( PREF_SEARCH_PROJECTS ) );
		search_others = ControlFactory.createCheckBox( options,
			"Other Locations" );
		search_others.setSelection( prefs.getBoolean( PREF_SEARCH_OTHERS ) );
		
		// The group is created with one column and then widened to two, placing the table on the
		// left and the button column on the right.
		other_paths = ControlFactory.createGroup( panel, "Other Path(s)", 1 );
		((GridLayout)other_paths.getLayout( )).numColumns = 2;
		table = new Table( other_paths, 
			SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL );
		GridData data = new GridData( GridData.FILL_HORIZONTAL | 
					GridData.VERTICAL_ALIGN_FILL );
		data.heightHint = 200;
		table.setLayoutData( data );
		images = new TableColumn( table, SWT.CENTER, IMAGE_COLUMN );
		images.setResizable( false );
		paths = new TableColumn( table, SWT.LEFT, PATHS_COLUMN );
		paths.setResizable( false );
		
		// StringTokenizer skips empty tokens, so the trailing ';' written by performApply creates
		// no blank row. For example, "/a;/b;" gives two rows, and an empty string gives an empty
		// table.
		String searchpaths = prefs.getString( PREF_SEARCH_PATHS );
		StringTokenizer st = new StringTokenizer( searchpaths, ";" );
		while( st.hasMoreTokens( ) ) {
			TableItem item = new TableItem( table, SWT.NONE );
			item.setText( PATHS_COLUMN, st.nextToken( ) );
		}
		
		images.pack( );
		paths.pack( );
		
		Composite c = new Composite( other_paths, SWT.NONE );
		c.setLayoutData( new GridData( GridData.VERTICAL_ALIGN_BEGINNING ) );
		c.setLayout( new GridLayout( ) );
		add = new Button( c, SWT.PUSH );
		add.setText( "Add Path" );
		add.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_FILL ) );
		add.addSelectionListener( this );
		remove = new Button( c, SWT.PUSH );
		remove.setText( "Remove Selected" );
		remove.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END ) );
		remove.addSelectionListener( this );
		
		setTitle( "QNX TFTP Server Preferences" );
		
		Dialog.applyDialogFont( panel );
		
		return panel;
    }
	
	/**
	 * Writes the checkbox states and the table back to the store. Rows "/a" and "/b" become
	 * "/a;/b;", and an empty table becomes "".
	 */
	protected void performApply( )
	{
		IPreferenceStore prefs = TftpPlugin.getDefault( ).getPreferenceStore( );

		prefs.setValue( PREF_SEARCH_PROJECTS, search_projects.getSelection( ) );
		prefs.setValue( PREF_SEARCH_OTHERS, search_others.getSelection( ) );

		StringBuffer buf = new StringBuffer( );
		TableItem[] items = table.getItems( );
		for( int i = 0; i < items.length; i++ ) {
			buf.append( 
				new StringBuffer( 
					items[i].getText( PATHS_COLUMN ) ).
					append( ";" ).
					toString( ) );
		}
		prefs.setValue( PREF_SEARCH_PATHS, buf.toString( ) );
	}
	
	/**
	 * Saves first; returning true lets the dialog close.
	 */
	public boolean performOk( )
	{
		performApply( );
		return true;
	}

	/**
	 * Resets only the widgets to the same values initDefaults registers. The store itself changes
	 * only on Apply or OK.
	 */
	protected void performDefaults( )
	{
		search_projects.setSelection( true );
		search_others.setSelection( false );
		table.removeAll( );
	}

	/**
	 * These defaults are what the getters return when no value has been stored.
	 */
	public static void initDefaults( )
	{
		IPreferenceStore store = TftpPlugin.getDefault( ).getPreferenceStore( );
		store.setDefault( PREF_SEARCH_PROJECTS, true );
		store.setDefault( PREF_SEARCH_OTHERS, false );
		store.setDefault( PREF_SEARCH_PATHS, "" );
	}
	
	public static boolean getSearchProjects( )
	{
		return TftpPlugin.getDefault( ).getPreferenceStore( ).
			getBoolean(	PREF_SEARCH_PROJECTS );
	}
	
	public static boolean getSearchOthers( )
	{
		return TftpPlugin.getDefault( ).getPreferenceStore( ).
			getBoolean(	PREF_SEARCH_OTHERS );
	}
	
	/**
	 * Returns the raw stored string. When the page wrote it, every path ends in ';', so callers
	 * must split on ';' and ignore empty pieces.
	 */
	public static String getSearchPaths( )
	{
		return TftpPlugin.getDefault( ).getPreferenceStore( ).
			getString( PREF_SEARCH_PATHS );
	}
}
