/*
 * Shows the processes and threads of one selected target system in a tree table, in one of three
 * modes (uptime, general resources, memory) chosen from the view menu. Each mode sets the column
 * headers and the per-column label tags; tagged columns are labelled and sorted by the shared
 * process and thread helpers, while the remaining columns are computed here. Those computed
 * columns show CPU-time percentages, CPU share between snapshots, connection counts and memory-map
 * sums. Selecting a system or one of its processes sets the viewer input. Data updates arrive
 * through updateDisplay: a process-list update takes a new CPU snapshot into processHash, keyed by
 * pid string, before the display is refreshed.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.SystemHelper;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.ThreadHelper;
import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;
import com.alrarix.tools.ide.target.ui.ProcessLabelProvider;
import com.alrarix.tools.ide.target.ui.ProcessViewerSorter;
import com.alrarix.tools.ide.target.ui.ThreadLabelProvider;
import com.alrarix.tools.ide.target.ui.ThreadViewerSorter;
import com.alrarix.tools.utils.SizeFmt;
import com.alrarix.tools.utils.nto.QNXMMap;

import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableTreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeEditor;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPart;

public class UsageView extends SysInfoView {

	/**
	 * Target element whose processes are shown; null until a selection supplies one, and compared
	 * by identity in selectionChanged and updateDisplay.
	 */
	private ITargetElement system = null;
	private TableTreeViewer tviewer;
	private NewTargetTreeContentProvider tcntprovider;
	private usageTableProvider tlblprovider;
	/**
	 * Indexed by the mode constants, so selectAction can check the action whose index equals
	 * fmode.
	 */
	private Action actions[] = new Action[3];
	private Composite parentPane;

	private final int UPTIME_MODE = 0;
	private final int RESOURCE_MODE = 1;
	private final int MEMORY_MODE = 2;
	/**
	 * Starts in resource mode, so the first build_interface uses the resource headers and memKeys.
	 */
	int fmode = RESOURCE_MODE;

	/**
	 * Label tags for each column of the current mode. Process tag 50 and
	 * thread tag 100 mark columns that this view fills in itself.
	 */
	private int[] process_tags = null;
	private int[] thread_tags = null;
	
	/**
	 * Four headers but only three tags, so column 3 falls outside the tag arrays and getColumnText
	 * fills it with the CPU-time percentage.
	 */
	private String[] uptime_headers = {"Process Name", "Start Time", "CPU Usage", "Uptime (%)"};
	private int[] uptime_thread_tags = {101, 118, 115};
	private int[] uptime_process_tags = {70, 64, 65};

	/**
	 * Collects the editors made by add_editor.
	 */
	private ArrayList editor_list = new ArrayList();
	/**
	 * Sum of raw CPU times of all processes at the last take_system_snapshot; divisor for
	 * get_process_percent.
	 */
	private long cpu_time_total = 0;

	private String[] resource_headers = {"Process Name", "CPU Usage (%)", "Heap", "File Descriptors"};
	/**
	 * Column 1 (CPU share from processHash) and column 3 (connection count) are computed here for
	 * process rows; thread rows get empty text in both.
	 */
	private int[] resource_thread_tags = {101, 100, 109, 100};
	private int[] resource_process_tags = {70, 50, 68, 50};

	/**
	 * Maps a pid, as a decimal string, to its ProcessUsage; filled by take_system_snapshot and
	 * cleared when the selected system changes.
	 */
	private HashMap processHash = new HashMap();

	private String[] memory_headers = {"Process Name", "Heap", "Code", "Data", "Lib Code", "Lib Data", "Stack"};
	private int[] memory_thread_tags = {101, 100, 100, 100, 100, 100, 109};
	/**
	 * Columns 4 to 6 come from the memory-map sums in getColumnText, for process rows only.
	 */
	private int[] memory_process_tags = {70, 68, 66, 67, 50, 50, 50};
	
	/**
	 * Reads the view's current tags and mode on every call, so a mode switch needs no new
	 * provider.
	 */
	static class usageTableProvider extends LabelProvider implements ITableLabelProvider {
		
		final UsageView view;

		usageTableProvider(UsageView view) {
			this.view = view;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Two decimals, e.g. 12.3456 becomes "12.35" and 0.5 becomes "0.50".
		 */
		DecimalFormat df = new DecimalFormat("##0.00");

		public String getColumnText(Object element, int columnIndex) {
			ITargetElement pd = null;
			ITargetElement td = null;
			String str = null;

			// Type 1 elements are handled as processes and type 2 as threads; for a thread, pd
			// becomes its owning process.
			if(element instanceof ITargetElement && ((ITargetElement)element).getType() == 1) {
				pd = (ITargetElement)element;
				if(view.process_tags != null) {
					// Columns past the tag array, or carrying the own-column tag, keep str null
					// and are handled by the mode switch below.
					if(columnIndex < view.process_tags.length && view.process_tags[columnIndex] != 50) {
						str = ProcessLabelProvider.getProcessLabel(pd, view.process_tags[columnIndex]);
					}
				}
			} else if(element instanceof ITargetElement && ((ITargetElement)element).getType() == 2) {
				td = (ITargetElement)element;
				pd = ThreadHelper.getProcess(td);
				if(view.thread_tags != null) {
					if(columnIndex < view.thread_tags.length && view.thread_tags[columnIndex] != 100) {
						str = ThreadLabelProvider.getThreadLabel(td, view.thread_tags[columnIndex]);
					}
				}
			}

			// Empty rather than null so a column the mode switch does not handle still returns
			// text.
			if(str==null) { str = ""; }

			if(view.fmode == view.UPTIME_MODE) {
				switch(columnIndex) {
					case 3: {
						if(td==null) {
							// E.g. a process CPU time of 250 out of a cpu_time_total of 1000 gives
							// "25.00%".
							return new StringBuffer(String.valueOf(df.format(view.get_process_percent(pd)))).append("%").toString();
						} else {
							return new StringBuffer(String.valueOf(df.format(view.get_thread_percent(td)))).append("%").toString();
						}
					}
				}
			} else if(view.fmode == view.RESOURCE_MODE) {
				switch(columnIndex) {
					case 1: {
						ProcessUsage pu = null;
	
						if(td==null) { 
							// Null when the pid was not in the last snapshot, e.g. after selecting
							// a process of a new system, leaving the cell empty.
							pu = (ProcessUsage)view.processHash.get(Integer.toString(ProcessHelper.getPid(pd)));
						} else { 
							pu = null;
						}
						if(pu != null) { 
							return df.format(pu.cpu.percent);
						}
						break;
					}
					// Thread rows fall out of the switch and return the empty base text.
					case 3: {
						if(td==null) { 
							return Integer.toString(ProcessHelper.getConnectionCount(pd));
						}
					}
				}
			} else if(view.fmode == view.MEMORY_MODE) {
				// Sums region sizes: type 5 regions go to c or d by QNXMMap.isELFCode, and every
				// type 1 region adds to v, plus to s when it has the physical stack flag.
				long c = 0, d = 0, s = 0, v = 0;
				// For a thread row pd is its process, but only process rows return the sums.
				IProcessMemoryMap[] pmm = ProcessHelper.getMemory(pd);

				if(pmm != null) {
					for(int i=0;i<pmm.length;i++) {
						if(pmm[i].getType() == 5) {
							if(QNXMMap.isELFCode(pmm[i].getFlags())) { c+=pmm[i].getSize(); } else { d+=pmm[i].getSize(); }
						} else if(pmm[i].getType() == 1) {
							if(QNXMMap.isStackPhysical(pmm[i].getFlags())) { s+=pmm[i].getSize(); }
							v+=pmm[i].getSize();
						}
					}

					if(td == null) {
						switch(columnIndex) {
							case 4: {
								return SizeFmt.toString(c);
							}
							case 5: {
								return SizeFmt.toString(d);
							}
							case 6: {
								// Shown as the formatted s, a slash, then the formatted v.
								return new StringBuffer(String.valueOf(SizeFmt.toString(s))).append("/").append(SizeFmt.toString(v)).toString();
							}
						}
					}
				}
			}
			return str;
		}
	}

	/**
	 * Installed by setTableSorter; findex is the clicked column and freversed flips the order.
	 */
	public static class usageViewerSorter extends ViewerSorter {
		boolean freversed;
		int findex;
		final UsageView view;

		public usageViewerSorter(UsageView view) {
			this.view = view;

			freversed = false; 
			findex = 0;
		}

		public usageViewerSorter(UsageView view, Collator collator) {
			super(collator);
			this.view = view;
			freversed = false; 
			findex = 0;
		}

		public void setReversed(boolean rev) { freversed = rev; }
		public boolean getReversed() { return freversed; }
		public void setIndex(int index) { findex = index; }
		public int getIndex() { return findex; }

		public int compare(Viewer viewer, Object o1, Object o2) {
			ITargetElement pd1 = null, pd2 = null, td1 = null, td2 = null;

			// Only pairs of two processes or two threads use the column rules; mixed pairs fall
			// back to the default ordering.
			if( o1 instanceof ITargetElement && o2 instanceof ITargetElement && 
				((ITargetElement)o1).getType() == 1 && 
				((ITargetElement)o2).getType() == 1) {
					pd1 = (ITargetElement)o1;
					pd2 = (ITargetElement)o2;
			} else if( o1 instanceof ITargetElement && o2 instanceof ITargetElement && 
					   ((ITargetElement)o1).getType() == 2 && 
					   ((ITargetElement)o2).getType() == 2) {
				td1 = (ITargetElement)o1;
				td2 = (ITargetElement)o2;
			} else {
				// Sorting non-uniform objects
				return super.compare(viewer, o1, o2);
			}


			if(pd1 != null) {
				// Tagged columns delegate to the shared sorter, which applies the reverse flag
				// itself.
				if(view.process_tags != null && findex < view.process_tags.length && view.process_tags[findex] != 50) {
					return ProcessViewerSorter.compare(pd1, pd2, view.process_tags[findex], freversed);
				}
			} else if(td1 != null) { 
				if(view.thread_tags != null && findex < view.thread_tags.length && view.thread_tags[findex] != 100) {
					return ThreadViewerSorter.compare(td1, td2, view.thread_tags[findex], freversed);
				}
			}

			// a and b stay 0 for columns with no rule here, so such rows compare equal.
			int a=0, b=0;
			if(view.fmode == view.UPTIME_MODE) {
				switch (findex) {
					case 3: {
						if(td1==null) {
							// Scaled by 1000 before truncating so fractional percentages still
							// order, e.g. 12.3456 becomes 12345.
							a = (int)(view.get_process_percent(pd1)*1000);
							b = (int)(view.get_process_percent(pd2)*1000);
						} else {
							a = (int)(view.get_thread_percent(td1)*1000);
							b = (int)(view.get_thread_percent(td2)*1000);
						}
					}
				}
			} else if(view.fmode == view.RESOURCE_MODE) {
				switch (findex) {
					case 1: {
						ProcessUsage pu1 = null, pu2 = null;

						if(td1==null) { 
							// A pid missing from processHash leaves both values 0, so the pair
							// compares equal.
							pu1 = (ProcessUsage)view.processHash.get(Integer.toString(ProcessHelper.getPid(pd1)));
							pu2 = (ProcessUsage)view.processHash.get(Integer.toString(ProcessHelper.getPid(pd2)));
						} else { 
							pu1 = null;
						}
						if(pu1 != null && pu2 != null) { 
							a = (int)(pu1.cpu.percent * 1000); 
							b = (int)(pu2.cpu.percent * 1000); 
						}
					
						break;
					}
					case 3: {
						if(td1==null) { 
							a = ProcessHelper.getConnectionCount(pd1);
							b = ProcessHelper.getConnectionCount(pd2);
						}
					}
				}
			}

			// Reversing swaps the operands instead of negating the result.
			if (freversed) { return b - a; }
			return a - b;
		}
	}

	public UsageView() { }

	/**
	 * A system (type 0) is used directly and a process (type 1) is mapped to its system; nothing
	 * changes unless that system differs from the current one.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		boolean systemSelected = false;
		if(selection instanceof IStructuredSelection) {

			super.selectionChanged(part, selection);

			Object first = ((IStructuredSelection)selection).getFirstElement();

			ITargetElement sd = null;

			if(first instanceof ITargetElement && ((ITargetElement)first).getType() == 0) {
				sd = (ITargetElement)first;
				systemSelected = true;
			} else if(first instanceof ITargetElement && ((ITargetElement)first).getType() == 1) {
				sd = ProcessHelper.getSystem((ITargetElement)first);
			}

			if(sd != null && system != sd) {
				system = sd;
				// Cleared so deltas are never computed against another system's CPU times for
				// equal pids.
				processHash.clear();
				if(systemSelected) {
					// Only a direct system selection snapshots; a process selection leaves the CPU
					// share column empty until an updateDisplay brings the process list.
					take_system_snapshot();
				}
				tviewer.setInput(sd);
			}
		}
	}

	/*
	 * A Part (i.e. a SWT Control within a view) is being created or revealed
	 * 
	 * @see com.alrarix.tools.ide.sysinfo.internal.ui.SysInfoView#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// The providers must exist before build_interface installs them, and the actions come
		// after so the menu reflects the built mode.
		super.createPartControl();
		parentPane = parent;
		tcntprovider = new NewTargetTreeContentProvider(2);
		tlblprovider = new usageTableProvider(this);
		build_interface();
		createInternalActions();
	}

	/**
	 * Called once at creation and again on each mode switch; later calls reuse the viewer and only
	 * replace its columns.
	 */
	protected void build_interface() {
		TableColumn[] columns;
		boolean first_time = false;

		if(tviewer != null) {
			// Input is cleared before the columns are disposed and set again after the new columns
			// exist.
			tviewer.setInput(null);
			columns = tviewer.getTableTree().getTable().getColumns();
			for(int i=0;i<columns.length;i++) {
				columns[i].dispose();
			}
		} else {
			tviewer = new TableTreeViewer(parentPane, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
			first_time = true;
		}

		Table table = tviewer.getTableTree().getTable();

		String[] table_headers = (String[])null;

		switch(fmode) {
			case UPTIME_MODE: {
				table_headers = uptime_headers; 
				process_tags = uptime_process_tags;
				thread_tags = uptime_thread_tags;
				// keys is only seeded here on the first build; later mode switches set it in the
				// actions, which also re-register it.
				if(first_time) { keys = sysKeys; };
				break;
			}
			case RESOURCE_MODE: { 
				table_headers = resource_headers; 
				process_tags = resource_process_tags;
				thread_tags = resource_thread_tags;
				if(first_time) { keys = memKeys; };
				break;
			}
			case MEMORY_MODE: { 
				table_headers = memory_headers; 
				process_tags = memory_process_tags;
				thread_tags = memory_thread_tags;
				if(first_time) { keys = memKeys; };
				break;
			}
		}

		TableColumn tc;
		TableLayout tlayout = new TableLayout();

		for(int i=0;i<table_headers.length;i++) {
			tc = new TableColumn(table, SWT.NONE);
			tc.setText(table_headers[i]);
			// Weight equals header length, e.g. "Process Name" (12) against "Heap" (4) gets three
			// times the width.
			tlayout.addColumnData(new ColumnWeightData(table_headers[i].length()));

			// Every column header routes to setTableSorter, which derives the column index from
			// the event source.
			tc.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) { setTableSorter(e); }
			});
		}

		table.setLayout(tlayout);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.layout();

		tviewer.setLabelProvider(tlblprovider);
		tviewer.setContentProvider(tcntprovider);
		tviewer.setInput(system);

		// The tree survives rebuilds, so the listener is added once; adding it per rebuild would
		// repeat every callback.
		if(first_time) {
			TableTree tree = tviewer.getTableTree();
			tree.addTreeListener(new TreeListener() {
				public void treeCollapsed(TreeEvent e) { UsageView.this.treeCollapsed(e); }
				public void treeExpanded(TreeEvent e) { UsageView.this.treeExpanded(e); }
			});
		}
	}

	/**
	 * In resource mode, clears the threads flag of the collapsed process's ProcessUsage; pids
	 * without an entry are ignored.
	 */
	protected void treeCollapsed(TreeEvent e) {
		if(fmode == UPTIME_MODE) {
			update_editors();
		} else if(fmode == RESOURCE_MODE) {
			if(e.item instanceof TableTreeItem) {
				ITargetElement pd = null;
				ProcessUsage pu = null;

				pd = (ITargetElement)((TableTreeItem)e.item).getData();
				pu = (ProcessUsage)processHash.get(Integer.toString(ProcessHelper.getPid(pd)));
				if(pu==null) return; 

				pu.threads = false;
			}
		}
	}

	/**
	 * In resource mode, sets the threads flag and records the expanded process on its
	 * ProcessUsage.
	 */
	protected void treeExpanded(TreeEvent e) {
		if(fmode == UPTIME_MODE) {
			update_editors();
		} else if(fmode == RESOURCE_MODE) {
			if(e.item instanceof TableTreeItem) {
				ITargetElement pd = null;
				ProcessUsage pu = null;

				pd = (ITargetElement)((TableTreeItem)e.item).getData();
				pu = (ProcessUsage)processHash.get(Integer.toString(ProcessHelper.getPid(pd)));
				if(pu==null) return; 

				pu.threads = true;
				pu.pd = pd;
			}
		}
	}

	/**
	 * The first header click installs an ascending sorter on that column; clicking the same column
	 * again toggles direction, and another column resets to ascending.
	 */
	protected void setTableSorter(SelectionEvent ev) {
		TableColumn tc = (TableColumn)ev.getSource();
		Table t = tc.getParent();
		int index = t.indexOf(tc);
		usageViewerSorter sorter = (usageViewerSorter)tviewer.getSorter();

		if(sorter == null) {
			sorter = new usageViewerSorter(this);
			sorter.setIndex(index);
			tviewer.setSorter(sorter);
		} else {
			if(index == sorter.getIndex()) {
				sorter.setReversed(sorter.getReversed() ? false : true);
				// The existing sorter was changed in place, so the viewer must be refreshed by
				// hand.
				tviewer.refresh();
			} else {
				sorter.setIndex(index);
				sorter.setReversed(false);
				tviewer.refresh();
			}
		}
	}

	/**
	 * Each action sets fmode, updates the check marks, rebuilds the columns and redraws, then
	 * swaps the registered keys: the old array is deregistered before keys is replaced and the new
	 * one registered. Uptime needs only sysKeys, the other modes memKeys.
	 */
	private void createInternalActions() {
		final UsageView myself = this;
		IMenuManager mmgr = getViewSite().getActionBars().getMenuManager();

		actions[UPTIME_MODE] = new Action("System Uptime") {
			public void run() {
				myself.fmode = UPTIME_MODE;
				myself.selectAction();
				myself.build_interface();
				myself.update_display(false);
				TargetCorePlugin.getDefault().getController().deregister(keys);
				keys = sysKeys;
				TargetCorePlugin.getDefault().getController().register(keys);
			}
		};

		actions[RESOURCE_MODE] = new Action("General Resources") {
			public void run() {
				myself.fmode = RESOURCE_MODE;
				myself.selectAction();
				myself.build_interface();
				myself.update_display(false);
				TargetCorePlugin.getDefault().getController().deregister(keys);
				keys = memKeys;
				TargetCorePlugin.getDefault().getController().register(keys);
			}
		};

		actions[MEMORY_MODE] = new Action("Memory Resources") {
			public void run() {
				myself.fmode = MEMORY_MODE;
				myself.selectAction();
				myself.build_interface();
				myself.update_display(false);
				TargetCorePlugin.getDefault().getController().deregister(keys);
				keys = memKeys;
				TargetCorePlugin.getDefault().getController().register(keys);
			}
		};

		for(int i=0;i<actions.length;i++) {
			mmgr.add(actions[i]);
		}
		// Checks the action matching the default mode.
		selectAction();
	}

	protected void selectAction() {
		for(int i=0;i<actions.length;i++) {
			actions[i].setChecked(fmode == i);
		}
	}

	/**
	 * Resets cached_pid so thread percentages are summed afresh. A resource-mode snapshot reloads
	 * the whole tree, keeping the scroll position; any other case only re-labels the input
	 * element.
	 */
	protected void update_display(boolean snapshot) {
		cached_pid = 0;
		if(fmode == UPTIME_MODE) {
			update_editors();
		}

		if(fmode == RESOURCE_MODE && snapshot) {
			// Saved before the refresh and restored after it so the table stays at the same scroll
			// position.
			int top = tviewer.getTableTree().getTable().getTopIndex();
			tviewer.refresh();
			tviewer.getTableTree().getTable().setTopIndex(top);
		} else {
			tviewer.update(tviewer.getInput(), null);
		}
	}

	/**
	 * snapshot holds the last raw CPU time; percent holds its share of the CPU time that all
	 * processes used between snapshots.
	 */
	private class Usage {
		public long snapshot;
		public double percent;
	}

	/**
	 * delta is CPU time used since the previous snapshot; visited marks entries seen in the
	 * current pass; threads follows the row's expanded state.
	 */
	private class ProcessUsage {
		ITargetElement pd;
		public Usage cpu;
		public long delta;
		public boolean visited;
		public boolean threads;
		public HashMap thcpu;

		ProcessUsage() {
			cpu = new Usage();
			thcpu = new HashMap();
		}
	}

	/**
	 * Per process, delta is the current CPU time minus the stored snapshot (0 for a new entry, so
	 * its first delta is its full CPU time), and percent is its delta over the sum of all deltas
	 * times 100. E.g. deltas 30 and 10 give 75% and 25%. A zero total gives every entry 0%.
	 */
	public void take_system_snapshot() {

		long cpu_delta_total = 0;
		long temp;
		ProcessUsage pu;
		String key;

		cpu_time_total = 0;

		// With no process list, no entry is marked visited, so all are removed below and
		// cpu_time_total stays 0.
		ITargetElement[] pd = SystemHelper.getProcesses(system);
		if(pd != null) {

			for(int i=0;i<pd.length;i++) {
				temp = 0;
				key = Integer.toString(ProcessHelper.getPid(pd[i]));
				pu = (ProcessUsage)processHash.get(key);

				if(pu == null) {
					pu = new ProcessUsage();
					processHash.put(key, pu);
				}

				temp = ProcessHelper.getCPUTime(pd[i]);

				pu.delta = temp - pu.cpu.snapshot;
				pu.cpu.snapshot = temp;
				pu.visited = true;

				cpu_delta_total += pu.delta;
				cpu_time_total += temp;
			}
		}

		Iterator i = processHash.values().iterator();
		while(i.hasNext()) {
			pu = (ProcessUsage)i.next();
			// The visited flag is reset for the next pass; entries not seen this pass belong to
			// processes that are gone.
			if(pu.visited) {
				if(cpu_delta_total == 0) {
					pu.cpu.percent = 0;
				} else {
					pu.cpu.percent = (double)pu.delta / (double)cpu_delta_total;
				}
				pu.cpu.percent *= 100;
				pu.visited = false;
			} else {
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the map.
				i.remove();
			}
		}
	}

	/**
	 * Share of total accumulated CPU time, using cpu_time_total from the last snapshot; 0 before
	 * any snapshot.
	 */
	protected double get_process_percent(ITargetElement pd) {
		double percent = 0;

		if(cpu_time_total == 0) return 0;

		percent = (double)ProcessHelper.getCPUTime(pd) / (double)cpu_time_total;
		percent *= 100;

		return percent;
	}

	/**
	 * Memo of the total thread CPU time for the process last asked about, so rows of one process
	 * sum their threads once per pass; update_display resets it.
	 */
	int cached_pid = 0;
	double cached_sum = 0;

	protected double get_thread_percent(ITargetElement td) {
		double sum = 0;
		double percent;

		// A cached_pid of 0 or less forces a new sum, which is how the reset in update_display
		// takes effect.
		if(cached_pid <= 0 || cached_pid != ProcessHelper.getPid(ThreadHelper.getProcess(td)) ) {
			cached_pid = ProcessHelper.getPid(ThreadHelper.getProcess(td));
			ITargetElement[] threads = ProcessHelper.getThreads(ThreadHelper.getProcess(td));
			if(threads == null) return 0;
		
			for(int i=0;i<threads.length;i++) {
				sum += (double)ThreadHelper.getCPUTime(threads[i]);
			}
			cached_sum = sum;
		} else {
			sum = cached_sum;
		}

		if(sum == 0) return 0;

		// E.g. thread times 20, 60 and 20 sum to 100, so the thread with 60 shows 60%.
		percent = (double)ThreadHelper.getCPUTime(td) / (double)sum;
		percent *= 100;

		return percent;
	}

	private void update_editors() {
		if(fmode != 0) return;
	}

	/**
	 * Places a canvas in column 4 of the item that paints a bar sized by the row's CPU-time
	 * percentage.
	 */
	private void add_editor(TableTree ttable, Table table, TableTreeItem item) {
		final UsageView myself = this;
		TableTreeEditor editor = new TableTreeEditor(ttable);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		final Canvas canvas = new Canvas(table, SWT.NONE);
		canvas.setData(editor);
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) { 

				TableTree ttree = null;
				TableTreeItem i;
				Color fill_color = null;
				Object o;
				Rectangle bounds;
				double percent = 0;

				if(canvas.getData() instanceof TableTreeEditor) {
					i = ((TableTreeEditor)canvas.getData()).getItem();
					if(i.isDisposed()) { return; }
					o = i.getData();
	
					if(o instanceof ITargetElement && ((ITargetElement)o).getType() == 1) {
						percent = myself.get_process_percent((ITargetElement)o);
						// Green for processes, blue for threads; a new Color is made on each paint
						// and disposed at its end.
						fill_color = new Color(null, 0, (int)200, 0);
					} else if (o instanceof ITargetElement && ((ITargetElement)o).getType() == 2) {
						percent = myself.get_thread_percent((ITargetElement)o);
						fill_color = new Color(null, 0, 0, (int)200);
					} else {
						System.out.println(new StringBuffer("Hmmm, some other data?").append(o).toString());
						return;
					}
					ttree = i.getParent();
				}

				if(ttree == null) { 
					System.out.println("Hmmm, no tree?");
					return; 
				}

				bounds = canvas.getClientArea();
				e.gc.setBackground(ttree.getBackground());
				e.gc.fillRectangle(bounds);

				// E.g. a client width of 104 at 50% gives (104 - 4) * 0.5 = 50 pixels, inset 3
				// pixels from the left and top with 6 pixels less height; bars of 1 pixel or less
				// are not drawn.
				bounds.width = (int)((bounds.width - 4)*(percent/100));
				bounds.height -= 6;
				bounds.y += 3;
				bounds.x += 3;
				if(bounds.width>1) {
					e.gc.setBackground(fill_color);
					e.gc.fillRectangle(bounds);
					e.gc.drawRectangle(bounds);
				}
				fill_color.dispose();
			}
		});
		editor.setEditor(canvas, item, 4);
		editor_list.add(editor);
	}
	/**
	 * Names the system only when a status-line message is asked for and a system is set; otherwise
	 * it reports that no system is selected.
	 */
	public String getMessage(boolean statusLine) {
		if(statusLine && system!=null) {
			return new StringBuffer("System Resources for ").append(system.getName()).toString();
		} else {
			return "No System Selected";
		}
	}

	/**
	 * Passes true, so in resource mode the whole tree is reloaded to pick up the new CPU shares.
	 */
	Runnable cpu_run = new Runnable() { 
			public void run() {
				update_display(true);
			}
	};

	/**
	 * Passes false, so only labels are updated.
	 */
	Runnable plain_run = new Runnable() { 
			public void run() {
				update_display(false);
			}
	};


	/**
	 * Ignores elements that are neither the shown system nor belong to it. A process-list key
	 * triggers a new snapshot before the full refresh; any other key only re-labels.
	 */
	public void updateDisplay(IDataKey key, ITargetElement element, boolean removed, boolean newElement) {
		if(!(element == system || ProcessHelper.getSystem(element) == system)) return;

		if(key != null && key.equals(IDataKeyList.sysProcesses)) {
			take_system_snapshot();
			SWTSync.run(tviewer.getControl(), cpu_run);
		} else {
			SWTSync.run(tviewer.getControl(), plain_run);
		}
	}
	
	/**
	 * Data keys registered for the current display mode.
	 * Set in build_interface() and by the mode actions.
	 */
	IDataKey[] sysKeys = { IDataKeyList.procThreads };
	IDataKey[] memKeys = { IDataKeyList.procMemMap, IDataKeyList.procThreads };
	/**
	 * Empty until the first build_interface picks the mode's array.
	 */
	IDataKey[] keys = new IDataKey[0];

	/**
	 * Returns the current array itself, which the mode actions replace.
	 */
	public IDataKey[] getKeys() {
		return keys;
	}
}
