package com.alrarix.tools.ide.SystemProfiler.core.eventlabels;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.cacheprovider.AbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.formatting.DataToStringConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.variables.IValueVariable;

/**
 * Provides a common label from the same event from the same source in
 * a given cycle stride.
 * 
 * Consecutive events of the same owner within one cycle stride share
 * the label of the first of them; that label is flagged as having
 * multiple events.
 */
public class EventLabelCacheProvider extends AbstractCacheProvider {

    /**
     * The base element for labels with the given cycle stride
     */
    public static final class EventLabel{
        String fLabel;
        long fCycle;
        boolean fHasMultiple;
        
        /**
         * Creates this EventLabel. Use protected method to set multiple labels flag.
         * @param label the constant label to display for the associated events
         * @param cycle the cycle time (actually of the first Event of this type) for display
         */
        public EventLabel(String label, long cycle){
            fLabel = label;
            fCycle = cycle;
            fHasMultiple = false;
        }

        /**
         * If this label generated multiple events of the same type in a given cycle stride 
         * 
         * This is useful for notifying that this set of events does not 
         * accurately depict what the UI's event table displays rows at
         * 
         * @return true if this label corresponds to multiple events in this cycle stride, false otherwise
         */
        public boolean hasMultipleLabels() {
            return fHasMultiple;
        }

        /*
         * Protected to prevent changing this flag outside of the EventLabelCacheProvider
         */
        protected void setMultipleLabels(boolean hasMultipleLabels) {
            this.fHasMultiple = hasMultipleLabels;
        }

        /**
         * Gets the UI display value for these consistent events
         * 
         * E.g. although events can occur at event time t, t+1, t+2, 
         * all events in this batch would have been given the GUI event 
         * label t's label pattern from the provider
         * @return the UI labe for these consistent events
         */
        public String getLabel() {
            return fLabel;
        }


        /**
         * Gets the UI display time for the consistent events
         * 
         * E.g. although events can occur at event time t, t+1, t+2, 
         * all events in this batch would have been given the GUI event 
         * time t (in the UI) and t will be returned here.
         * 
         * @return a long of the time (in cycles) for the event in the UI 
         */
        public long getCycle() {
            return fCycle;
        }
    }    
    
    
    IResource fTargetResource;
    EventLabelManager fEventLabelPreference;
    /**
     * This maps each label string to itself, so events whose labels have equal text share one
     * String instance.
     */
    TreeMap fLabelMap;
    
    /**
     * Creates this new cache provider for the given accessor and
     * also initializes needed resources like the event label manager
     * and the label map used internally by this provider
     * @see com.alrarix.tools.ide.SystemProfiler.core.cacheprovider.AbstractCacheProvider#initialize(AbstractEventAccessor, IProgressMonitor)
     */
    public void initialize(AbstractEventAccessor accessor, IProgressMonitor monitor) {
        super.initialize(accessor, monitor);
        // The resource is passed to the label manager to pick the label keys and pattern that
        // apply to this trace.
        fTargetResource = accessor.getEventProvider().getAdapter(IResource.class);
        fEventLabelPreference = EventLabelManager.getEventLabelManager();
        fLabelMap=new TreeMap();
    }

    /**
     * Caches the Name and Cycle for events that can be labeled by this Event Provider. 
     * The cache will provide event label data for events grouped into "valid" labels (hence elements)
     * where a valid label is considered one where all events to receive that label have the same source
     * and field values. 
     * @param event the TraceEvent whose data needs to be cached
     */
    public void cacheEvent(TraceEvent event) {
        // Labels are cached per owner, so events without an owner get no label.
        if(event==null || event.getOwner()==null){
            return;
        }
        String labelKeys[];
        String labelValue;
        IDataExtractor de;
        
        labelKeys = fEventLabelPreference.getLabelKeysForEvent(fTargetResource,event.getClassId(),event.getEventId());
        labelValue = fEventLabelPreference.getLabelDisplayPatternForEvent(fTargetResource,event.getClassId(),event.getEventId());

        // Without both label keys and a display pattern there is nothing to substitute, and no
        // label is cached.
        if(labelKeys == null || labelKeys.length==0 || labelValue==null){
            return;
        }
        
        de = event.getEventProvider().getDataExtractionManager().getDataExtractor(event);

        // check previous element
        element_cache cache = getElementCache(event.getOwner());
        // The owner's list is created lazily on first use.
        if (cache.list == null) {
            cache.list = new ArrayList(1);
        }

        // Only the owner's last entry is compared, so grouping covers consecutive events of that
        // owner. A later event in the same stride adds no entry and only flags the earlier label
        // as shared. The first event's label and cycle stand for the whole group.
        if (cache.list.size() > 0){
            EventLabel lastEntry = (EventLabel)cache.list.get(cache.list.size() - 1);
            if(isSameCycleStride(lastEntry.getCycle(), event.getCycle())){  
                lastEntry.setMultipleLabels(true);
                return;
            }
        }
        
        List values = new ArrayList(labelKeys.length);
        IDataResult res;
        for (int i = 0; i < labelKeys.length; i++) {
            res = de.getDataResult(labelKeys[i], event.getDataArray(), 0, event.isLittleEndian());
            // Keys that yield no data get no variable, so they take no part in the substitution.
            if (res!=null && res.getData()!=null){
                String dataStr = DataToStringConverter.getDataAsString(res);
                // replace line feeds in the value with the escaped string form "\n"
                
                dataStr = dataStr.replaceAll("\n","\\\\n");
                
                IValueVariable x=EventLabelVariableSubstitutionManager.getInstance().newValueVariable(labelKeys[i],"",false,dataStr);
                
                values.add(x);                
            }
        }

        try {
            // applying the value substitution
            //label value, is the value, in which we do the subtitution of the field name.
            //convert single linefeed point to encoded and then handle escaped slashes
            labelValue = labelValue.replaceAll("\\\\n","\n");
            //we need to handle the case of \n being represented in the label as a escaped slash then n
            //so we want to escape the escape slash, so that it does not trigger the replacement of a slash 
            //followed by n to an \n encoded representation of single new line point.
            labelValue = labelValue.replaceAll("\\\\\n","\\\\\\n");
            
            // These variables are added only for this one substitution and removed right after.
            // That keeps one event's values from being seen while labelling the next event.
            EventLabelVariableSubstitutionManager.getInstance().addVariables((IValueVariable[]) values.toArray(new IValueVariable[values.size()]));
            
            String tempLabel;
            try {
                tempLabel =  EventLabelVariableSubstitutionManager.getInstance().performStringSubstitution(labelValue);
            } finally {
                EventLabelVariableSubstitutionManager.getInstance().removeVariables((IValueVariable[]) values.toArray(new IValueVariable[values.size()]));
            }
            
            // Equal labels are reused from the map instead of being stored as separate strings.
            String newLabel=(String)fLabelMap.get(tempLabel);
            if(newLabel==null){
                fLabelMap.put(tempLabel,tempLabel);
                newLabel=tempLabel;
            }
            
            
            // This event's cycle becomes the display cycle for the following events of this owner
            // in the same stride.
            EventLabel elem = new EventLabel(newLabel, event.getCycle());  

            cache.list.add(elem);
        } catch (CoreException e) {
            // substitution failed; no label is cached for this event
        }
        return;
    }

}
