package com.alrarix.tools.ide.SystemProfiler.ui.internal;

import java.util.ArrayList;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColorCellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * This class is used to create and use a table and table items.
 */
public class QTableManager extends TableViewer implements ICellModifier {

	/**
	 * Column styles for addTableColumn. Any other value gives a column with no cell editor, so
	 * that column cannot be edited.
	 */
	public final int TEXT_STYLE = 0;
	public final int CHECK_STYLE = 1;
	public final int COMBO_STYLE = 2;
	public final int COLOR_STYLE = 3;
	
	protected int tableStyle;
	
	protected TableColumn[] tableColumns = null;
	protected TableEditor tableEditor = null;
	protected CellEditor[] cellEditors = null;
	
	protected ICellModifier userCellModifier = null;
	protected ITableLabelProvider userTableLabelProvider = null;
	
	/**
	 * Lets the inner listener and label provider reach the outer viewer.
	 */
	protected QTableManager tableManager = this;
	
	protected Menu menu = null;
	/**
	 * Holds one Integer mode per addMenuItem call, in call order. Entry i is paired with
	 * menu.getItem(i) in updateMenuItem.
	 */
	protected ArrayList menuItemMode = null;
	
	/**
	 * Constructor.
	 * @param ctrl Composite where to put the table.
	 */
	public QTableManager(Composite ctrl, ITableLabelProvider label_provider, ICellModifier cell_modifier) {
		this( ctrl, SWT.FULL_SELECTION | SWT.BORDER, label_provider, cell_modifier );
	}

	/**
	 * Constructor.
	 * Provide specific table style.
	 */
    public QTableManager( Composite ctrl, int table_style, ITableLabelProvider label_provider, ICellModifier cell_modifier ) {
		this( ctrl, table_style, true, true, label_provider, cell_modifier );
	}

	/**
	 * Constructor.
	 * Provide specific table style.
	 * 
	 * When creating a QTableManager, we provide a Composite, the 
	 * style of the table to create, if the column headers are 
	 * visible, if the line related to the cells should be visible,
	 * and two listeners to the table, a label provider, and a cell
	 * modifier.
	 * 
	 * The following methods should be called from a QTableManager.
	 * 
	 * QTableManager() 					- Construct default TableViewer.
	 * addTableTextColumn()				- Creates a new column to the table.
	 * addTableCheckColumn()			- Creates a new column to the table.
	 * addTableColorColumn()			- Creates a new column to the table.
	 * resetTable()						- Reset/clear the table.
	 * add()							- Add a row to the table.
	 * updateMenuItem()					- Update the menu items of the table.
	 * updateSelection()				- Update all selected cells in the table.
	 * addMenuItem()					- Add a new menu item to the table menu.
	 * updateItem()					- Update a single item in the table.
	 * 
	 */
    public QTableManager( Composite ctrl, int table_style, boolean header_visible, boolean lines_visible, ITableLabelProvider label_provider, ICellModifier cell_modifier ) {
		// Create a default TableViewer
		super( ctrl, table_style );
		this.tableStyle = table_style;
		// The layout is set on the table so addTableColumn can read it back and cast it to
		// TableLayout. Replacing the table's layout breaks that cast.
		TableLayout table_layout = new TableLayout();
		
		// Use an ArrayList to be able to add data dynamically
		menuItemMode = new ArrayList();
		
		getTable().addSelectionListener(new QTableManagerSelectionListener());
		
		// GridData only takes effect when the parent uses a GridLayout.
		getTable().setLayoutData( CreateGridData( true, true ) );
		getTable().setLayout( table_layout );

		getTable().setHeaderVisible( header_visible );
        getTable().setLinesVisible( lines_visible );
  
        // Wrap the user's label provider
        userTableLabelProvider = label_provider;
        // The viewer always gets the wrapper, so a null user provider gives null text and images
        // instead of failing.
        super.setLabelProvider(new QTableManagerLabelProvider() );
        
        // Set QTableManager as cell modifier, delegating to the user's one
        userCellModifier = cell_modifier;
        // The manager itself is the cell modifier, so the check-column guard in canModify and the
        // row refresh after modify wrap the user's modifier.
        super.setCellModifier( this );
	}
	
    /**
     * Private method to add a new column to the column list. 
     * @param column_title Title of the new column, appear on column header.
     * @param column_weight Weight of the added column from the others.
     * @param minimum_width Minimum width of the new column.
     * @param resizable If the column width can be resized.
     */
	private void addTableColumn( String column_title, int column_weight, int minimum_width, boolean resizable, int column_style, String[] combo_items ) {
		
		TableLayout table_layout = (TableLayout)getTable().getLayout();
		TableColumn column = new TableColumn( getTable(), SWT.NONE );
		column.setText( column_title );
		table_layout.addColumnData( new ColumnWeightData( column_weight, minimum_width, resizable ) );
		
		// Column properties are rebuilt on every add as the indices "0" to "n-1". Adding a third
		// column gives {"0","1","2"}, and cell modifiers parse these back to column indexes.
		String[] properties = new String[getTable().getColumnCount()];
		for( int i = 0; i < getTable().getColumnCount(); i++ ) properties[i] = new String(""+i); //$NON-NLS-1$ 
		super.setColumnProperties( properties );
		
		CellEditor[] newCellEditors;
		// Create a cell editor considering a mapping table to resources
		if( cellEditors == null ){
			newCellEditors = new CellEditor[1];
		} else {
			newCellEditors = new CellEditor[cellEditors.length+1];
			System.arraycopy( cellEditors, 0, newCellEditors, 0, cellEditors.length );
		}
		
		// A null editor, the result of an unknown style, leaves that column read-only.
		if( column_style == CHECK_STYLE ){
			// Create a checkbox cell editor
			newCellEditors[newCellEditors.length-1] = new CheckboxCellEditor( getTable() );
		} else if( column_style == COMBO_STYLE ) {
			// Create a combo cell editor
			newCellEditors[newCellEditors.length-1] = new ComboBoxCellEditor( getTable(), combo_items, 8 );
		} else if( column_style == TEXT_STYLE ){
			// Create a text cell editor
			newCellEditors[newCellEditors.length-1] = new TextCellEditor( getTable() );
		} else if( column_style == COLOR_STYLE ){
			// Create a color cell editor
			newCellEditors[newCellEditors.length-1] = new ColorCellEditor( getTable() );
		} else {
			// Create an empty cell editor (no tableEditor)
			newCellEditors[newCellEditors.length-1] = null;			
		}
		
		cellEditors = newCellEditors;
		
		// Editors are set after the column properties on every add, so both arrays always have the
		// same length.
		super.setCellEditors( cellEditors );
	}
	
	public void addTableTextColumn( String column_title, int column_weight, int minimum_width, boolean resizable ) {
		addTableColumn( column_title, column_weight, minimum_width, resizable, TEXT_STYLE, null );
	}
	
	public void addTableCheckColumn( String column_title, int column_weight, int minimum_width, boolean resizable ) {
		addTableColumn( column_title, column_weight, minimum_width, resizable, CHECK_STYLE, null );
	}

	public void addTableComboColumn( String column_title, int column_weight, int minimum_width, boolean resizable, String[] combo_items ) {
		addTableColumn( column_title, column_weight, minimum_width, resizable, COMBO_STYLE, combo_items );
	}

	public void addTableColorColumn( String column_title, int column_weight, int minimum_width, boolean resizable ) {
		addTableColumn( column_title, column_weight, minimum_width, resizable, COLOR_STYLE, null );
	}

	/**
	 * Reset the table.
	 * Remove all items from the table.
	 */
	public void resetTable() {
		// Clears only the SWT rows. Columns, editors and the menu are kept.
		getTable().removeAll();
	}

	/**
	 * Add an element to the table.
	 * Add can be used to the ITableContentProvider.
	 * @param element Element to add to the table.
	 */
	@Override
	public void add( Object element ){
		super.add( element );
	}
	
	/**
	 * Add an array of elements to the table.
	 * Add can be used to the ITableContentProvider.
	 * @param elements An array of elements to add to the table.
	 */
	@Override
	public void add( Object[] elements ){
		super.add( elements );
	}

	/**
	 * Replace getCellModifier in TableViewer.
	 * Allows the application to modify a cell.
	 */
	public boolean canModify( Object element, String property ) {
		// if property is 0 and style is checkstyle return false
		if( property.equals("0") && ((tableStyle & SWT.CHECK))==SWT.CHECK){ //$NON-NLS-1$
			// In a SWT.CHECK table, column 0 changes through the checkbox in the selection
			// listener, never through a cell editor.
			return false;
		}
		if ( userCellModifier != null ) {
			return userCellModifier.canModify( element, property );
		}
		return false;
	}

	
	/**
	 * Replace getCellModifier in TableViewer.
	 * This replacement is to call the user's own 
	 * cell modifier.
	 */
	public Object getValue( Object element, String property ) {
		// TODO - might be able to clean this up by creating
		// an DefaultCellModifier rather than returning null.
		if ( userCellModifier != null ) {
			return userCellModifier.getValue( element, property );
		}
		return null;
	}

	/**
	 * Replace getCellModifier in TableViewer.
	 * This replacement is to call the user's own 
	 * cell modifier.
	 */
	public void modify( Object element, String property, Object value ) {
		// Only TableItem elements are handled, as passed by the viewer and by the selection
		// listener. Anything else is ignored.
		if ( element instanceof TableItem ) {
			TableItem table_item = (TableItem)element;
			// Without a user modifier the value is dropped and the row is not refreshed. With one,
			// the row labels are refreshed after the user's change.
			if ( userCellModifier != null ) {
				// Let the user modify the cell with its own method
				userCellModifier.modify( element, property, value );
				// Update item from the given value
				super.doUpdateItem( table_item, table_item.getData(), false );			
			}
		}
	}

	/**
	 * Selection listener can update the immediate action when
	 * the checkbox are selected instead of simply modifying the 
	 * properties section of the the QProprerties
	 *
	 */
	class QTableManagerSelectionListener implements SelectionListener{
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		/**
		 * Runs on every selection change, so mode-1 menu items follow the selection. A checkbox
		 * toggle is written as 1 or 0 to property "0".
		 */
		public void widgetSelected(SelectionEvent e) {
		
			updateMenuItem();
			// Check changed state on selection
			if (e.detail == SWT.CHECK && e.item instanceof TableItem){
				TableItem table_item = (TableItem)e.item;
				Integer value;
				if (table_item.getChecked()){
					value = new Integer(1);
				}else{
					value = new Integer(0);
				}
				tableManager.modify(table_item, "0", value); //$NON-NLS-1$
			}
		}
		
	}
	
	/**
	 * Label provider used to create labels / images 
	 * used in the table.
	 */
	class QTableManagerLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		@Override
		public void dispose() {
			if( userTableLabelProvider != null ){
				// Release the user's label provider along with the wrapper
				userTableLabelProvider.dispose();
			}
			super.dispose();
		}
		
		public Image getColumnImage(Object element, int columnIndex) {
			if( userTableLabelProvider != null ){ 
				// Call user's own label provider
				return userTableLabelProvider.getColumnImage( element, columnIndex );
			}
			return null;
		}
		
		public String getColumnText(Object element, int columnIndex) {
			if ( userTableLabelProvider != null ) {
				// if first column add call backs to set checkboxes
				if ( columnIndex == 0 && (tableStyle & SWT.CHECK) == SWT.CHECK ){
					// In a SWT.CHECK table, rendering column 0 also syncs the checkbox from
					// property "0": an Integer 0 unchecks, any other Integer checks, and a
					// non-Integer leaves the box as it is.
					TableItem table_item = (TableItem)tableManager.doFindItem( element ); 
					// get value of property 0
					Object o_value = tableManager.getValue(element, "0"); //$NON-NLS-1$
					// set in table
					if (o_value instanceof Integer){
						Integer value = (Integer)o_value;
						if (value.intValue()==0){
							table_item.setChecked(false);
						}else{
							table_item.setChecked(true);
						}
					}

				}
				// Call user's own label provider
				return userTableLabelProvider.getColumnText( element, columnIndex );
				
			}
			return null;
		}
	}
	
	/**
	 * Add a menu item to the table popup menu.
	 * @param text Text to display in menu item.
	 * @param listener The listener tied to the menu selection.
	 * @param mode When mode is equal to one, the menu item is selectable 
	 * 				only when an item is selected in the table.
	 */
	public void addMenuItem( String text, SelectionListener listener, int mode ) {
		addMenuItem( text, -1, -1, listener, mode );
	}

	public void addMenuItem( String text, int style, int index, SelectionListener listener, int mode ) {
		if( menu == null ){
			menu = new Menu( getTable() );
			getTable().setMenu( menu );
		}
		MenuItem item = new MenuItem( menu, style );
		item.setText( text );		
		item.addSelectionListener( listener );
		// Mode-1 items start disabled until updateMenuItem sees a selection.
		if( mode == 1 ) item.setEnabled( false );
		menuItemMode.add( new Integer( mode ) );
	}
	
	/**
	 * Private method used to create a grid data section.
	 * @param h_excess Horizontal excess space.
	 * @param v_excess Vertical excess space.
	 */
	private GridData CreateGridData( boolean h_excess, boolean v_excess ) {
		GridData grid_data = new GridData();
		grid_data.horizontalAlignment = GridData.FILL;
		grid_data.grabExcessHorizontalSpace = h_excess;
		grid_data.verticalAlignment = GridData.FILL;
		grid_data.grabExcessVerticalSpace = v_excess;

		return grid_data;
	}
	
	/**
	 * Update all selected cells in the table.
	 */
	public void updateSelection() {
		int selectionCount = getTable().getSelectionCount();
		
		if( selectionCount > 0 ){
			TableItem[] selection = getTable().getSelection();

			// Update now current cell
			for( int i=0; i<selectionCount; i++ ){
				// Refreshes labels only for the selected rows, without remapping their elements.
				super.doUpdateItem( selection[i], selection[i].getData(), false );
			}
		}
	}
	
	/**
	 * Public method used to find and update an item.
	 * @param element
	 */
	public void updateItem( Object element ) {
		// The element must already have a row in this table.
		Widget item = doFindItem(element);

		super.doUpdateItem( item, item.getData(), false );
	}

	/**
	 * Update menu items to latest selection.
	 * Some items are only enabled when an item is selected.
	 */
	public void updateMenuItem() {
		if ( menu != null ) {
			boolean mode1;
			// Only mode-1 items change state. Items with other modes are left as they are.
			if ( getTable().getSelectionCount() == 0 ) {
				// Disable all depending menu items
				mode1 = false;
			} else {
				// Enable all depending menu items
				mode1 = true;
			}
			
			for ( int i = 0; i < menuItemMode.size(); i++ ) {
				Integer mode = (Integer)menuItemMode.get( i );
				if ( mode.intValue() == 1 ) {
					menu.getItem( i ).setEnabled( mode1 );
				}
			}
		}
	}
	
	/**
	 * Widens the inherited lookup to public.
	 */
	@Override
	public Widget doFindItem(Object element) {
		return super.doFindItem(element);
	}
	
}
