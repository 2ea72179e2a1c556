/*
 * Turns trace event identifiers into display names and bold fonts for JFace viewers. getText
 * accepts a packed class/code Integer, a TraceEvent or persisted filter data, converts each to a
 * ClassCodeContainer, and then asks the name interpreter for an event or class name. The
 * interpreter is derived from the event provider or set directly. getFont makes an element bold
 * when the highlight filter registered through setHighlightFilter selects it.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.EventFilterPersistenceParticipant;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class ClassCodeLabelProvider 
	extends LabelProvider
	implements IFontProvider, IHighlightLabelProviderExtension {

	/**
	 * Label for an empty container. The three conversions in getText always set both class and
	 * code, so only a container passed in directly can be empty.
	 */
	static final String ALL_EVENTS = "All Events";
	
	Viewer fViewer;
	
	ViewerFilter fViewerFilter;
	
	Font fBoldFont = null;
		
	ITraceEventProvider provider;
	ITraceEventNameInterpreter nameInterpreter;
	
	public ClassCodeLabelProvider ( ) {
		this ( null );
	}
	
	public ClassCodeLabelProvider ( ITraceEventProvider provider ) {
		setEventProvider ( provider );
		
		// The bold font is derived from the first FontData of the default font and is owned here;
		// dispose releases it. Display.getCurrent() is null off a UI thread, so this must be
		// constructed on one.
		Font font = JFaceResources.getDefaultFont();
  		FontData data = font.getFontData()[0];
  		data.setStyle(data.getStyle() | SWT.BOLD);
  		fBoldFont = new Font(Display.getCurrent(), data);
	}
		
	@Override
	public void dispose( )
	{
		if ( fBoldFont != null ) { fBoldFont.dispose( ); }
		fBoldFont = null;
		super.dispose( );
	}
	
	@Override
	public String getText(Object element) {	
		if ( element instanceof Integer )
		{
			int packedClassCode = ((Integer)element).intValue( );
			ClassCodeContainer container =
				new ClassCodeContainer (
						TraceCodes.getEventClass( packedClassCode ),
						TraceCodes.getEventCode ( packedClassCode ) );
			element = container;
		}
		else if ( element instanceof TraceEvent )
		{
			TraceEvent ev = (TraceEvent)element;
			ClassCodeContainer container =
				new ClassCodeContainer (
						ev.getClassId ( ),
						ev.getEventId ( ) );
			element = container;			
		}
		else if ( element instanceof EventFilterPersistenceParticipant.EventFilterPersistData )
		{
			EventFilterPersistenceParticipant.EventFilterPersistData data = (EventFilterPersistenceParticipant.EventFilterPersistData)element;
			// Persisted data stores names, so the interpreter maps the parent name to a class id
			// and the name to an event id within that class.
			int eventClass = nameInterpreter.getClassId ( data.getParentName ( ) );
			int eventCode = nameInterpreter.getEventId ( data.getParentName ( ), 
					data.getName ( ) );
			ClassCodeContainer container = new ClassCodeContainer ( eventClass, eventCode );
			element = container;
		}
		
		if ( element instanceof ClassCodeContainer )
		{
			ClassCodeContainer container = (ClassCodeContainer)element;
			if ( container.isEmpty ( ) )
				return ALL_EVENTS;
			// Without an interpreter, containers fall through to super.getText, which renders the
			// element's toString().
			if ( nameInterpreter != null )
			{
				if ( container.isCodeValid( ) )
				{
					return nameInterpreter.getEventString( container.getClassID(), container.getCodeID( ) );
				}
				else
					return nameInterpreter.getClassString( container.getClassID() );
			}
		}
		return super.getText(element);
	}

	/**
	 * Set the event provider to which this label provider will use
	 * to do lookups.  If multiple event lookups are required, using
	 * this method will reduce the memory overhead in maintaining the
	 * event lookup tables.
	 * @param provider
	 */
	public void setEventProvider ( ITraceEventProvider provider )
	{
		this.provider = provider;
		// Each call builds a new interpreter from the provider's event properties. A null provider
		// leaves no interpreter, so names fall back to super.getText.
		nameInterpreter = provider == null ?  null : 
			provider.createTraceEventNameInterpreter ( provider.getEventPropertiesContainer ( ) );
	}
	
	public ITraceEventProvider getEventProvider ( )
	{
		return provider;
	}
	
	public ITraceEventNameInterpreter getInterpreter ( )
	{
		return nameInterpreter;
	}
	
	public void setInterpreter ( ITraceEventNameInterpreter interpreter )
	{
		// Replaces only the interpreter, so getEventProvider may then return a provider that no
		// longer matches it.
		this.nameInterpreter = interpreter;
	}
	
	public void setHighlightFilter(Viewer viewer, ViewerFilter filter) {
		fViewer = viewer;
		fViewerFilter = filter;		
	}

	public Font getFont(Object element) {
		if ( fViewer == null || fViewerFilter == null )
		{
			return null;
		}
		// The filter is asked with no parent element. A null font from either branch means the
		// viewer uses its default font.
		if ( fViewerFilter.select ( fViewer, null, element ) )
		{
			return fBoldFont;
		}
		return null;
	}

}
