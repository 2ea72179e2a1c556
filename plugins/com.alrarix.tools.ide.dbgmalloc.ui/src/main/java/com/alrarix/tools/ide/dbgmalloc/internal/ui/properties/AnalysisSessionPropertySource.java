/*
 * Adds start time, program, event count and comment rows after the base name and path rows of a
 * session. Each value is read from the session on every call, and nothing is cached here.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.properties;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Properties of an analysis session: start time, program, event count and comment.
 */
public class AnalysisSessionPropertySource extends AnalysisElementPropertySource {

	/**
	 * These ids must differ from the base name and path ids, because getPropertyValue checks them
	 * first and only falls back to the base class when none matches.
	 */
	private static final String P_START = "start"; //$NON-NLS-1$
	private static final String P_EXE = "exe"; //$NON-NLS-1$
	private static final String P_EVENTS = "events"; //$NON-NLS-1$
	private static final String P_COMMENT = "comment"; //$NON-NLS-1$

	private IAnalysisSession fSession;

	public AnalysisSessionPropertySource(IAnalysisSession session) {
		super(session);
		fSession = session;
	}

	protected void addDescriptors(List descriptors) {
		super.addDescriptors(descriptors);
		descriptors.add(new PropertyDescriptor(P_START, Messages.getString("AnalysisSessionPropertySource.start"))); //$NON-NLS-1$
		descriptors.add(new PropertyDescriptor(P_EXE, Messages.getString("AnalysisSessionPropertySource.exe"))); //$NON-NLS-1$
		descriptors.add(new PropertyDescriptor(P_EVENTS, Messages.getString("AnalysisSessionPropertySource.events"))); //$NON-NLS-1$
		descriptors.add(new PropertyDescriptor(P_COMMENT, Messages.getString("AnalysisSessionPropertySource.comment"))); //$NON-NLS-1$
	}

	public Object getPropertyValue(Object id) {
		if (P_START.equals(id)) {
			// The start time is taken as milliseconds since the epoch and formatted with the
			// default locale's short date and time style.
			return DateFormat.getInstance().format(new Date(fSession.getStartTime()));
		}
		if (P_EXE.equals(id)) {
			return fSession.getExeFile() != null ? fSession.getExeFile().toString() : null;
		}
		if (P_EVENTS.equals(id)) {
			// Only the length of the events array is shown, turned into a string.
			return Integer.toString(fSession.getEvents().length);
		}
		if (P_COMMENT.equals(id)) {
			return fSession.getComment();
		}
		return super.getPropertyValue(id);
	}
}
