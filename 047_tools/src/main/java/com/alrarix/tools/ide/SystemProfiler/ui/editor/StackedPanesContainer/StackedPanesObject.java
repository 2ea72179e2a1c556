package com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * This class represents one object associated to
 * one pane item.
 */
public class StackedPanesObject
{
	protected Canvas 				canvas = null;			// canvas
	protected String 				paneName = null;
	protected ISystemProfilerPane 	pane = null;			// This pane
	protected ScrollBar 			hScrollbar = null;
	protected long					hScrollbarOffset = 0; // see updateCycles() : we add an offset to be able to scroll all cycles without  precision loss
	protected PaneInfo				paneInfo = null;
	protected IPaneInfoListener    	PaneInfoListener = null;
	// Horizontal scrollbar parameters. The scrollbars are linear, range is [0 - SCROLLBAR_MAX]
	private final static int SCROLLBAR_MAX = 1000000000;
	/**
	 * The arrow step is one fifth of the visible cycle span (see updateHScrollbarValues).
	 */
	private final static int THUMB_FACTOR = 5;
	
	
	/**
	 * @param canvas	the canvas the pane is created in
	 * @param config	the extension configuration element describing the pane
	 * @param pane_info	the pane info object
	 */
	public StackedPanesObject(Canvas canvas, IConfigurationElement config, PaneInfo pane_info)
	   throws ClassNotFoundException, InstantiationException, IllegalAccessException, CoreException
	{
		this.canvas = canvas;
		
		paneInfo = pane_info;

		paneName = config.getAttribute("name");
		
		pane = (ISystemProfilerPane) config.createExecutableExtension("class");
		pane.setPaneInfo(paneInfo);
		pane.createControls(canvas);	
		
	    // The scrollbar is wired only when both attributes read "true", ignoring case; a missing
	    // attribute counts as false. Otherwise hScrollbar stays null, and only the listeners
	    // registered here ever call the scrollbar methods.
	    if ((Boolean.valueOf(config.getAttribute("scrollbarHorizontal"))).booleanValue() &&
	        (Boolean.valueOf(config.getAttribute("autoScrolling"))).booleanValue()){
  			// the pane needs an horizontal scrollbar
			hScrollbar = canvas.getHorizontalBar();
			// Scrollbar positions are relative to the provider's first cycle, so the whole trace
			// maps onto 0..SCROLLBAR_MAX.
			hScrollbarOffset = paneInfo.getEventProvider().getStartCycle();
			hScrollbar.setMinimum(0);
			hScrollbar.setMaximum(SCROLLBAR_MAX);  // scrollbar values are from 0 to 1000000000
			hScrollbar.setSelection(0);
			updateHScrollbarValues();

			hScrollbar.addSelectionListener(
			new SelectionListener() {
				public void widgetSelected(SelectionEvent e)
				{
					// Arrow and page clicks go through the accessor's own paging. A drag (default)
					// maps the thumb position back to cycles.
					switch (e.detail)
					{
					case SWT.ARROW_UP:
					case SWT.PAGE_UP:
						paneInfo.getEventAccessor().pageLeft();
						break;
					case SWT.ARROW_DOWN:
					case SWT.PAGE_DOWN:
						paneInfo.getEventAccessor().pageRight();
						break;
					case SWT.HOME:
						paneInfo.getEventAccessor().gotoHome();
						break;
					case SWT.END:
						paneInfo.getEventAccessor().gotoEnd();
						break;
					default:
						updateCycles();
						break;
					}
				}
				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
			
			// --- register for info change
			PaneInfoListener = new IPaneInfoListener()
		    {
				public void infoChanged(PaneInfoEvent e)
				{
					if ((e.type & 4) != 0)
					{
						updateHScrollbarValues();
					}
				}
	        };
	        paneInfo.addListener(PaneInfoListener);
			
			// --- register for canvas resizes
			canvas.addPaintListener(
			new PaintListener() {
				// This runs on every paint, which also covers canvas resizes.
				public void paintControl(PaintEvent e)
				{
					updateHScrollbarValues();
				}
			});
	    }
	}

	public String getName()
	{
		return paneName;
	}
	

	public void setMenu(Menu menu) {
		canvas.setMenu(menu);
	}

	public void fillMenu(IMenuManager menuMgr) {
		pane.fillMenu(menuMgr);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	protected void forceFocus() {
		pane.forceFocus();
	}

	/**
	 * updates the horizontal scrollbar thumb size and position
	 */
	protected void updateHScrollbarValues()
	{
		// Example: provider 1000..2000, accessor start 1250, 250 cycles visible: selection
		// 250000000, thumb and page 250000000, increment 50000000.
		hScrollbar.setSelection((int)toHScrollbarFactor(paneInfo.getEventAccessor().getStartCycle() - paneInfo.getEventProvider().getStartCycle()));
		hScrollbar.setThumb((int)toHScrollbarFactor(paneInfo.getEventAccessor().getTotalCycles()));
		hScrollbar.setPageIncrement((int)toHScrollbarFactor(paneInfo.getEventAccessor().getTotalCycles()));
		hScrollbar.setIncrement((int)toHScrollbarFactor(paneInfo.getEventAccessor().getTotalCycles() / THUMB_FACTOR));
	}
	
	/**
	 * updates the cycles according to the horizontal scrollbar info
	 */
	protected void updateCycles()
	{
		// The end cycle is the thumb's start plus its width, so the visible span keeps the thumb
		// size.
		paneInfo.setCycles(
				fromHScrollbarFactor(hScrollbar.getSelection()) + hScrollbarOffset,
				fromHScrollbarFactor(hScrollbar.getSelection()) + fromHScrollbarFactor(hScrollbar.getThumb()) + hScrollbarOffset);
	}
	
	/**
	 * converts a cycle (as long) to a scrollbar cycle (as int)
	 */
	protected long toHScrollbarFactor(long cycle)
	{
		// Computed in double so large cycle spans are not truncated. A provider with equal start
		// and end cycles gives an infinite factor, not an exception.
		return (long) (cycle * ((double) SCROLLBAR_MAX / (paneInfo.getEventProvider().getEndCycle() - paneInfo.getEventProvider().getStartCycle())));
	}
	
	/**
	 * converts a scrollbar cycle (as int) to a cycle (as long)
	 */
	protected long fromHScrollbarFactor(int pos)
	{
		// Splitting the span into whole and remainder parts keeps precision without overflowing
		// the long product. Example: span 3000000000, pos 500000000 gives 1500000000.
		long span = paneInfo.getEventProvider().getEndCycle() - paneInfo.getEventProvider().getStartCycle();
		return span / SCROLLBAR_MAX * pos + span % SCROLLBAR_MAX * pos / SCROLLBAR_MAX;
	}
	
	public ISystemProfilerPane getPane()
	{
		return pane;
	}
	
	/**
	 * After this, canvas and pane are null, so no other method may be called.
	 */
	public void dispose()
	{
		// --- de-register for info change
		paneInfo.removeListener(PaneInfoListener);
		// ---
		
		canvas.dispose();
		canvas = null;
		paneName = null;
		
		pane.dispose();
		pane = null;
	}

}
