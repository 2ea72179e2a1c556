/*
 * Talks to a remote profiling and coverage service over a QConn connection, using the
 * command-and-reply channel inherited from TargetBinary. Each query sends a text command and then
 * parses the reply in one of two layouts, chosen by the service's major version. Above version 1,
 * a text status line comes first, then an optional binary header. Version 1 uses a binary
 * status-and-length header. Instance state is shared across calls: the selected pid, the cached
 * capabilities, the flags from the last data reply, and the key that pages through arcs.
 * getCodeMappings needs selectProcess to have run first, and basic-block parsing depends on the
 * capabilities cached by getCapabilites.
 */
package com.alrarix.tools.ide.utils.target;

import com.alrarix.tools.utils.EDataInputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.QConnSocket;

/**
 * All methods share one input stream, so each reply must be read in full before the next command;
 * leftover bytes would otherwise be parsed as the next reply.
 */
public class TargetServiceProfiler extends TargetBinary {
	
	// implementation specific profiler/coverage
	private static final String PROFILER_SERVICE_NAME = "profiler";
	
	// last arc parameters
	private int arcs_low;
	/**
	 * Key range sent with the next "get arcs" command. Integer.toHexString(-1) gives "ffffffff",
	 * so the first request asks for keys 0 to ffffffff.
	 */
	private int arcs_hi = -1;

	// seperate flags variable so we can capture on commands with multiple responses
	private int lastFlags;
	
	// cached capabilities
	private int fCaps;
	
	// cached process
	private int fPid = -1;
	
	public TargetServiceProfiler(IQConnDescriptor qcon) throws IOException {
		super(qcon, PROFILER_SERVICE_NAME);
	}

	public TargetServiceProfiler(QConnSocket qcs) throws IOException {
		super(qcs, PROFILER_SERVICE_NAME);
	}

	/**
	 * Holds the three ints that follow an "OK+" reply line; a plain "OK" yields size 0, pid -1 and
	 * flags 0.
	 */
	public final class ProfilerReplyHeader {
		private final int flags;
		private final int nbytes;
		private final int pid;
		protected ProfilerReplyHeader(int nbytes, int pid, int flags) {
			super();
			this.nbytes = nbytes;
			this.pid = pid;
			this.flags = flags;
		}
		
		/**
		 * @return Returns the flags.
		 */
		public int getFlags() {
			return flags;
		}
		
		/**
		 * @return Returns the pid.
		 */
		public int getPid() {
			return pid;
		}
		
		/**
		 * Byte count declared by the reply; getCapabilites and getBasicBlock use it to decide how
		 * much payload follows.
		 */
		public int getSize() {
			return nbytes;
		}
	}
	
	// standard exception message
	private static final String PROF_EXCEPTION_MESSAGE = "QCONN Profiler/Coverage Service: ";
	
	// standard reply header
	private static final int PROF_STATUS_OK = 0;
	private static final String PROF_REPLY_OK = "OK";
	/**
	 * String.equals accepts any Object, and this constant is a String literal, so the comparison
	 * in readResponse2 still matches on content.
	 */
	private static final Object PROF_REPLY_OK_EXT = "OK+";
	private static final String PROF_REPLY_ERROR = "ERROR";
	
	// sent with every response to each command
	public final static int PROF_FLAGS_MORE = 0x0001;
	public final static int PROF_FLAGS_RUNNING = 0x0002; // running
	public final static int PROF_FLAGS_EXITED = 0x0004; // exited
	public final static int PROF_FLAGS_CODE_MAPPING_CHANGED = 0x0008; // code mapping changed
	public final static int PROF_FLAGS_ATTACHED = 0x0010; // attached to a pid
	public final static int PROF_FLAGS_SUPPORTS_SAMPLES = 0x0100; // samples supported
	public final static int PROF_FLAGS_SUPPORTS_ARCS = 0x0200; // arcs supported
	public final static int PROF_FLAGS_SUPPORTS_BBLOCKS = 0x0400; // blocks supported
	public final static int PROF_FLAGS_SUPPORTS_HIST = 0x0800; // hist supported
	public final static int PROF_FLAGS_ERR_SAMPLE_OVR = 0x00010000; // sample buffer overrun
	public final static int PROF_FLAGS_ERR_HIST_OVR = 0x00020000; // hist. buffer overrun
	
	// capabilities of the host OS
	public final static int PROF_CAPS_GCC3_COVERAGE = 0x00010000; // gcc3 coverage data?
	public final static int PROF_CAPS_THREAD_PROFILING = 0x00020000; // thread profiling?
	public final static int PROF_CAPS_SHLIB_PROFILING = 0x00040000; // shared library profiling?

	// profiler related commands

	private static final String PROF_CMD_GET_PARAMS = "get params";
	/**
	 * Commands ending in a space get their argument appended directly.
	 */
	private static final String PROF_CMD_SELECT_PID = "select pid ";
	private static final String PROF_CMD_GET_SAMPLES = "get samples ";
	private static final String PROF_CMD_GET_ARCS = "get arcs ";
	private static final String PROF_CMD_GET_BBLOCKS = "get bblock ";
	private static final String PROF_CMD_GET_CODE_MAPPINGS = "get code mappings"; // associations

	private static final String PROF_CMD_START = "start"; // enable profiling
	private static final String PROF_CMD_STOP = "stop"; // disable profiling
	
	private static final String PROF_CMD_SET_CAPABILITIES = "set capabilities ";
	private static final String PROF_CMD_GET_CAPABILITIES = "get capabilities ";
	
	/**
	 * Parses a reply in the layout used above version 1. A text line starting with "ERROR" in any
	 * case throws. An exact "OK" returns an empty header, and an exact "OK+" is followed by
	 * nbytes, pid and flags as ints. Any other text throws. The payload after the header is left
	 * on the stream for the caller.
	 */
	private ProfilerReplyHeader readResponse2() throws IOException {
		String reply = receiveResponse();
		if(reply.toUpperCase().startsWith(PROF_REPLY_ERROR)) {
			StringBuffer buffer = new StringBuffer(PROF_EXCEPTION_MESSAGE);
			// The exception message keeps the reply text from its first space onward, or all of it
			// when there is none.
			buffer.append(reply.substring(Math.max(reply.indexOf(' '), 0)));
			throw new QConnException(buffer.toString());
		} else if(reply.equals(PROF_REPLY_OK)) {
			return new ProfilerReplyHeader(0, -1, 0);
		} else if(reply.equals(PROF_REPLY_OK_EXT)) {
			int nbytes = getInputStream().readIntE();
			int pid = getInputStream().readIntE();
			int flags = getInputStream().readIntE();
			return new ProfilerReplyHeader(nbytes, pid, flags);
		}
		throw new QConnException(PROF_EXCEPTION_MESSAGE + "Unknown response");
	}

	/**
	 * Parses a version-1 reply. It reads a status int and a total length that includes these 8
	 * header bytes, then returns the payload length; a total of 20 returns 12. On a non-zero
	 * status it reads the error text before throwing, which leaves the stream past the reply.
	 */
	private int readResponse() throws IOException {
		int status = getInputStream().readIntE();
		int nbytes = getInputStream().readIntE();
		if(status != PROF_STATUS_OK) {
			byte[] buff = readBytes(getInputStream(), nbytes - 8);
			String message = new String(buff);
			throw new QConnException(PROF_EXCEPTION_MESSAGE + "Error - \"" + message +	"\" (" + status + ")");
		}
		return (nbytes - 8);
	}

	/**
	 * Rejects negative counts and lengths read from the wire before they drive loops or
	 * allocations.
	 */
	private static int checkLength(int len) throws IOException {
		if (len < 0) {
			throw new QConnException(PROF_EXCEPTION_MESSAGE + "Invalid length (" + len + ")");
		}
		return len;
	}

	/**
	 * Reads exactly len bytes in chunks of up to 4096, throwing EOFException if the stream ends
	 * early. The initial buffer is capped at 4096, so a large declared length does not allocate up
	 * front; a length of 0 returns an empty array.
	 */
	private static byte[] readBytes(EDataInputStream in, int len) throws IOException {
		int remaining = checkLength(len);
		byte[] chunk = new byte[4096];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(remaining, chunk.length));
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
		
	public final class Params {
		private final int pid;
		private final int flags;
		private final int profRate;
		private final int histCSize;
		private final int histFrac;
		
	    protected Params(int pid, int flags, int profrate, int hist_csize, int histfrac) {
	        super();
	        this.pid = pid;
	        this.flags = flags;
	        this.profRate = profrate;
	        this.histCSize = hist_csize;
	        this.histFrac = histfrac;
		}

        /**
         * @return Returns the flags.
         */
        public int getFlags() {
            return flags;
        }

        /**
         * @return Returns the hist_csize.
         */
        public int getHistCSize() {
            return histCSize;
        }

        /**
         * @return Returns the histfrac.
         */
        public int getHistFrac() {
            return histFrac;
        }

        /**
         * @return Returns the pid.
         */
        public int getPid() {
            return pid;
        }

        /**
         * @return Returns the profrate.
         */
        public int getProfRate() {
            return profRate;
        }	    
	}
	
    /**
     * Gets the TargetServiceProfiler.Params.
     * @return
     * @throws IOException
     */
    public Params getParams() throws IOException {
    	// Above version 1, pid and flags come from the reply header and three ints follow. Version
    	// 1 sends all five ints in the payload. In both layouts one more int follows, which is
    	// read and dropped.
    	Params params;
        sendCommand(PROF_CMD_GET_PARAMS);
        if (getQConnSocket().getServiceVersion().getMajor() > 1) {
        	ProfilerReplyHeader hdr = readResponse2();
        	EDataInputStream in = getInputStream();      
        	params = new Params(hdr.getPid(), hdr.getFlags(), in.readIntE(), in.readIntE(), in.readIntE());
        	in.readInt();
        } else {
        	readResponse();
        	EDataInputStream in = getInputStream();        
        	params = new Params(in.readIntE(), in.readIntE(), in.readIntE(), in.readIntE(), in.readIntE());
        	in.readInt();
        }
       	return params;
    }
	
	/**
	 * Associate a process with the profiling service.
	 * @param pid
	 * @throws IOException
	 */
	public synchronized void selectProcess(int pid) throws IOException {
        // fPid is assigned only after the reply is read without an exception, so a rejected pid
        // keeps the previous selection.
        sendCommand(PROF_CMD_SELECT_PID + pid);
        if (getQConnSocket().getServiceVersion().getMajor() > 1) {
            readResponse2();
        } else {
        	readResponse();
        }
        fPid = pid;
    }
	
	/**
	 * Gets the process for this service.
	 * @return
	 */
	public int getProcess() {
		return fPid;
	}
	
	/**
	 * Starts the profiler for this service.
	 * @throws IOException
	 */
	public void start() throws IOException {
        // With a version-1 service nothing is sent, and the call returns at once; stop behaves the
        // same way.
        if (getQConnSocket().getServiceVersion().getMajor() > 1) {
            sendCommand(PROF_CMD_START);
            readResponse2();
        }
    }	
	
	/**
	 * Stops the profiler for this service.
	 * @throws IOException
	 */
	public void stop() throws IOException {
		if (getQConnSocket().getServiceVersion().getMajor() > 1) {
            sendCommand(PROF_CMD_STOP);
            readResponse2();
        }
    }
	
	/**
	 * Sets the capabilities for this service
	 * @param flags
	 * @throws IOException
	 */
	public void setCapabilities(int flags) throws IOException {
        // Flags go out as hex with a 0x prefix, so 0x10000 becomes "set capabilities 0x10000". The
        // following getCapabilites call refreshes fCaps from the service.
        sendCommand(PROF_CMD_SET_CAPABILITIES + "0x" + Integer.toHexString(flags));
        if (getQConnSocket().getServiceVersion().getMajor() > 1) {
            readResponse2();
        } else {
        	readResponse();
        }
        getCapabilites();
    }

	/**
	 * Gets the capabilities for this service.
	 * @return
	 * @throws IOException
	 */
    public int getCapabilites() throws IOException {
        // When the reply declares a non-zero size, a second text line holds the capabilities as
        // hex without a prefix, parsed in radix 16. With size 0, the cached fCaps is returned
        // unchanged.
        int size = 0;
        sendCommand(PROF_CMD_GET_CAPABILITIES);
        if (getQConnSocket().getServiceVersion().getMajor() > 1) {
           ProfilerReplyHeader hdr = readResponse2();
           size = hdr.getSize();
        } else {
        	size = readResponse();
        }
        if(size > 0) {
        	String caps = receiveResponse();
        	fCaps = Integer.parseInt(caps, 16);
        }
        return fCaps;
    }
    
    public int getLastFlags() {
    	return lastFlags;
    }
	
	public final class CodeMappings {
		private final IPath path;
		private final long startAddress;
		private final long size;
		private final long relocation;
		private final int flags;
		
		CodeMappings(long sa, long size, long reloc, IPath fullPath, int flags) {
			this.path = fullPath;
			this.startAddress = sa;
			this.size = size;
			this.relocation = reloc;
			this.flags = flags; 
		}
		
        /**
         * mcountOn tests the mask 0x03, so it reports false when either bit 0x01 or bit 0x02 is
         * set.
         */
        private final static int PROF_CM_UNLOADED =	0x01;
        private final static int PROF_CM_MCOUNT_OVERFLOW = 0x02;
        private final static int PROF_CM_MCOUNT_OFF = 0x03;

		/**
		 * Returns only the last segment of the path, so "/usr/lib/libfoo.so" gives "libfoo.so".
		 */
		public String getName() {
			return path.lastSegment();
		}

		public boolean isLoaded() { // booleanize
			return (flags & PROF_CM_UNLOADED) == 0;
		}
		
		public boolean mcountOverflow() { // booleanize
			return (flags & PROF_CM_MCOUNT_OVERFLOW) != 0;
		}

		public boolean mcountOn() { // booleanize
			return (flags & PROF_CM_MCOUNT_OFF) == 0;
		}
		
		public IPath getPath() {
			return path;
		}

		public long getLoadAddress() {
			return startAddress;
		}

		public long getSize() {
			return size;
		}

		public long getReloc() {
			return relocation;
		}
	}
		
	/**
	 * The payload is a mapping count. Each mapping then carries four unsigned 32-bit values
	 * (address, size, relocation, flags), a path length and the path bytes. Version-1 services are
	 * not supported and throw UnsupportedOperationException.
	 */
	public CodeMappings[] getCodeMappings() throws IOException {
        if(fPid == -1) {
            // no process selected yet
            return new CodeMappings[0];
        }
        if (getQConnSocket().getServiceVersion().getMajor() > 1) {
            sendCommand(PROF_CMD_GET_CODE_MAPPINGS);
            ProfilerReplyHeader hdr = readResponse2();
            EDataInputStream in = getInputStream();
            int num_mappings = checkLength(in.readIntE());
            ArrayList<CodeMappings> mappings = new ArrayList<CodeMappings>();
            for(int i = 0; i < num_mappings; i++) {
                long addr = in.readUnsignedIntE();
                long size = in.readUnsignedIntE();
                long reloc = in.readUnsignedIntE();
                // Flags arrive as an unsigned 32-bit value and are narrowed to int, keeping the
                // low bits that CodeMappings tests.
                int flags = (int)in.readUnsignedIntE();
                int plen = in.readIntE();
                byte[] path = readBytes(in, plen);
                String szPath = new String(path);
                // Trimming drops leading and trailing whitespace and control bytes that the path
                // bytes may carry.
                szPath = szPath.trim();
                mappings.add(new CodeMappings(addr, size, reloc, new Path(szPath), flags));               
            }
            // lastFlags is updated only after every mapping has parsed; a failure partway leaves
            // the previous value.
            lastFlags = hdr.getFlags();
            return mappings.toArray(new CodeMappings[mappings.size()]);
        }
        throw new UnsupportedOperationException();
    }
	
	public final class Sample {
		private final long addr;
		private final int tid;
		private final int type;
		
		protected Sample(long addr, int tid, int type) {
			this.addr = addr;
			this.tid = tid;
			this.type = type;
		}
		
		public long getAddr() {
			return addr;
		}
		
		/**
		 * Reports the wire thread id plus one, so wire value 0 is returned as 1.
		 */
		public int getTid() {
			return tid + 1;
		}
		
		public int getType() {
			return type;
		}
	}
    
    /**
     * In version 1 the payload opens with an int and the flags; above version 1 the flags come
     * from the header. Both layouts then have four header ints before the samples. Each sample is
     * 8 bytes: a 4-byte address, then a 2-byte thread id and a 2-byte type.
     */
    public Sample[] getSamples() throws IOException {
        sendCommand(PROF_CMD_GET_SAMPLES);
        EDataInputStream in = getInputStream();
        if (getQConnSocket().getServiceVersion().getMajor() > 1) {
        	ProfilerReplyHeader hdr = readResponse2();
        	lastFlags = hdr.getFlags();
        } else {
        	readResponse();
            in.readIntE();
            lastFlags = in.readIntE();
        }
        in.readIntE(); // ode.num
        in.readIntE(); // ode.hist
        // Only this third header int sets how many samples are read; the others are consumed to
        // keep the stream aligned.
        int nsamples = checkLength(in.readIntE());
        in.readInt(); // total
        ArrayList<Sample> samples = new ArrayList<Sample>();
        for (int i = 0; i < nsamples; i++) {
            samples.add(new Sample(in.readUnsignedIntE(), 
            		in.readUnsignedShortE(), // thread id
                    in.readUnsignedShortE())); // type (samples, etc)
        }
        return samples.toArray(new Sample[samples.size()]);
    }
    
    public final class Arcs {
        private final long frompc;
        private final long selfpc;
        private final long count;
        private final int  tid;
        
        protected Arcs(long frompc, long selfpc, long count, int tid) {
            this.frompc = frompc;
            this.selfpc = selfpc;
            this.count = count;
            this.tid = tid;
        }
        
        /**
         * @return Returns the count.
         */
        public long getCount() {
            return count;
        }
        
        /**
         * @return Returns the frompc.
         */
        public long getFrompc() {
            return frompc;
        }
        
        /**
         * @return Returns the selfpc.
         */
        public long getSelfpc() {
            return selfpc;
        }
        
        public int getTid() {
        	return tid;
        }
    }
    
    /**
     * Pages through arcs. The current arcs_low and arcs_hi are sent as hex without a prefix, and
     * the reply's next key becomes arcs_low for the next call. Each arc takes 16 bytes: from-pc,
     * self-pc and count as unsigned 4-byte values, a 2-byte thread id and 2 bytes skipped.
     */
    public Arcs[] getArcs() throws IOException {
        sendCommand(PROF_CMD_GET_ARCS + 
        		Integer.toHexString(arcs_low) + " " +
        		Integer.toHexString(arcs_hi));
        EDataInputStream in = getInputStream();
        if (getQConnSocket().getServiceVersion().getMajor() > 1) {
        	ProfilerReplyHeader hdr = readResponse2();
        	lastFlags = hdr.getFlags();
        } else {
        	readResponse();
            in.readIntE(); // ode.num
            lastFlags = in.readIntE();
        }
        in.readInt(); 		// pad
        arcs_low = in.readIntE();		// next key
        
		// A next key of -1 resets the cursor to 0, so the next call starts from the first key
		// again.
		if(arcs_low == -1) {
			arcs_low = 0;
		}
		
        int narcs = checkLength(in.readIntE());
        in.readInt(); // pad
        ArrayList<Arcs> arcs = new ArrayList<Arcs>();
        for (int i = 0; i < narcs; i++) {
            arcs.add(new Arcs(in.readUnsignedIntE(), in.readUnsignedIntE(), in.readUnsignedIntE(), in.readUnsignedShortE()));
            in.readUnsignedShortE();
        }
        return arcs.toArray(new Arcs[arcs.size()]);
    }
    
    /**
     * Records built by getBasicBlock always get an empty address array. nextKey holds the key of
     * the following record in the same reply, or the reply's next key for the last one.
     */
    public final class BasicBlock {
    	public final String filename;
    	public final long[] addresses;
    	public final BigInteger[] counts;
    	public final int key;
        public int nextKey;
    	
    	protected BasicBlock(byte[] filename, long[] addresses, BigInteger[] counts, int key) {
    		this.filename = new String(filename).trim();
    		this.addresses = addresses;
    		this.counts = counts;
    		this.key = key;
    	}
    }
    
    /**
     * Returns null unless the service returns exactly one record.
     */
    public BasicBlock getBasicBlock(int key) throws IOException {
        BasicBlock[] blocks = getBasicBlock(key, 1);
        if(blocks.length != 1) {
            return null;
        }
        return blocks[0];
    }
    	
    /**
     * Asks for len records starting at key. The declared byte count acts as a budget, and each
     * parsed record is subtracted from it. Parsing stops when the budget is spent or totalRecords
     * is reached. A shortfall against totalRecords then throws.
     */
    public BasicBlock[] getBasicBlock(int key, int len) throws IOException 
    {  
		sendCommand(PROF_CMD_GET_BBLOCKS + 
				"0x" + Integer.toHexString(key) + " " 
				+ new Integer(len).toString());
		int nbytes = 0;
		EDataInputStream in = getInputStream();
		if (getQConnSocket().getServiceVersion().getMajor() > 1) {
			ProfilerReplyHeader hdr = readResponse2();
			lastFlags = hdr.getFlags();
			nbytes = hdr.getSize();
		} else {
			nbytes = readResponse();
			in.readIntE(); // ode.num
			lastFlags = in.readIntE();
		}
		ArrayList blocks = new ArrayList();
        int nextKey = in.readIntE();
		int totalRecords = in.readIntE();
        int curRecord = 0;
		// 16 bytes are deducted from the budget before any record is read.
		nbytes = nbytes - 16;
		while (nbytes > 0 && curRecord < totalRecords) {
        	int blockKey = in.readIntE();
        	int ncounts = checkLength(in.readIntE());
        	int nlen = checkLength(in.readIntE());
        	ArrayList<BigInteger> countList = new ArrayList<BigInteger>();
        	for (int i = 0; i < ncounts; i++) {
        		// The width comes from the cached fCaps, so 8-byte counts are read only if
        		// getCapabilites has already seen the GCC3 bit.
        		if ((fCaps & PROF_CAPS_GCC3_COVERAGE) == PROF_CAPS_GCC3_COVERAGE)
        			countList.add(in.readUnsignedBigNum(8));
        		else
        			countList.add(in.readUnsignedBigNum(4));
        	}
        	BigInteger[] counts = countList.toArray(new BigInteger[countList.size()]);
        	byte[] filename = readBytes(in, nlen);
        	// Each record costs 12 bytes for its three leading ints, plus 8 or 4 per count as read
        	// above, plus the filename length.
        	nbytes = nbytes - (12 + (ncounts * ((fCaps & PROF_CAPS_GCC3_COVERAGE) == PROF_CAPS_GCC3_COVERAGE ? 8 : 4)) + nlen);
        	// Once the next record's key is known, it is stored in the previous record's nextKey.
        	blocks.add(curRecord, new BasicBlock(filename, new long[0], counts, blockKey));
            if(curRecord > 0) {
                ((BasicBlock)blocks.get(curRecord - 1)).nextKey = blockKey;
            }
            curRecord = curRecord + 1;
        }
        // The last record in the reply takes the reply-level next key, so a caller can continue
        // from it.
        if(curRecord > 0) {
            ((BasicBlock)blocks.get(curRecord - 1)).nextKey = nextKey;
        }
        if (curRecord != totalRecords) {
        	throw new IOException("Invalid record count");
        }
        return (BasicBlock[]) blocks.toArray(new BasicBlock[blocks.size()]);
    }
	
	/**
	 * Sends "quit" without reading a reply and ignores any IOException; super.dispose runs in
	 * every case through the finally block.
	 */
	@Override
	public void dispose() {
		try {
			sendCommand("quit");
        } catch (IOException e) {
           	// dont care
        } finally {
			super.dispose();
		}
	}
	
	/**
	 * Reads the "CPU" property from the connection; Properties.getProperty returns null when it is
	 * absent.
	 */
	public String getTargetCPU() {
        return getQConnSocket().getProperties().getProperty("CPU");
    }
    
    /**
     * Reports the byte order given by the connection, which callers can use to read raw target
     * data.
     */
    public boolean isTargetLittleEndian() {
        return getQConnSocket().isLittleEndian();
	}
}
