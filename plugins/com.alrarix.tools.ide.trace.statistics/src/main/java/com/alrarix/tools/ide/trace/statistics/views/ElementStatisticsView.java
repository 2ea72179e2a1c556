/*
 * Builds an Eclipse view that shows statistics per event owner, in a sortable tree table, for one
 * timeline trace editor at a time. createPartControl builds the viewer and actions, then registers
 * page listeners and binds to the active or first open timeline editor through updatePart.
 * updatePart keeps two fields in step: partnerPart (the workbench part) and editorPart (its
 * timeline interface). The refresh action fills the shared statistics gatherer for the whole trace
 * or for a time range, hands it to the label provider and sets the event provider as viewer input.
 * Header clicks and the column dialog reshape the table through the same label provider and
 * sorter.
 */
package com.alrarix.tools.ide.trace.statistics.views;

import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.SWTSync;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.trace.statistics.ElementStatisticsLabelProvider;
import com.alrarix.tools.ide.trace.statistics.GeneralStatisticsGatherer;
import com.alrarix.tools.ide.trace.statistics.TraceStatisticsPlugin;
import com.alrarix.tools.ide.trace.statistics.TraceStatsReportGenerator;
import com.alrarix.tools.utils.TimeFmt;
import com.alrarix.tools.utils.ui.images.ImageRegistryEx;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.part.ViewPart;

/**
 * Page selection listener whose table follows the bound timeline editor rather than the workbench
 * selection.
 */
public class ElementStatisticsView extends ViewPart implements ISelectionListener {
	/**
	 * View title captured before any editor is bound, so it can serve as the prefix for "base:
	 * editor title".
	 */
	private String					baseTitle;
	/**
	 * Timeline interface of the bound editor, or null when none is bound; the refresh and report
	 * actions refuse to run while it is null.
	 */
	ITimelineEditor					editorPart;
	/**
	 * The part itself, which can differ from editorPart when the timeline interface came from
	 * getAdapter; its title names the statistics file, and close events are matched against it.
	 */
	IWorkbenchPart					partnerPart;
	private IPartListener			partListener;
	TreeViewer					elementViewer;
	private Action					refreshAction;
	private Action					makeReportAction;
	Action							flattenNameAction;
	Action							globalToggleAction;
	private Action					configureTableContentsAction;

	/**
	 * Selection changed listener.
	 */

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part != null && part.equals(editorPart)) {
		}
	}

	/**
	 * Single gatherer reused by every refresh and handed to the label provider, so each refresh
	 * overwrites the previous results.
	 */
	GeneralStatisticsGatherer		statsGatherer		= new GeneralStatisticsGatherer();
	/**
	 * Title of the part the last refresh ran on; null until the first refresh.
	 */
	String							fCurrentStatsFile;
	/**
	 * Range used by the last refresh, where null means the whole trace was gathered (global mode).
	 */
	ITimeRangeSelection				fCurrentStatsRange;

	public void createPartControl(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		top.setLayout(new GridLayout(1, false));
		{
			Group group = new Group(top, SWT.NONE);
			group.setText("Event Owners");
			group.setLayout(new FillLayout());
			group.setLayoutData(new GridData(GridData.FILL_BOTH));
			createElementTable(group);
		}
		makeActions();
		contributeToActionBars();

		// Read before updatePart appends an editor name, otherwise the base would already carry a
		// suffix.
		baseTitle = this.getTitle();

		// Activation of any part goes through updatePart, but a part with no timeline interface
		// leaves the current binding as it is, because updatePart clears only on null.
		partListener = new IPartListener() {
			public void partActivated(final IWorkbenchPart part) {
				SWTSync.run(getViewSite().getShell(), new Runnable() {
					public void run() {
						updatePart(part);
					}
				});
			}

			public void partBroughtToTop(IWorkbenchPart part) {
			}

			// Only closing the bound partner unbinds the view; other closed parts are ignored.
			public void partClosed(IWorkbenchPart part) {
				if (partnerPart != null && partnerPart.equals(part)) {
					SWTSync.run(getViewSite().getShell(), new Runnable() {
						public void run() {
							updatePart(null);
						}
					});
					return;
				}
			}

			public void partDeactivated(IWorkbenchPart part) {
			}

			public void partOpened(IWorkbenchPart part) {
			}
		};

		getViewSite().getPage().addPartListener(partListener);
		getViewSite().getPage().addSelectionListener(this);

		// Resets title, input source and refresh enablement before searching, so the view starts
		// unbound if no timeline editor is found; it must follow makeActions because updatePart
		// uses refreshAction.
		updatePart(null);
		findTimelineEditor();
	}

	/**
	 * Tries the active editor first, directly or through its adapter, then the first editor
	 * reference whose editor is already instantiated (getEditor(false) does not restore editors);
	 * if nothing matches, the view stays unbound.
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
			if (editors[i].getEditor(false) instanceof ITimelineEditor || (editors[i].getEditor(false) != null && editors[i].getEditor(false).getAdapter(ITimelineEditor.class) != null)) {
				updatePart(editors[i].getEditor(false));
				return;
			}
		}
	}

	public void dispose() {
		// Unregisters both page listeners added in createPartControl so the closed view gets no
		// more callbacks.
		getViewSite().getPage().removePartListener(partListener);
		getViewSite().getPage().removeSelectionListener(this);
		super.dispose();
	}

	/**
	 * Create a viewer to hold the statistic table.
	 */
	public void createElementTable(Composite parent) {
		final TreeViewer tableViewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		Tree table = tableViewer.getTree();
		TableLayout tableLayout = new TableLayout();

		final ElementStatisticsLabelProvider lp = new ElementStatisticsLabelProvider(ElementStatisticsLabelProvider.getDefaultStatistics(), 4);
		final ElementContentProvider cp = new ElementContentProvider(0);

		String[] tableHeaders = lp.getAllColumnTitles();
		final TreeColumn[] columns = new TreeColumn[tableHeaders.length];

		for (int i = 0; i < tableHeaders.length; i++) {
			// Column weight is title length, doubled for the first column: a four-character first
			// title weighs 8 against 5 for a five-character title elsewhere.
			tableLayout.addColumnData(new ColumnWeightData((i == 0 ? 2 : 1) * tableHeaders[i].length()));
			columns[i] = new TreeColumn(table, SWT.NONE);
			columns[i].setText(tableHeaders[i]);
			// The listener reads the elementViewer field, which is assigned at the end of this
			// method; clicks only arrive later, so the field is set by then.
			columns[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					setStatsSorter(elementViewer, columns, ev.getSource());
				}
			});
		}
		table.setLayout(tableLayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		ElementStatisticsLabelProvider.ElementStatisticsViewerSorter sorter = new ElementStatisticsLabelProvider.ElementStatisticsViewerSorter(lp);
		// Initial sort is on column 1, reversed.
		sorter.setSortIndex(1);
		sorter.setReversed(true);
		tableViewer.setContentProvider(cp);
		tableViewer.setLabelProvider(lp);
		tableViewer.setSorter(sorter);
		// The workspace is a placeholder input until a refresh switches the input to the editor's
		// event provider.
		tableViewer.setInput(ResourcesPlugin.getWorkspace());
		elementViewer = tableViewer;
	}

	/**
	 * Rebuilds every column from the label provider's current titles after the column set changes,
	 * using the same weighting and header listeners as createElementTable.
	 */
	private void updateTableColumns() {
		Tree table = elementViewer.getTree();
		ElementStatisticsLabelProvider lp = (ElementStatisticsLabelProvider) elementViewer.getLabelProvider();

		TreeColumn[] oldColumns = table.getColumns();

		// Disposes from the last column down, so each column being disposed is always the last one
		// still in the tree.
		for (int i = oldColumns.length - 1; i >= 0; i--) {
			oldColumns[i].dispose();
		}

		TableLayout tableLayout = new TableLayout();
		String[] tableHeaders = lp.getAllColumnTitles();
		final TreeColumn[] columns = new TreeColumn[tableHeaders.length];

		for (int i = 0; i < tableHeaders.length; i++) {
			tableLayout.addColumnData(new ColumnWeightData((i == 0 ? 2 : 1) * tableHeaders[i].length()));
			columns[i] = new TreeColumn(table, SWT.NONE);
			columns[i].setText(tableHeaders[i]);
			columns[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					setStatsSorter(elementViewer, columns, ev.getSource());
				}
			});
		}
		table.setLayout(tableLayout);
		ElementStatisticsLabelProvider.ElementStatisticsViewerSorter sorter = (ElementStatisticsLabelProvider.ElementStatisticsViewerSorter) elementViewer.getSorter();
		// Keeps the sort index valid for the new columns: an index of 5 with only 3 columns left
		// falls back to column 0, ascending.
		if (sorter != null && sorter.getSortIndex() >= columns.length) {
			sorter.setSortIndex(0);
			sorter.setReversed(false);
		}

		table.layout();
		table.redraw();
		elementViewer.refresh();
	}

	/**
	 * This is called when a sort column is selected: sets up the appropriate
	 * sorter for the column.
	 */
	/* package */final void setStatsSorter(StructuredViewer viewer, TreeColumn[] columns, Object source) {
		// Finds which column fired the event by scanning the array; a source not in the array ends
		// the method without changing the sort.
		int index = 0;
		while (index < columns.length && !columns[index].equals(source)) {
			index++;
		}
		if (index >= columns.length)
			return;

		ImageRegistryEx registry = TraceStatisticsPlugin.getDefault().getImageRegistryEx();
		ElementStatisticsLabelProvider.ElementStatisticsViewerSorter sorter = (ElementStatisticsLabelProvider.ElementStatisticsViewerSorter) viewer.getSorter();
		if (sorter == null) {
			return;
		}
		// Clicking the current sort column flips its direction (up arrow when reversed, down arrow
		// otherwise). Another column moves the arrow there and starts ascending.
		if (index == sorter.getSortIndex()) {
			sorter.setReversed(!sorter.getReversed());
			if (sorter.getReversed()) {
				columns[index].setImage(registry.get("COLUMN_UP_ARROW"));
			} else {
				columns[index].setImage(registry.get("COLUMN_DOWN_ARROW"));
			}
			viewer.refresh();
		} else {
			// Clears the arrow on the previous sort column; this index must be in range, which
			// updateTableColumns ensures after columns change.
			columns[sorter.getSortIndex()].setImage(null);

			sorter.setReversed(false);
			sorter.setSortIndex(index);
			columns[index].setImage(registry.get("COLUMN_DOWN_ARROW"));
			viewer.refresh();
		}
	}

	/**
	 * Refreshes only when an editor is bound, since the table content comes from its event
	 * provider.
	 */
	final void updateTablesWithNewContent() {
		if (editorPart == null) {
			return;
		}
		elementViewer.refresh();
	}

	/**
	 * Binds to a part that is a timeline editor or adapts to one, and unbinds on null. A non-null
	 * part without the interface keeps the previous binding. In every case the label provider
	 * receives the event provider of whatever editor is bound afterwards.
	 */
	private void updatePart(IWorkbenchPart part) {
		ITimelineEditor te = null;
		if (part instanceof ITimelineEditor) {
			te = (ITimelineEditor) part;
		} else {
			if (part != null)
				te = part.getAdapter(ITimelineEditor.class);
		}
		if (te != null) {
			partnerPart = part;
			editorPart = te;
			setTitle(baseTitle + ": " + part.getTitle());
			refreshAction.setEnabled(true);
		} else {
			if (part == null) {
				partnerPart = null;
				editorPart = null;
				setTitle(baseTitle);
				refreshAction.setEnabled(false);
			}
		}
		ElementStatisticsLabelProvider eslp = (ElementStatisticsLabelProvider) elementViewer.getLabelProvider();
		if (eslp != null) {
			eslp.setEventProvider(editorPart == null ? null : editorPart.getEventProvider());
		}
	}

	/**
	 * Shows the mode of the last refresh on the status line, e.g. "Global mode on file trace1"; in
	 * selection mode editorPart must be bound to convert the cycles.
	 */
	public void updateStatusLineMessage() {
		StringBuffer buffer = new StringBuffer();
		// A non-null range means selection mode, with start and end cycles converted to ns for
		// TimeFmt. Otherwise global mode is reported.
		if (fCurrentStatsRange != null) {
			buffer.append("Selection mode ");
			long val;
			val = TraceUtil.cycle2ns(fCurrentStatsRange.getStartCycle(), editorPart.getEventProvider(), true);
			buffer.append(TimeFmt.toString(val, 6));
			buffer.append(" - ");
			val = TraceUtil.cycle2ns(fCurrentStatsRange.getEndCycle(), editorPart.getEventProvider(), true);
			buffer.append(TimeFmt.toString(val, 6));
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

	private void contributeToActionBars() {
		// Menu holds the options and report; the toolbar holds only refresh.
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(globalToggleAction);
		manager.add(flattenNameAction);
		manager.add(configureTableContentsAction);

		manager.add(new Separator());
		manager.add(makeReportAction);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(refreshAction);
	}

	private void makeActions() {
		globalToggleAction = new Action() {
			public void run() {
			}
		};
		// Only its checked state matters: refresh reads it to choose between whole-trace and range
		// gathering.
		globalToggleAction.setChecked(false);
		globalToggleAction.setText("Use selected range");
		globalToggleAction.setToolTipText("Toggle global/selection statistics gathering");

		/*
		 * When the user hits refresh we recompute the statistics.
		 */
		refreshAction = new Action() {
			// Gathers statistics, records the file and range for the status line, hands the
			// gatherer to the label provider, then makes the event provider the viewer input and
			// refreshes.
			public void run() {
				if (editorPart == null) {
					needEditorMessage();
					return;
				}
				IStatusLineManager slm = getViewSite().getActionBars().getStatusLineManager();
				slm.setCancelEnabled(true);
				slm.setMessage("Gathering statistics");

				if (globalToggleAction.isChecked() == false) {
					fCurrentStatsRange = null;
					statsGatherer.gatherStatistics(editorPart.getEventProvider(), slm.getProgressMonitor());
				} else {
					ITimeRangeSelection range = editorPart.getSelectedRange();
					// With no selected range, the range currently visible in the editor is
					// gathered instead.
					if (range == null) {
						range = editorPart.getVisibleRange();
					}
					fCurrentStatsRange = range;
					statsGatherer.gatherStatistics(editorPart.getEventProvider(), range.getStartCycle(), range.getEndCycle(), slm.getProgressMonitor());
				}
				fCurrentStatsFile = partnerPart.getTitle();
				updateStatusLineMessage();
				((ElementStatisticsLabelProvider) elementViewer.getLabelProvider()).setStatisticsGatherer(statsGatherer);
				elementViewer.setInput(editorPart.getEventProvider());
				updateTablesWithNewContent();
			}
		};
		refreshAction.setText("Refresh statistics");
		refreshAction.setToolTipText("Refresh statistics");
		refreshAction.setImageDescriptor(TraceStatisticsPlugin.getDefault().getImageRegistryEx().getImageDescriptor("REFRESH"));

		configureTableContentsAction = new Action() {
			public void run() {
				makeConditionSelection();
			}
		};
		configureTableContentsAction.setText("Configure Table");
		configureTableContentsAction.setToolTipText("Configure table contents");
		configureTableContentsAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));

		flattenNameAction = new Action() {
			// Checking sets the content provider flags to exactly 2 and switches labels to flat
			// names; unchecking clears only bit 2 and restores tree names.
			public void run() {
				ElementContentProvider contentProvider = (ElementContentProvider) elementViewer.getContentProvider();
				ElementStatisticsLabelProvider labelProvider = (ElementStatisticsLabelProvider) elementViewer.getLabelProvider();
				if (flattenNameAction.isChecked()) {
					contentProvider.setFlags(2);
					labelProvider.setFlatElementNameDisplay(true);
				} else {
					contentProvider.setFlags(contentProvider.getFlags() & ~2);
					labelProvider.setFlatElementNameDisplay(false);
				}
				elementViewer.refresh();
			}
		};
		flattenNameAction.setText("Flatten event owners");
		flattenNameAction.setToolTipText("Flatten event owner tree display");
		flattenNameAction.setChecked(false);

		makeReportAction = new Action() {
			// Turns formatted time display off while the CSV is generated, so the report gets
			// unformatted values, and restores the previous setting afterwards; a caught exception
			// only shows an error dialog before the restore.
			public void run() {
				if (editorPart == null) {
					needEditorMessage();
					return;
				}
				TraceStatsReportGenerator reportGen = new TraceStatsReportGenerator();

				ElementStatisticsLabelProvider labelProvider = (ElementStatisticsLabelProvider) elementViewer.getLabelProvider();
				ElementContentProvider contentProvider = (ElementContentProvider) elementViewer.getContentProvider();
				boolean f = labelProvider.getTimeDisplayFormatted();
				labelProvider.setTimeDisplayFormatted(false);
				try {
					reportGen.generateReport(getSite().getShell(), labelProvider.getAllColumnTitles(), elementViewer.getInput(), contentProvider, labelProvider);
				} catch (Exception e) {
					MessageDialog.openError(getSite().getShell(), "Problem Saving", "A problem occured saving the report:" + e.getMessage());
				}
				labelProvider.setTimeDisplayFormatted(f);
			}
		};
		makeReportAction.setText("Generate a CSV report");
		makeReportAction.setToolTipText("Generate a CSV report from the content of the table");
		makeReportAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE));
	}

	/**
	 * Shared by refresh and report when no timeline editor is bound.
	 */
	public void needEditorMessage() {
		MessageDialog.openError(getSite().getShell(), "Missing editor selection", "You must have an open and selected trace editor for this option to work.");
	}

	// Pass the focus request to the viewer's control.
	public void setFocus() {
		elementViewer.getControl().setFocus();
	}

	/**
	 * Lets the user pick which editable statistic columns appear. Picked entries are mapped back
	 * to their positions in the entry array by identity, in dialog result order; picking entries 0
	 * and 3 gives [0, 3], and the columns are then rebuilt.
	 */
	protected void makeConditionSelection() {
		ILabelProvider labelProvider = new LabelProvider() {
			// Items that are not column entries are shown with an empty label.
			public String getText(Object object) {
				ElementStatisticsLabelProvider.ElementStatisticColumnItem item;
				try {
					item = (ElementStatisticsLabelProvider.ElementStatisticColumnItem) object;
				} catch (Exception e) {
					return "";
				}
				return item.columnName;
			}
		};
		final ElementStatisticsLabelProvider statLabelProvider = (ElementStatisticsLabelProvider) elementViewer.getLabelProvider();
		statLabelProvider.getEditableColumnTitles();
		final ElementStatisticsLabelProvider.ElementStatisticColumnItem[] columns = statLabelProvider.getEditableColumnEntries();
		ArrayContentProvider contentProvider = new ArrayContentProvider() {
			public Object[] getElements(Object inputElement) {
				return columns;
			}
		};
		// The label provider is passed as dialog input, but the content provider ignores its input
		// and always returns the column entries.
		ListSelectionDialog dialog = new ListSelectionDialog(getViewSite().getShell(), statLabelProvider, contentProvider, labelProvider, "Select states");
		dialog.setBlockOnOpen(true);
		int ret = dialog.open();
		// Cancelling leaves the current columns unchanged.
		if (ret == ListSelectionDialog.CANCEL)
			return;
		Object[] returnedObjects = dialog.getResult();
		int[] newIndicies = new int[returnedObjects.length];
		for (int i = 0; i < returnedObjects.length; i++) {
			for (int c = 0; c < columns.length; c++) {
				if (returnedObjects[i] == columns[c]) {
					newIndicies[i] = c;
					break;
				}
			}
		}
		statLabelProvider.setColumnEntries(newIndicies);
		updateTableColumns();
	}
}
