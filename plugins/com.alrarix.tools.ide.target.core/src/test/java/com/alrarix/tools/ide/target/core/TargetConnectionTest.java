/*
 * Each connection built here gets a configuration proxy whose type proxy hands out the single
 * RecordingDelegate, so every delegate call a TargetConnection makes is visible to the test. The
 * delegate records connect timeouts and disconnect counts, and its status field is what the
 * connection sees as its link state. The tests change that field directly to simulate the target
 * coming up. Registry events are checked as one ordered list of strings.
 */
package com.alrarix.tools.ide.target.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.target.internal.core.TargetRegistry;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

/**
 * The connection rules of TargetConnection (auto-connect, searching, listeners) and the event
 * dispatch of TargetRegistry, over a connection type whose delegate records what it is asked.
 */
public class TargetConnectionTest {

	/**
	 * connect only records the timeout and never changes status; status changes only when a test
	 * assigns it or disconnect resets it.
	 */
	static class RecordingDelegate implements ITargetConnectionDelegate {
		final List<Integer> timeouts = new ArrayList<Integer>();
		int disconnects;
		IStatus status = ITargetConnection.NOT_CONNECTED;

		public ITargetConnection createConnection(ITargetConfiguration configuration, IProgressMonitor monitor) {
			return null;
		}

		public Object createConnectionObject(ITargetConnection targetConnection) {
			return null;
		}

		public void connect(ITargetConnection targetConnection, IProgressMonitor monitor, int timeout, boolean resetFlags) {
			timeouts.add(timeout);
		}

		public void disconnect(ITargetConnection targetConnection, IProgressMonitor monitor) {
			disconnects++;
			status = ITargetConnection.NOT_CONNECTED;
		}

		public IStatus getConnectionStatus(ITargetConnection targetConnection) {
			return status;
		}
	}

	/**
	 * JUnit 4 builds a new instance per test, so counts start empty in each test, but all
	 * connections within one test share them.
	 */
	private final RecordingDelegate delegate = new RecordingDelegate();

	private TargetConnection newConnection(final String name) {
		// Apart from getDelegate, every method on this proxy returns null.
		final ITargetConnectionType type = (ITargetConnectionType) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ITargetConnectionType.class },
				(proxy, method, args) -> method.getName().equals("getDelegate") ? delegate : null);
		// Only getType and getName are answered; the name is captured per call, so each connection
		// gets its own name.
		ITargetConfiguration config = (ITargetConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ITargetConfiguration.class },
				(proxy, method, args) -> method.getName().equals("getType") ? type
						: method.getName().equals("getName") ? name : null);
		return new TargetConnection(config);
	}

	@Test
	public void autoConnectReachesDelegateOnceAndSearchesUntilConnected() throws Exception {
		TargetConnection connection = newConnection("board");
		connection.connect(null, 0);
		// The second connect finds the connection already searching, so timeouts stays [0].
		connection.connect(null, 0);
		assertEquals(Arrays.asList(0), delegate.timeouts);
		assertTrue(connection.isSearching());

		// Only the delegate's status changes, yet the connection must report connected and stop
		// searching.
		delegate.status = Status.OK_STATUS;
		assertTrue(connection.isConnected());
		assertFalse(connection.isSearching());

		connection.disconnect(null);
		assertEquals(1, delegate.disconnects);
		assertFalse(connection.isSearching());
		// After disconnect clears searching, connect reaches the delegate again and appends a
		// second 0.
		connection.connect(null, 0);
		assertEquals(Arrays.asList(0, 0), delegate.timeouts);
	}

	@Test
	public void blockingConnectWaitsTenSecondsAndNotifiesListeners() throws Exception {
		TargetConnection connection = newConnection("board");
		final List<ITargetConnection> changed = new ArrayList<ITargetConnection>();
		connection.addTargetConnectionListener(c -> changed.add(c));
		connection.connect(null, true);
		// A blocking connect passes 10000, ten seconds in milliseconds.
		assertEquals(Arrays.asList(10000), delegate.timeouts);
		assertEquals(Arrays.asList(connection), changed);

		// A target never connected and not searched for is left alone by disconnect.
		TargetConnection idle = newConnection("idle");
		idle.addTargetConnectionListener(c -> changed.add(c));
		idle.disconnect(null);
		// The shared delegate still shows no disconnect, and changed still holds only the single
		// earlier event.
		assertEquals(0, delegate.disconnects);
		assertEquals(1, changed.size());
	}

	@Test
	public void registryLooksUpByNameAndNotifiesListeners() {
		TargetRegistry registry = new TargetRegistry();
		final List<String> events = new ArrayList<String>();
		registry.addRegistryListener(new ITargetRegistryListener() {
			public void targetAdded(ITargetConnection c) {
				events.add("added " + c.getName());
			}

			public void targetRemoved(ITargetConnection c) {
				events.add("removed " + c.getName());
			}

			public void targetChanged(ITargetConnection c) {
				events.add("changed " + c.getName());
			}

			public void activeTargetChanged(ITargetConnection c) {
				// c is concatenated directly, so a null active target reads "active null".
				events.add("active " + c);
			}
		});
		TargetConnection a = newConnection("a");
		TargetConnection b = newConnection("b");
		registry.addTarget(a);
		registry.addTarget(b);
		assertSame(b, registry.getConnectionByName("b"));
		assertNull(registry.getConnectionByName("c"));

		registry.removeTarget(a);
		// CHANGED reaches listeners only for registered targets.
		registry.fireUpdate(a, TargetRegistry.CHANGED);
		registry.fireUpdate(b, TargetRegistry.CHANGED);
		registry.setActiveTarget(null);
		// No "changed a" appears, because a was removed before its CHANGED event fired.
		assertEquals(Arrays.asList("added a", "added b", "removed a", "changed b", "active null"), events);
		assertEquals(Arrays.asList(b), Arrays.asList(registry.getTargets()));
	}
}
