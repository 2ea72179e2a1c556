/*
 * Turns trace events into short text labels attached to each event's owner, using the keys and
 * display pattern configured for the event's class and code in EventLabelManager. For each
 * qualifying event it extracts the keys' values, binds them as temporary variables and substitutes
 * them into the pattern. Identical label strings are shared through fLabelMap. An event falling in
 * the same cycle stride as its owner's latest label only marks that label as multiple. initialize
 * must run before cacheEvent, since it sets the resource, manager and map.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.formatting.DataToStringConverter;
import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IValueVariable;

public class EventLabelCacheProvider extends NeutrinoAbstractCacheProvider {

	/**
	 * One label for an owner at the cycle of the event that produced it; fHasMultiple records that
	 * further events in the same stride were folded into it.
	 */
	public static final class EventLabel {
		String fLabel;
		long fCycle;
		boolean fHasMultiple;
		public EventLabel(String label, long cycle){
			fLabel = label;
			fCycle = cycle;
			fHasMultiple = false;
		}
		public boolean hasMultipleLabels(){
			return fHasMultiple;
		}
		protected void setMultipleLabels(boolean val){
			fHasMultiple = val;
		}
		public String getLabel(){
			return fLabel;
		}
		public long getCycle(){
			return fCycle;
		}
	}
	IResource fTargetResource;
	
	EventLabelManager fEventLabelPreference;
	
	/**
	 * Maps each label string to its first instance, so equal labels from many events share one
	 * String object.
	 */
	TreeMap fLabelMap;
	
	public void initialize(AbstractEventAccessor accessor, IProgressMonitor monitor) {
		super.initialize(accessor, monitor);
		fTargetResource = accessor.getEventProvider().getAdapter(IResource.class);
		fEventLabelPreference = EventLabelManager.getEventLabelManager();
		fLabelMap = new TreeMap();
	}
	
	public void cacheEvent(TraceEvent event) {
		// Events without an owner have nowhere to store a label.
		if(event == null || event.getOwner() == null){
			return;
		}
		String[] keys = fEventLabelPreference.getLabelKeysForEvent(fTargetResource, event.getClassId(), event.getEventId());
		String pattern = fEventLabelPreference.getLabelDisplayPatternForEvent(fTargetResource, event.getClassId(), event.getEventId());
		
		// Events with no configured keys or no pattern get no label.
		if((keys == null) || (keys.length == 0) || (pattern == null)){
			return;
		}
		IDataExtractor extractor = event.getEventProvider().getDataExtractionManager().getDataExtractor(event);
		element_cache cache = getElementCache(event.getOwner());
		if(cache.list == null)
			cache.list = new ArrayList(1);
		if(cache.list.size() > 0){
			//There is already a label for this owner
			//check to see if this label's cycle is similar to the new one, if so there are multiple labels for this 
			EventLabel latestLabel = (EventLabel)cache.list.get(cache.list.size()-1);
			// Only the latest label is compared, so the list grows when the cycle moves to a new
			// stride.
			if(isSameCycleStride(latestLabel.getCycle(), event.getCycle())){
				latestLabel.setMultipleLabels(true);
				return;
			}
		}
		List valueVars = new ArrayList(keys.length);
		for(int i=0; i < keys.length ; i++){
			IDataResult result = extractor.getDataResult(keys[i], event.getDataArray(), 0, event.isLittleEndian());
			// Keys whose value cannot be extracted get no variable.
			if((result == null) || (result.getData() == null))
				continue;
			// Newlines inside values become the two characters backslash and n, so data cannot
			// split the label into lines.
			String value = DataToStringConverter.getDataAsString(result).replaceAll("\n", "\\\\n");
			IValueVariable var = EventLabelVariableSubstitutionManager.getInstance().newValueVariable(keys[i], "", false, value);
			valueVars.add(var);
		}
		try{
			// Typed \n becomes a real line break; a typed \\n first becomes a backslash plus
			// break, which the second replace turns back into a literal \n.
			String substitutePattern = pattern.replaceAll("\\\\n", "\n").replaceAll("\\\\\n", "\\\\\\n");
			EventLabelVariableSubstitutionManager.getInstance().addVariables((IValueVariable[])valueVars.toArray(new IValueVariable[0]));
			String finalLabel;
			try{
				finalLabel = EventLabelVariableSubstitutionManager.getInstance().performStringSubstitution(substitutePattern);
			}finally{
				// Variables are removed in finally so one event's values never leak into the next
				// substitution.
				EventLabelVariableSubstitutionManager.getInstance().removeVariables((IValueVariable[])valueVars.toArray(new IValueVariable[0]));
			}
			String existingLabel = (String)fLabelMap.get(finalLabel);
			if(existingLabel == null){
				fLabelMap.put(finalLabel, finalLabel);
				existingLabel = finalLabel;
			}
			EventLabel eventLabel = new EventLabel(existingLabel, event.getCycle());
			cache.list.add(eventLabel);
		}catch(CoreException ce){
			NeutrinoPlugin.getDefault().log(new Status(IStatus.WARNING, 
					NeutrinoPlugin.getDefault().getBundle().getSymbolicName(), ce.getLocalizedMessage(), ce));
		}
	}
}
