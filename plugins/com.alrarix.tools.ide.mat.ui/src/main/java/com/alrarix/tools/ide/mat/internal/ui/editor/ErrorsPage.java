/*
 * Shows a session element's error events as a list next to a backtrace view, reloading the list
 * whenever the sort order or the duplicate filter changes. loadErrors closes any previous
 * iterator, then asks the element for a count and a fresh iterator using the shared fFilter map,
 * and posts both to the error list together. Sorting rewrites fFilter and toggling the duplicate
 * filter goes through doReload, so both paths end in loadErrors. The toolbar also offers a leaks
 * dump, run as a Job, whose button is enabled only while the session is active.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.internal.ui.components.BacktraceComposite;
import com.alrarix.tools.ide.mat.internal.ui.components.ErrorComposite;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

public class ErrorsPage extends AMATPage {

	private boolean filterDuplicates = true;
	/**
	 * Holds at most one entry at a time, the current sort property mapped to an ascending or
	 * descending constant, because doSort clears it before adding.
	 */
	final HashMap fFilter = new HashMap();
	private ErrorComposite errorsComposite;

	protected TreeViewer backtraceViewer;

	int fCount;
	/**
	 * Owned by this page: it is closed before being replaced in loadErrors and closed and cleared
	 * in dispose.
	 */
	IMemoryEventIterator fIterator;
	Thread workingThread;

	private ToolItem fItemLeaks;

	public ErrorsPage(MATEditor editor) {
		super(editor, "com.alrarix.tools.ide.mat.ui.ErrorsPage", "Errors");

		// The page has no charts; the weights apply to the two sub-detail areas built by
		// createSubDetails_1 and createSubDetails_2.
		noChart();
		noChartOverview();
		setSubDetails_Weight(80, 20);
	}

	protected Composite createSubDetails_1(Composite master) {
		// Sort requests from the list are routed back to the page so they rebuild fFilter and
		// reload, and a selected event becomes the backtrace viewer's input.
		errorsComposite = new ErrorComposite(master, getMElement()
				.getSession()) {

			protected void doSort(String sortProperty, int dir) {
				ErrorsPage.this.doSort(sortProperty, dir);
			}

			protected void processSelection(IMemoryEvent memoryEvent) {
				// Relies on createSubDetails_2 having already set backtraceViewer before any row
				// can be selected.
				backtraceViewer.setInput(memoryEvent);
				backtraceViewer.expandToLevel(2);
			}

		};
		errorsComposite.setFilterDupliates(filterDuplicates);
		return errorsComposite;
	}



	protected Composite createSubDetails_2(Composite sashForm) {
		BacktraceComposite comp = new BacktraceComposite(sashForm,
				getMElement().getSession());
		backtraceViewer = comp.getViewer();
		return comp;
	}

	protected void initialize() {

	}

	protected void loadErrors() {
		Runnable thread = new Runnable() {
			public void run() {
				IMElement melement = getMElement();
				if (melement == null) {
					return;
				}
				// A close failure is ignored so that a reload still goes ahead with a new
				// iterator.
				if (fIterator != null) {
					try {
						fIterator.close();
					} catch (DataCollectionException e) {
						// ignore
					}
				}
				// Count and iterator are both taken from the same fFilter, so the list receives a
				// total that matches its rows.
				fCount = melement.getErrorEventsCount(fFilter);
				fIterator = melement.getErrorEvents(fFilter);
				postSyncRunnable(new Runnable() {
					public void run() {
						errorsComposite.setInput(fIterator, fCount);
					}
				});
			}

		};
		scheduleUpdate(thread, "Loading errors");
	}

	protected void doReload() {
		super.doReload();
		loadErrors();
	}

	protected void initOverviewChart(ChartPlotter chartOverview) {

	}

	protected void initChartPlotter(ChartPlotter chart) {

	}

	public void dispose() {
		try {
			if (fIterator != null) {
				fIterator.close();
				fIterator = null;
			}
		} catch (DataCollectionException e) {
			// ignore
		}
		// The iterator is closed and cleared before the superclass tears down the page.
		super.dispose();
	}

	protected void doSort(final String sortProperty, final int dir) {
		fFilter.clear();
		// Only 1 means ascending; any other value sorts descending, e.g. doSort("size", -1) leaves
		// fFilter as {size: SORTING_DESC}.
		if (dir == 1) {
			fFilter.put(sortProperty, IDataCollector.SORTING_ASC);
		} else {
			fFilter.put(sortProperty, IDataCollector.SORTING_DESC);
		}

		loadErrors();
	}

	protected void createToolBarMenu(Composite container) {
		super.createToolBarMenu(container);
		ToolItem item = new ToolItem(getToolBar(), SWT.CHECK);
		item.setToolTipText("Filter duplicate errors (same error type with the same allocation pointer)");
		item.setSelection(true);
		item.setImage(UtilsUIPlugin.getDefault().getImage(
				"icons/clcl16/filter.gif"));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean checked = item.getSelection();
				enableFiler(checked);
			}
		});
		item.setSelection(filterDuplicates);

		fItemLeaks = new ToolItem(getToolBar(), SWT.PUSH);
		fItemLeaks.setToolTipText("Collect Memory Leaks");
		fItemLeaks.setSelection(true);
		fItemLeaks
				.setImage(MATUIPlugin.getDefault().getImage("icons/check_leaks.gif"));
		fItemLeaks.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				Job job = new Job("Dump leaks") {
					protected IStatus run(IProgressMonitor monitor) {
						try {
							// A DataCollectionException anywhere in the session, collection and
							// controls chain becomes an ERROR status for the job instead of being
							// thrown.
							IMSession session = getMElement().getSession();
							IDataCollection dataCollection = session
									.getDataCollection();
							IDataCollectionControls controls = dataCollection
									.getDataCollectionControls();
							controls.dumpLeaks();
						} catch (DataCollectionException e) {
							return new Status(IStatus.ERROR,
									"com.alrarix.tools.ide.mat.ui", e.getMessage(), e);
						}
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}			
		});
	}

	public void setDataComplete(boolean dc) {
		super.setDataComplete(dc);
		// The session state is read on the calling thread, and syncExec then waits until the
		// display thread has updated the button.
		final boolean active = getMElement().getSession().isActive();
		getPage().getDisplay().syncExec(new Runnable() {
			public void run() {
				fItemLeaks.setEnabled(active);
			}
		});
	}

	protected void enableFiler(boolean checked) {
		this.filterDuplicates = checked;
		errorsComposite.setFilterDupliates(this.filterDuplicates);
		// Reloading is needed because the composite's new filter setting only takes effect on the
		// rows it receives next.
		doReload();
	}

	protected IMemoryEventIterator getBaseEventsIterator(Map filter) {
		return getMElement().getErrorEvents(filter);
	}
	
}
