/*
 * Holds the shared view state of one trace pane and tells registered IPaneInfoListener objects
 * when any part of it changes. The displayed cycle window lives in an event accessor built from
 * the presets, while the filter, element visibility states, time selection, top row index, marker
 * arrays and display flags are kept here. Changes in the elements states, range selection and
 * accessor arrive through internal listeners and are forwarded as PaneInfoEvent objects tagged
 * with a bit-flag type. Another instance can be built from an existing one through the copy
 * constructor or clone(), and dispose() must be called to detach this object from the workspace
 * and the internal sources.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.IEventAccessorListener;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.core.filters.StackedTraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.utils.TimeFmt;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;

/**
 * The PaneInfo object holds the state of a pane: the displayed cycle range
 * (through the EventAccessor of the presets), the filter, the current pane and
 * its name, the ElementsStates, the TimeRangeSelection, the markers of the
 * resource and some display flags.
 * PaneInfo can be cloned with the same state, in order to be able to build multiple
 * identical panes.
 */
public class PaneInfo implements Cloneable, IResourceChangeListener {
	/**
	 * Event-count threshold: an accessor holding more events than this starts zoomed in instead of
	 * showing the whole trace.
	 */
	protected static final int InitialMaximum = 1000000;	
	
    /**
     * Source object placed in every PaneInfoEvent by notifyListeners.
     */
    protected PaneInfo me = null;
	protected ITraceEventProvider eventProvider = null;
	protected IFile eventFile = null;
	protected AbstractEventAccessor eventAccessor = null;
	protected String paneName = null;
	protected ISystemProfilerPane currentPane = null;
	protected ElementsStates elementsStates = null;
	protected TimeRangeSelection rangeSelection = null;
	protected StackedTraceFilter filter = null;
	protected CyclesConvertor cyclesConvertor = null;
	protected SystemProfilerPresets presets = null;
	private ITraceElement topElement = null;
	private int topElementIndex = 0;
	private IMarker searchMarkers[] = null;
	private IMarker rangeMarkers[] = null;
	private boolean infoLocked = false;
	private boolean IPCVisible = false;
	private boolean eventLabelsVisible = false;
    /**
     * Raw list of IPaneInfoListener objects, notified in the order they were added; the same
     * listener added twice is called twice.
     */
    protected ArrayList listeners = null;
	protected IElementsStatesListener elementsStatesListener = null;
	protected IRangeSelectionListener rangeSelectionListener = null;

	/**
	 * A start or end cycle of -1 means "not given": persisted values are tried first, then the
	 * full provider range. The filter must exist before setPresets, because setPresets hands it to
	 * the new accessor, and before ElementsStates, which is built on it.
	 */
	public PaneInfo(ITraceEventProvider eventProvider, SystemProfilerPresets presets, IFile eventFile, long startCycle, long endCycle) {
		me = this;
        listeners = new ArrayList(1);
		this.eventProvider = eventProvider;
		this.eventFile = eventFile;
		// eventFile is assigned just above, so the marker arrays can be read here.
		updateMarkers();
		
		// get persisted info about the pane, if any
		SystemProfilerProperties initialState = null;
		try {
			// A CoreException leaves initialState null, so every persisted value below is skipped.
			initialState = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.ResourceInitialState", eventFile);
		} catch (CoreException e1) {
		}
		// get persisted start end end cycle if needed
		if (initialState != null && (startCycle == -1 || endCycle == -1)) {
	        // Persisted window bounds replace both arguments when either of them is -1.
	        startCycle = initialState.getPropertyDataLong("Accessor Start");
	        endCycle = initialState.getPropertyDataLong("Accessor End");
		}
		if (initialState != null) {
			IPCVisible = initialState.getPropertyDataBoolean("IPC Visible");
			eventLabelsVisible = initialState.getPropertyDataBoolean("Event Labels Visible");
		}
		// if we don't have start and end cycle, we get them from the event provider
		if (startCycle == -1 || endCycle == -1) {
			startCycle = eventProvider.getStartCycle();
			endCycle = eventProvider.getEndCycle();
		} 
        
        // default filter
        filter = new StackedTraceFilter(eventProvider, true);
		
		// default presets and EventAccessor
		setPresets(presets, startCycle, endCycle);
		
		// default elements states
        elementsStates = new ElementsStates(eventProvider, filter);
		// Forwards every elements-state change as type 16, with the original state change type as
		// the subtype.
		elementsStatesListener = new IElementsStatesListener() {
			 public void statesChanged(int type) {
				 notifyListeners(16, type, null);
			 }
		};
		elementsStates.addListener(elementsStatesListener);

		//default TimeLine
		rangeSelection = new TimeRangeSelection(eventProvider);		
		if (initialState != null) {
			// Restores the persisted selection only after the default TimeRangeSelection exists.
			rangeSelection.setSelection(initialState.getPropertyDataLong("Selection Start"),
										initialState.getPropertyDataLong("Selection End"));
		}
		// Forwards range selection changes as type 32, with the original event attached.
		rangeSelectionListener = new IRangeSelectionListener() {
			 public void selectionChanged(RangeSelectionEvent e) {
				 notifyListeners(32, -1, e);
			 }
		};
		rangeSelection.addListener(rangeSelectionListener);
		
		// convertor
		cyclesConvertor = new CyclesConvertor();
		
		// add a listener for changes in the markers on this resource
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}
	/**
	 * Same as the main constructor with both cycles set to -1, so the window comes from persisted
	 * state or from the whole trace.
	 */
	public PaneInfo(ITraceEventProvider eventProvider, SystemProfilerPresets presets, IFile eventFile) {
		this(eventProvider, presets, eventFile, -1, -1);
	}
	/**
	 * Builds a new instance over the same provider, presets, file and cycle window, then copies
	 * the remaining state through setInfo.
	 */
	public PaneInfo(PaneInfo info)
	{
		this(info.getEventProvider(), info.presets, info.eventFile, info.getStartCycle(), info.getEndCycle());
		setInfo(info);
	}
    public void addListener(IPaneInfoListener listener) {
        listeners.add(listener);
    }
    public void removeListener(IPaneInfoListener listener) {
        listeners.remove(listener);
    }
	/**
	 * Compares the window, top row, elements states, selection, filter and both display flags;
	 * pane name, current pane, presets and lock state are not compared.
	 */
	public boolean equals(PaneInfo info)
	{
		if (getStartCycle() != info.getStartCycle() ||
			getEndCycle() != info.getEndCycle() ||
			getTopElementIndex() != info.getTopElementIndex() ||
			(! elementsStates.equals(info.elementsStates)) ||
			(! rangeSelection.equals(info.rangeSelection)) ||
			(! filter.equals(info.filter)) ||
			isIPCVisible() != info.isIPCVisible() ||
			isEventLabelVisible() != info.isEventLabelVisible())
		{			
			return false;
		}
		return true;
	}
	/**
	 * Returns a new independent PaneInfo built by the copy constructor instead of a field-by-field
	 * copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		return new PaneInfo(this);
	}
    /**
     * Name and parameter types used to build the profiling method id, so that entry and exit of
     * setInfo are recorded only while profiling is on.
     */
    private static final String METHOD_NAME_setInfo = "setInfo";
    private static final Class[] METHOD_PARAMETERS_setInfo = new Class[] {PaneInfo.class};
	public void setInfo(PaneInfo info) {
        if(ProfilingManager.getProfilingManager().isProfiling()) {
            ProfilingManager.getProfilingManager().recordEntry(
                   this, ProfilingManager.getMethodId(this, METHOD_NAME_setInfo, METHOD_PARAMETERS_setInfo));
        }				
		// Copies state only when something differs; each setter below also fires its own
		// notification only on a real change.
		if (!equals(info)) {
			setCycles(info.getStartCycle(), info.getEndCycle());
			setIPCVisible(info.isIPCVisible());
			setEventLabelVisible(info.eventLabelsVisible);
			elementsStates.setStates(info.elementsStates);
			rangeSelection.setSelection(info.rangeSelection);
			filter.setFilter(info.filter);
			setTopElementIndex(info.getTopElementIndex());
		}
        if(ProfilingManager.getProfilingManager().isProfiling()) {
            ProfilingManager.getProfilingManager().recordExit(
                   this, ProfilingManager.getMethodId(this, METHOD_NAME_setInfo, METHOD_PARAMETERS_setInfo));
        }
	}
	/**
	 * Passes the window to the accessor only if it differs, so the accessor's cyclesChanged
	 * listener does not fire for no change.
	 */
	public void setCycles(long startCycle, long endCycle) {
		if (startCycle != getStartCycle() || endCycle != getEndCycle()) {
			eventAccessor.setCycles(startCycle, endCycle);
		}
	}
	/**
	 * Always selects the single cycle, but moves the window only when that cycle is outside the
	 * displayed range.
	 */
	public void gotoCycle(long cycle) {
		getTimeRangeSelection().setSelection(cycle, cycle);
		if (cycle < eventAccessor.getStartCycle() || cycle > eventAccessor.getEndCycle()) {
			eventAccessor.gotoCycle(cycle);
		}
	}
	public void setStartCycle(long value) {
		setCycles(value, eventAccessor.getEndCycle());
	}
	public long getStartCycle() {
		return eventAccessor.getStartCycle();
	}
	public void setEndCycle(long value) {
		setCycles(eventAccessor.getStartCycle(), value);
	}
	public long getEndCycle() {
		return eventAccessor.getEndCycle();
	}
	public String getPaneName() {
		return paneName;
	}
    private static final String METHOD_NAME_setCurrentPane = "setCurrentPane";
    private static final Class[] METHOD_PARAMETERS_setCurrentPane = new Class[] {String.class, com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane.class};
	/**
	 * Notifies once with a combined type: 1 when the name changed, 2 when the pane changed, 3 when
	 * both did; nothing is sent when there are no listeners.
	 */
	public void setCurrentPane(String newName, ISystemProfilerPane newPane) {
        if(ProfilingManager.getProfilingManager().isProfiling()) {
            ProfilingManager.getProfilingManager().recordEntry(
                   this, ProfilingManager.getMethodId(this, METHOD_NAME_setCurrentPane, METHOD_PARAMETERS_setCurrentPane));
        }				
 		boolean nameChanged = false;
		boolean paneChanged = false;
		if (paneName == null || !newName.equals(paneName)) {
			nameChanged = true;
			// Keeps its own String copy of the new name.
			paneName = new String(newName);
		}
		if (currentPane == null || !currentPane.equals(newPane)) {
			paneChanged = true;
			currentPane = newPane;
		}
		if ((nameChanged || paneChanged) && listeners.size() > 0) {
			int eventType = 0;
			if (nameChanged) {
				eventType |= 1;
			}
			if (paneChanged) {
				eventType |= 2;
			}
			notifyListeners(eventType, -1, null);
        }
        if(ProfilingManager.getProfilingManager().isProfiling()) {
            ProfilingManager.getProfilingManager().recordExit(
                   this, ProfilingManager.getMethodId(this, METHOD_NAME_setCurrentPane, METHOD_PARAMETERS_setCurrentPane));
        }
	}
	public ITraceEventProvider getEventProvider() {
		return eventProvider;
	}
	public AbstractEventAccessor getEventAccessor() {
		return  eventAccessor;
	}
	public ITraceFilter getFilter() {
		return  filter;
	}
	public ITraceFilterApplier getFilterApplier() {
		return  filter;
	}
	public TimeRangeSelection getTimeRangeSelection() {
		return  rangeSelection;
	}
	/**
	 * Clamps the index before storing it. With 50 usable elements and 20 visible rows, 60 becomes
	 * 50 - 20 = 30, and -5 becomes 0. If the result is still below zero, for example 10 elements
	 * and 20 visible rows, it falls back to 0. Type 8 is sent only when the stored index changes.
	 */
	public void setTopElementIndex(int index) {
		if (index != getTopElementIndex()) {
			if (index > getElementsStates().getAllUsableElements().length) {
				index = getElementsStates().getAllUsableElements().length
						- (getCurrentPane() != null ? getCurrentPane().getTotalVisibleElements() : 0);
			}
			if (index < 0 || index > getElementsStates().getAllUsableElements().length) {
				index = 0;
			}
			topElementIndex = index;
			notifyListeners(8, -1, null);
		}
	}
	public ITraceElement getTopElement() {
		return  topElement;
	}
	public int getTopElementIndex() {
		return topElementIndex;
	}
	public ElementsStates getElementsStates() {
		return elementsStates;
	}
	public ISystemProfilerPane getCurrentPane() {
		return currentPane;
	}

	/**
	 * Zoom by a Factor:
	 * - low values indicate a larger zoom factor
	 * - high values indicate a smaller zoom factor
	 * 
	 * @param zoomValue
	 */
	public void zoom(float zoomValue) {
		// With a selection the zoom centres on the selection's middle cycle; otherwise the
		// accessor zooms by index with -1 as the position argument.
		if (rangeSelection.isSelection()) {
			eventAccessor.zoomOnCycle(zoomValue, rangeSelection.getMiddleCycle());
		} else {
			eventAccessor.zoomOnIndex(zoomValue, -1);
		}
	}

	/**
	 * Step used by zoomIn and zoomOut: each click halves or doubles the displayed share of the
	 * trace.
	 */
	private final double ZOOM_IN_OUT_FACTOR = 2;
	
	/** 
	 * Zoom in - zoom in on the selected area for a range selection,
	 *           or on the selected cycle,
	 *           or about the center of the view
	 */
    private static final String METHOD_NAME_zoomIn = "zoomIn";
	/**
	 * Zoom factors here are percentages of the whole trace, as returned by getZoomFactor.
	 */
	public void zoomIn() {
        if(ProfilingManager.getProfilingManager().isProfiling()) {
            ProfilingManager.getProfilingManager().recordEntry(
                    this, ProfilingManager.getMethodId(this, METHOD_NAME_zoomIn));
        }
		double totalCycles = eventProvider.getEndCycle() - eventProvider.getStartCycle();
		double displayedCycles = eventAccessor.getEndCycle() - eventAccessor.getStartCycle();
		double zoomFactor = getZoomFactor();
		long middleCycle;
		if (rangeSelection.isSelection()) {
			if (rangeSelection.isRangeSelection()) {
					middleCycle = rangeSelection.getMiddleCycle();
					// Shows the selected range plus 10%. For example, a 100-cycle selection in a
					// 1000-cycle trace gives 100 / 1000 * 100 * 1.1 = 11, so the new window is 11%
					// of the trace.
					zoomFactor = (rangeSelection.getEndCycle() - rangeSelection.getStartCycle()) / totalCycles * 100 * 1.1;
			} else {
				// A single-cycle selection is the zoom centre, and the factor is halved, for
				// example from 40% to 20%.
				middleCycle = rangeSelection.getStartCycle();
				zoomFactor /= ZOOM_IN_OUT_FACTOR;
			}
		} else {
			// With no selection, -1 is passed as the centre and the factor is halved.
			middleCycle = -1;
			zoomFactor /= ZOOM_IN_OUT_FACTOR;
		}
		eventAccessor.zoomOnCycle(zoomFactor, middleCycle);
        if(ProfilingManager.getProfilingManager().isProfiling()) {
            ProfilingManager.getProfilingManager().recordExit(
                    this, ProfilingManager.getMethodId(this, METHOD_NAME_zoomIn));
        }
	}
	/**
	 * Zoom out - zoom out of the view centered
	 *            on the selected area if there is a selection
	 */
    private static final String METHOD_NAME_zoomOut = "zoomOut";
	/**
	 * Doubles the shown share of the trace. If the window width does not change, because the
	 * window is pinned at a trace boundary, it retries with 5, 50, 500 and then 5000 times the
	 * doubled factor. For example, from 10% it tries 20, 100, 1000, 10000 and 100000, and stops as
	 * soon as the width changes.
	 */
	public void zoomOut() {
        if(ProfilingManager.getProfilingManager().isProfiling()) {
            ProfilingManager.getProfilingManager().recordEntry(
                    this, ProfilingManager.getMethodId(this, METHOD_NAME_zoomOut));
        }
		double currentZoomFactor = getZoomFactor();
		// Width before zooming, compared after each attempt to detect that nothing moved.
		long currentWindow = eventAccessor.getEndCycle() - eventAccessor.getStartCycle();
		if (rangeSelection.isSelection()) {
			eventAccessor.zoomOnCycle((float)(currentZoomFactor * ZOOM_IN_OUT_FACTOR), rangeSelection.getMiddleCycle());
			// handle fact that we may be "pinned" against boundary
			if (currentWindow == eventAccessor.getEndCycle() - eventAccessor.getStartCycle()) {
				eventAccessor.zoomOnCycle((float) (currentZoomFactor * ZOOM_IN_OUT_FACTOR * 5), rangeSelection.getMiddleCycle());
				if (currentWindow == eventAccessor.getEndCycle() - eventAccessor.getStartCycle()) {
					eventAccessor.zoomOnCycle((float) (currentZoomFactor * ZOOM_IN_OUT_FACTOR * 50), rangeSelection.getMiddleCycle());
					if (currentWindow == eventAccessor.getEndCycle() - eventAccessor.getStartCycle()) {
						eventAccessor.zoomOnCycle((float) (currentZoomFactor * ZOOM_IN_OUT_FACTOR * 500), rangeSelection.getMiddleCycle());
						if (currentWindow == eventAccessor.getEndCycle() - eventAccessor.getStartCycle()) {
							eventAccessor.zoomOnCycle((float) (currentZoomFactor * ZOOM_IN_OUT_FACTOR * 5000), rangeSelection.getMiddleCycle());
						} 
					} 
				} 
			} 
		} else {
			eventAccessor.zoomOnIndex((float)(currentZoomFactor * ZOOM_IN_OUT_FACTOR), -1);
			// handle fact that we may be "pinned" against boundary
			if (currentWindow == eventAccessor.getEndCycle() - eventAccessor.getStartCycle()) {
				eventAccessor.zoomOnIndex((float)(currentZoomFactor *  ZOOM_IN_OUT_FACTOR * 5), -1);
				if (currentWindow == eventAccessor.getEndCycle() - eventAccessor.getStartCycle()) {
					eventAccessor.zoomOnIndex((float)(currentZoomFactor * ZOOM_IN_OUT_FACTOR * 50), -1);
					if (currentWindow == eventAccessor.getEndCycle() - eventAccessor.getStartCycle()) {
						eventAccessor.zoomOnIndex((float)(currentZoomFactor * ZOOM_IN_OUT_FACTOR * 500), -1);
						if (currentWindow == eventAccessor.getEndCycle() - eventAccessor.getStartCycle()) {
							eventAccessor.zoomOnIndex((float)(currentZoomFactor * ZOOM_IN_OUT_FACTOR * 5000), -1);
						} 
					} 
				} 
			} 
		}
        if(ProfilingManager.getProfilingManager().isProfiling()) {
            ProfilingManager.getProfilingManager().recordExit(
                    this, ProfilingManager.getMethodId(this, METHOD_NAME_zoomOut));
        }
	}
	
	/** Get the current Zoom Factor
	 *   Returns a percentage of the total trace where
	 *   0% is no trace
	 *   25% is 1/4 of the trace
	 *   50% is 1/2 of the trace
	 *   100% is all of the trace
	 *   
	 * @return zoom factor 
	 */
	public double getZoomFactor() {
		// Shown share of the whole trace in percent: 250 displayed cycles out of 1000 gives 25.
		double totalCycles = eventProvider.getEndCycle() - eventProvider.getStartCycle();
		double displayedCycles = eventAccessor.getEndCycle() - eventAccessor.getStartCycle();
		return displayedCycles / totalCycles * 100;
	}
	
	/**
	 * Moves down one row only while rows remain below the visible block; callers need a current
	 * pane, since it is dereferenced here.
	 */
	public void scrollDown() {
		if (getTopElementIndex() + getCurrentPane().getTotalVisibleElements() < getElementsStates().getAllUsableElements().length) {
			setTopElementIndex(getTopElementIndex() + 1);
		}
	}
	public void scrollUp() {
		if (getTopElementIndex() > 0) {
			setTopElementIndex(getTopElementIndex() - 1);
		}
	}
	public void pageDown() {
		// Moves a whole page down if a full page still fits below, otherwise moves to the last
		// full page. With 100 elements and 20 visible rows, top 10 goes to 30, and top 70 goes to
		// 100 - 20 = 80.
		if (getTopElementIndex() + getCurrentPane().getTotalVisibleElements() + getCurrentPane().getTotalVisibleElements() < getElementsStates().getAllUsableElements().length) {
			setTopElementIndex(getTopElementIndex() + currentPane.getTotalVisibleElements());
		} else {
			setTopElementIndex(getElementsStates().getAllUsableElements().length - currentPane.getTotalVisibleElements());
		}
	}
	public void pageUp() {
		// May pass a negative index; setTopElementIndex turns it into 0.
		setTopElementIndex(getTopElementIndex() - currentPane.getTotalVisibleElements());
	}
	public void home() {
		setTopElementIndex(0);
	}
	public void end() {
		// Last full page: with 100 elements and 20 visible rows, the top becomes 80.
		setTopElementIndex(getElementsStates().getAllUsableElements().length - getCurrentPane().getTotalVisibleElements());
	}
	public boolean isInfoLocked() {
		return infoLocked;
	}
	/**
	 * Each of these flag setters returns early on no change and otherwise sends its own type: 64
	 * for lock, 128 for IPC, 512 for event labels.
	 */
	public void setInfoLocked(boolean value) {
		if (value == infoLocked) {
			return ;
		}
		infoLocked = value;
		notifyListeners(64, -1, null);
	}
	public void setIPCVisible(boolean state) {
		if (state == IPCVisible) {
			return ;
		}
		IPCVisible = state;
		notifyListeners(128, -1, null);
	}
	public boolean isIPCVisible() {
		return IPCVisible;
	}
	public void setEventLabelVisible(boolean state) {
		if (state == eventLabelsVisible) {
			return ;
		}
		eventLabelsVisible = state;
		notifyListeners(512, -1, null);
	}
	public boolean isEventLabelVisible() {
		return eventLabelsVisible;
	}
	/**
	 * Re-reads both marker kinds, including subtypes, from the trace file. On a CoreException the
	 * previous arrays are kept, which are null if this fails during construction.
	 */
	protected void updateMarkers() {
		try {			
			searchMarkers = eventFile.findMarkers("com.alrarix.tools.ide.SystemProfiler.ui.tracesearch", true, IResource.DEPTH_INFINITE);			
			rangeMarkers = eventFile.findMarkers("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers", true, IResource.DEPTH_INFINITE);			
		} catch (CoreException e) {
		}
	}
	public IMarker[] getSearchMarkers() {
		return searchMarkers;
	}
	public IMarker[] getRangeMarkers() {
		return rangeMarkers;
	}
	/**
	 * Acts only if the pane supports feature 1 and a selection exists. A cancelled dialog yields
	 * null and creates no marker. The message shows the time in ns, formatted either as a single
	 * point or as a range, and the cycles are also stored as hex strings.
	 */
	public void bookmarkSelection() throws CoreException {
		if (currentPane.isSupported(1) && rangeSelection.isSelection()) {
			InputDialog dlg = new InputDialog(SystemProfilerEditor.getActiveEditor().getSite().getShell(), "Add Bookmark", "Enter Bookmark Description", null, null);
			dlg.open();
			if (dlg.getValue() == null) {
				return;
			}
			IMarker marker = eventFile.createMarker("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers");
			if(marker.exists()) {
				long ns;
				if (rangeSelection.getStartCycle() == rangeSelection.getEndCycle()) {
					ns = TraceUtil.cycle2ns(rangeSelection.getStartCycle(), eventProvider, true);
					marker.setAttribute("message", dlg.getValue() + " @ " + TimeFmt.toString(ns, true));
				} else {
					long startns = TraceUtil.cycle2ns(rangeSelection.getStartCycle(), eventProvider, true);
					long endns = TraceUtil.cycle2ns(rangeSelection.getEndCycle(), eventProvider, true);
					marker.setAttribute("message", dlg.getValue() + " @ " + TimeFmt.toString(startns, true) + " to " + TimeFmt.toString(endns, true));					
				}
				marker.setAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle", Long.toHexString(rangeSelection.getStartCycle()));
				marker.setAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle", Long.toHexString(rangeSelection.getEndCycle()));
			}
		}
	}
	/**
	 * Builds one event and passes it to every listener, so a listener sees the same event object
	 * as the others.
	 */
	protected void notifyListeners(int type, int subtype, Object subEvent) {		
		if (listeners.size() > 0) {
			PaneInfoEvent event = new PaneInfoEvent(me, type, subtype, subEvent);
			for (int i = 0; i < listeners.size(); i++) {
				((IPaneInfoListener) listeners.get(i)).infoChanged(event);
			}
		}
	}
	/**
	 * Refreshes the marker arrays synchronously, then notifies with type 256 on the SWT display
	 * thread. The check looks only at the kind of the root delta, so any changed workspace delta
	 * triggers it, not only one touching eventFile.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		switch(event.getType()) {
		case IResourceChangeEvent.POST_CHANGE:
			// react to changes on this resource
			if (event.getDelta().getKind() == IResourceDelta.CHANGED) {
				updateMarkers();
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						notifyListeners(256, -1, event);
					}
				});
			}
			break;
		default:	
			break;
		}
	}
	/**
	 * Works only on a single-cycle selection. It walks provider indexes backwards from the event
	 * at the selected cycle to the first one whose owner and the event itself both pass the
	 * filter, selects it, and moves the window only if that cycle is outside it. If nothing
	 * passes, the selection is unchanged.
	 */
	public void selectPrevEvent() {
		if (getTimeRangeSelection().isRangeSelection()) {
			return;
		}
		long currentIndex = eventProvider.getEventByCycle(getTimeRangeSelection().getStartCycle()).event_index;
		for (long prev = currentIndex - 1; prev >= 0; prev--)
		{
			TraceEvent event = eventProvider.getEventByIndex(prev);
			if (filter.select(event.owner) && filter.select(event)) {
				getTimeRangeSelection().setFirstCycle(event.cycle);
				if (event.cycle < getEventAccessor().getStartCycle() || event.cycle > getEventAccessor().getEndCycle()) {
					getEventAccessor().gotoCycle(event.cycle);
				}
				break;
			}
		}
	}
	/**
	 * Mirror of selectPrevEvent, scanning forward up to the provider's event count.
	 */
	public void selectNextEvent() {
		if (getTimeRangeSelection().isRangeSelection()) {
			return;
		}
		long currentIndex = eventProvider.getEventByCycle(getTimeRangeSelection().getStartCycle()).event_index;
		for (long next = currentIndex + 1; next < eventProvider.getEventCount(); next++)
		{
			TraceEvent event = eventProvider.getEventByIndex(next);
			if (filter.select(event.owner) && filter.select(event)) {
				getTimeRangeSelection().setFirstCycle(event.cycle);
				if (event.cycle < getEventAccessor().getStartCycle() || event.cycle > getEventAccessor().getEndCycle()) {
					getEventAccessor().gotoCycle(event.cycle);
				}
				break;
			}
		}
	}
	public CyclesConvertor getCyclesConvertor() {
		return cyclesConvertor;
	}
	public IResource getResource() {
		return eventFile;
	}
	/**
	 * Looks presets up by name and keeps the current window, or the whole trace if there is no
	 * accessor yet. Nothing happens for the current name or when the lookup throws.
	 */
	public void setPresets(String string) {			
		if (presets == null || ! string.equals(presets.getName())) {
			try {
				if (eventAccessor != null) {
					setPresets(SystemProfilerEditor.getPresets(string),
							eventAccessor.getStartCycle(),
							eventAccessor.getEndCycle());
				} else {					
					setPresets(SystemProfilerEditor.getPresets(string),
							eventProvider.getStartCycle(),
							eventProvider.getEndCycle());
				}
			} catch (CoreException e) {
			}
		}
	}
	/**
	 * Ignores null presets and presets with the same name as the current ones. The new accessor is
	 * fully initialized before it replaces the old one, so a CoreException leaves the previous
	 * presets and accessor in place, yet type 1024 is still sent.
	 */
	private void setPresets(SystemProfilerPresets new_presets,
			long startCycle, long endCycle) {		
		if (new_presets == null) 
		{
			return;
		}
		if (presets != null && presets.getName().equals(new_presets.getName()))
		{
			return;
		}
		try {
			AbstractEventAccessor new_accessor = (AbstractEventAccessor) (new_presets.getInstance("EventAccessor"));
			new_accessor.initialize(eventProvider, startCycle, endCycle);
			presets = new_presets;
			eventAccessor = new_accessor;
			// set a default zoom factor for events
			if (eventAccessor.getTotalEvents() > InitialMaximum) {
				// Starts zoomed so about InitialMaximum events are in view: 4,000,000 events gives
				// 100 * 1000000 / 4000000 = 25%.
				eventAccessor.zoomOnCycle(100 * InitialMaximum / eventAccessor.getTotalEvents(), -1);
			}
			eventAccessor.setFilter(filter);
			// On every window change, retargets the cycles convertor to the pane canvas and
			// rebuilds the accessor caches for the new cycles-per-pixel, changing the pane cursor
			// around the rebuild, then sends type 4.
			eventAccessor.addListener(new IEventAccessorListener() {
				 public void cyclesChanged() {
					if (getCurrentPane() != null)
					{
						getCyclesConvertor().setTargets(getCurrentPane().getCanvas(), getEventAccessor());
						getCurrentPane().setCursor(3);
						eventAccessor.updateAllCaches(getCyclesConvertor().getCyclesPerPixelLong());
						getCurrentPane().setCursor(0);
					}
					notifyListeners(4, -1, null);
				}
			});
		} catch (CoreException e1) {
			e1.printStackTrace();
		}
		notifyListeners(1024, -1, null);
	}
	public SystemProfilerPresets getPresets() {
		return presets;
	}
	/**
	 * Works only for a single-cycle selection: selects the event that the accessor reports as
	 * matching and moves the window to it; a null match changes nothing.
	 */
	public void JumpToMatchingEvent() {
		if (! getTimeRangeSelection().isRangeSelection() && getTimeRangeSelection().isSelection()) {
			TraceEvent match = getEventAccessor().getMatchingEvent(getTimeRangeSelection().getStartCycle());
			if (match != null) {
				getTimeRangeSelection().setSelection(match.cycle, match.cycle);
				getEventAccessor().gotoCycle(match.cycle);
			}
		}
	}
	/**
	 * Detaches from the workspace and from the elements states and range selection; the listener
	 * fields are set to null so a second call skips them.
	 */
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		if (elementsStatesListener != null) {
			elementsStates.removeListener(elementsStatesListener);
			elementsStatesListener = null;
		}
		if (rangeSelectionListener != null) {
			rangeSelection.removeListener(rangeSelectionListener);
			rangeSelectionListener = null;
		}
	}
}
