/*
 * Feeds a result file read from a URL into a MudflapParser that fills a MudlfapAggregator's model,
 * and lets the debug framework suspend, resume and terminate that reading. start opens the stream
 * and attaches a listener that passes each appended chunk of text to the parser. If there is no
 * launch, or it has already ended, reading runs to end of file and the updator terminates at once;
 * otherwise a launch listener terminates it when the watched launch ends. terminate drains the
 * remaining input, stops the monitor and closes the stream, and restart clears the model before
 * starting again.
 */
package com.alrarix.tools.ide.mudflap.core.parser;

import com.alrarix.tools.ide.addresstranslator.symbols.IAddressResolver;
import com.alrarix.tools.ide.mudflap.core.model.MudflapModelRoot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.ISuspendResume;
import org.eclipse.debug.core.model.ITerminate;

public class MudflapUpdator implements ISuspendResume, ITerminate {

	private boolean bStarted = false;
	private boolean terminated = false;
	private InputStream fFileInputStream;
	private MudlfapAggregator mudlfapAggregator;
	private OutputStreamMonitor streamMonitor;
	private MudflapParser parser;
	private URL url;
	private ILaunch waitForLaunch;
	
	/**
	 * Registered with the global launch manager, so it sees every launch; only the launch given to
	 * the constructor triggers terminate.
	 */
	private ILaunchesListener2 lis = new ILaunchesListener2() {
		public void launchesTerminated(ILaunch[] launches) {		
			if (waitForLaunch == null) {
				return;
			}
			for (int i = 0; i < launches.length; i++) {
				ILaunch launch = launches[i];
				if (waitForLaunch.equals(launch)) {
					terminate();
				}
			}
		}

		public void launchesAdded(ILaunch[] launches) {}
		public void launchesChanged(ILaunch[] launches) {}
		public void launchesRemoved(ILaunch[] launches) {}
	};

	/**
	 * A null launch means there is nothing to wait for, so start will read the file to its end.
	 */
	public MudflapUpdator(URL file, IAddressResolver resolver, ILaunch launch) {
		url = file;
		mudlfapAggregator = new MudlfapAggregator();
		mudlfapAggregator.setResolver(resolver);
		parser = new MudflapParser(mudlfapAggregator, null);
		waitForLaunch = launch;
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(lis);
		// launch can be already terminated when debug session completes too
		// soon
		if (waitForLaunch != null && waitForLaunch.isTerminated()) {
			terminate();
		}
	}


	public boolean canResume() {
		// The bStarted check keeps streamMonitor, which start creates, from being used while still
		// null.
		if (!terminated && bStarted && streamMonitor.isSuspended()) {
			return true;
		}
		return false;
	}

	public boolean canSuspend() {
		if (!terminated && bStarted && !streamMonitor.isSuspended()) {
			return true;
		}
		return false;
	}

	public boolean canTerminate() {
		return !isTerminated();
	}

	public MudflapModelRoot getModelRoot() {
		return mudlfapAggregator.getRoot();
	}

	public boolean isStarting() {
		return !bStarted;
	}

	public boolean isSuspended() {
		// Unlike canResume there is no bStarted guard, so this must only be called after start.
		return streamMonitor.isSuspended();
	}

	public boolean isTerminated() {
		return terminated;
	}


	public synchronized void start(IProgressMonitor monitor) throws CoreException {
		int units = 100;
		monitor.beginTask("Initializing read", 2 * units);
		
		try {
			fFileInputStream = url.openStream();
			streamMonitor = new OutputStreamMonitor(fFileInputStream, null);
			streamMonitor.addListener(new IStreamListener() {

				public void streamAppended(String text, IStreamMonitor monitor) {
					parser.parseBuffer(text);			  
				}
	
			});
			streamMonitor.setBuffered(false);
			// Decided at start time: a launch that ended between construction and start also makes
			// the read run to end of file.
			boolean readToEnd = waitForLaunch == null || waitForLaunch.isTerminated();
			streamMonitor.setReadUntilEof(readToEnd);	// without a running launch to wait for, read up to the end of the file and stop.
			streamMonitor.startMonitoring();
			if (readToEnd) {
				streamMonitor.close();
				// Reset because the constructor may already have called terminate for an ended
				// launch; without this, terminate would return at once and skip draining and
				// closing.
				terminated = false;
				terminate();
			}
		} catch (Exception e) {
			// Any failure while opening or monitoring is wrapped as an ERROR status, and bStarted
			// then stays false.
			throw new CoreException(new Status(Status.ERROR, "com.alrarix.tools.ide.mudflap.core", "Cannot open result file", e));
		}
		// Set even when the read already ran to the end, so a finished updator counts as started
		// and terminated.
		bStarted = true;
		monitor.done();
	}	


	public synchronized void restart(IProgressMonitor monitor) throws CoreException {
		if (!isTerminated()) {
			terminate(); // terminate() also calls parseBuffer() to fill the model with data, making it non-clean 
		}
		// Cleared after terminate, because terminate's final parse calls can still add violations
		// to the model.
		mudlfapAggregator.clear(); 
		terminated = false;
		// terminate removed the listener, so it is registered again before the new start.
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(lis);
		start(monitor);
	}

	public synchronized void suspend() {
		if (bStarted) {
			streamMonitor.setSuspended(true);
		}
	}

	public synchronized void resume() {
		if (bStarted) {
			streamMonitor.setSuspended(false);
		}
	}

	public synchronized void flush() {
		// Switching to read-until-EOF lets the monitor thread drain the rest of the stream; the
		// join waits at most 5000 ms and an interruption just ends the wait.
		streamMonitor.setReadUntilEof(true);
		Thread thread = streamMonitor.getThread();
		if (thread != null ) {
			try {
				thread.join(5000);
			} catch (InterruptedException e) {
			}
		}
		// A newline is fed after draining, so the last text handed to the parser is followed by a
		// line break.
		parser.parseBuffer("\n");					
	}
	
	public synchronized void terminate() {
		// Only the first call does any work; the flag is set first, so the launch listener and
		// later calls return at once.
		if (!terminated) {
			terminated = true;
			DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(lis);
			// There is something to drain only once start has created the monitor thread; before
			// that, only the stream is closed.
			if (streamMonitor != null && streamMonitor.getThread() != null) {
				flush();
				streamMonitor.kill();
				parser.parseBuffer("\n");
			}
			try {
				// Errors on close are ignored, since the updator is already marked terminated.
				if (fFileInputStream != null) {
					fFileInputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
