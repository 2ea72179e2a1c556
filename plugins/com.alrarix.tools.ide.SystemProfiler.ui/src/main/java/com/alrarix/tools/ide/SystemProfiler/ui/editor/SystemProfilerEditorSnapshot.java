/*
 * Captures the view state of a profiler editor's active pane and can reapply it to an editor. The
 * captured state is the visible and selected cycle ranges, the top row index, the selected and
 * expanded trace elements, the filter name, the pane name and the trace's DATE attribute. The
 * fields are filled either by takeSnapshot from the live PaneInfo or by the static getSnapshots
 * readers, which parse the flat XMLMemento that getMemento writes. Elements are stored as string
 * IDs and resolved against the provider's current element list on read. restoreSnapshot and
 * getMemento read every range and element-array field, so the snapshot must come from an editor
 * with an active pane or from a memento that held those keys.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ElementsStates;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.XMLMemento;

public class SystemProfilerEditorSnapshot {
	/**
	 * Thrown by the readers when the reader or provider is null, when the file cannot be found, or
	 * when the input cannot be parsed as a memento.
	 */
	public static class SnapshotException extends Exception{
		public SnapshotException(String reason){
			super(reason);
		}
	}

	/**
	 * Memento attribute names, which are combined with the APPEND_ constants below: range keys get
	 * "_start" or "_end", and element lists get "_count" plus one "_<index>" entry per element.
	 */
	static final String KEY_SNAPNAME = "ssname";//$NON-NLS-1$
	static final String KEY_TOPINDEX = "topindex";//$NON-NLS-1$
	static final String KEY_VISIBLERANGE = "visrange";//$NON-NLS-1$
	static final String KEY_SELECTEDRANGE = "selrange";//$NON-NLS-1$
	static final String KEY_SELECTEDELEMENTS = "selelements";//$NON-NLS-1$
	static final String KEY_EXPANDEDELEMENTS = "expelements";//$NON-NLS-1$
	/**
	 * Read only by the reader, and only as a fallback when the memento has no "filter" attribute.
	 */
	static final String KEY_FILTEREDELEMENTS = "filelements";//$NON-NLS-1$
	static final String KEY_KEV_TIMESTAMP = "kev_timestamp";//$NON-NLS-1$
	static final String KEY_FILTER = "filter";//$NON-NLS-1$
	static final String KEY_CURRENTPANE = "curpane";//$NON-NLS-1$

	static final String APPEND_SEPARATOR = "_";//$NON-NLS-1$
	static final String APPEND_KEY_START = "start";//$NON-NLS-1$
	static final String APPEND_KEY_END = "end";//$NON-NLS-1$
	static final String APPEND_COUNT = "count";//$NON-NLS-1$

	String fSnapshotName;

	int fTopIndex;
	ITimeRangeSelection fVisibleRange;
	ITimeRangeSelection fSelectionRange;
	/**
	 * Selected elements keep the order that ElementsStates returned them in; expanded elements are
	 * in the provider's element order.
	 */
	ITraceElement[] fSelectedElements;
	ITraceElement[] fExpandedElements;
	/**
	 * Only the filter's name is held; restore looks the filter up and activates it by this name.
	 */
	String fTraceFilterDefinition;
	String fCurrentPaneName;
	/**
	 * The provider's "DATE" attribute when captured; the file reader uses it to reject snapshots
	 * taken from a different trace.
	 */
	String fKevTimeStamp;

	/**
	 * Leaves all state unset so the readers can fill fields one key at a time.
	 */
	protected SystemProfilerEditorSnapshot(String name){
		fSnapshotName = name;
	}
	/**
	 * If the editor has no UI model or no active pane, only the name is set.
	 */
	public SystemProfilerEditorSnapshot(SystemProfilerEditor editor, String name){
		this(name);
		takeSnapshot(editor);
	}
	public String getName(){
		return fSnapshotName;
	}
	
	/**
	 * Compares the pane name, DATE, top index, visible range bounds, the expanded and selected
	 * element sets, and the filter name; the selection range and the snapshot name are not
	 * compared. Null pane names or timestamps on either side give false, so two snapshots without
	 * DATE never match.
	 */
	public boolean equivalent(SystemProfilerEditorSnapshot snapshot){
		//assume elements did not change
		if (snapshot.fCurrentPaneName == null || fCurrentPaneName == null || !snapshot.fCurrentPaneName.equals(fCurrentPaneName)) return false;
		if (snapshot.fKevTimeStamp == null || fKevTimeStamp == null || !snapshot.fKevTimeStamp.equals(fKevTimeStamp)) return false;
		if (snapshot.fTopIndex != fTopIndex) return false;
		if (snapshot.fVisibleRange.getStartCycle() != fVisibleRange.getStartCycle())return false;
		if (snapshot.fVisibleRange.getEndCycle() != fVisibleRange.getEndCycle())return false;
		if(!compareOwners(fExpandedElements, snapshot.fExpandedElements)) return false;
		if(!compareOwners(fSelectedElements, snapshot.fSelectedElements)) return false;
		if(!fTraceFilterDefinition.equals(snapshot.fTraceFilterDefinition)) return false;
		return true;
	}
	
	/**
	 * Order-insensitive: the lengths must match and each element here must equal some element
	 * there. Example: [A,B] vs [B,A] gives true; [A,B] vs [A,C] returns false when B finds no
	 * match.
	 */
	protected boolean compareOwners(ITraceElement[] myOwners, ITraceElement[] yourOwners){
		boolean b;
		if (myOwners.length != yourOwners.length) return false;
		for (int i = 0; i < myOwners.length; i++){
			b = false;
			for (int j = 0; j < yourOwners.length; j++){
				if (myOwners[i].equals(yourOwners[j])){
					b = true;
					break;
				}
			}
			if (!b) return false;
		}
		return true;
	}
	
	/**
	 * Returns null when the part adapts to no UI model or the model has no active pane.
	 */
	protected static PaneInfo getPaneInfo(IWorkbenchPart part){
		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(part);
		if  (model == null) return null;
		return model.getActivePaneInfo();
	}

	protected void takeSnapshot(SystemProfilerEditor fEditor){
		PaneInfo info = getPaneInfo(fEditor);
		if (info == null) return;
		ElementsStates states = info.getElementsStates();
		ITraceElement[] allElements = info.getEventProvider().getTraceElementManager().getAllElements();
		Map<String, String> properties = info.getEventProvider().getAttributes();
		String ts;
		// fKevTimeStamp is only assigned when the attribute exists, so otherwise it keeps its
		// earlier value, which is null for a new snapshot.
		ts = properties.get("DATE");// $NON-NLS-1$
		if (ts != null) fKevTimeStamp = ts;

		// Both ranges are built as new TimeRangeSelection objects from the raw cycle numbers, so
		// later pane changes do not move them.
		fVisibleRange = new TimeRangeSelection(info.getEventProvider(), info.getEventAccessor().getStartCycle(), info.getEventAccessor().getEndCycle());
		fSelectionRange = new TimeRangeSelection(info.getEventProvider(), info.getTimeRangeSelection().getStartCycle(), info.getTimeRangeSelection().getEndCycle());
		fTopIndex = info.getTopElementIndex();

		ITraceElement[] elements = states.getSelectedElements(true);
		// The array is cloned so that changes to the array returned by ElementsStates do not alter
		// the snapshot.
		fSelectedElements = elements.clone();

		ArrayList elementList = new ArrayList();
		for (int i = 0; i < allElements.length; i++){
			if (states.getExpanded(allElements[i]))
				elementList.add(allElements[i]);
		}
		fExpandedElements = (ITraceElement[]) elementList.toArray(new ITraceElement[elementList.size()]);
		// The editor's own filter takes precedence; without one, the name of the window's active
		// filter is stored.
		fTraceFilterDefinition = fEditor.getTraceFilter() == null
				? ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(fEditor.getSite().getWorkbenchWindow()).getName()
				: fEditor.getTraceFilter().getName();
		fCurrentPaneName = info.getPaneName();
	}

	public void restoreSnapshot(SystemProfilerEditor fEditor){
		PaneInfo info = getPaneInfo(fEditor);
		if (info == null) return;

		ElementsStates states = info.getElementsStates();
		ITraceElement[] allElements = info.getEventProvider().getTraceElementManager().getAllElements();
		// If no filter of the stored name exists and the window's active filter is not locked, the
		// name is registered again and a log entry is written before it is activated.
		if (TraceFilterManager.getInstance().getTraceFilter(fTraceFilterDefinition) == null && !ITraceFilterUIManager.INSTANCE.isActiveLocked(fEditor.getSite().getWorkbenchWindow())) {
			TraceFilterManager.getInstance().addFilter(fTraceFilterDefinition);
			SystemProfilerCorePlugin.log("Missing system profiler filter "+ fTraceFilterDefinition + " was recreated.");//$NON-NLS-1$//$NON-NLS-2$
		}
		ITraceFilterUIManager.INSTANCE.setActive(fTraceFilterDefinition, fEditor.getSite().getWorkbenchWindow());
		// All elements are collapsed first so that expansions made after the snapshot do not
		// survive; then the saved ones are expanded.
		for (int i = 0; i < allElements.length; i++){
			states.setExpanded(allElements[i], false);
		}
		for (int i = 0; i < fExpandedElements.length; i++){
			states.setExpanded(fExpandedElements[i], true);
		}

		// Same clear-then-set pattern for selection, so only the saved elements end up selected.
		for (int i = 0; i < allElements.length; i++){
			states.setSelected(allElements[i], false);
		}
		for (int i = 0; i < fSelectedElements.length; i++){
			states.setSelected(fSelectedElements[i], true);
		}
		info.setTopElementIndex(fTopIndex);
		info.setCycles(fVisibleRange.getStartCycle(), fVisibleRange.getEndCycle());
		info.getTimeRangeSelection().setSelection(fSelectionRange);
		
		// Reopening the saved pane depends on the preference and on a stored pane name. Any
		// exception from the model lookup or view creation is ignored, so the state already
		// restored above stays applied.
		if(SystemProfilerUIPlugin.getDefault().getPreferenceStore().getBoolean("com.alrarix.tools.ide.SystemProflier.ui.SHOWPREVIOUSLYOPENED") && fCurrentPaneName != null){//$NON-NLS-1$
			try{
				SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(fEditor);
				model.getSplitedPanesContainer().getActiveStack().createView(fCurrentPaneName);
			}catch(Exception e){};			
		}		
	}
	/**
	 * Writes all values as flat attributes on a "snapshot" root. The timestamp is omitted when
	 * null, and cycles are written as decimal strings. Example: two selected elements give
	 * selelements_count=2, selelements_0 and selelements_1, holding their getStringID values.
	 */
	protected XMLMemento getMemento(){
		SystemProfilerEditorSnapshot snapshot = this;
		XMLMemento memento = XMLMemento.createWriteRoot("snapshot");//$NON-NLS-1$
		memento.putString(KEY_SNAPNAME, snapshot.fSnapshotName);
		if(snapshot.fKevTimeStamp != null) memento.putString(KEY_KEV_TIMESTAMP, snapshot.fKevTimeStamp);
		memento.putInteger(KEY_TOPINDEX, snapshot.fTopIndex);
		memento.putString(KEY_VISIBLERANGE+APPEND_SEPARATOR+APPEND_KEY_START, Long.toString(snapshot.fVisibleRange.getStartCycle()));
		memento.putString(KEY_VISIBLERANGE+APPEND_SEPARATOR+APPEND_KEY_END, Long.toString(snapshot.fVisibleRange.getEndCycle()));
		memento.putString(KEY_SELECTEDRANGE+APPEND_SEPARATOR+APPEND_KEY_START, Long.toString(snapshot.fSelectionRange.getStartCycle()));
		memento.putString(KEY_SELECTEDRANGE+APPEND_SEPARATOR+APPEND_KEY_END, Long.toString(snapshot.fSelectionRange.getEndCycle()));
		memento.putInteger(KEY_SELECTEDELEMENTS+APPEND_SEPARATOR+APPEND_COUNT, snapshot.fSelectedElements.length);
		for (int i = 0; i < snapshot.fSelectedElements.length; i++){
			memento.putString(KEY_SELECTEDELEMENTS+APPEND_SEPARATOR+i, snapshot.fSelectedElements[i].getStringID());
		}
		memento.putInteger(KEY_EXPANDEDELEMENTS+APPEND_SEPARATOR+APPEND_COUNT, snapshot.fExpandedElements.length);
		for (int i = 0; i < snapshot.fExpandedElements.length; i++){
			memento.putString(KEY_EXPANDEDELEMENTS+APPEND_SEPARATOR+i, snapshot.fExpandedElements[i].getStringID());
		}
		memento.putString(KEY_FILTER, snapshot.fTraceFilterDefinition);
		memento.putString(KEY_CURRENTPANE, fCurrentPaneName);
		return memento;
	}
	/**
	 * Returns the XML text, or null if saving to the string fails.
	 */
	public String serializeSnapshot(){
		XMLMemento memento = getMemento();
		StringWriter writer = new StringWriter();
		try{
			memento.save(writer);
		}catch(Exception e){
			return null;
		}
		return writer.toString();

	}
	/**
	 * Returns false if the parent directories or the writer cannot be created, or if the save
	 * fails; memento is nulled to mark a failed save. A bare file name makes getParentFile return
	 * null, and the resulting exception also returns false.
	 */
	public boolean serializeSnapshot(File file){
		try {
			file.getParentFile().mkdirs();
		} catch (Exception e) {
			return false;
		}
		XMLMemento memento = getMemento();
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
		} catch (Exception e) {
			return false;
		}
		try{
			memento.save(writer);
		}catch(Exception e){
				memento = null;
		}finally{
			try{writer.close();}catch(Exception e){}
		}
		if (memento != null) return true;
		return false;
	}
	/**
	 * Parses in-memory XML; unlike the File overload, it does no DATE check.
	 */
	public static SystemProfilerEditorSnapshot getSnapshots(String data, ITraceEventProvider provider) throws SnapshotException{
		return getSnapshots(new StringReader(data), provider);
	}
	/**
	 * A missing file becomes a SnapshotException, and the reader is closed on every path.
	 */
	public static SystemProfilerEditorSnapshot getSnapshots(File file, ITraceEventProvider provider) throws SnapshotException{
		SystemProfilerEditorSnapshot snapshot;
		FileReader reader = null;
		try {
			reader = new FileReader(file);
			snapshot = getSnapshots(reader, provider);
		} catch (FileNotFoundException e) {
			snapshot = null;
			throw new SnapshotException("HEY! The file doesn't exist!");//$NON-NLS-1$
		} finally {
			try{if (reader != null) reader.close();}catch(Exception e){}
		}
		// The result becomes null when the stored DATE differs from the provider's current DATE,
		// including when the provider has none; snapshots without a stored DATE are returned as
		// read.
		if(snapshot.fKevTimeStamp != null){
			Map<String, String> properties = provider.getAttributes();
			String ts = properties.get("DATE");// $NON-NLS-1$
			if (!snapshot.fKevTimeStamp.equals(ts)) snapshot = null;;
		}
		return snapshot;
	}
	/**
	 * Missing keys leave their fields unset: top index 0, ranges and arrays null. Stored IDs with
	 * no matching element are dropped, so an array can be shorter than its stored count. Malformed
	 * cycle strings throw NumberFormatException from Long.parseLong rather than SnapshotException.
	 */
	protected static SystemProfilerEditorSnapshot getSnapshots(Reader reader, ITraceEventProvider provider) throws SnapshotException{
		if (reader == null || provider == null) throw new SnapshotException("HEY! You gave me nothing to work with");//$NON-NLS-1$
		int count, i;
		String s;
		ITraceElement element;
		ITraceElement[] allElements = provider.getTraceElementManager().getAllElements();
		ArrayList list = new ArrayList();
		XMLMemento memento;
		try{
		  memento = XMLMemento.createReadRoot(reader);
		}catch(Exception e){
		  throw new SnapshotException("Can't read from buffer");
		}

		s = memento.getString(KEY_SNAPNAME);
		SystemProfilerEditorSnapshot snapshot = new SystemProfilerEditorSnapshot(s);
		s = memento.getString(KEY_KEV_TIMESTAMP);
		if (s != null) snapshot.fKevTimeStamp = s;
		else snapshot.fKevTimeStamp = null;

		Integer iii = memento.getInteger(KEY_TOPINDEX);
		if (iii != null) snapshot.fTopIndex = iii.intValue();
		String start, end;
		start = memento.getString(KEY_VISIBLERANGE+APPEND_SEPARATOR+APPEND_KEY_START);
		end = memento.getString(KEY_VISIBLERANGE+APPEND_SEPARATOR+APPEND_KEY_END);
		if (start != null && end != null){
			long s_i = Long.parseLong(start);
			long e_i = Long.parseLong(end);
			snapshot.fVisibleRange = new TimeRangeSelection(provider, s_i, e_i);
		}
		start = memento.getString(KEY_SELECTEDRANGE+APPEND_SEPARATOR+APPEND_KEY_START);
		end = memento.getString(KEY_SELECTEDRANGE+APPEND_SEPARATOR+APPEND_KEY_END);
		if (start != null && end != null){
			long s_i = Long.parseLong(start);
			long e_i = Long.parseLong(end);
			snapshot.fSelectionRange = new TimeRangeSelection(provider, s_i, e_i);
		}
		iii = memento.getInteger(KEY_SELECTEDELEMENTS+APPEND_SEPARATOR+APPEND_COUNT);
		if (iii != null){
			count = iii.intValue();
			// One list is reused for the selected, expanded and filtered sections, so it is
			// cleared before each.
			list.clear();
			for ( i = 0; i < count; i++){
				s = memento.getString(KEY_SELECTEDELEMENTS+APPEND_SEPARATOR+i);
				element = lookupOwner(allElements, s);
				if (element != null) list.add(element);
			}
			snapshot.fSelectedElements = (ITraceElement[]) list.toArray(new ITraceElement[list.size()]);
		}
		iii = memento.getInteger(KEY_EXPANDEDELEMENTS+APPEND_SEPARATOR+APPEND_COUNT);
		if (iii != null){
			count = iii.intValue();
			list.clear();
			for ( i = 0; i < count; i++){
				s = memento.getString(KEY_EXPANDEDELEMENTS+APPEND_SEPARATOR+i);
				element = lookupOwner(allElements, s);
				if (element != null) list.add(element);
			}
			snapshot.fExpandedElements = (ITraceElement[]) list.toArray(new ITraceElement[list.size()]);
		}

		// Fallback when the memento has no "filter" attribute: a filter named after the trace
		// file, or after the passthrough filter when there is no file, is added. Childless
		// elements listed under the "filelements" keys are passed to its applier, and that name is
		// stored.
		String filterDef = memento.getString(KEY_FILTER);
		if (filterDef != null) snapshot.fTraceFilterDefinition = filterDef;
		else {
			list.clear();
			iii = memento.getInteger(KEY_FILTEREDELEMENTS+APPEND_SEPARATOR+APPEND_COUNT);
			count = (iii != null) ? iii.intValue():0;
			for (i=0; i< count; ++i){
				s = memento.getString(KEY_FILTEREDELEMENTS+APPEND_SEPARATOR+i);
				element = lookupOwner(allElements, s);
				if (element != null && element.getChildren().length == 0) list.add(element);
			}
			String name = provider.getTraceFile() == null ? ITraceFilterManager.PASSTHROUGH_FILTER_DEFINITION.getName() : provider.getTraceFile().getName();
			ITraceFilterManager.TraceFilterDefinition filterTSDefinition = TraceFilterManager.getInstance().addFilter(name);
			if (list.isEmpty() == false) {
				filterTSDefinition.getFilterApplier().adjustFilterData(list.toArray(), "element", 1, 1);//$NON-NLS-1$
			}
			snapshot.fTraceFilterDefinition = name;
		}
		// When the attribute is absent, fCurrentPaneName stays null, which turns off reopening the
		// pane in restoreSnapshot.
		s = memento.getString(KEY_CURRENTPANE);
		if(s != null){
			snapshot.fCurrentPaneName = s;			
		}
		return snapshot;
	}

	/**
	 * Linear search by string ID, returning the first match; it returns null when nothing matches,
	 * including when id is null.
	 */
	private static ITraceElement lookupOwner(ITraceElement[] elements, String id){
		for (int i = 0; i < elements.length; i++){
			if (elements[i].getStringID().equals(id))
				return elements[i];
		}
		return null;
	}
}
