/*
 * Talks to the "profiler" service through the binary connection inherited from TargetBinary. Each
 * request sends a text command, then readResponse checks the status header and returns the body
 * length before the method reads the body field by field. State persists between calls. lastFlags
 * is refreshed by the samples, arcs and block replies, and arcs_low carries the arc cursor across
 * getArcs calls. fCaps is cached by getCapabilites and decides the count width in getBasicBlock,
 * so capabilities should be read or set before blocks are fetched.
 */
package com.alrarix.tools.utils.target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

public class TargetServiceProfiler extends TargetBinary {

    private static final String PROFILER_SERVICE_NAME = "profiler";

    /**
     * arcs_low starts at 0 and is replaced by each arcs reply, while arcs_hi stays -1. fCaps is 0
     * until a capabilities reply sets it.
     */
    private int arcs_low, arcs_hi = -1, lastFlags, fCaps;

    // Error status codes
    private static final int PROF_STATUS_OK = 0;

    // Flag values
    public static final int PROF_FLAGS_MORE = 1;
    public static final int PROF_FLAGS_RUNNING = 2;
    public static final int PROF_FLAGS_EXITED = 4;
    public static final int PROF_FLAGS_SHLIB = 8;
    public static final int PROF_FLAGS_ATTACHED = 16;
    public static final int PROF_FLAGS_SUPPORTS_SAMPLES = 256;
    public static final int PROF_FLAGS_SUPPORTS_ARCS = 512;
    public static final int PROF_FLAGS_SUPPORTS_BBLOCKS = 1024;
    public static final int PROF_FLAGS_SUPPORTS_HIST = 2048;
    public static final int PROF_FLAGS_ERR_SAMPLE_OVR = 0x10000;
    public static final int PROF_FLAGS_ERR_HIST_OVR = 0x20000;

    // Capabilities flags
    public static final int PROF_CAPS_GCC3_COVERAGE = 0x10000;

    // Request types
    private static final String PROF_GET_PARAMS = "get params";
    private static final String PROF_SELECT_PID = "select pid ";
    private static final String PROF_GET_SAMPLES = "get samples ";
    private static final String PROF_GET_ARCS = "get arcs ";
    private static final String PROF_GET_BBLOCKS = "get bblock ";
    private static final String PROF_SET_CAPABILITIES = "set capabilities ";
    private static final String PROF_GET_CAPABILITIES = "get capabilities ";

    public TargetServiceProfiler(IQConnDescriptor qcon) throws IOException {
        super(qcon, PROFILER_SERVICE_NAME);
    }

    public TargetServiceProfiler(QConnSocket qcs) throws IOException {
        super(qcs, PROFILER_SERVICE_NAME);
    }

    public class Params {
        public final int pid, flags, profRate, histCSize, histFrac;

        protected Params(int pid, int flags, int profRate, int histCSize, int histFrac) {
            this.pid = pid;
            this.flags = flags;
            this.profRate = profRate;
            this.histCSize = histCSize;
            this.histFrac = histFrac;
        }
    }

    /**
     * The eight header bytes count toward nbytes, so the returned value is the body length; for
     * example, nbytes 28 leaves 20 body bytes. On a nonzero status that body is the server's
     * message text.
     */
    private int readResponse() throws IOException {
        int status = in.readIntE();
        int nbytes = in.readIntE();

        if (status != PROF_STATUS_OK) {
            byte[] buff = readBytes(nbytes - 8);
            String message = new String(buff);
            throw new IOException("QCONN Profiler/Coverage Service response error \"" + message
                    + "\" (" + status + ")");
        }

        return nbytes - 8;
    }

    /**
     * Reads in chunks of up to 1024 bytes and stops early if the stream ends, so the result can be
     * shorter than len. A len of zero or less gives an empty array.
     */
    private byte[] readBytes(int len) throws IOException {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        while (len > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, len));
            if (n <= 0)
                break;
            buff.write(chunk, 0, n);
            len -= n;
        }
        return buff.toByteArray();
    }

    public Params getParams() throws IOException {
        sendCommand(PROF_GET_PARAMS);
        readResponse();
        // Arguments are evaluated left to right, so the five ints fill pid, flags, profRate,
        // histCSize and histFrac in wire order.
        Params params = new Params(in.readIntE(), in.readIntE(), in.readIntE(), in.readIntE(),
                in.readIntE());
        in.readInt(); // Padding to 8
        return params;
    }

    public void selectProcess(int pid) throws IOException {
        sendCommand(PROF_SELECT_PID + pid);
        readResponse();
    }

    public void setCapabilities(int flags) throws IOException {
        // Flags are sent as 0x-prefixed hex, and the following read refreshes fCaps so that later
        // block reads use the matching count width.
        sendCommand(PROF_SET_CAPABILITIES + "0x" + Integer.toHexString(flags));
        readResponse();
        getCapabilites();
    }

    public int getCapabilites() throws IOException {
        sendCommand(PROF_GET_CAPABILITIES);
        // Only a non-empty body replaces fCaps; otherwise the cached value is returned. The text
        // is parsed as base 16 without a prefix, because parseInt rejects "0x".
        if (readResponse() > 0) {
            String caps = receiveResponse();
            fCaps = Integer.parseInt(caps, 16);
        }
        return fCaps;
    }

    public int getLastFlags() {
        return lastFlags;
    }

    public class Sample {
        public final long addr;
        public final int tid, type;

        protected Sample(long addr, int tid, int type) {
            this.addr = addr;
            this.tid = tid;
            this.type = type;
        }
    }

    public Sample[] getSamples() throws IOException {
        sendCommand(PROF_GET_SAMPLES);
        readResponse();

        // The body holds a word, the flags, padding, another word, the sample count and padding.
        // Each sample is then a 32-bit address and two 16-bit fields, 8 bytes in all.
        in.readIntE();
        lastFlags = in.readIntE();
        in.readInt(); // Padding
        in.readIntE();
        int nsamples = in.readIntE();
        in.readInt(); // Second padding

        ArrayList samples = new ArrayList();
        for (int i = 0; i < nsamples; i++) {
            samples.add(new Sample(in.readUnsignedIntE(), in.readUnsignedShortE(), in
                    .readUnsignedShortE()));
        }
        return (Sample[]) samples.toArray(new Sample[samples.size()]);
    }

    public class Arcs {
        public final long frompc, selfpc;
        public final int count, tid;

        protected Arcs(long frompc, long selfpc, int count, int tid) {
            this.frompc = frompc;
            this.selfpc = selfpc;
            this.count = count;
            this.tid = tid;
        }
    }

    public Arcs[] getArcs() throws IOException {
        // Bounds are sent as unprefixed hex; the first call sends "0 ffffffff", since
        // toHexString(-1) gives ffffffff.
        sendCommand(PROF_GET_ARCS + Integer.toHexString(arcs_low) + " "
                + Integer.toHexString(arcs_hi));
        readResponse();

        in.readIntE();
        lastFlags = in.readIntE();
        in.readInt(); // Padding

        // The reply's word becomes the start of the next request, so repeated calls continue from
        // where the last one stopped. A value of -1 restarts at 0.
        arcs_low = in.readIntE();
        if (arcs_low == -1)
            arcs_low = 0;
        int narcs = in.readIntE();
        in.readInt(); // Padding

        ArrayList arcs = new ArrayList();
        for (int i = 0; i < narcs; i++) {
            // Each arc is 16 bytes: two addresses, a count, a 16-bit thread id and 16 bits of
            // padding.
            arcs.add(new Arcs(in.readUnsignedIntE(), in.readUnsignedIntE(), in.readIntE(), in
                    .readUnsignedShortE()));
            in.readUnsignedShortE(); // Padding
        }
        return (Arcs[]) arcs.toArray(new Arcs[arcs.size()]);
    }

    public class BasicBlock {
        public final String filename;
        public final long[] addresses;
        public final BigInteger[] counts;
        public final int key;
        public int nextKey;

        protected BasicBlock(byte[] filename, long[] addresses, BigInteger[] counts, int key) {
            // trim strips leading and trailing characters at or below a space, which includes NUL
            // padding.
            this.filename = new String(filename).trim();
            this.addresses = addresses;
            this.counts = counts;
            this.key = key;
        }
    }

    public BasicBlock getBasicBlock(int key) throws IOException {
        // Returns null unless exactly one record comes back.
        BasicBlock[] blocks = getBasicBlock(key, 1);
        if (blocks.length != 1) {
            return null;
        }
        return blocks[0];
    }

    public BasicBlock[] getBasicBlock(int key, int len) throws IOException {
        // The key is sent as 0x hex and the length in decimal.
        sendCommand(PROF_GET_BBLOCKS + "0x" + Integer.toHexString(key) + " " + new Integer(len).toString());
        int nbytes = readResponse();
        ArrayList blocks = new ArrayList();

        in.readIntE(); // Buffer size

        lastFlags = in.readIntE(); // Buffer description
        int nextKey = in.readIntE();
        int totalRecords = in.readIntE();
        int curRecord = 0;

        // The 16 header bytes are taken off first. Each record then costs 12 bytes of header,
        // ncounts counts of 8 bytes with the GCC3 capability or 4 bytes without it, and nlen name
        // bytes. For example, 3 eight-byte counts and a 10-byte name cost 12+24+10=46. The loop
        // stops when the bytes or the announced records run out.
        for (nbytes -= 16; nbytes > 0 && curRecord < totalRecords; ++curRecord) {
            int blockKey = in.readIntE();
            int ncounts = in.readIntE();
            int nlen = in.readIntE();
            if (ncounts < 0 || nlen < 0) {
                throw new IOException("Invalid record size");
            }
            ArrayList countList = new ArrayList();

            // Accomodate old and new data formats
            for (int i = 0; i < ncounts; ++i)
                if ((fCaps & PROF_CAPS_GCC3_COVERAGE) == PROF_CAPS_GCC3_COVERAGE)
                    countList.add(in.readUnsignedBigNum(8));
                else
                    // gcc2
                    countList.add(in.readUnsignedBigNum(4));
            BigInteger[] counts = (BigInteger[]) countList.toArray(new BigInteger[countList.size()]);

            byte[] filename = readBytes(nlen);

            nbytes -= 12 + ncounts * ((fCaps & PROF_CAPS_GCC3_COVERAGE) == PROF_CAPS_GCC3_COVERAGE ? 8 : 4) + nlen;
            // addresses is always empty here. Each earlier block's nextKey is set to the key of
            // the record that follows it.
            blocks.add(curRecord, new BasicBlock(filename, new long[0], counts, blockKey));
            if (curRecord > 0) {
                ((BasicBlock) blocks.get(curRecord - 1)).nextKey = blockKey;
            }
        }

        // The last block gets the server's next key, so a caller can resume a walk from it.
        if (curRecord > 0) {
            ((BasicBlock) blocks.get(curRecord - 1)).nextKey = nextKey;
        }

        // Fewer records than announced throws, even after some were read.
        if (curRecord != totalRecords) {
            throw new IOException("Invalid record count");
        }

        return (BasicBlock[]) blocks.toArray(new BasicBlock[blocks.size()]);
    }

    public void dispose() {
        try {
            // quit is sent on a best-effort basis, and the parent's cleanup runs even if sending
            // fails.
            sendCommand("quit");
        } catch (IOException e) {
        } finally {
            super.dispose();
        }
    }

}
