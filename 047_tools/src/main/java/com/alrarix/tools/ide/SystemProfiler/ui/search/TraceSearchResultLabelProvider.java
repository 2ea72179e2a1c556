/*
 * Supplies the icon and text for rows of the trace search result view. Both methods accept either
 * a TraceEvent or a view entry whose group-by key is a TraceEvent. They fall back to the default
 * LabelProvider output when neither gives an event. The text reads "Ev #", the event index, the
 * owner and then either the interpreted event name or, without an interpreter, the raw class and
 * code in hex.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventLabelProvider;
import com.alrarix.tools.utils.Fmt;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.search.ui.ISearchResultViewEntry;
import org.eclipse.swt.graphics.Image;

public class TraceSearchResultLabelProvider extends LabelProvider {
	public TraceSearchResultLabelProvider() {
		super();
	}

	public Image getImage(Object element) {
		TraceEvent ev = null;

		if(element instanceof TraceEvent)
		{
			ev = (TraceEvent)element;
		}
		else if(element instanceof ISearchResultViewEntry)
		{
			ISearchResultViewEntry entry = (ISearchResultViewEntry)element;
			try	{
				// A group-by key that is not a TraceEvent throws here; ev stays null and the
				// default image is used.
				ev = (TraceEvent)entry.getGroupByKey();
			} catch(Exception e) {
			}
		}

		if(ev == null)
			return super.getImage(element);

		Image img = TraceEventLabelProvider.getEventImage(ev, 5 );
		// The event may have no image of its own, so this falls back to the default as well.
		if(img == null)
			return super.getImage(element);
		
		return img;
	}

	public String getText(Object element) {
		TraceEvent ev = null;
		
		if(element instanceof TraceEvent)
		{
			ev = (TraceEvent)element;
		}
		else if(element instanceof ISearchResultViewEntry)
		{
			ISearchResultViewEntry entry = (ISearchResultViewEntry)element;
			try	{
				ev = (TraceEvent)entry.getGroupByKey();
			} catch(Exception e) {
			}
		}
		
		if(ev == null)
			return super.getText(element);

		ITraceElement owner = ev.getOwner();
		String ownerName = "No owner";
		// For a thread the owner is shown as process name then thread name, for example a process
		// "init" and thread "1" gives "init 1". String.valueOf prints a null process name as
		// "null".
		if(owner instanceof TraceThreadElement)
		{
			ownerName = new StringBuffer( String.valueOf(((TraceThreadElement)owner).getProcess().getName()) )
							.append(" ")
							.append(owner.getName() )
							.toString();
		}else if(owner != null) {
			ownerName = owner.getName();
		}

		 
		TraceEventNameInterpreter nameInterpreter;
		// The event properties are looked up on every call. Any failure leaves the interpreter
		// null, and the row then shows hex class and code instead of a name.
		try
		{
			EventPropertiesContainer c = (EventPropertiesContainer)SystemProfilerCorePlugin.getDefault().getPropertiesProvider().getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events");
			nameInterpreter = new TraceEventNameInterpreter(c);
		}
		catch(Exception e)
		{
			nameInterpreter = null;
		}
		
		if(nameInterpreter == null)
		{
			return new StringBuffer("Ev #")
				.append(ev.event_index)
				.append(" ")
				.append(ownerName).append(" Class ")
				.append(Fmt.toHex(8,ev.getEventClass()))
				.append(" Code ")
				.append(Fmt.toHex(8,ev.getEventCode()))
				.toString();
		}

		// With an interpreter the event name is taken from the event header, as in the collector's
		// match description.
		return new StringBuffer("Ev #")
				.append(ev.event_index)
				.append(" ")
				.append(ownerName).append(" ")
				.append(nameInterpreter.getEventString(ev.header))
				.toString();
	}
}
