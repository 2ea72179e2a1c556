/*
 * Holds a table viewer and a tree viewer under a stack layout, so only one shows at a time.
 * Columns, label provider, listeners, widths and column order are applied to both. The
 * tableSelected flag, switched by setTablePage and setTreePage, picks the viewer that getViewer
 * returns. Selection, input, refresh and the column readers therefore act on the visible viewer.
 * Construction creates the layout, the table, the tree and the columns from makeTableColumns, then
 * shows the table. Column layout is saved and restored as a string of id=width pairs, where a
 * negative width marks a hidden column.
 */
package com.alrarix.tools.utils.ui.controls;

import com.alrarix.tools.utils.ui.preferences.ItemSelectorEditorWithNumbers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * A composite which holds a tree and a table viewer and stacks one over the other.
 */
public class TreeOrTableStackComposite extends Composite implements ISelectionProvider {
	
	/**
	 * Key under which each column widget keeps its IQnxColumnData, read back when saving and
	 * restoring preferences.
	 */
	protected static final String COLUMN_DATA = "cd"; //$NON-NLS-1$

	protected StackLayout layout;

	private TreeViewer treeViewer;

	private TableViewer tableViewer;

	/**
	 * True while the table is the top control.
	 */
	protected boolean tableSelected = true;
	
	public TreeOrTableStackComposite(Composite parent, int treeTableStyle) {
		super(parent, SWT.NONE);
		setFont(parent.getFont());
		createContents(this,treeTableStyle);
	}

	/**
	 * Both viewers must exist before addColumns runs, since it adds every column to both.
	 */
	protected void createContents(Composite parent,int treeTableStyle) {
		createLayout(parent);
		createTable(treeTableStyle);
		createTree(treeTableStyle);
		addColumns(makeTableColumns());
		setTablePage();
		
	}

	/**
	 * Returning null makes addColumns do nothing and leaves headers hidden. This runs from the
	 * constructor, so an override sees its own subclass fields still uninitialised.
	 */
	public Collection<IQnxColumnData> makeTableColumns() {
		return null;
	}

	protected void createTree(int treeTableStyle) {
		Tree tree = new Tree(this, treeTableStyle);
		tree.setFont(getFont());
		treeViewer = new TreeViewer(tree);
		treeViewer.setUseHashlookup(true);

	}

	public void setLabelProvider(IBaseLabelProvider labelProvider) {
		tableViewer.setLabelProvider(labelProvider);
		treeViewer.setLabelProvider(labelProvider);
	}
	public void setTableContentProvider(IContentProvider provider) {
		tableViewer.setContentProvider(provider);
	}
	public void setTreeContentProvider(IContentProvider provider) {
		treeViewer.setContentProvider(provider);
	}
	public void addSelectionListener(SelectionListener listener) {
		tableViewer.getTable().addSelectionListener(listener);
		treeViewer.getTree().addSelectionListener(listener);
	}
	public void addDoubleClickListener(IDoubleClickListener listener) {
		treeViewer.addDoubleClickListener(listener);
		tableViewer.addDoubleClickListener(listener);
	}
	protected void createTable(int treeTableStyle) {
		Table table = new Table(this, treeTableStyle);
		table.setFont(getFont());
		tableViewer = new TableViewer(table);
		tableViewer.setUseHashlookup(true);
	}

	/**
	 * Creates one left-aligned, movable column per entry in the table and then in the tree, in the
	 * same order. Index i therefore names the same column in each, which setColumnWidth and
	 * setColumnsOrder rely on.
	 */
	public void addColumns(Collection<IQnxColumnData> colData) {
		if(colData == null) {
			return;
		}
		tableViewer.getTable().setHeaderVisible(true);
		treeViewer.getTree().setHeaderVisible(true);
		Iterator iterator = colData.iterator();
		while (iterator.hasNext()) {
			IQnxColumnData matColumnData = (IQnxColumnData) iterator.next();
			TableColumn col = new TableColumn(tableViewer.getTable(),SWT.LEFT);			
			col.setText(matColumnData.getColumnName());
			col.setWidth(matColumnData.getPreferredWidth());
			col.setToolTipText(matColumnData.getToolTipText());
			col.setMoveable(true);
			col.setData(COLUMN_DATA, matColumnData);
			// A header click sorts only when the column has a non-null sort id.
			setSorter(col, matColumnData.getSortId());
		}
		iterator = colData.iterator();
		while (iterator.hasNext()) {
			IQnxColumnData matColumnData = (IQnxColumnData) iterator.next();
			TreeColumn col = new TreeColumn(treeViewer.getTree(),SWT.LEFT);			
			col.setText(matColumnData.getColumnName());
			col.setWidth(matColumnData.getPreferredWidth());
			col.setToolTipText(matColumnData.getToolTipText());
			col.setMoveable(true);
			col.setData(COLUMN_DATA, matColumnData);
			setSorter(col, matColumnData.getSortId());
		}
	}

	/**
	 * Clicking the current sort column flips its direction, and clicking any other column makes it
	 * the sort column ascending (SWT.UP). doSort receives 1 for up and 0 for down, so a second
	 * click on the same column passes 0.
	 */
	private void setSorter(final TableColumn colType,final String sortType) {
    	colType.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent event) {
    			if (sortType == null)
    				return;
    			Table table = tableViewer.getTable();
    			TableColumn sortColumn = table.getSortColumn();
    			TableColumn currentColumn = (TableColumn) event.widget;
    			int dir = table.getSortDirection();
    			if (sortColumn == currentColumn) {
    				dir = (dir == SWT.UP) ? SWT.DOWN: SWT.UP;
    			} else {
    				table.setSortColumn(currentColumn);
    				dir = SWT.UP;
    			}
    			table.setSortDirection(dir);
    			doSort(sortType, dir == SWT.DOWN ? 0 : 1);
    		}
    	});
	}

	/**
	 * Same toggling as the table version, kept on the tree's own sort column and direction.
	 */
	private void setSorter(final TreeColumn colType,final String sortType) {
    	colType.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent event) {
    			if (sortType == null)
    				return;
    			Tree table = treeViewer.getTree();
    			TreeColumn sortColumn = table.getSortColumn();
    			TreeColumn currentColumn = (TreeColumn) event.widget;
    			int dir = table.getSortDirection();
    			if (sortColumn == currentColumn) {
    				dir = (dir == SWT.UP) ? SWT.DOWN: SWT.UP;
    			} else {
    				table.setSortColumn(currentColumn);
    				dir = SWT.UP;
    			}
    			table.setSortDirection(dir);
    			doSort(sortType, dir == SWT.DOWN ? 0 : 1);
    		}
    	});
	}

	
	/**
	 * Header listeners call this with the column's sort id and 1 for ascending or 0 for
	 * descending. Any column given a sort id makes a header click throw here unless a subclass
	 * overrides this.
	 */
	protected void doSort(String sortProperty, int dir) {
		throw new UnsupportedOperationException("Override for sorting support"); //$NON-NLS-1$
	}

	private void createLayout(Composite parent) {
		layout = new StackLayout();
		parent.setLayout(layout);
	}


	public Composite getStackParent() {
		return this;
	}

	
	/**
	 * Swapping topControl alone does not repaint; layout() makes the stack show the new control.
	 * The flag redirects getViewer and everything built on it.
	 */
	public void setTreePage() {
		layout.topControl = treeViewer.getControl();
		tableSelected = false;
		getStackParent().layout();
	}
	public void setTablePage() {
		layout.topControl = tableViewer.getControl();
		tableSelected = true;
		getStackParent().layout();
	}



	/**
	 * Extract from the control the preference setup for show/hide columns.
	 * Returns a set of column names along with their width (negative indicates hidden)
	 */
	public String extractPreferenceColumnsValue() {
		// Walks the columns in display order and joins id=width pairs with commas. A column at
		// width 0 or less is written as its negated preferred width, so a hidden column preferring
		// 80 becomes id=-80, while a visible column 120 wide becomes id=120. Every column must
		// carry COLUMN_DATA, as set by addColumns.
		int[] columnOrder = getColumnsOrder();
		
		Item[] columns = getColumns();
		
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < columnOrder.length; i++) {
			int j = columnOrder[i];
			Item column = columns[j];
			IQnxColumnData data = (IQnxColumnData) column.getData(COLUMN_DATA);
			buf.append(data.getColumnId());
			buf.append('=');
			int curColumnWidth = (column instanceof TableColumn) ? ((TableColumn)column).getWidth() : ((TreeColumn)column).getWidth();
			if (curColumnWidth <= 0) {
				buf.append(-data.getPreferredWidth());
			} else {
				buf.append(curColumnWidth);
			}
			if (i+1 < columnOrder.length) {
				buf.append(',');
			}
		}
		
		return buf.toString() ;
		
	}
	/**
	 * Reads a string of the form extractPreferenceColumnsValue writes. A column's saved position
	 * is the order in which the parsed map yields its id. If no entry has a positive width,
	 * nothing changes.
	 */
	public void updateColumnsFromPreferences(String value) {
		if (value == null || value.length() == 0)
			return;
		
		ItemSelectorEditorWithNumbers selector = new ItemSelectorEditorWithNumbers();			
		Map map = selector.parseString(value);
		

		
		
		HashMap posMap = new HashMap();
		// rebuild prefered order
		int j = 0;
		int enabled = 0;
		for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			String element = (String) iter.next();
			if (((Integer)map.get(element)).intValue() > 0)
				enabled++;
			posMap.put(element, new Integer(j));
			j++;
		}

		if (enabled == 0) {
			// none checked, ignore
			return;
		}
		ArrayList order = new ArrayList();
	
		Item[] tcolumns = getColumns();
		int s = tcolumns.length;
		
		// Starts from the identity order, then moves each column named in the map.
		for (int i = 0; i < s; i++) {
			order.add(new Integer(i));
		}
		for (int i = 0; i < s; i++) {
			Integer key = new Integer(i);
			Item column = tcolumns[i];
			IQnxColumnData data = (IQnxColumnData) column.getData(COLUMN_DATA);
			String name = data.getColumnId();
			Integer pos = (Integer) posMap.get(name);
			// The column's index is taken out of the list and reinserted at its saved position.
			// Columns whose id is absent from the map are not moved themselves.
			if(pos!=null){
				order.remove(key);
				order.add(pos.intValue(),key);
			}
			// A saved width of 0 leaves visibility to isPreferredEnabled; otherwise a positive
			// width means shown.
			int width = selector.getValue(map,name);
			boolean vis = (width ==0) ? data.isPreferredEnabled() : width > 0;
			int curColumnWidth = (column instanceof TableColumn) ? ((TableColumn)column).getWidth() : ((TreeColumn)column).getWidth();
			int newWidth = curColumnWidth;
			// A shown column that is collapsed (width 0 or 1) gets its preferred width. An open
			// column takes a positive saved width, or else keeps its current width. For example,
			// saved 150 over current 90 gives 150, and saved -80 gives 0.
			if (vis) {	
				if(curColumnWidth <= 1) {
					newWidth = data.getPreferredWidth();    	
				} else if (width > 0) {
					newWidth = width;
				}
			} else {
				newWidth = 0;
			}
			// Widths are read from the visible viewer but written to both by index.
			setColumnWidth(i, newWidth);
		}
		int[] aorder = new int[s];
		for (int i = 0; i < s; i++) {
			aorder[i] = ((Integer) order.get(i)).intValue();
		}
		setColumnsOrder(aorder);
	}

	protected void setColumnWidth(int i, int newWidth) {
		tableViewer.getTable().getColumn(i).setWidth(newWidth);
		treeViewer.getTree().getColumn(i).setWidth(newWidth);
	}

	protected void setColumnsOrder(int[] aorder) {
		tableViewer.getTable().setColumnOrder(aorder);
		treeViewer.getTree().setColumnOrder(aorder);
	}

	/**
	 * Reads from whichever viewer is on top, so saving while the tree shows records the tree's
	 * order and widths.
	 */
	protected int[] getColumnsOrder() {
		if (getViewer() instanceof TableViewer) {
			return ((TableViewer)getViewer()).getTable().getColumnOrder();
		} else {
			return ((TreeViewer)getViewer()).getTree().getColumnOrder();
		}
	}

	protected Item[] getColumns() {
		if (getViewer() instanceof TableViewer) {
			return ((TableViewer)getViewer()).getTable().getColumns();
		} else {	
			return ((TreeViewer)getViewer()).getTree().getColumns();
		}
	}

	protected ColumnViewer getViewer() {
		if (tableSelected) {
			return tableViewer;
		}
		return treeViewer;
	}

	/**
	 * Listeners go on both viewers, so notifications continue after switching pages, while get and
	 * set act only on the visible one.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		tableViewer.addSelectionChangedListener(listener);
		treeViewer.addSelectionChangedListener(listener);		
	}

	/**
	 * @return Returns the tableViewer.
	 */
	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public ISelection getSelection() {
		return getViewer().getSelection();
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		tableViewer.removeSelectionChangedListener(listener);
		treeViewer.removeSelectionChangedListener(listener);
	}

	/**
	 * The second argument asks the viewer to reveal the new selection.
	 */
	public void setSelection(ISelection selection) {
		getViewer().setSelection(selection,true);
	}

	public void setInput(Object input) {
		getViewer().setInput(input);
	}
	
	public Object getInput() {
		return getViewer().getInput();
	}

	public void refresh() {
		getViewer().refresh();
	}

}
