/*
 * Builds a QconnTargetConnection from the in-memory Configuration through connection(port) and
 * drives it with the delegate under test. setUp writes etc/motd into the temporary folder, and the
 * read test expects that file at /etc/motd on the target. Type hands back the same delegate field,
 * so a connection's configuration leads back to the object being tested. tearDown disconnects and
 * closes only what a test left set; tests that clean up themselves, or never connect, null the
 * connection field first.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionDelegate;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;
import com.alrarix.tools.target.standin.TargetStandIn;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.target.TargetServiceSysInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The qconn connection delegate against the stand-in target on 127.0.0.1. The target
 * configuration (a project's .trgtproject in the IDE) is a map here, and target change events,
 * which go to the platform's target registry, are not sent.
 */
public class QconnTargetConnectionDelegateTest {

	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	private final QconnTargetConnectionDelegate delegate = new QconnTargetConnectionDelegate();
	private final IProgressMonitor monitor = new NullProgressMonitor();
	private TargetStandIn target;
	private QconnTargetConnection connection;

	@Before
	public void setUp() throws Exception {
		Files.createDirectories(root.getRoot().toPath().resolve("etc"));
		// The exact bytes "hello target\n" are compared later, trailing newline included.
		Files.write(root.getRoot().toPath().resolve("etc/motd"), "hello target\n".getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void tearDown() throws Exception {
		// Tests that already disconnected set connection to null so this second disconnect is
		// skipped.
		if (connection != null)
			delegate.disconnect(connection, monitor);
		if (target != null)
			target.close();
	}

	@Test
	public void connectsListsProcessesAndReadsAFile() throws Exception {
		target = new TargetStandIn(0, root.getRoot().toPath()).start();
		connection = connection(target.getPort());
		delegate.connect(connection, monitor, 5000, false);

		assertTrue(delegate.getConnectionStatus(connection).isOK());
		assertTrue(connection.isConnected());
		// HOSTNAME must equal the host's own name read from /proc, trimmed of its newline, so this
		// check needs a host that has that file.
		assertEquals(new String(Files.readAllBytes(new File("/proc/sys/kernel/hostname").toPath())).trim(), connection.getAttribute("HOSTNAME"));
		assertTrue(Arrays.asList(connection.getServices()).containsAll(Arrays.asList("sinfo", "file", "broker")));
		assertTrue(connection.getVersion("sinfo").comparesTo(1, 1) >= 0);
		// a release the version table does not know is never out of date
		assertFalse(connection.isQconnOutofDate());

		IQConnDescriptor descriptor = (IQConnDescriptor) delegate.createConnectionObject(connection);
		TargetServiceSysInfo sysinfo = new TargetServiceSysInfo(descriptor);
		int me = (int) ProcessHandle.current().pid();
		// A JVM runs several threads, so this process must appear with more than one.
		assertTrue(Arrays.stream(sysinfo.getProcessesInfo()).anyMatch(p -> p.pid == me && p.num_threads > 1));
		sysinfo.dispose();

		TargetServiceFile files = new TargetServiceFile(descriptor);
		TargetServiceFile.TargetFileDescriptor fd = files.open("/etc/motd", TargetServiceFile.O_RDONLY);
		byte[] buffer = new byte[64];
		// One read into a 64-byte buffer; the 13-byte file is expected whole, and n bounds the
		// decoded string.
		int n = TargetServiceFile.read(fd, buffer);
		assertEquals("hello target\n", new String(buffer, 0, n, StandardCharsets.UTF_8));
		fd.close();
		files.dispose();

		delegate.disconnect(connection, monitor);
		assertEquals(ITargetConnection.NOT_CONNECTED, delegate.getConnectionStatus(connection));
		// Cleared so tearDown does not disconnect a second time.
		connection = null;
	}

	@Test
	public void wrongPortFailsQuietlyAndConnectsOnceTheTargetIsThere() throws Exception {
		int port;
		// Opening and closing a ServerSocket on port 0 yields a port that nothing listens on once
		// the try block ends.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		connection = connection(port);
		// connect does not throw on failure; the error shows only in the status read next.
		delegate.connect(connection, monitor, 3000, false);
		IStatus status = delegate.getConnectionStatus(connection);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertFalse(connection.isConnected());

		// the connection thread keeps polling: the target that comes up is found
		target = new TargetStandIn(port, root.getRoot().toPath()).start();
		// Polls every 100 ms for up to 10 s while the background connection finds the server that
		// started later on the same port.
		long end = System.currentTimeMillis() + 10000;
		while (!connection.isConnected() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(connection.isConnected());
		assertNotNull(connection.getAttribute("NUM_SRVCS"));
	}

	@Test
	public void missingHostIsAConnectionError() throws Exception {
		connection = connection(8000);
		((Configuration) connection.getTargetConfiguration()).attributes.remove(IQconnTargetConfigurationConstants.HOSTNAME);
		delegate.connect(connection, monitor, 2000, false);
		IStatus status = delegate.getConnectionStatus(connection);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().endsWith("Host not specified"));
	}

	@Test
	public void anEmptyTargetNameAddressesTheHostItself() throws Exception {
		connection = connection(8000);
		// a project's store gives back an unset target name as ""
		((Configuration) connection.getTargetConfiguration()).attributes.put(IQconnTargetConfigurationConstants.TARGET, "");
		// No connect happens here; createConnectionObject alone decides isQConnTarget, false for
		// "" and true for "board".
		assertFalse(((IQConnDescriptor) delegate.createConnectionObject(connection)).isQConnTarget());
		((Configuration) connection.getTargetConfiguration()).attributes.put(IQconnTargetConfigurationConstants.TARGET, "board");
		assertTrue(((IQConnDescriptor) delegate.createConnectionObject(connection)).isQConnTarget());
		// Never connected, so cleared to skip the disconnect in tearDown.
		connection = null;
	}

	@Test
	public void aKnownReleaseWithoutAllItsServicesIsOutOfDate() throws Exception {
		target = new TargetStandIn(0, root.getRoot().toPath()).start();
		connection = connection(target.getPort());
		delegate.connect(connection, monitor, 5000, false);
		// Replacing RELEASE after connecting makes isQconnOutofDate judge the server's services
		// against that release.
		connection.setAttribute("RELEASE", "6.3.2");
		assertTrue(connection.isQconnOutofDate());
	}

	private QconnTargetConnection connection(int port) {
		// The port is stored as a decimal string, because the map holds strings and each numeric
		// getAttribute parses on read.
		Configuration config = new Configuration();
		config.attributes.put(IQconnTargetConfigurationConstants.HOSTNAME, "127.0.0.1");
		config.attributes.put(IQconnTargetConfigurationConstants.PORT, Integer.toString(port));
		return new QconnTargetConnection(config) {
			// Overridden to do nothing, so no change event is sent.
			@Override
			public void notifyTargetChange() {
				// no target registry outside the platform
			}
		};
	}

	/** A target configuration of the qconn type, its attributes in a map. */
	private class Configuration extends PlatformObject implements ITargetConfiguration {
		/**
		 * Every getAttribute overload reads this map; a non-numeric value under a numeric key
		 * throws NumberFormatException from the parse.
		 */
		final Map<String, String> attributes = new HashMap<String, String>();

		public String getName() {
			return "standin";
		}

		public ITargetConnectionType getType() {
			// A new Type on every call, each returning the same delegate.
			return new Type();
		}

		public long getAttribute(String key, long defaultValue) {
			return attributes.containsKey(key) ? Long.parseLong(attributes.get(key)) : defaultValue;
		}

		public int getAttribute(String key, int defaultValue) {
			return attributes.containsKey(key) ? Integer.parseInt(attributes.get(key)) : defaultValue;
		}

		public String getAttribute(String key, String defaultValue) {
			return attributes.containsKey(key) ? attributes.get(key) : defaultValue;
		}

		public ITargetConfigurationWorkingCopy getWorkingCopy() {
			// No working copy or location; callers get null.
			return null;
		}

		public IPath getLocation() {
			return null;
		}

		public void delete(boolean force, IProgressMonitor m) {
		}
	}

	/** The qconn connection type, with the delegate under test. */
	private class Type implements ITargetConnectionType {
		public String getName() {
			return "qconn";
		}

		public String getAttribute(String attribute) {
			return null;
		}

		public boolean isPublic() {
			return true;
		}

		public boolean isReal() {
			return true;
		}

		public String getType() {
			// matchesType and getUniqueIdentifier both use this string.
			return "com.alrarix.tools.ide.target.qconn";
		}

		public boolean matchesType(String type) {
			return getType().equals(type);
		}

		public String getUniqueIdentifier() {
			return getType();
		}

		public ITargetConnectionDelegate getDelegate() {
			// The test's own delegate field, the object under test.
			return delegate;
		}

		public String getPluginIdentifier() {
			return "com.alrarix.tools.ide.target.qconn.core";
		}
	}
}
