package com.alrarix.tools.ide.SystemProfiler.core;

import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventDataInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

import java.util.Iterator;
import java.util.Properties;

/**
 * Read access to one interpreted trace: counts, cycle range, event lookup by index or cycle,
 * iteration, and the helper objects built for that trace.
 */
public interface ITraceEventProvider {

	public void dispose();
	
  public abstract int getCPUCount();

  public abstract boolean isLittleEndian();

  /**
   * Start and end are in clock cycles; getCyclesPerSecond converts them, e.g. 2,000,000 cycles at
   * 1,000,000 per second is two seconds.
   */
  public abstract long getStartCycle();

  public abstract long getEndCycle();

  public abstract long getEventCount();

  public abstract long getCyclesPerSecond();

  public abstract Properties getAttributes();

  public abstract void addTraceNotifyListener(ITraceNotifyListener l);
  public abstract void removeTraceNotifyListener(ITraceNotifyListener l);
  
  // Seek block lookup
  public abstract SeekBlock getNearestSeekBlock(long cycle);
  public abstract SeekBlock getSeekBySeekIndex(int index);
  
  // Returns a trace event for the given event index
  public abstract TraceEvent getEventByIndex(long event_index);
  public abstract TraceEvent getEventByIndex(long index, TraceEvent dest);
  
  // Returns a trace event for the given cycle
  public abstract TraceEvent getEventByCycle(long cycle);
  public abstract TraceEvent getEventByCycle(long cycle, TraceEvent dest);

  /**
   * Returns an Iterator over the events.
   */
  public abstract Iterator iterator();

  /**
   * Returns an Iterator over the events between the given cycles.
   */
  public abstract Iterator iterator(long start_cycle, long end_cycle);

  /**
   * Returns the collection of properties for the set of entities in the event stream.
   */
  public abstract EventPropertiesContainer getEventPropertiesContainer();
  
  /**
   * Returns the manager for the trace elements.
   */
  public abstract ITraceElementManager getTraceElementManager();
 
  public abstract ITraceEventDataInterpreter getTraceEventDataInterpreter();
 
  /**
   * Assigners are looked up by the class of an event property.
   */
  public abstract ITraceEventElementAssigner getTraceEventElementAssigner(Class eventProperty);

  public abstract ITraceEventProcessorManager getTraceEventProcessorManager();

}
