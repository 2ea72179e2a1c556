/*
 * Unit tests that pin down the behaviour of the utility library by calling it directly and
 * asserting on the results. They cover pair-to-map conversion, memoization keyed by argument
 * equality, segment-wise version ordering and truncation, and reflective binding of methods to
 * blocks and event listeners. They also cover a job-based dispatch queue, offset-tracking line
 * reading, command-line quoting and makefile tokenizing, tree unlinking, scheduler short names,
 * lockable-exception retries, XML write failures and message lookup. Each test builds its own
 * fixtures, so no state is shared between tests, and the queue test waits on the platform job
 * manager by joining on the queue as a job family.
 */
package com.alrarix.tools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.utils.collect.BinaryFunction;
import com.alrarix.tools.utils.collect.BinaryFunctions;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.Maps2;
import com.alrarix.tools.utils.elements.Pair;
import com.alrarix.tools.utils.elements.TreeNode;
import com.alrarix.tools.utils.linux.LinuxSched;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The general utility API (collections, pairs, versions, method binding, line reader).
 */
public class UtilsApiTest {

	@Test
	public void pairsBuildMapsAndMemoKeys() {
		Map<String, Integer> map = Maps2.fromPairs(Arrays.asList(Pair.of("a", 1), Pair.of("b", 2))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Integer.valueOf(2), map.get("b")); //$NON-NLS-1$
		assertEquals("a", Functions2.<String> firstOfPair().apply(Pair.of("a", 1))); //$NON-NLS-1$ //$NON-NLS-2$

		// A one-element array lets the anonymous function increment a counter that the test reads
		// afterwards, since captured locals must be final.
		final int[] calls = { 0 };
		BinaryFunction<String, Integer, String> memo = BinaryFunctions.memoize(new BinaryFunction<String, Integer, String>() {
			public String apply(String s, Integer n) {
				calls[0]++;
				return s + n;
			}
		});
		memo.apply("x", 1); //$NON-NLS-1$
		// new String("x") and a fresh Integer are equal to the first call's arguments but not the
		// same objects, so the memo must key on equals rather than identity; the cached "x1" is
		// returned and the counter stays at 1.
		assertEquals("x1", memo.apply(new String("x"), Integer.valueOf(1))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("equal pairs must hit the memo", 1, calls[0]); //$NON-NLS-1$
	}

	@Test
	public void versionsCompareBySegment() {
		// Segments compare as numbers, so 1.10 (10) is newer than 1.9 (9) even though "1.10" sorts
		// before "1.9" as text.
		ExtendedVersion v110 = ExtendedVersion.parseString("1.10"); //$NON-NLS-1$
		ExtendedVersion v19 = ExtendedVersion.parseString("1.9"); //$NON-NLS-1$
		assertTrue(v110.compareTo(v19) > 0);
		// Missing trailing segments count as zero, so "1" and "1.0" compare equal.
		assertEquals(0, ExtendedVersion.parseString("1").compareTo(ExtendedVersion.parseString("1.0"))); //$NON-NLS-1$ //$NON-NLS-2$
		// The test expects a textual third segment such as beta to rank above the numeric 2.
		assertTrue(ExtendedVersion.parseString("1.0.beta").compareTo(ExtendedVersion.parseString("1.0.2")) > 0); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("1.10.0", v110.toString(3)); //$NON-NLS-1$
		assertEquals("2.1.3", ExtendedVersion.parseString("2.1.3.4").toString(3)); //$NON-NLS-1$ //$NON-NLS-2$
		// Comparing with the four-segment mask gives a delta whose isDeltaNewer reports the
		// direction: true for 1.10 against 1.9, false the other way round.
		assertTrue(v110.compareTo(v19, ExtendedVersion.getFullSegment(4)).isDeltaNewer());
		assertFalse(v19.compareTo(v110, ExtendedVersion.getFullSegment(4)).isDeltaNewer());
	}

	@Test
	public void arrayIndexAndUnmodifiableIterable() {
		assertEquals("b", Functions2.<String[], String> arrayIndex(1).apply(new String[] { "a", "b" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		List<String> list = new ArrayList<String>(Arrays.asList("a")); //$NON-NLS-1$
		try {
			// remove on the wrapped iterator must throw without touching the list; the list still
			// holding its one element shows nothing was removed.
			Iterables2.unmodifiableIterable(list).iterator().remove();
		} catch (UnsupportedOperationException expected) {
			assertEquals(1, list.size());
			return;
		}
		throw new AssertionError("remove must be refused"); //$NON-NLS-1$
	}

	/**
	 * Receiver for the reflective bindings below. Its methods are package-private, so binding must
	 * reach non-public methods, and seen keeps every call in order.
	 */
	public static class Target {
		final List<String> seen = new ArrayList<String>();

		void record(String prefix, Integer value) {
			seen.add(prefix + value);
		}

		void ping(String text) {
			seen.add(text);
		}

		void changed(PropertyChangeEvent event) {
			seen.add(event.getPropertyName());
		}
	}

	@Test
	public void methodBindingWithConstants() {
		Target target = new Target();
		// Binds record with "n=" fixed as the first argument and the block's Integer supplied at
		// apply time, giving "n=3".
		Block<Integer> first = MethodBinding.bind(target, "record", "n=", Integer.class); //$NON-NLS-1$ //$NON-NLS-2$
		first.apply(Integer.valueOf(3));
		// With a constant and no argument type, the block's own argument is not passed on, so
		// apply(null) calls ping("hello").
		Block<Object> constant = MethodBinding.bind(target, "ping", "hello"); //$NON-NLS-1$ //$NON-NLS-2$
		constant.apply(null);
		assertEquals(Arrays.asList("n=3", "hello"), target.seen); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void boundListenerCanBeRemoved() {
		Target target = new Target();
		PropertyChangeSupport support = new PropertyChangeSupport(target);
		// bindEvent yields a PropertyChangeListener that forwards each event to changed, which
		// stores the property name.
		PropertyChangeListener listener = MethodBinding.bindEvent(target, "changed", PropertyChangeListener.class, PropertyChangeEvent.class); //$NON-NLS-1$
		support.addPropertyChangeListener(listener);
		support.firePropertyChange("a", 1, 2); //$NON-NLS-1$
		// removal compares the listener with equals
		support.removePropertyChangeListener(listener);
		// This event is fired after removal, so "b" must not reach the target; only "a" is
		// expected.
		support.firePropertyChange("b", 1, 2); //$NON-NLS-1$
		assertEquals(Arrays.asList("a"), target.seen); //$NON-NLS-1$
	}

	@Test
	public void dispatchQueueRunsOnAfterAFailingOperation() throws Exception {
		DispatchQueue queue = new DispatchQueue("test", true); //$NON-NLS-1$
		final List<String> ran = new ArrayList<String>();
		// The first operation throws; the queue must absorb the failure and still run later work.
		queue.dispatch(new IOperation() {
			public void execute(IProgressMonitor monitor) {
				throw new IllegalStateException();
			}
		});
		// Joining on the queue as the job family waits for the dispatched work to finish before
		// the next dispatch and the final check.
		Job.getJobManager().join(queue, null);
		queue.dispatch(new IOperation() {
			public void execute(IProgressMonitor monitor) {
				ran.add("next"); //$NON-NLS-1$
			}
		});
		Job.getJobManager().join(queue, null);
		assertEquals(Arrays.asList("next"), ran); //$NON-NLS-1$
	}

	@Test
	public void lineReaderRecordsOffsets() throws Exception {
		// Mixed terminators: "ab\r\n", then "cde\n", then "f" with none.
		LineReader reader = new LineReader(new StringReader("ab\r\ncde\nf")); //$NON-NLS-1$
		while (reader.readLine() != null) {
			// read all
		}
		// The expected \r\n is the first line's terminator, even though a later line ends in \n.
		assertEquals("\r\n", reader.getTerminator()); //$NON-NLS-1$
		assertEquals(4, reader.getLines().get(1).getOffset());
		assertEquals(4, reader.getLines().get(0).getLength());
	}

	@Test
	public void escapedBackslashesSurviveSplitting() {
		// buildCommandLine must encode the embedded space and the trailing backslash so that
		// splitCommandLine gives back both words unchanged.
		String line = StringUtil.buildCommandLine("a b\\", "c"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("a b\\", "c"), Arrays.asList(StringUtil.splitCommandLine(line))); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> words = new ArrayList<String>();
		// The input is a, two backslashes, a space and b; with makefile defaults the escaped
		// backslashes stay in the token text and the unescaped space splits the words.
		for (MakeStringTokenizer.Token next : MakeStringTokenizer.on("a\\\\ b").makefileDefaults().tokenize()) { //$NON-NLS-1$
			words.add(next.text());
		}
		assertEquals(Arrays.asList("a\\\\", "b"), words); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void deletedChildIsUnlinkedFromItsSibling() {
		// compareWith returns 1 for every node, because only the sibling links matter here, not
		// ordering.
		TreeNode parent = new TreeNode("p") { //$NON-NLS-1$
			public int compareWith(TreeNode other) {
				return 1;
			}
		};
		TreeNode first = new TreeNode("a") { //$NON-NLS-1$
			public int compareWith(TreeNode other) {
				return 1;
			}
		};
		TreeNode second = new TreeNode("b") { //$NON-NLS-1$
			public int compareWith(TreeNode other) {
				return 1;
			}
		};
		parent.addchildeNode(first);
		parent.addchildeNode(second);
		// Deleting the last child must clear the next-node link held by its previous sibling.
		second.delete();
		assertNull(first.getNextNode());
	}

	@Test
	public void linuxPolicyShortNames() {
		// Each scheduling policy maps to a one-letter short name.
		assertEquals("o", LinuxSched.toStringShort(LinuxSched.SCHED_OTHER)); //$NON-NLS-1$
		assertEquals("f", LinuxSched.toStringShort(LinuxSched.SCHED_FIFO)); //$NON-NLS-1$
	}

	@Test(timeout = 10000)
	public void lockableExceptionRequestAfterAFailedOneIsServed() throws Exception {
		// Runs twice: the first failing request must not leave the provider locked, and the
		// timeout turns a hang on the second request into a test failure.
		LockableExceptionProvider provider = new LockableExceptionProvider();
		for (int i = 0; i < 2; i++) {
			try {
				// the class has no constructor taking an Object, so creating it fails
				assertNull(provider.getLockableException(String.class, this));
			} catch (RuntimeException failed) {
				// without a running platform the error log itself throws; the next request must not block
			}
		}
	}

	@Test
	public void xmlWriteFailureReachesTheCaller() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("root")); //$NON-NLS-1$
		// The parent directory has a unique name and is never created, so the file cannot be
		// written.
		File file = new File(System.getProperty("java.io.tmpdir"), "no-such-dir-" + System.nanoTime() + "/out.xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		try {
			DOMUtil.writeXmlToFile(file.getPath(), doc, false);
		} catch (IOException expected) {
			// The IOException must reach the caller of writeXmlToFile, and no file may be left
			// behind.
			assertFalse(file.exists());
			return;
		}
		throw new AssertionError("a file that cannot be created must fail the write"); //$NON-NLS-1$
	}

	@Test
	public void messagesHaveTheirTexts() {
		// A key present in the bundle yields its text, while a missing key comes back wrapped in
		// exclamation marks.
		assertFalse(Messages.getString("RegistryReader.badElem").startsWith("!")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("!no.such.key!", Messages.getString("no.such.key")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
