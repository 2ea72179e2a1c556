/*
 * Filters trace markers by allocation event type and, optionally, hides markers that report being
 * matched. The constructor builds a fixed list of five event types, but the selected list starts
 * empty; until resetState selects them all or a selection is set, an enabled filter passes no
 * marker. Only the hide-pairs flag is stored here, in a "filter" subsection, after the superclass
 * state.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;

public class TraceFilter extends MarkerFilter {

	private static final String TAG_DIALOG_SECTION = "filter";
	// dialog settings tags
	private static final String TAG_HIDE_ALLOC_PAIRS = "hideAllocPairs";

	// filter settings - defaults.
	static final boolean DEFAULT_HIDE_ALLOC_PAIRS = false;
	/**
	 * Holds entries of allEventTypes; setSelectedEventTypes replaces it with the caller's own
	 * list, so later changes to that list change filtering.
	 */
	protected List selectedEventTypes = new ArrayList();
	protected List allEventTypes = new ArrayList();
	protected boolean hideAllocPairs;
	protected static final String[] ROOT_TYPES = { IEventMarker.ANALYSIS_TRACE_MARKER };

	public TraceFilter() {
		super(ROOT_TYPES);

		//init all the event types
		allEventTypes.add(new TraceMarkerFilter("malloc",
				Messages.getString("traceFilter.eventType.malloc"),
				Messages.getString("traceFilter.eventType.mallocDescription")));
		allEventTypes.add(new TraceMarkerFilter("calloc",
				Messages.getString("traceFilter.eventType.calloc"),
				Messages.getString("traceFilter.eventType.callocDescription")));
		allEventTypes.add(new TraceMarkerFilter("realloc-alloc",
				Messages.getString("traceFilter.eventType.realloc_alloc"),
				Messages.getString("traceFilter.eventType.realloc_allocDescription")));
		allEventTypes.add(new TraceMarkerFilter("realloc-free",
				Messages.getString("traceFilter.eventType.realloc_free"),
				Messages.getString("traceFilter.eventType.realloc_freeDescription")));
		allEventTypes.add(new TraceMarkerFilter("free",
				Messages.getString("traceFilter.eventType.free"),
				Messages.getString("traceFilter.eventType.freeDescription")));

	}

	private void addAllEventTypes() {
		// Appends each known type the selected list does not already contain, so a repeated reset
		// keeps the earlier selection and adds no second copy.
		for (int i = 0; i < allEventTypes.size(); ++i) {
			TraceMarkerFilter type = (TraceMarkerFilter) allEventTypes.get(i);
			if (!selectedEventTypes.contains(type)) {
				selectedEventTypes.add(type);
			}
		}
	}

	List getAllEventTypes() {
		return allEventTypes;
	}

	List getSelectedEventTypes() {
		return selectedEventTypes;
	}

	void setSelectedEventTypes(List selectedTypes) {
		selectedEventTypes = selectedTypes;
	}

	/**
	 * Non-trace markers are rejected even when the filter is disabled. A disabled filter passes
	 * every trace marker. An enabled one requires the base checks, a selected event type and the
	 * pair rule all to pass.
	 */
	public boolean selectMarker(ConcreteMarker marker) {
		if (!(marker instanceof TraceMarker)) {
			return false;
		}

		TraceMarker traceMarker = (TraceMarker) marker;
		if (isEnabled()
				&& (!super.selectMarker(marker) || !selectByAllocationType(traceMarker) || !selectByAllocPairs(traceMarker))) {
			return false;
		}

		return true;
	}

	private boolean selectByAllocationType(TraceMarker marker) {

		//if nothing selected, then nothing ever passes
		for (int i = 0; i < selectedEventTypes.size(); ++i) {
			TraceMarkerFilter filter = (TraceMarkerFilter) selectedEventTypes.get(i);
			if (filter.selectMarker(marker)) {
				return true;
			}
		}
		return false;
	}

	private boolean selectByAllocPairs(TraceMarker marker) {
		// With hiding on, any marker whose isMatched is true is dropped and unmatched ones remain.
		if (hideAllocPairs) {
			return !marker.isMatched();
		}

		return true;
	}

	void setHideAllocPairs(boolean hide) {
		hideAllocPairs = hide;
	}

	boolean getHideAllocPairs() {
		return hideAllocPairs;
	}

	public void resetState() {
		super.resetState();
		addAllEventTypes();
	}

	public void restoreState(IDialogSettings dialogSettings) {
		super.restoreState(dialogSettings);

		IDialogSettings settings = dialogSettings.getSection(TAG_DIALOG_SECTION);
		if (settings != null) {
			String setting = settings.get(TAG_HIDE_ALLOC_PAIRS);
			if (setting != null) {
				// Boolean.valueOf yields true only for the text "true", ignoring case; a missing
				// section or key leaves the current value as it was.
				hideAllocPairs = Boolean.valueOf(setting).booleanValue();
			}
		}
	}

	public void saveState(IDialogSettings dialogSettings) {
		super.saveState(dialogSettings);

		if (dialogSettings != null) {
			IDialogSettings settings = dialogSettings.getSection(TAG_DIALOG_SECTION);
			// Creates the subsection on first save so that restoreState can find it later.
			if (settings == null) {
				settings = dialogSettings.addNewSection(TAG_DIALOG_SECTION);
			}
			settings.put(TAG_HIDE_ALLOC_PAIRS, hideAllocPairs);
		}
	}
}
