/*
 * Displays the threads of the processes selected in a target view as a tree table, their
 * environment variables as text, and their properties in a table. A selection change fills
 * `processes`, which then serves as the input of both viewers and the source of the environment
 * text. Data updates from the base view go through `updateDisplay`. A change of children resets
 * the viewer input, and any other key only refreshes labels. The chosen thread column tags, tree
 * mode and highlighting are restored from the memento in `init`, which the workbench calls before
 * `createPartControl` builds the columns from them.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views;

import com.alrarix.tools.ide.sysinfo.internal.ui.CompositeLabelProvider;
import com.alrarix.tools.ide.sysinfo.internal.ui.ProcessLabelProvider;
import com.alrarix.tools.ide.sysinfo.internal.ui.SysInfoPlugin;
import com.alrarix.tools.ide.sysinfo.internal.ui.ThreadLabelProvider;
import com.alrarix.tools.ide.sysinfo.internal.ui.ThreadViewerSorter;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.TableLayout;
import com.alrarix.tools.ide.sysinfo.ui.SysInfoView;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;
import com.alrarix.tools.swt.ListSelectionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class ProcessView extends SysInfoView {
    
    /* Memento Root Constants */
    private static final String TAG_CATEGORIZE = "categorize";
    /**
     * Persists `thread_tags` as comma-separated integers, e.g. "124,117,102".
     */
    private static final String TAG_ITEMS = "items";
    private static final String TAG_HIGHLIGHT = "process.highlight";
    
   /**
    * Rows are the selected processes with their threads below them; `configureTableTree` disposes
    * and rebuilds its columns and label providers.
    */
   TreeViewer tviewer;
   TableViewer procTable;
   private Text textenv;
   private NewTargetTreeContentProvider tcntprovider;
   ThreadLabelProvider tlblprovider;
   private ProcessLabelProvider plblprovider;
   
   // Process
   ArrayList processes = new ArrayList();
   
   // data tags shown as thread columns by default
   final int [] default_tags = {124, 117, 102, 108, 109, 115, 125};
   
   // data tags shown in the process properties table
   final int [] properties_label_tags = {71, 57, 59, 58, 60};
   
   private Action configAction;
   private Action categorizeAction;
   /**
    * True means tree mode: the content provider gets flag 2 and no leading column is prepended.
    */
   boolean categorize_mappings = true;
   private Action highLightAction;
   boolean highlight_changes = false;

   /**
    * Starts as the same array as `default_tags`. Later changes replace the reference and never
    * write into the elements, so the defaults stay intact.
    */
   int[] thread_tags = default_tags;

   public void init(IViewSite site, IMemento memento) throws PartInitException {
       super.init(site, memento);
       if (memento != null) {
           Integer integer;
           // A nonzero stored integer means enabled; a missing key keeps the field's initial
           // value.
           if ((integer = memento.getInteger(TAG_CATEGORIZE)) != null) {
               categorize_mappings = integer.intValue() != 0;
           }
           String str;
           if ((str = memento.getString(TAG_ITEMS)) != null) {
               // Each token must parse as an int, or `init` throws NumberFormatException. An empty
               // string gives zero tokens and so no thread columns.
               StringTokenizer tok = new StringTokenizer(str, ",");
               int num = tok.countTokens();
               thread_tags = new int[num];
               for (int i = 0; i < num; i++) {
                   thread_tags[i] = Integer.parseInt(tok.nextToken());
               }
           }
           if ((integer = memento.getInteger(TAG_HIGHLIGHT)) != null) {
               highlight_changes = integer.intValue() != 0;
           }
       }
   }

   /**
    * Prepends an extra leading column tag when the view is not in tree mode.
    */
   int[] adjustTags(int [] tags, boolean tree_mode) {
       // Tree mode returns the same array. Otherwise, for example, {124,117} becomes
       // {116,124,117}. `thread_tags` itself never holds 116; only the built column set does.
       if (tree_mode) {
            return tags;
       }
       int[] new_tags = new int[tags.length + 1];
       new_tags[0] = 116;
       System.arraycopy(tags, 0, new_tags, 1, tags.length);
       return new_tags;
   }
   
   public void saveState(IMemento memento) {
       
        StringBuffer strbuf = new StringBuffer();
        
        memento.putInteger(TAG_CATEGORIZE, categorize_mappings ? 1: 0);
        // Joins the tags with commas, in the same format that `init` splits.
        int[] indexes= thread_tags;
        for (int i= 0; i < indexes.length; i++) {
            if (i != 0) {
                strbuf.append(","); 
            }
            strbuf.append(Integer.toString(indexes[i])); 
        }
        memento.putString(TAG_ITEMS, strbuf.toString());
        // Reads the action rather than `highlight_changes`, so `makeActions` must already have run
        // in `createPartControl`.
        memento.putInteger(TAG_HIGHLIGHT, highLightAction.isChecked() ? 1 : 0);
   }
   
   protected void configureTableTree(int[] threadColumns) {
       
       // Redraw stays off while the old columns are disposed and new ones are created, so no
       // partial column set is painted.
       tviewer.getTree().setRedraw(false);
       TreeColumn[] columns = tviewer.getTree().getColumns();
       for (int i = 0; i < columns.length; i++)
           columns[i].dispose();

       // Process rows show a single tag, while thread rows show `threadColumns`; the composite
       // provider picks one by element type.
       plblprovider = new ProcessLabelProvider(new int [] { 70 },
               highlight_changes);
       tlblprovider = new ThreadLabelProvider(threadColumns, highlight_changes);
       CompositeLabelProvider clp = new CompositeLabelProvider();
       clp.addProvider(ITargetElement.TYPE_THREAD, tlblprovider);
       clp.addProvider(ITargetElement.TYPE_PROC, plblprovider);
       tviewer.setLabelProvider(clp);
       
       Tree tree = tviewer.getTree();
       TableLayout tlayout = new TableLayout();
       // The column count follows the thread provider's headers. Each column's weight equals its
       // header length, so "PID" gets 3 and "Priority" gets 8.
       String[] table_headers = tlblprovider.getColumnHeaders();
       for (int i = 0; i < table_headers.length; i++) {
           TreeColumn tc = new TreeColumn(tree, SWT.NONE);
           tc.setText(table_headers[i]);
           tlayout.addColumnData(new ColumnWeightData(table_headers[i].length()));
           // Every rebuilt column gets its own listener, because the old columns and their
           // listeners were disposed above.
           tc.addSelectionListener(new SelectionAdapter(){
               public void widgetSelected(SelectionEvent e){ setTableSorter(e); }
           });
       }
       tree.setLayout(tlayout);
       tree.layout();
       tviewer.getTree().setRedraw(true);
   }

   protected void setTableSorter(SelectionEvent ev) {
       
      TreeColumn tc = (TreeColumn)ev.getSource();
      Tree t = tc.getParent();
      // Maps the clicked column position to its data tag, which assumes the indices are in the
      // same order as the headers the columns were built from.
      int [] label_tags = tlblprovider.getColumnIndices();
      int index = t.indexOf(tc);
      ThreadViewerSorter sorter = (ThreadViewerSorter)tviewer.getSorter();
      // The first click creates an ascending sorter; `setSorter` refreshes the viewer itself.
      // Clicking the sorted column again flips the direction, and clicking another column sorts by
      // that column ascending.
      if(sorter == null){
         sorter = new ThreadViewerSorter();
         sorter.setTag(label_tags[index]);
         tviewer.setSorter(sorter);
      } else if(label_tags[index] == sorter.getTag()){
         sorter.setReversed(!sorter.getReversed());
         tviewer.refresh();
      } else {
         sorter.setTag(label_tags[index]);
         sorter.setReversed(false);
         tviewer.refresh();
      }
   
   }

    private void makeActions() {
        // Columns are rebuilt before the content provider is swapped. Flag 6 equals 4|2, the same
        // value `createPartControl` uses in tree mode. `setInput` then re-feeds the same
        // processes.
        categorizeAction = new Action("Tree View") {
            public void run() {
                categorize_mappings = !categorize_mappings;
                configureTableTree(adjustTags(thread_tags, categorize_mappings));
                if (categorize_mappings) {
                    tviewer.setContentProvider(new NewTargetTreeContentProvider(6));
                } else {
                    tviewer.setContentProvider(new NewTargetTreeContentProvider(4));
                }
                tviewer.setInput(processes);
            }
        };
        categorizeAction.setChecked(categorize_mappings);
        configAction = new Action("Configure") {
            public void run() {
                customizeWindow();
            }
        };
        // Toggling replaces the label providers of both viewers, because each provider takes the
        // highlight flag only at construction.
        highLightAction = new Action("Highlight Changes", SysInfoPlugin.getDefault().getImageRegistry().getDescriptor("IMAGE_HIGHLIGHT")) {
            public void run() {
                highlight_changes = isChecked();
                ProcessLabelProvider procLabelProvider = new ProcessLabelProvider(properties_label_tags,
                        isChecked());
                procTable.setLabelProvider(procLabelProvider);
                procTable.refresh(true);
                
                configureTableTree(adjustTags(thread_tags, categorize_mappings));
                tviewer.refresh(true);
            }
        };
        highLightAction.setToolTipText("Highlight Changes");
        highLightAction.setChecked(highlight_changes);
    }
    
    /**
     * Define a Toolbar to use
     * 
     * @param toolBar IToolBarManager reference
     */
    protected void fillLocalToolBar(IToolBarManager toolBar) {
         toolBar.add(highLightAction);
    }

    protected void fillLocalPullDown(IMenuManager manager) {
        manager.add(categorizeAction);
        manager.add(configAction);
    }
    
    protected void customizeWindow() {
        // Offers every header not already shown as available. In flat mode the first current
        // header comes from the prepended tag, so it is dropped and neither offered nor saved.
        ListSelectionDialog lsh = new ListSelectionDialog(getSite().getShell(), "Configure");
        ArrayList al = new ArrayList();
        String [] new_items = ThreadLabelProvider.getAllHeaders();
        String [] cur_items = tlblprovider.getColumnHeaders(); 
        if (!categorize_mappings) cur_items = Arrays.copyOfRange(cur_items, 1, cur_items.length);
        for (int i = 0; i < new_items.length; i++) {
            for (int j = 0; j < cur_items.length; j++) {
                if (new_items[i].equals(cur_items[j])) {
                    // mark for removal
                    new_items[i] = null;
                    break;
                }
            }
            // A matched header is nulled in `new_items` so it is left out of the available list.
            if (new_items[i] != null) al.add(new_items[i]);
        }
        lsh.setStartState((String[]) al.toArray(new String[0]), cur_items, 1);
        lsh.open();
        // A cancelled dialog leaves `thread_tags` and the columns unchanged.
        if (!lsh.okSelected()) return;
        
        String [] newones = lsh.getNewSelection();
        thread_tags = new int [newones.length];
        // Fills the freshly sized array from index 0 with one tag per selected header.
        ThreadLabelProvider.getTagsFromHeaders(newones, thread_tags, 0);
        configureTableTree(adjustTags(thread_tags, categorize_mappings));
        tviewer.refresh();
    }
    
    // Collects the selected processes and refreshes the display when they change.
    protected void sysViewTargetElementSelectionChanged(ITargetElement[] selectedElements) {
        // An empty selection is ignored and keeps the previous processes. A selection with no
        // processes clears the list, and it counts as a change if processes were shown before.
        if (selectedElements.length > 0) {
            // Copies the list before clearing, since `processes` is the same list the viewers hold
            // as input.
            ArrayList oldProcesses = new ArrayList(processes);
            processes.clear();
            for (int i=0; i<selectedElements.length; i++) {
                if (selectedElements[i].getType() == ITargetElement.TYPE_PROC) {
                    processes.add(selectedElements[i]);
                }
            }
            // List equality depends on order, so reselecting the same processes in another order
            // still triggers a refresh.
            if (!processes.equals(oldProcesses)) {
                update_display(true);
                participantChanged();
            }
        }
    }
    
    /**
	 * Method Selecting the focus to this view
	 */    
    public void setFocus() {
        if (tviewer != null) 
            tviewer.getControl().setFocus();
    }
    
   /**
    * Creates the SWT controls for this workbench part.
    *
    * @param parentControl
    *            the parent control
    */
   public void createPartControl(Composite parentControl) {
        super.createPartControl(parentControl);
        Composite parent = new Composite(parentControl, SWT.None);
        parent.setLayout(new GridLayout());
        parent.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH));
        SashForm sash = new SashForm(parent, SWT.VERTICAL);
        
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        sash.setLayoutData(gd);

        // top
        Group group = new Group(sash, SWT.None);                                // holds thread details
        group.setLayout(new FillLayout());
        group.setText("Thread Details");
                        
        // Flag 4 is always set, and 2 is added in tree mode; these match the values the categorize
        // action uses.
        int flags = 4;
        if (categorize_mappings) {
            flags |= 2;
        }
        tcntprovider = new NewTargetTreeContentProvider(flags);
        tviewer = new TreeViewer(group, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        tviewer.setUseHashlookup(true);
        tviewer.getTree().setHeaderVisible(true);
        tviewer.getTree().setLinesVisible(true);
        // -1 expands all levels, so threads appear without manual expansion.
        tviewer.setAutoExpandLevel(-1);
        tviewer.setContentProvider(tcntprovider);
        
       	// Columns are built after the content provider is set and before any input arrives.
       	configureTableTree(adjustTags(thread_tags, categorize_mappings));
       
       // bottom (shares a SashForm with the top group)
        SashForm comp = new SashForm(sash, SWT.VERTICAL);
 
        group = new Group(comp, SWT.None);
        group.setLayout(new FillLayout());
        group.setText("Environment Variables");
        textenv = new Text(group, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);

        group = new Group(comp, SWT.None);
        group.setText("Process Properties");
       
        // TableColumnLayout needs data for each column, which the loop below supplies.
        TableColumnLayout tlayout = new TableColumnLayout();
        group.setLayout(tlayout);
        procTable = new TableViewer(group, SWT.V_SCROLL | SWT.FULL_SELECTION);
        Table table = procTable.getTable();
        
        ProcessLabelProvider procPropLabelProvider = new ProcessLabelProvider(properties_label_tags, highlight_changes);
        String[] table_headers = procPropLabelProvider.getColumnHeaders();
        for (int i = 0; i < table_headers.length; i++) {
            TableColumn tc = new TableColumn(table, SWT.NONE);
            tc.setText(table_headers[i]);
            tlayout.setColumnData(tc, new ColumnWeightData(table_headers[i].length()));
        }
        
        procTable.setLabelProvider(procPropLabelProvider); 
        procTable.setContentProvider(new NewTargetTreeContentProvider(2));

        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.layout();
        
        // The actions are created only after `procTable` and `tviewer` exist, since their run
        // methods use both viewers.
        makeActions();
        addContextMenu(tviewer);

        contributeToActionBars();
    }

    private void addContextMenu(StructuredViewer viewer) {
        MenuManager menuMgr = new MenuManager();
        // The menu is emptied before each showing and rebuilt with only the "additions" separator,
        // where contributions registered via `registerContextMenu` attach.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                mgr.add(new Separator("additions"));
            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, viewer);
    }

    /** 
     * @param setInput whether to reset the viewers' input rather than update the processes
     */
    protected void update_display(boolean setInput) {
        // Replacing the input rebuilds all rows. The other branch only refreshes the labels of the
        // process rows themselves. The environment text is recomputed in both cases.
        if (processes != null) {
            if (setInput) {
                procTable.setInput(processes);
                tviewer.setInput(processes);
            } else {
                procTable.update(processes.toArray(), null);
                tviewer.update(processes.toArray(), null);
            }
            procTable.getTable().layout();
        }
        update_env();
    }
    
    /*
     * update the environment variable section
     */
    private void update_env() {
        StringBuffer envBuffer = new StringBuffer();
        
        ITargetDataElement[] processesArray = (ITargetDataElement[])processes.toArray(new ITargetDataElement[0]);
        
        boolean first = true;


        for(int i=0;i<processesArray.length;++i) {
            
            ITargetDataElement processElement = processesArray[i];
            // A null entry ends the method without writing, so `textenv` keeps its previous text.
            if(processElement == null) return;

            String[] env=ProcessHelper.getEnvironment(processElement);
                
            // Processes with no environment, or whose first entry is empty, are left out entirely,
            // including their name header.
            if (env == null || env.length <= 0 || env[0].equals("")) continue;
                
            // The separator placed before each later block adds a blank line between processes:
            // "a:\nX=1\n\nb:\nY=2\n".
            if (!first) {
                envBuffer.append(System.getProperty("line.separator", "\n"));
            }
            first = false;
            
            envBuffer.append(processesArray[i].getName());
            envBuffer.append(':');
            envBuffer.append(System.getProperty("line.separator", "\n"));
                       
            for(int j=0;j<env.length;++j) {
                envBuffer.append(env[j]);
                envBuffer.append(System.getProperty("line.separator", "\n"));	
            }
        }
        String curEnv = textenv.getText();
        // Text is replaced only when it differs, so repeated updates with equal data don't reset
        // the widget.
        if (!curEnv.equals(envBuffer.toString())) {
            textenv.setText(envBuffer.toString());
        }
    }

    /**
     * @see com.alrarix.tools.ide.sysinfo.ui.SysInfoView#updateDisplay(com.alrarix.tools.ide.target.core.model.ITargetDataElement, com.alrarix.tools.ide.target.core.model.DataKey, com.alrarix.tools.ide.target.core.model.IRefreshIndex, boolean, boolean)
     */
    public void updateDisplay(ITargetDataElement element, DataKey key, IRefreshIndex index, boolean removed, boolean newElement){
        // Only changes to a selected process matter here. A children change means threads were
        // added or removed, so the rows are rebuilt; any other key just relabels.
        if (processes != null && processes.contains(element)) {
            if (IDataKeyList.children.equals(key)) {
                update_display(true);
            } else {
                update_display(false);
            }
        }
    }

    /**
     * @see com.alrarix.tools.ide.sysinfo.ui.SysInfoView#getElements()
     */
    public ITargetDataElement[] getElements() {
        if (processes != null) {
            // Starts from a shallow copy of the processes and appends each one's children. Two
            // processes with 3 and 1 threads give 6 elements, processes first.
            ArrayList list = (ArrayList)processes.clone();
            Iterator iter = processes.iterator();
            while (iter.hasNext()) {
                ITargetDataElement element = (ITargetDataElement)iter.next();
                list.addAll(Arrays.asList(element.getChildren()));
            }
            return (ITargetDataElement[])list.toArray(new ITargetDataElement[list.size()]);
        }
        return new ITargetDataElement[0];
    }
    
    /**
     * @see com.alrarix.tools.ide.sysinfo.ui.SysInfoView#getKeys()
     */
    public DataKey[] getKeys() {
        // Combines fixed process keys with those both label providers need. Duplicates are kept,
        // and since the providers are created in `createPartControl`, that must run first.
        ArrayList keys = new ArrayList();
        keys.add(IDataKeyList.children);
        keys.add(IDataKeyList.procEnv);
        keys.add(IDataKeyList.procArgs);
        keys.add(IDataKeyList.procEgid);
        keys.add(IDataKeyList.procEuid);
        keys.add(IDataKeyList.procGid);
        keys.add(IDataKeyList.procUid);
        keys.addAll(Arrays.asList(plblprovider.getRequiredDataKeys()));
        keys.addAll(Arrays.asList(tlblprovider.getRequiredDataKeys()));
        return (DataKey[]) keys.toArray(new DataKey[keys.size()]);
    }
}
