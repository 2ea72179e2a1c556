/*
 * Supplies text labels for trace event headers shown in a viewer. An Integer element is wrapped in
 * a temporary TraceEvent whose header is that integer, and the event is named through a
 * TraceEventNameInterpreter built from the event provider's event properties container. Without a
 * provider, the label is the event code formatted by Fmt.toHex. Images come from the default
 * LabelProvider behaviour.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.utils.Fmt;

import java.util.ArrayList;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ClassCodeLabelProvider extends LabelProvider {

	ITraceEventProvider provider;

	static ArrayList fImageProviderList = new ArrayList(0);

	TraceEventNameInterpreter nameInterpreter;

	public ClassCodeLabelProvider() {

	}

	/**
	 * Delegates to setEventProvider, so the name interpreter exists as soon as the object is
	 * built.
	 */
	public ClassCodeLabelProvider(ITraceEventProvider provider) {
		setEventProvider(provider);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {

		return super.getImage(element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {

		// Header lists hold plain Integer values, so each one becomes a throwaway TraceEvent with
		// only its header set. Both element kinds then share the same naming path below.
		if (element instanceof Integer) {
			TraceEvent tempEvent = new TraceEvent();
			tempEvent.header = ((Integer) element).intValue();
			element = tempEvent;
		}

		if (element instanceof TraceEvent) {
			TraceEvent ev = (TraceEvent) element;

			if (nameInterpreter == null) // null when no event provider was set
				return Fmt.toHex(8, ev.getEventCode());
			else
				return nameInterpreter.getEventString(ev);
		}

		// Any other element type gets LabelProvider's default text.
		return super.getText(element);
	}

	/**
	 * Sets the ITraceEventProvider to be used by this label provider.
	 * 
	 * @param provider
	 */
	public void setEventProvider(ITraceEventProvider provider) {
		this.provider = provider;
		// The provider and the interpreter are replaced together. The interpreter reads the
		// provider's event properties container at the moment this is called.
		nameInterpreter = new TraceEventNameInterpreter(provider
				.getEventPropertiesContainer());
	}

	public ITraceEventProvider getEventProvider() {
		return provider;
	}
}
