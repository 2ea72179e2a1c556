/*
 * Holds the viewing state of one profiler pane over a trace event provider: the visible cycle
 * window kept by an event accessor, the element states, the time range selection, the top row,
 * highlights, search results and range markers read from the trace file. Setters compare against
 * the current value and report real changes to registered IPaneInfoListeners as PaneInfoEvents
 * whose type is a bit mask. While listenersDisabled is set, those reports are suppressed so that
 * setInfo can fold several changes into one event. init wires the accessor, states, selection and
 * active trace filter together, and it runs again whenever the provider is replaced. The instance
 * registers itself with the provider, the workspace and the filter UI manager, so dispose must be
 * called to detach it.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceMarker;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.IEventAccessorListener;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManagerListener;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.TraceFilterUIManagerListener;
import com.alrarix.tools.ide.SystemProfiler.ui.search.TraceEventSearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;

public class PaneInfo implements Cloneable, IResourceChangeListener, ITraceNotifyListener {

	/**
	 * Search results for this pane; they are refreshed whenever the cycle window moves so that
	 * only results in view stay active.
	 */
	ActiveSearchResults searchResults = new ActiveSearchResults();
	
	/**
	 * Points at this instance; the anonymous listeners built in init read the window and file
	 * through it.
	 */
	protected PaneInfo me = null;
	
	protected ITraceEventProvider eventProvider = null;
	protected IFile eventFile = null;
	protected AbstractEventAccessor eventAccessor = null;
	protected String paneName = null;
	protected ISystemProfilerPane currentPane = null;
	protected ElementsStates elementsStates = null;
	protected TimeRangeSelection rangeSelection = null;
	protected CyclesConvertor cyclesConvertor = null;
	
	/**
	 * Starts in editor mode; the value is only stored and returned here, through setMode and
	 * getMode.
	 */
	protected int stackMode = MODE_EDITOR;
	
	/**
	 * Null means nothing is highlighted; shouldHighlightElement treats null and an empty array the
	 * same way.
	 */
	protected ITraceElement[] hilightedElements = null;
	
	//Top elements
	private ITraceElement topElement = null;
	private int topElementIndex = 0;

	/**
	 * Refreshed by updateMarkers at construction and after each workspace change.
	 */
	private IMarker[] rangeMarkers = null;
	private boolean infoLocked = false;
	
	protected ArrayList listeners = null;
	/**
	 * While true, the setters still change state but send no events; setInfo uses this to send one
	 * combined event.
	 */
	protected boolean listenersDisabled = false;
	protected IElementsStatesListener elementsStatesListener = null;
	protected IRangeSelectionListener rangeSelectionListener = null;
	protected ITraceFilterUIManagerListener filterListener = null;
	private IWorkbenchWindow window;

	//This is a variable so the editor window knows whether the panes should show events or not
	protected boolean showEvents = true;
	
	public static final int MODE_EDITOR = 1;
	public static final int MODE_VIEW = 2;
	/**
	 * OVERVIEW is 2|4 = 6 and MAGNIFIER is 2|8 = 10, so both keep the MODE_VIEW bit; test with
	 * mode & MODE_VIEW.
	 */
	public static final int MODE_OVERVIEW = MODE_VIEW | 4;
	public static final int MODE_MAGNIFIER = MODE_VIEW | 8;
	
	
	
	/**
	 * The order matters: the provider listener is added first, init then builds the accessor and
	 * its companions, markers are read from the file, and only then does the workspace listener
	 * start calling resourceChanged.
	 */
	public PaneInfo(ITraceEventProvider eventProvider,IFile eventFile,long startCycle,long endCycle, IWorkbenchWindow window) {
		me = this;
		listeners = new ArrayList(1);
		this.window = window;
		this.eventProvider = eventProvider;
		this.eventProvider.addTraceNotifyListener( this );
		this.eventFile = eventFile;

		init(startCycle,endCycle);
		
		//read the current range markers
		updateMarkers();
		
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,IResourceChangeEvent.POST_CHANGE);
	}
	
	 
	/**
	 * Builds a new accessor with the window's active filter, element states, range selection,
	 * cycles converter and filter listener, each attached to its own listener that forwards to
	 * notifyListeners; setEventProvider calls it again for a new provider.
	 */
	protected void init(long startCycle,long endCycle) {
		//Event accessor
		
		AbstractEventAccessor newEventAccessor = eventProvider.createEventAccessor();
		newEventAccessor.initialize(this.eventProvider);
		
		newEventAccessor.setFilter(ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getFilter());
		
		
		newEventAccessor.addListener( new IEventAccessorListener() {
			
			// Re-targets the converter and refreshes the active search results only once a pane is
			// attached, because the canvas comes from that pane; listeners are told about the new
			// window either way.
			public void cyclesChanged() {
				if (getCurrentPane() != null) {
					getCyclesConvertor().setTargets( getCurrentPane().getCanvas() , getEventAccessor() );
					//get active visible search results
					searchResults.refreshActiveResults( me );
				}
				
				if (!listenersDisabled) {
					notifyListeners( PaneInfoEvent.TYPE_CYCLES, -1, null );
				}
			}
		});
		
		//Set event accessor only after it has been fully set up
		eventAccessor = newEventAccessor;
		
		// The window is set after the field is assigned, so anything that reads getEventAccessor
		// during this call already sees the new accessor.
		eventAccessor.setCycles(startCycle,endCycle);
		
		//Comes from event provider
		//Elements states
		elementsStates = new ElementsStates(eventProvider,eventAccessor.getFilter(), window);
		
		elementsStatesListener = new IElementsStatesListener() {
			public void statesChanged(int type) {
				if (!listenersDisabled) {
					notifyListeners(PaneInfoEvent.TYPE_ELEMENTS_STATES, type, null);
				}
			}
		};
		
		elementsStates.addListener( elementsStatesListener );
		
		
		//Range selection - Comes from provider
		rangeSelection = new TimeRangeSelection( eventProvider );

		rangeSelectionListener = new IRangeSelectionListener() {
			public void selectionChanged(RangeSelectionEvent e) {
				if (!listenersDisabled) {
					notifyListeners( PaneInfoEvent.TYPE_RANGE_SELECTION, -1, e );
				}
			}
		}; 		
		rangeSelection.addListener( rangeSelectionListener );
		
		//Create cycles convertor
		cyclesConvertor = new CyclesConvertor();
		// On the first init there is no pane yet, so targets are set later by the accessor
		// listener; on a re-init with a pane already attached they are set here.
		if (getCurrentPane() != null && getEventAccessor() != null){
			cyclesConvertor.setTargets( getCurrentPane().getCanvas() , getEventAccessor() );
		}
		
		//Add filter listener
		if (filterListener != null) {
			// On a re-init the old filter listener is removed before its replacement is added, so
			// only one stays registered.
			ITraceFilterUIManager.INSTANCE.removeListener( filterListener );
		}
		filterListener = new TraceFilterUIManagerListener() {
			// A filter change is applied only when an editor is active in this pane's window and
			// either that editor shows this pane's file or the active filter is locked, which
			// makes it apply to every file.
			public void filterActivated(ITraceFilterManager.TraceFilterDefinition newFilter, ITraceFilterManager.TraceFilterDefinition oldFilter, IWorkbenchWindow window) {
				 
				SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
				
				if(editor!= null && window.equals(me.window)){	
					IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
					
					//update filters only on the currently active editor if the filter is not locked
					if (eventAccessor != null && ( file.equals(me.eventFile) || ITraceFilterUIManager.INSTANCE.isActiveLocked(window)  )) {
						eventAccessor.setFilter( newFilter.getFilter() );
					}
				}
			}
			
			// Locking re-applies the window's active filter; an unlock leaves the current filter
			// in place.
			public void activeFilterLockModified(boolean locked, IWorkbenchWindow window) {
				
				//if it's being unlocked, do nothing
                if ( eventAccessor != null && locked && window.equals(me.window)){ 
                	eventAccessor.setFilter(ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getFilter() );
                }
			}
		};
		
		ITraceFilterUIManager.INSTANCE.addListener( filterListener );
			
		
	}
	
	/**
	 * Opens with the provider's full cycle range as the visible window.
	 */
	public PaneInfo(ITraceEventProvider eventProvider,IFile eventFile, IWorkbenchWindow window) {
		this(eventProvider,eventFile,eventProvider.getStartCycle(),eventProvider.getEndCycle(), window);
	}
	
	/**
	 * Copy constructor: it starts from the source's provider, file, window and cycles, and setInfo
	 * then copies the states, top row and selection; the copy registers its own listeners and
	 * needs its own dispose.
	 */
	public PaneInfo(PaneInfo info) {
		this(info.getEventProvider(), info.eventFile,info.getStartCycle(),info.getEndCycle(), info.getWorkbenchWindow());
		
		setInfo(info);
	}
	
	
	public void addListener(IPaneInfoListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(IPaneInfoListener listener) {
		listeners.remove(listener);
	}
	
	public IWorkbenchWindow getWorkbenchWindow(){
		return window;
	}
	
	/**
	 * Two infos count as equal when they share the provider, cycle window, top row index, element
	 * states and range selection; pane, mode, highlights and lock are not compared.
	 */
	public boolean equals(PaneInfo info) {
		if (!getEventProvider().equals(info.getEventProvider())) return false;
		if (getStartCycle() != info.getStartCycle()) return false;
		if (getEndCycle() != info.getEndCycle()) return false;
		if (getTopElementIndex() != info.getTopElementIndex()) return false;
		if (!elementsStates.equals(info.elementsStates)) return false;
		if (!rangeSelection.equals(info.rangeSelection)) return false;
		return true;
	}
	
	public Object clone() {
		return new PaneInfo(this);
	}
	
	/**
	 * Copies the cycle window as well.
	 */
	public void setInfo(PaneInfo info) {
		setInfo( info, false );
	}
	
	/**
	 * Copies another info's state into this one and reports the provider and top row changes as
	 * one event, e.g. both changing gives type 2048|8 = 2056; with noCycles true the current cycle
	 * window is kept.
	 */
	public void setInfo(PaneInfo info, boolean noCycles) {
		
		if (equals(info)) return;
		
		int type = 0;
		
		// A new provider re-runs init with the source's cycles, which is why the cycle copy below
		// is skipped in that case.
		if (!info.getEventProvider().equals(eventProvider)) {
			setEventProvider( info.getEventProvider(), info.eventFile, info.getStartCycle(), info.getEndCycle() );
			type |= PaneInfoEvent.TYPE_EVENT_PROVIDER;
		}
		
		// The states are copied first, so the top row is clamped against them.
		elementsStates.setStates( info.elementsStates );
		
		listenersDisabled = true;

		//set top element
		if (info.getTopElementIndex() != getTopElementIndex()) {
			setTopElementIndex( info.getTopElementIndex() );
			type |= PaneInfoEvent.TYPE_TOP_ELEMENT;
		}
		
		listenersDisabled = false;
		
		if (type != 0) {
			notifyListeners( type , -1, null );
		}
		
		//Set cycles
		if (!(((type & PaneInfoEvent.TYPE_EVENT_PROVIDER) != 0)) && !noCycles) {
			setCycles( info.getStartCycle(), info.getEndCycle() );
		}
		
		// Called after the combined event; it reports its changes through its own listeners.
		rangeSelection.setSelection( info.rangeSelection );
	}
	
	
	
	/**
	 * Moves the provider listener to the new provider and rebuilds every accessor-based companion
	 * through init; an equal provider leaves everything as it is.
	 */
	public void setEventProvider(ITraceEventProvider provider,IFile file,long startCycle,long endCycle) {
		if (!provider.equals(eventProvider)) {
			
			if (eventProvider != null) {
				eventProvider.removeTraceNotifyListener( this );
			}
			
			eventProvider = provider;
			eventProvider.addTraceNotifyListener( this );
			eventFile = file;
			init(startCycle,endCycle);
			
			if (!listenersDisabled) {
				notifyListeners( PaneInfoEvent.TYPE_EVENT_PROVIDER, -1, null );
			}
			
		}
	}
	
	/**
	 * An unchanged window does nothing, so search results are refreshed only when the accessor
	 * really moves.
	 */
	public void setCycles(long startCycle, long endCycle) {
		if (startCycle != getStartCycle() || endCycle != getEndCycle()) {
			eventAccessor.setCycles(startCycle, endCycle);
		
			//get active visible search results
			searchResults.refreshActiveResults( this );
		}
	}
	
	
	/**
	 * Compares the arrays element by element, so passing a new array with the same contents sends
	 * no event.
	 */
	public void setHighlightedTraceElements( ITraceElement[] elements ) {
		if( !Arrays.equals( elements, getHighlightedTraceElements() ) ) {
			hilightedElements = elements;
			notifyListeners( PaneInfoEvent.TYPE_HIGLIGHTED_TRACE_ELEMENTS,-1,null );
		}
		
	}
	
	public ITraceElement[] getHighlightedTraceElements() {
		return hilightedElements;
	}
	
	/**
	 * Returns a boolean indicating whether or not an element is to be highlighted
	 * (including child elements if element is a process)
	 * @param element the element
	 * @return boolean
	 */
	public static boolean shouldHighlightElement(Object element,ITraceElement[] highlightedElements) {
		
		// Null, empty, or any object that is not an ITraceElement always gives false.
		if ( highlightedElements == null||highlightedElements.length == 0){
			return false;
		}
		
		// A process matches if it is highlighted itself or if any one of its direct children is
		// highlighted.
		if ( element instanceof TraceProcessElement){
			
			ITraceElement[] children = ((TraceProcessElement)element).getChildren();
		
			for (int i=0;i<highlightedElements.length;i++) {
					if (!element.equals(highlightedElements[i])){
					//the process doesn't match, check to see if one of its children matches
						for ( int j = 0; j < children.length; j++){
							if ( children[j].equals( highlightedElements[i] )) {
								return true;
							}	
						}
					
					}else{
						return true;
					}
			}	
			return false;
		} else if ( element instanceof ITraceElement){		
			for (int i=0;i<highlightedElements.length;i++) {	
				if (element.equals(highlightedElements[i])){
						return true;
				}
			}	
			return false;
		}else{
			return false;
		}
		
	
	}
	
	public boolean shouldHighlightElement(Object element) {
		return shouldHighlightElement(element, getHighlightedTraceElements());
	}
		
	
	/**
	 * Selects a single point at the cycle, and slides the window only when the cycle lies outside
	 * it, e.g. with a window of 100..200, cycle 150 only changes the selection while cycle 250
	 * also calls gotoCycle.
	 */
	public void gotoCycle(long cycle){
		getTimeRangeSelection().setSelection( cycle , cycle );
		//If we might have to shift, do it
		if (cycle < eventAccessor.getStartCycle() || cycle > eventAccessor.getEndCycle()) {
			eventAccessor.gotoCycle(cycle);
		}
	}
	
	/**
	 * Keeps the current end cycle; setCycles skips the work when the value is unchanged.
	 */
	public void setStartCycle(long value) {
		setCycles( value, eventAccessor.getEndCycle() );
	}
	
	public long getStartCycle() {
		return eventAccessor.getStartCycle();
	}

	public void setEndCycle(long value) {
		setCycles( eventAccessor.getStartCycle(), value );
	}
	
	public long getEndCycle() {
		return eventAccessor.getEndCycle();
	}
	
	public String getPaneName() {
		return paneName;
	}
	
	/**
	 * The name is stored as a copy; no event is sent if nobody listens, and a change of both name
	 * and pane sends type 1|2 = 3.
	 */
	public void setCurrentPane(String newName, ISystemProfilerPane newPane) {
		
		boolean nameChanged = false;
		boolean paneChanged = false;
		
		if (paneName == null ||  !newName.equals(paneName)) {
			nameChanged = true;
			paneName = new String(newName);
		}
		
		if (currentPane == null || !currentPane.equals(newPane)) {
			paneChanged = true;
			currentPane = newPane;
		}
		
		if ((nameChanged || paneChanged) && listeners.size()>0) {
			int eventType = 0;
			if (nameChanged) {
				eventType |= PaneInfoEvent.TYPE_PANE_NAME;
			}
			if (paneChanged) {
				 eventType |= PaneInfoEvent.TYPE_CURRENT_PANE;
			}
			if (!listenersDisabled) {
				notifyListeners(eventType,-1,null);
			}
		}
	}
	
	public ITraceEventProvider getEventProvider() {
		return eventProvider;
	}
	
	public AbstractEventAccessor getEventAccessor() {
		return eventAccessor;
	}
	
	public TimeRangeSelection getTimeRangeSelection() {
		return rangeSelection;
	}
	
	
	/**
	 * Clamps the index against the usable element count, e.g. with 50 elements and 20 visible, 60
	 * becomes 30, while -5 or any index that is still above 50 becomes 0; an index exactly equal
	 * to 50 is kept.
	 */
	public void setTopElementIndex(int index) {
		
		//no need to do anything if same top element
		if (index==getTopElementIndex()){
			return;
		}

		int allUsableElementsLength =  getElementsStates().getAllUsableElements().length;
		
		if (index > allUsableElementsLength){
			index = allUsableElementsLength - (getCurrentPane() != null ? getCurrentPane().getTotalVisibleElements() : 0);
		}
		
		if (index < 0 || index > allUsableElementsLength) {
			index = 0;
		}
		
		topElementIndex = index;
		
		if (!listenersDisabled) {
			notifyListeners(PaneInfoEvent.TYPE_TOP_ELEMENT,-1,null);
		}

	}
	
	public ITraceElement getTopElement() {
		return topElement;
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
	
	public void scrollDown() {
		// Moves only while rows remain below the view, e.g. top 30 with 20 visible out of 50 gives
		// 50, which is not < 50, so nothing changes. The pane must be set.
		if (getTopElementIndex() + getCurrentPane().getTotalVisibleElements() < getElementsStates().getAllUsableElements().length){
				setTopElementIndex(getTopElementIndex() + 1);
		}
	}
	
	public void scrollUp() {
		if (getTopElementIndex() > 0){
			setTopElementIndex(getTopElementIndex() - 1);
		}
	}

	/**
	 * Advances one page when a full page remains below, otherwise stops at the last full page,
	 * e.g. top 10 with 20 visible out of 50 gives 50 < 50 false, so the top becomes 30.
	 */
	public void pageDown() {
		
		if (getTopElementIndex() + getCurrentPane().getTotalVisibleElements() + getCurrentPane().getTotalVisibleElements()  < getElementsStates().getAllUsableElements().length){
			setTopElementIndex( getTopElementIndex() + currentPane.getTotalVisibleElements());
		}else{
			setTopElementIndex(getElementsStates().getAllUsableElements().length - currentPane.getTotalVisibleElements());
		}
	}

	/**
	 * A negative result, such as top 5 minus 20 visible, becomes 0 in setTopElementIndex.
	 */
	public void pageUp() {
		setTopElementIndex( getTopElementIndex() - currentPane.getTotalVisibleElements());
	}
	
	

	
	

	

	public boolean isInfoLocked() {
		return infoLocked;
	}
	
	/**
	 * Only a real change of the lock sends TYPE_INFO_LOCKED.
	 */
	public void setInfoLocked(boolean value) {
		
		if (value == infoLocked) return;
		
		infoLocked = value;
		if (!listenersDisabled) {
			notifyListeners(PaneInfoEvent.TYPE_INFO_LOCKED,-1,null);
		}
	}
	
	protected void updateMarkers() {
		try {
			// Collects markers of this type and of its subtypes on the trace file, at any depth.
			rangeMarkers = eventFile.findMarkers("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers" ,true,IResource.DEPTH_INFINITE); 
		} catch (CoreException e) {
				rangeMarkers = (IMarker[]) (Object) new ITraceMarker[0];
		}
	}
	
	public List<TraceEvent> getSearchResults() {
		return searchResults.getAllSearchResults();
	}
	
	public List<TraceEvent> getElementSearchMarkers(ITraceElement element) {
		return searchResults.getActiveMarkersForElement(element);
	}
	
	public IMarker[] getRangeMarkers() {
		return rangeMarkers;
	}
	
	/**
	 * All listeners receive one shared event object, in the order they were added.
	 */
	protected void notifyListeners(int type,int subtype, Object subEvent) {
		if (listeners.size()>0) {
			PaneInfoEvent event = new PaneInfoEvent(this,type,subtype,subEvent); 
			for (int i=0;i<listeners.size();i++) {
				((IPaneInfoListener)listeners.get(i)).infoChanged( event );
			}
		}
		
	}
	
	/**
	 * Only POST_CHANGE deltas whose root kind is CHANGED are handled; the markers are re-read on
	 * the calling thread right away.
	 */
	public void resourceChanged(final IResourceChangeEvent event) {
		switch (event.getType()) {
			case IResourceChangeEvent.POST_CHANGE:
				if (event.getDelta().getKind() == IResourceDelta.CHANGED) {
					//Update the array of markers
					updateMarkers();
					
					// The notification is posted to the SWT UI thread, because resource events
					// arrive on whichever thread changed the workspace; the raw change event goes
					// out as subEvent.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (!listenersDisabled) {
								notifyListeners(PaneInfoEvent.TYPE_RESOURCE_CHANGED,-1,event);
							}
						}
					});
				}
				break;
		}
	}
	
	//this should be moved higher up
	protected void moveSelectedEvent( boolean previous, boolean restrictToUserSelection, boolean restrictToElement){
		
		//if range selection, ignore -- what should it do?
		if (getTimeRangeSelection().isRangeSelection()) {
			return;
		}
		
		long initialCycle = getTimeRangeSelection().getStartCycle();
	    long currentIndex = eventProvider.getEventByCycle(initialCycle).getIndex();
	    int direction = previous?-1:1;
	    long index;

	    long begin = 0;
	    long end = getEventProvider().getEventCount();
	    
	    ElementsStates elementStates = getElementsStates();
	    
	    
	    ITraceElement originalOwner = eventProvider.getEventByIndex(currentIndex).getOwner();
	    //nothing to do if restricted to the user selection but nothing is selected
	    if (!restrictToElement && restrictToUserSelection  && !elementStates.isSelection()){
	    	return;
	    }
	    ITraceElement lastOwner = null;
	    // The bounds are 0 and eventCount-1, so a walk from the first or last event ends at once.
	    for (index = currentIndex+direction;index>=begin && index<end;index+=direction) {
        	
	       TraceEvent event = eventProvider.getEventByIndex(index);
	       
	          if (getEventAccessor().getFilter().selectFullEvent( event )) {
	        	  if (restrictToElement){
	        		  // Owners are compared by identity, so only events of the exact same owner
	        		  // object count.
	        		  if (originalOwner!= event.getOwner()){
	        			  continue;
	        		  }
	        	  }else if (restrictToUserSelection ) {

			        	 ITraceElement owner = event.getOwner(); 
		        		// Events without an owner are skipped, and a run of events from the owner
		        		// just examined is skipped without walking its parents again.
		        		if(owner == null ||  (lastOwner != null && lastOwner == owner) ){
		        			continue;
		        		}
		        	 
		        		lastOwner = owner;
		        	 
		        		//it might be that owner was selected parent
		        		
		        		
		        		while(!elementStates.getSelected(owner)){
		        			owner = owner.getParent();
		        			if (owner==null){
		        				break;
		        			}
		        		}

		        		//not related to user selection
		        		if (owner == null){
		        			continue;
		        		}
		        	}
	        	  
	        	  // Events at the starting cycle are passed over, so the selection always moves to
	        	  // a new cycle.
	        	  if (event.getCycle()!= initialCycle){
	        		  //Set range selection
        			  getTimeRangeSelection().setFirstCycle( event.getCycle() );
	        		  // The window stays put while the new cycle is inside it; otherwise gotoCycle
	        		  // slides it so the selection stays in view.
	        		  if (event.getCycle() >= getEventAccessor().getStartCycle() && event.getCycle() <= getEventAccessor().getEndCycle()){
	        			  
	        		          //We are done -- but not if the cycles are out of range
	        		          return;
	        		  }else{
	        			  //Moved selected event out of range, need to slide cycles
	        			getEventAccessor().gotoCycle( event.getCycle() );
	        			return;
	        		  }
	        	  } 
	          }
        }
	}

	/**
	 * false means forward; the flag restricts the walk to events owned by the selected elements or
	 * their descendants.
	 */
	public void selectNextEvent(boolean restrictToUserOwnerSelection){
		moveSelectedEvent(false, restrictToUserOwnerSelection,false);
	}
	

	public void selectPrevEvent(boolean restrictToUserOwnerSelection){
		moveSelectedEvent(true, restrictToUserOwnerSelection,false);
	}

	public void selectNextEvent(){
		moveSelectedEvent(false, false,false);
	}
	

	public void selectPrevEvent(){
		 moveSelectedEvent(true, false,false);
	}

	public CyclesConvertor getCyclesConvertor() {
		return cyclesConvertor;
	}


	/**
	 * @return Returns the eventFile.
	 */
	public IResource getResource() {
		return eventFile;
	}


	/**
	 * Works only on a single-point selection: it asks the accessor for the event matching the
	 * selected cycle, then selects that event's cycle and moves the window to it.
	 */
	public void JumpToMatchingEvent(){
		//not allowed if range selection is active
		if (getTimeRangeSelection().isRangeSelection()){
			return;
		}
		
    	if (!getTimeRangeSelection().isRangeSelection() 
    			&& getTimeRangeSelection().isSelection()){
    		TraceEvent match = getEventAccessor().getMatchingEvent(getTimeRangeSelection().getStartCycle());

    		if (match!= null){
    			//set in time selection
    			getTimeRangeSelection().setSelection(match.getCycle(), match.getCycle());
    			getEventAccessor().gotoCycle(match.getCycle());
    		}
    	}
	}
    /**
     * Detaches from the workspace, provider, states, selection and filter manager; those last
     * three are cleared, so a second call skips them.
     */
    public void dispose() {
    	ResourcesPlugin.getWorkspace().removeResourceChangeListener( this );
    	if (eventProvider != null) {
    		eventProvider.removeTraceNotifyListener( this );
    	}
        if (elementsStatesListener != null) {
        	elementsStates.removeListener( elementsStatesListener );
        	elementsStatesListener = null;
        }
        
        if (rangeSelectionListener != null) {
	        rangeSelection.removeListener(rangeSelectionListener);
        	rangeSelectionListener = null;
        }
        if ( filterListener != null ){
        	ITraceFilterUIManager.INSTANCE.removeListener( filterListener );
        	filterListener= null;
        }
    }
    
    public void setMode(int mode) {
    	stackMode = mode;
    }
    
    public int getMode() {
    	return stackMode;
    }
    
    /* notification that new search results, must be sorted cycle order
     */
    public void updateSearchResults( TraceEventSearchResult results ) {
		searchResults.updateSearchResults( this, results );
		if ( !listenersDisabled ) {
			notifyListeners( PaneInfoEvent.TYPE_RESOURCE_CHANGED, -1, null );
		}
    }
    
     
    /**
     * Needs a current pane; an unchanged graph type sends nothing.
     */
    public void setGraphType( int graphType ) {
    	if( graphType != getCurrentPane().getGraphType() ) {
    		getCurrentPane().setGraphType( graphType );
    		if( !listenersDisabled ) {
    			notifyListeners( PaneInfoEvent.TYPE_GRAPH_TYPE,-1,null );
			}
	   }
    }
    
    /**
     * Restricts the walk to events whose owner is the same object as the owner of the currently
     * selected event.
     */
    public void ownerNextEvent() {
    	moveSelectedEvent(false, false, true);
    }
    
    public void ownerPrevEvent() {
    	moveSelectedEvent(true, false, true);
    }
    /**
     * Provider changes are not acted on here.
     */
    public void change(ITraceEventProvider source, boolean fullyChanged) { 
    }

    public void dispose(ITraceEventProvider source) { 
    }

    /**
     * Only status 1 is forwarded, as a TYPE_ELEMENT_NAME_CHANGE event with subtype 0 and the
     * marker as subEvent; this path does not check listenersDisabled.
     */
    public void update(ITraceEventProvider source, Object marker, int status) {
		switch (status) {
		case 1:
			notifyListeners(PaneInfoEvent.TYPE_ELEMENT_NAME_CHANGE,0,marker);
		}	
    }

	/**
	 * Only stored here, for the editor to read.
	 */
	public void setShowEvents(boolean show) {
		showEvents = show;
	}
	
	public boolean isShowEvents() {
		return showEvents;
	}

}
