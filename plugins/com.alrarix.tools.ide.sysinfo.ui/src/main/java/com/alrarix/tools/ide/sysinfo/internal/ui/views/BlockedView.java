package com.alrarix.tools.ide.sysinfo.internal.ui.views;

import com.alrarix.tools.ide.sysinfo.internal.ui.ProcessLabelProvider;
import com.alrarix.tools.ide.sysinfo.ui.SysInfoView;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;
import com.alrarix.tools.swt.ITriTreeGraphData;
import com.alrarix.tools.swt.TriTreeGraph;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class BlockedView extends SysInfoView
{
	ITargetDataElement	fCurrentSystem;

	private BlockData fCurrentBlock;

	ITargetDataElement	process; // process last selected

	private TriTreeGraph fBlockGraph;

	private ScrolledComposite fBlockGraphSC;

	TableViewer				tviewer;

	BlockData[]				fBlockData;

	/**
	 * A single triangular block data entry. Holds processes/threads involved.
	 */
	class BlockData {
	    /**
	     * One entry per process and channel key; owners are threads of pd tied to that channel,
	     * and requests are threads of any process blocked on pd.
	     */
	    public ITargetDataElement pd;
	    public int key; // channel id
	    public ArrayList owners_waiting = new ArrayList();
	    public ArrayList owners_working = new ArrayList();
	    public ArrayList request_waiting = new ArrayList();
	    public ArrayList request_inservice = new ArrayList();

	    public BlockData(ITargetDataElement pd, int key) {
	        this.pd = pd;
	        this.key = key;
	    }

	    /**
	     * Matches on process and key only; findBlockDataResource uses this to reuse an entry, so
	     * pd must be non-null here.
	     */
	    public boolean equals(ITargetDataElement p, int key) {
	        if (pd.equals(p) && this.key == key) return true;
	        return false;
	    }
	    /* (non-Javadoc)
    	 * @see java.lang.Object#hashCode()
    	 */
    	public int hashCode() {
    	    final int PRIME = 31;
    	    int result = 1;
    	    result = PRIME * result + key;
    	    result = PRIME * result + ((pd == null) ? 0 : pd.hashCode());
    	    return result;
    	}
	    /* (non-Javadoc)
    	 * @see java.lang.Object#equals(java.lang.Object)
    	 */
    	public boolean equals(Object obj) {
    	    if (this == obj)
    	        return true;
    	    if (obj == null)
    	        return false;
    	    if (getClass() != obj.getClass())
    	        return false;
    	    final BlockData other = (BlockData) obj;
    	    if (key != other.key)
    	        return false;
    	    if (pd == null) {
    	        if (other.pd != null)
    	            return false;
    	    } else if (!pd.equals(other.pd))
    	        return false;
    	    return true;
    	}
   }

	// table item represents a single item ("line") displayed in the table
	class BlockTableItem {
	    private final BlockData bd;
        private final int index;

        public BlockTableItem(final BlockData bd, final int index) {
            this.bd = bd;
            this.index = index;
        }

        /**
         * Working owners come first, then waiting ones. With 2 working and 3 waiting, index 3
         * gives waiting[1]; index 5 or more gives null and an empty cell.
         */
        public String getOwnerString(final boolean state)
        {
            ITargetDataElement td = null;
            if (index >= bd.owners_working.size()) {
                final int i = index - bd.owners_working.size();
                if (i < bd.owners_waiting.size()) {
                    td = (ITargetDataElement) bd.owners_waiting.get(i);
                }
            } else {
                td = (ITargetDataElement) bd.owners_working.get( index );
            }

            return get_the_string(td, state);
        }

        /**
         * Same layout as the owner side: in-service requests first, then waiting ones.
         */
        public String getUserString(final boolean state)
        {
            ITargetDataElement td = null;

            if (index >= bd.request_inservice.size()) {
                final int i = index - bd.request_inservice.size();
                if (i < bd.request_waiting.size()) {
                    td = (ITargetDataElement) bd.request_waiting.get(i);
                }
            } else {
                td = (ITargetDataElement) bd.request_inservice.get( index );
            }

            return get_the_string(td, state);
        }

        /**
         * state selects the State column text; otherwise the cell names the thread's process and
         * thread id.
         */
        private String get_the_string(final ITargetDataElement td, final boolean state) {
            if (td == null) return "";

            if (state) return QNXProcessThread.toString( ThreadHelper.getState(td) );

            final StringBuffer buffer = new StringBuffer();
            buffer.append(ProcessLabelProvider.getText(td.getParent(), 70));
            buffer.append(" Thread ");
            buffer.append(ThreadHelper.getTid(td));
            return buffer.toString();
        }

        /* (non-Javadoc)
    	 * @see java.lang.Object#hashCode()
    	 */
    	public int hashCode() {
    	    final int PRIME = 31;
    	    int result = 1;
    	    result = PRIME * result + ((bd == null) ? 0 : bd.hashCode());
    	    result = PRIME * result + index;
    	    return result;
    	}
    	/* (non-Javadoc)
    	 * @see java.lang.Object#equals(java.lang.Object)
    	 */
    	public boolean equals(final Object obj) {
    	    if (this == obj)
    	        return true;
    	    if (obj == null)
    	        return false;
    	    if (getClass() != obj.getClass())
    	        return false;
    	    final BlockTableItem other = (BlockTableItem) obj;
    	    if (bd == null) {
    	        if (other.bd != null)
    	            return false;
    	    } else if (!bd.equals(other.bd))
    	        return false;
    	    if (index != other.index)
    	        return false;
    	    return true;
    	}
	}

	/**
	 * One node of the block graph. td is null only for the middle node, which stands for the block
	 * itself.
	 */
	class BlockNode implements ITriTreeGraphData {
		BlockData bd;
		ITargetDataElement td;
		boolean pname;
		Color fg;
		Color bg;
		boolean worker;
		boolean request;

		BlockNode(final BlockData bd, final ITargetDataElement td, final boolean pname, final Color fg, final Color bg, final boolean worker, final boolean requestor) {
			this.bd = bd;
			this.td = td;
			this.fg = fg;
			this.bg = bg;
			this.pname = pname;
			this.worker = worker;
			this.request = requestor;
		}

		public String getLabel() {
			final StringBuffer buffer = new StringBuffer();
			if (td != null) {
				buffer.append(ProcessLabelProvider.getText(td.getParent(), 70));
				buffer.append(" Thread ");
				buffer.append(ThreadHelper.getTid(td));
			}
			else {
				buffer.append(ProcessLabelProvider.getText(bd.pd, 70));
				buffer.append(" Channel ");
				buffer.append(bd.key);
			}
			return buffer.toString();
		}
		public int getValue() {
			return 0;
		}
		public Color getForeground() {
			return fg;
		}
		public Color getBackground() {
			return bg;
		}
		public Color getActiveBackground() {
			return bg;
		}
		/**
		 * The middle node has no thread behind it, so it cannot be picked.
		 */
		public boolean isSelectable() {
			return td != null;
		}
		/**
		 * Owner nodes are built with worker true and request false, so picking an owner thread
		 * looks for a block where that thread is a requester. Requester nodes instead switch to
		 * the block of their own process.
		 */
		public void nodeActivate() {
			if (td != null) {
				if (worker) {
					updateFromThreadSelection(td, request);
				}
				else {
					process = td.getParent();
					updateFromProcessSelection(process);
				}
			}
		}
	}

	class BlockTableLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		public Image getColumnImage(final Object element, final int columnIndex) {
			return null;
		}

		/**
		 * Non-item elements show "??" so a wrong input type is visible in the table.
		 */
		public String getColumnText(final Object element, final int columnIndex) {
			if ( !(element instanceof BlockTableItem) ) return "??";
			final BlockTableItem bti = (BlockTableItem)element;
			switch ( columnIndex ) {
				case 0:	// objects
    				// The object name appears only on the first row of a block, so the following
    				// rows read as part of the same group.
    				if (bti.index == 0) {
    				    final StringBuffer buffer = new StringBuffer();
    			        buffer.append(ProcessLabelProvider.getText(bti.bd.pd, 70));
    			        buffer.append(" Channel ");
    			        buffer.append(bti.bd.key);
    			        return buffer.toString();
    				}
                    return "";
				case 1:	// object owners
				case 2:	// object owners state
					return bti.getOwnerString(columnIndex == 2);
				case 3: // blocked users
				case 4: // blocked users state
					return bti.getUserString(columnIndex == 4);
			}
			return "";
		}
	}

	class BlockTableContentProvider implements IStructuredContentProvider {
		public void dispose() {
		}

		public void inputChanged(final Viewer viewer, final Object oldInput,
				final Object newInput) {
		}

		// ok, we need to break the block data down to individual elements
		// that contain processes and threads, so they can be rendered
		// as they should.
		public Object[] getElements(final Object inputElement) {
		    if (inputElement instanceof ITargetDataElement) {
		        fBlockData = gatherBlockedInfo( (ITargetDataElement)inputElement );

		        int numitems = 0;
		        for (int i = 0; i < fBlockData.length; i++) {
		            final int numowner=fBlockData[i].owners_working.size()+fBlockData[i].owners_waiting.size();
		            final int numrequest=fBlockData[i].request_inservice.size()+fBlockData[i].request_waiting.size();
		            // Each block needs as many rows as its longer side. With 3 owners and 1
		            // requester the block takes 3 rows, and the array is sized from this sum.
		            numitems += Math.max(numowner, numrequest); // add the longest side
                }

		        final BlockTableItem[] bti = new BlockTableItem[ numitems ];
		        int index = 0;
		        for (int i = 0; i < fBlockData.length; i++) {
		            final int numowner=fBlockData[i].owners_working.size()+fBlockData[i].owners_waiting.size();
		            final int numrequest=fBlockData[i].request_inservice.size()+fBlockData[i].request_waiting.size();

		            // Must count exactly as the first pass, or the array written below is overrun
		            // or left with null slots.
		            numitems = Math.max(numowner, numrequest); // add the longest side
                    for (int j = 0; j < numitems; j++) {
                        bti[ index ] = new BlockTableItem( fBlockData[i], j );
                        index++;
                    }
                }

		        return bti;
		    }
			return new Object[0];
		}
	}

	/**
	 * User has selected a target (process/thread) that we may have information for
	 * @param selectedElements selection made by user (could be either a thread or a process)
	 */
	protected void sysViewTargetElementSelectionChanged(final ITargetElement[] selectedElements) {
		// Only the first selected element is looked at.
		if (selectedElements.length > 0) {
		    final ITargetDataElement sd = SystemHelper.getSystem(selectedElements[0]);
            // Reload when the system changes, and also when the table is still empty so a first
            // selection fills it.
            if (sd != fCurrentSystem || tviewer.getTable().getItems().length == 0) {
		        fCurrentSystem = sd;
		        tviewer.setInput( fCurrentSystem );
		        participantChanged();
		    }

			// force an update of the graph if the user selected a new process
			if (selectedElements[0].getType()==ITargetElement.TYPE_PROC &&
				!selectedElements[0].equals(process)) {
				process = (ITargetDataElement)selectedElements[0];
				participantChanged();
			}

			// Only redraw when the shown block belongs to another process, so picking the same
			// process keeps a channel chosen earlier.
			if (process != null && (fCurrentBlock == null || !fCurrentBlock.pd.equals(process))) {
			    updateFromProcessSelection(process);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#setFocus()
	 */
	public void setFocus() {
		if (tviewer != null) {
			tviewer.getControl().setFocus();
		}
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(final Composite parentComposite) {
		super.createPartControl(parentComposite);

		final Composite parent = new Composite(parentComposite, SWT.NONE);
		parent.setLayout(new GridLayout());
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Created before the sash, so the legend sits above the graph and table.
		final Composite c = generate_legend(legend, parent);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		c.setLayoutData(gd);

		final SashForm sash = new SashForm(parent, SWT.VERTICAL);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		sash.setLayoutData( gd );
		fBlockGraphSC = new ScrolledComposite(sash, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		fBlockGraph = new TriTreeGraph(fBlockGraphSC, 0);
		fBlockGraphSC.setContent( fBlockGraph );
		fBlockGraphSC.setExpandVertical(true);
		fBlockGraphSC.setExpandHorizontal(true);

		tviewer = new TableViewer(sash, SWT.BORDER);
		final Table table = tviewer.getTable();
		final TableLayout tlayout = new TableLayout();

		// Column weights follow header lengths, for example 6 for "Object" against 13 for "Object
		// Owners".
		for (int i=0;i < table_headers.length;i++) {
			final TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setText(table_headers[i]);
			tlayout.addColumnData(new ColumnWeightData(table_headers[i].length()));
		}
		table.setLayout(tlayout);
		table.setHeaderVisible(true);
        table.setLinesVisible(true);
		// Rows are found by equals and hashCode of BlockTableItem from here on.
		tviewer.setUseHashlookup(true);

		tviewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				listSelected((IStructuredSelection) event.getSelection());
			}
		});
		tviewer.setLabelProvider(new BlockTableLabelProvider());
		tviewer.setContentProvider(new BlockTableContentProvider());
	}

	/**
	 * The colours in clrMap belong to this view and are released with it.
	 */
	public void dispose() {
		super.dispose();

		for (int i=0;i < clrMap.length;i++) {
			clrMap[i].dispose();
		}
	}

	private static final String[] table_headers = {

		"Object", "Object Owners", "State", "Blocked Threads", "State"
	};

	private static final String[] legend = {

		"Servicing request", "Waiting for request",
		"Waiting for reply", "Waiting for service"
	};

	/**
	 * Order matters: the constants below index this array, and the legend pairs its items with the
	 * first four entries.
	 */
	private Color[] clrMap = {

		new Color(null,   0, 128,   0),	// green, white text (owner)
		new Color(null,   0, 255, 128),	// cyan on black (owner lock)
		new Color(null,  50,  50, 165),	// blue, white text (replier)
		new Color(null, 200, 230, 255),	// lt blue on black (involved)
		new Color(null,   0,   0,   0),	// black
		new Color(null, 255, 255, 255)	// white
	};

	private static final int COLOR_OWORKING	= 0;
	private static final int COLOR_OWAITING	= 1;
	private static final int COLOR_RINSERVICE=2;
	private static final int COLOR_RWAITING	= 3;
	private static final int COLOR_BLACK	= 4;
	private static final int COLOR_WHITE	= 5;

	private Composite generate_legend(final String[] items, final Composite parent) {
		final Composite c = new Composite(parent, SWT.NONE);
		final GridLayout glayout = new GridLayout();
		// Two cells per item, a colour swatch and its text, so 4 items give 8 columns.
		glayout.numColumns = items.length*2;
		c.setLayout(glayout);

		for (int i=0;i < items.length;i++) {
			Label label = new Label(c, SWT.NONE);
			label.setText("  ");
			label.setBackground(clrMap[i]);

			label = new Label(c, SWT.NONE);
			label.setText( items[i] );
			final GridData gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.verticalAlignment = GridData.FILL;
			label.setLayoutData(gd);
		}

		return c;
	}

	protected void listSelected(final IStructuredSelection selection) {
		final Object data = selection.getFirstElement();
		if ( !(data instanceof BlockTableItem) ) return;

		// Re-picking the row of the shown block changes nothing.
		if ( ((BlockTableItem)data).bd.equals(fCurrentBlock) ) return; // user selected same item, do nothing.

		process = ((BlockTableItem)data).bd.pd;

		// false keeps the table selection as the user set it; setting it again would fire this
		// listener once more.
		updateFromBlock( ((BlockTableItem)data).bd, false );
	}

	/**
	 * requestor true searches owners_waiting, false searches the request lists. The first block
	 * holding the thread wins; if none holds it, the graph and table stay as they were.
	 */
	protected void updateFromThreadSelection(final ITargetDataElement th, final boolean requestor) {
		final ArrayList threadList = new ArrayList();

		for ( int bi = 0; bi < fBlockData.length; bi++ ) {
			threadList.clear();

			if (requestor)
				threadList.addAll( fBlockData[ bi ].owners_waiting );
			else {
				threadList.addAll( fBlockData[ bi ].request_inservice );
				threadList.addAll( fBlockData[ bi ].request_waiting );
			}

			final ITargetDataElement[] threadArray = (ITargetDataElement[])threadList.toArray( new ITargetDataElement[0] );
			for ( int i = 0; i < threadArray.length; i++ ) {
				if ( threadArray[ i ].equals( th ) ) {
					updateFromBlock( fBlockData[ bi ] );
					return;
				}
			}
		}
	}

	protected void updateFromProcessSelection(final ITargetDataElement pd) {
		final BlockData bd = locateBlockDataForDisplay( pd );
		updateFromBlock( bd );
	}

	protected void updateFromBlock(final BlockData bd) { updateFromBlock(bd, true); }

	/**
	 * fCurrentBlock may become null here; the graph is then cleared and the table selection left
	 * as it is.
	 */
	protected void updateFromBlock(final BlockData bd, final boolean updateTable) {
		fCurrentBlock = bd;

		updateBlockDataGraph( fCurrentBlock );
		if (updateTable)
			updateTableSelection( fCurrentBlock );
	}

	/**
	 * Find the block data (if any) that presents the 'best' view of a process.
	 *
	 * Prefers a block the process owns; otherwise falls back to the first block
	 * in which one of its threads is a user.
	 *
	 * @param pd process element to find block data for
	 * @return block data object for visualization (null if not found)
	 */
	private BlockData locateBlockDataForDisplay(final ITargetDataElement pd) {
		// Returns null for a null process or when there are no blocks.
		if ( fBlockData.length > 0 && pd != null) {
			int sh = -1;
		    // check if we find it in owners (preferable)
			int bi;
			for (bi = 0; bi < fBlockData.length; bi++) {
				// Without a current block, the first block owned by pd ends the search. With the
				// same pid, only the block already shown ends it, so another channel of that
				// process does not replace it. With a different pid, the first block of pd is
				// taken.
				if (fBlockData[bi].pd.equals(pd) && fCurrentBlock == null)
					break;
				if (fBlockData[bi].pd.equals(pd) && fCurrentBlock != null) {
					// found a matching entry, but same process may have multiple channels
					final int pdPid = com.alrarix.tools.ide.target.core.model.ProcessHelper.getPid(pd);
					final int currentPid = com.alrarix.tools.ide.target.core.model.ProcessHelper.getPid(fCurrentBlock.pd);

					if (pdPid == currentPid && fCurrentBlock.key == fBlockData[bi].key)
						break;
					if (pdPid != currentPid)
						break;
				}

				// sh keeps the first block where a thread of pd is a requester. Parents are
				// compared by identity, not equals.
				if (sh == -1) {
					// search through users
					Object[] o = fBlockData[bi].request_inservice.toArray();
					for ( int i = 0; i < o.length; i++ ) {
						if ( ( (ITargetDataElement)o[i]).getParent() == pd ) {
							sh = bi;
							break;
						}
					}

					o = fBlockData[bi].request_waiting.toArray();
					// Skipped once the in-service list has already matched.
					for ( int i = 0; sh == -1 && i < o.length; i++ ) {
						if ( ( (ITargetDataElement)o[i]).getParent() == pd ) {
							sh = bi;
							break;
						}
					}
				}
			}

			// not found as owner, fall back to a block the process uses
			if (bi >= fBlockData.length)
				bi = sh;

			if (bi < fBlockData.length && bi >= 0)
				return fBlockData[bi];
			// couldn't find a nice block for display, sorry.
		}
		return null;
	}

	private void updateBlockDataGraph(final BlockData centerBlock) {
	    // Cleared first, so a null block leaves an empty graph.
	    fBlockGraph.clear();

	    if (centerBlock == null)
	        return;
		fBlockGraph.setMiddleNode( new BlockNode(centerBlock, null, false, clrMap[ COLOR_BLACK ], clrMap[ COLOR_WHITE ], false, false) );

		BlockNode[] nodes = new BlockNode[ centerBlock.owners_working.size() ];
		for (int i = 0; i < nodes.length; i++) {
	 	  	nodes[i] = new BlockNode(centerBlock, (ITargetDataElement)centerBlock.owners_working.get(i), true, clrMap[ COLOR_WHITE ], clrMap[ COLOR_OWORKING ], true, false);
		}
		// Owners go on the right; working owners point out from the block, and waiting owners
		// point into it.
		fBlockGraph.addData( nodes,  TriTreeGraph.POS_RIGHT, TriTreeGraph.ARROW_OUT );
		nodes = new BlockNode[ centerBlock.owners_waiting.size() ];
		for (int i = 0; i < nodes.length; i++) {
	 	  	nodes[i] = new BlockNode(centerBlock, (ITargetDataElement)centerBlock.owners_waiting.get(i), true, clrMap[ COLOR_BLACK ], clrMap[ COLOR_OWAITING ], true, false);
		}
		fBlockGraph.addData( nodes,  TriTreeGraph.POS_RIGHT, TriTreeGraph.ARROW_IN );
		nodes = new BlockNode[ centerBlock.request_inservice.size() ];
		for (int i = 0; i < nodes.length; i++) {
	 	  	nodes[i] = new BlockNode(centerBlock, (ITargetDataElement)centerBlock.request_inservice.get(i), true, clrMap[ COLOR_WHITE ], clrMap[ COLOR_RINSERVICE ], false, true);
		}
		// Requesters go on the left, and both kinds point into the block.
		fBlockGraph.addData( nodes,  TriTreeGraph.POS_LEFT, TriTreeGraph.ARROW_IN );
		nodes = new BlockNode[ centerBlock.request_waiting.size() ];
		for (int i = 0; i < nodes.length; i++) {
	 	  	nodes[i] = new BlockNode(centerBlock, (ITargetDataElement)centerBlock.request_waiting.get(i), true, clrMap[ COLOR_BLACK ], clrMap[ COLOR_RWAITING ], false, true);
		}
		fBlockGraph.addData( nodes,  TriTreeGraph.POS_LEFT, TriTreeGraph.ARROW_IN );
		// The minimum size is the graph's natural size, so the scrolled area scrolls instead of
		// squeezing the graph.
		final Point pt = fBlockGraph.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		fBlockGraphSC.setMinWidth( pt.x );
		fBlockGraphSC.setMinHeight( pt.y );
		fBlockGraph.redraw();
	}

	protected void updateTableSelection(final BlockData centerBlock) {
		if (centerBlock == null) return;

		// select the first table line of the block
		tviewer.setSelection( new StructuredSelection( new BlockTableItem(centerBlock, 0) ), true );
	}

	/**
	 * Gathers the blocked thread information from all the processes. We care about threads
	 * that are send, receive or reply blocked, because that means they are involved with
	 * a channel somewhere. In essence gathers a list of processes that are users/senders
	 * of a channel, or threads that own and service a channel.
	 * @param system system object that we need blocking information
	 * @return set of block data bits that link to process objects
	 */
	protected BlockData[] gatherBlockedInfo(final ITargetDataElement system) {
		final ArrayList al = new ArrayList();
		// A null system yields an empty array, which the content provider turns into an empty
		// table.
		if (system == null) return new BlockData[0];
		final ITargetDataElement[] processes = system.getChildren();
		if (processes != null) {
			for (int i=0;i < processes.length;i++) {
				gatherBlockedThreadInfo(processes[i], al);
			}
		}
		return (BlockData[])al.toArray( new BlockData[0] );
	}

	/**
	 * Handles breaking the thread data into appropriate buckets of information based
	 * on their running states. Processes what their blocked state means in the context
	 * of the channel id, or owner that is being held up by the thread
	 * @param process process to gather information from
	 * @param al located block information (of k,v pairings)
	 */
	private void gatherBlockedThreadInfo(final ITargetDataElement process, final ArrayList al) {
	    final ITargetDataElement[] threads = process.getChildren();
	    if (threads == null) return;

	    for (int i=0;i < threads.length;i++) {
	        final int state = ThreadHelper.getState(threads[i]);
	        switch (state) {
	        	// Send- and reply-blocked threads are recorded twice: as working owner of their
	        	// own last channel, if it is above 0, and as requester on the process they are
	        	// blocked on.
	        	case 4:	// send blocked
	        	case 6:	// reply blocked
					if (ThreadHelper.getLastChannel(threads[i]) > 0) {
						// owner of a channel
						final BlockData bd = findBlockDataResource(process, ThreadHelper.getLastChannel(threads[i]), al);
						bd.owners_working.add( threads[i] );
					}

					final Integer[] key = ThreadHelper.getBlockedRaw(threads[i]);
	        		final int pid   = key[ ThreadHelper.STATE_CONN_PID ];	// destination
				    // If the destination process is not found, the thread is not listed as a
				    // requester anywhere.
				    final ITargetDataElement npd = SystemHelper.getProcess(pid, SystemHelper.getSystem(process));
					if (npd != null) {
						// Requests are collected under a block of the destination process with the
						// fixed key 1, whatever channel they were sent on.
						final BlockData bd = findBlockDataResource(npd, 1, al);
						// 6 (reply blocked) counts as in service, 4 (send blocked) as waiting.
						if (state == 6) {
							bd.request_inservice.add( threads[i] );	// request, in service/working on it
						}
						else {
							bd.request_waiting.add( threads[i] );	// request, waiting for its turn
						}
					}
					break;
	        	case 5:	// receive blocked
					final Integer[] rkey = ThreadHelper.getBlockedRaw(threads[i]);
					// A receive-blocked thread waits on a channel of its own process, taken from
					// its blocked data.
					final BlockData bd   = findBlockDataResource( process, rkey[ThreadHelper.STATE_CHAN_ID], al);

					bd.owners_waiting.add( threads[i] );
					break;
	            default:
					// A thread in any other state still counts as a working owner when its last
					// channel is above 0.
					if (ThreadHelper.getLastChannel(threads[i]) > 0) {
						// owner of a channel
						final BlockData obd = findBlockDataResource(process, ThreadHelper.getLastChannel(threads[i]), al);
						obd.owners_working.add( threads[i] );
					}
					break;
	        }
	    }
	}

	/**
	 * Occasionally we need to add another bit of resource data to the block info provider.
	 * 'key' in the bd is actually a channel id (chid). Each channel id maps to a pid
	 * so in all intents and purposes, this is also like linking
	 * two processes together in some way (like in a PEER, or VChannel)
	 * @param pd involved process in the channel (because chid doesn't know correct pid)
	 * @param key channel id
	 * @param al array of block data information
	 * @return channel we found, or now created
	 */
	private BlockData findBlockDataResource(final ITargetDataElement pd, final int key, final ArrayList al) {
		// Reuses an existing entry for the same process and key, so each such pair appears once
		// and blocks keep the order in which they were first created.
		for (int i=al.size()-1;i >= 0;i--) {
			final BlockData bd = (BlockData)al.get(i);
			if (bd.equals(pd,key)) {
				return bd;
			}
		}
		final BlockData bd = new BlockData(pd, key);
		al.add( bd );
		return bd;
	}

	private boolean triggerRefresh; // table refresh pending at the end of the update cycle

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.sysinfo.ui.SysInfoView#updateDisplay(com.alrarix.tools.ide.target.core.model.ITargetDataElement, com.alrarix.tools.ide.target.core.model.DataKey, com.alrarix.tools.ide.target.core.model.IRefreshIndex, boolean, boolean)
	 */
	public void updateDisplay(final ITargetDataElement element, final DataKey key, final IRefreshIndex index, final boolean removed, final boolean newElement) {
	    // Nothing is shown until a system has been picked.
	    if (fCurrentSystem == null) return;

	    if (removed && fCurrentSystem != null && fCurrentSystem.equals(element)) {
	        fCurrentSystem = null; // system is going away
			tviewer.refresh();
	        return;
	    }

        if (removed && fCurrentBlock != null && fCurrentBlock.pd.equals(element)) {
	        // the current blocked process is gone
			tviewer.refresh();
	        return;
	    }

		if (element == fCurrentSystem && IDataKeyList.children.equals(key)) {
			tviewer.refresh();
	        // The process list changed, so the graph is moved again to the block of the last
	        // chosen process.
	        updateFromProcessSelection(process);
		}
		else
	    if (fCurrentSystem.equals(SystemHelper.getSystem(element)) &&
		    	IDataKeyList.children.equals(key) ||
	    		IDataKeyList.threadBlockedData.equals(key) ||
				IDataKeyList.threadState.equals(key) ||
				IDataKeyList.threadState.equals(key)) {
	        // Only new elements ask for a refresh, and it is held until updateCycleComplete, so a
	        // cycle with many updates refreshes the table once.
	        if (newElement)
	        	triggerRefresh = true;
	    }
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.alrarix.tools.ide.sysinfo.ui.SysInfoView#updateCycleComplete(com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest)
	 */
	public void updateCycleComplete(final ITargetRefreshRequest request) {
	    // One table refresh per refresh cycle, then the flag is cleared for the next cycle.
	    if (triggerRefresh) {
	        tviewer.refresh();
	        triggerRefresh = false;
	    }
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.sysinfo.ui.SysInfoView#getElements()
	 */
	public ITargetDataElement[] getElements() {
		// Registers the system, its processes and all their threads, the elements this view wants
		// updates for.
		if (fCurrentSystem != null) {
		    final ITargetDataElement[] processes = fCurrentSystem.getChildren();
		    // The size given here is only a starting capacity; the list grows as threads are
		    // added.
		    final ArrayList elements = new ArrayList( processes.length + 1 );
		    elements.add( fCurrentSystem );
		    elements.addAll( Arrays.asList(processes) );
			for (int i = 0; i < processes.length; i++) {
			    final ITargetDataElement[] threads = processes[i].getChildren();
			    if (threads != null)
			        elements.addAll( Arrays.asList(threads) );
	        }
			return (ITargetDataElement[])elements.toArray( new ITargetDataElement[elements.size()] );
		}
		return new ITargetDataElement[0];
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.sysinfo.ui.SysInfoView#getKeys()
	 */
	public DataKey[] getKeys() {
		return keys;
	}

	private static final DataKey[] keys = {
	    IDataKeyList.children,
		IDataKeyList.threadBlockedData,
		IDataKeyList.threadState,
		IDataKeyList.threadState
	};
}
