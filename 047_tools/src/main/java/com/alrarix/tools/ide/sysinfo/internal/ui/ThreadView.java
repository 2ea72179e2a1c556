/*
 * Shows the threads of the processes selected elsewhere in the workbench, in a table tree whose
 * columns are chosen by lists of numeric data tags. init restores the tree mode flag and column
 * tags from the memento before createPartControl builds the viewer, and saveState writes them
 * back. selectionChanged fills the shared processes list, which is both the filter and the viewer
 * input. updateDisplay prunes that list when target data changes and refreshes the viewer through
 * SWTSync. Two menu actions toggle tree mode and pick columns, and each rebuilds the columns
 * through build_interface and resets the input.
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
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class ThreadView extends SysInfoView {
    
    /**
     * Memento keys: the tree mode is stored as an integer, and the column tags as a
     * comma-separated list.
     */
    final String TAG_CATEGORIZE = "categorize"; //$NON-NLS-1$
    final String TAG_FLAT_ITEMS = "items"; //$NON-NLS-1$
    /**
     * Kept so build_interface can create the viewer the first time it runs.
     */
    Composite parentPane;

    /**
     * Stays null until the first build_interface call, which uses that null to choose between
     * creating the viewer and rebuilding its columns.
     */
    TableTreeViewer tviewer = null;
    
    // a table content provider capable of retrieving
    // appropriate threads data.
    NewTargetTreeContentProvider tcntprovider = null;

    // thread and process label providers that map element
    // data to the configured columns.
    ThreadLabelProvider tlblprovider_flat = null;
    /**
     * The squish provider omits the first flat tag, and current is whichever one build_interface
     * installed last, which setTableSorter uses to map a column to its tag.
     */
    ThreadLabelProvider tlblprovider_squish = null;
    ThreadLabelProvider tlblprovider_current = null;
    ProcessLabelProvider plblprovider = null;

    /**
     * Guarded by synchronizing on the list itself, because selectionChanged and updateDisplay both
     * change it.
     */
    ArrayList processes = new ArrayList();  // list of process descriptors
    
    Action multiProcessAction;
    Action categorizeAction;

    /**
     * Defaults to tree mode unless the memento says otherwise.
     */
    boolean categorize_mappings = true;

    // the default mapping of data items for threads.
    int flat_thread_tags[] = {
        116,
        101,
        117,
        102,
        108,
        109,
    };

    // the above without its first item, which is shown by the higher
    // level nodes when we're using thread categorization.
    int squish_thread_tags[] = {
        101,
        117,
        102,
        108,
        109,
    };

    // the items to be used when laying out process parent nodes.
    int process_label_tags[] = {
        53,
    };
    
    IDataKey[] keys = { IDataKeyList.procThreads };
    
    /**
     * Only elements of type 1 are kept, and the list is cleared only once the first such element
     * is found, so a selection holding none of them leaves the old list shown.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            boolean first = true;
            ArrayList oldProcesses = null;
            super.selectionChanged(part, selection);
            synchronized(processes) {
                for (Iterator it = ((IStructuredSelection) selection).iterator(); it.hasNext();) {
                    Object o = it.next();
                    if (o instanceof ITargetElement && ((ITargetElement) o).getType() == 1) {
                        if (first) {
                            /* clear out our current filter set */
                            oldProcesses = new ArrayList(processes);
                            processes.clear();
                            first = false;
                        }
                        ITargetElement pd = (ITargetElement) o;
                        processes.add(pd);
                    }
                }
                // List equality is element by element in order, so selecting A,B again while [A,B]
                // is shown skips setInput, but B,A resets it.
                if (!first && !processes.equals(oldProcesses)) {
                    tviewer.setInput(processes);
                }
            }
        }
    }

    /**
     * init must run first, because the thread label providers it creates are passed to
     * build_interface here.
     */
    public void createPartControl(Composite parent) {
        super.createPartControl();
        parentPane = parent;

        // The flags follow the restored categorize setting, as the Tree View action sets them.
        tcntprovider = new NewTargetTreeContentProvider(categorize_mappings ? 6 : 4);

        // create a viewer that will map processes correctly.
        plblprovider = new ProcessLabelProvider(process_label_tags);
        // plblprovider has to exist before this call, since build_interface adds it to the
        // composite label provider.
        build_interface(categorize_mappings ? tlblprovider_squish : tlblprovider_flat);
        
        createActions();
    }
    
    /**
     * For a stored value "116,101,117" this yields flat tags [116,101,117] and squish tags
     * [101,117].
     */
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        int [] new_flat_tags;
        int [] new_squish_tags;
        Integer integer;
        String str;
        
        if(memento != null) {
            integer = memento.getInteger(TAG_CATEGORIZE);
            if(integer != null) {
                // Any nonzero stored value means tree mode.
                categorize_mappings = integer.intValue() != 0;
            }
            if((str = memento.getString(TAG_FLAT_ITEMS)) != null) {
                StringTokenizer tok = new StringTokenizer(str, ","); //$NON-NLS-1$
                int num = tok.countTokens();
                new_flat_tags = new int[num];
                for(int i=0;i<num;i++) {
                    new_flat_tags[i] = Integer.parseInt(tok.nextToken());
                }
                new_squish_tags = new int[num-1];
                System.arraycopy(new_flat_tags, 1, new_squish_tags, 0, new_squish_tags.length);
                tlblprovider_flat = new ThreadLabelProvider(new_flat_tags);
                tlblprovider_squish = new ThreadLabelProvider(new_squish_tags);
            }
        }
        // Falls back to the default tag arrays when there is no memento or it held no column list.
        if(tlblprovider_flat == null || tlblprovider_squish == null) {
            tlblprovider_flat = new ThreadLabelProvider(flat_thread_tags);
            tlblprovider_squish = new ThreadLabelProvider(squish_thread_tags);
        }
    }
    
    /**
     * Only the flat tags are saved, because init derives the squish tags from them by dropping the
     * first one.
     */
    public void saveState(IMemento memento) {
        StringBuffer strbuf = new StringBuffer();
          
        memento.putInteger(TAG_CATEGORIZE, categorize_mappings ? 1 : 0);
        int[] indexes = tlblprovider_flat.getColumnIndices();
        for(int i=0;i<indexes.length;i++) {
            if (i != 0) strbuf.append(","); //$NON-NLS-1$
            strbuf.append(Integer.toString(indexes[i]));
        }
        memento.putString(TAG_FLAT_ITEMS, strbuf.toString());
    }

    /**
     * On a rebuild the input is cleared and the old columns disposed before new ones are added.
     * The input is not set again here, so every caller except createPartControl calls setInput
     * afterwards.
     */
    protected void build_interface(ThreadLabelProvider tlblprovider) {
        TableColumn tc;
        if (tviewer != null) {
            // destroy the current viewer
            tviewer.setInput(null);
            TableColumn[] columns = tviewer.getTableTree().getTable().getColumns();
            for (int i = 0; i < columns.length; i++) {
                columns[i].dispose();
            }
        } else {
            tviewer = new TableTreeViewer(parentPane, SWT.SINGLE
                    | SWT.FULL_SELECTION | SWT.BORDER);
        }
        
        Table table = tviewer.getTableTree().getTable();

        // expand the first two tree levels automatically.
        tviewer.setAutoExpandLevel(2);

        // add the various table layout information.
        TableLayout tlayout = new TableLayout();
        String[] table_headers = tlblprovider.getColumnHeaders();
        for (int i = 0; i < table_headers.length; i++) {
            tc = new TableColumn(table, SWT.NONE);
            tc.setText(table_headers[i]);
            // Column widths are weighted by header length, so an 8-character header gets four
            // times the width of a 2-character one.
            tlayout.addColumnData(new ColumnWeightData(table_headers[i].length()));
            // Each header sorts the view when clicked.
            tc.addSelectionListener(new SelectionAdapter() {
                public  void widgetSelected(SelectionEvent e) {
                    setTableSorter(e);
                }
            });
        }
        table.setLayout(tlayout);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.layout();
       
        // set up the mapping for each value in the array.
        tlblprovider_current = tlblprovider;
        // install the special label provider for threads in this viewer.
        CompositeLabelProvider clp = new CompositeLabelProvider();
        // The thread provider is registered under 2 and the process provider under 1.
        clp.addProvider(2, tlblprovider);
        clp.addProvider(1, plblprovider);
        tviewer.setLabelProvider(clp);
        tviewer.setContentProvider(tcntprovider);
    }

    // This sorter sorts elements in the table either
    // by sorting the children by a particular element,
    // or reversing the direction of the sort.
    protected void setTableSorter(SelectionEvent ev) {
        // The clicked column's position in the table is used as an index into the current
        // provider's tags. This relies on the columns having been built in the same order as those
        // tags.
        TableColumn tc = (TableColumn) ev.getSource();
        Table t = tc.getParent();
        int[] label_tags = tlblprovider_current.getColumnIndices();
        int index = t.indexOf(tc);
        ThreadViewerSorter sorter;

        // The cast assumes that only this method ever installs a sorter.
        sorter = (ThreadViewerSorter) tviewer.getSorter();
        if (sorter == null) {
            sorter = new ThreadViewerSorter();
            sorter.setTag(label_tags[index]);
            // Setting a new sorter re-sorts by itself, while the branches below change the
            // existing sorter in place and so need an explicit refresh.
            tviewer.setSorter(sorter);
        } else {
            // Clicking the column already sorted flips its direction. Clicking a different column
            // sorts by that column's tag in ascending order.
            if (label_tags[index] == sorter.getTag()) {
                sorter.setReversed(!sorter.getReversed());
                tviewer.refresh();
            } else {
                sorter.setTag(label_tags[index]);
                sorter.setReversed(false);
                tviewer.refresh();
            }
        }
    }
    
    /**
     * Creates the actions and contributes them to the view menu. 
     */
    private void createActions() {
        IMenuManager mmgr = getViewSite().getActionBars().getMenuManager();
        
        // The content provider flags are 6 in tree mode and 4 in flat mode, the same values
        // createPartControl picks.
        categorizeAction = new Action("Tree View") {
            /* (non-Javadoc)
             * @see org.eclipse.jface.action.Action#run()
             */
            public void run() {
                categorize_mappings = !categorize_mappings;
                build_interface(categorize_mappings ? tlblprovider_squish : tlblprovider_flat);
                // content provider must also be changed in order to add an extra node layer.
                NewTargetTreeContentProvider p = (NewTargetTreeContentProvider)tviewer.getContentProvider();
                if (categorize_mappings) {
                    p.setFlags(6);
                } else {
                    p.setFlags(4);
                }
                // setInput is needed because build_interface cleared the input.
                tviewer.setInput(processes);
            }
        };
        // Starts the action in the state restored by init.
        categorizeAction.setChecked(categorize_mappings);
        mmgr.add(categorizeAction);

        Action configAction = new Action("Configure") {
            /* (non-Javadoc)
             * @see org.eclipse.jface.action.Action#run()
             */
            public void run() {
                customizeWindow();
            }
        };
        mmgr.add(configAction);
    }
    
    /**
     * displays the custom window.
     */
    protected void customizeWindow() {
        // The dialog offers every known header not already shown, and starts with the current flat
        // columns as the selection.
        ListSelectionDialog lsh = new ListSelectionDialog(getSite().getShell(), "Configure");
        ArrayList al = new ArrayList();
        String[] new_items = ThreadLabelProvider.getAllHeaders();
        String[] cur_items = tlblprovider_flat.getColumnHeaders();

        for(int i=0;i<new_items.length;i++) {
            for(int j=0;j<cur_items.length;j++) {
                // Matched headers are set to null in the array so they are not offered as
                // available again.
                if(new_items[i].equals(cur_items[j])) {
                    new_items[i] = null;
                    break;
                }
            }
            if(new_items[i] != null) {
                al.add(new_items[i]);
            }
        }
        lsh.setStartState((String[])al.toArray(new String[0]), cur_items, 2);
        lsh.open();
        // On cancel, nothing changes.
        if (!lsh.okSelected()) {
            return;
        }
        String[] newones = lsh.getNewSelection();
        int[] new_flat_tags = new int[newones.length];
        int[] new_squish_tags = new int[newones.length-1];
        // The user edits the flat column set, and the tree-mode set is derived from it by dropping
        // its first tag, as in init.
        ThreadLabelProvider.getTagsFromHeaders(newones,new_flat_tags,0);
        System.arraycopy(new_flat_tags, 1, new_squish_tags, 0, new_squish_tags.length);
        tlblprovider_flat = new ThreadLabelProvider(new_flat_tags);
        tlblprovider_squish = new ThreadLabelProvider(new_squish_tags);
        build_interface(categorize_mappings ? tlblprovider_squish : tlblprovider_flat);
        // setInput is needed because build_interface cleared the input.
        tviewer.setInput(processes);        
    }

    
    /**
     * For processes named A and B this returns "Thread Information for A, B".
     */
    public String getMessage(boolean statusLine) {
        if(processes != null && processes.size() > 0) {
            
            StringBuffer sb = new StringBuffer();
            for (Iterator iter = processes.iterator(); iter.hasNext();) {
                ITargetElement element = (ITargetElement) iter.next();
                sb.append(element.getName());
                if (iter.hasNext()) {
                    sb.append(", ");
                }
            }
            return (new StringBuffer()).append("Thread Information for ").append(sb.toString()).toString();
        }
        return "No Processes Selelected";
    }

    /**
     * Saves the expanded nodes before the refresh and restores them afterwards, so the tree keeps
     * its expanded state.
     */
    Runnable r = new Runnable() {
        public void run() {
            Object[] o = tviewer.getExpandedElements();
            tviewer.refresh();
            tviewer.setExpandedElements(o);
        }
    };

    /**
     * A procThreads change for an element that now has no threads drops that element, which does
     * nothing if it is not in the list. Any change to a listed process, or to the system a listed
     * process belongs to, forces a refresh.
     */
    public void updateDisplay(IDataKey key, ITargetElement element, boolean removed, boolean newElement) {
        if(processes == null) return;
        boolean force_update = false;
        // The list is changed under its lock, as selectionChanged changes it on the UI thread.
        synchronized(processes) {
            if(IDataKeyList.procThreads.equals(key) && ProcessHelper.getThreads(element).length == 0) {
                processes.remove(element);
                force_update = true;
            }
            // Walks backwards so that removing entry i does not shift entries not yet visited.
            for(int i= processes.size()-1;i>=0;i--) {
                ITargetElement pd = (ITargetElement)processes.get(i);
                if(element != null && (element.equals(pd) || element.equals(ProcessHelper.getSystem(pd)))) {
                    force_update = true;
                    // A matched process is dropped if it is the element being reported as removed,
                    // or if it no longer exists.
                    if((element.equals(pd) && removed) || !pd.exists()) {
                        processes.remove(i);
                    }
                }
            }
        }
        // The refresh is posted after the lock is released, so the UI work never runs while the
        // list is held.
        if(force_update) SWTSync.run(tviewer.getControl(), r);
    }

    /**
     * Returns only procThreads, which is the key updateDisplay tests for.
     */
    public IDataKey[] getKeys() {
        return keys;
    }

}
