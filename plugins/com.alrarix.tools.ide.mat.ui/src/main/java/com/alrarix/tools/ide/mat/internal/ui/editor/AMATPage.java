package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.internal.ui.launch.AbstractOptionsBlock;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.ide.mat.ui.SpinnerImpl;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Represents a page in the editor.
 *
 */
public abstract class AMATPage extends AbstractOptionsBlock {

	// milliseconds (1 second)
	static int PROGRESS_APPEAR_TIMEOUT = 1000;
	
	private String fID;
	private String fTitle;
	private IMElement fMElement;  
	private boolean fIsDisposed = false;
	
	private SashForm fSashPage;
	
	private SashForm fDetailsSash; 
	private Composite fSubDetailsComposite;
	private SashForm fSubDetailsSash;
	
	// MAT progress bar
	private ProgressBar fProgressBar;
	
	private Composite fDetails;	
	private Composite fOverviewComposite;
	private Composite fSubDetails_1;
	private int fSubDetails_1_Weight = 60; //60%
	private boolean fNoSubDetails_1 = false;
	
	private Composite fSubDetails_2;
	private int fSubDetails_2_Weight = 40; //40%
	private boolean fNoSubDetails_2 = false;

	private ChartPlotter fChartPlotter;
	private ChartPlotter fChartOverview;

	private int fIndex = -1;	// page index
	
	/**
	 * Spinner for time control with a label providing the total events.
	 */
	protected Composite fSpinnerComposite;

	private boolean fRefreshButton = true;
	
	/**
	 * Number of items to compute per overview page.
	 */
	private long fPointsPerPage;
	
	/**
	 * Total number of items available in the overview chart.
	 */
	private long fTotalPoints;
	
	/**
	 * Widget displaying the number of points per page.
	 */
	private Text fPointsPerPageText;
	
	/**
	 * Widget displaying the total number of points.
	 */	
	private Label fTotalPointsText;
	
	/**
	 * Widget display the total number of pages
	 */
	private Label fTotalPagesText;
	
	/**
	 * Widget for the page navigation.
	 */
	private SpinnerImpl fSpinner;
	protected MATEditor fEditor;
	private MemoryEventComparator fComparator;
	
	private boolean fNoChart = false;
	private boolean fNoChartOverview = false;
	private boolean fNoChartOverviewZoomMenu = false;
	private int fDetailsWeight = 80;
	private int fOverviewWeigth = 20;
	private ToolBar fToolBar;
	protected static String HEX_PREFIX = "0x"; //$NON-NLS-1$
	protected static final String EMPTY = new String();
	private Cursor fCursorWait;
	
	/**
	 * Progress bar owner. 
	 */
	private Composite progressParent;
	
	/**
	 * Used internally by any class extending {@link MATLoadingJob}. This flag
	 * is used when trying to decide whether or not it's a good idea to show the
	 * progress bar.
	 */
	private boolean progressJobDone = true;

	private boolean dataComplete = false;

	private ILock pageLock = Job.getJobManager().newLock();
	
    // scroll lock if we want no auto refresh
    private boolean scrollLock = false;
	
	public AMATPage(MATEditor editor, String id, String title) {
		fEditor = editor;
		fID = id;
		fTitle = title;
	}
	
	class MATLoadingJob extends Job {

		public MATLoadingJob(String name) {
			super(name);
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {
		    // The monitor is split 10/70/20 between preRunInUI, loadData and postRunInUI, matching
		    // the 100 units begun here.
		    monitor.beginTask(getName(), 100);
		    
		    try {
		        // Held for the whole load, so loading jobs of one page run one after another. The
		        // outer finally releases it on every path, including cancel and a throwing
		        // loadData.
		        pageLock.acquire();
		        
		        // Cleared before asyncShowProgress so that the delayed check finds the job still
		        // running. The inner finally sets it back however the load ends.
		        setProgressJobDone(false);
		
		        asyncShowProgress();
		        
        		try {
        		    getDisplay().syncExec(new Runnable() {
        		        public void run() {
        		            preRunInUI(new SubProgressMonitor(monitor, 10));
        		        }
        		    });
        		    
        		    // Returning here skips loadData and postRunInUI. The finally blocks still mark
        		    // the job done, hide the bar and release the lock.
        		    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
		            
		            try {
		                loadData(new SubProgressMonitor(monitor, 70));
		            } catch (Throwable t) {
		                // On a cancel the error is dropped and CANCEL_STATUS is returned.
		                // Otherwise postRunInUI still runs before the error is rethrown, so
		                // subclasses can undo what preRunInUI set up.
		                if (monitor.isCanceled()) {
		                    return Status.CANCEL_STATUS;
		                }
		                getDisplay().syncExec(new Runnable() {
		                    public void run() {
		                        postRunInUI(new SubProgressMonitor(monitor, 20));
		                    }
		                });

                        throw t;
                    }
        		    
        		    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
        		    
                    getDisplay().syncExec(new Runnable() {
                        public void run() {
                            postRunInUI(new SubProgressMonitor(monitor, 20));
                        }
                    });
        		} finally {
        		    setProgressJobDone(true);
        		    
        		    // regardless
                    asyncHideProgress();
        		}
		    } finally {
		        pageLock.release();
		        monitor.done();
		    }
			
			return Status.OK_STATUS;
		}

		/**
		 * Default predicate to check whether this job should proceed. By
		 * default, the job will run if the page still exists within the editor.
		 * Subclasses can override this method to add other conditions.
		 * 
		 * @return {@code true} if this job should run to completion; it returns
		 *         {@code false} if the job should cancel asap.
		 */
		@Override
		public boolean shouldRun() {
			// getPage() is only set by createContents, so jobs must be scheduled after the page
			// controls exist. The null check covers a page whose element was never set, since
			// setMElement rejects null.
			return !getPage().isDisposed() && getMElement() != null;
		}
		
		/**
		 * To override instead of {@link #run(IProgressMonitor)}. This method is
		 * called by the running job. Do not attempt modify the UI directly from
		 * this method; use the other methods provided by this class.
		 *  
		 * @param monitor
		 * 			progress monitor
		 */
		protected void loadData(IProgressMonitor monitor) {
		}
		
		/**
		 * This method will be executed within the UI thread before the
		 * {@link #loadData(IProgressMonitor)} method is called. This is a good
		 * place to update the UI (visual cues that the loading is taking place,
		 * etc.)
		 */
		protected void preRunInUI(IProgressMonitor monitor) {
		}

		/**
		 * This method will be executed within the UI thread after the
		 * {@link #loadData(IProgressMonitor)} method has returned or thrown an
		 * exception.
		 */
		protected void postRunInUI(IProgressMonitor monitor) {
		}
	}
	
	class MATOverviewLoadingJob extends MATLoadingJob {

        protected double[] storedSelection;

        public MATOverviewLoadingJob(String name) {
            super(name);
        }

        /**
		 * This predicate ensures that the overview chart is still valid.
		 * 
		 * @see com.alrarix.tools.ide.mat.internal.ui.editor.AMATPage.MATLoadingJob#shouldRun()
		 */
		@Override
		public boolean shouldRun() {
			// confirm that the overview chart exists
		    return getChartOverview() != null && super.shouldRun();
		}

		@Override
		protected void preRunInUI(IProgressMonitor monitor) {
			ChartPlotter chartOverview = getChartOverview();
			// Show the busy cursor and clear the selection.
			setBusyCursor(chartOverview, true);
			// Save the current selection, we want to restore it after the overview chart is updated
			storedSelection = chartOverview.getSelection();
			chartOverview.clearSelections();
			chartOverview.clearZoom();
			
			long pointsPerPage = getChartOverviewPointsPerPage();
			// A page size of 0 means none has been set yet. It is derived from the chart width
			// before loadData runs.
			if(pointsPerPage == 0) {
				// compute the points per page from the current drawing area.
				computePointsPerPage(chartOverview);
			}
		}
		
		@Override
		protected void postRunInUI(IProgressMonitor monitor) {
			updateChartBottom();
		    restoreSelection();
		    getChartOverview().asyncRefresh();
			setBusyCursor(getChartOverview(), false);
		}
		
        protected void restoreSelection() {
            // Only a four-value selection is restored. A missing selection, or one of any other
            // length, leaves the chart unselected.
            if (storedSelection != null && storedSelection.length == 4) {
		        getChartOverview().setSelection(storedSelection[0],
		                                        storedSelection[1],
		                                        storedSelection[2],
		                                        storedSelection[3]);
		    }
        }
	}

//	 only 1 running instance
	protected int scheduled = 0;
	
	// offset
    protected long fOffset;
	
    protected void scheduleUpdate(final Runnable run, final String label) {
    	
        synchronized (this) {
            // At most one update thread runs at a time. A call made while one is running is
            // dropped, not queued.
            if (scheduled >= 1) {
                return;
            }
            
            scheduled++;

            new Thread(label) {
                @Override
				public void run() {

                    try {
                        setProgressJobDone(false);

                        // show progress bar if it's taking a long time
                        asyncShowProgress();
                        
                        try {
                            // run
                            run.run();
                        } finally {
                            // done                                
                            setProgressJobDone(true);
                            
                            // hide progress bar
                            asyncHideProgress();
                        }
                    } finally {
                        // The counter is decremented in finally, so a runnable that throws does
                        // not block later updates.
                        synchronized (AMATPage.this) {
                            scheduled--;
                        }
                        
                    }
                }
            }.start();
            
            
        }
    }
	
	/**
	 * Get the page ID
	 * @return the page ID
	 */
	public String getID() {
		return this.fID;
	}
	
	/**
	 * Set the page index
	 * @param i
	 */
	protected void setPageIndex(int i) {
		this.fIndex = i;
	}
	
	/**
	 * Get the tab name (title)
	 */
	public String getTitle() {
		return this.fTitle;
	}
	
	/**
	 * Set the melement for this page
	 * @param melement the melement
	 */
	public void setMElement(IMElement melement) {
		// Null is rejected, so once an element is set it can never be cleared.
		if(melement == null) {
			throw new NullPointerException();
		}
		this.fMElement = melement;
	}
	
	/**
	 *  Get the specific page editor.
	 */
	public MATEditor getMATEditor() {
		return this.fEditor;
	}
	
	/**
	 * Returns the index of this page.
	 */
	public int getPageIndex() {
		return this.fIndex;
	}
	
	/**
	 * Get the page on which to layout controls
	 * @return the page it represents a tab in the MATEditor
	 */
	protected SashForm getPage() {
		return fSashPage;
	}
	
	/**
	 * Returns the parent melement
	 * @return the melement
	 */
	protected IMElement getMElement() {
		return fMElement;
	}

	/**
	 * Set the page layout
	 * @param page the tab page
	 */
	protected void setPageLayout(Composite page) {
		// set the grid layout
		GridLayout gridLayout = new GridLayout(1, false);
		// set the page layout
		page.setLayout(gridLayout);
	}
	
	/**
	 *  Set local layout weights
	 */
	protected void setSubDetails_Weight(int details_1Weight, int details_2Weight) {
		fSubDetails_1_Weight = details_1Weight;
		fSubDetails_2_Weight = details_2Weight;
	}
	
	/**
	 *  Set weight between Details Composite and Overview Composite 
	 */
	protected void setDetailsAndOverviewWeight(int detailsWeight, int overviewWeight) {
		fDetailsWeight = detailsWeight;
		fOverviewWeigth = overviewWeight;
	}

	protected void noChart() {
		this.fNoChart = true;
	}
	
	protected void noChartOverview() {
		this.fNoChartOverview = true;
	}	
	
	protected void noChartOverviewZoomMenu() {
		this.fNoChartOverviewZoomMenu = true;
	}
	
	protected void noSubDetails_1() {
		fNoSubDetails_1 = true;
	}
	
	protected void noSubDetails_2() {
		fNoSubDetails_2 = true;
	}
	
	/**
	 * Set the reload button
	 * @param enable
	 */
	protected void setRefreshButton(boolean enable) {
		this.fRefreshButton = enable;
	}
	/**
	 * Returns the detail chart associated with this page.
	 * @return chart detail
	 */
	protected ChartPlotter getChartDetail() {
		return fChartPlotter;
	}
	
	/**
	 * Returns the sub-composite detail #1 associated to this page.
	 * @return sub detail 1 composite
	 */
	protected Composite getSubDetails_1() {
		return fSubDetails_1;
	}

	/**
     * Returns the sub-composite detail #2 associated to this page.
     * @return sub detail 2 composite
     */
	protected Composite getSubDetails_2() {
		return fSubDetails_2;
	}
	
	protected MemoryEventComparator getMemoryEventComparator() {
		if(fComparator == null ) {
			fComparator = new MemoryEventComparator();	
		}
		return fComparator;
	}

	/**
	 * Returns the tool bar
	 * @return toolbar
	 */
	protected ToolBar getToolBar() {
		return fToolBar;
	}


	protected Text getPointsPerPageText() {
	    return fPointsPerPageText;
	}

	protected SpinnerImpl getSpinner() {
	    return fSpinner;
	}
		
	protected ChartPlotter getChartOverview() {
		return fChartOverview;
	}
	
	/**
	 * Unlike hideProgressBar, there is no null or dispose check here, so createContents must have
	 * run.
	 */
	protected void showProgressBar() {
	    GridData data = ((GridData)fProgressBar.getLayoutData());
        data.exclude = false;
        fProgressBar.setVisible(true);
        progressParent.layout(false);
	}
	
	protected void hideProgressBar() {
	    if (fProgressBar == null || fProgressBar.isDisposed()) {
	        return;
	    }
	    
		GridData data = ((GridData)fProgressBar.getLayoutData());
		data.exclude = true;
	    fProgressBar.setVisible(false);
        progressParent.layout(false);
	}
	
	/**
	 * Show the spinner in the overview section.
	 */
	protected void showSpinner() {
		GridData data = ((GridData)fSpinnerComposite.getLayoutData());
	    data.exclude = false;
	    
	    fSpinnerComposite.setVisible(true);
	    fOverviewComposite.layout(false);
	}
	
	/**
	 * Hide the spinner in the overview section.
	 */
	protected void hideSpinner() {
		GridData data = ((GridData)fSpinnerComposite.getLayoutData());
		data.exclude = true;
	    fSpinnerComposite.setVisible(false);
	    fOverviewComposite.layout(false);
	}
	
	/**
	 * Initialize overview chart
	 * @param chartOverview the overview chart
	 */
	protected abstract void initOverviewChart(ChartPlotter chartOverview);

	/**
	 * Initialize chart plotter
	 * @param chartPlotter the detail chart
	 */
	protected abstract void initChartPlotter(ChartPlotter chartPlotter);

	/**
	 * Initialize the parts
	 */
	protected abstract void initialize();
	
	protected void reload() {
		// Background reloads only touch the visible tab. The scroll lock and completed data also
		// stop them.
		if(!getMATEditor().isActive(this)) {
			// ignore not active tab
			return;
		}
	
		if(scrollLock) {
			return;
		}
		if(isDataComplete()) {
			return;
		}
		doReload();
		// Once the session is neither running nor indexing, one more reload has fetched
		// everything, so later reloads stop here.
		if(!getMElement().getSession().isActive() && !getMElement().getSession().isIndexing()) {
			setDataComplete(true);
		}
	}

	/**
	 * Reload the page
	 */
	protected void doReload() {
		// do nothing
	}
	
	public void setDataComplete(boolean dc) {
		this.dataComplete = dc;
	}
	
	public boolean isDataComplete() {
		return this.dataComplete;
	}

	public boolean isDispose() {
		return fIsDisposed;
	}
	
	public void dispose() {
		// Only sets the flag read by isDispose. shouldRun checks the page widget instead.
		this.fIsDisposed = true;
	}

	protected Composite createContents(Composite parent)  {
		fCursorWait = parent.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
		Composite page = new Composite(parent, SWT.NONE);
		GridLayout pageGridLayout = new GridLayout(1, false);
        GridData gridData;
        
	    page.setLayout(pageGridLayout);
        
		// prepare tool bar menu and progress bar
		progressParent = new Composite(page, SWT.NONE);
		GridLayout gridLayoutForToolBar = new GridLayout(2, false);
        gridLayoutForToolBar.marginWidth = 0;
        gridLayoutForToolBar.marginHeight = 0;
        // toolbar and progressbar occupy the same row
        progressParent.setLayout(gridLayoutForToolBar);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        progressParent.setLayoutData(gridData);
        
		fToolBar = new ToolBar(progressParent, SWT.FLAT | SWT.HORIZONTAL);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fToolBar.setLayoutData(gridData);
		// Reads the fNoChart, fNoSubDetails and fRefreshButton flags. The no* and setRefreshButton
		// calls must therefore come before createContents.
		createToolBarMenu(page);
		
		// progress bar to give feedback of chart loading
        fProgressBar = new ProgressBar(progressParent, SWT.HORIZONTAL | SWT.INDETERMINATE | SWT.SMOOTH);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        fProgressBar.setLayoutData(gridData);
		
        fSashPage = new SashForm(page, SWT.VERTICAL | SWT.SMOOTH);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        fSashPage.setLayoutData(gridData);

		// Top: Details Sash (Chart + Sub Details)
		// Bottom: Overview
		fDetailsSash = new SashForm(fSashPage, SWT.HORIZONTAL | SWT.SMOOTH);
		fDetailsSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fDetails = fDetailsSash;

		// Bottom Composite: Navigation Bar / overview
		fOverviewComposite = new Composite(fSashPage, SWT.SMOOTH);
		fOverviewComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// SashForm weights must match the number of children, so this runs only after both the
		// details sash and the overview composite exist.
		fSashPage.setWeights(new int[] {fDetailsWeight , fOverviewWeigth});
		GridLayout gridLayout = new GridLayout(1, false);/* columns*/
		gridLayout.marginWidth = 0;
		fOverviewComposite.setLayout(gridLayout);
		// Creates the overview chart and spinner. fProgressBar and progressParent must already
		// exist, since createOverView hides the bar.
		createOverView(fOverviewComposite);
		if(fNoChartOverview) {
			// remove graphic part
			fSashPage.setMaximizedControl(fDetails);
		}
		fDetailsSash.setLayout(new GridLayout(1, false)); /* columns*/
		// First Composite: Graphic
		fChartPlotter = newChartPlotter(fDetailsSash);
		
		initChartPlotter(fChartPlotter);
		// Second Composite: SplitDetails
		fSubDetailsComposite = new Composite(fDetailsSash, SWT.SMOOTH);
		fSubDetailsComposite.setLayout(new FillLayout());
		if(fNoChart) {
			// remove chart part
			fDetailsSash.setMaximizedControl(fSubDetailsComposite);
		} else if(fNoSubDetails_1 && fNoSubDetails_2) {
			// remove all details and keep only the plotter chart
			fDetailsSash.setMaximizedControl(fChartPlotter);
		}

		// Weight of chart and sub details
		fDetailsSash.setWeights(new int[] {70, 30});
		
		// sub Details composite
		fSubDetailsSash = new SashForm(fSubDetailsComposite, SWT.VERTICAL | SWT.SMOOTH);
		fSubDetails_1 = createSubDetails_1(fSubDetailsSash);
		fSubDetails_2 = createSubDetails_2(fSubDetailsSash);
		
		// weights of sub details 1 and 2
		fSubDetailsSash.setWeights(new int[] {fSubDetails_1_Weight, fSubDetails_2_Weight});
		
		if(fNoSubDetails_2) {
			// maximize sub details part 1
			fSubDetailsSash.setMaximizedControl(fSubDetails_1);
		} else if(fNoSubDetails_1) {
			// maximize sub details part 2
			fSubDetailsSash.setMaximizedControl(fSubDetails_2);
		}
		
		// Called last so subclasses can use every widget, chart and sub-details composite made
		// above.
		initialize();
		
		return page;
	}

	/**
	 * Create the overview chart and the page navigation controls.
	 */
	protected void createOverView(Composite page) {
		GridData gridData;
		// create overview chart
		fChartOverview = newChartPlotter(page);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		fChartOverview.setLayoutData(gridData);
		if(fNoChartOverview) {
			gridData.exclude = true;
			fChartOverview.setVisible(false);
		}
		if(!fNoChartOverviewZoomMenu) {
			Menu menu = new Menu(page.getShell(), SWT.POP_UP);
			fChartOverview.setMenu(menu);
			final MenuItem itemZoomIn = new MenuItem(menu, SWT.PUSH);
			itemZoomIn.setText("Zoom In");
			itemZoomIn.setImage(MATUIPlugin.getDefault().getImage("icons/zoomin.gif"));
			itemZoomIn.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					// getSelection is null when nothing is selected. Otherwise its first and third
					// values bound the zoom.
					double[] coords = fChartOverview.getSelection();
					if (coords != null) {
						fChartOverview.zoomIn(coords[0], coords[2]);
					}
				}
			});
			final MenuItem itemZoomOut = new MenuItem(menu, SWT.PUSH);
			itemZoomOut.setText("Zoom Out");
			itemZoomOut.setImage(MATUIPlugin.getDefault().getImage("icons/zoomout.gif"));
			itemZoomOut.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e){
					fChartOverview.zoomOut();
				}
			});
			menu.addListener(SWT.Show, new Listener() {
				@Override
				public void handleEvent(Event event) {
					double[] coords = fChartOverview.getSelection();
					// Enabled state is worked out each time the menu opens, from the live
					// selection and zoom level.
					itemZoomIn.setEnabled(coords != null && fChartOverview.canZoomIn(coords[0], coords[2]));
					itemZoomOut.setEnabled(fChartOverview.canZoomOut());
				}
			});
		}
		
		// fSpinnerComposite
		fSpinnerComposite = new Composite(page, SWT.SMOOTH);
		GridLayout grid = new GridLayout(8, false);
		fSpinnerComposite.setLayout(grid);
		fSpinnerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createLabel(fSpinnerComposite, "Page:", SWT.NONE);//$NON-NLS-1$
		
		fSpinner = new SpinnerImpl(fSpinnerComposite, SWT.NONE);
		fSpinner.setMaximum(9999);
		gridData = new GridData();
		fSpinner.setLayoutData(gridData);

		
		// show label [ of total ]
		fTotalPagesText = createLabel(fSpinnerComposite, "of 0.", SWT.NONE);
		
		// show label [ Page size: ]
		createLabel(fSpinnerComposite, "Page size:", SWT.NONE);

		// show [ points per page ]
		fPointsPerPageText = createText(fSpinnerComposite, 50, null, SWT.NONE);

		// show label [ Total Events: ]
		createLabel(fSpinnerComposite, "Total Events:", 3);
		
		//  show total points
		fTotalPointsText = createLabel(fSpinnerComposite, "0", SWT.NONE);
		
		// Starts with the bar hidden and excluded from the layout. showProgressBar brings it back
		// only for long loads.
		hideProgressBar();
		
		// initialize overview chart
		initOverviewChart(fChartOverview);
	}

	
	protected void createToolBarMenu(Composite page) {
		ToolItem item;
		
		// horizontal layout
		// vertical layout
		// separator
		if (!fNoChart && !fNoSubDetails_1) {
			item = new ToolItem(fToolBar, SWT.RADIO);
			item.setToolTipText("Horizontal Layout");
			item.setSelection(true);
			item.setImage(MATUIPlugin.getDefault().getImage("icons/tb_horizontal.gif"));//$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Horizontal
					fDetailsSash.setOrientation(SWT.HORIZONTAL);
				}
			});
			item = new ToolItem(fToolBar, SWT.RADIO);
			item.setToolTipText("Vertical Layout");
			item.setImage(MATUIPlugin.getDefault().getImage("icons/tb_vertical.gif"));//$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Vertical
					fDetailsSash.setOrientation(SWT.VERTICAL);
				}
			});
			item = new ToolItem(fToolBar, SWT.SEPARATOR);
		}

		// restore / chart only / details only
		if (!fNoChart && !fNoSubDetails_1) {
			item = new ToolItem(fToolBar, SWT.RADIO);
			item.setSelection(true);
			item.setToolTipText("Restore");
			item.setImage(MATUIPlugin.getDefault().getImage("icons/overview.gif"));//$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// select restore
					if(fNoChart) {
						fDetailsSash.setMaximizedControl(fSubDetailsComposite);
					} else {
						fDetailsSash.setMaximizedControl(null);
					}
					if(fNoSubDetails_2) {
						fSubDetailsSash.setMaximizedControl(fSubDetails_1);
					} else {
						fSubDetailsSash.setMaximizedControl(null);
					}
				}
			});
			if(!fNoChart) {
				item = new ToolItem(fToolBar, SWT.RADIO);
				item.setToolTipText("Chart");
				item.setImage(MATUIPlugin.getDefault().getImage("icons/chart.gif"));//$NON-NLS-1$
				item.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e)  {
						fDetailsSash.setMaximizedControl(getChartDetail());
					}
				});
			}
			if(!fNoSubDetails_1) {
				item = new ToolItem(fToolBar, SWT.RADIO);
				item.setToolTipText("Detail Pane");
				item.setImage(MATUIPlugin.getDefault().getImage("icons/table_segment.gif"));//$NON-NLS-1$
				item.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						fDetailsSash.setMaximizedControl(fSubDetailsComposite);
					}
				});
			}
			item = new ToolItem(fToolBar, SWT.SEPARATOR);
		}
		
		// refresh
		if(fRefreshButton) {
			item = new ToolItem(fToolBar, SWT.PUSH);
			item.setToolTipText("Reload");
			item.setSelection(true);
			item.setImage(MATUIPlugin.getDefault().getImage("icons/refresh.gif"));//$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The toolbar button calls doReload directly, so it reloads even with the
					// scroll lock on or the data marked complete.
					doReload();
				}
			});
			final ToolItem scrollLockButton = new ToolItem(fToolBar, SWT.CHECK);
			scrollLockButton.setToolTipText("Prevent Auto-refresh");
			scrollLockButton.setImage(MATUIPlugin.getDefault().getImage("icons/clcl16/lock_co.gif"));//$NON-NLS-1$
			scrollLockButton.setSelection(scrollLock);
			scrollLockButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only this button changes the lock. reload reads it before every automatic
					// refresh.
					scrollLock = scrollLockButton.getSelection();
				}
			});
			item = new ToolItem(fToolBar, SWT.SEPARATOR);
		}
		
		// overview chart toggle
		if (!fNoChartOverview) {
			item = new ToolItem(fToolBar, SWT.CHECK);
			item.setToolTipText("Toogle Chart Overview");
			item.setImage(MATUIPlugin.getDefault().getImage("icons/chart_overview.gif"));//$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// expand/hide overview chart
					ToolItem i = (ToolItem) e.getSource();
					// While checked, the details take the whole page and the overview is hidden.
					if(i.getSelection()) {
						fSashPage.setMaximizedControl(fDetails);
					} else {
						fSashPage.setMaximizedControl(null);
					}
				}
			});
		}
	}
	
	
	protected void changeChartDetailsType(int type) {
		Plot plots[] = getChartDetail().getPlots();
		for (int i = 0; i < plots.length; i++) {
			if (plots[i] == null)
				continue;
			plots[i].setType(type);
		}
	}
	
	protected void changeChartOverviewType(int type) {
		Plot plots[] = getChartOverview().getPlots();
		for (int i = 0; i < plots.length; i++) {
			if (plots[i] == null)
				continue;
			plots[i].setType(type);
		}
	}
	
	protected Composite createSubDetails_1(Composite composite) {
		return new Composite(composite, SWT.NONE);
	}
	
	protected Composite createSubDetails_2(Composite composite) {
		return new Composite(composite, SWT.NONE);
	}

	/**
	 * Compute the number of events to display in the overview chart from the
	 * width of the given control, and store it as the points per page.
	 * 
	 * @param control
	 *            used as reference to compute the new values
	 * @return the computed number of points per page
	 */
	protected int computePointsPerPage(final Scrollable control) {
		final Point point = new Point(0, 0);

		// Runs on the UI thread and waits for it. If SWT is unavailable the error is swallowed,
		// the width stays 0 and the page size becomes 0.
		postSyncRunnable(new Runnable() {
			public void run() {
				// The width of a chart that is not currently rendered is zero so
				// try to grab the client area first.
				point.x = control.getClientArea().width;
				// Width in pixels becomes the page size, one event per pixel column. A client area
				// 800 pixels wide gives 800 points per page.
				if (point.x == 0) {
					// Otherwise, fall back onto the preferred size.
					point.x = control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				}
			}
		});

		setPointsPerPage(point.x);
		
		return point.x;
	}
	
	protected long getChartOverviewTotalPoints() {
		return this.fTotalPoints;
	}
	
	protected void setChartOverviewTotalPoints(long total) {
		this.fTotalPoints = total;
	}
	
	protected long getChartOverviewPointsPerPage() {
		return this.fPointsPerPage;
	}
	
	protected void setTotalPointsLabel(long total) {
		if(fTotalPointsText != null) {
			String s = Long.toString(total);
			fTotalPointsText.setText(s);
			fTotalPointsText.getParent().layout(true);
		}
	}
	
	protected void setTotalPagesLabel(long pages) {
		if(fTotalPagesText != null) {
			String s = Long.toString(pages);
			fTotalPagesText.setText("of " + s + "."); //$NON-NLS-2$
			fTotalPagesText.getParent().layout(true);
		}
	}
	
	protected void setPointsPerPageText(long ppp) {
		if(fPointsPerPageText != null) {
			String s = Long.toString(ppp);
			fPointsPerPageText.setText(s);
		}
	}
	
	
	/**
	 * A value of 0 makes the overview job derive the page size from the chart width on its next
	 * run.
	 */
	protected void setPointsPerPage(long ppp) {
		this.fPointsPerPage = ppp;
	}
	
	protected void postSyncRunnable(Runnable runnable) {
		try {
			postExecRunnable(getDisplay(), runnable, true);
		} catch (SWTException e) {
			// ignore, SWT unavailable
		}
	}
	
	protected void postAsyncRunnable(Runnable runnable) {
		try {
			postExecRunnable(getDisplay(), runnable, false);
		} catch (SWTException e) {
			// ignore, SWT unavailable
		}
	}
	
	protected Display getDisplay() {
		// Throws SWTException once the page is disposed. postSyncRunnable and postAsyncRunnable
		// catch it.
		return getPage().getDisplay();
	}
	
	private void postExecRunnable(Display display, final Runnable runnable, boolean sync) {
		try {			
			if (display == null) {
				display = Display.getDefault();
			}
			// A null display falls back to the default one. If there is still none, the runnable
			// is silently dropped.
			if (display != null) {
				if (sync) {
					display.syncExec(runnable);
				} else {
					display.asyncExec(runnable);
				}
			}
		} catch (SWTException e) {
			// Ignore, SWT error. For example we have multiple runnables for an object, only the 
			// first will succeed, the others will be posted but already disposed.
		}
	}
	
	protected static Tree newTree( Composite composite) {
		Tree tree = new Tree(composite, 
				SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tree.setLayoutData(gridData);
		tree.setFont(composite.getFont());
		return tree;
	}
	
	protected static ChartPlotter newChartPlotter(Composite composite) {
		ChartPlotter plot =  new ChartPlotter(composite, SWT.NO_BACKGROUND | SWT.SMOOTH | SWT.BORDER);
		// Selecting on the chart does not zoom; zooming goes through the overview's popup menu.
		plot.setZoomOnSelection(false);
		newMenu(plot);
        return plot;
    }
	
	protected static Menu newMenu(Composite composite) {
		// Reuses an existing popup menu, so a control never gets a second one.
		Menu menu = composite.getMenu();
		if(menu == null) {
			menu = new Menu(composite.getShell(), SWT.POP_UP);
			composite.setMenu(menu);
		}
		return menu;
	}


	protected static Table newTable(Composite page) {
		// SWT.VIRTUAL tables create rows on demand, so callers fill them through the SWT.SetData
		// event after setting the item count.
		Table table = new Table(page, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(gridData);
		table.setFont(page.getFont());
		return table;
	}

	/**
	 * Does nothing for a null composite. Passing false restores the default cursor.
	 */
	protected void setBusyCursor(final Composite composite, final boolean isBusy) {
		if (composite != null) {
			postSyncRunnable(new Runnable() {
				public void run() {
					// Checked inside the runnable because the composite can be disposed between
					// posting and running.
					if (!composite.isDisposed()) {
						composite.setCursor(isBusy ? fCursorWait : null);
					}
				}
			});
		}
	}

    /**
	 * Returns a string representation of the specified backtrace, in
	 * the following format:
	 * <p>
	 * {@code [<address>] <filename>:<function name>:<linenbr>}
	 * 
	 * @param backtrace
	 *            the backtrace to format
	 * @return string representation of the backtrace
	 */
	protected static String formatBacktrace(IBacktrace backtrace) {
		StringBuffer buffer = new StringBuffer();
		String addr = EMPTY;
		BigInteger pointer = backtrace.getAddress();

		// A null address gives empty brackets; an empty filename or function, or a line of 0 or
		// less, is left out. Address 4096, file a.c, function f and line 12 give "[0x1000]
		// a.c:f:12".
		if (pointer != null) {
			addr = HEX_PREFIX + pointer.toString(16);
		}
		buffer.append('[').append(addr).append(']');

		String resource = backtrace.getFilename();
		if (resource != null && resource.length() > 0) {
			buffer.append(' ').append(resource).append(':');
		}
		String function = backtrace.getFuntionName();
		if (function != null && function.length() > 0) {
			buffer.append(function).append(':');
		}
		int line = backtrace.getLineNumber();
		if (line > 0) {
			buffer.append(Long.toString(backtrace.getLineNumber()));
		}
		return buffer.toString();
	}
	
	/**
     * Returns a human readable string for the specified severity.
     *
	 * @param severity
	 *            the severity value
	 * @return string human readable string describing the severity
	 */
	public static String severityToString(int severity) {
		String mesg = "UNKNOWN"; //$NON-NLS-1$
		// Any value outside 1 to 4 maps to UNKNOWN.
		switch (severity) {
		case 1:
			mesg = "WARNING"; //$NON-NLS-1$
			break;
		case 2:
			mesg = "ERROR";  //$NON-NLS-1$
			break;
		case 3:
			mesg = "LEAK"; //$NON-NLS-1$
			break;
		case 4:
			mesg = "FATAL";  //$NON-NLS-1$
			break;
		default:
			break;
		}
		return mesg;
	}

	/**
	 * Synchronized because the flag is written by worker threads and read in the delayed UI
	 * runnable.
	 */
	protected final synchronized boolean isProgressJobDone() {
	    return progressJobDone;
	}
	
	protected final synchronized void setProgressJobDone(boolean progressJobDone) {
	    this.progressJobDone = progressJobDone;
	}
	
	protected void asyncShowProgress() {
	    // show progress bar after a certain time
        postAsyncRunnable(new Runnable() {
            public void run() {
            	// we'll wait then check if the main job is done.
            	// The bar appears only if the work is still running after
            	// PROGRESS_APPEAR_TIMEOUT ms, so short loads never show it.
            	Display.getCurrent().timerExec(PROGRESS_APPEAR_TIMEOUT, new Runnable() {
            		public void run() {
            			if (!isProgressJobDone() && fProgressBar != null && !fProgressBar.isDisposed()) {
            				showProgressBar();
            			}
            		}
            	});
            }
        });
	}
	
	protected void asyncHideProgress() {
	    postAsyncRunnable(new Runnable() {
            public void run() {
                hideProgressBar();
            }
        });	    
	}
	
	/**
	 * Default implementation does nothing. Subclasses can override this method.
	 */
	public void activated() {
	}

    protected long getOffset() {
        return fOffset;
    }

    protected void setOffset(long offset) {
        this.fOffset = offset;
    }
    
    /**
     * Requires a positive points per page: the offset/pointsPerPage and total/pointsPerPage
     * divisions below are not guarded, unlike the page count.
     */
    protected void updateChartBottom() {
		long pointsPerPage = getChartOverviewPointsPerPage();
		long offset = getOffset();
		// Zero-based page holding the current offset; an offset of 1700 at 800 per page is page 2.
		int page = (int) (offset/pointsPerPage);
		long total = getChartOverviewTotalPoints();
		long pages = 0;
		if(pointsPerPage > 0) {
			// Computes the last zero-based page index. With 800 per page, 1000 events give 1, and
			// 1600 events give 2, less 1 for the exact fit, so 1. Both are shown as "of 2." Zero
			// events give -1, shown as "of 0.".
			pages = (total/pointsPerPage);
			if(total % pointsPerPage == 0) {
				pages--;
			}
		}
		setTotalPointsLabel(total);
		setTotalPagesLabel(pages+1);
		setPointsPerPageText(pointsPerPage);
		// update Spinner
		getSpinner().setMaximum((int) Math.max(pages, 0));
		getSpinner().setSelection(page, true);
    }


    /**
     * Mutates the given map and returns that same map. t1 and t2 are timestamps or event ids,
     * depending on isTimestamps.
     */
    protected Map getBoundsFilter(Map filter, long t1, long t2, boolean isTimestamps) {
      if( isTimestamps) {
          overloadFilterValue(filter, "from.event_timestamp", t1, true);
          overloadFilterValue(filter, "to.event_timestamp", t2, false);
      } else {
          overloadFilterValue(filter, "from.event_id", t1, true);
          overloadFilterValue(filter, "to.event_id", t2, false);          
      }
			return filter;
  }


    protected void overloadFilterValue(Map filter, String key, long t, boolean isFrom) {
      Object object = filter.get(key);
      // Stored values must be Long or null; any other type fails this cast.
      Long existing = ((Long) object);
      // A zero bound counts as unset and is removed from the filter.
      if (existing != null && existing == 0) {
          filter.remove(key);
          object = null;
      }

      // Bounds only ever narrow: a later "from" wins only if larger, a later "to" only if smaller.
      // With from=100, t=50 keeps 100 and t=200 gives 200. A t of zero or less leaves the entry
      // unchanged.
      if (t > 0) {
          if (object == null) {
              filter.put(key, t);
          } else if (isFrom) {
              if (t > existing.longValue()) {
                  filter.put(key, t);
              }
          } else {
              if ((t < existing.longValue()) && t != -1) {
                  filter.put(key, t);
              }
          }
      }
    }

	protected IMemoryEventIterator getBaseEventsIterator(Map filter) {
		return null ;
	}

	/**
	 * returns all filtered events
	 * @param filter
	 * @param limit the iterator limit when iterating over all event or -1 for no limit
	 * @return the filtered events
	 */
	protected IMemoryEvent[] getFilteredEvents(Map filter, long limit) {
		IMemoryEventIterator iterator = getBaseEventsIterator(filter);
		// The default getBaseEventsIterator returns null, so this base class yields an empty array
		// until a subclass supplies an iterator.
		if(iterator == null ) {
			return new IMemoryEvent[0];
		}
		
		ArrayList events = new ArrayList();
		try {
			IMemoryEvent event = null;
			while((event = iterator.next()) != null) {
				events.add(event);
				// A limit of zero or less reads the iterator to its end.
				if(limit > 0 && events.size() >= limit) {
					break;
				}
			}
		} catch (DataCollectionException e) {
		    MATUIPlugin.getDefault().log(e);
		} finally {
			try {
				iterator.close();
			} catch (DataCollectionException e) {
				// ignore
			}
		}
		
		IMemoryEvent[] e = new IMemoryEvent[events.size()];
		events.toArray(e);
		return e;
	}
	
	/**
	 * A minimal editor part that only hosts this page's controls. It never saves and is never
	 * dirty.
	 */
	private EditorPart pageEditor = new EditorPart() {
		
		private Composite main;
		
		public void doSave(IProgressMonitor monitor) {}

		public void doSaveAs() {}

		public void init(IEditorSite site, IEditorInput input) throws PartInitException {
			setSite(site);
			setInput(input);
			
		}

		protected void setInput(IEditorInput input) {
			super.setInput(input);
			// Only a MATEditorInput carries an element. Other inputs leave the page element unset.
			if(input instanceof MATEditorInput) {
				MATEditorInput matInput = (MATEditorInput)input;
				IMElement melement = matInput.getMElement();
				setMElement(melement);
			}
		}

		public boolean isDirty() {
			return false;
		}

		public boolean isSaveAsAllowed() {
			return false;
		}

		public void createPartControl(Composite parent) {
			main = createContents(parent);
		}

		public void setFocus() {
			// Valid only after createPartControl has built the page.
			main.setFocus();
		}
	};
	
	/**
	 * Return the page main editor that can be a very basic one just to host the composite.  
	 * @return the page editor
	 */
	public IEditorPart getPageEditor(){
		return pageEditor;
	}

	
}
