/*
 * Shows heap statistics for a selected target process: totals with a segmented map bar, call
 * counts, core request counts, a per-bin distribution table and a rolling history graph. A
 * selection of a type 1 element goes through set_new_process, which clears the graph series and
 * makes that process the table input. MallocBinProvider turns the process into bin-index rows.
 * Each cell it renders fetches fresh malloc info and passes it through update_views, so drawing
 * the table also refreshes the labels, map and graph. Data-layer callbacks to updateDisplay hand
 * work to SWTSync.run when the procMalloc key changes or the process or its system is removed.
 * build_interface runs again whenever a Show menu toggle rebuilds the lower sash area.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.SystemHelper;
import com.alrarix.tools.swt.GraphCanvas;
import com.alrarix.tools.swt.IGraphCanvasAxisLabelProvider;
import com.alrarix.tools.swt.IntegerGraphData;
import com.alrarix.tools.swt.MapLabel;
import com.alrarix.tools.utils.Fmt;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.MallocInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPart;

public class MallocView extends SysInfoView {

	/**
	 * One object is both the content and the label provider for the distribution table. Rows are
	 * Integer bin indices, and each cell's text is computed from malloc info fetched at render
	 * time.
	 */
	static class MallocBinProvider extends LabelProvider implements ITableLabelProvider, IStructuredContentProvider {
		/**
		 * Set by inputChanged, but only when the new input is an ITargetElement, so a null input
		 * keeps the previous element.
		 */
		ITargetElement			inputElement;
		final MallocView			mallocView;

		MallocBinProvider( MallocView view ) {
			mallocView = view;
		}

		public void inputChanged( Viewer viewer, Object oldInput, Object newInput ) {
			if( newInput instanceof ITargetElement ) inputElement = (ITargetElement)newInput;
		}

		/**
		 * Returns row keys 0..m_bincnt-1 for a type 1 element with malloc info, otherwise an empty
		 * array. It also rebuilds mallocView.indicies with the same Integer objects, because
		 * arraycopy copies references. updateDisplay later passes that array to tviewer.update,
		 * which needs the same elements the table holds. Example: m_bincnt 4 gives {0,1,2,3} in
		 * both arrays.
		 */
		public Object[] getElements( Object input ) {
			if( input != null && input instanceof ITargetElement ) {
				ITargetElement tElement = (ITargetElement)input;
				if( tElement.getType() == 1 ) {
					MallocInfo mi = ProcessHelper.getMallocInfo( tElement );
					if( mi != null ) {
						Integer[] out = new Integer[ mi.m_bincnt ];
						mallocView.indicies = new Integer[out.length];
						for( int i = 0; i < mallocView.indicies.length; i++ ) {
							mallocView.indicies[i] = new Integer( i );
						}
						System.arraycopy( mallocView.indicies, 0, out, 0, out.length );
						return out;
					}
				}
			}
			return new Object[0];
		}

		public Image getColumnImage( Object item, int colNum ) {
			return null;
		}

		/**
		 * Every call runs the fetched info through update_views, so rendering any cell refreshes
		 * the summary widgets as a side effect. update_views turns a null fetch into an empty
		 * MallocInfo, so null comes back only for negative totals, and then the cell is blank.
		 */
		public String getColumnText( Object item, int colNum ) {
			MallocInfo fmi_input = mallocView.update_views( ProcessHelper.getMallocInfo( inputElement ) );
			if( fmi_input == null ) return "";
			int index = ((Integer)item).intValue();
			switch( colNum ) {
				// A range whose max is above 0x1000 (4096) is printed through Fmt.toHex with width
				// 8. A 16 to 32 bin stays decimal, as "16 - 32".
				case 0:
					if( fmi_input.getBinMax( index ) > 0x1000 ) return Fmt.toHex( 8, fmi_input.getBinMin( index ) ) + " - " + Fmt.toHex( 8, fmi_input.getBinMax( index ) );
					return fmi_input.getBinMin( index ) + " - " + fmi_input.getBinMax( index );
				case 1:
					return Long.toString( fmi_input.getBinAlloc( index ) );
				case 2:
					return Long.toString( fmi_input.getBinFree( index ) );
				case 3:
					return Long.toString( fmi_input.getBinAlloc( index ) - fmi_input.getBinFree( index ) );
				case 4:
					// Share of allocations that were freed, truncated to a whole percent: 150
					// frees out of 200 allocs gives 0.75 and prints "75%".
					double pct =  (double)fmi_input.getBinFree(index) / (double)fmi_input.getBinAlloc(index);
					return Long.toString( (long)( pct * 100 ) ) + "%";
				case 5:
					// Bounds on the bytes still held in the bin, the outstanding count times the
					// bin's min and max size. 10 outstanding blocks in a 16 to 32 bin give
					// "160/320 bytes".
					final long outstanding = fmi_input.getBinAlloc(index) - fmi_input.getBinFree(index);
					long max = fmi_input.getBinMax(index) * outstanding;  
					long min = fmi_input.getBinMin(index) * outstanding;
					return min + "/" + max + " bytes";
			}
			return "";
		}
	}

	/**
	 * Only structured selections are handled. set_new_process runs before the connector lookup, so
	 * the view switches to the new process even when the status-line message is shown. That early
	 * return also skips the title update.
	 */
	public void selectionChanged( IWorkbenchPart part, ISelection selection ) {
		if( selection instanceof IStructuredSelection ) {
			super.selectionChanged( part, selection );
			Object first = ((IStructuredSelection)selection).getFirstElement();
			if(  ( first instanceof ITargetElement ) && ((ITargetElement)first).getType() == 1 ){
				ITargetElement pd = (ITargetElement)first;
				set_new_process( pd );
				qcd = (IQConnDescriptor)SystemHelper.getSourceObject( ProcessHelper.getSystem( pd ) );
				if( qcd == null ) {
					IStatusLineManager sl = getViewSite().getActionBars().getStatusLineManager();
					sl.setMessage("Not a QNX Connector Source (" + ProcessHelper.getName( pd ) + ")" );
					return;
				}
			}
			titleLabel.setText( getMessage( false ) );
		}
	}
	
	/**
	 * Toggled from the Show menu; it decides whether build_interface creates the table and whether
	 * the table input is set.
	 */
	boolean					show_buckets = true;
	
	private SashForm					grpform;
	private Label						lblallocs,lblfrees,lbloverhead,
										lblnumallocs,lblnumreallocs,lblnumfrees,lblcoreallocs,lblcorefrees;

	private MapLabel					maplabel;
	private Group						grptotal;
	private Composite					parent;
	private ITargetElement				process;
	private TableViewer					tviewer;


	/**
	 * Header order must match column numbers 0 to 5 in getColumnText. Each header's length is also
	 * used as its column weight.
	 */
	private String[] 				table_headers = {
			"Byte Range",
			"Total mallocs",
			"Total frees",
			"Allocated",
			"% Returned",
			"Usage (min/max)" };

	/**
	 * Toggled from the Show menu; it decides whether the graph is built and whether update_views
	 * adds points to it.
	 */
	boolean					show_graph = true;
	/**
	 * X position of the next history point. set_new_process resets it, and it goes up once per
	 * point added.
	 */
	private int				gdindex;
	private GraphCanvas		memgraph;
	private IntegerGraphData	gdalloc;
	private IntegerGraphData	gdfree;
	private IntegerGraphData	gdovh;
	/**
	 * Last plotted used and free values in K, compared in update_views to skip a point when
	 * neither has changed.
	 */
	private long					last_alloc;
	private long					last_free;
	/**
	 * Indexed by ALLOC, FREE and OVH, and shared by the legend swatches, map segments and graph
	 * series. All are released in dispose.
	 */
	private Color[]				clrMaps = {
			new Color( null, 80, 80, 180 ),
			new Color( null,220, 220, 240 ),
			new Color( null,80,180,180 ) };
	private int ALLOC = 0;
	private int FREE = 1;
	private int OVH = 2;
	private IQConnDescriptor qcd;

	/**
	 * The graph series are created before build_interface, because its graph step adds them to
	 * memgraph. Their wrap limit of 20 matches setSegments(20) and the "20" axis label.
	 */
	public void createPartControl( Composite parent ) {
		super.createPartControl();
		this.parent = parent;
		gdalloc = new IntegerGraphData( "Used", clrMaps[ALLOC] );
		gdalloc.setDataWrapLimit( 20 );
		gdfree = new IntegerGraphData( "Free", clrMaps[FREE] );
		gdfree.setDataWrapLimit( 20 );
		gdovh = new IntegerGraphData( "Overhead", clrMaps[OVH] );
		gdovh.setDataWrapLimit( 20 );
		build_interface( true );
		createActions();
	}
	
	public void dispose() {
		super.dispose();
		for( int i = 0; i < clrMaps.length; i++ ) clrMaps[i].dispose();
	}

	/**
	 * With first true, the fixed top groups are built once. Every call then rebuilds the sash with
	 * the table and/or graph, according to the show flags.
	 */
	protected void build_interface( boolean first ) {
		if( first ) {
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			parent.setLayout( layout );
			
			drawTitleBar( parent, 1 );

			Group group = grptotal = new Group( parent, SWT.NONE );
			group.setText( "Total Heap " );
			layout = new GridLayout();
			// Nine columns hold three swatch, caption and value triples, and the map label then
			// spans all nine to take a full row.
			layout.numColumns = 9;
			group.setLayout( layout );
			GridData gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			group.setLayoutData( gd );
			Label label = new Label( group, SWT.NONE );
			label.setBackground( clrMaps[ALLOC] );
			label.setText( "  " );
			label = new Label( group, SWT.NONE );
			label.setText( "used:" );
			lblallocs = new Label( group, SWT.NONE );
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			lblallocs.setLayoutData( gd );
			label = new Label( group, SWT.NONE );
			label.setBackground( clrMaps[OVH] );
			label.setText( "  " );
			label = new Label( group, SWT.NONE );
			label.setText( "overhead:" );
			lbloverhead = new Label( group, SWT.NONE );
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			lbloverhead.setLayoutData( gd );
			label = new Label( group, SWT.NONE );
			label.setBackground( clrMaps[FREE] );
			label.setText( "  " );
			label = new Label( group, SWT.NONE );
			label.setText( "free:" );
			lblfrees = new Label( group, SWT.NONE );
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			lblfrees.setLayoutData( gd );
			maplabel = new MapLabel( group, SWT.NONE );
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalSpan = 9;
			maplabel.setLayoutData( gd );
			
			group = new Group( parent, SWT.NONE );
			group.setText( "Calls Made" );
			layout = new GridLayout();
			layout.numColumns = 6;
			group.setLayout( layout );
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			group.setLayoutData( gd );
			label = new Label( group, SWT.NONE );
			label.setText( "malloc:" );
			lblnumallocs = new Label( group, SWT.NONE );
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			lblnumallocs.setLayoutData( gd );
			label = new Label( group, SWT.NONE );
			label.setText( "free:" );
			lblnumfrees = new Label( group, SWT.NONE );
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			lblnumfrees.setLayoutData( gd );
			label = new Label( group, SWT.NONE );
			label.setText( "realloc:" );
			lblnumreallocs = new Label( group, SWT.NONE );
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			lblnumreallocs.setLayoutData( gd );
	
			group = new Group( parent, SWT.NONE );
			group.setText( "Core Requests" );
			layout = new GridLayout();
			layout.numColumns = 4;
			group.setLayout( layout );
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			group.setLayoutData( gd );
			label = new Label( group, SWT.NONE );
			label.setText( "allocs:" );
			lblcoreallocs = new Label( group, SWT.NONE );
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			lblcoreallocs.setLayoutData( gd );
			label = new Label( group, SWT.NONE );
			label.setText( "frees:" );
			lblcorefrees = new Label( group, SWT.NONE );
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			lblcorefrees.setLayoutData( gd );
		}

		// The old sash is disposed before a new one is made, so each toggle replaces the lower
		// area instead of stacking a second copy.
		if( grpform != null ) grpform.dispose();
		grpform = new SashForm( parent, SWT.VERTICAL );
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		grpform.setLayoutData( gd );

		if( show_buckets ) {
			Group group = new Group( grpform, SWT.NONE );
			group.setText( "Distribution" );
			group.setLayout( new FillLayout() );
			tviewer = new TableViewer( group, SWT.BORDER );
			Table table = tviewer.getTable();
			TableLayout tlayout = new TableLayout();
			for( int i = 0; i < table_headers.length; i++ ) {
				TableColumn tc = new TableColumn( table, SWT.NONE );
				tc.setText( table_headers[i] );
				tlayout.addColumnData( new ColumnWeightData( table_headers[i].length() ) );
			}
			table.setLayout( tlayout );
			table.setHeaderVisible( true );
			table.setLinesVisible( true );
			MallocBinProvider provider = new MallocBinProvider( this );
			tviewer.setLabelProvider( provider );
			tviewer.setContentProvider( provider );
		}
		if( show_graph ) {
			Group group = new Group( grpform, SWT.NONE );
			group.setText( "History" );
			group.setLayout( new FillLayout() );
			memgraph = new GraphCanvas( group, SWT.BORDER );
			memgraph.setAxisLabelProvider( new IGraphCanvasAxisLabelProvider() {
				public String getXAxisLabel() {
					return "Samples";
				}
				public String getXAxisMinLabel() {
					return "0";
				}
				public String getXAxisMaxLabel() {
					return "20";
				}
				public String getYAxisLabel() {
					return null;
				}
				public String getYAxisMinLabel() {
					return null;
				}
				public String getYAxisMaxLabel() {
					return null;
				}
				public String getTitle() {
					return "Malloc History";
				}
			} );
			memgraph.setGraphStyle( GraphCanvas.GRAPH_STYLE_COMPOSITE );
			memgraph.addGraphData( gdalloc );
			memgraph.addGraphData( gdovh );
			memgraph.addGraphData( gdfree );
			memgraph.setSegments( 20 );
			memgraph.setYValueLabel( "K" );
		}
		// On a rebuild the parent's children have changed, so it must lay out again. The table
		// input is then set again so the new viewer shows the current process.
		if( ! first ) parent.layout();
		if( show_buckets ) tviewer.setInput( process );
	}

	/**
	 * Each action flips its flag and rebuilds the lower area. Its initial checked state copies the
	 * flag's starting value.
	 */
	private void createActions() {
		IMenuManager mmgr = getViewSite().getActionBars().getMenuManager();
		MenuManager showmenu = new MenuManager( "Show" );
		mmgr.add( showmenu );
		Action bucketAction = new Action( "Distribution" ) {
			public void run() {
				show_buckets = !show_buckets;
				build_interface( false );
			}
		};
		bucketAction.setToolTipText( "Show distribution table" );
		bucketAction.setChecked( show_buckets );
		showmenu.add( bucketAction );
		Action graphAction = new Action( "History" ) {
			public void run() {
				show_graph = !show_graph;
				build_interface( false );
			}
		};
		graphAction.setToolTipText( "Show history graph" );
		graphAction.setChecked( show_graph );
		showmenu.add( graphAction );
	}

	/**
	 * Starts the history fresh at index 0. Zeroing last_alloc and last_free means the first sample
	 * is plotted unless both its totals are under 1K. Setting the table input makes the viewer ask
	 * for the new rows.
	 */
	protected void set_new_process( ITargetElement newprocess ) {
		gdindex = 0;
		gdalloc.clear();
		gdfree.clear();
		gdovh.clear();
		process = newprocess;
		if( show_buckets ) tviewer.setInput( process );
		last_free = 0;
		last_alloc = 0;
	}

	/**
	 * A null argument becomes an empty MallocInfo so the labels still refresh. If any combined
	 * total is negative, it prints to stdout and returns null without touching the widgets.
	 */
	protected MallocInfo update_views( MallocInfo mi ) {
		if( mi == null ) {
			mi = new MallocInfo();
		}
		long total_free = mi.m_freemem + mi.m_small_freemem;
		long total_overhead = mi.m_overhead + mi.m_small_overhead;
		long total_alloc = mi.m_allocmem + mi.m_small_allocmem;
		if( total_free < 0  || total_overhead < 0 || total_alloc < 0 ) {
			if( total_free < 0 ) System.out.println( "Error, total free = \n" + total_free );
			if( total_overhead < 0 ) System.out.println( "Error, total overhead = \n" + total_overhead );
			if( total_alloc < 0 ) System.out.println( "Error, total alloc = \n" + total_alloc );
			return null;
		}
		// Values under 1024 are shown in bytes, larger ones in whole K truncated: 1536 shows "1K".
		if( total_alloc < 1024 ) {
			lblallocs.setText( Long.toString( total_alloc ) );
		} else {
			lblallocs.setText( Long.toString( total_alloc /1024 ) + "K" );
		}
		if( total_free < 1024 ) {
			lblfrees.setText( Long.toString( total_free ) );
		} else {
			lblfrees.setText( Long.toString( total_free /1024 ) + "K" );
		}
		if( total_overhead < 1024 ) {
			lbloverhead.setText( Long.toString( total_overhead ) );
		} else {
			lbloverhead.setText( Long.toString( total_overhead /1024 ) + "K" );
		}
		// Example: 3000 used, 1000 free and 100 overhead make 4100, and 4100/1024 gives "Total
		// Heap 4K". The group text is set only when it changes.
		String totalText = "Total Heap "+ ((total_alloc + total_free + total_overhead )/ 1024 ) + "K";
		if( ! grptotal.getText().equals( totalText ) ) {
			grptotal.setText( totalText );
		}
		maplabel.clear();
		// The map is drawn only when something is allocated. It has six consecutive segments:
		// small alloc, big alloc, small overhead, big overhead, small free, big free. Each segment
		// after the first starts one past the previous end, so 100 small and 200 big allocated
		// bytes give 0-100 and 101-300.
		if( total_alloc != 0 ) {
			maplabel.setRange( 0, total_alloc + total_free + total_overhead );
			long sum = 0;
			sum += mi.m_small_allocmem;
			maplabel.addItem( 0, sum, clrMaps[ALLOC], mi.m_small_allocmem +" bytes allocated in small blocks");
			maplabel.addItem( sum + 1, sum + mi.m_allocmem, clrMaps[ALLOC], mi.m_allocmem +" bytes allocated in big blocks");
			sum += mi.m_allocmem;
			maplabel.addItem( sum + 1, sum + mi.m_small_overhead, clrMaps[OVH], mi.m_small_overhead +" bytes overhead in small blocks");
			sum += mi.m_small_overhead;
			maplabel.addItem( sum + 1, sum + mi.m_overhead, clrMaps[OVH], mi.m_overhead +" bytes overhead in big blocks");
			sum += mi.m_overhead;
			maplabel.addItem( sum + 1, sum + mi.m_small_freemem, clrMaps[FREE], mi.m_small_freemem +" bytes free in small blocks");
			sum += mi.m_small_freemem;
			maplabel.addItem( sum + 1, sum + mi.m_freemem, clrMaps[FREE], mi.m_freemem +" bytes free in big blocks");
			sum += mi.m_freemem;
		}
		maplabel.redraw();
		lblnumallocs.setText( Long.toString( mi.m_allocs ) );
		lblnumfrees.setText( Long.toString( mi.m_frees ) );
		lblnumreallocs.setText( Long.toString( mi.m_reallocs ) );
		lblcorefrees.setText( Long.toString( mi.m_corefrees ) );
		lblcoreallocs.setText( Long.toString( mi.m_coreallocs ) );
		if( show_graph ) {
			if( total_alloc != 0 ) {
				// A point is added only when the used or free value in K has changed. A change in
				// overhead alone adds nothing. Values are cast to int for the graph series.
				if( last_alloc == total_alloc / 1024 && last_free == total_free / 1024 ) {
					// no update
				} else {
					last_alloc = total_alloc / 1024 ;
					last_free = total_free / 1024;
					gdalloc.addNextDataPoint( gdindex, (int)last_alloc );
					gdfree.addNextDataPoint( gdindex, (int)last_free );
					gdovh.addNextDataPoint( gdindex, (int)(total_overhead / 1024) );
					gdindex++;
					memgraph.redraw();
				}
			} else {
				memgraph.redraw();
			}
		}
		return mi;
	}

	/**
	 * With statusLine true it returns "Malloc Information for name"; otherwise it returns "name
	 * (pid)".
	 */
	public String getMessage( boolean statusLine ) {
		if( process != null ) {
			if( statusLine ) {
				return "Malloc Information for " + process.getName();
			}
			return process.getName() + " (" + ProcessHelper.getPid( process ) + ")"  ;
		}
		return "No Process Selected";
	}
	
	/**
	 * Clears the current process through set_new_process(null). It is scheduled when the process
	 * or its system is removed.
	 */
	Runnable r = new Runnable() {
		public void run() {
			set_new_process( null );
		}		
	};

	/**
	 * Keeps the table's scroll position. With rows present it only relabels the cached indicies;
	 * with none it refreshes, so getElements runs again and can produce rows.
	 */
	Runnable updateDisplay = new Runnable() {
		public void run() {
			int top = tviewer.getTable().getTopIndex();
			if( tviewer.getTable().getItemCount() > 0 ) { 
				tviewer.update( indicies, null );
			} else { 
				tviewer.refresh();
			}
			tviewer.getTable().setTopIndex( top );
		}
	};

	private Integer[] indicies = new Integer[0];
	/**
	 * Removal of the current process or its system sets process to null at once and schedules a
	 * full reset. A procMalloc change for the current process schedules a table redraw, and that
	 * redraw also refreshes the other widgets through getColumnText.
	 */
	public void updateDisplay( IDataKey key, ITargetElement element, boolean removed, boolean newElement ) {
		if( removed && element != null && (element.equals( process ) || element.equals( ProcessHelper.getSystem( process ) ) ) ) {
			process = null;
			SWTSync.run( tviewer.getControl(), r );
			return;
		}
		if( process != null && process.equals( element ) && IDataKeyList.procMalloc.equals( key ) ) {
			SWTSync.run( tviewer.getControl(), updateDisplay );
		}
	}

	/**
	 * procMalloc is the only key this view reports; getKeys returns this same array each time.
	 */
	private IDataKey[] keys = new IDataKey[] { IDataKeyList.procMalloc };
	public IDataKey[] getKeys() {
		return keys;
	}
}
