/*
 * A profiling session node that is its own session and records its start time on creation. It is
 * identified by an integer id, which alone decides equality and hash code. Changes to its name,
 * its active or open state and its error message fire CHANGED events with a flag naming what
 * changed, and only when the value really differs. It also holds the source lookup director for
 * this session, taken from a launch or created new.
 */
package com.alrarix.tools.ide.common.sessions.internal.core;

import com.alrarix.tools.ide.common.sessions.core.IQModelPropertyKey;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.common.sessions.core.SourceLookupHelper;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelDelta;
import com.alrarix.tools.ide.common.sessions.props.QSessionErrorProperty;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceLookupDirector;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

public class QSession extends QSessionElement implements IQSession {
	private int id;
	private boolean active;
	private long startTime;
	private boolean open;
	private ISourceLookupDirector sourceLookup;

	public static final IQModelPropertyKey ERROR_PROP = QSessionErrorProperty.INSTANCE; 

	public QSession(String name, int id) {
		super(name, null);
		// Pointing session at itself makes getSession and getAdapter(QSession.class) return this
		// node.
		this.session = this;
		this.id = id;
		// Defaults to the current wall-clock time in milliseconds; setStartTime can replace it
		// without notifying.
		this.startTime = new GregorianCalendar().getTimeInMillis();
		open = false;
	}

	public boolean isActive() {
		return this.active;
	}

	public long getStartTime() {
		return this.startTime;
	}
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public boolean isOpen() {
		return open;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// Equality ignores the name, so two sessions with the same id are equal; hashCode returns
		// id to match.
		if (!(obj instanceof QSession)) return false;
		IQSession other = (IQSession)obj;
		if (this.getId() != other.getId()) return false;
		return true;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return id;
	}
	
	void doRename(String name) {
		this.name = name;
	}

	public void rename(String newName) {
		if (name.equals(newName)) return;
		doRename(newName);
		notifyChanged(IQModelDelta.CHANGED, IQModelDelta.NAME);
	}

	public void setSourceLookup(ISourceLookupDirector sourceLookupDirector) {
		this.sourceLookup = sourceLookupDirector;
	}

	public ISourceLookupDirector getSourceLookup() {
		return sourceLookup;
	}
	public final void setActive(boolean active) {
		if (this.active == active) return;
		this.active = active;
		notifyChanged(IQModelDelta.CHANGED, IQModelDelta.ACTIVE);
	}
	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public final void setOpen(boolean open) {
		if (this.open == open) return;
		this.open = open;
		notifyChanged(IQModelDelta.CHANGED, IQModelDelta.OPEN);
	}
	public final void setErrorMessage(String message) {
		// An empty message counts as null, so either clears the error. For example, old "x" and
		// new "" removes the property, while both null or both equal returns without notifying.
		if (message != null && message.length() == 0) message = null;
		String old = (String) getProperty(ERROR_PROP);
		if (message == null && old == null) return;
		if (old != null && old.equals(message)) return;
		setProperty(ERROR_PROP, message);
		notifyChanged(IQModelDelta.CHANGED, IQModelDelta.PROPERTY);
	}
	public final String getErrorMessage() {
		return (String) getProperty(ERROR_PROP);
	}
	
	public String toString() {
		return getName() + " (" + id +")";  //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public String getFullName() {
		final long time = session.getStartTime();
		final String name = session.getName();
		String format = "{0} #{2} [{1}]";		 //$NON-NLS-1$
		String timestamp = DateFormat.getInstance().format(new Date(time));
		// The id is passed as a String so MessageFormat prints its digits without locale grouping.
		// The result is the name, then # and the id, then the start time in brackets in
		// DateFormat's default style.
		return MessageFormat.format(format , new String[] { name, timestamp, new Integer(id).toString()});
	}
	
	public void initializeSourceLookup(String sourceMemento) {
		CSourceLookupDirector sourceLookupDirector = SourceLookupHelper.createNewSourceLookup(sourceMemento);
		setSourceLookup(sourceLookupDirector);
	}

	public void initializeSourceLookup(ILaunch launch) {
		ISourceLocator launchSourceLocator = launch.getSourceLocator();
		// A launch whose locator is a director is reused after adding the manager's participants;
		// any other locator gets a new director from a null memento.
		if (launchSourceLocator instanceof ISourceLookupDirector) {
		     ISourceLookupDirector launchSourceLookupDirector = (ISourceLookupDirector)launchSourceLocator;
		     launchSourceLookupDirector.addParticipants(getSourceLookupParticipants());
		     setSourceLookup(launchSourceLookupDirector);
		} else {
		     initializeSourceLookup((String)null);
		}	
	}
	
	public static ISourceLookupParticipant[] getSourceLookupParticipants() {
		return QSessionsManager.getInstance().getSourceLookupParticipants();
	}
}
