/*
 * Asks the "meminfo" service for one process's allocator statistics and parses the text reply into
 * a MallocInfo. getInfo sends the pid and then reads lines until an end marker or the end of the
 * stream. A "malloc_stats:" line is followed by one line of fifteen numbers. A "bin_stats:" line
 * carries a bin count and is followed by one line of number triples. The call fails only if
 * neither section was parsed, and dispose closes the socket and nulls it, so no call may follow
 * dispose.
 */
package com.alrarix.tools.utils.target;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.StringTokenizer;

public class TargetServiceMallocInfo {
	QConnSocket fqcs;
	
	final String MALLOCINFO_SERVICE_NAME = "meminfo";
	final String MARKER_END = "%%END";
	final String MARKER_STATS="malloc_stats:";
	final String MARKER_BINS="bin_stats:";
	
	public TargetServiceMallocInfo(IQConnDescriptor qcd) throws IOException {
		fqcs = new QConnSocket(qcd, MALLOCINFO_SERVICE_NAME);
	}
	
	public MallocInfo getInfo(int pid) throws IOException {
		MallocInfo mi = new MallocInfo();
		return getInfo(pid,mi);
	}
	
	public MallocInfo getInfo(int pid, MallocInfo mi)
		throws IOException
	{
		boolean gotinfo = false;
		fqcs.sendCommand(Integer.toString(pid));

		// Fill up our data, allocate as needed
		mi.m_bincnt = 0; 
		BufferedReader reader = 
			new BufferedReader(new InputStreamReader(fqcs.getInputStream()));
		try {

			while(true) {
				int ret;
				int numbins;
				String line = reader.readLine();
				if(line == null) break;
				if(line.indexOf(MARKER_END) != -1) break;
				
				// See if this is the overall statistic
				if( (ret = line.indexOf(MARKER_STATS)) != -1) {
					// The numbers are on the line after the marker, so a missing line here throws
					// NullPointerException, which the catch below takes.
					line = reader.readLine();
					if(line.indexOf(MARKER_END) != -1) break;
					StringTokenizer st = new StringTokenizer(line);
					// Long.decode accepts decimal, 0x hex or leading-zero octal tokens; the
					// fifteen tokens are consumed in this fixed order, and a short line throws
					// NoSuchElementException.
					mi.m_small_freemem  = Long.decode(st.nextToken());
					mi.m_freemem = Long.decode(st.nextToken());
					mi.m_small_overhead = Long.decode(st.nextToken());
					mi.m_overhead = Long.decode(st.nextToken());
					mi.m_small_allocmem = Long.decode(st.nextToken());
					mi.m_allocmem = Long.decode(st.nextToken());
					mi.m_coreallocs = Long.decode(st.nextToken());
					mi.m_corefrees = Long.decode(st.nextToken());
					mi.m_heapsize = Long.decode(st.nextToken());
					mi.m_frees = Long.decode(st.nextToken());
					mi.m_allocs = Long.decode(st.nextToken());
					mi.m_reallocs = Long.decode(st.nextToken());
					mi.m_small_blocks = Long.decode(st.nextToken());
					mi.m_blocks = Long.decode(st.nextToken());
					mi.m_hblocks = Long.decode(st.nextToken());

					gotinfo = true;
				} // if stats
				else if( (ret = line.indexOf(MARKER_BINS)) != -1) {
					// The count is the text directly after the marker.
					numbins = Integer.decode(
						line.substring(ret+MARKER_BINS.length())).intValue();
					
					line = reader.readLine();
					if(line.indexOf(MARKER_END) != -1) break;
					StringTokenizer st = new StringTokenizer(line);
					// Each bin needs three tokens, so for example 10 tokens allow at most 3 bins.
					if(numbins < 0 || numbins > st.countTokens() / 3)
						throw new IOException("Invalid bin count " + numbins);
					
					// Get an array of these sized to fit
					if(mi.m_bindata != null &&
						mi.m_bindata.length == 3*numbins) {
						// An array of matching length from an earlier call is zeroed and reused
						// rather than reallocated.
						Arrays.fill(mi.m_bindata, 0L);
					} else {
						mi.m_bindata = new long[3*numbins];
					}
					for(ret=0;ret<mi.m_bindata.length;ret++)
						mi.m_bindata[ret] = Long.decode(st.nextToken());
					// The loop ends normally only with ret equal to the length, so this holds
					// whenever no token failed to decode.
					if(ret == mi.m_bindata.length) {
						mi.m_bincnt = numbins;
						gotinfo = true;
					}
				} // if bins
			} // while
		} catch(Exception e) { 
			// Any failure ends parsing, and fields set before it keep their values.
			System.out.println("Caught exception decoding meminfo "+e.getMessage());
		}
		
		if(!gotinfo) throw new IOException("Can't get process "+pid+" stats");
		return mi;	
	}
	
	public void dispose() { 
		try {
			fqcs.close();
		} catch(Exception e) {}
		fqcs = null;
	} 
}
