/*
 * Shows a summary of one selected system: host, board, OS version and boot-time labels, a per-CPU
 * list, a used/free memory bar and three process tables (all processes, processes outside session
 * id 1, and processes in session id 1). selectionChanged picks the system to show. targetUpdate
 * reacts to data changes and passes the refresh as a Runnable to SWTSync.run instead of calling it
 * directly. Both paths end in fill_labels, which rewrites only the sections tied to the changed
 * key and only widgets whose text differs. createPartControl must have built the widgets before
 * either path runs, because fill_labels touches them unconditionally.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.SystemHelper;
import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;
import com.alrarix.tools.ide.target.ui.ProcessLabelProvider;
import com.alrarix.tools.ide.target.ui.ProcessViewerSorter;
import com.alrarix.tools.swt.MapLabel;
import com.alrarix.tools.utils.SizeFmt;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Displays a summary of the currently selected system.
 */
public class SystemView extends SysInfoView {
    // Column tags for the process tables
    private int[] label_tags = { 
            70,
            68,
            65,
            64 };
    /**
     * Parallel to label_tags: column i shows tag i, and setTableSorter maps a clicked column index
     * straight into label_tags, so both arrays must keep the same length and order; the header
     * length also becomes the column weight, e.g. "Process Name" gets 12 and "CPU Usage" gets 9.
     */
    private String[] table_headers = { 
            "Process Name",
            "Heap Usage",
            "CPU Usage",
            "Start Time" };    
    /**
     * Rewritten by fill_labels only when the new text differs from the current text.
     */
    private Label lblhostinfo, lblboardinfo, lblversion, lblboot;
    private Label lblmemory;
    /**
     * Draws used memory and free memory as two adjacent ranges over 0..total.
     */
    private MapLabel maplabel;
    /**
     * grpprocess's title doubles as the process count display, "Total Processes: n".
     */
    private Group grpprocess, grpcpuinfo, grpmemory, grpspec;
    private TableViewer tblall; // Table for all processes
    private TableViewer tblapps; // Table for application processes
    private TableViewer tblservers; // Table for server processes
    /**
     * One row per CPU, kept in step with SystemHelper.getCPUInfo by fill_labels.
     */
    private List lstprocessors;

    /**
     * Created by this view, indexed by ALLOC and FREE, and released in dispose.
     */
    private Color[] clrMap    = { new Color(null, 80, 80, 180),
                                  new Color(null, 220, 220, 240) };
    private int ALLOC = 0;
    private int FREE = 1;
    
    /**
     * System being shown, or null when none is selected or it has been removed; fill_labels blanks
     * every widget while it is null or not alive.
     */
    private ITargetElement system;
    /**
     * Returned by getKeys to SysInfoView.
     */
    private IDataKey[] keys = {
            IDataKeyList.sysLittleEndian,
            IDataKeyList.sysTotalMemory,
            IDataKeyList.sysFreeMemory,
            IDataKeyList.sysNumCpus, 
            IDataKeyList.sysBootTime,
            IDataKeyList.sysCpuSpeed, 
            IDataKeyList.sysProperties,
            IDataKeyList.procMemMap 
    };
    
    /**
     * Content provider for one process table: it either passes the superclass's process list
     * through or filters it by session id.
     */
    static private class ProcessSummaryContentProvider extends NewTargetTreeContentProvider {
        boolean fShowAll;
        boolean fShowApplications;
        final SystemView systemView;
        /**
         * Create process content provider that shows all processes.
         */
        public ProcessSummaryContentProvider(SystemView view) {
            super(2);
            systemView = view;
            fShowAll = true;
        }
        
        /**
         * Create process content provider that shows either application
         * or server processes, depending on the boolean parameter.
         */
        public ProcessSummaryContentProvider(SystemView view, boolean applications) {
            super(2);
            systemView = view;
            fShowAll = false;
            fShowApplications = applications;
        }
        
        /**
         * Non-filtered providers return the superclass array as is; otherwise session id 1 goes
         * only to the server list and every other id only to the application list, e.g. sessions
         * [1, 3, 1] give the server table two rows and the application table one.
         */
        public Object[] getElements(Object element) {
            ITargetElement [] allPids = (ITargetElement[]) super.getElements(element);
            if(fShowAll) {
                return allPids;
            }
            ArrayList outList = new ArrayList();

            for(int i = 0; i < allPids.length; i++) {
                int sid = ProcessHelper.getSession(allPids[i]);
                if(!fShowApplications && sid == 1 ) {
                    outList.add(allPids[i]);
                } else if(fShowApplications && sid != 1) {
                    outList.add(allPids[i]);
                }
            }
            
            return outList.toArray();
        }
    }
    

    /**
     * Type 1 elements are resolved to their owning system and type 0 elements are used directly;
     * any other element, or reselecting the shown system, leaves the panels as they are.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        
        // Only a structured selection updates the panels;
        // any other selection is ignored.
        if (selection instanceof IStructuredSelection) {
            super.selectionChanged(part, selection);
            
            Object first = ((IStructuredSelection) selection).getFirstElement();
            ITargetElement sd = null;
            if (first instanceof ITargetElement && ((ITargetElement) first).getType() == 1) {
                sd = ProcessHelper.getSystem((ITargetElement) first);
            } else if (first instanceof ITargetElement && ((ITargetElement) first).getType() == 0) {
                sd = (ITargetElement) first;
            }
            if (sd != null && sd != system) {
                system = sd;
                // A null key makes fill_labels refresh every section for the newly chosen system.
                fill_labels(null,system);
            }
        }
    }


    /**
     * Lays out three full-width groups in a two-column grid: specifications, memory, and a tab
     * folder of process tables.
     */
    public void createPartControl(Composite parent) {
        // The superclass setup runs before any widget is created here.
        super.createPartControl();
        
        int numcols = 2;
        GridLayout layout = new GridLayout();
        layout.numColumns = numcols;
        parent.setLayout(layout);

        // Specifications area
        grpspec = new Group(parent, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = numcols;
        grpspec.setLayout(layout);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = numcols;
        gd.verticalAlignment = GridData.FILL;
        grpspec.setLayoutData(gd);
        grpspec.setText("System Specifications");
        // Hostname label
        lblhostinfo = new Label(grpspec, SWT.NONE);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        lblhostinfo.setLayoutData(gd);
        // CPU info
        grpcpuinfo = new Group(grpspec, SWT.NONE);
        grpcpuinfo.setLayout(new FillLayout());
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        // Inside grpspec's two columns the host label takes row 0 column 0 and this group sits in
        // column 1 spanning rows 0–3, so board, version and boot labels stack beside it in column
        // 0.
        gd.verticalSpan = 4;
        gd.verticalAlignment = GridData.FILL;
        grpcpuinfo.setLayoutData(gd);
        grpcpuinfo.setText("CPU Details");
        lstprocessors = new List(grpcpuinfo, SWT.V_SCROLL);
        // Gives the list the group's background.
        lstprocessors.setBackground(grpcpuinfo.getBackground());
        // Board info
        lblboardinfo = new Label(grpspec, SWT.NONE);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        lblboardinfo.setLayoutData(gd);
        // OS Version
        lblversion = new Label(grpspec, SWT.NONE);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        lblversion.setLayoutData(gd);
        // Boot time
        lblboot = new Label(grpspec, SWT.NONE);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        lblboot.setLayoutData(gd);
        
        // Memory layout
        grpmemory = new Group(parent, SWT.NONE);
        grpmemory.setLayout(new FillLayout());
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = numcols;
        gd.verticalAlignment = GridData.FILL;
        grpmemory.setLayoutData(gd);
        grpmemory.setText("System Memory");
        
        // FillLayout places the text label and the memory bar side by side.
        lblmemory = new Label(grpmemory, SWT.NONE);
        maplabel = new MapLabel(grpmemory, SWT.NONE);
        
        grpprocess = new Group(parent, SWT.NONE);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = numcols;
        gd.verticalAlignment = GridData.FILL;
        // Only the process group grabs extra vertical space, so the tables take whatever height
        // remains.
        gd.grabExcessVerticalSpace = true;
        grpprocess.setLayoutData(gd);
        grpprocess.setLayout(new FillLayout());
       
        TabFolder folder = new TabFolder(grpprocess, SWT.NONE);
        
        TabItem allTab = new TabItem(folder, SWT.NONE);
        allTab.setText("All Processes");
        allTab.setToolTipText("All processes in the system");
        
        TabItem applicationTab = new TabItem(folder, SWT.NONE);
        applicationTab.setText("Application Processes");
        applicationTab.setToolTipText("Applications are processes not in session id 1");
        
        TabItem serverTab = new TabItem(folder, SWT.NONE);
        serverTab.setText("Server Processes");
        serverTab.setToolTipText("Servers are processes in session id 1");
        
        // One label provider built from label_tags serves all three tables, so their columns
        // match.
        ProcessLabelProvider lprovider = new ProcessLabelProvider(label_tags);

        // Each table gets its own content provider; inputs stay unset until fill_labels supplies a
        // system.
        tblall = makeProcessTable(folder, new ProcessSummaryContentProvider(this), lprovider);
        allTab.setControl(tblall.getTable());
        
        tblapps = makeProcessTable(folder, new ProcessSummaryContentProvider(this, true), lprovider);
        applicationTab.setControl(tblapps.getTable());
        
        tblservers = makeProcessTable(folder, new ProcessSummaryContentProvider(this, false), lprovider);
        serverTab.setControl(tblservers.getTable());
        
    }
    
    /**
     * Builds a viewer with one column per header, weighted by header length, and wires every
     * column click to setTableSorter.
     */
    private TableViewer makeProcessTable(Composite parent, IContentProvider cprovider, ILabelProvider lprovider) {
        TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL);
        Table table = viewer.getTable();
        TableLayout tlayout = new TableLayout();
        
        for (int i = 0; i < table_headers.length; i++) {
            TableColumn tc = new TableColumn(table, SWT.NONE);
            tc.setText(table_headers[i]);
            tlayout.addColumnData(new ColumnWeightData(table_headers[i].length()));
            tc.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent ev) {
                    setTableSorter(ev);
                }
            });
        }
        
        table.setLayout(tlayout);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        viewer.setLabelProvider(lprovider);
        viewer.setContentProvider(cprovider);
        
        return viewer;
    }
  
    /**
     * Maps the changed element to its system: system elements directly, process elements through
     * their procSystem data; anything else, or a process without a system, is ignored.
     */
    protected void targetUpdate(ITargetElement element, IDataKey key, boolean removed) {

        ITargetElement sd = null;
        if (system == null) {
            return;
        }
        if (element.getType() == 0) {
            sd = element;
        } else if (element.getType() == 1) {
            Object temp = element.getData(IDataKeyList.procSystem);
            if (temp == null || temp instanceof ITargetElement == false) {
                return;
            }
            sd = (ITargetElement) temp;
            // A process event never counts as removal of the system, so losing one process cannot
            // clear the view.
            removed = false;
        } else {
            return;
        }
        // Only the shown system, while still alive, triggers a refresh.
        if (sd == system && SystemHelper.isAlive(sd)) {
            if (removed) {
                // With system null, the queued fill_labels takes its reset branch and blanks all
                // widgets.
                system = null;
            }
            // Final copies so the anonymous Runnable can capture them.
            final IDataKey f_key = key;
            final ITargetElement f_element = element;
            SWTSync.run(lblhostinfo, new Runnable() {
                public void run() {
                    fill_labels(f_key, f_element);
                }
            });
            
        }
    }
    
    /**
     * Finds which of the three viewers owns the clicked column; a column in no known table is
     * ignored.
     */
    protected void setTableSorter(SelectionEvent ev) {
        TableColumn tc = (TableColumn) ev.getSource();
        Table t = tc.getParent();
        final TableViewer tv; 
        if(t.equals(tblapps.getTable())) {
            tv = tblapps;
        } else if(t.equals(tblservers.getTable())) {
            tv = tblservers;
        } else if(t.equals(tblall.getTable())) {
            tv = tblall;
        } else {
            return;
        }
        
        final int index = t.indexOf(tc);
        ProcessViewerSorter sorter = (ProcessViewerSorter) tv.getSorter();
        // First click installs a sorter on that column's tag (setSorter refreshes the viewer
        // itself); clicking the same column again flips the order; a different column switches tag
        // and resets to ascending, e.g. Heap Usage twice gives index 1's tag reversed.
        if (sorter == null) {
            sorter = new ProcessViewerSorter();
            sorter.setTag(label_tags[index]);
            tv.setSorter(sorter);
        } else if (label_tags[index] == sorter.getTag()) {
            sorter.setReversed(!sorter.getReversed());
            tv.refresh();
        } else {
            sorter.setTag(label_tags[index]);
            sorter.setReversed(false);
            tv.refresh();
        }
    }
   
    /**
     * Fill in the data in the labels, called after a system is selected
     * or its data changes.
     */
    protected void fill_labels(IDataKey key, ITargetElement element) {
        // Reset branch: clears texts, the memory bar, the CPU list and all table inputs.
        if (system == null || SystemHelper.isAlive(system) == false) {
            lblhostinfo.setText("Hostname:");
            lblboardinfo.setText("Board:");
            lblversion.setText("OS Version:");
            lblboot.setText("Boot Date:");
            lblmemory.setText("");
            grpprocess.setText("Total Processes: ");
            maplabel.clear();
            maplabel.redraw();
            tblall.setInput(null);
            tblapps.setInput(null);
            tblservers.setInput(null);
            lstprocessors.removeAll();
            return;
        }
        StringBuffer sb = new StringBuffer();
        // A null key means a full refresh, otherwise only the section matching the key is rebuilt.
        if ( key == null || key.equals(IDataKeyList.sysProperties)) {
            Properties properties = SystemHelper.getProperties(system);
            if (properties != null) {
                sb.delete(0, sb.length());
                sb.delete(0, sb.length());
                sb.append("Hostname: ");
                if (properties != null)
                    sb.append(properties.getProperty("HOSTNAME"));
                // ###### CHECK IF TEXT CHANGED FIRST #####
                String str = sb.toString();
                if (!lblhostinfo.getText().equals(str)) {
                    lblhostinfo.setText(str);
                }
                // BOARD 
                sb.delete(0, sb.length());
                sb.append("Board: ");
                // Falls back to the system's own name when no MACHINE property exists.
                str = properties.getProperty("MACHINE");
                if (str != null)
                    sb.append(str);
                else {
                    sb.append(system.getName());
                }
                str = sb.toString();
                if (!lblboardinfo.getText().equals(str)) {
                    lblboardinfo.setText(str);
                }

                sb.delete(0, sb.length());
                sb.append("OS Version: ");
                // Gives "OS Version: <RELEASE> (<VERSION>)", with either part dropped when its
                // property is missing.
                str = properties.getProperty("RELEASE");
                if (str != null) {
                    sb.append(str);
                }
                str = properties.getProperty("VERSION");
                if (str != null) {
                    sb.append(" (");
                    sb.append(str);
                    sb.append(")");
                }
                // ###### CHECK IF TEXT CHANGED FIRST #####
                str = sb.toString();
                if (!lblversion.getText().equals(str)) {
                    lblversion.setText(str);
                }
            }
        }

        // ##### CPU INFO ######
        String[] cpuinfo = SystemHelper.getCPUInfo(system);
        String[] currentList = lstprocessors.getItems();
        if(cpuinfo != null && currentList.length > cpuinfo.length) {
            // Remove surplus entries from the end so indices stay valid
            for(int i = currentList.length - 1; i >= cpuinfo.length; i--) {
                lstprocessors.remove(i);
            }
        }
        for (int i = 0; cpuinfo != null && i < cpuinfo.length; i++) {
            sb.delete(0, sb.length());
            sb.append(cpuinfo[i]);
            sb.append(" @ ");
            // The speed is divided by 1,000,000 before "Mhz" is appended, e.g. 400000000 shows as
            // "400Mhz".
            sb.append(SystemHelper.getCPUSpeed(system) / 1000000L);
            sb.append("Mhz");
            String str = sb.toString();
            if (i < currentList.length) {
                if (currentList[i].equals(str) == false) {
                    lstprocessors.setItem(i, str);
                }
            } else {
                lstprocessors.add(str);
            }
        }
        // ###### BOOT TIME ######
        if (key == null || key.equals(IDataKeyList.sysBootTime)) {
            sb.delete(0, sb.length());
            // The boot time is treated as seconds and multiplied by 1000 because Date takes
            // milliseconds.
            Date dt = new Date(SystemHelper.getBootTime(system) * 1000L);
            sb.append("Boot Date: ");
            sb.append(dt.toString());
            String str = sb.toString();
            // ###### CHECK IF TEXT CHANGED FIRST #####
            if (!lblboot.getText().equals(str)) {
                lblboot.setText(str);
            }
        }
        // ###### MEMORY INFO #########
        if (key == null || key.equals(IDataKeyList.sysFreeMemory) || key.equals(IDataKeyList.sysTotalMemory)) {
            sb.delete(0, sb.length());
            long fmem = SystemHelper.getFreeMemory(system);
            long tmem = SystemHelper.getMemory(system);
            // Used memory is total minus free, e.g. 64 MB total and 16 MB free show 48 MB used.
            long umem = tmem - fmem;
            sb.append("Used: ");
            sb.append(SizeFmt.toString(umem));
            sb.append("  Free: ");
            sb.append(SizeFmt.toString(fmem));
            sb.append("  Total: ");
            sb.append(SizeFmt.toString(tmem));

            String str = sb.toString();
            // ###### CHECK IF TEXT CHANGED FIRST #####
            if (!lblmemory.getText().equals(str)) {
                lblmemory.setText(str);
                // The bar is rebuilt only when the text changed: allocated spans 0..used, free
                // spans used+1..total.
                maplabel.clear();
                maplabel.setRange(0L, tmem);
                maplabel.addItem(0L, umem, clrMap[ALLOC]);
                maplabel.addItem(umem + 1L,tmem, clrMap[FREE]);
                maplabel.redraw();
            }
        }
        // ###### PROCESSES ######
        if (key == null || key.equals(IDataKeyList.sysProcesses)) {
            sb.delete(0, sb.length());
            sb.append("Total Processes: ");
            ITargetElement[] procs = SystemHelper.getProcesses(system);
            sb.append(procs == null ? 0 : procs.length);
            String str = sb.toString();
            // ###### CHECK IF TEXT CHANGED FIRST #####
            if (!grpprocess.getText().equals(str)) {
                grpprocess.setText(str);
            }
            // Inputs are reset only when the tables show a different system, so a count change
            // alone does not rebuild them.
            if (tblall.getInput() == null || tblall.getInput().equals(system) == false) {
                tblall.setInput(system);
                tblapps.setInput(system);
                tblservers.setInput(system);
            }

        }
        // Refreshes the changed element's row in each table; after a selection the element passed
        // in is the system itself.
        if ( key == null || IDataKeyList.procMemMap.equals(key)) {
            tblall.update(element, null);
            tblapps.update(element, null);
            tblservers.update(element, null);
        }
    }

    /**
     * The statusLine flag is not used; the text depends only on whether a system is shown.
     */
    public String getMessage(boolean statusLine) {
        if (system != null)
            return new StringBuffer("System Summary for ").append(system.getName()).toString();
        return "No System Selected";
    }

    /*
     * @see com.alrarix.tools.ide.sysinfo.internal.ui.SysInfoView#updateDisplay(com.alrarix.tools.ide.target.core.IDataKey, com.alrarix.tools.ide.target.core.ITargetElement, boolean, boolean)
     */
    public void updateDisplay(IDataKey key, ITargetElement element, boolean removed, boolean newElement) {
        // Forwards with key and element swapped into targetUpdate's order; newElement is not used.
        targetUpdate(element,key, removed);
    }

    /*
     * @see com.alrarix.tools.ide.sysinfo.internal.ui.SysInfoView#getKeys()
     */
    public IDataKey[] getKeys() {
        return keys;
    }

    public void dispose() {
        // The colors are disposed before the superclass disposes the view.
        for (int i = 0; i < clrMap.length; i++) {
            clrMap[i].dispose();
        }
        super.dispose();
    }

}
