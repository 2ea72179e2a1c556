/*
 * Extends the profiler's event hierarchy with each extended event ID reported by the extractor
 * manager. Each packed ID is split into a class ID and a 16-bit event ID, and the matching class
 * is looked up. An event named by its number is then added to that class, and IDs with no matching
 * class are skipped.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core;

import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter.ExtendedEventDataExtractorManager;

import java.util.List;

public class ExtendedGlobalEventHierarchyContribution implements
        ISystemProfilerPropertiesContribution {

    @Override
    public void contribute(SystemProfilerProperties properties) {
        List<Integer> allEventIDs = ExtendedEventDataExtractorManager.INSTANCE.getExtendedEventIDs();
        
        if (allEventIDs == null || allEventIDs.isEmpty()) {
            return;
        }
        
        for (int i = 0; i < allEventIDs.size(); ++i) {
            // A packed value of 0x00030007 yields class 3 and event 7.
            int classID = allEventIDs.get(i) >> 16;
            int eventID = allEventIDs.get(i) & 0xFFFF;
            
            // The properties passed in must be an EventPropertiesContainer for this cast to
            // succeed.
            EventClassProperties classProp = getClassContainer(
                    (EventPropertiesContainer)properties, classID);
            
            if (classProp != null) {
                EventProperties newUserevent = new EventProperties(eventID);            
                newUserevent.addProperty("name", Integer.toString(eventID), false);            
                classProp.addEvent(newUserevent);
            }            
        }
    }

    @Override
    public void loadDefaults(SystemProfilerProperties properties) {        
    }
    
    protected EventClassProperties getClassContainer(EventPropertiesContainer properties, int classId) {
        EventClassProperties classProp = null;
        // Any exception from the lookup is treated as a missing class, so the caller skips that
        // event.
        try {
            classProp = properties.getClass("Id", classId);
        } 
        catch (Exception e) {
            classProp = null;
        }
        return classProp;
    }    
}
