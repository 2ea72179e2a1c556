/*
 * Reads a space-separated text trace of function enter and exit events, library loads and setup
 * lines, and feeds it to an importer through IProfilerImporterInstr. update reads lines until the
 * input ends, the monitor is cancelled or the optional update rate in milliseconds runs out, so a
 * live stream can be consumed in slices across several calls. An event line carries a command,
 * target address, caller address, thread id, hex time and an optional cpu; an "enex" line carries
 * both an enter and an exit, with a time offset. A bad line is logged and skipped. Symbol lookups
 * go to the binary loader, which learns library load addresses from the trace.
 */
package com.alrarix.tools.ide.profiler2.core.input.fitrace;

import com.alrarix.tools.ide.addresstranslator.symbols.BinaryLoader;
import com.alrarix.tools.ide.addresstranslator.symbols.IAddressResolver;
import com.alrarix.tools.ide.addresstranslator.symbols.IBinaryLoader;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeMapping;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.ProfilerCoreTracing;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporter;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterInstr;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FiTraceSource implements IProfilerInputSource {

	private IBinaryLoader bin;
	private BufferedReader st;
	/**
	 * Input size in kilobytes, used as the total work for the progress monitor.
	 */
	private int fileSize;
	private boolean closeFd;
	private long incRate;

	/**
	 * Next internal thread id handed out by getTidByPthread, starting at 1.
	 */
	private int tidMax = 1;
	private HashMap<Integer, Integer> tidMap = new HashMap<Integer,Integer>();
	/**
	 * Set by an "init" line; getTimeField checks whether it equals 32.
	 */
	private int shift;

	public FiTraceSource(String traceFile, IPath binary, List libPath)
			throws IOException {
		this.fileSize = (int) (new File(traceFile).length() / 1024);
		this.st = new BufferedReader(new FileReader(traceFile));
		bin = new BinaryLoader(binary, null, libPath);
		// Only this constructor owns the reader, so only it is closed in dispose.
		this.closeFd = true;
		this.incRate = 0;
	}

	public FiTraceSource(InputStream stream, long fsize, IPath binary,
			List libPath, long updateRate) throws IOException {
		this.fileSize = (int) (fsize / 1024);
		// A null stream leaves the reader null, so isComplete is true and update returns
		// CANCEL_STATUS at once.
		if (stream != null)
			this.st = new BufferedReader(new InputStreamReader(stream));
		bin = new BinaryLoader(binary, null, libPath);
		this.closeFd = false;
		this.incRate = updateRate;

	}

	public FiTraceSource(InputStream stream, long fsize, IBinaryLoader bin,
			long updateRate) throws IOException {
		this.fileSize = (int) (fsize / 1024);
		if (stream != null)
			this.st = new BufferedReader(new InputStreamReader(stream));
		this.bin = bin;
		this.closeFd = false;
		this.incRate = updateRate;
	}

	public IAddressResolver getAddressResolver() {
		return bin.getSymbolResolver();
	}

	public ICodeMapping getCodeMappingFor(IAddress address) {
		return bin.getCodeMappingFor(address);
	}

	public ICodeSymbol findSymbol(IAddress laddr) {

		return getAddressResolver().findSymbol(laddr);
	}

	public void dispose() {
		try {
			if (st != null && closeFd)
				st.close();
			// The reader is nulled even when it is not closed, so later update calls return cancel
			// and isComplete turns true.
			st = null;
		} catch (IOException e) {
		}
	}

	synchronized public IStatus update(IProfilerImporter input,
			IProgressMonitor monitor) {
		try {
			long start = System.currentTimeMillis();
			// The importer must also implement IProfilerImporterInstr.
			IProfilerImporterInstr builder = (IProfilerImporterInstr) input;
			monitor.beginTask("Reading trace", fileSize);
			try {

				long chars = 0;
				String line;
				while (st != null && ((line = st.readLine()) != null)
						&& !monitor.isCanceled()) {
					try {
						// The +1 counts the newline that readLine strips, so progress follows the
						// input size in 1K units.
						chars += line.length() + 1;
						String[] fields = line.split(" ");
						int enter = 0; // unknown
						String comm = fields[0];
						if (comm.equals("enter")) {
							enter = 1;
						} else if (comm.equals("exit")) {
							enter = 2;
						} else if (comm.equals("enex")) {
							enter = 3;
						} else if (comm.equals("init")) {
							// "init" gives cycles per second in hex, then the decimal shift used
							// by getTimeField.
							long cyc = Long.parseLong(fields[1], 16);
							builder.setCycles(cyc);
							shift = Integer.parseInt(fields[2], 10);
							continue;
						} else if (comm.equals("QPT")) {
							continue;// ignore
						} else if (comm.equals("dump")) {
							Long addr = parseAddr(fields[1]);
							builder.setDumpAddr(addr);
							continue;
						} else if (comm.equals("then")) {
							Long addr = parseAddr(fields[1]);
							builder.setThreadStartAddr(addr);
							continue;
						} else if (comm.equals("loading")) {
							Long addr = new Long(Long.parseLong(fields[2], 16));
							// "loading" gives a library path and its hex load address.
							bin.loadLibrary(fields[1], addr, 0);
							continue;
						} else if (comm.equals("unloading")) {
							Long addr = new Long(Long.parseLong(fields[2], 16));
							continue;
						} else {
							continue;

						}
						// On an event line, fields[1] is the target, fields[2] the caller,
						// fields[3] the tid and fields[4] the hex time.
						int tid = Integer.parseInt(fields[3]);

						// Ids outside 0..1024 are mapped to small internal ids so that the
						// importer's per-thread arrays stay small. Example: tid 1234567 maps to 1
						// on first sight.
						if (tid < 0 || tid > 1024)
							tid = getTidByPthread(tid);

						long fromAddr = parseAddr(fields[2]);
						long toAddr = parseAddr(fields[1]);

						if (enter == 0)
							throw new IllegalArgumentException(fields[0]);

						long time = getTimeField(fields[4]);
						int cpu = 0;
						if (enter == 3) {
							// For "enex", fields[5] holds the exit's time offset after a
							// one-character prefix, and cpu moves to fields[6]; both records share
							// the same addresses and tid.
							String timeDiff = fields[5];
							long timeOff = getTimeField(timeDiff.substring(1));

							if (fields.length >= 7) {
								cpu = Integer.parseInt(fields[6]);
							}
							builder.record(true, fromAddr, toAddr, tid, time,
									cpu);
							builder.record(false, fromAddr, toAddr, tid, time
									+ timeOff, cpu);
						} else {

							if (fields.length >= 6)
								cpu = Integer.parseInt(fields[5]);
							builder.record(enter == 1, fromAddr, toAddr, tid,
									time, cpu);

						}

						// Reports whole kilobytes as work and carries the remainder over to the
						// next line.
						while (chars > 1024) {// One worked unit is 1K
							monitor.worked(1);
							chars -= 1024;

						}
					} catch (Exception e) {
						// A malformed line, such as one with too few fields or bad hex, is logged
						// and skipped, and reading goes on.
						Activator.getDefault().log(e);
						Activator.getDefault().log(
								"Invalid entry: " + e.getMessage() + ": "
										+ line);
					}
					// With an update rate set, reading stops after that many milliseconds; the
					// next call resumes from the same reader.
					if (incRate > 0
							&& System.currentTimeMillis() - start > incRate)
						break;
				}
			} finally {
				monitor.done();
			}
			ProfilerCoreTracing.trace("Trace load time: "
					+ (System.currentTimeMillis() - start));
			// A reader released by dispose, or never opened, is reported as cancelled.
			if (st == null)
				return Status.CANCEL_STATUS;
			return Status.OK_STATUS;
		} catch (IOException e) {
			// An IOException whose message contains "temporarily" is reported as OK rather than as
			// an error.
			if (e.getMessage() != null && e.getMessage().indexOf("temporarily") >= 0)
				return Status.OK_STATUS;
			return Activator.getDefault().getErrorStatus(e);
		}

	}

	public long getTimeField(String strTime) {
		long time = 0;

		try {
			time = Long.parseLong(strTime, 16);
		} catch (NumberFormatException e) {
			// Sixteen hex digits with the top bit set overflow parseLong. With shift 32 and an
			// all-ones high word, only the low 8 digits are kept: ffffffff00000010 gives 16. Any
			// other unparsable value gives 0.
			if (strTime.startsWith("ffffffff") && shift == 32) {
				long add = Long.parseLong(strTime.substring(8), 16);
				time = add;
			}

		}
		return time;
	}

	/**
	 * Maps a thread id outside the direct range to an internal tid,
	 * allocating a new one on first use.
	 * 
	 * @param tid
	 * @return internal tid
	 */
	private int getTidByPthread(int tid) {

		Integer iPTreadTid = tid;
		Integer iTid = tidMap.get(iPTreadTid);
		if (iTid == null) {
			// Ids are handed out from 1 upward in order of first appearance; a repeated pthread id
			// returns its stored id.
			tidMap.put(iPTreadTid, tidMax);
			tidMax++;
			return tidMax - 1;
		} else {
			return iTid.intValue();
		}

	}

	private Long parseAddr(String field) {
		String hex = field;
		// Hex is accepted with or without a 0x prefix; anything else throws NumberFormatException,
		// which update logs per line.
		if (hex.startsWith("0x"))
			hex = hex.substring(2);
		Long addr = new Long(Long.parseLong(hex, 16));
		return addr;
	}

	public void setUpdateRate(long updateRateMillis) {
		this.incRate = updateRateMillis;
	}

	public boolean isComplete() {
		// True only once the reader is null, that is after dispose or when built from a null
		// stream; reaching the end of the input alone does not make it true.
		if (st == null)
			return true;
		return false;
	}

}
