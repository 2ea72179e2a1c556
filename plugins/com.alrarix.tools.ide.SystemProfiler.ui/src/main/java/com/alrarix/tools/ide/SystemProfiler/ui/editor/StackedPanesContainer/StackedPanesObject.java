/*
 * Builds one stacked pane: a root composite holding an optional Timebar above a Canvas, into which
 * the descriptor's pane creates its controls. The PaneInfo is taken from the owning container, and
 * timebar clicks or focus gained route back to the container's setFocus. For autoscrolling panes
 * with a horizontal scrollbar, the scrollbar maps the visible cycle window onto the fixed range 0
 * to SCROLLBAR_MAX. PaneInfo changes move the thumb through updateHScrollbarValues, user scrolling
 * writes new cycles through updateCycles, and hScrollCausedUpdate keeps the two from feeding each
 * other.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneDescriptor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;

public class StackedPanesObject{
	/**
	 * Fixed integer resolution for the scrollbar; long cycle counts are scaled into it because SWT
	 * scrollbar values are ints.
	 */
	private static final int SCROLLBAR_MAX = 1000000;
	protected Composite root = null;
	protected Canvas canvas = null;
	protected String paneName = null;
	protected ISystemProfilerPane pane = null;
	protected ScrollBar hScrollbar = null;
	/**
	 * Provider start cycle captured when the scrollbar is configured; thumb positions are measured
	 * from it, while the total range is read live from the provider.
	 */
	protected long hScrollbarStartCycleOffset = 0;
	/**
	 * True only while updateCycles is inside paneInfo.setCycles.
	 */
	protected boolean hScrollCausedUpdate = false;
	protected Timebar timebar;
	

	
	protected StackedPanesContainer stackedContainer;
	

	protected PaneInfo paneInfo = null;
	/**
	 * Stays null unless configureHorizontalScrollbar ran; dispose passes it to removeListener
	 * either way.
	 */
	protected IPaneInfoListener paneInfoListener = null;
	
	public StackedPanesObject(StackedPanesContainer spc, Composite parent, IPaneDescriptor descriptor) throws CoreException {
		
		this.stackedContainer = spc;
		this.paneInfo = stackedContainer.getPaneInfo();
		
		// createPane can throw CoreException before any widget is created here.
		this.pane = descriptor.createPane();
		this.paneName = descriptor.getName();
		
		root = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 1;
		root.setLayout(gridLayout);
		
		boolean needsTimebar = descriptor.needsTimebar();
		if(needsTimebar){
			timebar = new Timebar(root, SWT.NO_BACKGROUND);
			timebar.setPaneInfo(paneInfo);
			timebar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		
	    int canvasStyles = SWT.NO_BACKGROUND | SWT.BORDER;

	    
		// Scrollbar styles must be chosen before the Canvas is constructed, since SWT styles are
		// fixed at creation.
		if(descriptor.hasHorizontalScrollbar()){
			canvasStyles |= SWT.H_SCROLL;
		}
		if(descriptor.hasVerticalScrollbar()){
			canvasStyles |= SWT.V_SCROLL;
		}
	
		canvas = new Canvas(root, canvasStyles);
		canvas.setLayoutData(new GridData(GridData.FILL_BOTH));

		canvas.setEnabled(true);
		canvas.setCapture(true);
		
		canvas.setMenu(parent.getMenu());
		// The pane gets its PaneInfo before createControls so the info is in place while its
		// controls are built.
		pane.setPaneInfo(paneInfo);
		pane.createControls(canvas);
		
		// A non-autoscrolling pane keeps its scrollbar, but this class does not configure it.
		if((canvasStyles & SWT.H_SCROLL) != 0){
			if(descriptor.isAutoscrolling()){
				configureHorizontalScrollbar();
			}
		}
		
		if(timebar != null){
			timebar.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					stackedContainer.setFocus(true);
				}
			});
		}
		// focusLost does nothing, so losing focus never deactivates the container from here.
		FocusListener ml = new FocusListener() {
			
			public void focusLost(FocusEvent e) {
				
			}
			
			public void focusGained(FocusEvent e) {
				stackedContainer.setFocus(true);
			}
		};
		root.addFocusListener(ml);
		canvas.addFocusListener(ml);
		
	}

	public String getName(){
		return paneName;
	}
	
	public void setMenu (Menu m){
		root.setMenu(m);
		canvas.setMenu(m);
		if (timebar != null){ timebar.setMenu(m); }
		getPane().setMenu(m);
	}
	
	public void fillMenu(IMenuManager immMan) {
		pane.fillMenu(immMan);
	}

	public Composite getRootContainer() {
		return root;
	}
	
	public Canvas getCanvas(){
		return canvas;
	}
	
	public ISystemProfilerPane getPane(){
		return pane;
	}
	
	protected void setFocus (boolean state){
		if (timebar != null){
			timebar.setFocus(state);
		}
		if (state){
			// Focus is forced onto the pane only on gain; on loss only the timebar is told.
			pane.forceFocus();
		}
	}
	
	protected void configureHorizontalScrollbar() {
		hScrollbar = canvas.getHorizontalBar();
		// We take a snapshot of the first cycle of the session at the
		// time we configure this scrollbar
		hScrollbarStartCycleOffset = paneInfo.getEventProvider().getStartCycle();
		hScrollbar.setMinimum(0);
		hScrollbar.setMaximum(SCROLLBAR_MAX);
		updateHScrollbarValues();
		
		hScrollbar.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected (SelectionEvent e)
			{
				updateCycles();
			}
		});
		// listen for pane changes
		paneInfoListener = new IPaneInfoListener() {
			public void infoChanged(PaneInfoEvent arg) {
				if (!hScrollCausedUpdate) {
					// The bit test limits updates to events whose type has that bit set; changes
					// caused by this scrollbar are skipped entirely.
					if ((arg.type & 4) != 0) {
						updateHScrollbarValues();
					}
				}
			}

		};
        paneInfo.addListener(paneInfoListener);
	}
	
	/** Called at initialization or when display cycles change to align
	 * the scrollbar with the current pane display
	 */
	protected void updateHScrollbarValues() {
		// Example: with 1,000,000,000 total cycles and a 10,000,000-cycle window, page increment
		// and thumb are 10,000, arrow increment is 2,500, and a start 250,000,000 cycles past the
		// offset puts the selection at 250,000.
		long displayCycleWindow = paneInfo.getEndCycle() - paneInfo.getStartCycle();
		// How far to scroll in cycles when clicking on the scrollbar itself
		int value = toHScrollbarFactor(displayCycleWindow);
		// Very narrow windows scale to 0, and the increments are clamped to 1 so the scrollbar
		// still moves.
		if (value <  1) {
			value = 1;
		}
		hScrollbar.setPageIncrement(value);
		
		// How far to scroll in cycles when clicking on an arrow
		value = toHScrollbarFactor(displayCycleWindow * 1 / 4);
		if (value < 1) {
			value = 1;
		}
		hScrollbar.setIncrement(value);
		// Resize thumb if pane window has changed
		value = toHScrollbarFactor(displayCycleWindow);
		hScrollbar.setThumb(value);
		// Move thumb to the correct position
		value = toHScrollbarFactor(paneInfo.getStartCycle() - hScrollbarStartCycleOffset);
		hScrollbar.setSelection(value);
	}
	
	/** Update cycles when scrollbar moves
	 */
	protected void updateCycles() {
		// Keeps the current window width and moves only its start: selection 500,000 with
		// 1,000,000,000 total cycles and offset 100 gives start 500,000,100.
		int scrollPosition = hScrollbar.getSelection();
		long windowWidth = paneInfo.getEndCycle() - paneInfo.getStartCycle();
		long startCycle = hScrollbarStartCycleOffset + fromHScrollbarFactor(scrollPosition);
		long endCycle = startCycle + windowWidth;

		// Indicate to our listener that we caused the cycle update
        hScrollCausedUpdate = true;
		paneInfo.setCycles(startCycle, endCycle);
        hScrollCausedUpdate = false;
	}
	
	/** Given a value in cycles, return the corresponding relative value between
	 * 0 and SCROLLBAR_MAX that we can use for the scrollbar thumb
	 */
	protected int toHScrollbarFactor(long cycle) {
		// Cycles are clamped to 0 through totalCycles before scaling. When totalCycles is 0, the
		// division gives NaN, and the int cast turns it into 0.
		long totalCycles = paneInfo.getEventProvider().getEndCycle() - paneInfo.getEventProvider().getStartCycle();
		int maximum = SCROLLBAR_MAX;
		// Avoid excessive cycle values
		if (cycle < 0) {
			cycle = 0;
		} else if (cycle > totalCycles) {
			cycle =  totalCycles;
		}
		
		double percent = (double)cycle / totalCycles;
		double cycleFactor = percent * maximum;
		
		return (int)cycleFactor;
	}
	
	/** Given a relative value between 0 and SCROLLBAR_MAX, return the corresponding absolute value in
	 * cycles
	 */
	protected long fromHScrollbarFactor(int position) {
		// Inverse of toHScrollbarFactor after clamping the position; each scrollbar step stands
		// for about totalCycles / 1,000,000 cycles, so round trips can lose that much.
		long totalCycles = paneInfo.getEventProvider().getEndCycle() - paneInfo.getEventProvider().getStartCycle();
		int maximum = SCROLLBAR_MAX;
		if (position < 0) {
			position = 0;
		} else if (position > maximum) {
			position = maximum;
		}

		double percent = (double)position / maximum;
		return (long)(totalCycles * percent);
	}
	
	public void dispose(){
		// The listener is removed first, so no later PaneInfo change reaches the scrollbar code
		// while the canvas is being disposed.
		this.paneInfo.removeListener(paneInfoListener);
		if (timebar != null){ timebar.dispose(); }
		pane.dispose();
		pane = null;
		paneName = null;
		canvas.dispose();
		canvas = null;
	}
}
