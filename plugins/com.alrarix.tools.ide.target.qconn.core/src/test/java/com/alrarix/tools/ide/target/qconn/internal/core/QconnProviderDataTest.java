package com.alrarix.tools.ide.target.qconn.internal.core;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.utils.target.TargetServiceMallocInfo;
import com.alrarix.tools.target.standin.TargetStandIn;
import com.alrarix.tools.utils.nto.QNXMMap;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.TargetServiceSysInfo;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfo;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoMmap;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoTid;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the sysinfo and malloc providers read and classify, as the stand-in target on 127.0.0.1
 * reports this test's own process.
 */
public class QconnProviderDataTest {

	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	private TargetStandIn target;
	private IQConnDescriptor descriptor;
	/**
	 * Pid of the test JVM, narrowed to int to match the pid parameter the services take.
	 */
	private final int me = (int) ProcessHandle.current().pid();

	@Before
	public void setUp() throws Exception {
		// Port 0 is passed and the real port is read back with getPort on the next line, so the
		// descriptor can only be built after start.
		target = new TargetStandIn(0, root.getRoot().toPath()).start();
		descriptor = new QConnDescriptor("standin", "127.0.0.1", target.getPort(), false);
	}

	@After
	public void tearDown() throws Exception {
		target.close();
	}

	@Test
	public void systemThreadsAndMemoryMapOfThisProcess() throws Exception {
		TargetServiceSysInfo sysinfo = new TargetServiceSysInfo(descriptor);
		try {
			SystemInfo system = sysinfo.getSystemInfo();
			// The per-CPU array must hold exactly one entry for each reported CPU.
			assertTrue(system.num_cpus >= 1 && system.cpuinfo_array.length == system.num_cpus);
			assertTrue(system.total_phys_mem > system.free_phys_mem && system.free_phys_mem > 0);
			// boot_time is scaled by 1000 to compare with milliseconds; the 1000L keeps the
			// product in long arithmetic.
			assertTrue(system.boot_time * 1000L < System.currentTimeMillis());

			SystemInfoTid[] threads = sysinfo.getProcessThreadsInfo(me);
			// Expects one thread whose tid equals the process id, with both state and policy
			// filled in.
			assertTrue(Arrays.stream(threads).anyMatch(t -> t.tid == me && t.state != null && t.policy != null));

			// the provider sums the heap rows into the heap size and hands stack rows to threads
			SystemInfoMmap[] map = sysinfo.getProcessMmaps(me);
			assertTrue(Arrays.stream(map).anyMatch(m -> QNXMMap.getType(m.flags) == QNXMMap.QNX_MAP_TYPE_HEAP && m.size > 0));
			assertTrue(Arrays.stream(map).anyMatch(m -> QNXMMap.getType(m.flags) == QNXMMap.QNX_MAP_TYPE_STACK && m.owner == me));
			assertTrue(Arrays.stream(map).anyMatch(m -> QNXMMap.getType(m.flags) == QNXMMap.QNX_MAP_TYPE_LIB && m.name.endsWith("/java")));
		} finally {
			sysinfo.dispose();
		}
	}

	@Test
	public void mallocStatsOfThisProcessAndOfAMissingOne() throws Exception {
		TargetServiceMallocInfo malloc = new TargetServiceMallocInfo(descriptor);
		try {
			assertTrue(malloc.getInfo(me).getMallocStat("heap.size", -1L) > 0);
			try {
				// Integer.MAX_VALUE is used as a pid with no process, so getInfo must throw
				// QConnException; returning normally reaches fail().
				malloc.getInfo(Integer.MAX_VALUE);
				fail();
			} catch (QConnException e) {
				// the provider reports it for this process and goes on with the next
			}
			// and the service still answers for the next process
			assertTrue(malloc.getInfo(me).getMallocStat("heap.size", -1L) > 0);
		} finally {
			// Runs even when an assertion fails, so the service is released before tearDown closes
			// the server.
			malloc.dispose();
		}
	}
}
