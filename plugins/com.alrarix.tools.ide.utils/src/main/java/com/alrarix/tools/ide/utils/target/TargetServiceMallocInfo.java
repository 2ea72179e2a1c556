/*
 * Asks the meminfo service for one process's heap statistics and parses the text reply into a
 * MallocStats. getInfo sends the pid, then reads lines until the end marker. It fills named
 * counters from the line after the stats marker and a bin table from the line after the bins
 * marker. A short or malformed line quietly stops parsing, and the call fails unless the stats
 * line was fully read.
 */
package com.alrarix.tools.ide.utils.target;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.MallocBinData;
import com.alrarix.tools.utils.target.MallocStats;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.QConnSocket;

public class TargetServiceMallocInfo extends TargetBinary {
	private static final String MALLOCINFO_SERVICE_NAME = "meminfo"; //$NON-NLS-1$

	private static final String MARKER_END = "%%END"; //$NON-NLS-1$

	private static final String MARKER_STATS = "malloc_stats:"; //$NON-NLS-1$

	private static final String MARKER_BINS = "bin_stats:"; //$NON-NLS-1$

	public TargetServiceMallocInfo(IQConnDescriptor qcd) throws IOException {
		super(qcd, MALLOCINFO_SERVICE_NAME);
	}

	/**
	 * Synchronized, so concurrent calls on one instance send a pid and read its reply lines in
	 * turn on the shared connection.
	 */
	public synchronized MallocStats getInfo(int pid) throws IOException {
		MallocStats mi = new MallocStats();

		boolean gotinfo = false;
		sendCommand(Integer.toString(pid));
		try {
			String line;
			int ret;
		  loop:
			while (true) {
				line = readLine();
				// A null line means the stream ended before the end marker, which is reported as
				// an IOException rather than partial data.
				if (line == null)
					throw new IOException(); // server died on us
				if (line.indexOf(MARKER_END) != -1) {
					break loop;
				} else if ((ret = line.indexOf(MARKER_STATS)) != -1) {
					line = readLine();
					// A missing or end line right after the header stops parsing with gotinfo
					// still false, so the call then throws.
					if (line == null || line.indexOf(MARKER_END) != -1)
						break loop;
					// Fifteen tokens in fixed order; Long.decode accepts decimal, 0x hex or
					// leading-zero octal, and a missing token ends parsing through the
					// NoSuchElementException catch.
					StringTokenizer st = new StringTokenizer(line);
					mi.addMallocStat("small.free.mem", Long //$NON-NLS-1$
							.decode(st.nextToken()));
					mi.addMallocStat("block.free.mem", Long //$NON-NLS-1$
							.decode(st.nextToken()));
					mi.addMallocStat("small.overhead", Long //$NON-NLS-1$
							.decode(st.nextToken()));
					mi.addMallocStat("block.overhead", Long //$NON-NLS-1$
							.decode(st.nextToken()));
					mi.addMallocStat("small.alloc.mem", Long //$NON-NLS-1$
							.decode(st.nextToken()));
					mi.addMallocStat("block.alloc.mem", Long //$NON-NLS-1$
							.decode(st.nextToken()));
					mi.addMallocStat("core.allocs", Long.decode(st //$NON-NLS-1$
							.nextToken()));
					mi.addMallocStat("core.frees", Long.decode(st //$NON-NLS-1$
							.nextToken()));
					mi.addMallocStat("heap.size", Long.decode(st //$NON-NLS-1$
							.nextToken()));
					mi.addMallocStat("frees", Long //$NON-NLS-1$
							.decode(st.nextToken()));
					mi.addMallocStat("allocs", Long //$NON-NLS-1$
							.decode(st.nextToken()));
					mi.addMallocStat("reallocs", Long //$NON-NLS-1$
							.decode(st.nextToken()));
					mi.addMallocStat("small.blocks", Long //$NON-NLS-1$
							.decode(st.nextToken()));
					mi.addMallocStat("big.blocks", Long //$NON-NLS-1$
							.decode(st.nextToken()));
					mi.addMallocStat("header.blocks", Long //$NON-NLS-1$
							.decode(st.nextToken()));
					gotinfo = true;
				} else if ((ret = line.indexOf(MARKER_BINS)) != -1) {
					// The bin count follows the marker on the same line, e.g. "bin_stats:2" gives
					// two bins.
					int numbin = Integer.decode(line.substring(ret
							+ MARKER_BINS.length()));
					line = readLine();
					if (line == null || line.indexOf(MARKER_END) != -1)
						break loop;
					MallocBinData[] bins = new MallocBinData[numbin];
					StringTokenizer st = new StringTokenizer(line);
					// Bins cover contiguous size ranges, each starting one past the previous size:
					// sizes 16 and 32 give ranges 1–16 and 17–32.
					long start = 1;
					long size;
					long nalloc;
					long nfrees;
					MallocBinData bin;
					for (int i = 0; i < bins.length; i++) {
						size = Long.decode(st.nextToken());
						nalloc = Long.decode(st.nextToken());
						nfrees = Long.decode(st.nextToken());
						bin = new MallocBinData(start, size, nalloc, nfrees);
						start = size + 1;
						bins[i] = bin;
					}
					mi.addMallocStat("bin.stats", bins); //$NON-NLS-1$
				} else {
					//ignore
				}
			}
		} catch (NoSuchElementException e) {
		} catch (NumberFormatException e) {
		}
		
		// Only a complete stats line sets gotinfo, so bin data alone still throws.
		if (!gotinfo) {
			throw new QConnException("Can't get process " + pid + " stats"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return mi;
	}
	
	public QConnSocket getSocket() {
		return getQConnSocket();
	}
}
