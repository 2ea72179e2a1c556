/*
 * Builds the event class hierarchy in the properties container: seven classes, ids 1 to 7, each
 * given a "Name" property and added in id order. For most classes, one event entry is created per
 * id in the matching QNX helper array and named with that helper's toString. Kernel calls get
 * three entries per call (enter, exit and an "Int" variant) built from fixed offsets. The
 * user-events class is added empty. Other code looks these entries up by the same numeric ids, so
 * the ids and offsets here must stay in step with EventDataFormatContribution and
 * QNXEventAccessor.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core;

import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.utils.nto.QNXCommunication;
import com.alrarix.tools.utils.nto.QNXContainer;
import com.alrarix.tools.utils.nto.QNXControl;
import com.alrarix.tools.utils.nto.QNXInterrupts;
import com.alrarix.tools.utils.nto.QNXKerCalls;
import com.alrarix.tools.utils.nto.QNXProcessThread;

public class EventsHierarchyContribution implements
        ISystemProfilerPropertiesContribution {
    /**
     * Class ids; the other contributions and the accessor use the literal values 2, 3, 4 and 7
     * rather than these constants, so a renumbering has to be made in those places too.
     */
    public static final int CONTROL_ID = 1;
    public static final int KER_CALLS_ID = 2;
    public static final int INTERRUPTS_ID = 3;
    public static final int PROCESS_THREAD_ID = 4;
    public static final int CONTAINER_ID = 5;
    public static final int USER_ID = 6;
    public static final int COMMUNICATION_ID = 7;
    
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution#contribute(com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties)
     */
    public void contribute(SystemProfilerProperties properties) {
        // The cast requires the caller to pass an EventPropertiesContainer; any other
        // SystemProfilerProperties fails with a ClassCastException.
        EventPropertiesContainer container = (EventPropertiesContainer)properties;
        // new_class is reused for every class, so each one is handed to addClass before the
        // variable is reassigned.
        EventClassProperties new_class = new EventClassProperties(CONTROL_ID);
        new_class.addProperty("Name", "Control Events",false);
        for(int i=0;i<QNXControl.control_ids.length;i++){
            EventProperties new_event = new EventProperties(QNXControl.control_ids[i]);
            new_event.addProperty("Name",QNXControl.toString(QNXControl.control_ids[i]),false);
            new_class.addEvent(new_event);
        }
        container.addClass(new_class);
        new_class = new EventClassProperties(KER_CALLS_ID);
        new_class.addProperty("Name","Kernel Calls", false);
        // The enter event uses the raw call id, exit adds 128 and the "Int" variant adds 256. For
        // call id 3 this gives events 3, 131 and 259, and the three stay distinct as long as raw
        // ids are below 128.
        final int KERNEL_CALL_EXIT_OFFSET = 128;
        final int KERNEL_CALL_INT_OFFSET = 256;
        for(int i=0;i<QNXKerCalls.ker_call_ids.length;i++){
            EventProperties new_event = new EventProperties(QNXKerCalls.ker_call_ids[i]);
            // String.valueOf turns a null name into the text "null" instead of letting the
            // StringBuffer constructor throw, so an unnamed call becomes "null Enter".
            new_event.addProperty("Name",
                    new StringBuffer(String.valueOf(QNXKerCalls.toString(QNXKerCalls.ker_call_ids[i]))).append(" Enter").toString(),false);
            new_class.addEvent(new_event);
            new_event = new EventProperties(QNXKerCalls.ker_call_ids[i]+KERNEL_CALL_EXIT_OFFSET);
            new_event.addProperty("Name",
                    new StringBuffer(String.valueOf(QNXKerCalls.toString(QNXKerCalls.ker_call_ids[i]))).append(" Exit").toString(),false);
            new_class.addEvent(new_event);
            new_event = new EventProperties(QNXKerCalls.ker_call_ids[i]+KERNEL_CALL_INT_OFFSET);
            new_event.addProperty("Name",
                    new StringBuffer(String.valueOf(QNXKerCalls.toString(QNXKerCalls.ker_call_ids[i]))).append(" Int").toString(),false);
            new_class.addEvent(new_event);
        }
        container.addClass(new_class);
        new_class = new EventClassProperties(INTERRUPTS_ID);
        new_class.addProperty("Name", "Interrupts",false);
        for (int i = 0; i < QNXInterrupts.interrupts_ids.length; i++) {
            EventProperties new_event = new EventProperties(QNXInterrupts.interrupts_ids[i]);
            new_event.addProperty("Name",
                    QNXInterrupts.toString(QNXInterrupts.interrupts_ids[i]),false);
            new_class.addEvent(new_event);
        }
        container.addClass(new_class);
        new_class = new EventClassProperties(PROCESS_THREAD_ID);
        new_class.addProperty("Name", "Process and Thread",false);
        for(int i=0;i<QNXProcessThread.process_thread_ids.length;i++){
            EventProperties new_event = new EventProperties(QNXProcessThread.process_thread_ids[i]);
            new_event.addProperty("Name",
                    QNXProcessThread.toString(QNXProcessThread.process_thread_ids[i]),false);
            new_class.addEvent(new_event);
        }
        container.addClass(new_class);
        new_class = new EventClassProperties(CONTAINER_ID);
        new_class.addProperty("Name","Container",false);
        for(int i=0;i<QNXContainer.container_ids.length;i++){
            EventProperties new_event = new EventProperties(QNXContainer.container_ids[i]);
            new_event.addProperty("Name",
                    QNXContainer.toString(QNXContainer.container_ids[i]),false);
            new_class.addEvent(new_event);
        }
        container.addClass(new_class);
        // User events get a class and a name but no predefined events.
        new_class = new EventClassProperties(USER_ID);
        new_class.addProperty("Name", "User Events",false);
        container.addClass(new_class);
        new_class = new EventClassProperties(COMMUNICATION_ID);
        new_class.addProperty("Name","Communication",false);
        for(int i=0;i<QNXCommunication.communication_ids.length;i++){
            EventProperties new_event = new EventProperties(QNXCommunication.communication_ids[i]);
            new_event.addProperty("Name",
                    QNXCommunication.toString(QNXCommunication.communication_ids[i]),false);
            new_class.addEvent(new_event);
        }
        container.addClass(new_class);
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution#loadDefaults(com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties)
     */
    public void loadDefaults(SystemProfilerProperties properties) {
        // NOP
    }

}
