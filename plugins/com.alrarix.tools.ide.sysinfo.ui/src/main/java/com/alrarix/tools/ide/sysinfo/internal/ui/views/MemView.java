/*
 * Shows the memory mappings of one selected target process in three linked views. A top bar spans
 * the whole 32-bit address space with one span per mapping type. A lower bar shows each mapping of
 * the single type held in submap_type. A tree table lists the mappings, grouped under category
 * strings or flat. The process field is set on selection; update_display gives it to the tree as
 * input, and both bars are rebuilt from ProcessHelper.getMemory(process). Clicking a bar or a row
 * selects the matching row and highlights that address in both bars, while updateDisplay refreshes
 * everything only when the mapping array differs from the copy it kept last time.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views;

import com.alrarix.tools.ide.sysinfo.internal.ui.MemoryTreeContentProvider;
import org.eclipse.jface.viewers.TableLayout;
import com.alrarix.tools.ide.sysinfo.ui.SysInfoView;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.swt.MapLabel;
import com.alrarix.tools.swt.MapLabelTipAdapter;
import com.alrarix.tools.utils.Fmt;
import com.alrarix.tools.utils.SizeFmt;
import com.alrarix.tools.utils.nto.QNXMMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class MemView extends SysInfoView {
    /**
     * Null until createPartControl runs; setFocus checks for that.
     */
    TreeViewer tviewer;
	private MapLabel memorymap;
	private MapLabel submemorymap;
	private Label lblsubmaplegend;
	private Label lblsubmapstart;
	private Label lblsubmapend;
	/**
	 * Selected process, or null when the selection is not a process; every bar, label and summary
	 * reads its mappings from here.
	 */
	protected ITargetDataElement process = null;
	// map types: 1 stack, 2 program, 3 heap, 4 objects, 5 library
	private int submap_type = 1;
	/**
	 * Toggled by the Categorize action. When true, the tree groups rows, stack rows are named
	 * allocated/unallocated/guard, and the stack Size cell shows only that mapping's size; when
	 * false it shows the thread total.
	 */
	protected boolean categorize_mappings = true;
	
	/**
	 * Indexed by the colour constants below; entry 0 (white) is used for holes and unknown types.
	 * The view's dispose releases these.
	 */
	Color[] clrMap =
		new Color[] {
			new Color(null, 255, 255, 255),
			new Color(null, 255, 0, 0),
			new Color(null, 0, 0, 255),
			new Color(null, 80, 80, 180),
			new Color(null, 150, 200, 200),
			new Color(null, 0, 225, 0),
			new Color(null, 255, 125, 125),
			new Color(null, 255, 180, 180),
			new Color(null, 150, 150, 255),
			new Color(null, 150, 225, 150)};

	/**
	 * Per-mapping shades picked by getColorIndex from the flags: stack guard, stack virtual, or
	 * the default stack shade, and code versus data for program and library mappings.
	 */
	private final int PSTACK_COLOR = 1;
	private final int VSTACK_COLOR = 6;
	private final int GSTACK_COLOR = 7;
	private final int CPROGRAM_COLOR = 2;
	private final int DPROGRAM_COLOR = 8;
	private final int CLIBRARY_COLOR = 5;
	private final int DLIBRARY_COLOR = 9;	
	
	/**
	 * Type-level indices whose values equal the map type numbers 1 to 5, which is why
	 * string2MapType's result can be compared with getType() in getSummaryText.
	 */
	private final int STACK_COLOR = 1;
	private final int PROGRAM_COLOR = 2;
	private final int HEAP_COLOR = 3;
	private final int OBJECT_COLOR = 4;
	private final int LIBRARY_COLOR = 5;
	private final int UNKNOWN_COLOR = 0;
	
	/**
	 * Column 1 has an empty header because it only holds the colour swatch.
	 */
	private String[] table_headers =
		new String[] {
			"Name",
			"",
			"V. Addr.",
			"Size",
			"Map Flags",
			"Offset" };

	/**
	 * The string lengths become column weights, e.g. "1234K 1234K" gives the Size column weight 11
	 * and the Name sample weight 22.
	 */
	private String[] table_sample =
	new String[] {
		"thread 1 virtual stack",
		"",
		"0x00000000",
		"1234K 1234K",
		"Private/Anon Read/Write/Execute",
		"0x00000000" };

	/**
	 * Pixel width shared by the swatch images and the legend column, so each swatch fills its
	 * cell.
	 */
	private final int LEGEND_WIDTH = 5;
	private final int LEGEND_COLUMN = 1;
	/**
	 * The same two keys are the only ones updateDisplay reacts to.
	 */
	private DataKey[] keys = new DataKey[] {IDataKeyList.children, IDataKeyList.procMemMap};
	
	/**
	 * Private copy of the last mapping array updateDisplay saw; null at start or when the process
	 * had no mappings.
	 */
	IProcessMemoryMap [] oldMmap;


	/**
	 * Address span covering every mapping of one type in the top bar, also used as the click key
	 * of that bar. s starts at Long.MAX_VALUE and e at 0, so a type that never occurs keeps s > e
	 * and is skipped.
	 */
	class TMap implements Comparator {
		public long s = Long.MAX_VALUE, e = 0;
		public int type = 0;
	
		/**
		 * Orders by start, then by end, e.g. [0x1000,0x1FFF] sorts before [0x1000,0x2FFF].
		 */
		public int compare(Object obj1, Object obj2) {
		    // it compares long
		    TMap o1 = (TMap) obj1;
		    TMap o2 = (TMap) obj2;
		    if (o1.s < o2.s)
		    	return -1;
		    if (o1.s > o2.s)
		    	return 1;
		    if (o1.e < o2.e)
		    	return -1;
		    if (o1.e > o2.e)
		    	return 1;
		    return 0;
		}
		
		/**
		 * Two spans are equal when start and end both match; the type is not compared.
		 */
		public boolean equals(Object other) {
			TMap o1 = (TMap) other;
			if (o1.s == s && o1.e == e)
				return true;
			return false;
		}
	}
	
	/**
	 * Supplies text and a swatch image per column for both mapping rows and category String rows.
	 */
	class memTableLabelProvider
		extends LabelProvider
		implements ITableLabelProvider, ITableColorProvider {

		Image[] images;
		
		/**
		 * One LEGEND_WIDTH x 15 image per clrMap entry, so an image index is the same as a colour
		 * index.
		 */
		memTableLabelProvider() {
			images = new Image[clrMap.length];
			for (int i = 0; i < images.length; ++i) {
				images[i] = new Image(null, LEGEND_WIDTH, 15);
				GC gc = new GC(images[i]);
				gc.setBackground(clrMap[i]);
				gc.fillRectangle(images[i].getBounds());
				gc.dispose();
			}
		}
		/**
		 * Releases the swatch images; the colours are released by the view's dispose.
		 */
		public void dispose() {
			for (int i = 0; i < images.length; ++i) {
				images[i].dispose();
			}
			super.dispose();
		}
		
		
		/*
		 * @see ITableLabelProvider#getColumnImage(Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			// Mapping rows get the shade that matches their own flags; category rows get the plain
			// type colour.
			if (element instanceof IProcessMemoryMap && columnIndex == LEGEND_COLUMN) {
				IProcessMemoryMap pmm = (IProcessMemoryMap)element;
				return images[getColorIndex(pmm.getType(), pmm.getFlags())];
			} else if (element instanceof String && columnIndex == LEGEND_COLUMN) {
				return images[string2MapType((String)element)];
			}

			return null;
		}
		/**
		 * Case-insensitive; a name that matches none of the five categories gives 0, the unknown
		 * colour and type.
		 */
		private int string2MapType(String type) {
			if (type.compareToIgnoreCase("stack") == 0) return STACK_COLOR;
			if (type.compareToIgnoreCase("program") == 0) return PROGRAM_COLOR;
			if (type.compareToIgnoreCase("heap") == 0) return HEAP_COLOR;
			if (type.compareToIgnoreCase("objects") == 0) return OBJECT_COLOR;
			if (type.compareToIgnoreCase("library") == 0) return LIBRARY_COLOR;
			return UNKNOWN_COLOR;
		}
		
		/*
		 * @see ITableLabelProvider#getColumnText(Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			// Category rows are plain Strings and take their text from getSummaryText.
			if (element instanceof String) {
				return getSummaryText((String)element, columnIndex);
			}
			if (element instanceof IProcessMemoryMap) {
				IProcessMemoryMap pmm = (IProcessMemoryMap)element;
				switch (columnIndex) {
				case 0: return getMemoryName(pmm, categorize_mappings);
				case LEGEND_COLUMN: return "";
				case 2: return Fmt.toHex(8, pmm.getVAddr(), true);
				case 3:
					// Type 1 is a stack, whose size text depends on categorize_mappings.
					if (pmm.getType() == 1)
						return getStackLabel(pmm, categorize_mappings);
					else
						return SizeFmt.toString(pmm.getSize());
				// Decoded flag names followed by the raw flags in hex.
				case 4: return QNXMMap.toString(pmm.getFlags()) + " (" + Fmt.toHex(8, pmm.getFlags()) + ")";
				case 5:
					// heap and stack mappings without offset show none
					if ( (pmm.getOffset() == 0) && ( (pmm.getType() == 3) || (pmm.getType() == 1)))
						return "";
					else
						return Fmt.toHex(8, pmm.getOffset(), true);
				}
			}
			// Reached for other element kinds and for column indices above 5.
			return "??";
		}
		
		/**
		 * Only the Name and Size columns have text. Size totals all of the process's mappings of
		 * the category's type, e.g. stack mappings of 8192 physical and 122880 other bytes give
		 * used=8192 and unused=122880.
		 */
		private String getSummaryText(String element, int columnIndex) {
			long code = 0, data = 0, used = 0, unused = 0;
			switch (columnIndex) {
			case 0: return element;
			case 3:
				int type = string2MapType(element);
				// Reads the mappings from the process again instead of from the tree's children.
				IProcessMemoryMap[] pmm = ProcessHelper.getMemory(process);
				if (pmm != null) {
					  for (int i = 0; i < pmm.length; ++i) {
					      if (pmm[i].getType() == type) {
					          // Stacks are split by whether the flags mark physical stack memory.
					          if (type == 1) {
					              if (QNXMMap.isStackPhysical(pmm[i].getFlags()))
					                   used += pmm[i].getSize();
					              else
					                   unused += pmm[i].getSize();
					          }
					          else if (type == 3 || type == 4)
					              code += pmm[i].getSize();
					          else if (type == 5 || type == 2) {
					              // Program and library mappings split into code and data by the
					              // ELF code flag.
					              if (QNXMMap.isELFCode(pmm[i].getFlags()))
					                  code += pmm[i].getSize();
					              else
					                  data += pmm[i].getSize();
					          }
					      }
					  }

					// Type 0 (unknown category) matches no case and falls through to the empty
					// string.
					switch (type) {
					case 4: return SizeFmt.toString(code) + " mapped";
					case 3: return SizeFmt.toString(code) + " allocated";
					case 5:
					case 2: return SizeFmt.toString(code) + " code " + SizeFmt.toString(data) + " data";
					case 1: return SizeFmt.toString(used) + " allocated " + SizeFmt.toString(unused) + " unallocated";
					}
				}
			}
			return "";
		}
		/**
		 * With alone false it sums every mapping of the process whose owner equals this one's,
		 * whatever the type, giving real(total), where real counts only mappings flagged as
		 * physical stack.
		 */
		private String getStackLabel(IProcessMemoryMap map, boolean alone) {
		    if (alone)
		        return SizeFmt.toString(map.getSize());

		    IProcessMemoryMap[] maps = ProcessHelper.getMemory(process);
		    long total = 0, real = 0;
		    if (maps != null) {
		        for (int i = 0; i < maps.length; ++i) {
		            if (maps[i].getOwner() == map.getOwner()) {
		                total += maps[i].getSize();
		                if (QNXMMap.isStackPhysical(maps[i].getFlags()))
		                    real +=maps[i].getSize();
		            }
		        }
		    }
		    return SizeFmt.toString(real) + "(" + SizeFmt.toString(total) + ")";
		}

		/**
		 * Stacks become "thread <owner> " plus the sub-kind, or plus "stack" when stack_type is
		 * false; if no stack test matches, the mapping's own name is kept. Program and library
		 * names lose their path, e.g. "/lib/libfoo.so" with code flags gives "libfoo.so
		 * code/text". Other types keep getName() unchanged.
		 */
		private String getMemoryName(IProcessMemoryMap map, boolean stack_type) {
		    String name = map.getName();
		    int flags = map.getFlags();
		    switch (map.getType()) {
		    case 1: {
		        if (stack_type) {
		            if (QNXMMap.isStackPhysical(flags))
		                name = "allocated";
		            else if (QNXMMap.isStackVirtual(flags))
		                name = "unallocated";
		            else if (QNXMMap.isStackGuard(flags))
		                name = "guard";
		        } else {
		            name = "stack";
		        }
		        name = "thread " + map.getOwner() + " " + name;
		        break;
		    }
		    case 2:
		    case 5: {
		    	int i = name.lastIndexOf("/");
		    	if (i != -1)
		    		name = name.substring(i + 1, name.length());
		        if (QNXMMap.isELFCode(flags))
		            name += " code/text";
		        else
		            name += " data/bss";
		        break;
		    }
		    case 3:
		        name = "heap";
		        break;
		    }
		    return name;
		}
		/**
		 * No row colours; the legend column carries the colour.
		 */
		public Color getBackground(Object element, int columnIndex) {
			return null;
		}
		public Color getForeground(Object element, int columnIndex) {
			return null;
		}
	}



	/**
	 * Only the first selected element counts, and reselecting the current process does nothing. A
	 * non-process selection leaves process null, which empties the tree and both bars.
	 */
	protected void sysViewTargetElementSelectionChanged(ITargetElement[] selectedElements) {
		if (selectedElements.length > 0 && process != selectedElements[0]) {
			process = null;
			if (selectedElements[0].getType() == ITargetElement.TYPE_PROC) {
				process = (ITargetDataElement)selectedElements[0];
			}
			update_display(false);
			participantChanged();
		}
	}

	/** 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		if (tviewer != null)
			tviewer.getControl().setFocus();
	}

	/**
	 * Builds a three-column grid: a label row, the full bar, the lower bar's label row, the lower
	 * bar, then the tree. The top labels are fixed because the top bar's range never changes.
	 */
	public void createPartControl(Composite container) {
		super.createPartControl(container);
		// Main body
		Composite parent = new Composite(container, SWT.NONE);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lbl;

		int numcols = 3;
		// Make a grid layout the parent: it makes this easy
		GridLayout glayout = new GridLayout();
		glayout.numColumns = numcols;
		glayout.makeColumnsEqualWidth = true;
		parent.setLayout(glayout);
		
        // lBl, Main Memory map
		lbl = new Label(parent, SWT.NONE);
		lbl.setText("0");
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		lbl.setLayoutData(gd);

		lbl = new Label(parent, SWT.CENTER);
		lbl.setText("Process Map");
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lbl.setLayoutData(gd);

		lbl = new Label(parent, SWT.RIGHT);
		lbl.setText("0xFFFFFFFF");
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		lbl.setLayoutData(gd);
		
		// Main Memory Map
		memorymap = new MapLabel(parent, SWT.H_SCROLL);
		memorymap.setRange(0, 0xFFFFFFFFL);
		memorymap.setHoleColor(clrMap[0]);
		// Keys received from this bar are the TMap objects added in updateMainMemoryMap.
		memorymap.addMouseListener(new MapLabelTipAdapter() {
			public void mouseDown(MouseEvent e, boolean valid, long upper, long lower, String tip, Object key) {
				mapMouseDown(e, valid, upper, lower, tip, key);
			}
		});
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalSpan = numcols;
		memorymap.setLayoutData(gd);

        //	Lbl, Sub Memory map
		lblsubmapstart = new Label(parent, SWT.LEFT);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		lblsubmapstart.setLayoutData(gd);
		
		lblsubmaplegend = new Label(parent, SWT.CENTER);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		lblsubmaplegend.setLayoutData(gd);

		lblsubmapend = new Label(parent, SWT.RIGHT);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		lblsubmapend.setLayoutData(gd);

		// Sub Memory Map
		submemorymap = new MapLabel(parent, SWT.H_SCROLL, true);
		// One pixel per 1024 addresses, so a 64K mapping is 64 pixels wide.
		submemorymap.setPixelsPerElement((double)1/1024);
		submemorymap.setHoleColor(clrMap[0]);
		
		// Keys received from this bar are the IProcessMemoryMap objects added in
		// updateSubMemoryMap.
		submemorymap.addMouseListener(new MapLabelTipAdapter() {
			public void mouseDown(MouseEvent e, boolean valid, long upper, long lower, String tip, Object key) {
				submapMouseDown(e, valid, upper, lower, tip, key);
			}
		});
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalSpan = numcols;
		submemorymap.setLayoutData(gd);
		
		//  Table
		tviewer = new TreeViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		// JFace then finds tree items by a hash of the element, so rows depend on the elements'
		// equals and hashCode.
		tviewer.setUseHashlookup(true);
		Tree tree = tviewer.getTree();
		
		TableLayout tlayout = new TableLayout();
		// The legend column has a fixed pixel width and no header; the others share width by
		// sample length.
		for (int i = 0; i < table_headers.length; i++) {
			TreeColumn tc = new TreeColumn(tree, SWT.NONE);
			if (i == LEGEND_COLUMN) {
				tc.setResizable(false);
				tlayout.addColumnData(new ColumnPixelData(LEGEND_WIDTH, false));
			} else {
				tc.setText(table_headers[i]);
				tlayout.addColumnData(new ColumnWeightData(table_sample[i].length()));
			}

		}
		tree.setLayout(tlayout);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				listSelected(e);
			}
		});
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = numcols;
		tree.setLayoutData(gd);
		
		// 1 = categorized, 0 = flat list
		int flags = categorize_mappings ? 1 : 0;
		tviewer.setContentProvider(new MemoryTreeContentProvider(flags));
		// The viewer disposes its label provider, and with it the swatch images, when the tree is
		// disposed.
		tviewer.setLabelProvider(new memTableLabelProvider());

		createActions();
	}

	public void dispose() {
		super.dispose();
		for (int i = 0; i < clrMap.length; ++i) {
			clrMap[i].dispose();
		}
	}
	
	/**
	 * Adds a Categorize toggle to the view menu whose first checked state mirrors
	 * categorize_mappings.
	 */
	private void createActions() {
		IMenuManager mmgr = getViewSite().getActionBars().getMenuManager();
		Action categorizeAction = new Action("Categorize") {
			public void run() {
				categorize_mappings = !categorize_mappings;
				MemoryTreeContentProvider provider = (MemoryTreeContentProvider) tviewer.getContentProvider();
				// Row labels also read categorize_mappings, so the field is flipped before the
				// provider's flag is changed.
				provider.setFlags(categorize_mappings ? 1 : 0); 
				tviewer.expandToLevel(2);
			}
		};
		categorizeAction.setToolTipText("Show memory categories");
		categorizeAction.setChecked(categorize_mappings);
		mmgr.add(categorizeAction);		
	}
	/**
	 * Breadth-first walk: the list grows while it is scanned, adding the children of expanded
	 * items only, so rows inside collapsed groups are never returned.
	 */
	private TreeItem[] getTreeItems() {
		ArrayList list = new ArrayList();
		list.addAll(Arrays.asList(tviewer.getTree().getItems()));
		for (int i = 0; i < list.size(); ++i) {
			TreeItem item = (TreeItem)list.get(i);
			if (item.getExpanded()) list.addAll(Arrays.asList((item.getItems())));
		}
		return (TreeItem[])list.toArray(new TreeItem[list.size()]);
	}

	/**
	 * Selects the first visible row whose mapping contains the span's start (vaddr <= s <
	 * vaddr+size), highlights s in both bars and switches the lower bar to that span's type.
	 * Clicks on holes come with no tip or key and are ignored.
	 */
	protected void mapMouseDown(MouseEvent e, boolean valid, long start, long end, String tip, Object key) {
		if (!valid || tip == null || key == null) return;
		TMap tm = (TMap)key;
		TreeItem[] items = getTreeItems();
		for (int i = 0; i < items.length; ++i) {
			// Category rows hold Strings.
			if (!(items[i].getData() instanceof IProcessMemoryMap)) continue; // may be a string
			IProcessMemoryMap pmm = (IProcessMemoryMap)items[i].getData();
			if (pmm == null || pmm.getVAddr() > tm.s || tm.s >= pmm.getVAddr()+pmm.getSize()) continue;
			TreeItem[] selection = new TreeItem[1];
			selection[0] = items[i];
			tviewer.getTree().setSelection(selection );
			tviewer.getTree().showSelection();
			break;
		}
		memorymap.setHighlight(tm.s);
		memorymap.redraw();
		submemorymap.setHighlight(tm.s);
		submemorymap.redraw();
		submap_type = tm.type;
		updateSubMemoryMap();
	}

	/**
	 * Selects the visible row whose element equals the clicked mapping. In flat mode, a clicked
	 * stack mapping falls back to the last visible row with the same owner; in categorized mode
	 * pmm stays null, so there is no fallback.
	 */
	protected void submapMouseDown(MouseEvent e, boolean valid, long start, long end, String tip, Object key) {
		if (!valid || tip == null) return;
		
		IProcessMemoryMap pmm = null;
		if (!categorize_mappings) {
			if (key instanceof IProcessMemoryMap) {
				pmm = (IProcessMemoryMap)key;
				// only stack mappings fall back to another mapping of the same thread
				if (pmm.getType() != 1) pmm = null;
			}
		}
		TreeItem[] items = getTreeItems();
		int theitem = -1;
		int backupitem = -1;
		for (int i = 0; i < items.length; ++i) {
			Object data = items[i].getData();
			if (data.equals(key)) {
				theitem = i;
				break;
			} else if (pmm != null && pmm.getOwner() == ((IProcessMemoryMap)data).getOwner()) {
				backupitem = i;
			}
		}
		// The fallback is used only when no exact match was found.
		if (theitem == -1) theitem = backupitem;

		if (theitem != -1) {
			TreeItem[] selection = new TreeItem[1];
			selection[0] = items[theitem];
			tviewer.getTree().setSelection(selection );
			tviewer.getTree().showSelection();
		}
			
		// Highlighting needs an address, so it stops here unless the key is a mapping.
		if (!(key instanceof IProcessMemoryMap)) return;
		pmm = (IProcessMemoryMap)key;
		submemorymap.setHighlight(pmm.getVAddr());
		submemorymap.redraw();

		memorymap.setHighlight(pmm.getVAddr());
		memorymap.redraw();
	}
	
	/**
	 * Category rows are ignored. Only the lower bar scrolls to the highlight, and it is rebuilt
	 * only when the selected row's type differs from the type it shows.
	 */
	protected void listSelected(SelectionEvent e) {
		TreeItem[] items = tviewer.getTree().getSelection();
		Object data = items.length > 0 ? items[0].getData() : null;
		if (!(data instanceof IProcessMemoryMap)) return;
		IProcessMemoryMap pmm = (IProcessMemoryMap)data;
		memorymap.setHighlight(pmm.getVAddr());
		memorymap.redraw();
		submemorymap.setHighlight(pmm.getVAddr());
		submemorymap.showHighlight();
		submemorymap.redraw();
		
		if (submap_type == pmm.getType()) return;
		
		submap_type = pmm.getType();
		updateSubMemoryMap();
	}
	
	/**
	 * With refresh true, the current input is re-read; with false, process becomes the new input,
	 * and null clears the tree. Both bars are rebuilt either way.
	 */
	protected void update_display(boolean refresh) {
		if (refresh) tviewer.refresh();
		else tviewer.setInput(process);
		tviewer.setAutoExpandLevel(2);
		updateMainMemoryMap();
		updateSubMemoryMap();
	}
	/**
	 * Folds each mapping into the span of its type, drawing each type that occurs as one coloured
	 * item keyed by its TMap. Types outside 1 to 5 are logged and merged into slot 0.
	 */
	private void updateMainMemoryMap() {
		IProcessMemoryMap[] pmm = (IProcessMemoryMap[])null;
		if (process != null) pmm = ProcessHelper.getMemory(process);
		
		// Cleared first so old items disappear even when there is no data.
		memorymap.clear();
		if (pmm == null || pmm.length == 0) {
			memorymap.redraw();
			return;
		}
		
		memorymap.setRange(0, 0xFFFFFFFFL);

		TMap tinymap[] = new TMap[6];
		for (int i = 0; i < tinymap.length; ++i) {
			tinymap[i] = new TMap();
			tinymap[i].type = i;
		}
		for (int i = 0; i < pmm.length; ++i) {
			int type = pmm[i].getType();
			long saddr = pmm[i].getVAddr();
			// End is inclusive, e.g. vaddr 0x1000 with size 0x1000 gives 0x1FFF.
			long eaddr = pmm[i].getVAddr() + pmm[i].getSize() - 1;
			
			switch (type) {
			case 1:
			case 4:
			case 2:
			case 3:
			case 5:
				tinymap[type].s = Math.min(tinymap[type].s, saddr);
				tinymap[type].e = Math.max(tinymap[type].e, eaddr);
				break;
			default:
				System.out.println("Unknown map! " + Fmt.toHex(8, pmm[i].getVAddr()) + " " + Fmt.toHex(8, pmm[i].getFlags()));
				type = 0;
				tinymap[type].s = Math.min(tinymap[type].s, saddr);
				tinymap[type].e = Math.max(tinymap[type].e, eaddr);
				break;
			}
		}
		
		long threshold = Long.MAX_VALUE;
		for (int i = 0; i < tinymap.length; ++i) {
			// Only types that occurred have s <= e.
			if (tinymap[i].s <= tinymap[i].e) {
				threshold = Math.min(threshold, tinymap[i].e - tinymap[i].s + 1);
				memorymap.addItem(tinymap[i].s, tinymap[i].e,
						getTypeColor(i), QNXMMap.getTypeString(i), tinymap[i]);
			}
		}
		// threshold is the byte size of the smallest drawn span, e.g. spans of 0x1000 and 0x20000
		// bytes give 0x1000.
		memorymap.setCompressThreshold( threshold, 10);
		memorymap.redraw();
	}

	/**
	 * Draws each mapping of submap_type with its flag-based shade, a tooltip "name lower - upper"
	 * in hex, and the mapping itself as the click key. It then narrows the range and labels to the
	 * lowest start and highest end found.
	 */
	private void updateSubMemoryMap() {
		IProcessMemoryMap[] pmm = (IProcessMemoryMap[])null;
		if (process != null) pmm = ProcessHelper.getMemory(process);
		
		submemorymap.clear();
		if (pmm == null || pmm.length == 0) {
			lblsubmaplegend.setText("unavailable");
			lblsubmapstart.setText("");
			lblsubmapend.setText("");
			submemorymap.redraw();
			return;
		}
		
		// Set wide before items are added, then narrowed to the found bounds below.
		submemorymap.setRange(0, 0xFFFFFFFFL);

		
		long llower = Long.MAX_VALUE, lupper = 0;

		for (int i = 0; i < pmm.length; ++i) {
			if (pmm[i].getType() != submap_type) continue;
			long lower = pmm[i].getVAddr();
			long upper = lower + pmm[i].getSize() - 1;
			llower = Math.min(llower, lower);
			lupper = Math.max(lupper, upper);
			submemorymap.addItem(lower, upper,
				getColor(submap_type, pmm[i].getFlags()),
				pmm[i].getName() + " " + Long.toHexString(lower) + " - " + Long.toHexString(upper),
				pmm[i]);
		}
		submemorymap.setRange(llower, lupper);
		submemorymap.redraw();

		lblsubmaplegend.setText(QNXMMap.getTypeString(submap_type));
		lblsubmapstart.setText(Fmt.toHex(8, llower));
		lblsubmapend.setText(Fmt.toHex(8, lupper));
		
	}
	
	/**
	 * Flags of -1 mean "type colour only", as getTypeColor uses it, e.g. type 5 gives 5
	 * (CLIBRARY_COLOR). With real flags a library is 5 for code and 9 otherwise. The guard test
	 * comes before the virtual test, and unknown types give 0.
	 */
	protected int getColorIndex(int type, int flags) {
	    switch (type) {
	    case 2: {
	        if (flags == -1) return CPROGRAM_COLOR;
	        if (QNXMMap.isELFCode(flags))
	            return CPROGRAM_COLOR;
	        else
	            return DPROGRAM_COLOR;
	    }
	    case 1:
	        if (flags == -1) return PSTACK_COLOR;
	        if (QNXMMap.isStackGuard(flags)) {
	            return GSTACK_COLOR;
	        } else if (QNXMMap.isStackVirtual(flags)) {
	            return VSTACK_COLOR;
	        } else
	            return PSTACK_COLOR;
	    case 3:
	        return HEAP_COLOR;
	    case 4:
	        return OBJECT_COLOR;
	    case 5: {
	        if (flags == -1) return CLIBRARY_COLOR;
	        if (QNXMMap.isELFCode(flags))
	            return CLIBRARY_COLOR;
	        else
	            return DLIBRARY_COLOR;
	    }
	    }
	    return UNKNOWN_COLOR;
	}
	
	private Color getColor(int type, int flags) {
		return clrMap[getColorIndex(type, flags)];
	}

	private Color getTypeColor(int type) {
		return clrMap[getColorIndex(type, -1)];
	}

	/**
	 * Reacts only to the current process and to the two keys in keys. Arrays.equals compares
	 * element by element, so a first call (oldMmap null) with a non-null array always refreshes.
	 */
	public void updateDisplay(ITargetDataElement element, DataKey key, IRefreshIndex index, boolean removed, boolean newElement) {
	    if ((element != null) && element.equals(process) &&  (key.equals(IDataKeyList.procMemMap) || key.equals(IDataKeyList.children)))
	    {
	    	IProcessMemoryMap [] newMmap = ProcessHelper.getMemory(process);
	    	if (!Arrays.equals(oldMmap, newMmap)) {
	    		update_display(true);
	            tviewer.expandToLevel(2);
	    	}
	    	if (newMmap == null) {
	    		oldMmap = null;
	    		return;
	    	}
	    	// Copies the array so later calls compare against this snapshot; the mapping objects
	    	// themselves are shared.
	    	int length = newMmap.length;
	    	oldMmap = new IProcessMemoryMap[length];
	    	System.arraycopy(newMmap, 0, oldMmap, 0, length);
	    }
	    return;
	}

	/**
	 * Either just the selected process or an empty array.
	 */
	public ITargetDataElement[] getElements() {
		if (process != null) return new ITargetDataElement[]{process};
		return new ITargetDataElement[]{};
		}
	
	/**
	 * Returns the same array instance on every call.
	 */
	public DataKey[] getKeys() {
		return keys;
	}
   
}
