/*
 * JUnit tests that drive the singleton sessions manager and watch the change events of its root. A
 * listener added before each test and removed after it collects the events, and nodes walks an
 * event's delta tree to return the nodes of a given kind. The tests share the manager and its
 * saved state, so they delete the sessions they create and compare ids only to each other, never
 * to fixed values.
 */
package com.alrarix.tools.ide.common.sessions.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.common.sessions.core.events.DefaultQModelDeltaVisitor;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeEvent;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeListener;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelDelta;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The session model as the profiler drives it: sessions made, filled, renamed and deleted
 * through the manager, each change reaching a listener of the root as a delta down to the node.
 */
public class QSessionsManagerTest {
	/**
	 * The manager is process-wide, so a session from one test stays in the root unless that test
	 * deletes it.
	 */
	private final QSessionsManager manager = QSessionsManager.getInstance();
	private final List<IQModelChangeEvent> events = new ArrayList<IQModelChangeEvent>();
	private final IQModelChangeListener listener = new IQModelChangeListener() {
		public void qmodelChange(IQModelChangeEvent event) {
			events.add(event);
		}
	};

	@Before
	public void listen() {
		manager.getRoot().addNodeChangedListener(listener);
	}

	@After
	public void stopListening() {
		manager.getRoot().removeNodeChangedListener(listener);
	}

	/** The nodes the delta tree marks with the kind, from the root down. */
	private static List<IQModelNode> nodes(IQModelChangeEvent event, final int kind) throws Exception {
		final List<IQModelNode> found = new ArrayList<IQModelNode>();
		event.getDelta().accept(new DefaultQModelDeltaVisitor() {
			public boolean visit(IQModelDelta delta) {
				// Returning true keeps the walk going into children, so matching nodes at any
				// depth are collected in visit order.
				if (delta.getKind() == kind)
					found.add(delta.getNode());
				return true;
			}
		}, 0);
		return found;
	}

	@Test
	public void sessionLifeCycle() throws Exception {
		IQSession first = manager.createSession("trace", new NullProgressMonitor()); //$NON-NLS-1$
		IQSession second = manager.createSession("trace", new NullProgressMonitor()); //$NON-NLS-1$
		// Ids come from the shared counter, so only their difference is fixed: two creations in a
		// row differ by one.
		assertEquals(first.getId() + 1, second.getId());
		assertSame(second, manager.getRoot().findSession(second.getId()));
		// Only the first event is checked, and the first creation marks exactly one ADDED node.
		assertEquals(1, nodes(events.get(0), IQModelDelta.ADDED).size());
		assertTrue(first.getFullName().startsWith("trace #" + first.getId() + " [")); //$NON-NLS-1$ //$NON-NLS-2$

		// Clearing the list leaves only the events of the binary's addition to count.
		events.clear();
		IQBinary binary = QModelFactory.createQBinary("prog", first); //$NON-NLS-1$
		// Adding to the session rather than the root still reaches the root listener as one event
		// whose only ADDED node is the binary.
		first.addElement(binary);
		assertSame(first, binary.getSession());
		assertEquals(1, events.size());
		assertEquals(List.of(binary), nodes(events.get(0), IQModelDelta.ADDED));

		events.clear();
		manager.rename(first, "trace", new NullProgressMonitor()); //$NON-NLS-1$
		// Renaming to the current name is expected to fire nothing.
		assertTrue(events.isEmpty());
		manager.rename(first, "renamed", new NullProgressMonitor()); //$NON-NLS-1$
		assertEquals(List.of(first), nodes(events.get(0), IQModelDelta.CHANGED));
		// The path runs from the root delta to its first affected child, the session, whose flags
		// must be exactly NAME.
		assertEquals(IQModelDelta.NAME, events.get(0).getDelta().getAffectedChildren(0)[0].getFlags());
		assertSame(first, manager.getRoot().findSession("renamed")); //$NON-NLS-1$

		manager.delete(first, new NullProgressMonitor());
		manager.delete(second, new NullProgressMonitor());
		assertNull(manager.getRoot().findSession(first.getId()));
		// After both deletions the last event belongs to the second, with the second session as
		// its only REMOVED node.
		assertEquals(List.of(second), nodes(events.get(events.size() - 1), IQModelDelta.REMOVED));
	}

	@Test
	public void stateChangesFireOnlyOnChange() throws Exception {
		IQSession session = manager.createSession("state", new NullProgressMonitor()); //$NON-NLS-1$
		events.clear();
		// An empty error message and active false are expected to cause no event for a new
		// session.
		session.setErrorMessage(""); //$NON-NLS-1$
		session.setActive(false);
		assertTrue(events.isEmpty());
		session.setErrorMessage("lost"); //$NON-NLS-1$
		assertEquals("lost", session.getErrorMessage()); //$NON-NLS-1$
		session.setOpen(true);
		// The repeated setOpen(true) must not change the last event, whose delta still has flags
		// OPEN alone.
		session.setOpen(true);
		assertTrue(session.isOpen());
		IQModelDelta last = events.get(events.size() - 1).getDelta().getAffectedChildren(0)[0];
		assertEquals(IQModelDelta.OPEN, last.getFlags());
		session.setErrorMessage(null);
		assertNull(session.getErrorMessage());
		// Deleting the session keeps it out of the shared root and out of the saved file.
		manager.delete(session, new NullProgressMonitor());
	}
}
