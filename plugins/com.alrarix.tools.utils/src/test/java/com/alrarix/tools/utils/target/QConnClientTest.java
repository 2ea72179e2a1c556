/*
 * Runs the qconn client classes against a loopback server started before each test. An acceptor
 * thread hands each connection to its own thread, which sends the QCONN greeting and then answers
 * line commands with canned replies chosen by answer. Every received command is recorded in
 * received, so tests can check what the client sent. closedByClient counts connections the client
 * ended, and sysinfoOnOneLine switches the shape of the get sysinfo reply. stopServer closes the
 * listening socket, which ends the acceptor's loop.
 */
package com.alrarix.tools.utils.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.utils.nto.QNXMMap;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The qconn client (broker, cntl and sinfo services) against a small in-test server that
 * speaks the line protocol on the loopback interface.
 */
public class QConnClientTest {

	private ServerSocket server;
	/**
	 * Server threads write this list and the test thread reads it, so a copy-on-write list keeps
	 * those reads consistent without locks.
	 */
	private final List<String> received = new CopyOnWriteArrayList<String>();
	/**
	 * Starts at zero and gains one permit per connection whose client closed its end, so
	 * tryAcquire(2, ...) waits for two closed connections.
	 */
	private final Semaphore closedByClient = new Semaphore(0);
	private QConnDescriptor descriptor;
	private volatile boolean sysinfoOnOneLine;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, and the socket is bound to loopback only; the
		// descriptor on the next line takes that port from getLocalPort.
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		descriptor = new QConnDescriptor("", InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort(), false); //$NON-NLS-1$
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						// Blocks until a client connects; once stopServer closes the socket,
						// accept throws IOException and the loop ends.
						final Socket s = server.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}).start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
		// A daemon thread, so an acceptor still blocked in accept does not keep the JVM running
		// after the tests.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	@After
	public void stopServer() throws IOException {
		server.close();
	}

	/**
	 * Works in lockstep: one reply per received line, flushed before the next read, so the client
	 * has each reply before it sends another command.
	 */
	void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			out.write("QCONN\r\n".getBytes()); //$NON-NLS-1$
			String line;
			while ((line = readLine(in)) != null) {
				line = line.trim();
				received.add(line);
				out.write(answer(line));
				out.flush();
			}
			// Reached only when readLine reports end of stream, meaning the client closed its
			// side; an IOException skips the release.
			closedByClient.release();
			s.close();
		} catch (IOException e) {
			// client gone
		}
	}

	/**
	 * Reads up to a newline, dropping every carriage return and casting each byte to a char, so
	 * only single-byte text comes through intact. It returns null only when the stream ends before
	 * any byte of a new line: "abc" followed by end of stream gives "abc", and the next call gives
	 * null.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				b.append((char) c);
		}
		return c == -1 && b.length() == 0 ? null : b.toString();
	}

	/**
	 * Puts CRLF after every line, including the last, so text("OK") is four bytes; it uses the
	 * platform default charset.
	 */
	private static byte[] text(String... lines) {
		StringBuilder b = new StringBuilder();
		for (String l : lines)
			b.append(l).append("\r\n"); //$NON-NLS-1$
		return b.toString().getBytes();
	}

	/**
	 * The order of checks matters because later prefixes are broader: "service missing" is checked
	 * before "service ", "kill 7 " before "kill ", and the exact o: path before the catch-all "o:"
	 * that answers no such file. Anything unmatched gets an error line.
	 */
	byte[] answer(String cmd) {
		if (cmd.equals("info")) //$NON-NLS-1$
			return text("NUM_SRVCS=0 ENDIAN=le HOSTNAME=\"stand in\" RELEASE=6.5.0"); //$NON-NLS-1$
		if (cmd.startsWith("version ")) //$NON-NLS-1$
			return text("1.2"); //$NON-NLS-1$
		if (cmd.equals("service missing")) //$NON-NLS-1$
			return text("error no such service"); //$NON-NLS-1$
		if (cmd.startsWith("service ")) //$NON-NLS-1$
			return text("OK"); //$NON-NLS-1$
		if (cmd.startsWith("kill 7 ")) //$NON-NLS-1$
			return text("error No such process"); //$NON-NLS-1$
		if (cmd.startsWith("kill ")) //$NON-NLS-1$
			return text("OK"); //$NON-NLS-1$
		// With sysinfoOnOneLine the whole record arrives on one line before OK; otherwise it is
		// split over two lines, so the client has to handle both shapes. speed appears twice, and
		// systemInformation expects the second value, 1200, on the second CPU.
		if (cmd.equals("get sysinfo") && sysinfoOnOneLine) //$NON-NLS-1$
			return text("cpus=2 speed=1000.0 speed=1200 memtotal=4096 memfree=1024 cputime=100 idletime=40 boottime=1000 jiffy=10", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
		if (cmd.equals("get sysinfo")) //$NON-NLS-1$
			return text("cpus=2 speed=1000.0 speed=1200", "memtotal=4096 memfree=1024 cputime=100 idletime=40 boottime=1000 jiffy=10", "OK"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (cmd.equals("get pids")) //$NON-NLS-1$
			return pids();
		if (cmd.equals("get tids 42")) //$NON-NLS-1$
			return text("43 (my worker) S 1 42 42 0 -1 0 0 0 0 0 5 7 0 0 20 0 1 0 300 0 0 0 0 0 5000 4000 123 0 0 0 0 0 0 0 0 1 0 0", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
		// Only pid 42 has a thread list; pid 9 gets an error, which systemInformation uses to
		// check that the connection stays usable.
		if (cmd.equals("get tids 9")) //$NON-NLS-1$
			return text("error no such process"); //$NON-NLS-1$
		if (cmd.equals("get mmaps 42")) //$NON-NLS-1$
			return text("name=app", "name=\"/usr/bin/app\" vaddr=4096 size=8192 attr=r-xp offset=0 device=08:01 inode=77", //$NON-NLS-1$ //$NON-NLS-2$
					"name=\"[stack]\" vaddr=65536 size=4096 attr=rw-p offset=0 device=00:00 inode=0 owner=43", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
		if (cmd.equals("o:\"/tmp/hello.txt\":0")) //$NON-NLS-1$
			return text("o:1:81a4:5:/tmp/hello.txt"); //$NON-NLS-1$
		// With the extra a000 field, oc: returns handle 2 for the link itself; without it, oc:
		// returns handle 3. s:2 and s:3 then return the mode fields that lstatReportsTheLinkItself
		// expects as S_IFLNK and S_IFREG.
		if (cmd.equals("oc:\"/tmp/link\":0:a000")) //$NON-NLS-1$
			return text("o:2:a1ff:e:/tmp/link"); //$NON-NLS-1$
		if (cmd.equals("oc:\"/tmp/link\":0")) //$NON-NLS-1$
			return text("o:3:81a4:5:/tmp/hello.txt"); //$NON-NLS-1$
		if (cmd.equals("s:2")) //$NON-NLS-1$
			return text("o:2:e:0:0:0:0:0:0:0:a1ff:1:200:1:1000:1"); //$NON-NLS-1$
		if (cmd.equals("s:3")) //$NON-NLS-1$
			return text("o:1:5:0:0:0:0:0:0:0:81a4:1:200:1:1000:1"); //$NON-NLS-1$
		if (cmd.startsWith("o:")) //$NON-NLS-1$
			return text("e:No such file or directory"); //$NON-NLS-1$
		// A read on handle 1 from offset 0 gets a header line followed directly by five raw bytes.
		// Only the first 9 bytes of text("o:5:5:5") are copied, which are the 7 characters plus
		// CRLF.
		if (cmd.startsWith("r:1:0:")) { //$NON-NLS-1$
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(text("o:5:5:5"), 0, 9); //$NON-NLS-1$
			out.write("hello".getBytes(), 0, 5); //$NON-NLS-1$
			return out.toByteArray();
		}
		if (cmd.startsWith("c:")) //$NON-NLS-1$
			return text("o"); //$NON-NLS-1$
		return text("error unknown command"); //$NON-NLS-1$
	}

	/**
	 * Builds a little-endian binary reply in a buffer with spare room and returns only the bytes
	 * up to position, so the unused capacity is never sent. Unlike the text replies, it has no
	 * trailing OK line.
	 */
	private static byte[] pids() {
		ByteBuffer b = ByteBuffer.allocate(7 * 4 + 300).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(1).putInt(0).putInt(0).putInt(0).putInt(1).putInt(0).putInt(0);
		b.putInt(42).putInt(1);
		for (int i = 0; i < 6; i++)
			b.putInt(0);
		b.putLong(0).putLong(0);
		b.putInt(1000).putInt(1000).putInt(1000).putInt(1000).putInt(0).putInt(0);
		b.putLong(0).putLong(0).putLong(0);
		b.putInt(0).putInt(3).putInt(2).putInt(0);
		b.putLong(200).putLong(5).putLong(7).putLong(0).putLong(0);
		for (int i = 0; i < 4; i++)
			b.putInt(4096);
		// The name is a fixed 128-byte field, zero-padded after its three characters.
		byte[] name = new byte[128];
		System.arraycopy("app".getBytes(), 0, name, 0, 3); //$NON-NLS-1$
		b.put(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(b.array(), 0, b.position());
		return out.toByteArray();
	}

	/**
	 * Two separate connections are used: the broker socket is closed before the cntl service opens
	 * its own. Because the server records each command, the wire form of the kill, "kill 42 15",
	 * can be checked.
	 */
	@Test
	public void brokerInfoVersionsAndCntl() throws IOException {
		QConnSocket socket = new QConnSocket(descriptor);
		try {
			assertEquals("stand in", socket.getTargetName()); //$NON-NLS-1$
			assertTrue(socket.isLittleEndian());
			assertEquals(QConnSocket.LITTLE, socket.getEndian());
			QConnServiceVersion version = socket.getServiceVersion("cntl"); //$NON-NLS-1$
			assertEquals("1.2", version.toString()); //$NON-NLS-1$
			assertTrue(version.comparesTo(1, 1) > 0);
		} finally {
			socket.close();
		}

		TargetServiceCntl cntl = new TargetServiceCntl(descriptor);
		try {
			cntl.kill(42, TargetServiceCntl.SIGTERM);
			assertTrue(received.contains("kill 42 15")); //$NON-NLS-1$
			try {
				// Pid 7 matches the server's "kill 7 " prefix, so the error reply must come back
				// as a QConnException carrying the server's text.
				cntl.kill(7, TargetServiceCntl.SIGTERM);
				fail("an error reply must throw"); //$NON-NLS-1$
			} catch (QConnException e) {
				assertTrue(e.getMessage().contains("No such process")); //$NON-NLS-1$
			}
		} finally {
			cntl.dispose();
		}
	}

	@Test
	public void failedServiceSetupClosesTheConnection() throws Exception {
		try {
			new QConnSocket(descriptor, "missing"); //$NON-NLS-1$
			fail("a refused service must throw"); //$NON-NLS-1$
		} catch (QConnException expected) {
		}
		try {
			new TargetBinary(descriptor, "missing") { //$NON-NLS-1$
			};
			fail("a refused service must throw"); //$NON-NLS-1$
		} catch (QConnException expected) {
		}
		assertTrue(closedByClient.tryAcquire(2, 5, TimeUnit.SECONDS));
	}

	@Test
	public void equalDescriptorsAreOneHashKey() {
		Set<QConnDescriptor> targets = new HashSet<QConnDescriptor>();
		targets.add(new QConnDescriptor("board", "10.0.0.2", 8000, true)); //$NON-NLS-1$ //$NON-NLS-2$
		targets.add(new QConnDescriptor("board", "10.0.0.2", 8000, true)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, targets.size());
	}

	@Test
	public void fileService() throws IOException {
		TargetServiceFile files = new TargetServiceFile(descriptor);
		try {
			TargetServiceFile.TargetFileDescriptor fd = files.open("/tmp/hello.txt", TargetServiceFile.O_RDONLY); //$NON-NLS-1$
			byte[] buffer = new byte[16];
			assertEquals(5, TargetServiceFile.read(fd, buffer));
			assertEquals("hello", new String(buffer, 0, 5)); //$NON-NLS-1$
			TargetServiceFile.close(fd);
			try {
				files.open("/nowhere", TargetServiceFile.O_RDONLY); //$NON-NLS-1$
				fail("a missing file must throw"); //$NON-NLS-1$
			} catch (RemoteIOException expected) {
				assertTrue(expected.getMessage().contains("No such file")); //$NON-NLS-1$
			}
		} finally {
			files.dispose();
		}
	}

	@Test
	public void lstatReportsTheLinkItself() throws IOException {
		TargetServiceFile files = new TargetServiceFile(descriptor);
		try {
			assertEquals(TargetServiceFile.S_IFLNK, files.lstat("/tmp/link").mode & TargetServiceFile.S_IFMT); //$NON-NLS-1$
			assertEquals(TargetServiceFile.S_IFREG, files.stat("/tmp/link").mode & TargetServiceFile.S_IFMT); //$NON-NLS-1$
		} finally {
			files.dispose();
		}
	}

	/**
	 * Only the one-line reply is served here. The expected times are cputime or idletime × jiffy
	 * 10 × 1000, so 100 × 10 × 1000 = 1,000,000; systemInformation uses a factor of 1,000,000
	 * instead of 1000.
	 */
	@Test
	public void linuxSystemInformationScalesTheFirstReply() throws IOException {
		sysinfoOnOneLine = true;
		TargetServiceSysInfoLinux sinfo = new TargetServiceSysInfoLinux(descriptor);
		try {
			TargetServiceSysInfoLinux.SystemInfo si = sinfo.getSystemInfo();
			assertEquals(100L * 10 * 1000L, si.total_cpu_time);
			assertEquals(40L * 10 * 1000L, si.total_cpu_idle_time);
		} finally {
			sinfo.dispose();
		}
	}

	@Test
	public void versionMapListsTheReleaseBetween630And632() {
		Map versions = TargetServiceVersions.getVersionMapForRelease("6.3.1"); //$NON-NLS-1$
		assertNotNull(versions);
		assertEquals("1.2", versions.get("sinfo").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("1.1", versions.get("file").toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void systemInformation() throws IOException {
		TargetServiceSysInfo sinfo = new TargetServiceSysInfo(descriptor);
		try {
			TargetServiceSysInfo.SystemInfo si = sinfo.getSystemInfo();
			assertEquals(2, si.num_cpus);
			assertEquals(1200, si.cpuinfo_array[1].speed);
			assertEquals(4096, si.total_phys_mem);
			assertEquals(100L * 10 * 1000000L, si.total_cpu_time);

			TargetServiceSysInfo.SystemInfoPid[] procs = sinfo.getProcessesInfo();
			assertEquals(1, procs.length);
			assertEquals("app", procs[0].name); //$NON-NLS-1$
			assertEquals(2, procs[0].num_threads);
			assertEquals((200L * 10 + 1000 * 1000L) * 1000000L, procs[0].start_time);
			assertEquals(42, sinfo.getProcessInfo(42).pid);

			TargetServiceSysInfo.SystemInfoTid[] threads = sinfo.getProcessThreadsInfo(42);
			assertEquals(1, threads.length);
			assertEquals(43, threads[0].tid);
			assertEquals(QNXProcessThread.toString(QNXProcessThread.STATE_CONDVAR), threads[0].state);
			assertEquals(1000, threads[0].stksize);
			assertEquals(12L * 10 * 1000000L, threads[0].sutime);

			TargetServiceSysInfo.SystemInfoMmap[] maps = sinfo.getProcessMmaps(42);
			assertEquals("/usr/bin/app", maps[0].name); //$NON-NLS-1$
			assertTrue(QNXMMap.isELFCode(maps[0].flags));
			assertTrue(QNXMMap.isStack(maps[1].flags));
			assertEquals(43, maps[1].owner);

			// The error for pid 9 must leave nothing unread on the connection, because the later
			// getSystemInfo on the same instance still has to parse a full reply.
			try {
				sinfo.getProcessThreadsInfo(9);
				fail("an error reply must throw"); //$NON-NLS-1$
			} catch (QConnException expected) {
				// and the connection stays usable
			}
			assertEquals(2, sinfo.getSystemInfo().num_cpus);
		} finally {
			sinfo.dispose();
		}
	}
}
