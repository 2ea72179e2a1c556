package com.alrarix.tools.ide.SystemProfiler.ui.actions.delegates;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.BookmarkAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.search.TraceEventSearchFinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Object-contribution delegate. It reduces the current selection to a start event and an optional
 * end event, then bookmarks them against the file open in the active System Profiler editor.
 */
public class BookmarkActionDelegate implements IObjectActionDelegate {

	/**
	 * The selection of Trace Events
	 */
	TraceEvent fSelectedStartEvent;
	TraceEvent	fSelectedEndEvent;

	public BookmarkActionDelegate() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart
	 */	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		// No event was found in the last structured selection, so there is nothing to bookmark.
		if (fSelectedStartEvent == null){
			return;
		}
		// The resource may be null: the editor is not a SystemProfilerEditor, its provider differs
		// from the start event's, or its input is not a file.
		BookmarkAction fLocalAction = new BookmarkAction (getActiveEditorResource(), fSelectedStartEvent, fSelectedEndEvent);
		fLocalAction.run();
	}
	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Non-structured selections return before the reset below, so the previously resolved
		// start and end events are kept.
		if(! (selection instanceof IStructuredSelection) ){
			return;
		}

		IStructuredSelection sel = (IStructuredSelection) selection;
		// Clear both events first so that events from an earlier selection never carry over into
		// this one.
		fSelectedStartEvent = null;
		fSelectedEndEvent = null;

		List<TraceEvent> eventList = new ArrayList<TraceEvent>(sel.size());

		//convert selected elements to TraceEvents
		Iterator it = sel.iterator();
		while(it.hasNext()){
			Object o = it.next();
			if (o instanceof TraceEvent){
				eventList.add((TraceEvent)o);
			} else if (o instanceof TimeRangeSelection){
				// A time range contributes both of its events, skipping whichever end is null.
				TimeRangeSelection range = (TimeRangeSelection)o;
				TraceEvent event = range.getStartEvent();
				if (event != null) {
					eventList.add(event);
				}
				event = range.getEndEvent();
				if (event != null) {
					eventList.add(event);
				}
			} else if (o instanceof TraceEventSearchFinding) {
				TraceEventSearchFinding search = (TraceEventSearchFinding)o;
				TraceEvent[] foundEvents = search.getTraceEvents();
				// A search finding adds every event it found. The loop below keeps only the lowest
				// and highest index.
				eventList.addAll(Arrays.asList(foundEvents));
			} else if (o instanceof IAdaptable) {
				TraceEvent event = ((IAdaptable)o).getAdapter(TraceEvent.class);
				if (event != null) {
					eventList.add(event);
				}
			}
		}

		// Keep the lowest index as start and the highest as end. For indices 7, 3, 9 the result is
		// start 3, end 9. A single event leaves the end null.
		for (int i = 0 ; i < eventList.size() ; i++ ) {
			TraceEvent event = eventList.get(i);
			if ( fSelectedStartEvent == null) {
				fSelectedStartEvent = event;
			} else if( event.getIndex() < fSelectedStartEvent.getIndex()) {
				/* if more than one event was selected
				 * make sure that the start event is selected properly
				 */
				if ( fSelectedEndEvent == null) {
					// The displaced start becomes the end only when no end exists yet. For 7 then
					// 3 this gives start 3, end 7. Otherwise the existing end is already higher.
					fSelectedEndEvent = fSelectedStartEvent;
				}
				fSelectedStartEvent = event;

			} else if (fSelectedEndEvent == null ) {
				fSelectedEndEvent = event;
			}  else if ( event.getIndex() > fSelectedEndEvent.getIndex()) {
				fSelectedEndEvent = event;
			}
		}

		// A start and end with the same index mean a single point, for example the same event
		// supplied as both ends of a range.
		if(fSelectedEndEvent != null &&
				fSelectedEndEvent.getIndex() == fSelectedStartEvent.getIndex()){
			/*
			 * Start and end are at the same index, so there is no end event
			 */
			fSelectedEndEvent = null;
		}
	}

	/**
	 * Returns the IEditorPart used to run the action
	 * @return
	 */
	protected IEditorPart getEditorPart (){
		// Only a SystemProfilerEditor counts as the target. Any other active editor yields null.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if ( !(page.getActiveEditor() instanceof SystemProfilerEditor) ) {
			return null;
		} else {
			return page.getActiveEditor();
		}
	}

	/**returns the IResource the active editor is using
	 * the action from this delegate works on IFileEditorInputs, so any other type of resource 
	 * is not supported.
	 * @return
	 */
	protected IResource getActiveEditorResource () {
		IEditorPart editor = getEditorPart();

		if ( editor == null) {
			return null;
		}

		//The delegate also needs to ensure that the part with focus is working on the resource associated
		//with the SystemProfilerEditor

		ITraceEventProvider editorProvider = editor.getAdapter(ITraceEventProvider.class);
		// This reads fSelectedStartEvent, so the start event must already be set. The resource is
		// returned only when the editor's provider equals the start event's provider.
		if ( editorProvider.equals(fSelectedStartEvent.getEventProvider()) == false) {
			return null;
		}

		//make sure that the editor input is a file
		if (!(editor.getEditorInput() instanceof IFileEditorInput)) {
			return null;
		}
		IFile eventFile = ((IFileEditorInput)editor.getEditorInput()).getFile();
		// An input file that is null is treated like a non-file input.
		if (eventFile == null) {
			return null;
		}

		return eventFile;
	}
}
