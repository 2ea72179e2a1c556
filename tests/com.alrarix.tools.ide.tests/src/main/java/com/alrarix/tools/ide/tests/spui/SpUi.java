package com.alrarix.tools.ide.tests.spui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** What the System Profiler UI tests share: kernel traces in workspace files, loaded. */
final class SpUi {

	private SpUi() {
	}

	/** Copies the kernel trace of the neutrino plug-in's tests into the file and loads it. */
	static ITraceEventProvider sample(IFile kev) throws Exception {
		File sample = new File(Platform.getInstallLocation().getURL().getPath(),
				"../../../plugins/com.alrarix.tools.ide.SystemProfiler.neutrino/src/test/resources/sample.kev"); //$NON-NLS-1$
		try (InputStream in = new FileInputStream(sample)) {
			kev.create(in, true, null);
		}
		return TraceEventProviderManager.getInstance().getTraceEventProvider(kev, new NullProgressMonitor());
	}

	/**
	 * Writes a kernel trace of one CPU at 1 MHz into the file and loads it: 16-byte blocks
	 * for each event given as class, code, time and its data words.
	 */
	static ITraceEventProvider load(IFile kev, int[]... events) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(("TRACE_HEADER_BEGIN::TRACE_DATE::Mon Jan 05 10:00:00 2026TRACE_LITTLE_ENDIAN::TRUETRACE_CPU_NUM::1" //$NON-NLS-1$
				+ "TRACE_CYCLES_PER_SEC::1000000TRACE_SYSPAGE_LEN::0TRACE_SYS_RELEASE::7.1.0TRACE_HEADER_END::").getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		for (int[] ev : events) {
			// the blocks of an event of more than two words are marked as its start, middle and end
			int blocks = Math.max(1, (ev.length - 2) / 2);
			for (int b = 0; b < blocks; b++) {
				int part = blocks == 1 ? 0 : b == 0 ? 1 : b == blocks - 1 ? 3 : 2;
				ByteBuffer block = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
				block.putInt(part << 30 | ev[0] << 10 | ev[1]).putInt(ev[2]);
				block.putInt(3 + 2 * b < ev.length ? ev[3 + 2 * b] : 0).putInt(4 + 2 * b < ev.length ? ev[4 + 2 * b] : 0);
				out.writeBytes(block.array());
			}
		}
		kev.create(new ByteArrayInputStream(out.toByteArray()), true, null);
		return TraceEventProviderManager.getInstance().getTraceEventProvider(kev, new NullProgressMonitor());
	}

	/** The workbench window (the active one may be a start-up dialog's). */
	static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** The two words of a name of up to 7 characters, as an event's payload carries it. */
	static int[] name(String name) {
		ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put(name.getBytes(StandardCharsets.US_ASCII));
		return new int[] { b.getInt(0), b.getInt(4) };
	}
}
