/*
 * Workbench view that shows the threads of the processes selected elsewhere in a table tree, with
 * their environment variables and a process properties table below it. selectionChanged refills
 * the shared processes list, which is the input of both the tree viewer and the properties table.
 * updateDisplay re-renders through r when one of those processes or their system element changes.
 * Thread columns come from a flat or a squish ThreadLabelProvider, and categorize_mappings chooses
 * between them. init restores both providers before createPartControl builds the widgets,
 * saveState persists them, and build_interface rebuilds the columns on each toggle or
 * reconfiguration.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;
import com.alrarix.tools.ide.target.ui.ProcessLabelProvider;
import com.alrarix.tools.ide.target.ui.ThreadLabelProvider;
import com.alrarix.tools.ide.target.ui.ThreadViewerSorter;
import com.alrarix.tools.swt.ListSelectionDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableTreeViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class ProcessView extends SysInfoView {
	private TableViewer procTable ;
	private Text textenv;
	/**
	 * First process element of the latest selection; updateDisplay uses its system element to
	 * decide whether a change concerns this view.
	 */
	private ITargetElement process = null;

    /**
     * Memento keys: the categorize flag is stored as 1 or 0, and the flat column tags as a
     * comma-separated list.
     */
    private final String TAG_CATEGORIZE = "categorize";
    private final String TAG_FLAT_ITEMS = "items";

    
    private Composite parentPane;
    /**
     * Package-visible so CategorizeAction can rebuild and reset it; the first build_interface call
     * creates it.
     */
    TableTreeViewer tviewer=null;
    private NewTargetTreeContentProvider tcntprovider=null;
    ThreadLabelProvider tlblprovider_flat=null;
    ThreadLabelProvider tlblprovider_squish=null;
    private ThreadLabelProvider tlblprovider_current=null;
	private ProcessLabelProvider plblprovider=null;
    /**
     * Cleared and refilled in place by selectionChanged, so the same list object stays the input
     * of both viewers.
     */
    ArrayList processes = new ArrayList();
    boolean categorize_mappings = true;
    
    /**
     * Default column tags; the squish list is the flat list without its first tag, the same rule
     * init and customizeWindow apply to user-chosen tags.
     */
    private int[] flat_thread_tags = { 116, 101, 117, 102, 108, 109 };

    private int[] squish_thread_tags = { 101, 117, 102, 108, 109 };
	
    private int[] process_label_tags = { 70 };

    private IDataKey[] keys = { 
            IDataKeyList.procThreads,
            IDataKeyList.procArgs,
            IDataKeyList.procEnv,
    	    IDataKeyList.procMemMap
    };

    private int[] properties_label_tags = { 71, 57, 59, 58, 60 };
    
	public void init( IViewSite site, IMemento memento ) throws PartInitException {
		super.init(site, memento);
		if (memento != null) {
			Integer integer;
			if( (integer = memento.getInteger(TAG_CATEGORIZE)) != null) {
			    categorize_mappings = integer.intValue() != 0;
			}
			
			String str;
			if( (str = memento.getString(TAG_FLAT_ITEMS)) != null){
			    // Parses the list saveState wrote: for example "116,101,117" becomes {116,101,117}
			    // for the flat provider and {101,117} for the squish one.
			    StringTokenizer tok = new StringTokenizer(str,","); //$NON-NLS-1$
                int num = tok.countTokens();
                int[] new_flat_tags = new int[num];
                for( int i = 0; i < num; i++ ){
                    new_flat_tags[i] = Integer.parseInt(tok.nextToken());
                }
                int[] new_squish_tags = new int[num-1];
                System.arraycopy(new_flat_tags,1,new_squish_tags,0,new_squish_tags.length);
                tlblprovider_flat = new ThreadLabelProvider(new_flat_tags);
                tlblprovider_squish = new ThreadLabelProvider(new_squish_tags);
			}
		}
		// Falls back to the default tags when there is no memento or it holds no column list.
		if( tlblprovider_flat == null || tlblprovider_squish == null ){
            tlblprovider_flat = new ThreadLabelProvider(flat_thread_tags);
            tlblprovider_squish = new ThreadLabelProvider(squish_thread_tags);
		}
	}
	
	public void saveState( IMemento memento ){
	    StringBuffer strbuf = new StringBuffer();
		memento.putInteger(TAG_CATEGORIZE, categorize_mappings? 1 : 0);
		// Only the flat provider's columns are saved, since the squish columns come from them by
		// dropping the first; for columns {116,101} the stored string is "116,101".
		int[] indexes = tlblprovider_flat.getColumnIndices();
		for( int i = 0; i < indexes.length; i++){ 
		    if( i != 0 )
		        strbuf.append(",");
		    strbuf.append(Integer.toString(indexes[i]));
		}
		memento.putString(TAG_FLAT_ITEMS,strbuf.toString());
	}

	protected void build_interface( ThreadLabelProvider tlblprovider ){
	    
	    // On later calls the viewer is kept, but its input is cleared and its columns are
	    // disposed, so callers must set the input again afterwards, as CategorizeAction and
	    // customizeWindow do.
	    if( tviewer != null ){
	        tviewer.setInput(null);	        

		    // Delete the old columns before adding a new labelProvider
	        TableColumn[] columns = tviewer.getTableTree().getTable().getColumns();
		    for( int i = 0; i < columns.length; i++){
		        columns[i].dispose();
		    }
	    }
	    else {
	        // First call; it relies on parentPane, which createPartControl sets beforehand.
	        tviewer = new TableTreeViewer( parentPane, SWT.SINGLE |SWT.BORDER 
	                |SWT.FULL_SELECTION );
	    }
	    Table table;
	    table = tviewer.getTableTree().getTable();
	    tviewer.setAutoExpandLevel(2);
	    
	    TableLayout tlayout = new TableLayout();
	    TableColumn tc;
	    String[] table_headers = tlblprovider.getColumnHeaders();
	    for (int i = 0; i < table_headers.length; i++){
	        tc=new TableColumn(table, SWT.NONE);
	        tc.setText(table_headers[i]);
	        // Column widths are weighted by header length, so an 8-character header gets twice the
	        // share of a 4-character one.
	        tlayout.addColumnData(new ColumnWeightData(table_headers[i].length()));
	    	tc.addSelectionListener(new ColumnSortListener(this));
	    }
	    
	    table.setLayout(tlayout);
	    table.setHeaderVisible(true);
	    table.setLinesVisible(true);
	    table.layout();
	    // Remembered so setTableSorter can map a clicked column back to its tag.
	    tlblprovider_current = tlblprovider;
	    CompositeLabelProvider clp = new CompositeLabelProvider();
		// Combines the thread provider, registered under 2, with the process provider, registered
		// under 1, into the viewer's single label provider.
		clp.addProvider(2, tlblprovider);
		clp.addProvider(1, plblprovider);
		tviewer.setLabelProvider(clp);
	    tviewer.setContentProvider(tcntprovider);
        
	}
	
	protected void setTableSorter(SelectionEvent ev) {
        TableColumn tc = ((TableColumn)ev.getSource());
        Table t = tc.getParent();
        int[] label_tags = tlblprovider_current.getColumnIndices();
        // A column's position in the table matches its position in the current provider's tag
        // list, because build_interface creates one column per header in order.
        int index = t.indexOf(tc);
	
	    ThreadViewerSorter sorter = (ThreadViewerSorter) tviewer.getSorter();
	    // The first click creates a sorter on that column's tag, and setSorter refreshes the
	    // viewer itself; the branches below change an existing sorter, so they must refresh
	    // explicitly.
	    if( sorter == null ){
	    	sorter = new ThreadViewerSorter();
	        sorter.setTag(label_tags[index]);
	        tviewer.setSorter(sorter);
	    }
	    else if( label_tags[index] == sorter.getTag()) {
	        sorter.setReversed(!sorter.getReversed());
	        tviewer.refresh();
	    }
	    else {
	        sorter.setTag(label_tags[index]);
	        sorter.setReversed(false);
	        tviewer.refresh();
	    }
	}
	
	// Adds the view menu actions
	private void createActions() {
	    
	    IMenuManager mmgr = this.getViewSite().getActionBars().getMenuManager();
	    Action categorizeAction = new CategorizeAction(this, "Tree View");
	    // The checkbox starts in the state init restored, and CategorizeAction flips the same flag
	    // on each run.
	    categorizeAction.setChecked(categorize_mappings);
        mmgr.add(categorizeAction);
	    Action configAction = new ConfigureAction(this, "Configure");
        mmgr.add(configAction);

	}
	
	protected void customizeWindow(){
	    ListSelectionDialog lsh = new ListSelectionDialog(getSite().getShell(),"Configure");
	    ArrayList al = new ArrayList();
	    String[] new_items = ThreadLabelProvider.getAllHeaders();
	    String[] cur_items = tlblprovider_flat.getColumnHeaders();
	    // Offers every header not already shown: all {A,B,C,D} with current {A,C} gives {B,D}.
	    // Matches are set to null in new_items so they are skipped.
	    for( int i=0; i<new_items.length; i++){ 
	    	for( int j=0;j<cur_items.length;j++){
	    		if( new_items[i].equals(cur_items[j])){
	    			new_items[i] = null;
	    			break;
	    		}
	    	}
	    	if( new_items[i] != null ){
	    		al.add(new_items[i]);
	    	}
	    }
	    lsh.setStartState((String[])al.toArray(new String[0]),cur_items,2);
	    lsh.open();
	    // Cancelling leaves both providers and the viewer unchanged.
	    if( !lsh.okSelected()){
	        return;
	    }
	    String[] newones = (String[]) lsh.getNewSelection();
	    int[] new_flat_tags = new int[newones.length];
	    // As in init, the squish provider gets the chosen tags without the first one.
	    int[] new_squish_tags = new int[newones.length-1];
	    ThreadLabelProvider.getTagsFromHeaders(newones,new_flat_tags,0);
        System.arraycopy(new_flat_tags,1,new_squish_tags,0,new_squish_tags.length);
        tlblprovider_flat = new ThreadLabelProvider(new_flat_tags);
        tlblprovider_squish = new ThreadLabelProvider(new_squish_tags);
        build_interface(categorize_mappings ? tlblprovider_squish:tlblprovider_flat);
        // build_interface cleared the input, so it is set again here.
        tviewer.setInput(processes);
	}
	
	public String getMessage(boolean statusLine)
	{
		// For example, two processes named a and b give "Thread Information for a, b".
		if (processes != null && processes.size() > 0){
			StringBuffer sb = new StringBuffer(); 			
			for (Iterator iter = processes.iterator(); iter.hasNext();) {
				ITargetElement element = (ITargetElement) iter.next();
				sb.append(element.getName());
				if(iter.hasNext()) 
					sb.append(", "); //$NON-NLS-1$
			}
			return "Thread Information for " + sb.toString(); //$NON-NLS-1$
		 }
		 else
		  	return "No Processes Selelected"; //$NON-NLS-1$
	}
	
	/**
	 * Lists the threads of a type-1 target element as flat roots with no children; any other input
	 * gives an empty array.
	 */
	class processContentProvider implements ITreeContentProvider {

		public Object[] getChildren(Object parentElement) {
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return false;
		}

		public Object[] getElements(Object inputElement) {
			ITargetElement telement;
			if( inputElement instanceof ITargetElement ){
			    telement = (ITargetElement) inputElement;
			    if( telement.getType() == 1 ){
			        return ProcessHelper.getThreads(telement);
			    }
			}
			return new Object[0];
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
	}

	/*
	 * @see ISelectionListener#selectionChanged(IWorkbenchPart, ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	    // Non-structured selections are ignored completely, including the superclass notification.
	    if( selection instanceof IStructuredSelection ){
		 super.selectionChanged(part, selection);
	     Iterator it =   ((IStructuredSelection)selection).iterator();
	     boolean firstFlag = true;
	     ArrayList oldProcesses = null;   
	     while( it.hasNext()){
	         Object o;
	         if( (o = it.next()) instanceof ITargetElement){
	         	if( ((ITargetElement)o).getType() == 1 ){
		            // The old list is copied and cleared only when the first type-1 element is
		            // found, so a selection with no processes keeps the previous ones.
		            if( firstFlag ){	 
		                oldProcesses = new ArrayList(processes); 
		                processes.clear();
		                firstFlag = false;
		                process = (ITargetElement)o;
		            }
		            ITargetElement pd = (ITargetElement) o;
		            processes.add( pd );
	         	}
	         }
	     }
	     // Nothing is redrawn when no process was selected, or when the same processes come back
	     // in the same order.
	     if( firstFlag || processes.equals(oldProcesses)){
	     	return;
	     }
	     // Resets the properties table's input and the environment text before the tree gets the
	     // list.
	     update_display( true );
         tviewer.setInput(processes);
     }
 }


	/**
	 *  Creates a Treeviewer for the thread information
	 */
	public void createPartControl( Composite parent ) {
		super.createPartControl();
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
	
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;	
		sash.setLayoutData( gd );
		Group group = new Group(sash,SWT.NONE);	
		group.setLayout(new FillLayout());
		group.setText("Thread Details");	
		parentPane = group;
		// Same flag values CategorizeAction uses: 4, or 6 when categorizing.
		int flags = 4;
		if( categorize_mappings )
		    flags |= 2;
		// Both providers must exist before build_interface runs, because it installs them on the
		// viewer.
		tcntprovider = new NewTargetTreeContentProvider(flags);
		plblprovider = new ProcessLabelProvider(process_label_tags);
		build_interface(categorize_mappings ? tlblprovider_squish : tlblprovider_flat );		
        SashForm comp = new SashForm(sash,SWT.VERTICAL);
		group = new Group(comp, SWT.NONE);
		group.setLayout(new FillLayout());
		group.setText("Environment Variables");
		textenv = new Text( group, SWT.BORDER|SWT.V_SCROLL);
		group = new Group(comp, SWT.NONE);
		group.setLayout(new FillLayout());
		group.setText("Process Properties");
		procTable = new TableViewer(group, SWT.V_SCROLL);
		
		TableLayout tlayout = new TableLayout();
		Table table = procTable.getTable();
		
		ProcessLabelProvider procPropLabelProvider = (new ProcessLabelProvider(properties_label_tags));
		String[] table_headers = procPropLabelProvider.getColumnHeaders();
		for (int i = 0; i < table_headers.length; i++){
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setText(table_headers[i]);
			tlayout.addColumnData(new ColumnWeightData(table_headers[i].length()));
		}
		procTable.setLabelProvider(procPropLabelProvider);
		procTable.setContentProvider(new NewTargetTreeContentProvider(2));
		
		table.setLayout(tlayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.layout();

		// Actions are added last, once the viewer they act on exists.
		createActions();
		
	}
	
	protected void update_display( boolean setInput ){
	    if( processes != null ){
	        // true gives the table a new input; false re-renders the current elements with update
	        // and keeps the input.
	        if( setInput )
	            procTable.setInput(processes);
	        else
	            procTable.update(processes.toArray(), null);
	        update_env();
	        procTable.getTable().layout();
	    }
	}
	
	
	private void update_env(){
        StringBuffer envBuffer = new StringBuffer();
        ITargetElement[] processesArray = (ITargetElement[]) processes.toArray(new ITargetElement[0]);
        boolean first = true;
		for(int i = 0; i < processesArray.length; i++){
            // A null entry ends the method before the text is touched.
            if( processesArray[i] == null )
                return;
            String[] env = ProcessHelper.getEnvironment(processesArray[i]);
            // Processes with no environment, or with an empty first entry, are skipped. Each shown
            // block is the short name with a colon, then one variable per line, with a blank line
            // between blocks.
            if( env != null && env.length>0 && !env[0].equals("")){
                if( !first )
                    envBuffer.append("\n");
                first = false;
                envBuffer.append(processesArray[i].getShortName());
                envBuffer.append(":\n");
                for( int j = 0; j<env.length; j++){
                    envBuffer.append(env[j]);
                    envBuffer.append("\n");
                }
            }
        }
        // Writing only on change leaves the widget untouched when a refresh from updateDisplay
        // finds the same environment.
        if( !textenv.getText().equals(envBuffer.toString())){
            textenv.setText(envBuffer.toString());
        }
	}
	
	/*
	 *  @see SysInfoView#updateDisplay(IDataKey, ITargetElement, boolean, boolean)
	 */
	public void updateDisplay(IDataKey key, ITargetElement element,	boolean removed, boolean newElement) {
	    // Reacts only to changes for a shown process or for the system element of the first
	    // selected one, passing r and the viewer's control to SWTSync.
	    if( processes != null && (processes.contains(element) || element.equals(ProcessHelper.getSystem(process)))){
	    	SWTSync.run(tviewer.getControl(),r);
	    }
	}
	
	/**
	 * Refreshes the table's labels without replacing its input, then rebuilds the environment
	 * text.
	 */
	Runnable r = new Runnable(){
	    public void run(){
	        ProcessView.this.update_display(false);
	    }
	};

	public IDataKey[] getKeys() {
		return keys;
	}
}
