package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TimeManager;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.formatting.DataToStringConverter;
import com.alrarix.tools.utils.Fmt;
import com.alrarix.tools.utils.TimeFmt;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/*
 * 	The label provider is the link between the contents (trace events) and the viewer (a table) that
 *  will display them.  The event provider needs to be set so we can get the string IDs of the text
 *  in the trace event, and the event provider will also point to the time manager.  We handle the
 *  columns for this viewer.
 */
public class TraceEventLabelProvider extends LabelProvider implements ITableLabelProvider {
	//	Following are the "headers" we can set for the columns in the table
	public final static int EVENT_UNKNOWN		= 0;
	/**
	 * These constants double as indices into table_headers, table_samples and table_width, so all
	 * three arrays must keep this order and the same length. A new column means appending to every
	 * one of them.
	 */
	public final static int EVENT_NUMBER		= 1;
	public final static int EVENT_TIME			= 2;
	public final static int EVENT_OWNER			= 3;
	public final static int EVENT_CLASS			= 4;
	public final static int EVENT_CODE			= 5;
	public final static int EVENT_DATA			= 6;
	public final static int EVENT_CPU			= 7;
	public final static int EVENT_CYCLE			= 8;
	public final static int EVENT_REAL_TIME		= 9;
	//	Static table of strings for the headers
	private static final String[] table_headers = {"??","Event","Time","Owner","Class","Type","Data","CPU","Cycle","Real Time"};
	//	Static table of strings for the "blurb" info for each header
	private static final String[] table_samples = {"??","000000000","00s 000ms 000us","procnto-instr CPU 1 idle",
													"Communication","xx MsgSend v Enter","000000000000000000000000","00",
													"0x00000000000","Thursday September 1st, 12:00PM"};
	//	Static table of widths wanted for the columns
	private static final int[] table_width = {50,75,100,150,50,140,200,50,50,50};
	//	Purely for formatting the event numbers
	private static final DecimalFormat fEventIndexFormat = new DecimalFormat("0000");
	//	Purely for formatting the real time values
	private static final SimpleDateFormat fRealTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss:SSS");
	/**
	 * Pads each sub-millisecond part of the real time to three digits, e.g. 42 renders as "042".
	 */
	private static final DecimalFormat fRealTimeFormatEXTRA = new DecimalFormat("000");
	//	Pointer to the event provider from whom we're getting the trace events
	ITraceEventProvider fEventProvider;
	//	Pointer to the name interpreter we'll use for ID -> string conversion
	ITraceEventNameInterpreter fNameInterpreter;
	//	Element label provider
	ElementLabelProvider fElementLabelProvider;
	//	Order of the columns to be displayed
	int[] fColumnEvents = {EVENT_NUMBER,EVENT_TIME,EVENT_OWNER,EVENT_CODE,EVENT_DATA};
	//	Extension point name for the event image provider extension point
	static final String IMAGE_PROVIDER_EXTENSION_POINT = "com.alrarix.tools.ide.SystemProfiler.ui.EventImageProvider";
	
	//	Constructor with no initial columns list or event provider
	public TraceEventLabelProvider() {
		// Every other constructor chains here, so fElementLabelProvider is always set before the
		// owner column is drawn.
		fElementLabelProvider = new ElementLabelProvider(1);
	}
	//
	//	Constructor with an initial event provider so we can get and interpret specific event properties
	public TraceEventLabelProvider(ITraceEventProvider ev_provider) {
		this();
		setEventProvider(ev_provider);
	}
	//
	//	Constructor with an initial list of columns to display, referencing entries in the static tables
	public TraceEventLabelProvider(int[] newLegend) {
		this();
		setColumnIndices(newLegend);
	}
	//
	//	Dispose of the element label provider and this label provider
	public void dispose() {
		fElementLabelProvider.dispose();
		super.dispose();
	}
	//
	//	Given an element, get the trace event or return null if it is an unknown type
	protected TraceEvent getTraceEvent(Object element) {
		TraceEvent ev = null;
		if (element instanceof TraceEvent) {
			ev = (TraceEvent)element;
		} else
		if (element instanceof IAdaptable) {
			// The adapter may return null. The callers then fall back to the default LabelProvider
			// image and text.
			ev = ((IAdaptable)element).getAdapter(TraceEvent.class);
		}
		return ev;
	}
	//
	//	The ITableColumnLabelProvider interface requires that we implement an image (icon)
	//	interface as well as a text interface.  Here we implement the
	//	non column-specific version, so in this case we'll return the code icon for the event		
	public Image getImage(Object element) {
		TraceEvent ev = getTraceEvent(element);
		if (ev == null) {
			return super.getImage(element);
		}
		return getEventImage(ev, EVENT_CODE);
	}
	//
	//	Get the image (icon) for the particular column, as supplied by the image providers
	public Image getColumnImage(Object element, int columnIndex) {
		TraceEvent ev = getTraceEvent(element);
		// Column indices past the configured columns fall back to the default image instead of
		// indexing off the end of fColumnEvents.
		if (ev != null && columnIndex < fColumnEvents.length) {
			int type = fColumnEvents[columnIndex];
			return getEventImage(ev, type);
		}
		return super.getImage(element);
	}
	//
	//	Get the text string associated with the event
	public String getText(Object element) {
		TraceEvent ev = getTraceEvent(element);
		if (ev == null) {
			return super.getText(element);
		}
		if (fNameInterpreter == null) {
			// With no name interpreter, the event ID is shown as a fixed-width hex string so rows
			// line up.
			return Fmt.toHex(8, ev.getEventId());
		} else {
			return fNameInterpreter.getEventString(ev.getClassId(), ev.getEventId());
		}
	}
	//
	//	Get the text string for only the particular column
	public String getColumnText(Object element, int columnIndex) {
		TraceEvent ev = getTraceEvent(element);
		if (ev != null && columnIndex < fColumnEvents.length) {
			int type = fColumnEvents[columnIndex];
			return getEventLabel(ev, type);
		}
		return getText(element);
	}
	//
	//	Set the list of column hints for the table, each corresponding to an entry in the static
	//	table of strings
	public void setColumnIndices(int[] newLegend) {
		fColumnEvents = new int[newLegend.length];
		for (int i=0; i<newLegend.length; i++) {
			// Tags at or past the end of the tables become EVENT_UNKNOWN. This keeps the header,
			// sample and width lookups inside their tables.
			if (newLegend[i] < table_headers.length) {
				fColumnEvents[i] = newLegend[i];
			} else {
				fColumnEvents[i] = EVENT_UNKNOWN;
			}
		}
	}
	//
	//	Return the column hints for the table, each corresponding to an index in the static table
	public int[] getColumnIndices() {
		return fColumnEvents;
	}
	//
	//	Pull out the headers associated with the current column hints for the table
	public String[] getColumnHeaders() {
		String[] hdr = new String[fColumnEvents!=null?fColumnEvents.length:0];
		for (int i=0; i<fColumnEvents.length; i++) {
			hdr[i] = table_headers[fColumnEvents[i]];
		}
		return hdr;
	}
	//
	//	Pull out the text blurb for the current column hints, thus letting the table figure
	//		out how wide we'd like to see all the stuff displayed...
	public String[] getColumnSamples() {
		String[] hdr = new String[fColumnEvents!=null?fColumnEvents.length:0];
		for (int i=0; i<fColumnEvents.length; i++) {
			hdr[i] = table_samples[fColumnEvents[i]];
		}
		return hdr;
	}
	//
	//	Get the width integer for each of the columns
	public int[] getColumnWidth() {
		int[] hdr = new int[fColumnEvents!=null?fColumnEvents.length:0];
		for (int i=0; i<fColumnEvents.length; i++) {
			hdr[i] = table_width[fColumnEvents[i]];
		}
		return hdr;
	}
	//
	//	Get all the headers, minus the first one always "??"
	public static String[] getAllHeaders() {
		// Index 0 is the "??" placeholder, so position k of the result corresponds to tag k+1.
		String[] ret = new String[table_headers.length-1];
		System.arraycopy(table_headers, 1, ret, 0, table_headers.length-1);
		return ret;
	}
	//
	//	Find all the "tag" values which represent the indices of the headers given as an argument
	public static int[] getTagsFromHeaders(String[] headers,int[] storage,int start) {
		//	For each of the headers we're given, try to match it with ours and
		//	find the "tag" value which the user is likely to store
		for(int i=0;i<headers.length;i++) {
			// The loop runs one past the end on purpose: j == table_headers.length means no header
			// matched.
			for (int j=0;j<=table_headers.length;j++) {
				if (j == table_headers.length) {
					//	Give up and store the 0 value (unknown)
					storage[i+start] = EVENT_UNKNOWN;
					break;
				}
				if (table_headers[j].equals(headers[i])) {
					// Headers match by exact, case-sensitive text. Since EVENT_UNKNOWN is 0, the
					// stored tag is j itself, e.g. "Time" gives 2 (EVENT_TIME).
					storage[i+start] = EVENT_UNKNOWN + j;
					break;
				}
			}
		}
		//	Return the given array for easy use
		return storage;
	}
	//
	//	Same as above, but return tags we allocated here
	public static int[] getTagsFromHeaders(String[] headers) {
		int[] new_tags = new int[headers.length];
		return getTagsFromHeaders(headers,new_tags,0);
	}
	//
	//	Set the event provider and create its name interpreter, unless it is already the current one
	public void setEventProvider(ITraceEventProvider provider) {
		// getEventLabel calls this for every cell, so the name interpreter is rebuilt only when
		// the provider actually changes.
		if (fEventProvider != null && provider != null && fEventProvider.equals(provider)) {
			return;
		}
		//
		fEventProvider = provider;
		if (provider != null) {
			fNameInterpreter = provider.createTraceEventNameInterpreter(provider.getEventPropertiesContainer());
		} else {
			fNameInterpreter = null;
		}
	}
	//
	//	For a given column, show the appropriate value for the label
	//	Conform to that nice "toHex" formatter so the numbers always line up
	public String getEventLabel(TraceEvent ev, int type) {
		//	Set the ITraceEventProvider which will know all about the unique properties for the trace event
		setEventProvider(ev.getEventProvider());
		// Each event carries its own provider, so the interpreter follows whichever trace the
		// event came from. Unlisted types render as an empty string.
		switch(type) {
		default:
		case EVENT_UNKNOWN:
			return "";
		case EVENT_NUMBER:			//	Show the index number of the event
			return fEventIndexFormat.format(ev.getIndex());
		case EVENT_CPU:				//	Which CPU this event occurred on, shown starting from 1
			return Integer.toString(ev.getCPU() + 1);
		case EVENT_CYCLE:			//	Show the cycle at which this event occurred
			return Fmt.toHex(8, ev.getCycle());
		case EVENT_TIME:			//	Show a time string which matches where this event is aligned on the sampled time line
			TimeManager manager;
			try {
				// If the time manager can't be obtained, the cell shows "??" and painting the rest
				// of the table goes on.
				manager = fEventProvider.getTimeManager();
			} catch(Exception a) {
				return "??";
			}
			long ns = manager.getNanoSecondPosition(ev);
			return TimeFmt.toString(ns, 6);
		case EVENT_REAL_TIME:		//	Show the true real time of the event
			try {
				manager = fEventProvider.getTimeManager();
			} catch(Exception a) {
				return "??";
			}
			//	Create a buffer with exactly what they want here
			TimeManager.HRDate hrdate = manager.getAbsoluteHRDate(ev);
			StringBuffer date = new StringBuffer(fRealTimeFormat.format(hrdate.getDate()));
			date.append(" ");
			// The nanoseconds beyond the Date's precision are split into microseconds and a
			// nanosecond remainder, e.g. 123456 extra ns gives "123.456us".
			date.append(fRealTimeFormatEXTRA.format((hrdate.getExtraNanoSeconds()/1000)));
			date.append(".");
			date.append(fRealTimeFormatEXTRA.format((hrdate.getExtraNanoSeconds()%1000)));
			date.append("us");
			return date.toString();
		case EVENT_OWNER:			//	Show the owner's name
			if (ev.getOwner() == null) {
				return "";
			}
			return fElementLabelProvider.getText(ev.getOwner());
		case EVENT_CLASS:			//	Show the class' name
			return fNameInterpreter.getClassString(ev.getClassId());
		case EVENT_CODE:			//	Show the event code's name
			return fNameInterpreter.getEventString(ev.getClassId(), ev.getEventId());
		case EVENT_DATA:			//	Show the event data, if it can be stored as a string...
			//
			//	Let the data stuff pull out the KeyValue pairs and show them...
			String formattedString = DataToStringConverter.getKeyValueString(ev, null, " ", " ");
			// The converter can return null, which is shown as an empty cell.
			return formattedString==null?"":formattedString;
		}
	}
	/*
	 * 		Image support from the extension points here
	 */
	static ITraceEventImageProvider[] fImageProviderList = null;
	//
	//	Scour the extension point for all the image providers, putting them into a list for use
	static synchronized ITraceEventImageProvider[] getImageProviders() {
		// The list is built on first use and cached for the life of the class. Synchronized so
		// that concurrent first calls build it only once.
		if (fImageProviderList != null) {
			return fImageProviderList;
		}
		//	Build a new list of image providers
		ArrayList list = new ArrayList();
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(IMAGE_PROVIDER_EXTENSION_POINT);
		IExtension[] extensions = point.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				try {
					// A contribution that fails to load or isn't an ITraceEventImageProvider is
					// logged as a warning and skipped. The remaining providers still load.
					ITraceEventImageProvider provider = (ITraceEventImageProvider)elements[j].createExecutableExtension("class");
					list.add(provider);
				} catch (Exception e) {
					IStatus status = new Status(IStatus.WARNING, SystemProfilerUIPlugin.getDefault().getBundle().getSymbolicName(), 0, "Problem loading image provider", e);
					SystemProfilerUIPlugin.getDefault().getLog().log(status);
				}
			}
		}
		//	Copy what we found to our array
		fImageProviderList = new ITraceEventImageProvider[list.size()];
		list.toArray(fImageProviderList);
		return fImageProviderList;
	}
	/**
	 * Retrieves an image associated with the event, in the specified column(see label provider tags)
	 * @param ev - The event to retrieve an icon.
	 * @param type - The type of icon
	 * @return - An icon, or null if no image provider supplies one.
	 */
	public static Image getEventImage(TraceEvent ev, int type) {
		ITraceEventImageProvider[] imageProviders = getImageProviders();
		// Providers are asked in registry order, and the first non-null image wins.
		for (int i = 0; i < imageProviders.length; i++) {
			Image ret = imageProviders[i].getImage(ev, type);
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

}
