/*
 * Shows trace event statistics for the paired timeline editor in two side-by-side tables: states
 * on the left and all other events on the right. A part listener and findTimelineEditor pair the
 * view with an editor that is, or adapts to, ITimelineEditor, and store it in editorPart and
 * partnerPart. The refresh action runs the shared statsGatherer over the whole trace or over a
 * chosen range, then sets the gatherer as input of both viewers. updateTablesWithNewContent then
 * narrows both tables to the editor's selected elements when the checkbox is cleared.
 * createPartControl must build the viewers and actions before the first updatePart call, because
 * updatePart uses both.
 */
package com.alrarix.tools.ide.trace.statistics.views;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.ui.SWTSync;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;
import com.alrarix.tools.ide.trace.statistics.GeneralStatisticsCountLabelProvider;
import com.alrarix.tools.ide.trace.statistics.GeneralStatisticsGatherer;
import com.alrarix.tools.ide.trace.statistics.TraceEventCountStatisticContentProvider;
import com.alrarix.tools.ide.trace.statistics.TraceEventCountStatisticViewerSorter;
import com.alrarix.tools.ide.trace.statistics.TraceStatisticsPlugin;
import com.alrarix.tools.ide.trace.statistics.TraceStatsReportGenerator;
import com.alrarix.tools.utils.TimeFmt;
import com.alrarix.tools.utils.nto.QNXProcessThread;
import com.alrarix.tools.utils.ui.images.ImageRegistryEx;

import java.util.Iterator;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Registered as a page selection listener in createPartControl; the fields below are shared by the
 * listeners, actions and menu callbacks.
 */
public class GeneralStatisticsView extends ViewPart implements ISelectionListener
{
	/**
	 * Captured once in createPartControl; updatePart appends ": " and the partner's title to it,
	 * so it must be set before the first updatePart call.
	 */
	private String				baseTitle;
	
	/**
	 * Null when no timeline editor is paired; the actions, menu and table updates check it before
	 * use.
	 */
	ITimelineEditor 	editorPart;
	/**
	 * The part editorPart came from: the editor itself or a part adapting to ITimelineEditor.
	 * selectionChanged and partClosed compare against it.
	 */
	IWorkbenchPart		partnerPart;

	/**
	 * Kept so dispose can remove the same listener instance.
	 */
	private IPartListener		partListener;
	
	/**
	 * Checked by default; when cleared, tables are narrowed to the editor's selected elements and
	 * its active trace filter.
	 */
	Button 	       	statsForAllElements;
	
    /**
     * Both viewers read the same gatherer, but each content provider filters it so a statistic
     * lands in only one table.
     */
    TableViewer selectedStateViewer;
    TableViewer selectedEventViewer;
    
	private Action refreshAction;
	private Action makeReportAction;
	
	
	/**
	 * Its checked state decides, in refreshAction, whether statistics cover a range or the whole
	 * trace.
	 */
	Action globalToggleAction;
	
	/**
	 * Range used by the last refresh, or null when it covered the whole trace; read by
	 * updateStatusLineMessage.
	 */
	ITimeRangeSelection fCurrentStatsRange;
	/**
	 * Title of the partner part at the last refresh.
	 */
	String fCurrentStatsFile;
		
	/**
	 * Reacts only to selections from partnerPart, and only when the checkbox is cleared, since in
	 * all-elements mode the selection does not affect the tables. It returns after the first
	 * ITraceElement, so a multi-element selection triggers one update.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		
		if (part != null && part.equals(partnerPart)) {
			
			for (Iterator it = ((IStructuredSelection) selection).iterator();
				 it.hasNext();) {
				 Object o = it.next();
				 if (o instanceof ITraceElement && statsForAllElements.getSelection() == false) {
				 	updateTablesWithNewContent();
				 	return;
				 }
			}
		}
	}
	
	
	
	

	/**
	 * One gatherer reused by every refresh; its results replace the viewers' input each time.
	 */
	GeneralStatisticsGatherer 	statsGatherer = new GeneralStatisticsGatherer();

	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(1, false));
		
		// States and events tables sit side by side; weights at the setWeights call below give
		// states 80 of 100 parts of the width.
		SashForm group = new SashForm(container, SWT.HORIZONTAL);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));

		Group sgroup = new Group(group, SWT.NONE);
		sgroup.setText("States");
		sgroup.setLayout(new FillLayout());
		sgroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		selectedStateViewer = createStateTable(sgroup);
		TraceEventCountStatisticContentProvider clp = (TraceEventCountStatisticContentProvider)selectedStateViewer.getContentProvider();
		// Passing null, null is the same call updateTablesWithNewContent makes for all-elements
		// mode.
		clp.setSelectedElements(null, null);	// Invoke to initialise stats table.
		
		sgroup = new Group(group, SWT.NONE);
		sgroup.setText("Events");
		sgroup.setLayout(new FillLayout());
		sgroup.setLayoutData(new GridData(GridData.FILL_BOTH));

        selectedEventViewer = createEventTable(sgroup);
		clp = (TraceEventCountStatisticContentProvider)selectedEventViewer.getContentProvider();
		clp.setSelectedElements(null, null);	// Invoke to initialise stats table.
		
		group.setWeights(new int[]{80,20});
		statsForAllElements = new Button(container, SWT.CHECK);
        statsForAllElements.setText("Show statistics for all elements.");
        // Starting checked means partner selections change nothing until the user clears the box.
        statsForAllElements.setSelection(true);
        statsForAllElements.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent ev) {
        		updateTablesWithNewContent();
        	}
        });
		
		
		// Actions must exist before contributeToActionBars adds them and before updatePart calls
		// refreshAction.setEnabled.
		makeActions();
		contributeToActionBars();
		
		// Taken before any updatePart call changes the title.
		baseTitle = getTitle();
		partListener = new IPartListener() {
			
			public void partDeactivated(IWorkbenchPart part) {
			}

			public void partBroughtToTop(IWorkbenchPart part) {
			}
			public void partOpened(IWorkbenchPart part) {
			}
			// Any activated part goes to updatePart; a non-null part that neither is nor adapts to
			// ITimelineEditor leaves the current pairing unchanged.
			public void partActivated(final IWorkbenchPart part) {
				SWTSync.run(getViewSite().getShell(), new Runnable() {
					public void run() {
						updatePart(part);
					}
				});
			}
			// Only closing the partner clears the pairing; other closed parts are ignored.
			public void partClosed (final IWorkbenchPart part) {
				if (partnerPart != null && partnerPart.equals(part)) {
					SWTSync.run(getViewSite().getShell(), new Runnable() {
						public void run() {
							updatePart(null);
						}
					});
				}
			}
		};
		getViewSite().getPage().addPartListener(partListener);
		getViewSite().getPage().addSelectionListener(this);
		// Resets title and disables refresh, then pairs with an already open editor if one exists.
		updatePart(null);
		findTimelineEditor();
	}
	
	/**
	 * Prefers the active editor if it is or adapts to ITimelineEditor; otherwise takes the first
	 * editor reference that qualifies. getEditor(false) does not restore editors, so unrestored
	 * ones return null and are skipped.
	 */
	private void findTimelineEditor() {
		IEditorPart part = getSite().getPage().getActiveEditor();
		if (part != null) {
			if (part instanceof ITimelineEditor) {
				updatePart(part);
				return;
			}
			if (part.getAdapter(ITimelineEditor.class) != null) {
				updatePart(part);
				return;
			}
		}
	    IEditorReference[] editors = getSite().getPage().getEditorReferences();
	    for (int i = 0; i < editors.length; i++) {
	    	// An editor passes if it is an ITimelineEditor, or is non-null and adapts to one.
	    	if (!(editors[i].getEditor(false) instanceof ITimelineEditor)) {
	    		if (editors[i].getEditor(false) == null || editors[i].getEditor(false).getAdapter(ITimelineEditor.class) == null) continue;
	    	}
	   		updatePart(editors[i].getEditor(false));
	    	break;
	    }
	}
	/**
	 * Removes both listeners added in createPartControl before the view goes away.
	 */
	public void dispose() {
		
		getViewSite().getPage().removePartListener(partListener);
		getViewSite().getPage().removeSelectionListener(this);
		super.dispose();
	}
	
	/**
	 * The filter keeps statistics whose header has event class 4 and an event code that
	 * QNXProcessThread.validState accepts. The events table uses the exact negation, so each
	 * statistic appears in exactly one of the two tables.
	 */
	public TableViewer createStateTable(Composite parent) {
        final TableViewer viewer = new TableViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        final Table table = viewer.getTable();
        TableLayout tableLayout = new TableLayout();
        
        // Statistic ids shown as the table columns
        final int[] columnIDs = {0, 1, 3, 4, 5, 6};
        // Table column i shows statistic id columnIDs[i]; the label provider, sorter translation
        // and getHighlightIndex all rely on this mapping.
        GeneralStatisticsCountLabelProvider lp = new GeneralStatisticsCountLabelProvider(columnIDs);
        TraceEventCountStatisticContentProvider cp = new TraceEventCountStatisticContentProvider(new GeneralStatisticsGatherer.IEventStatisticsFilter() {
	            public boolean select(GeneralStatisticsGatherer.EventStatistics stats) {
        			if (TraceCodes.getEventClass(stats.header) == 4) {
        				if (QNXProcessThread.validState(TraceCodes.getEventCode(stats.header))) {
	            			return true;
        				}
        			}
            		return false;
            	}
            });

        String[] tableHeaders = lp.getColumnTitles();
    

        final TableColumn[] columns = new TableColumn[tableHeaders.length];
        for (int i = 0; i < tableHeaders.length; i++) {
        	// Weight is the header length, doubled for the first column: a 4-character first
        	// header gets weight 8, a 5-character second header weight 5.
        	tableLayout.addColumnData(new ColumnWeightData(tableHeaders[i].length() * (i == 0 ? 2 : 1)));
            columns[i] = new TableColumn(table, SWT.NONE);
            columns[i].setText( tableHeaders[i] );
            columns[i].addSelectionListener(new SelectionAdapter() {
            	public void widgetSelected(SelectionEvent ev) {
            		// The whole column array is passed so setStatsSorter can work out the clicked
            		// column's index.
            		setStatsSorter(viewer, columns, ev.getSource());
            	}
            });
        }
        table.setLayout(tableLayout);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        /* Popup menu for the states table */
        {
	        MenuManager menuMgr = new MenuManager();
	        // The menu is emptied before every showing, so it stays empty unless the listener
	        // finds a range to add.
	        menuMgr.setRemoveAllWhenShown(true);
	        menuMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager mgr) {
					Display display = Display.getCurrent();
					// Cursor position is converted from display to table client coordinates, since
					// item bounds are in table coordinates.
					Point pt = display.getCursorLocation();
					Point offset = table.toDisplay(new Point(table.getClientArea().x, table.getClientArea().y ));
					pt.x -= offset.x;
					pt.y -= offset.y;
					final ITimeRangeSelection range = getHighlightIndex(table, pt, columnIDs);
					if (range == null) {
						return;
					}
					mgr.add(new Action("Highlight in editor") {
						public void run() {
							// editorPart is read when the action runs, not when the menu was
							// built.
							editorPart.setSelectedRange(range);
						}
					});
				}
	        });
	        Menu menu = menuMgr.createContextMenu(table);
	        table.setMenu(menu);
        }
        

		TraceEventCountStatisticViewerSorter sorter = new TraceEventCountStatisticViewerSorter();
		// Sort index is a table column index; the translation maps it through columnIDs to a
		// statistic id.
		sorter.setSortTranslation(columnIDs);
		sorter.setSortIndex(1);
		// Starts sorted on table column 1, reversed, with no arrow image on any header.
		sorter.setReversed(true);
        viewer.setContentProvider(cp);
        viewer.setLabelProvider(lp);
        viewer.setSorter(sorter);
        // The workspace is the input until the first refresh replaces it with statsGatherer.
        viewer.setInput(ResourcesPlugin.getWorkspace());
        return viewer;
	}

	/**
	 * Same construction as the states table but with two columns, the inverse filter and no
	 * context menu.
	 */
	public TableViewer createEventTable(Composite parent) {
        final TableViewer viewer = new TableViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        final Table table = viewer.getTable();
        TableLayout tableLayout = new TableLayout();
        
        // Statistic ids shown as the table columns
        final int[] columnIDs = {0, 1};
        GeneralStatisticsCountLabelProvider lp = new GeneralStatisticsCountLabelProvider(columnIDs);
        
        TraceEventCountStatisticContentProvider cp = new TraceEventCountStatisticContentProvider(new GeneralStatisticsGatherer.IEventStatisticsFilter() {
            public boolean select(GeneralStatisticsGatherer.EventStatistics stats) {
        			if (TraceCodes.getEventClass(stats.header) == 4) {
        				if (QNXProcessThread.validState(TraceCodes.getEventCode(stats.header))) {
        					return false;
        				}
        			}
            		return true;
            	}
            });


        String[] tableHeaders = lp.getColumnTitles();
    
        final TableColumn[] columns = new TableColumn[tableHeaders.length];
        for (int i = 0; i < tableHeaders.length; i++) {
        	tableLayout.addColumnData(new ColumnWeightData(tableHeaders[i].length() * (i == 0 ? 2 : 1)));
            columns[i] = new TableColumn(table, SWT.NONE);
            columns[i].setText( tableHeaders[i] );
            columns[i].addSelectionListener(new SelectionAdapter() {
            	public void widgetSelected(SelectionEvent ev) {
            		setStatsSorter(viewer, columns, ev.getSource());
            	}
            });
        }
        table.setLayout(tableLayout);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
		
		TraceEventCountStatisticViewerSorter sorter = new TraceEventCountStatisticViewerSorter();
		sorter.setSortTranslation(columnIDs);
		sorter.setSortIndex(1);
		sorter.setReversed(true);
        viewer.setContentProvider(cp);
        viewer.setLabelProvider(lp);
        viewer.setSorter(sorter);
        viewer.setInput(ResourcesPlugin.getWorkspace());
        return viewer;
	}
	
	/**
	 * Finds the clicked column by linear search and returns if it is absent or the viewer has no
	 * sorter. Clicking the current sort column toggles reversal, showing an up arrow when reversed
	 * and a down arrow otherwise. Clicking another column clears the old arrow and sorts the new
	 * one unreversed with a down arrow. Example: initially index 1 is reversed; clicking column 1
	 * shows a down arrow, then clicking column 3 clears column 1's image.
	 */
	final void setStatsSorter(TableViewer viewer, TableColumn[] columns, Object source) {
        int index = 0;
        for(; index < columns.length && !columns[index].equals(source); index++) {
        }
        if (index >= columns.length) return;
        
        ImageRegistryEx registry = TraceStatisticsPlugin.getDefault().getImageRegistryEx();
        TraceEventCountStatisticViewerSorter sorter = (TraceEventCountStatisticViewerSorter) viewer.getSorter();
        if (sorter == null) return;
        
        if (index == sorter.getSortIndex()) {
        	sorter.setReversed(!sorter.getReversed());
        	if (sorter.getReversed()) {
	        	columns[index].setImage(registry.get("COLUMN_UP_ARROW"));
        	} else {
        		columns[index].setImage(registry.get("COLUMN_DOWN_ARROW"));
        	}
            viewer.refresh();
        } else {
        	columns[sorter.getSortIndex()].setImage(null);
        	sorter.setReversed(false);
        	sorter.setSortIndex(index);
        	columns[index].setImage(registry.get("COLUMN_DOWN_ARROW"));
            viewer.refresh();
        }
	}
	/**
	 * Returns a time range only for a click on a cell with statistic id 4 or 5, built from that
	 * statistic's start and end cycles. Any other hit cell, or no paired editor, gives null.
	 */
	protected ITimeRangeSelection getHighlightIndex(Table table, Point pt, int columnIDs[]) {
		Rectangle clientArea = table.getClientArea();
		
		if (editorPart == null) {
			return null;
		}
		
		
		// Rows above the top index are scrolled out of view and cannot be under the cursor.
		int index = table.getTopIndex();
		while (index < table.getItemCount()) {
			boolean visible = false;
			TableItem item = table.getItem(index);
			for (int i = 0; i < columnIDs.length; i++) {
			 	Rectangle rect = item.getBounds(i);
				if (rect.contains(pt)) {
					// The item's data is the EventStatistics element the content provider supplied
					// for that row.
					GeneralStatisticsGatherer.EventStatistics stats = (GeneralStatisticsGatherer.EventStatistics)item.getData();
					switch(columnIDs[i]) {
					case 4:	// maximum duration column
						long startcycle = stats.stats.getMaxDurationStart();
						long endcycle   = stats.stats.getMaxDurationEnd();
						return new TimeRangeSelection(editorPart.getEventProvider(),startcycle,endcycle);
					case 5:	// minimum duration column
						startcycle = stats.stats.getMinDurationStart();
						endcycle   = stats.stats.getMinDurationEnd();
						return new TimeRangeSelection(editorPart.getEventProvider(),startcycle,endcycle);
					default:
						return null;
					}
					
				} else {
					// Records whether any cell of this row overlaps the visible client area.
					if (!visible && rect.intersects(clientArea)) {
						visible = true;
					}
				}
				
			}
			// A row with no visible cell lies below the viewport, so later rows cannot be hit
			// either.
			if (!visible) {
				return null;
			}
			index += 1;
		}
		return null;
	}

	
	/**
	 * Does nothing without a paired editor. In all-elements mode both providers get null, null;
	 * otherwise both get the editor's selected elements and the active trace filter. Each viewer
	 * is refreshed after its provider changes.
	 */
	final void updateTablesWithNewContent() {
		boolean allElements = statsForAllElements.getSelection();

		if (editorPart == null) {
			return;
		}
		
		TraceEventCountStatisticContentProvider clp = (TraceEventCountStatisticContentProvider) selectedStateViewer.getContentProvider();
		if (clp != null) {
			if (allElements) {
				clp.setSelectedElements(null, null);
			} else {
				clp.setSelectedElements(editorPart.getSelectedElements(),ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(getSite().getWorkbenchWindow()).getFilter());
			}
			selectedStateViewer.refresh();
		}
		
		clp = (TraceEventCountStatisticContentProvider) selectedEventViewer.getContentProvider();
		if (clp != null) {
			if (allElements) {
				clp.setSelectedElements(null, null);
			} else {
				clp.setSelectedElements(editorPart.getSelectedElements(),ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(getSite().getWorkbenchWindow()).getFilter());
			}

			selectedEventViewer.refresh();
		}
	}
	

	
	
	/**
	 * A part that is or adapts to ITimelineEditor becomes the partner, titled "base: part title",
	 * with refresh enabled. Null clears the pairing and disables refresh. Any other part keeps the
	 * current pairing. The event provider, or null, is then pushed into both label providers and
	 * sorters, even when the pairing did not change.
	 */
	private void updatePart(IWorkbenchPart part) {
		ITimelineEditor te = null;
		
		if (part instanceof ITimelineEditor) {
			te = (ITimelineEditor) part;
		} else if (part != null) {
			te = part.getAdapter(ITimelineEditor.class);
		}
		if (te != null) {
			partnerPart = part;
			editorPart = te;
			setTitle(baseTitle + ": " + part.getTitle());
			refreshAction.setEnabled(true);
		} else if (part == null) {
			partnerPart = null;
			editorPart = null;
			setTitle(baseTitle);
			refreshAction.setEnabled(false);
		}
		
		GeneralStatisticsCountLabelProvider slp = (GeneralStatisticsCountLabelProvider) selectedStateViewer.getLabelProvider();
		TraceEventCountStatisticViewerSorter sorter = (TraceEventCountStatisticViewerSorter)selectedStateViewer.getSorter();
		// The sorter is only updated when the label provider exists.
		if (slp != null) {
			slp.setEventProvider(editorPart == null ? null : editorPart.getEventProvider());
			if (sorter != null) sorter.setEventProvider(editorPart == null ? null : editorPart.getEventProvider());
		}
		
		slp = (GeneralStatisticsCountLabelProvider) selectedEventViewer.getLabelProvider();
		sorter = (TraceEventCountStatisticViewerSorter)selectedEventViewer.getSorter();
		if (slp != null) {
			slp.setEventProvider(editorPart == null ? null : editorPart.getEventProvider());
			if (sorter != null) sorter.setEventProvider(editorPart == null ? null : editorPart.getEventProvider());
		}
	}
	
	/**
	 * Produces for example "Global mode on file T", or "Selection mode S - E on file T" with S and
	 * E converted from cycles to nanoseconds and formatted with 6 as the TimeFmt argument. It
	 * reads editorPart whenever a range is set.
	 */
	public void updateStatusLineMessage() {
		StringBuffer buffer = new StringBuffer();
		if (fCurrentStatsRange != null) {
			buffer.append("Selection mode ");
			long ns = TraceUtil.cycle2ns(fCurrentStatsRange.getStartCycle(), editorPart.getEventProvider(), true);
			buffer.append(TimeFmt.toString(ns, 6));
			buffer.append(" - ");
			ns = TraceUtil.cycle2ns(fCurrentStatsRange.getEndCycle(), editorPart.getEventProvider(), true);
			buffer.append(TimeFmt.toString(ns, 6));
			buffer.append(" ");
		} else {
			buffer.append("Global mode ");
		}
		if (fCurrentStatsFile != null) {
			buffer.append("on file ");
			buffer.append(fCurrentStatsFile);
		}
		IStatusLineManager slm = getViewSite().getActionBars().getStatusLineManager();
		slm.setMessage(buffer.toString());
	}

	/**
	 * The pull-down gets the range toggle and report actions; the toolbar gets refresh.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(globalToggleAction);
		manager.add(new Separator());
		manager.add(makeReportAction);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(refreshAction);
	}

	/**
	 * Builds the three actions; the toggle's checked state is only read by refreshAction.
	 */
	private void makeActions() {
		globalToggleAction = new Action() {
			public void run() {
			}
		};
		globalToggleAction.setChecked(false);
		globalToggleAction.setText("Use selected range");
		globalToggleAction.setToolTipText("Toggle global/selection statistics gathering");
		
		refreshAction = new Action() {
			public void run() {
				if (editorPart == null) {
					needEditorMessage();
					return;
				}
				IStatusLineManager slm = getViewSite().getActionBars().getStatusLineManager();
		        slm.setCancelEnabled(true);
				slm.setMessage("Gathering statistics");
				// Unchecked means a whole-trace gather with the range cleared; checked uses the
				// editor's selected range, falling back to its visible range.
				if (globalToggleAction.isChecked() == false ) {
					fCurrentStatsRange = null;
					statsGatherer.gatherStatistics(editorPart.getEventProvider(), slm.getProgressMonitor());
				} else {
					ITimeRangeSelection range = editorPart.getSelectedRange();
					if (range == null) {
						range = editorPart.getVisibleRange();
					}
					fCurrentStatsRange = range;
					statsGatherer.gatherStatistics(editorPart.getEventProvider(), range.getStartCycle(), range.getEndCycle(), slm.getProgressMonitor());
				}
				// Recorded before updateStatusLineMessage so the message names the file just
				// gathered.
				fCurrentStatsFile = partnerPart.getTitle();
				updateStatusLineMessage();
				// Setting the gatherer as input and then reapplying the element filter makes both
				// tables show the new statistics in the current mode.
				selectedStateViewer.setInput(statsGatherer);
		        selectedEventViewer.setInput(statsGatherer);
		        updateTablesWithNewContent();
			}
		};
		refreshAction.setText("Refresh statistics");
		refreshAction.setToolTipText("Refresh statistics");
		refreshAction.setImageDescriptor(TraceStatisticsPlugin.getDefault().getImageRegistryEx().getImageDescriptor("REFRESH"));
		
		makeReportAction = new Action() {
			public void run() {
				if (editorPart == null) {
					needEditorMessage();
					return;
				}
		        TraceStatsReportGenerator reportGen = new TraceStatsReportGenerator();
		        
		        GeneralStatisticsCountLabelProvider stateLabelProvider = (GeneralStatisticsCountLabelProvider) selectedStateViewer.getLabelProvider();
		        TraceEventCountStatisticContentProvider stateContentProvider = (TraceEventCountStatisticContentProvider) selectedStateViewer.getContentProvider();
		        GeneralStatisticsCountLabelProvider eventLabelProvider = (GeneralStatisticsCountLabelProvider) selectedEventViewer.getLabelProvider();
		        TraceEventCountStatisticContentProvider eventContentProvider = (TraceEventCountStatisticContentProvider) selectedEventViewer.getContentProvider();
		        // The formatted-time flags are saved and switched off so the CSV gets unformatted
		        // values, then restored after the try, including after a caught exception.
		        boolean sf = stateLabelProvider.getTimeDisplayFormatted();
		        boolean ef = eventLabelProvider.getTimeDisplayFormatted();
		        stateLabelProvider.setTimeDisplayFormatted(false);
		        eventLabelProvider.setTimeDisplayFormatted(false);
		        try {
			        // The first call takes the shell and returns the output path; when it returns
			        // null the events table is not written.
			        IPath outputPath = reportGen.generateReport(getSite().getShell(), stateLabelProvider.getColumnTitles(),
			        			selectedStateViewer.getInput(), stateContentProvider, stateLabelProvider);
			        if (outputPath != null) {
			        	// Writes the events table to the same path, passing true and a
			        	// NullProgressMonitor.
			        	reportGen.generateReport(outputPath.toOSString(), true, eventLabelProvider.getColumnTitles(),
			        			selectedEventViewer.getInput(), eventContentProvider, eventLabelProvider, new NullProgressMonitor());
			        }
		        } catch(Exception e) {
		        	// Any exception from either write is reported in an error dialog.
		        	MessageDialog.openError(getSite().getShell(), "Problem Saving", "A problem occured saving the report:" + e.getMessage());
		        }
		        stateLabelProvider.setTimeDisplayFormatted(sf);
		        eventLabelProvider.setTimeDisplayFormatted(ef);
			}
		};
		makeReportAction.setText("Generate a CSV report");
		makeReportAction.setToolTipText("Generate a CSV report from the content of the table");
		makeReportAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
		 		ISharedImages.IMG_OBJ_FILE));
		 }
	/**
	 * Shown by the refresh and report actions when no timeline editor is paired.
	 */
	public void needEditorMessage() {
		MessageDialog.openError(getSite().getShell(), "Missing editor selection",
			"You must have an open and selected trace editor for this option to work.");
	}

	/**
	 * Focus goes to the states table.
	 */
	public void setFocus() {
		selectedStateViewer.getControl().setFocus();
	}
	
}
