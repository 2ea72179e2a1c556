/*
 * Exports memory-trace sessions through print hooks that subclasses supply via IDataExporter. run
 * stores the progress monitor in a field that printSessionInfo reads later, so run must come
 * before any per-session method. Each session is given ten progress units, which are spent while
 * its events are read. Checked failures are wrapped in InvocationTargetException, and the monitor
 * is finished even on failure.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MException;

import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class DataExporter implements IDataExporter {

	protected static final int UNITS_PER_SESSION = 10;

	protected IMSession[] sessions;

	protected IProgressMonitor monitor;
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		
		monitor.beginTask("Exporting data", getTotalUnits());
		
		try {
			printHeader();
			
			for (int i = 0; i < sessions.length; i++) {
				IMSession session = sessions[i];
				exportSession(session);
			}
			
			printEnd();
		} catch (MException e) {
			throw new InvocationTargetException(e);
		} catch (DataCollectionException e) {
			throw new InvocationTargetException(e);
		} catch (InterruptedException e) {
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
	}

	public int getTotalUnits() {
		return sessions.length * UNITS_PER_SESSION;
	}

	public void exportSession(IMSession session) throws MException, DataCollectionException, InterruptedException {
		// Only a session opened here is closed afterwards, so a session the caller had already
		// connected stays connected.
		boolean wasConnected = session.isConnected();
		if (!wasConnected)
			session.connect();
		
		try {
			printSessionInfo(session);
		} finally {
			if (!wasConnected)
				session.disconnect();
		}
	}
	

	public void printSessionInfo(IMSession session)
			throws MException, DataCollectionException, InterruptedException {
		String sname = getFullSessionName(session);
		
		monitor.setTaskName("Exporting '" + sname + "'");
		
		printSessionStart(session);
		
		long traceEventsCount = getEventCount(session);
		
		// With 100 events this is 10.0, so the check below first ticks at event 11 and then at
		// event 22 once lastCount moves; zero events gives no ticks.
		float eventsPerUnit = (float)traceEventsCount / UNITS_PER_SESSION;
		
		IMemoryEventIterator traceEvents = getEventIterator(session);
		
		int curCount = 0;
		int lastCount = 0;
		
		// Cancellation is checked before each event, which throws, and again after printing, which
		// only ends the loop, so printSessionEnd still runs.
		do {
			// user cancel
			if (monitor.isCanceled())
				throw new InterruptedException();

			IMemoryEvent event = traceEvents.next();
			// A null event marks the end of the iterator.
			if (event == null)
				break;
			
			curCount++;
			
			if (lastCount + eventsPerUnit < curCount) {
				monitor.worked(1);
				lastCount = curCount;
			}
			
			printEvent(event);
		} while (!monitor.isCanceled());
		
		printSessionEnd();
	}

	protected String getFullSessionName(IMSession session) {
		long time = session.getStartTime();
		String name = session.getName();
		String format = "{0} ({1})";
		
		// format name with date
		String timestamp = DateFormat.getInstance().format(new Date(time));
		// Gives "name (timestamp)", with the start time in the default locale's short date and
		// time style.
		String fullName = MessageFormat.format(format, new String[] {name, timestamp});
		
		return fullName;
	}

	public DataExporter(IMSession[] sessions) {
		this.sessions = sessions;
	}

}
