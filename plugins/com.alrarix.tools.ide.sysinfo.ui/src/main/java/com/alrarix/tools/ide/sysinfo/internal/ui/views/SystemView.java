/*
 * A workbench view that summarizes one target system: specification labels (hostname, board, OS
 * version, boot date), a CPU list, a memory text-and-bar summary, and three tabbed process tables
 * (all, applications, servers). createPartControl builds the action first and then the widgets. A
 * selection change stores the new `system` and calls fill_labels(null, null) and
 * participantChanged(), and each completed refresh cycle calls fill_labels(null, null) again.
 * fill_labels reads everything through SystemHelper and replaces widget text only when it differs.
 * The three tables share one ProcessLabelProvider and the label_tags array, which drive both cell
 * text and sorting, and getKeys merges the static keys with the provider's required keys.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views;

import com.alrarix.tools.ide.sysinfo.internal.ui.ProcessLabelProvider;
import com.alrarix.tools.ide.sysinfo.internal.ui.ProcessViewerSorter;
import com.alrarix.tools.ide.sysinfo.internal.ui.SysInfoPlugin;
import com.alrarix.tools.ide.sysinfo.ui.SysInfoView;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;
import com.alrarix.tools.swt.MapLabel;
import com.alrarix.tools.utils.SizeFmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * Top-level overview of information for a given target
 */
public class SystemView extends SysInfoView {

	/**
	 * Per-column settings read by makeProcessTable: SWT alignment for the TableColumn, header
	 * text, and the weight and resizable flag passed to ColumnWeightData.
	 */
	public class ColumnInfo {
		int alignment;
		String label;
		boolean resizeable;
		int weight;

		public ColumnInfo(int alignment, String label,
				          boolean resizeable, int weight) {
			this.alignment = alignment;
			this.label = label;
			this.resizeable = resizeable;
			this.weight = weight;
		}
	}
	
	// label provider tags, one per table column
	int label_tags[] = {70,
			66,
			67,
			75,
			73,
			65,
			72,
			64};
	
	/**
	 * Must stay index-aligned with label_tags, because makeProcessTable creates columns in this
	 * order and setTableSorter maps a clicked column's index straight into label_tags. Weights are
	 * relative: they sum to 155, so "Process Name" gets 25/155 of the table width and "Start Time"
	 * 30/155.
	 */
	private ColumnInfo table_headers [] = {
			new ColumnInfo(SWT.LEFT, "Process Name", true, 25),
			new ColumnInfo(SWT.RIGHT, "Code", true, 10),
			new ColumnInfo(SWT.RIGHT, "Data", true, 10),
			new ColumnInfo(SWT.RIGHT, "Stack", true, 10),
			new ColumnInfo(SWT.RIGHT, "Data Usage Delta", true, 25),
			new ColumnInfo(SWT.RIGHT, "CPU Usage", true, 20),
			new ColumnInfo(SWT.RIGHT, "CPU Usage Delta", true, 25),
			new ColumnInfo(SWT.LEFT, "Start Time", true, 30)
	};
	
	private Label lblhostinfo;	
	private Label lblboardinfo;
	private Label lblversion;
	private Label lblboot;
	private Label lblmemory;
	private MapLabel maplabel;
	private Group grpprocess;
	private Group grpcpuinfo;
	private Group grpmemory;
	private Group grpspec;
	TableViewer tblall;
	TableViewer tblapps;
	TableViewer tblservers;
	private List lstprocessors;
    /**
     * Two colors for the memory map bar, indexed by ALLOC (used) and FREE (free); they are created
     * by the instance initializer and disposed in dispose().
     */
    private Color[] clrMap = null;
    { clrMap = new Color[2];
      clrMap[0] = new Color(null, 80, 80, 180);
      clrMap[1] = new Color(null, 220, 220, 240);
    }
    /**
     * Indices into clrMap used when fill_labels adds the used and free ranges to maplabel.
     */
    private int ALLOC = 0;
	private int FREE = 1;
    /**
     * The system currently displayed; null means nothing selected, in which case fill_labels shows
     * bare captions and getElements returns an empty array.
     */
    private ITargetDataElement system;
	/**
	 * Base data keys this view needs; getKeys appends the label provider's own required keys to
	 * these.
	 */
	private static final DataKey[] keys = new DataKey[] { 
		IDataKeyList.sysLittleEndian,
		IDataKeyList.sysTotalMemory,
		IDataKeyList.sysFreeMemory,
		IDataKeyList.sysNumCpus,
		IDataKeyList.sysBootTime,
		IDataKeyList.sysCpuSpeed,
		IDataKeyList.sysProperties,
		IDataKeyList.procSession,
		IDataKeyList.sysProcesses
	};
	
	/**
	 * Shared by all three tables; the highlight action replaces it, and getKeys reads it, so
	 * getKeys depends on createPartControl having already run.
	 */
	ProcessLabelProvider lprovider;
	private Action highLightAction;
	private static final String TAG_HIGHLIGHT = "system.highlight"; //$NON-NLS-1$
	/**
	 * Restored from the memento in init, which runs before createPartControl, so makeActions can
	 * use it as the action's initial checked state.
	 */
	private boolean highlight_changes = false;
	private TabFolder fFolder;
	
	/**
	 * Create a provider that hides those processes that do not
	 * match the criteria provided in the constructor.  It can choose
	 * to show applications only, all processes, or all processes except
	 * applications (server processes).
	 *
	 */
	private class ProcessSummaryContentProvider extends NewTargetTreeContentProvider {
		
		/**
		 * When fShowAll is true, fShowApplications is ignored; otherwise it selects applications
		 * (true) or servers (false).
		 */
		boolean fShowAll;
		boolean fShowApplications;
		
		/**
		 * Show all processes
		 *
		 */
		public ProcessSummaryContentProvider() {
			super(2);
			fShowAll = true;
		}
		
		/**
		 * Show only server or application processes
		 * 
		 * @param applications true for applications, false for server processes
		 */
		public ProcessSummaryContentProvider(boolean applications) {
			super(2);
			fShowAll = false;
			fShowApplications = applications;
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object element) {
			// Takes the unfiltered children from the superclass and keeps those whose session id
			// matches the mode: session 1 counts as a server and any other session as an
			// application. For sessions {1, 5, 1} the server tab shows two rows and the
			// application tab one.
			ITargetDataElement[] allPids = (ITargetDataElement[])super.getElements(element);
			if (fShowAll)
				return allPids;

			ArrayList outList = new ArrayList();
			
			for (int i=0;i<allPids.length;i++) {
				int sid = ProcessHelper.getSession(allPids[i]);
				if (!fShowApplications && sid == 1) {
					outList.add(allPids[i]);
				} else if (fShowApplications && sid != 1) {
					outList.add(allPids[i]);
				}
			}

			return outList.toArray();
		}
		
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The superclass init must run first; a missing memento or a missing key leaves
		// highlight_changes at false.
		super.init(site, memento);
		
		if (memento != null) {
			Integer integer = memento.getInteger(TAG_HIGHLIGHT);
			if (integer != null)
				highlight_changes = integer.intValue() != 0;
		}
	}
	
    /**
     * Notification that a new target element has been selected.
     * 
     * @param selectedElements new target elements selected
     */
	protected void sysViewTargetElementSelectionChanged(ITargetElement[] selectedElements) {
		// Only the first selected element is used, and choosing an element of the already-shown
		// system does not reload anything.
		if(selectedElements.length > 0) {
			ITargetDataElement sd = SystemHelper.getSystem(selectedElements[0]);
			if (sd != null)	{
				if (sd != system) {
					system = sd;
					// Passing a null key makes fill_labels refresh every section.
					fill_labels(null, null);
					participantChanged();
				}
			}
		}
	}
    
	/**
	 * Create labels that represent system specifications
	 * followed by summary of total memory usage.  The bulk
	 * of the view is a set of tabs which display all of the processes
	 * on the system.
	 * 
	 */
	public void createPartControl(Composite composite) {
		// Order matters: makeActions must run before createContributionsArea, which reads
		// highLightAction.isChecked() to build the initial label provider.
		super.createPartControl(composite);
		Composite parent = new Composite(composite,SWT.NONE);
		parent.setLayout(new GridLayout());
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        makeActions();
        createSystemSpecificationsArea(parent);
        createMemorySummaryArea(parent);
        createContributionsArea(parent);
		contributeToActionBars();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento memento) {
		// Stored as 1 or 0 because init reads it back with getInteger and treats any nonzero value
		// as checked.
		memento.putInteger(TAG_HIGHLIGHT, highLightAction.isChecked() ? 1 : 0);
	}
	
	private void makeActions() {
		highLightAction = new Action("Highlight Changes", //$NON-NLS-1$
				SysInfoPlugin.getDefault().getImageRegistry()
						.getDescriptor("IMAGE_HIGHLIGHT")) {
			public void run() {
					// Builds a new provider with the current checked state and installs it on all
					// three tables; refresh(true) also updates labels of rows that are already
					// shown.
					lprovider = new ProcessLabelProvider(
				        label_tags, isChecked());
		            tblall.setLabelProvider(lprovider);
		            tblall.refresh(true);
		            tblapps.setLabelProvider(lprovider);
		            tblapps.refresh(true);
		            tblservers.setLabelProvider(lprovider);
		            tblservers.refresh(true);
			}
		};
		highLightAction.setToolTipText("Highlight Changes"); //$NON-NLS-1$
		highLightAction.setChecked(highlight_changes); // restore last state
	}

	/**
	 * Adds the toolbar actions.
	 */
	protected void fillLocalToolBar(IToolBarManager toolBar) {
		// Toolbar actions for highlight changes
		toolBar.add(highLightAction);
	}

	private void createSystemSpecificationsArea(Composite parent) {
        // Two-column grid filled row by row: hostname goes left and the CPU group goes right
        // spanning four rows, so the board, version and boot labels then fill the left column
        // beside it. Creating these widgets in a different order would rearrange the grid.
        grpspec = new Group(parent,SWT.NONE);
	    GridLayout layout = new GridLayout();
	    layout.numColumns = 2;
	    grpspec.setLayout(layout);
	    GridData gd = new GridData();
	    gd.horizontalAlignment = GridData.FILL;
	    gd.grabExcessHorizontalSpace = true;
	    gd.verticalAlignment = GridData.FILL; 
	    grpspec.setLayoutData(gd);
	    grpspec.setText("System Specifications");
	    
	    // Labels for host name, board, OS version 
	    lblhostinfo = new Label(grpspec, SWT.NONE);
	    gd = new GridData();
	    gd.horizontalAlignment = GridData.FILL;
	    gd.grabExcessHorizontalSpace = true;
	    gd.verticalAlignment = GridData.FILL; 
		lblhostinfo.setLayoutData(gd);

		// List of CPUs
		grpcpuinfo = new Group(grpspec,SWT.NONE);
	    grpcpuinfo.setLayout(new FillLayout());
	    gd = new GridData();
	    gd.horizontalAlignment = GridData.FILL;
	    gd.grabExcessHorizontalSpace = true;
	    gd.verticalSpan = 4;
	    gd.verticalAlignment = GridData.FILL; 
	    grpcpuinfo.setLayoutData(gd);        
	    grpcpuinfo.setText("CPU Details");       
        // The list takes the group's background so it blends into the group rather than looking
        // like an input field.
        lstprocessors = new List(grpcpuinfo,SWT.NONE|SWT.V_SCROLL);
        lstprocessors.setBackground(grpcpuinfo.getBackground());
	    
	    lblboardinfo = new Label(grpspec,SWT.NONE);
	    gd = new GridData();
	    gd.horizontalAlignment = GridData.FILL;
	    gd.grabExcessHorizontalSpace = true;
	    gd.verticalAlignment = GridData.FILL; 
		lblboardinfo.setLayoutData(gd);

	    lblversion = new Label(grpspec,SWT.NONE);
	    gd = new GridData();
	    gd.horizontalAlignment = GridData.FILL;
	    gd.grabExcessHorizontalSpace = true;
	    gd.verticalAlignment = GridData.FILL; 
		lblversion.setLayoutData(gd);

	    lblboot = new Label(grpspec,SWT.NONE);
	    gd = new GridData();
	    gd.horizontalAlignment = GridData.FILL;
	    gd.grabExcessHorizontalSpace = true;
	    gd.verticalAlignment = GridData.FILL; 
		lblboot.setLayoutData(gd);
	}
	
	/**
	 * Displays the amount of memory used and free in text
	 * with a visual indication as well.
	 * 
	 * @param parent
	 */
	private void createMemorySummaryArea(Composite parent) {
        grpmemory = new Group(parent,SWT.NONE);
        // FillLayout is horizontal by default, so the text summary and the MapLabel bar sit side
        // by side and split the group's width.
        grpmemory.setLayout(new FillLayout());
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.FILL; 
        grpmemory.setLayoutData(gd);        
        grpmemory.setText("System Memory");
        lblmemory = new Label(grpmemory,SWT.NONE);
        maplabel = new MapLabel(grpmemory,SWT.NONE);
	}	

	/**
	 * Create a table for each of the major process
	 * types on a given system.  Processes with session id 1
	 * are servers and all other processes are called
	 * applications.  All processes are shown in the first
	 * tab.
	 * 
	 * @param parent
	 */
	private void createContributionsArea(Composite parent) {       
		grpprocess = new Group(parent,SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL; 
        gd.grabExcessVerticalSpace = true;
        grpprocess.setLayoutData(gd);        
        grpprocess.setLayout(new FillLayout());

        // Created after makeActions so the initial highlight mode matches the restored toggle
        // state.
        lprovider = new ProcessLabelProvider(label_tags, highLightAction.isChecked());

        fFolder = new TabFolder(grpprocess, SWT.NONE);
        TabItem allTab = new TabItem(fFolder, SWT.NONE);
        allTab.setText("All Processes"); //$NON-NLS-1$
        allTab.setToolTipText("All processes in the system"); //$NON-NLS-1$
    	// Each table gets its own content provider filter but the same label provider, so columns
    	// and highlighting look identical across tabs.
    	tblall = makeProcessTable(fFolder, new ProcessSummaryContentProvider(), lprovider);
        addContextMenu(tblall);
        allTab.setControl(tblall.getTable());
        
        TabItem applicationTab = new TabItem(fFolder, SWT.NONE);
        applicationTab.setText("Application Processes"); //$NON-NLS-1$
        applicationTab.setToolTipText("Applications are processes not in session id 1"); //$NON-NLS-1$
        tblapps = makeProcessTable(fFolder, new ProcessSummaryContentProvider(true), lprovider);
        addContextMenu(tblapps);
        applicationTab.setControl(tblapps.getTable());

        TabItem serverTab = new TabItem(fFolder, SWT.NONE);
        serverTab.setText("Server Processes"); //$NON-NLS-1$
        serverTab.setToolTipText("Servers are processes in session id 1"); //$NON-NLS-1$
        tblservers = makeProcessTable(fFolder, new ProcessSummaryContentProvider(false), lprovider);
        addContextMenu(tblservers);
        serverTab.setControl(tblservers.getTable());

        grpprocess.layout(true);
	}
	
	private void addContextMenu(StructuredViewer viewer) {
        // Create menu manager.
        MenuManager menuMgr = new MenuManager();
        // The menu is emptied each time it opens, and the listener re-adds the "additions"
        // separator where contributions from the registered menu are placed.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                mgr.add(new Separator("additions")); //$NON-NLS-1$
            }
        });

        // Create menu.
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);

        // Register menu for extension.
        getSite().registerContextMenu(menuMgr, viewer);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		if(fFolder!=null)
			fFolder.setFocus();
	}

	private TableViewer makeProcessTable(Composite parent,
			IContentProvider cprovider, ILabelProvider lprovider) {

		 // Every table gets the same columns from table_headers, and each column header gets a
		 // listener that routes clicks to setTableSorter.
		 TableViewer viewer = new TableViewer(parent,SWT.BORDER|SWT.FULL_SELECTION|SWT.V_SCROLL);
		 Table table = viewer.getTable();
		 TableLayout tlayout = new TableLayout();
		 for (int i=0;i<table_headers.length;i++) {
		     TableColumn tc = new TableColumn(table,table_headers[i].alignment);
		     tc.setText(table_headers[i].label);
		     tlayout.addColumnData(new ColumnWeightData(table_headers[i].weight, table_headers[i].resizeable));
		     tc.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) { setTableSorter(ev); }
			 });
		}
		
		 table.setLayout(tlayout);
		 table.setHeaderVisible(true);
		 table.setLinesVisible(true);
		
		 viewer.setLabelProvider(lprovider);
		 viewer.setContentProvider(cprovider);
		 // Hash lookup lets the viewer find rows by element, at the cost of requiring elements
		 // with consistent equals and hashCode.
		 viewer.setUseHashlookup(true);
		 
		 return viewer;
	}
	
	/**
	 * Support for auto-updating disabled.
	 */
	public void updateDisplay(ITargetDataElement element,
			DataKey key, IRefreshIndex index, boolean removed, boolean added) {
	}
	
	/**
	 * Respond to cycle complete by updating all of the fields.
	 */
	public void updateCycleComplete(ITargetRefreshRequest request) {
		// Each completed refresh redoes every section, since updateDisplay ignores per-key
		// updates.
		fill_labels(null, null);
	}
	
	public void dispose() {
		// The colors are created per view instance by the initializer, so this view is responsible
		// for disposing them.
		for (int i=0;i<clrMap.length;i++) {
			clrMap[i].dispose();
		}
		super.dispose();
	}
	
	/**
	 * The column was clicked so sort the table based on the column
	 * which was clicked.
	 */
	protected void setTableSorter(SelectionEvent ev) {
		// Finds which of the three viewers owns the clicked column, ignoring clicks from any other
		// table. Clicking "Code" twice sorts it ascending and then reversed; clicking "Data" next
		// switches the tag and goes back to ascending.
		TableColumn tc = (TableColumn)ev.getSource();
		Table t = tc.getParent();
		TableViewer tv;
		
		if (t.equals(tblapps.getTable()))
			tv = tblapps;
		else if (t.equals(tblservers.getTable()))
			tv = tblservers;
		else if (t.equals(tblall.getTable()))
			tv = tblall;
		else
			return;
		
		int index = t.indexOf(tc);
		ProcessViewerSorter sorter = (ProcessViewerSorter)tv.getSorter();
		
		if (sorter == null) {
			// viewer is unsorted, so sort in ascending order by that
			// table header
			sorter = new ProcessViewerSorter();
			sorter.setTag(label_tags[index]);
			// setSorter makes the viewer re-sort itself, so only the other two branches need an
			// explicit refresh.
			tv.setSorter(sorter);
		} else {
			if (label_tags[index] == sorter.getTag()) {
				// viewer is sorted by this table header, so reverse
				// the sort order
				sorter.setReversed(!sorter.getReversed());
				tv.refresh();
			} else {
				// table column was clicked/changed
				sorter.setTag(label_tags[index]);
				sorter.setReversed(false);
				tv.refresh();
			}
		}
	}
	
	/**
	 * Refresh the labels from the current system data.  This is intended
	 * to be a differential update: only the data for key is refreshed.
	 * If key is null update everything regardless of index.
	 */
	protected void fill_labels(DataKey key, IRefreshIndex index) {
		// With no system, every section falls back to its caption and the tables lose their input.
		if (system == null) {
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
		// A null key or a properties key refreshes hostname, board and version; each label's text
		// is replaced only when the new string differs.
		if (key == null || key.equals(IDataKeyList.sysProperties)) {
			Properties properties = SystemHelper.getProperties(system);
			if (properties != null) {
				sb.delete(0, sb.length());
				sb.append("Hostname: ");
				sb.append(properties.getProperty("HOSTNAME"));
				String str = sb.toString();
				if (!lblhostinfo.getText().equals(str))
					lblhostinfo.setText(str);
		
				sb.delete(0, sb.length());
				sb.append("Board: ");
				// When the MACHINE property is absent, the board falls back to the system
				// element's name.
				str = properties.getProperty("MACHINE");
				if (str != null)
					sb.append(str);
				else
					sb.append(system.getName());
				str = sb.toString();
				if (!lblboardinfo.getText().equals(str))
					lblboardinfo.setText(str);
		
				sb.delete(0, sb.length());
				sb.append("OS Version: ");
				// Produces "OS Version: RELEASE (VERSION)"; either part is left out when its
				// property is absent.
				str = properties.getProperty("RELEASE");
				if (str != null)
					sb.append(str);
				str = properties.getProperty("VERSION");
				if (str != null) {
					sb.append(" (");
					sb.append(str);
					sb.append(")");
				}
				str = sb.toString();
				if (!lblversion.getText().equals(str))
					lblversion.setText(str);
			} else {
				lblhostinfo.setText("Hostname:");
				lblboardinfo.setText("Board:");
				lblversion.setText("OS Version:");
			}
		}
		
		// The CPU list is rebuilt on every call whatever the key. Every entry uses the single
		// system speed divided by 1,000,000 with integer division, so 1,500,000,000 becomes
		// "1500Mhz".
		String[] cpuinfo = SystemHelper.getCPUInfo(system);
		lstprocessors.removeAll();
		for (int i=0;cpuinfo!=null&&i<cpuinfo.length;i++)
		{
			sb.delete(0, sb.length());
			sb.append(cpuinfo[i]);
			sb.append(" @ ");
			sb.append(SystemHelper.getCPUSpeed(system)/1000000L);
			sb.append("Mhz");
			String str = sb.toString();
			lstprocessors.add(str,i);
		}
		
		if (key == null || key.equals(IDataKeyList.sysBootTime)) 
		{
			sb.delete(0, sb.length());
			sb.append("Boot Date: ");
			// Boot time is taken as seconds and multiplied into milliseconds for Date; -1 means
			// unknown and leaves just "Boot Date: ".
			long time = SystemHelper.getBootTime(system);
			if (time != -1) 
			{
				Date dt = new Date(time*1000L);
				sb.append(dt.toString());
			}
			String str = sb.toString();
			if (!lblboot.getText().equals(str))
				lblboot.setText(str);
		}
		
		if (key == null|| key.equals(IDataKeyList.sysFreeMemory)
				|| key.equals(IDataKeyList.sysTotalMemory)) 
		{
			sb.delete(0, sb.length());
			
			// Used memory is total minus free, so for total 1000 and free 400, used is 600. A
			// free-memory delta of -50 is shown as "(50)" after used, and +50 is shown as "(-50)",
			// with SizeFmt formatting the magnitude.
			long tmem = SystemHelper.getMemory(system);  	
			long fmem = SystemHelper.getFreeMemory(system);
			long fmemdelta = SystemHelper.getFreeMemoryDelta(system);
			long umem = tmem - fmem;
							
			// A total of -1 means memory is unknown, and only the captions are shown.
			if (tmem != -1)
			{		
				//negate the fmemdelta, since it's actually the umemdelta	
				long umemddelta = -(fmemdelta);
				
				sb.append("Used: "); sb.append(SizeFmt.toString(umem));
				if (umemddelta != 0) 
				{
					sb.append(" (");
					if (umemddelta < 0) 
					{
						sb.append('-');
						umemddelta = -umemddelta;
					}
					sb.append(SizeFmt.toString(umemddelta));
					sb.append(')');
				}
				sb.append("  Free: "); sb.append(SizeFmt.toString(fmem));
				sb.append("  Total: "); sb.append(SizeFmt.toString(tmem));
			} 
			else 
			{
				sb.append("Used: "); 
				sb.append("  Free: "); 
				sb.append("  Total: "); 
				sb.toString();	
			}
			
			String str = sb.toString();
			// The bar is rebuilt only when the text changed: 0..used in the allocated color, then
			// used+1..total in the free color. When memory is unknown, the range is 0..-1 with no
			// items.
			if (!lblmemory.getText().equals(str)) {
				lblmemory.setText(str);
				maplabel.clear();
				maplabel.setRange(0L, tmem);
				if (tmem != -1) 
				{
					maplabel.addItem(0L, umem, clrMap[ALLOC]);
					maplabel.addItem(umem+1, tmem, clrMap[FREE]);
				}
				maplabel.redraw();
			}
		}
		
		if (key == null || key.equals(IDataKeyList.sysProcesses)) 
		{
			sb.delete(0, sb.length());
			sb.append("Total Processes: ");
			// The group title shows the child count. Inputs for all three tables are checked
			// against tblall only and set together, so a refresh cycle on the same system does not
			// reset their input.
			ITargetElement []procs = system.getChildren();
			sb.append(procs.length);
			String str = sb.toString();
			if (!grpprocess.getText().equals(str))  
				grpprocess.setText(str);
			if (tblall.getInput() == null || tblall.getInput() != system) 
			{
				tblall.setInput(system);
				tblapps.setInput(system);
				tblservers.setInput(system);
			}
		}
	}

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.sysinfo.ui.SysInfoView#getElements()
     */
    public ITargetDataElement[] getElements() {
        // Returns the system followed by its process children, so index 0 is always the system
        // when one is selected.
        if (system != null) {
	        ITargetDataElement[] children = system.getChildren();
	        ITargetDataElement[] elements = new ITargetDataElement[children.length + 1];
	        elements[0] = system;
	        System.arraycopy(children, 0, elements, 1, children.length);
	        return elements;
        }
        return new ITargetDataElement[0];
    }

    public DataKey[] getKeys() {
        // Copies into an ArrayList because the list returned by Arrays.asList is fixed-size and
        // cannot take the provider's keys.
        ArrayList keyList = new ArrayList(Arrays.asList(keys));
        
        keyList.addAll(Arrays.asList(lprovider.getRequiredDataKeys()));
        
        return (DataKey[])keyList.toArray(new DataKey[0]);
    }
}
