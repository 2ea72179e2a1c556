/*
 * Shows the connections and file descriptors of the process selected in the system view, as rows
 * of one SWT table. Selecting an element sets the shared `process` field. A refresh then either
 * resets the table input, which the content provider answers from ProcessHelper, or merges a fresh
 * connection list into the existing rows. The label provider turns each IProcessCOID into five
 * columns. getElements and getKeys report that process and the procCoids key.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views;

import com.alrarix.tools.ide.sysinfo.ui.SysInfoView;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IProcessCOID;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.utils.Fmt;
import com.alrarix.tools.utils.nto.QNXFileIOFlag;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class COIDView extends SysInfoView {

	/**
	 * coidviewer is only created when use_two_tables is true; otherwise it stays null and fdviewer
	 * holds every row.
	 */
	protected TableViewer fdviewer = null, coidviewer = null;
	protected ITargetDataElement process = null;
	/**
	 * Toggled by the "Full Side Channels" menu action; it decides how column 0 shows side
	 * channels.
	 */
	boolean long_sidechannels = false;

	private String[] table_headers = {
			"File Descriptors", "Server Name", "IOFlags", "Seek Offset", "Resource Name"
	};
	/**
	 * Column count per table in two-table mode, where each table takes only the first two headers.
	 */
	private final int coid_header_max_index = 2;

	private final boolean use_two_tables = false;

	class threadTableProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Rows are IProcessCOID values; any other element shows "??" in every column.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (!(element instanceof IProcessCOID))
				return "??";

			IProcessCOID pc = (IProcessCOID)element;
			boolean side_channel = pc.isSideChannel();

			switch( columnIndex ){
			// A side channel shows its FD with an "s" suffix (FD 3 gives "3s"), or its COID via
			// Fmt.toHex with width 8 when long_sidechannels is set; other rows show the COID in
			// decimal.
			case 0:
				if(side_channel){
					if(!long_sidechannels)
						return Integer.toString(pc.getFD()) + "s";
					else 
						return Fmt.toHex( 8,pc.getCOID());

				}
				return Integer.toString(pc.getCOID());
			case 1:
				int pid = pc.getServer();
				// The server pid is looked up among the processes of the selected process's
				// system; if that lookup fails, the bare pid is shown.
				ITargetDataElement pd = SystemHelper.getProcess( pid, SystemHelper.getSystem(process));	
				if(pd==null)
					return Integer.toString(pc.getServer());
				String out = ProcessHelper.getShortName(pd);
				if(out==null)
					return "";
				else return out + " (" + pid + ")";
			case 2:
				// An IOFlag of -1 means no flags are known, so the cell stays blank.
				if(pc.getIOFlag()==-1)
					return "";
				return QNXFileIOFlag.toUnixString(pc.getIOFlag());
			case 3:
				// The offset is hidden only when the flags are unknown and the offset is 0; a
				// nonzero offset still shows.
				if(pc.getIOFlag()==-1 && pc.getOffset()==0)
					return "";
				return Long.toString(pc.getOffset());
			case 4:
				return pc.getName();
			default:
				return "";				
			}
		}
	}

	class coidViewContentProvider implements ITreeContentProvider {
		public Object[] getChildren(Object parentElement) {
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return false;
		}

		/**
		 * Rows come from the `process` field, not from the input object; the input only has to be
		 * a process element.
		 */
		public Object[] getElements(Object inputElement) {
			if(inputElement != null && inputElement instanceof ITargetElement ) {
				ITargetElement targetElement = (ITargetElement)inputElement;
				if( targetElement.getType() == ITargetElement.TYPE_PROC && coidviewer == null)
					return ProcessHelper.getConnections(true, true, process);
			}
			return new Object[0];
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	@Override
	protected void sysViewTargetElementSelectionChanged(ITargetElement[] selectedElements) {
		// Nothing happens when the first selected element is already the current process. A
		// selection that is not a process clears `process`, so the table empties.
		if(selectedElements.length>0 && process != selectedElements[0]){
			process = null;
			if(selectedElements[0].getType()==ITargetElement.TYPE_PROC)
				process = (ITargetDataElement)selectedElements[0];
			update_display(false);
			participantChanged();
		}		
	}

	public void setFocus() {
		if(fdviewer!=null && coidviewer==null)
			fdviewer.getControl().setFocus();
		else if(coidviewer!=null)
			coidviewer.getControl().setFocus();
	}

	@Override
	public void createPartControl(Composite container) {
		super.createPartControl( container );
		Composite parent = new Composite( container, SWT.NONE );
		parent.setLayout( new GridLayout() );
		parent.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = SWT.FILL;
		gd.horizontalAlignment = SWT.FILL;
		SashForm sash = new SashForm( parent, SWT.VERTICAL  );
		sash.setLayoutData(gd);
		// With use_two_tables false this runs once and builds one table with all five headers.
		for( int j=0; j<(use_two_tables?2:1); j++ ){
			TableViewer viewer = new TableViewer( sash, SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER );	
			Table table = viewer.getTable();
			TableLayout layout = new TableLayout();
			for( int i=0; i<( use_two_tables ? 2 : ( (j==0) ? table_headers.length : coid_header_max_index ) ) ; ++i){				
				TableColumn tc = new TableColumn( table, SWT.NONE );
				tc.setText( table_headers[i] );
				// Column widths are weighted by header length, for example 16 for "File
				// Descriptors" against 7 for "IOFlags".
				layout.addColumnData( new ColumnWeightData(table_headers[i].length()) );		
			}
			table.setLayout( layout );
			table.setHeaderVisible( true );
			table.setLinesVisible( true );
			viewer.setLabelProvider( new threadTableProvider() );
			viewer.setContentProvider( new coidViewContentProvider( ) );
			if(j==0) fdviewer = viewer;
			else coidviewer = viewer;
		}
		createActions();
	}


	private void createActions() {
		IMenuManager mmgr = getViewSite().getActionBars().getMenuManager();
		Action longSideChannels = new Action( "Full Side Channels" )  {
			public void run() {
				long_sidechannels = !long_sidechannels;
				update_display( false );
			}
		};
		longSideChannels.setToolTipText("Show full side channels");
		// The initial checked state mirrors the field, which starts false.
		longSideChannels.setChecked( long_sidechannels );
		mmgr.add( longSideChannels );
	}


	protected void update_display(boolean refresh) {
		if( coidviewer == null ){
			if ( refresh && process != null ) {
				// Merge the current connections into the table instead of resetting its input
				int itemCount = fdviewer.getTable().getItemCount();
				IProcessCOID[] existingCOIDS = new IProcessCOID[itemCount];
				for ( int i = 0; i < existingCOIDS.length; i++ ) {
					Object obj = fdviewer.getElementAt( i );
					if ( obj instanceof IProcessCOID ) {
						existingCOIDS[ i ]  = (IProcessCOID)obj;
					}
				}
				IProcessCOID[] newCOIDS = ProcessHelper.getConnections( true, true, process );
				// Entry i becomes 1 once newCOIDS[i] equals an existing row, by
				// IProcessCOID.equals.
				int[] newCOIDInts = new int[newCOIDS.length];
				for ( int i = 0; i < newCOIDS.length; i++ ) {
					for ( int j = 0; j < existingCOIDS.length; j++ ) {
						if ( newCOIDInts[i] != 1 && existingCOIDS[j] != null && newCOIDS[i].equals( existingCOIDS[j] )) {
							newCOIDInts[i] = 1;
							existingCOIDS[j] = null;
							// Matched rows are refreshed in place rather than removed and
							// re-added.
							fdviewer.update( newCOIDS[i], null );
						}
					}
				}

				// Example: rows A,B and a new list B,C give an update for B, an add for C and a
				// removal for A.
				for ( int i = 0; i < newCOIDInts.length; i++ ) {
					if ( newCOIDInts[i] != 1 ) {
						fdviewer.add( newCOIDS[i] );
					}
				}
				for( int i = 0; i < existingCOIDS.length; i++ ) {
					if ( existingCOIDS[i] != null ) {
						fdviewer.remove( existingCOIDS[i] );
					}
				}
			} else {
				// Resetting the input makes the content provider fetch the connections again; with
				// a null process the table becomes empty.
				fdviewer.setInput( process );
			}
		} else {			
			// Two-table mode clears both tables and fills them from separate fd-only and coid-only
			// queries.
			fdviewer.getTable().removeAll();
			coidviewer.getTable().removeAll();
			if(process!=null){
				IProcessCOID []fds = ProcessHelper.getConnections(true, false, process);
				IProcessCOID []coids = ProcessHelper.getConnections(false, true, process);
				if(fds!=null)
					fdviewer.add(fds);
				if(coids!=null)
					coidviewer.add(coids);
			}
		}
	}

	@Override
	public void updateDisplay(ITargetDataElement element, DataKey key,
			IRefreshIndex index, boolean removed, boolean newElement) {
		// Only procCoids changes for the selected process are handled; other keys and elements are
		// ignored.
		if( IDataKeyList.procCoids.equals(key) && element.equals(process)){
			if(removed && (element.equals(process) || 
					element.equals(SystemHelper.getSystem(process)))){
				process = null;
				update_display( true );
			}
			if( key != null && key.equals( IDataKeyList.procCoids ) ) {
				update_display( true );
			}
		}
	}

	@Override
	public ITargetDataElement[] getElements() {
		// An empty array when no process is selected.
		if(process!=null) 
			return new ITargetDataElement[]{process};
		else return new ITargetDataElement[]{};
	}

	private DataKey[] keys = new DataKey[]{IDataKeyList.procCoids};
	@Override
	public DataKey[] getKeys() {
		return keys;
	}
}
