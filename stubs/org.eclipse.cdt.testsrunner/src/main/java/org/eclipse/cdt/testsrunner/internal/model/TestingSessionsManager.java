/*
 * Stand-in for CDT's TestingSessionsManager (CDT is not served): the testing sessions of this run of the IDE (the latest first).
 */
package org.eclipse.cdt.testsrunner.internal.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.debug.core.ILaunch;

public class TestingSessionsManager {
	private final List<TestingSession> sessions = new ArrayList<>();
	private final List<Consumer<TestingSession>> listeners = new ArrayList<>();

	public TestingSession newSession(ILaunch launch) {
		TestingSession s = new TestingSession(launch);
		List<Consumer<TestingSession>> copy;
		synchronized (this) {
			sessions.add(0, s);
			copy = new ArrayList<>(listeners);
		}
		copy.forEach(l -> l.accept(s));
		return s;
	}

	public synchronized TestingSession getActiveSession() {
		return sessions.isEmpty() ? null : sessions.get(0);
	}

	public synchronized void addListener(Consumer<TestingSession> listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(Consumer<TestingSession> listener) {
		listeners.remove(listener);
	}
}
