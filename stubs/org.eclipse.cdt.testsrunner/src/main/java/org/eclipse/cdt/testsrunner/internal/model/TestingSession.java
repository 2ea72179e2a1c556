/*
 * Stand-in for CDT's TestingSession (CDT is not served): one run of unit tests: reads the test program's QtTest XML output (-xml) and keeps each test function's result.
 */
package org.eclipse.cdt.testsrunner.internal.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.debug.core.ILaunch;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TestingSession {
	/** A test function and how it ended (pass, fail, skip ...), with its message. */
	public static class Result {
		public final String testCase;
		public final String function;
		public final String status;
		public final String message;

		Result(String testCase, String function, String status, String message) {
			this.testCase = testCase;
			this.function = function;
			this.status = status;
			this.message = message;
		}
	}

	private final ILaunch launch;
	private final List<Result> results = Collections.synchronizedList(new ArrayList<>());
	private final List<Runnable> listeners = new ArrayList<>();
	private volatile boolean finished;

	public TestingSession(ILaunch launch) {
		this.launch = launch;
	}

	public ILaunch getLaunch() {
		return launch;
	}

	public List<Result> getResults() {
		return results;
	}

	public boolean isFinished() {
		return finished;
	}

	public synchronized void addChangeListener(Runnable listener) {
		listeners.add(listener);
	}

	private void changed() {
		List<Runnable> copy;
		synchronized (this) {
			copy = new ArrayList<>(listeners);
		}
		copy.forEach(Runnable::run);
	}

	/** Reads QtTest XML (<TestCase name><TestFunction name><Incident type><Description/>) until it ends. */
	public void run(InputStream input) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(input, new DefaultHandler() {
				private String testCase = ""; //$NON-NLS-1$
				private String function = ""; //$NON-NLS-1$
				private String type;
				private StringBuilder text;

				@Override
				public void startElement(String uri, String local, String name, Attributes a) {
					if (name.equals("TestCase")) //$NON-NLS-1$
						testCase = a.getValue("name"); //$NON-NLS-1$
					else if (name.equals("TestFunction")) //$NON-NLS-1$
						function = a.getValue("name"); //$NON-NLS-1$
					else if (name.equals("Incident")) { //$NON-NLS-1$
						type = a.getValue("type"); //$NON-NLS-1$
						text = new StringBuilder();
					} else if (name.equals("Description") && text == null) //$NON-NLS-1$
						text = new StringBuilder();
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					if (text != null)
						text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String local, String name) {
					if (name.equals("Incident") && type != null) { //$NON-NLS-1$
						results.add(new Result(testCase, function, type, text.toString().trim()));
						type = null;
						text = null;
						changed();
					}
				}
			});
		} catch (Exception e) {
			results.add(new Result("", "", "error", String.valueOf(e.getMessage()))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		finished = true;
		changed();
	}

	public void stop() {
		finished = true;
		changed();
	}
}
