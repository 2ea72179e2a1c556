/*
 * Attaches a "simpledata" data-format string to event entries that already exist in the properties
 * container, for kernel calls, interrupts, communication and process/thread events. For each id
 * listed by the matching QNX helper, it looks up the event entry in class 2, 3, 7 or 4 by its "Id"
 * and asks the same helper for the format string. The property is added only when both the entry
 * and the format exist. The class and event entries must already be present;
 * EventsHierarchyContribution builds them with these same class ids and event ids.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core;

import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.utils.nto.QNXCommunication;
import com.alrarix.tools.utils.nto.QNXInterrupts;
import com.alrarix.tools.utils.nto.QNXKerCalls;
import com.alrarix.tools.utils.nto.QNXProcessThread;

public class EventDataFormatContribution implements
        ISystemProfilerPropertiesContribution {

    /**
     * Property key under which each event's format string is stored.
     */
    public static final String DATA_FORMAT = "simpledata";
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution#contribute(com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties)
     */
    public void contribute(SystemProfilerProperties properties) {
        // Kernel calls
        EventClassProperties classProp = 
            ((EventPropertiesContainer)properties).getClass("Id", 2);
        // Each kernel call gets two lookups: the enter event under its raw id and the exit event
        // under the same id plus 128. The "Int" entries at plus 256 that the hierarchy
        // contribution creates receive no format here.
        for (int i = 0; i < QNXKerCalls.ker_call_ids.length; i++) {
            // Enter
            EventProperties eventProp = 
                (EventProperties)classProp.getEvent("Id", QNXKerCalls.ker_call_ids[i]);
            String simpledata = 
                QNXKerCalls.getDataFormat(QNXKerCalls.ker_call_ids[i]);
            // A missing event entry or a null format skips only this id; the loop carries on with
            // the rest.
            if (eventProp != null && simpledata != null){
                eventProp.addProperty(DATA_FORMAT, simpledata, true);
            }
            // Exit
            eventProp =
                (EventProperties)classProp.getEvent("Id", QNXKerCalls.ker_call_ids[i] + 128);
            simpledata =
                QNXKerCalls.getDataFormat(QNXKerCalls.ker_call_ids[i] + 128);
            if (eventProp != null && simpledata != null){
                eventProp.addProperty(DATA_FORMAT, simpledata, true);
            }
        }
        // Interrupts
        classProp = 
            ((EventPropertiesContainer)properties).getClass("Id", 3);
        // Interrupt events live in class 3 and each has one entry per id, with no enter/exit
        // split.
        for (int i = 0; i < QNXInterrupts.interrupts_ids.length; i++) {
            EventProperties eventProp = 
                (EventProperties)classProp.getEvent("Id", QNXInterrupts.interrupts_ids[i]);
            String simpledata = 
                QNXInterrupts.getDataFormat(QNXInterrupts.interrupts_ids[i]);
            if (eventProp != null && simpledata != null){
                eventProp.addProperty(DATA_FORMAT, simpledata, true);
            }
        }
        // Communication
        classProp = 
            ((EventPropertiesContainer)properties).getClass("Id", 7);
        // Communication events live in class 7.
        for (int i = 0; i < QNXCommunication.communication_ids.length; i++) {
            EventProperties eventProp = 
                (EventProperties)classProp.getEvent("Id", QNXCommunication.communication_ids[i]);
            String simpledata = 
                QNXCommunication.getDataFormat(QNXCommunication.communication_ids[i]);
            if (eventProp != null && simpledata != null){
                eventProp.addProperty(DATA_FORMAT, simpledata, true);
            }
        }
        // Process/thread
        classProp = 
            ((EventPropertiesContainer)properties).getClass("Id", 4);
        // Process and thread events live in class 4.
        for (int i = 0; i < QNXProcessThread.process_thread_ids.length; i++) {
            EventProperties eventProp = 
                (EventProperties)classProp.getEvent("Id", QNXProcessThread.process_thread_ids[i]);
            String simpledata = 
                QNXProcessThread.getDataFormat(QNXProcessThread.process_thread_ids[i]);
            if (eventProp != null && simpledata != null){
                eventProp.addProperty(DATA_FORMAT, simpledata, true);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution#loadDefaults(com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties)
     */
    public void loadDefaults(SystemProfilerProperties properties) {
        // NOP
    }

}
