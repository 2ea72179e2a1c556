/*
 * Hooks that DataExporter calls in order: printHeader once, then for each session
 * printSessionStart, getEventCount, getEventIterator, printEvent for each event and
 * printSessionEnd, and finally printEnd. getEventCount is used only to scale progress reporting.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MException;

public interface IDataExporter {

	void printSessionStart(IMSession session) throws MException, DataCollectionException;
	
	void printSessionEnd();
	
	void printEvent(IMemoryEvent event) throws InterruptedException;

	IMemoryEventIterator getEventIterator(IMSession session);
	
	long getEventCount(IMSession session);

	void printEnd();

	void printHeader();
	
}
