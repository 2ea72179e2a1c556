package com.alrarix.tools.ide.SystemProfiler.core;

import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Provides the set of TraceEvent objects for a trace.
 */
public interface ITraceEventProvider extends IAdaptable {
	/**
	 * These codes are carried by the IStatus objects that the methods below return and are read
	 * with getCode, apart from severity. Interface fields are already public, static and final, so
	 * the modifiers add nothing. The values must stay distinct. interpretFile may be canceled
	 * through its monitor, but the data read up to that point must still be provided.
	 */
	static final public int STATUS_CODE_USER_STOPPED						= 1;
	/**
	 * repairFile is the method that reparses a trace file together with an app file.
	 */
	static final public int STATUS_CODE_REPAIR_REQUIRED						= 2;
	/**
	 * The two address-translation codes separate two cases: no translation could be discovered at
	 * all, or the binaries found do not match.
	 */
	static final public int STATUS_CODE_UNABLE_TO_AUTO_DISCOVER_ADDRESS_TRANSLATION	= 3;
	static final public int STATUS_CODE_UNMATCHED_BINARIES_FOR_ADDRESS_TRANSLATION	= 4;
	
	/**
	 * Called to let the provider clean itself up when it is no longer needed.
	 */
	void dispose();
	
	/**
	 * Called whenever the properties (may have) changed.
	 * @param properties The properties container.
	 */
	void init(EventPropertiesContainer properties);
	
	/**
	 * Interprets the given trace file.  If this provider has interpreted
	 * any other files, it will be disposed of first.
	 * <p>
	 * We return a status, so let the operation get canceled via <CODE>monitor</CODE>.  However,
	 * any data read during this period must still be provided.
	 * @param filePath File to interpret.
	 * @param deleteFileOnError Whether the file should be deleted if interpreting it fails.
	 * @param monitor The progress monitor.
	 * @return The status describing what happened.
	 */
	IStatus interpretFile(String filePath, boolean deleteFileOnError, IProgressMonitor monitor);
	
	/**
	 * Reparse the given trace file with the given app file.
	 * @param tracefile The trace file.
	 * @param appfile The app file.
	 * @param monitor The progress monitor.
	 * @return The status describing what happened.
	 */
	public IStatus repairFile(String tracefile, String appfile, IProgressMonitor monitor);
	
	/**
	 * Gets the number of CPUs (cores) seen in this trace.  It might be possible to get called
	 * even though <CODE>interpretFile</CODE> hasn't been called.
	 * @return The count.
	 */
	int getCPUCount();
	
	/**
	 * Gets the number of events in this trace.
	 * @return The number of events.
	 */
	long getEventCount();
	
	/**
	 * Indicates endian-ness.  This method may be called even if <CODE>interpretFile</CODE>
	 * hasn't been called.
	 * @return <CODE>true</CODE> if the trace is little-endian.
	 */
	boolean isLittleEndian();
	
	/**
	 * Returns the first cycle recorded in trace-time.
	 * @return The cycle.
	 */
	long getStartCycle();
	
	/**
	 * Returns the last cycle recorded in trace-time.
	 * @return The cycle.
	 */
	long getEndCycle();
	
	/**
	 * Returns the number of cycles per second.
	 * @return The count.
	 */
	long getCyclesPerSecond();
	
	/**
	 * Returns the object that manages time.
	 * @return The time manager; may be <CODE>null</CODE> if not yet initialized.
	 */
	TimeManager getTimeManager();
	
	/**
	 * Returns a set of attributes that should be persisted for the trace.
	 * Changes to this map are not reflected within this object and <I>do not</I>
	 * cause <CODE>setAttribute</CODE> to be sent to this object.
	 * @return The attributes.
	 */
	Map<String, String> getAttributes();
	
	/**
	 * Sets one attribute.
	 * @param name Name of the attribute; must not be <CODE>null</CODE>.
	 * @param value New value of the attribute.
	 */
	void setAttribute(String name, String value);
	
	/**
	 * Gets the value of an attribute that are not persisted, but may
	 * be needed by various objects.
	 * @param name Name of the attribute.
	 * @return The value of the attribute.
	 */
	String getTransientAttribute(String name);
	
	/**
	 * Sets the value of an attribute that are not persisted, but may
	 * be needed by provider.
	 * @param name Name of the attribute; must not be <CODE>null</CODE>; if <CODE>null</CODE>, nothing happened.
	 * @param value Value of the attribute.
	 */
	void setTransientAttributes(String name, String value);
	
	/**
	 * Adds a listener for trace notifications
	 * @param listener Who to notify.
	 */
	void addTraceNotifyListener(ITraceNotifyListener listener);
	
	/**
	 * Removes a listener for trace notifications
	 * @param listener Who to remove.
	 */
	void removeTraceNotifyListener(ITraceNotifyListener listener);
			
	/**
	 * Gets the seek block prior to the requested block -- or may return
	 * a block after, if no block is before.  However, should return a
	 * block that is within a few events of the cycle (otherwise, the
	 * navigation could be slow).
	 * @param cycle The cycle to look at.
	 * @return The seek block.
	 */
	SeekBlock getNearestSeekBlock(long cycle);
	
	/**
	 * Gets the seek block numbered by the given index.
	 * @param seekIndex The seek block number (just like array indexing).
	 * @return The matching seek block.
	 */
	SeekBlock getSeekBySeekIndex(int seekIndex);
	
	/**
	 * Gets the event by count.  Can return null if not found.
	 * @param eventIndex Index of the requested event, starting at zero.
	 * @return The TraceEvent.
	 */
	TraceEvent getEventByIndex(long eventIndex);
	
	/**
	 * Gets the event by cycle, for seeking.  Can return null if not found.
	 * @param cycleCount The cycle we'd like to be near.
	 * @return The TraceEvent
	 */
	TraceEvent getEventByCycle(long cycleCount);
	
	/**
	 * Gets an iterator that can be used to iterate through the events.
	 * The iterator is <I>not</I> thread safe.
	 * @return An iterator.
	 */
	Iterator iterator();
	
	/**
	 * Iterator that only returns events within the cycle range.
	 * @param startCycle Start of the range.
	 * @param endCycle End of the range.
	 * @return An iterator.
	 */
	Iterator iterator(long startCycle, long endCycle);
	
	/**
	 * Returns the properties container for the trace.
	 * @return The object (may be <CODE>null</CODE>).
	 */
	EventPropertiesContainer getEventPropertiesContainer();
	
	/**
	 * Returns the object with which the provider may manipulate element objects
	 * in the trace.  In particular, when files load, they can perform the
	 * linkage of an event to an element.
	 * @return The object.
	 */
	ITraceElementManager getTraceElementManager();
	
	/**
	 * Returns the data extraction manager for this trace.
	 * @return The object; <CODE>null</CODE> if none.
	 */
	IDataExtractionManager getDataExtractionManager();
	
	/**
	 * Returns the object with which to assign events in elementless traces to elements.
	 * @return The assigner; may be <CODE>null</CODE>.
	 */
	ITraceEventElementAssigner getTraceEventElementAssigner();
	
	/**
	 * Returns the assigner if it is of the given class.
	 * @return The assigner; <CODE>null</CODE> if this provider has none of that class.
	 */
	ITraceEventElementAssigner getTraceEventElementAssigner(Class assignerClass);
	
	/**
	 * Returns the object that manages post-processors.
	 * @return The manager.
	 */
	ITraceEventProcessorManager getTraceEventProcessorManager();
	
	/**
	 * Returns the file from which the trace was read.
	 * @return The file.
	 */
	IFile getTraceFile();
	
	/**
	 * Returns an object that can take run-time values and evaluate them.
	 * @return The accessor; may not be <CODE>null</CODE>.
	 */
	AbstractEventAccessor createEventAccessor();
	
	/**
	 * Returns an object that can uniquely identify a TraceEvent.
	 * @param eventPropertiesManager The properties container to use.
	 */
	ITraceEventNameInterpreter createTraceEventNameInterpreter(EventPropertiesContainer eventPropertiesManager);
	
	/**
	 * Gets a unique identifier for this provider.
	 * @return The ID.
	 */
	String getId();
	
	/**
	 * Returns the object that manages the discrete events that come from this 
	 * trace provider.
	 * @return The object.
	 */
	ITraceEventRegistry getTraceEventRegistry();
	
	/**
	 * Should only be called after <CODE>interpretFile</CODE>.
	 * @param monitor The progress monitor.
	 * @return A result, plus any diagnostic information.
	 */
	IStatus saveChanges(IProgressMonitor monitor);
	
	/**
	 * Indicates if there have been changes to the trace since the last
	 * write to disk.
	 * @return True if there are changes to save to disk.
	 */
	boolean hasUnwrittenChanges();
	
	/**
	 * Called by an element of this trace when it has been renamed.
	 * @param element The element.
	 */
	public void elementRenamed(ITraceElement element);
	
	/**
	 * Returns whether a specified value is valid for the named attribute.
	 * @param name Name of the attribute; must not be <CODE>null</CODE>.
	 * @param value Value to check.
	 * @return A status indicating either of the value is valid or some reason it is not.
	 */
	public IStatus isValidAttribute(String name, String value);
	
	/**
	 * Indicates whether the value of the named attribute is allowed to be edited.
	 * @param name Name of the attribute; must not be <CODE>null</CODE>.
	 * @return <CODE>true</CODE> if the attribute can be edited.
	 */
	public boolean isAttributeEditable(String name);
}
