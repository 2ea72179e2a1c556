/*
 * Runs a runnable on its own named thread and presents it to the debug framework as a launch
 * process, so the console can show what the code prints. The constructor fires CREATE, start()
 * runs the thread, and when the runnable returns or throws the thread sets the terminated flag and
 * then fires TERMINATE. Text from println and errprintln goes into one of two monitors, which
 * store it and pass it at once to the listeners attached then.
 */
package com.alrarix.tools.ide.qde.launch.transfer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * A launch process whose work is a runnable on a thread of the IDE; what it prints goes to the
 * process console.
 */
public class ThreadProcess extends PlatformObject implements IProcess {

	/** Text printed to one stream, kept for late listeners. */
	private static class Monitor implements IStreamMonitor {
		/**
		 * Everything appended so far, so a listener added late can still read earlier output
		 * through getContents.
		 */
		private final StringBuilder contents = new StringBuilder();
		private final org.eclipse.core.runtime.ListenerList<IStreamListener> listeners = new org.eclipse.core.runtime.ListenerList<IStreamListener>();

		public void addListener(IStreamListener listener) {
			listeners.add(listener);
		}

		public synchronized String getContents() {
			return contents.toString();
		}

		public void removeListener(IStreamListener listener) {
			listeners.remove(listener);
		}

		/**
		 * Appends under the monitor lock, then notifies listeners outside it on the caller's
		 * thread; a listener that calls getContents already sees the new text.
		 */
		void append(String text) {
			synchronized (this) {
				contents.append(text);
			}
			for (IStreamListener listener : listeners) {
				listener.streamAppended(text, this);
			}
		}
	}

	private final String label;
	private final ILaunch launch;
	private final Thread thread;
	private final Monitor out = new Monitor();
	private final Monitor err = new Monitor();
	private final Map<String, String> attributes = new HashMap<String, String>();
	private volatile boolean terminated;
	private int exitValue;

	public ThreadProcess(String label, ILaunch launch, final Runnable runnable) {
		this.label = label;
		this.launch = launch;
		thread = new Thread(label) {
			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					// Set in finally, and before TERMINATE is fired, so even if the runnable
					// throws, listeners handling the event see isTerminated() return true.
					terminated = true;
					fireEvent(DebugEvent.TERMINATE);
				}
			}
		};
		// Fired before the thread starts, so listeners may see the process while canTerminate() is
		// true and nothing has run yet.
		fireEvent(DebugEvent.CREATE);
	}

	public void start() {
		thread.start();
	}

	public void println(String text) {
		out.append(text + '\n');
	}

	public void errprintln(String text) {
		err.append(text + '\n');
	}

	public synchronized void setExitValue(int value) {
		exitValue = value;
	}

	private void fireEvent(int kind) {
		DebugPlugin plugin = DebugPlugin.getDefault();
		// DebugPlugin.getDefault() is null when the debug plug-in is not active; the event is then
		// not sent.
		if (plugin != null) {
			plugin.fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, kind) });
		}
	}

	public String getLabel() {
		return label;
	}

	public ILaunch getLaunch() {
		return launch;
	}

	public IStreamsProxy getStreamsProxy() {
		return new IStreamsProxy() {
			public IStreamMonitor getErrorStreamMonitor() {
				return err;
			}

			public IStreamMonitor getOutputStreamMonitor() {
				return out;
			}

			public void write(String input) {
			}
		};
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public synchronized int getExitValue() {
		return exitValue;
	}

	public boolean canTerminate() {
		return !terminated;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void terminate() {
		// Only interrupts; the process counts as terminated once the runnable returns, which
		// depends on the runnable reacting to the interrupt.
		thread.interrupt();
	}
}
