/*
 * Abstract page that adds Play and Stop toolbar buttons and an overview chart paged through a
 * spinner and a points-per-page text field. Play starts a separate thread that runs the subclass's
 * replay(), which can use replayPause and isReplayStopped between steps. Both helpers read
 * fReplaying, which is cleared by Stop or when replay returns. Page navigation turns a page index
 * into an offset by multiplying it by points per page, then calls loadChartOverview.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.ide.mat.ui.SpinnerImpl;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class AReplayMATPage extends AMATPage {

	/**
	 * If noReplaying is called before createToolBarMenu runs, no Play or Stop items are created.
	 */
	private boolean fNoReplay = false;
	private ToolItem fStart;
	private ToolItem fStop;
	protected static final long REPLAY_DELAY = 500;
	/**
	 * Milliseconds that replayPause sleeps. It is reset to REPLAY_DELAY at the start of every
	 * replay run.
	 */
	protected long fReplayDelay = REPLAY_DELAY;
	/**
	 * True from replayAction until replay returns or Stop is pressed. It is written both on the UI
	 * thread and on the replay thread.
	 */
	private boolean fReplaying = false;

	/**
	 * @param editor
	 * @param id
	 * @param title
	 */
	public AReplayMATPage(MATEditor editor, String id, String title) {
		super(editor, id, title);
	}

	
	protected void noReplaying() {
		fNoReplay = true;
	}
	protected abstract Job loadChartOverview(long offset, boolean sync);
	protected abstract void replay();
	
	
	/**
	 * Starts the replay in a background thread unless one is already running.
	 */
	public void replayAction() {
		// A second Play press during a run does not start another thread.
		if (!fReplaying) {
			fReplaying = true;
			Thread replay = new Thread("Replaying") {
				@Override
				public void run() {
					fReplayDelay = REPLAY_DELAY;
					// Before replay work begins, Play is disabled and Stop is enabled on the UI
					// thread.
					postSyncRunnable(new Runnable() { public void run() { updateControls(); } });
					try {
						replay();
					} finally {
						// Runs in finally so the flag and the buttons are restored even if replay
						// throws.
						fReplaying = false;
						postSyncRunnable(new Runnable() { public void run() { updateControls(); } });
					}
				}
			};
			replay.start();
		}
	}

	void updateControls() {
		boolean rep = fReplaying;
		fStart.setEnabled(!rep);
		fStop.setEnabled(rep);
	}
	
	@Override
	protected void createToolBarMenu(Composite page) {
		super.createToolBarMenu(page);
	
		ToolBar toolBar = getToolBar(); 
        if (!fNoReplay) {
			 new ToolItem(toolBar, SWT.SEPARATOR);
			 fStart = new ToolItem(toolBar, SWT.PUSH);
			 fStop = new ToolItem(toolBar, SWT.PUSH);
		
			fStart.setToolTipText("Play");
			fStart.setImage(MATUIPlugin.getDefault().getImage("icons/replay_obj.gif"));
			fStart.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					replayAction();
				}
			});
			fStart.setEnabled(true);
		
			fStop.setToolTipText("Stop");
			fStop.setImage(MATUIPlugin.getDefault().getImage("icons/stop_obj.gif"));
			fStop.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Stop only clears the flag. The replay thread ends when replay next checks
					// isReplayStopped.
					fReplaying = false;
					updateControls();
				}
			});
			fStop.setEnabled(false);
        }
	}
	
	protected void replayPause() {
		// An interrupt just ends the pause early and is otherwise ignored.
		try { Thread.sleep(fReplayDelay); } catch (InterruptedException e) {}
	}
	protected boolean isReplayStopped() {
		// After Stop with the default 500 ms delay this returns true. If the delay is 0 or less,
		// it stays false even after Stop.
		if (!fReplaying && fReplayDelay > 0) return true;
		return false;
	}

	@Override
	protected void initialize() {
		final SpinnerImpl spinner = getSpinner();
		spinner.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The spinner value is a page index. For example, page 3 at 100 points per page
				// loads offset 300. An IllegalArgumentException from loading is ignored.
				int value = spinner.getSelection();
				long pointsPerPage = getChartOverviewPointsPerPage();
				try {
					loadChartOverview(value * pointsPerPage, false);
				} catch (IllegalArgumentException e1) {
				}
			}
		});
		final Text text = getPointsPerPageText();
        text.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected( SelectionEvent e ) {
                long pointsPerPage = getChartOverviewPointsPerPage();
                String s = text.getText();
                try {
                    // If the text does not parse, the current points-per-page value is kept and
                    // the chart is reloaded from page 0.
                    pointsPerPage = Long.parseLong(s);
                }
                catch ( NumberFormatException e1 ) {}
                setPointsPerPage(pointsPerPage);
                // The spinner goes back to page 0 because old page indexes map to different
                // offsets under a new page size.
                spinner.setSelection(0, false);
                try {
                    loadChartOverview(0, false);
                } catch (IllegalArgumentException e1) {

                }
            }
        });
	}

	protected void nextPageOverview() {
		// A one-element array lets the UI-thread runnable pass the new index back to this thread.
		// It is read after postSyncRunnable returns.
		final int[] pageIndex = new int[1];
		postSyncRunnable(new Runnable() { public void run() { 
			SpinnerImpl spinner = getSpinner();
			int value = getSpinner().getSelection()+1;
			pageIndex[0] = value;
			spinner.setSelection(value, true); } });
		long pointsPerPage = getChartOverviewPointsPerPage();
		loadChartOverview(pageIndex[0] * pointsPerPage, false);
	}

	/**
	 * @param value
	 */
	protected void gotoPageOverview(final int value) {
		gotoPageOverview(value, true);	
	}

	/**
	 * @param value
	 * @param sync
	 */
	protected void gotoPageOverview(final int value, boolean sync) {
		postSyncRunnable(new Runnable() { public void run() { 
			SpinnerImpl spinner = getSpinner();
			spinner.setSelection(value, false); } });
		long pointsPerPage = getChartOverviewPointsPerPage();
		loadChartOverview(value * pointsPerPage, false);
	}

	@Override
	protected void doReload() {
		super.doReload();
		// Reloads the overview at the current offset with sync set to true.
		loadChartOverview(getOffset(), true);
	}

	@Override
	protected void initChartPlotter(ChartPlotter chart) {
	}

	@Override
	protected void initOverviewChart(ChartPlotter chartOverview) {
	}

	@Override
	protected void setBusyCursor(final Composite composite, final boolean isBusy) {
		// While busy, the spinner composite also shows the wait cursor, and the spinner and text
		// field are disabled so paging input is blocked.
		if (fSpinnerComposite != null) {
			super.setBusyCursor(fSpinnerComposite, isBusy);
			final SpinnerImpl spinner = getSpinner();
			final Text pppText = getPointsPerPageText(); 
			if (spinner != null && pppText != null) {
				postSyncRunnable(new Runnable() { public void run() {
					spinner.setEnabled(!isBusy);
		            pppText.setEnabled(!isBusy);
				}});	
			}
		}
		super.setBusyCursor(composite, isBusy);
	}

	
	
}
