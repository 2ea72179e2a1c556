/*
 * Reads a text trace of function enter and exit events line by line and passes each parsed event
 * to an instrumented profiler importer. A binary loader resolves addresses to symbols and also
 * loads libraries that the trace announces. update keeps reading until the input runs out, the
 * monitor is cancelled or the update-rate time budget is spent, so it can be called again on a
 * stream that keeps growing. Progress is reported per kilobyte read. The shift taken from an
 * "init" line changes how time fields are parsed.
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
	// reader
	private BufferedReader reader;
	//	symbol table
	private IBinaryLoader bin;
	/**
	 * Trace size in kilobytes, used as the total work units given to the progress monitor.
	 */
	private int fileSize;
	/**
	 * True only when this class opened the file itself, so dispose closes only that reader and
	 * leaves caller streams open.
	 */
	private boolean closeFd;
	/**
	 * Milliseconds one update call may read before returning; zero or less means read to the end.
	 */
	private long incRate;
	/**
	 * Next synthetic thread id to hand out, starting at 1.
	 */
	private int tidMax = 1;
	private HashMap<Integer, Integer> tidMap = new HashMap<Integer, Integer>();
	/**
	 * Comes from the third field of an "init" line; getTimeField checks it for 32.
	 */
	private int shift;
	/**
	 * The size is truncated to whole kilobytes, e.g. 2500 bytes gives 2; an update rate of 0 means
	 * a single update reads the whole file.
	 */
	public FiTraceSource(String traceFile, IPath binary, List libPath)
			throws IOException {
		fileSize = (int) (new File(traceFile).length() / 1024);
		reader = new BufferedReader(new FileReader(traceFile));
		bin = new BinaryLoader(binary, null, libPath);
		closeFd = true;
		incRate = 0;
	}

	/**
	 * With a null stream the reader stays null, so update returns CANCEL_STATUS and isComplete
	 * reports true.
	 */
	public FiTraceSource(InputStream stream, long fsize, IPath binary, List libPath, long updateRate)
			throws IOException {
		fileSize = (int) (fsize / 1024);
		if (stream != null) {
			reader = new BufferedReader(new InputStreamReader(stream));
		}
		bin = new BinaryLoader(binary, null, libPath);
		closeFd = false;
		incRate = updateRate;
	}

	public FiTraceSource(InputStream stream, long fsize, IBinaryLoader bin, long updateRate)
			throws IOException {
		fileSize = (int) (fsize / 1024);
		if (stream != null) {
			reader = new BufferedReader(new InputStreamReader(stream));
		}
		this.bin = bin;
		closeFd = false;
		incRate = updateRate;
	}

	public IAddressResolver getAddressResolver() {
		return bin.getSymbolResolver();
	}

	public ICodeMapping getCodeMappingFor(IAddress address) {
		return bin.getCodeMappingFor(address);
	}

	@Override
	public ICodeSymbol findSymbol(IAddress laddr) {
		return getAddressResolver().findSymbol(laddr);
	}

	@Override
	public void dispose() {
		try {
			if (reader != null && closeFd) {
				reader.close();
			}
			// The reader is cleared even when it is not closed, so isComplete turns true and later
			// update calls return CANCEL_STATUS.
			reader = null;
		} catch (IOException ignore) {
		}
	}

	@Override
	public synchronized IStatus update(IProfilerImporter input,
			IProgressMonitor monitor) {
		try {
			long start = System.currentTimeMillis();
			IProfilerImporterInstr builder = (IProfilerImporterInstr) input;
			monitor.beginTask("Reading trace", fileSize);
			try {
				long chars = 0;
				String line = null;
				while (reader != null && (line = reader.readLine()) != null) {
					if (monitor.isCanceled()) {
						break;
					}
					if (builder.getLogStream() != null) {
						builder.getLogStream().println("RAW: " + line);
					}
					try {
						// Adds one for the line break that readLine strips, to approximate the
						// bytes consumed.
						chars += line.length() + 1;
						String[] fields = line.split(" ");

						// 1 is enter, 2 is exit and 3 is enex; 0 stays for an unknown command,
						// which is then rejected below.
						int enter = 0;
						String comm = fields[0];
						if (comm.equals("enter")) {
							enter = 1;
						} else if (comm.equals("exit")) {
							enter = 2;
						} else if (comm.equals("enex")) {
							enter = 3;
						} else if (comm.equals("init")) {
							long cyc = Long.parseLong(fields[1], 16);
							builder.setCycles(cyc);
							shift = Integer.parseInt(fields[2], 10);
							if (fields.length >= 10) {
								// A tenth field of zero turns CPU profiling on.
								boolean time = Integer.parseInt(fields[9], 10) == 0;
								builder.setCpuProfiling(time);
							}
							continue;
						} else if (comm.equals("QPT")) {
							continue;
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
							bin.loadLibrary(fields[1], addr, 0);
							continue;
						} else if (comm.equals("unloading")) {
							Long addr = new Long(Long.parseLong(fields[2], 16));
							continue;
						}
						// Event fields are command, to address, from address, thread id and hex
						// time, then optional values; an enex line has a time offset whose first
						// character is dropped.
						int tid = Integer.parseInt(fields[3]);
						// Ids from 0 to 1024 are kept as they are; for example 140000 becomes 1
						// the first time it is seen.
						if (tid < 0 || tid > 1024) {
							tid = getTidByPthread(tid);
						}
						long fromAddr = parseAddr(fields[2]);
						long toAddr = parseAddr(fields[1]);
						if (enter == 0) {
							throw new IllegalArgumentException(fields[0]);
						}
						long time = getTimeField(fields[4]);
						int cpu = 0;
						if (enter == 3) {
							String timeDiff = fields[5];
							long timeOff = getTimeField(timeDiff.substring(1));
							if (fields.length >= 7) {
								cpu = Integer.parseInt(fields[6]);
							}
							builder.record(enter, fromAddr, toAddr, tid, time, cpu,
								timeOff);
						}
						else {
							if (fields.length >= 6) {
								cpu = Integer.parseInt(fields[5]);
							}
							builder.record(enter, fromAddr, toAddr, tid, time,
								cpu, 0);
						}
						// Reports whole kilobytes and carries the rest, e.g. 2100 chars gives two
						// units and leaves 52.
						while (chars > 1024) {
							monitor.worked(1);
							chars -= 1024;
						}
					} catch (Exception e) {
						Activator.getDefault().log(e);
						Activator.getDefault().log(
							"Invalid entry: " + e.getMessage() + ": "
									+ line);
					}
					// Checked after each line, so every call reads at least one line before the
					// time budget can stop it.
					if (incRate > 0
							&& System.currentTimeMillis() - start > incRate) {
						break;
					}
				}
			} finally {
				monitor.done();
			}
			ProfilerCoreTracing.trace("Trace load time: "
					+ (System.currentTimeMillis() - start));
			if (reader == null) {
				return Status.CANCEL_STATUS;
			}
		} catch (IOException e) {
			// An IOException whose message contains "temporarily" counts as no data yet and
			// returns OK.
			if (e.getMessage() != null && e.getMessage().indexOf("temporarily") >= 0) {
				return Status.OK_STATUS;
			}
			return Activator.getDefault().getErrorStatus(e);
		}
		return Status.OK_STATUS;
	}

	/**
	 * A value that does not parse, such as 16 hex digits with the top bit set, gives 0, unless
	 * shift is 32 and it starts with eight f's: then only the low part is kept, e.g.
	 * "ffffffff0000abcd" gives 0xabcd.
	 */
	public long getTimeField(String strTime) {
		long time = 0;
		try{
			time = Long.parseLong(strTime, 16);
		} catch(NumberFormatException e) {
			if(strTime.startsWith("ffffffff") && shift == 32) {
				long add = Long.parseLong(strTime.substring(8), 16);
				time = add;
			}
		}
		return time;
	}

	/**
	 * The first time an id is seen it gets tidMax, which then goes up by one; the same id later
	 * maps to the same synthetic id.
	 */
	private int getTidByPthread(int tid) {
		Integer iPTreadTid = tid;
		Integer iTid = tidMap.get(iPTreadTid);
		if (iTid == null) {
			tidMap.put(iPTreadTid, tidMax);
			return tidMax++;
		} else {
			return iTid.intValue();
		}
	}

	/**
	 * Accepts hex with or without a leading "0x", e.g. "0x1f" gives 31.
	 */
	private Long parseAddr(String f) {
		String s = f;
		if (s.startsWith("0x"))
			s = s.substring(2);
		return new Long(Long.parseLong(s, 16));
	}

	@Override
	public void setUpdateRate(long updateRateMillis) {
		incRate = updateRateMillis;
	}

	@Override
	public boolean isComplete() {
		// Reaching the end of the input does not set this; only dispose or a null stream does.
		if (reader == null) 
			return true;
		else 
			return false;
	}

}
