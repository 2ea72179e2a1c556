/*
 * Shows per-process and per-thread CPU and memory usage for one selected target system, in a tree
 * with a CPU usage chart below it. Three display modes (uptime, general resources, memory) set the
 * column headers, the per-column tag arrays and the data keys reported through getKeys and
 * getElements. Each completed refresh cycle for the shown system runs take_snapshot, which turns
 * CPU-time deltas into percentages stored as ProcessUsage histories in processHash, and then
 * refreshes the chart and the tree. The label provider and the sorter share fmode, process_tags,
 * thread_tags, processHash and the CPU totals. Columns tagged 50 for processes or 100 for threads
 * are computed in this class, and all other columns go to the process and thread label providers
 * and sorters.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views;

import com.alrarix.tools.ide.sysinfo.internal.ui.CPUUsageChart;
import com.alrarix.tools.ide.sysinfo.internal.ui.ProcessLabelProvider;
import com.alrarix.tools.ide.sysinfo.internal.ui.ProcessUsage;
import com.alrarix.tools.ide.sysinfo.internal.ui.ProcessUsageData;
import com.alrarix.tools.ide.sysinfo.internal.ui.ProcessViewerSorter;
import com.alrarix.tools.ide.sysinfo.internal.ui.SysInfoPlugin;
import com.alrarix.tools.ide.sysinfo.internal.ui.ThreadLabelProvider;
import com.alrarix.tools.ide.sysinfo.internal.ui.ThreadViewerSorter;
import org.eclipse.jface.viewers.TableLayout;
import com.alrarix.tools.ide.sysinfo.ui.SysInfoView;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;
import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;
import com.alrarix.tools.utils.SizeFmt;
import com.alrarix.tools.utils.nto.QNXMMap;

import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * Displays CPU usage.
 * 
 */
public class UsageView extends SysInfoView {
	// Process IDs
	private static final int IDLE_THREAD_PID = 1;
	
	/**
	 * Keys requested in uptime and resource modes; they are merged with chartKeys into keys.
	 */
	private static Set<DataKey> sysKeys = new HashSet<DataKey>(8);
	static {
		sysKeys.add(IDataKeyList.children);
		sysKeys.add(IDataKeyList.procDataSize);
		sysKeys.add(IDataKeyList.procStartTime);
		sysKeys.add(IDataKeyList.procCoidCount);
		sysKeys.add(IDataKeyList.procSystemTime);
		sysKeys.add(IDataKeyList.procUserTime);
		sysKeys.add(IDataKeyList.procCPUTime);
		sysKeys.add(IDataKeyList.threadCPUTime);
		sysKeys.add(IDataKeyList.sysNumCpus);
	}

	/**
	 * Keys requested in memory mode: the memory map plus the children list.
	 */
	private static Set<DataKey> memKeys = new HashSet<DataKey>(2);
	static {
		memKeys.add(IDataKeyList.procMemMap);
		memKeys.add(IDataKeyList.children);
	}
	
	/**
	 * CPU-time keys added to keys in every mode, so take_snapshot and the chart get data whatever
	 * columns are shown.
	 */
	private static Set<DataKey> chartKeys = new HashSet<DataKey>(3);
	static {
		chartKeys.add(IDataKeyList.procCPUTime);
		chartKeys.add(IDataKeyList.threadCPUTime);
	}
	private Composite parentPane;
	/**
	 * System element currently shown. It is compared by reference when the selection changes, and
	 * null means the tree has no input.
	 */
	private ITargetDataElement system = null;
	private NewTargetTreeContentProvider tcntprovider;
	/**
	 * Created once by build_interface and reused across mode switches; only its columns are
	 * rebuilt.
	 */
	TreeViewer tviewer;
	UsageTableLabelProvider tlblprovider;
	CPUUsageChart chart;
	
	/**
	 * Indexed by mode value: selectAction checks actions[i] when i equals fmode, so the mode
	 * constants must stay 0, 1 and 2.
	 */
	private Action[] actions = new Action[3];
	private final int UPTIME_MODE = 0;
	private final int RESOURCE_MODE = 1;
	private final int MEMORY_MODE = 2;
	int fmode = RESOURCE_MODE;
	private Action highLightAction;
	private static final String TAG_HIGHLIGHT = "usage.highlight";
	/**
	 * Restored from the memento by init and read when the first label provider and the highlight
	 * action are created.
	 */
	private boolean highlight_changes = false;

	/**
	 * Per-column tags for the current mode, set by build_interface. While null, the label provider
	 * and sorter delegate no column.
	 */
	int[] process_tags = null;

	int[] thread_tags = null;

	// for uptime view
	private String[] uptime_headers = { "Process Name", "Start Time",
			"CPU Usage", "Uptime (%)" };

	/**
	 * Three tags for four uptime headers, so column 3 (Uptime %) lies past the array end and is
	 * always computed locally.
	 */
	private int[] uptime_thread_tags = { 101, 118, 115 };

	private int[] uptime_process_tags = { 70, 64, 65 };

	/**
	 * TreeEditors created by add_editor. build_interface disposes each editor and its control
	 * before rebuilding the columns.
	 */
	private ArrayList editor_list = new ArrayList();

	/**
	 * Sum of the current cumulative procCPUTime over all processes, rebuilt by take_snapshot;
	 * get_process_percent divides by it.
	 */
	private long cpu_time_total;

	/**
	 * Value of cpu_time_total from the snapshot before the latest one, used for the
	 * previous-percentage comparison in highlighting.
	 */
	private long prev_cpu_time_total;

	// for process view
	private String[] resource_headers = { "Process Name", "CPU Usage (%)",
			"CPU Usage (% Non-Idle)", "Data", "File Descriptors" };

	/**
	 * Columns 1, 2 and 4 are tagged 100, so thread rows get an empty cell there: the local code
	 * fills those columns only for processes.
	 */
	private int[] resource_thread_tags = { 101, 100, 100, 109, 100 };

	/**
	 * Tag 50 in columns 1, 2 and 4 sends those process columns to processHash and the connection
	 * count instead of ProcessLabelProvider.
	 */
	private int[] resource_process_tags = { 70, 50, 50, 67, 50 };

	// HashMap<ITargetDataElement, ProcessUsage>
	HashMap processHash = new HashMap();

	// Maps ProcessUsage elements that no longer have a process to the number of cycles remaining until
	// the ProcessUsage element is deleted
	Map<ProcessUsage, Integer> expiredProcessUsage = new HashMap<ProcessUsage, Integer>();

	// for memory view
	private String[] memory_headers = { "Process Name", "Heap", "Code",
			"Data", "Lib Code", "Lib Data", "Stack" };

	/**
	 * Columns 1 to 5 are local for threads, but the memory branch fills only process rows, so
	 * those thread cells stay empty.
	 */
	private int[] memory_thread_tags = { 101, 100, 100, 100, 100, 100, 109 };

	/**
	 * Columns 4 to 6 (tag 50) are summed from the process memory map; columns 0 to 3 are
	 * delegated.
	 */
	private int[] memory_process_tags = { 70, 68, 66, 67, 50, 50, 50 };

	/**
	 * Current request set returned by getKeys. It is rebuilt on the first build and by every mode
	 * action.
	 */
	private Set<DataKey> keys = new HashSet<DataKey>();

	/**
	 * Supplies cell text and highlight colours. Each cell first tries the tag-based delegates,
	 * then falls back to the computation for the current fmode.
	 */
	class UsageTableLabelProvider extends LabelProvider implements
			ITableLabelProvider, ITableColorProvider {
		/**
		 * Two decimals with at least one integer digit, e.g. 12.3456 becomes "12.35" and 0.5
		 * becomes "0.50".
		 */
		DecimalFormat df = new DecimalFormat("##0.00");

		private boolean highLightEnabled;

		// in order to improve performance, make a reference to
		// the last process used and the memory usage as it would
		// require two loops to go through each row.
		private ITargetDataElement cached_process;

		/**
		 * Byte sums for cached_process: code and data from mapped entries, physical stack and
		 * total stack.
		 */
		private long cp_code, cp_data, cp_stack, cp_vstack;

		public UsageTableLabelProvider(boolean highLight) {
			highLightEnabled = highLight;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Thread rows set pd to their parent, so the memory branch loads the parent's map. Cells
		 * that no branch fills return an empty string.
		 */
		public String getColumnText(Object element, int columnIndex) {
			ITargetDataElement pd = null;
			ITargetDataElement td = null;
			String str = null;
			if (element instanceof ITargetDataElement
					&& ((ITargetElement) element).getType() == ITargetElement.TYPE_PROC) {
				// For a process row, only non-50 tags are passed to ProcessLabelProvider; tag-50
				// columns leave str null and fall through to the mode code.
				pd = (ITargetDataElement) element;
				// Check for usage column, fixed width
				if (process_tags != null && columnIndex < process_tags.length)
					if (process_tags[columnIndex] != 50)
						str = ProcessLabelProvider.getText(pd,
								process_tags[columnIndex]);
			} else if (element instanceof ITargetDataElement
					&& ((ITargetElement) element).getType() == ITargetElement.TYPE_THREAD) {
				td = (ITargetDataElement) element;
				pd = td.getParent();
				// For a thread row, only non-100 tags are passed to ThreadLabelProvider; tag-100
				// columns fall through.
				if (thread_tags != null && columnIndex < thread_tags.length)
					if (thread_tags[columnIndex] != 100)
						str = ThreadLabelProvider.getText(td,
								thread_tags[columnIndex]);
			}
			// If we found a value through process_tags or thread_tags
			if (str != null) {
				return str;
			}

			if (fmode == UPTIME_MODE) {
				// 3 is Uptime (%)
				switch (columnIndex) {
				// A process shows its share of total cumulative CPU time; a thread shows its share
				// of the summed CPU time of its siblings.
				case 3:
					if (td == null)
						return df.format(get_process_percent(pd, false)) + "%";
					return df.format(get_thread_percent(td)) + "%";
				}
			} else if (fmode == RESOURCE_MODE) {
				// columns are: "Name", "CPU Usage (%)", "CPU Usage (% Non-Idle)",
				//              "Data", "File Descriptors"
				switch (columnIndex) {
				// Only process rows look up a ProcessUsage. For thread rows pu stays null and the
				// cell is empty.
				case 1:
					ProcessUsage pu = null;
					if (td == null)
						pu = (ProcessUsage) processHash.get(pd);
					if (pu != null) {
						// Percent of the latest snapshot's CPU delta, shown without a "%" sign.
						return df.format(pu.getLatestData().cpu_percent);
					}
					break;
				case 2:
					pu = null;
					if (td == null)
						pu = (ProcessUsage) processHash.get(pd);
					if (pu != null) {
						return df.format(pu.getLatestData().cpu_percent_non_idle);
					}
					break;
				// Connection count of the process, shown under the File Descriptors header.
				case 4:
					if (td == null) {
						return Integer.toString(ProcessHelper
							.getConnectionCount(pd)); 
					}
						break;
				}
			} else if (fmode == MEMORY_MODE) {
				// columns are: "Heap", "Code", "Data", "Lib Code", "Lib Data",
				// "Stack"
				if (pd != null && !pd.equals(cached_process)) {
					// Loaded only when the row's process differs from the cached one, so rows of
					// the same process reuse the sums. A null map gives an empty cell and keeps
					// the old cache.
					IProcessMemoryMap[] pmm = ProcessHelper.getMemory(pd);
					if (pmm == null) {
						return "";
					}
					updateCachedInfo(pd, pmm);
				}

				// Only process rows get memory text; columns 1 to 3 were already served by their
				// delegated tags.
				if (td == null) {
					switch (columnIndex) {
					case 4:
						return SizeFmt.toString(cp_code);
					case 5:
						return SizeFmt.toString(cp_data);
					case 6:
						// Shown as physical stack over total stack, e.g. 4 KiB of a 16 KiB stack
						// region.
						return SizeFmt.toString(cp_stack) + "/"
								+ SizeFmt.toString(cp_vstack);
					}
				}
			}
			return "";
		}

		/**
		 * Updates the cached information of the memory elements
		 * 
		 * @param pd
		 * @param pmm
		 */
		private void updateCachedInfo(ITargetDataElement pd,
				IProcessMemoryMap[] pmm) {
			// Resets all sums before adding. Example: a type-5 ELF code entry of 4096 and a type-5
			// other entry of 8192, plus type-1 entries of 4096 (stack physical) and 12288 (not),
			// give code 4096, data 8192, stack 4096 and vstack 16384.
			cached_process = pd;
			cp_vstack = 0;
			cp_stack = 0;
			cp_data = 0;
			cp_code = 0;
			for (int i = 0; i < pmm.length; i++) {
				if (pmm[i].getType() == 5) {
					if (QNXMMap.isELFCode(pmm[i].getFlags())) {
						cp_code += pmm[i].getSize();
					} else {
						cp_data += pmm[i].getSize();
					}
				} else if (pmm[i].getType() == 1) {
					if (QNXMMap.isStackPhysical(pmm[i].getFlags())) {
						cp_stack += pmm[i].getSize();
					}
					cp_vstack += pmm[i].getSize();
				}
			}
		}

		/**
		 * Returns the highlight colour for a changed cell and null for the default background.
		 * Nothing is highlighted unless the provider was built with highlighting on.
		 */
		public Color getBackground(Object element, int columnIndex) {
			if (highLightEnabled) {
				boolean hasChanged = false;
				ITargetDataElement pd = null;
				ITargetDataElement td = null;
				if (element instanceof ITargetDataElement
						&& ((ITargetElement) element).getType() == ITargetElement.TYPE_PROC) {
					pd = (ITargetDataElement) element;
					if (process_tags != null && columnIndex < process_tags.length)
						if (process_tags[columnIndex] != 50)
							hasChanged = SystemHelper.hasChangeSinceLastRefresh(pd,
									ProcessLabelProvider.getDataKeysFromType(process_tags[columnIndex]));
				} else if (element instanceof ITargetDataElement
						&& ((ITargetElement) element).getType() == ITargetElement.TYPE_THREAD) {
					td = (ITargetDataElement) element;
					pd = td.getParent();
					if (thread_tags != null && columnIndex < thread_tags.length)
						if (thread_tags[columnIndex] != 100)
							hasChanged = SystemHelper.hasChangeSinceLastRefresh(td,
									ThreadLabelProvider.getDataKeysFromType(thread_tags[columnIndex]));
				}
				// Local columns are checked only when the delegated check found no change.
				if (!hasChanged) {
					if (fmode == UPTIME_MODE) {
						switch (columnIndex) {
						case 3:
							// Thread rows are judged by their parent's percentages, since pd holds
							// the parent. Comparing formatted strings ignores changes below 0.005,
							// and a previous "0.00" counts as no history.
							String prev_percent = df.format(get_process_percent(pd, true));
							String percent = df.format(get_process_percent(pd, false));
							hasChanged = (!prev_percent.equals("0.00") && !prev_percent.equals(percent));
						}
					} else if (fmode == RESOURCE_MODE) {
						switch (columnIndex) {
						case 1:
							ProcessUsage pu = null;
							if (td == null)
								pu = (ProcessUsage) processHash.get(pd);
							// Stays highlighted while either the latest or the previous snapshot
							// had a positive delta, so the cell keeps its highlight for one cycle
							// after the process goes idle.
							if (pu != null) 
							    if (pu.getLatestData().delta > 0 ||
								    pu.getPreviousData().delta > 0)
								    hasChanged = true;
								break;
							case 2:
							pu = null;
							if (td == null)
								pu = (ProcessUsage) processHash.get(pd);
							if (pu != null) 
							    if (pu.getLatestData().delta_non_idle > 0 ||
								    pu.getPreviousData().delta_non_idle > 0)
								    hasChanged = true;
								break;
							// Only a growing connection count highlights the cell; a drop does
							// not.
							case 4:
								if (td == null)
									if (ProcessHelper.getLongDelta(pd, IDataKeyList.procCoidCount) > 0) {
										hasChanged = true;
									} 
									break;
						}
					} else if (fmode == MEMORY_MODE) {
						// Sums the previous memory map exactly as updateCachedInfo sums the
						// current one, then compares against the cached current sums.
						long prev_c = 0, prev_d = 0, prev_s = 0, prev_v = 0;
						if (pd != null && !pd.equals(cached_process)) {
							IProcessMemoryMap[] pmm = ProcessHelper
									.getMemory(pd);
							if (pmm == null) {
								// A process without a current map gets no highlight, just as its
								// text is empty.
								return null;
							}
							updateCachedInfo(pd, pmm);
						}
						IProcessMemoryMap[] prev = (IProcessMemoryMap[]) ProcessHelper
								.getPreviousData(pd, IDataKeyList.procMemMap);
						if (prev != null) {
							for (int i = 0; i < prev.length; i++) {
								if (prev[i].getType() == 5) {
									if (QNXMMap
											.isELFCode(prev[i].getFlags())) {
										prev_c += prev[i].getSize();
									} else {
										prev_d += prev[i].getSize();
									}
								} else if (prev[i].getType() == 1) {
									if (QNXMMap.isStackPhysical(prev[i]
											.getFlags())) {
										prev_s += prev[i].getSize();
									}
									prev_v += prev[i].getSize();
								}
							}
						}
						if (td == null) {
							switch (columnIndex) {
							case 4:
								// A previous sum of zero is treated as missing history, so no
								// highlight is shown.
								hasChanged = (prev_c != 0 && cp_code != prev_c);
								break;
							case 5:
								hasChanged = (prev_d != 0 && cp_data != prev_d);
								break;
							case 6:
								hasChanged = (prev_s != 0 && (cp_stack != prev_s || cp_vstack != prev_v));
								break;
							}
						}
					}
				}

				if (hasChanged) {
					// Looks up the shared colour under this key from SysInfoView.
					return SysInfoView
							.getColor("com.alrarix.tools.ide.sysinfo.ui.hightLightColor");
				}
			}
			return null;
		}

		public Color getForeground(Object element, int columnIndex) {
			return null;
		}

	}

	/**
	 * Sorts by the column index findex. freversed flips the order, and tagged columns go to the
	 * process or thread sorters with the flag passed on.
	 */
	public class usageViewerSorter extends ViewerSorter {
		boolean freversed = false;

		int findex = 0;

		public usageViewerSorter() {
			super();
		}

		public usageViewerSorter(Collator collator) {
			super(collator);
		}

		public void setReversed(boolean rev) {
			freversed = rev;
		}

		public boolean getReversed() {
			return freversed;
		}

		public void setIndex(int index) {
			findex = index;
		}

		public int getIndex() {
			return findex;
		}

		public int compare(Viewer viewer, Object o1, Object o2) {
			ITargetDataElement pd1, pd2, td1, td2;
			pd1 = pd2 = td1 = td2 = null;
			// Two processes or two threads are handled here. Mixed pairs and other elements use
			// the default ViewerSorter order.
			if (o1 instanceof ITargetElement
					&& o2 instanceof ITargetElement
					&& ((ITargetElement) o1).getType() == ITargetElement.TYPE_PROC
					&& ((ITargetElement) o2).getType() == ITargetElement.TYPE_PROC) {
				pd1 = (ITargetDataElement) o1;
				pd2 = (ITargetDataElement) o2;
			} else if (!(o1 instanceof ITargetElement && o2 instanceof ITargetElement
					&& ((ITargetElement) o1).getType() == ITargetElement.TYPE_THREAD
					&& ((ITargetElement) o2).getType() == ITargetElement.TYPE_THREAD))
				return super.compare(viewer, o1, o2);
			else {
				td1 = (ITargetDataElement) o1;
				td2 = (ITargetDataElement) o2;
			}

			// Delegated columns return at once; tag 50 (process) and tag 100 (thread) columns fall
			// through to the local keys below.
			if (pd1 != null) {
				if (process_tags != null && findex < process_tags.length)
					if (process_tags[findex] != 50)
						return ProcessViewerSorter.compare(pd1, pd2,
								process_tags[findex], freversed);
			} else if (td1 != null && thread_tags != null
					&& findex < thread_tags.length) {
				if (thread_tags[findex] != 100) {
					return ThreadViewerSorter.compare(td1, td2,
							thread_tags[findex], freversed);
				}
			}

			// Percentages are scaled by 1000 before the int cast, so three decimals survive, e.g.
			// 12.3456 becomes 12345. Columns without a local key leave a and b at 0, so the rows
			// compare equal.
			int a = 0;
			int b = 0;
			if (fmode == UPTIME_MODE) {
				// 3 is Uptime (%)
				switch (findex) {
				case 3:
					// get percentages
					if (td1 == null) {
						a = (int) (get_process_percent(pd1, false) * 1000);
						b = (int) (get_process_percent(pd2, false) * 1000);
					} else {
						a = (int) (get_thread_percent(td1) * 1000);
						b = (int) (get_thread_percent(td2) * 1000);
					}
					break;
				}
			} else if (fmode == RESOURCE_MODE) {
				// columns are: "Name", "CPU Usage (%)", "CPU Usage (% Non-Idle)",
				//              "Data", "File Descriptors"
				ProcessUsage pu1, pu2;
				switch (findex) {
				case 1:
					pu1 = pu2 = null;
					if (td1 == null) {
						pu1 = (ProcessUsage) processHash.get(pd1);
						pu2 = (ProcessUsage) processHash.get(pd2);
					}
					// A process missing from processHash makes the pair compare equal instead of
					// failing.
					if ((pu1 != null && pu2 != null)) {
						a = (int) (pu1.getLatestData().cpu_percent * 1000);
						b = (int) (pu2.getLatestData().cpu_percent * 1000);
					}
					break;
				case 2:
					pu1 = pu2 = null;
					if (td1 == null) {
						pu1 = (ProcessUsage) processHash.get(pd1);
						pu2 = (ProcessUsage) processHash.get(pd2);
					}
					if ((pu1 != null && pu2 != null)) {
						a = (int) (pu1.getLatestData().cpu_percent_non_idle * 1000);
						b = (int) (pu2.getLatestData().cpu_percent_non_idle * 1000);
					}
					break;
				case 4:
					// file descriptors
					if (td1 == null) {
						a = ProcessHelper.getConnectionCount(pd1);
						b = ProcessHelper.getConnectionCount(pd2);
					}
					break;
				}
			}
			// Swapping the operands reverses the order without a second comparison.
			if (freversed)
				return (b - a);
			else
				return (a - b);
		}

	}

	@Override
	protected void sysViewTargetElementSelectionChanged(ITargetElement[] te) {
		// Only the first selected element picks the system. Nothing happens when the selection
		// still resolves to the same system object.
		if (te.length > 0) {
			ITargetDataElement sd = SystemHelper.getSystem(te[0]);
			if (system != sd) {
				system = sd;
				if (system != null) {
					// A new system drops all usage history. A first snapshot is taken before the
					// chart refresh and setInput, so the chart and rows start with data.
					processHash.clear();
					take_snapshot();
					chart.refresh(processHash.values(),
							getSelectedTargetElements());
					tviewer.setInput(sd);
				} else {
					tviewer.setInput(null);
				}
				// Called after every change of the shown system, including a change to none.
				participantChanged();
			}
		}
	}

	public void setFocus() {
		if (tviewer != null) {
			tviewer.getControl().setFocus();
		}
	}

	public void saveState(IMemento memento) {
		// Stored as 1 or 0; init turns any non-zero value back into true.
		memento.putInteger(TAG_HIGHLIGHT, highLightAction.isChecked() ? 1 : 0);
	}

	private void makeActions() {

		highLightAction = new Action("Highlight Changes", SysInfoPlugin
				.getDefault().getImageRegistry().getDescriptor(
						"IMAGE_HIGHLIGHT")) {
			// Builds a new provider instead of toggling the old one, which also drops its cached
			// memory sums. It then refreshes every label.
			public void run() {
				tlblprovider = new UsageTableLabelProvider(isChecked());
				tviewer.setLabelProvider(tlblprovider);
				tviewer.refresh(true);
			}
		};
		highLightAction.setToolTipText("Highlight Changes");
		highLightAction.setChecked(highlight_changes);
	}

	protected void fillLocalToolBar(IToolBarManager toolBar) {
		toolBar.add(highLightAction);
	}

	/**
	 * The providers must exist before build_interface, which installs them. createInternalActions
	 * creates highLightAction, which fillLocalToolBar needs.
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		parentPane = new Composite(parent, SWT.NONE);
		parentPane.setLayout(new GridLayout());
		parentPane.setLayoutData(new GridData(GridData.FILL_BOTH));

		tcntprovider = new NewTargetTreeContentProvider(2);
		tlblprovider = new UsageTableLabelProvider(highlight_changes);

		build_interface();
		createInternalActions();
		contributeToActionBars();
	}

	/**
	 * On the first call it creates the sash, the tree viewer and the chart. Later calls keep them,
	 * clear the input, dispose the editors and old columns, and add columns for the current fmode.
	 */
	protected void build_interface() {

		boolean first_time = false;
		if (tviewer != null) {
			// Clearing the input first keeps rows from being labelled while the columns are being
			// replaced.
			tviewer.setInput(null);

			// clean up editors
			for (int i = 0; i < editor_list.size(); i++) {
				TreeEditor e = (TreeEditor) editor_list.get(i);
				Control control = e.getEditor();
				e.dispose();
				control.dispose();
			}
			editor_list.clear();

			// Remove all exiting columns in the tree
			TreeColumn[] columns = tviewer.getTree().getColumns();
			for (int i = 0; i < columns.length; i++) {
				columns[i].dispose();
			}
		} else {
			// Vertical sash: the tree sits above the chart.
			SashForm sash = new SashForm(parentPane, SWT.VERTICAL | SWT.SMOOTH);
			sash.setLayoutData(new GridData(GridData.FILL_BOTH));

			tviewer = new TreeViewer(sash, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL
					| SWT.BORDER | SWT.FULL_SELECTION);
			tviewer.setUseHashlookup(true);
			tviewer.getTree().setHeaderVisible(true);
			tviewer.getTree().setLinesVisible(true);
			tviewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
			// The chart shows usage for whatever is selected, so every selection change redraws it
			// from processHash.
			tviewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					// when selection changed, refresh the chart
					// to update the display.
					chart.refresh(processHash.values(),
							getSelectedTargetElements());
				}
			});

			createUsageGraph(sash);

			first_time = true;
		}

		Tree tree = tviewer.getTree();
		String[] table_headers = null;

		// Keys are set here only on the first build; the mode actions reset keys themselves after
		// calling this.
		switch (fmode) {
		case UPTIME_MODE:
			table_headers = uptime_headers;
			process_tags = uptime_process_tags;
			thread_tags = uptime_thread_tags;
			if (first_time) {
				keys.clear();
				keys.addAll(sysKeys);
				keys.addAll(chartKeys);
			}
			break;
		case RESOURCE_MODE:
			table_headers = resource_headers;
			process_tags = resource_process_tags;
			thread_tags = resource_thread_tags;
			if (first_time) {
				keys.clear();
				keys.addAll(sysKeys);
				keys.addAll(chartKeys);
			}
			break;
		case MEMORY_MODE:
			table_headers = memory_headers;
			process_tags = memory_process_tags;
			thread_tags = memory_thread_tags;
			if (first_time) {
				keys.clear();
				keys.addAll(memKeys);
				keys.addAll(chartKeys);
			}
			break;
		}

		// unknown mode, nothing to display
		if (table_headers == null)
			return;

		// Set the headers
		TableLayout tlayout = new TableLayout();
		// Column weights follow header length, e.g. "Data" gets 4 and "Process Name" 12. Only the
		// first column is left aligned.
		for (int i = 0; i < table_headers.length; i++) {
			TreeColumn tc = new TreeColumn(tree, 0);
			if (i != 0)
				tc.setAlignment(SWT.RIGHT);
			tc.setText(table_headers[i]);
			tlayout.addColumnData(new ColumnWeightData(table_headers[i]
					.length()));
			// Each header click goes to setTableSorter with the clicked column.
			tc.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setTableSorter(e);
				}
			});
		}
		tree.setLayout(tlayout);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.layout();

		tviewer.setLabelProvider(tlblprovider);
		tviewer.setContentProvider(tcntprovider);
		// Input may be null when no system is shown yet.
		tviewer.setInput(system);

		if (first_time) {
			// Added only once because the Tree survives rebuilds; adding it again would call the
			// handlers several times.
			tree.addTreeListener(new TreeListener() {

				public void treeCollapsed(TreeEvent e) {
					UsageView.this.treeCollapsed(e);
				}

				public void treeExpanded(TreeEvent e) {
					UsageView.this.treeExpanded(e);
				}
			});
		}
	}

	private void createUsageGraph(SashForm sash) {
		Composite composite = new Composite(sash, SWT.NONE);
		composite.setLayout(new FillLayout());
		chart = new CPUUsageChart(composite, SWT.NONE);
	}

	protected void treeCollapsed(TreeEvent e) {
		// In uptime mode a collapse refreshes the editors.
		if (fmode == UPTIME_MODE)
			update_editors();
		else if (fmode == RESOURCE_MODE && e.item instanceof TreeItem) {
			ITargetDataElement pd = (ITargetDataElement) ((TreeItem) e.item)
					.getData();
			ProcessUsage pu = (ProcessUsage) processHash.get(pd);
			if (pu == null) {
				return;
			}
		}
	}

	/**
	 * In resource mode, expanding a process row passes its element to the matching ProcessUsage
	 * through setProcess. Rows without a record are skipped.
	 */
	protected void treeExpanded(TreeEvent e) {
		if (fmode == UPTIME_MODE)
			update_editors();
		else if (fmode == RESOURCE_MODE && e.item instanceof TreeItem) {
			ITargetDataElement pd = (ITargetDataElement) ((TreeItem) e.item)
					.getData();
			ProcessUsage pu = (ProcessUsage) processHash.get(pd);
			if (pu == null) {
				return;
			}
			pu.setProcess(pd);
		}
	}

	/**
	 * The first header click installs an ascending sorter on that column. Clicking the same column
	 * again flips the direction, and clicking another column sorts it ascending.
	 */
	protected void setTableSorter(SelectionEvent ev) {
		// Get the columns that was pressed
		TreeColumn tc = (TreeColumn) ev.getSource();
		Tree t = tc.getParent();
		int index = t.indexOf(tc);
		usageViewerSorter sorter = (usageViewerSorter) tviewer.getSorter();
		if (sorter == null) {
			sorter = new usageViewerSorter();
			sorter.setIndex(index);
			tviewer.setSorter(sorter);
		} else {
			// check to see if sorting this column index
			// if not set new column index
			if (index == sorter.getIndex()) {
				sorter.setReversed(!sorter.getReversed());
				tviewer.refresh();
			} else {
				sorter.setIndex(index);
				sorter.setReversed(false);
				tviewer.refresh();
			}
		}
	}

	/**
	 * A missing memento or key leaves highlighting off.
	 */
	public void init(IViewSite site, IMemento memento)  throws PartInitException {
		super.init(site, memento);
		Integer integer;
		if(memento != null) {
			integer = memento.getInteger(TAG_HIGHLIGHT);
			if(integer != null) {
				highlight_changes = integer.intValue() != 0;
			}
		}
	}

	/**
	 * Each mode action sets fmode, checks its menu item, rebuilds the columns, refreshes, replaces
	 * keys for the new mode and reports the change.
	 */
	private void createInternalActions() {
		// actions are indexed by display mode
		IMenuManager mmgr = getViewSite().getActionBars().getMenuManager();
		actions[0] = new Action("System Uptime") {
			public void run() {
				fmode = UPTIME_MODE;
				selectAction();
				build_interface();
				update_display(false);
				keys.clear();
				keys.addAll(sysKeys);
				keys.addAll(chartKeys);
				participantChanged();				
			}
		};
		actions[1] = new Action("General Resources") {
			public void run() {
				fmode = RESOURCE_MODE;
				selectAction();
				build_interface();
				update_display(false);
				keys.clear();
				keys.addAll(sysKeys);
				keys.addAll(chartKeys);
				participantChanged();				
			}
		};
		actions[2] = new Action("Memory Resources") {
			public void run() {
				fmode = MEMORY_MODE;
				selectAction();
				build_interface();
				update_display(false);
				keys.clear();
				keys.addAll(memKeys);
				keys.addAll(chartKeys);
				participantChanged();				
			}
		};

		for (int i = 0; i < actions.length; i++) {
			mmgr.add(actions[i]);
		}

		// Checks the item of the starting mode, then creates the highlight action for the toolbar.
		selectAction();
		makeActions();
	}

	protected void selectAction() {
		for (int i = 0; i < actions.length; i++) {
			// Exactly one item ends up checked as long as fmode is 0, 1 or 2.
			if (fmode == i)
				actions[i].setChecked(true);
			else {
				actions[i].setChecked(false);
			}
		}
	}

	protected void update_display(boolean snapshot) {
		// Resetting the cached pid makes the first thread percent of this refresh recompute its
		// sibling sum from fresh data.
		cached_pid = 0;
		if (tviewer.getInput() == null)
			return;
		if (fmode == UPTIME_MODE)
			update_editors();
		// Periodic refreshes in resource mode restore the top visible item, so re-sorted rows do
		// not scroll the view.
		if (fmode == RESOURCE_MODE && snapshot == true) {
			// use this to set the scroll bar in resource mode
			TreeItem top = tviewer.getTree().getTopItem();
			tviewer.refresh();
			if (top != null)
				tviewer.getTree().setTopItem(top);
		} else
			tviewer.refresh();
	}

	/**
	 * Turns each process's procCPUTime delta into a share of the total delta, and a non-idle share
	 * in which the idle process's idle-thread time is removed. Example: deltas A 30, B 10 and idle
	 * 60, with idle threads accounting for all 60, give totals 100 and 40; A is 30% and 75%
	 * non-idle, and idle is 60% and 0%. Must only run while system is non-null.
	 */
	synchronized void take_snapshot() {
		// iterate over all processes and get the individual data
		long cpu_delta_total = 0;
		long cpu_delta_total_non_idle = 0;
		Integer ni = (Integer) system.getData(IDataKeyList.sysNumCpus);
		// A missing CPU count is taken as one CPU.
		int numberOfCPUs = ni == null ? 1 : ni.intValue();
		boolean foundAndCalculatedIdleTime= false;
		Map<ProcessUsage, ProcessUsageData> visitedProcessUsage = new HashMap<ProcessUsage, ProcessUsageData>(processHash.size());
		// The totals are rolled over before the idle check, so they advance even when the
		// percentages are not updated.
		prev_cpu_time_total = cpu_time_total;
		cpu_time_total = 0;
		ITargetDataElement[] pd = system.getChildren();
		for (int i = 0; i < pd.length; ++i) {
			ITargetDataSet cpuTime = pd[i].getDataSet(IDataKeyList.procCPUTime);
			IRefreshIndex index = pd[i].getCurrentIndex(IDataKeyList.procCPUTime);
			// A new process gets its ProcessUsage record right away; it stays in processHash even
			// if this snapshot ends early.
			ProcessUsage pu = (ProcessUsage) processHash.get(pd[i]);
			if (pu == null) {
				pu = new ProcessUsage(pd[i]);
				processHash.put(pd[i], pu);
			}
			ProcessUsageData usageData = new ProcessUsageData();
			long cpu_time = ((Number) cpuTime.getData(index)).longValue();
			// Without a previous index the delta keeps its default, so a new process counts as
			// zero usage this cycle.
			IRefreshIndex prevIndex = cpuTime.getPreviousIndex(index);
			// if null we have not gotten the previous time so set delta to 0
			if (prevIndex != null)
				usageData.delta = (cpu_time - ((Number) cpuTime.getData(prevIndex)).longValue());

			visitedProcessUsage.put(pu, usageData);
			cpu_delta_total += usageData.delta;

			// subtract the idle threads' time from the idle process' delta
			if (pd[i].getID() == IDLE_THREAD_PID) {
			    long idle_delta = 0;
			    ITargetDataElement[] proc_threads = pd[i].getChildren();
			    for (int j = 0; j < proc_threads.length; ++j) {
				    // Only threads whose ID is at most the CPU count are counted as idle time.
				    if (proc_threads[j].getID() > numberOfCPUs)
					    continue;
				    if (index == null || prevIndex == null)
					    continue;
			    	ITargetDataSet threadTime = proc_threads[j].getDataSet(IDataKeyList.threadCPUTime);
				    List<IRefreshIndex> refreshIndicies = Arrays.asList(threadTime.getRefreshIndexes());
				    // Both indexes must be present in this thread's own data set, or its time is
				    // left out.
				    if (refreshIndicies.contains(index) && refreshIndicies.contains(prevIndex)) {
					    idle_delta += ((Number) threadTime.getData(index)).longValue() -
						              ((Number) threadTime.getData(prevIndex)).longValue();
					    foundAndCalculatedIdleTime = true;
				    }
				}
			    usageData.delta_non_idle = usageData.delta - idle_delta;
			    cpu_delta_total_non_idle += usageData.delta_non_idle;
			} else {
				usageData.delta_non_idle = usageData.delta;
				cpu_delta_total_non_idle += usageData.delta;
			}
			cpu_time_total += cpu_time;
		}
		
		// If we could not compute the idle time, we will not update the usage information
		if (!foundAndCalculatedIdleTime)
			return;

		// Iterates over a copy because expired entries are removed from processHash inside the
		// loop.
		ArrayList list = new ArrayList(processHash.values());
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			ProcessUsage pu = (ProcessUsage)iterator.next();
			ProcessUsageData usageData = visitedProcessUsage.get(pu);
			if (usageData != null) {
				// Add usage data normally
				if(cpu_delta_total == 0) {
					usageData.cpu_percent = 0;
				} else {
					usageData.cpu_percent = ((double)usageData.delta / (double)cpu_delta_total) * 100;
				}
				if(cpu_delta_total_non_idle == 0) {
					usageData.cpu_percent_non_idle = 0;
				} else {
					usageData.cpu_percent_non_idle = ((double)usageData.delta_non_idle / (double)cpu_delta_total_non_idle) * 100;
				}
				pu.addData(usageData);
				expiredProcessUsage.remove(pu);
			} else {
				// Check to see if this usage was encountered before
				Integer expiryValue = expiredProcessUsage.get(pu);
				// Absent processes get a counter of 20 on the first miss and one empty sample per
				// later miss. They are removed from both maps on the 21st consecutive completed
				// snapshot without them.
				if (expiryValue == null) {
					// Give the process 20 cycle before we kill the usageData
					expiredProcessUsage.put(pu, 20);
				} else if (expiryValue - 1 == 0) {
					expiredProcessUsage.remove(pu);
					processHash.remove(pu.getProcess());
				} else {
					expiredProcessUsage.put(pu, expiryValue - 1);
					pu.addData(ProcessUsageData.EMPTY_PROCESS_USAGE_DATA);
				}
			}
		}
	}

	/**
	 * Uses cumulative CPU time, not deltas. Example: 500 of a 2000 total gives 25%. With prev set,
	 * the previous sample is divided by the previous total, and 0 is returned when there is none.
	 */
	protected double get_process_percent(ITargetDataElement pd, boolean prev) {
		ITargetDataSet dataSet = pd.getDataSet(IDataKeyList.procCPUTime);
		if (prev) {
			IRefreshIndex index = pd.getCurrentIndex(IDataKeyList.procCPUTime);
			// Clamps the current index to the data set's last index before stepping back one
			// sample.
			if (index.compareTo(dataSet.getLastIndex()) >= 0) 
				index = dataSet.getLastIndex();
			IRefreshIndex prevIndex = dataSet.getPreviousIndex(index);
			if (prevIndex != null) {
				return (double) ((Number) dataSet.getData(prevIndex))
						.longValue() / prev_cpu_time_total * 100;
			} 
			else {
				return 0;
			}
		}
		return (double) ((Number) dataSet.getData(pd.getCurrentIndex(IDataKeyList.procCPUTime)))
				.longValue() / cpu_time_total * 100;
	}

	/**
	 * Zero means no cached sum. update_display resets it before each refresh.
	 */
	int cached_pid = 0;
	double cached_sum = 0;

	/**
	 * Returns the thread's CPU time as a percentage of the sum over all threads of its process.
	 * The sum is reused while successive calls of one display update share the same parent pid
	 * and is recomputed when the pid changes.
	 */
	protected double get_thread_percent(ITargetDataElement td) {

		double percent;
		double sum = 0;

		if (cached_pid <= 0
				|| cached_pid != ProcessHelper.getPid(td.getParent())) {

			// The pid is cached before the thread list is checked, so a null list still returns 0.
			cached_pid = ProcessHelper.getPid(td.getParent());
			ITargetDataElement[] threads = td.getParent().getChildren();

			if (threads == null)
				return 0;
			for (int i = 0; i < threads.length; ++i) {
				sum += ThreadHelper.getCPUTime(threads[i]);
			}
			cached_sum = sum;
		} else {
			sum = cached_sum;
		}
		if (sum == 0)
			return 0;
		// Example: sibling times 100 and 300 give the second thread 300 / 400 = 75%.
		percent = ThreadHelper.getCPUTime(td) / sum;
		percent *= 100;
		return percent;
	}

	private void update_editors() {
		if (fmode != UPTIME_MODE)
			return;

	}

	/**
	 * Places a canvas in column 4 of the item that paints a usage bar: green for a process, blue
	 * for a thread. The editor is tracked in editor_list for disposal.
	 */
	private void add_editor(Tree tree, TreeItem item) {
		TreeEditor editor = new TreeEditor(tree);

		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;

		final Canvas canvas = new Canvas(tree, SWT.NONE);
		canvas.setData(editor);
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {

				if (canvas.getData() instanceof TreeEditor) {
					Tree tree = null;
					Color fill_color = null;
					double percent = 0;
					TreeItem i = ((TreeEditor) canvas.getData()).getItem();
					// The item can be disposed before the canvas repaints; it is then left blank.
					if (i.isDisposed())
						return;
					tree = i.getParent();
					if (tree == null)
						return;
					Object o = i.getData();
					if (o instanceof ITargetElement
							&& ((ITargetElement) o).getType() == ITargetElement.TYPE_PROC) {
						percent = get_process_percent((ITargetDataElement) o, false);
						// A new colour is made for each paint and disposed at its end.
						fill_color = new Color(null, 0, 200, 0);
					} else if (o instanceof ITargetElement
							&& ((ITargetElement) o).getType() == ITargetElement.TYPE_THREAD) {
						percent = get_thread_percent((ITargetDataElement) o);
						fill_color = new Color(null, 0, 0, 200);
					} else
						return;

					Rectangle bounds = canvas.getClientArea();
					// The whole area is cleared to the tree background first, so a shrinking bar
					// leaves no trace.
					e.gc.setBackground(tree.getBackground());
					e.gc.fillRectangle(bounds);
					bounds.width -= 4;
					// Example: a client width of 104 becomes 100, and 50% gives a 50-pixel bar
					// inset 3 pixels, 6 pixels shorter than the row.
					bounds.width = (int) (bounds.width * (percent / 100));
					bounds.height -= 6;
					bounds.y += 3;
					bounds.x += 3;
					// Bars of one pixel or less are not drawn.
					if (bounds.width > 1) {
						e.gc.setBackground(fill_color);
						e.gc.fillRectangle(bounds);
						e.gc.drawRectangle(bounds);
					}
					fill_color.dispose();
				}
			}
		});
		editor.setEditor(canvas, item, 4);
		editor_list.add(editor);
	}

	public void updateDisplay(ITargetDataElement element, DataKey key,
			IRefreshIndex index, boolean removed, boolean added) {
	}

	/**
	 * Reacts only to cycles for the shown system: it takes the snapshot, redraws the chart, then
	 * refreshes the tree while keeping the scroll position.
	 */
	public void updateCycleComplete(
			ITargetRefreshRequest request) {
		if(this.system != null && request.getTargetModel().getSystem().equals(this.system)) {
			take_snapshot();
			chart.refresh(processHash.values(), getSelectedTargetElements());
			update_display(true);			
		}
	}	
	
	/**
	 * Gets the currently selected target elements from the table view
	 * @return	List of target data elements
	 */
	private List<ITargetElement> getSelectedTargetElements() {
		// Returns an empty list for a non-structured selection; selected objects that are not
		// ITargetElement are skipped.
		List<ITargetElement> results = new ArrayList<ITargetElement>();
		ISelection selection = tviewer.getSelection();
		if(selection instanceof IStructuredSelection) {
			List selectedObjects = ((IStructuredSelection)selection).toList();
			for (Object selectedObject : selectedObjects) {
				if(selectedObject instanceof ITargetElement) {
					results.add((ITargetElement)selectedObject);
				}
			}
			return results;
		}
		return results;
	}
		
	/**
	 * Lists the system first, followed by its process children; without a system the array is
	 * empty.
	 */
	public ITargetDataElement[] getElements() {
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
		// Returns a new array, so callers can't change the view's key set through it.
		return keys.toArray(new DataKey[keys.size()]);
	}	
}
