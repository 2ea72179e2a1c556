/*
 * Reads gmon profiling files in one of two layouts. The BSD layout is a fixed header, then a
 * histogram of 16-bit bin counts, then call arcs up to end of file. The glibc layout is a "gmon"
 * cookie followed by records that each start with a tag byte. update runs a state machine over the
 * files in order and sends bins and arcs to the importer in batches of up to DATA_CHUCK_SIZE.
 * parser_init must run on each file first because it sets the byte order that swapInt and
 * swapShort use. Symbol and code lookups go to a BinaryLoader for the profiled binary.
 */
package com.alrarix.tools.ide.profiler2.core.input.sc.gmon;

import com.alrarix.tools.ide.addresstranslator.symbols.BinaryLoader;
import com.alrarix.tools.ide.addresstranslator.symbols.IAddressResolver;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeMapping;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporter;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterSampling;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;
import com.alrarix.tools.ide.profiler2.core.input.sc.RawCallArc;
import com.alrarix.tools.ide.profiler2.core.input.sc.RawSample;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class GmonParser implements IProfilerInputSource {

	private BinaryLoader bin;
	private boolean isLittleEndian;
	private String fGmonFiles[];
	private long fSampleRate;
	private final static int DATA_CHUCK_SIZE = 50;
	/**
	 * INPUT_SETUP and INPUT_FINISHED lie outside -128..127, the range readByte returns, so no tag
	 * read from a file can equal them. Any tag other than 0, 1 or 2 reaches the default case.
	 */
	private final static int INPUT_SETUP = 256;
	private final static int INPUT_FINISHED = 255; // EOF
	private final static int INPUT_HISTOGRAM = 0; // GMON_TAG_TIME_HIST
	private final static int INPUT_CALL_ARC = 1; // GMON_TAG_CG_ARC
	private final static int INPUT_BB_COUNT = 2; // GMON_TAG_BB_COUNT

	/**
	 * Five 4-byte words and 12 spare bytes, 32 bytes in all. The fields are stored as read, and
	 * the caller byte-swaps them.
	 */
	private static class GmonHeaderBSD {

		/* BSD format */

		public static final int GMONVERSION = 0x51879;

		public long low_pc;
		public long high_pc;
		public int ncnt;
		public int version;
		public int profrate;

		private byte[] spare;

		public GmonHeaderBSD(DataInputStream gmonFile) throws GmonException {
			spare = new byte[12];
			try {
				low_pc = gmonFile.readInt();
				high_pc = gmonFile.readInt();
				ncnt = gmonFile.readInt();
				version = gmonFile.readInt();
				profrate = gmonFile.readInt();
				gmonFile.readFully(spare);
			} catch (IOException e) {
				throw new GmonException("Bad or Unsupported gmon format.");
			}
		}

		public int getLength() {
			return 20 + spare.length;
		}
	}

	private static class GmonHeader {

		/* glibc format */

		private static final int GMONVERSION = 0x00000001;

		// char cookie[4];

		public byte[] cookie;

		// bfd_vma version;

		public int version;

		public final int VERSION_SIZE = 4;

		// char spare[12];

		public byte[] spare;

		public GmonHeader(DataInputStream gmonFile) throws GmonException {

			cookie = new byte[4];
			spare = new byte[12];

			try {
				gmonFile.readFully(cookie);
				version = gmonFile.readInt();
				gmonFile.readFully(spare);
			} catch (IOException e) {
				throw new GmonException("Bad or Unsupported gmon format.");
			}
		}

		public int getLength() {
			return cookie.length + VERSION_SIZE + spare.length;

		}
	}

	/**
	 * Returns the BSD header, or null for the glibc layout, which leaves the stream at the first
	 * tag byte. mark(20) is enough for the reset because exactly 20 bytes are read before it.
	 */
	private GmonHeaderBSD parser_init(DataInputStream gmonFile) throws IOException {

		GmonHeader ghdr;
		GmonHeaderBSD rhdr;

		isLittleEndian = bin.isLittleEndian();

		/* Read the header. */

		rhdr = null;

		gmonFile.mark(20);
		ghdr = new GmonHeader(gmonFile);

		if (ghdr.cookie[0] == 'g' && ghdr.cookie[1] == 'm' && ghdr.cookie[2] == 'o' && ghdr.cookie[3] == 'n') {
			// A glibc file may have any version up to GMONVERSION, while a BSD file must match its
			// version exactly.
			if (swapInt(ghdr.version) > GmonHeader.GMONVERSION) {
				throw new GmonException("Bad or unsupported gmon format.");
			}
		} else {
			ghdr = null;
			gmonFile.reset();
			rhdr = new GmonHeaderBSD(gmonFile);
			if (swapInt(rhdr.version) != GmonHeaderBSD.GMONVERSION) {
				throw new GmonException("Bad or Unsupported gmon format.");
			}
		}
		return rhdr;
	}

	/*
	 * Create GmonParser from a set of GMON files and an associated project
	 */

	public GmonParser(String[] gmonFiles, BinaryLoader bin) {
		fGmonFiles = gmonFiles;
		this.bin = bin;
	}

	public GmonParser(String[] gmonFiles, IProject project, IPath binary, List libPath) throws IOException {
		this(gmonFiles, new BinaryLoader(binary, project, libPath));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource#getAddressResolver()
	 */
	public IAddressResolver getAddressResolver() {
		return bin.getSymbolResolver();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource#getCodeMappingFor(org.eclipse.cdt.core.IAddress)
	 */
	public ICodeMapping getCodeMappingFor(IAddress address) {
		return bin.getCodeMappingFor(address);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource#findSymbol(org.eclipse.cdt.core.IAddress)
	 */
	public ICodeSymbol findSymbol(IAddress laddr) {
		return getAddressResolver().findSymbol(laddr);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource#dispose()
	 */
	public void dispose() {

	}

	/**
	 * On a little-endian target this reverses the four low bytes of a big-endian read. A stored 1
	 * reads as 0x01000000 and comes back as 1, and the result always lies in 0..2^32-1. On a
	 * big-endian target the value is returned unchanged, sign included.
	 */
	protected long swapInt(long val) {
		if (isLittleEndian) {
			long[] tmp = new long[4];
			tmp[0] = (val) & 0xFF;
			tmp[1] = (val >> 8) & 0xFF;
			tmp[2] = (val >> 16) & 0xFF;
			tmp[3] = (val >> 24) & 0xFF;
			return (tmp[0] << 24) + (tmp[1] << 16) + (tmp[2] << 8) + tmp[3];
		} else {
			return val;
		}
	}

	/**
	 * The same swap for a 16-bit count, always returned unsigned: 0x0300 from a little-endian file
	 * gives 3.
	 */
	protected int swapShort(short val) {
		if (isLittleEndian) {
			int[] tmp = new int[2];
			tmp[0] = (val) & 0xFF;
			tmp[1] = (val >> 8) & 0xFF;
			return (tmp[0] << 8) + (tmp[1]);
		} else {
			return val & 0xFFFF;
		}

	}

	@SuppressWarnings("unchecked")
	public IStatus update(IProfilerImporter importer, IProgressMonitor monitor) {

		IProfilerImporterSampling input = (IProfilerImporterSampling) importer;

		int i = 0;
		int hist_num_bins = 0;
		int hist_scale = 0;
		int fileCnt = 0;

		long low_pc = 0;

		ArrayList data = new ArrayList(DATA_CHUCK_SIZE);
		DataInputStream gmonFile = null;
		GmonHeaderBSD rhdr = null;
		MultiStatus ret = new MultiStatus("com.alrarix.tools.ide.profiler2.core", -1, "GMON Parser Error", null);
		int gmonInput = INPUT_SETUP;

		monitor.beginTask("GMON File Reader", -1);

		try {

			// Each iteration does one step: open a file, or read one BSD bin, one call arc, or a
			// whole glibc histogram or basic-block record. Cancellation is checked only between
			// steps.
			while (!monitor.isCanceled() && gmonInput != INPUT_FINISHED) {
				try {
					switch (gmonInput) {
					case INPUT_SETUP:
						if (fileCnt >= fGmonFiles.length) {
							gmonInput = INPUT_FINISHED;
							break;
						}
						// read the file header
						IFileStore fileStore = EFS.getStore(URIUtil.toURI(fGmonFiles[fileCnt++]));
						gmonFile = new DataInputStream(new BufferedInputStream(fileStore.openInputStream(EFS.NONE,
								null)));
						rhdr = parser_init(gmonFile);

						if (rhdr != null) {
							i = 0;
							low_pc = swapInt(rhdr.low_pc);
							long high_pc = swapInt(rhdr.high_pc);
							// ncnt includes the 32-byte header, and the rest holds 2-byte bins.
							// For example, low_pc 0x1000, high_pc 0x2000 and ncnt 2080 give 1024
							// bins of 4 bytes, and bin i stands for 0x1000 + 4*i. With no bins the
							// histogram is skipped and no division by zero occurs.
							long samp_bytes = swapInt(rhdr.ncnt) - rhdr.getLength();
							hist_num_bins = (int) (samp_bytes / 2);
							hist_scale = hist_num_bins == 0 ? 0 : (int) ((high_pc - low_pc) / hist_num_bins);
							gmonInput = hist_num_bins == 0 ? INPUT_CALL_ARC : INPUT_HISTOGRAM;
							fSampleRate = swapInt(rhdr.profrate);
							input.setSamplingRate(fSampleRate);
						} else {
							gmonInput = gmonFile.readByte();
						}
						break;
					case INPUT_HISTOGRAM:
						if (rhdr != null) {
							short sample_count = gmonFile.readShort();
							// Zero bins are not sent but still advance i, so later addresses stay
							// aligned.
							if (sample_count != 0) {
								data.add(new RawSample(low_pc + (hist_scale * i), swapShort(sample_count), 0));
							}
							i++;
							if (i == hist_num_bins || data.size() == DATA_CHUCK_SIZE) {
								input.addSamples((RawSample[]) data.toArray(new RawSample[data.size()]));
								data.clear();
								if (i == hist_num_bins) {
									gmonInput = INPUT_CALL_ARC;
								}
							}
						} else {
							// read a single histogram record, then the next record tag
							hist_read_rec(gmonFile, input);
							gmonInput = gmonFile.readByte();
						}
						break;
					case INPUT_CALL_ARC:
						// An arc is three words: caller, callee and count. BSD arcs carry no tags
						// and are read until end of file. In the glibc layout the next tag is read
						// at once, and the batch is flushed as soon as the tag changes.
						long from = swapInt(gmonFile.readInt());
						long self = swapInt(gmonFile.readInt());
						long count = swapInt(gmonFile.readInt());
						data.add(new RawCallArc(from, self, (int) count, 1));
						if (rhdr == null) {
							gmonInput = gmonFile.readByte();
						}
						if (gmonInput != INPUT_CALL_ARC || data.size() >= DATA_CHUCK_SIZE) {
							input.addArcs((RawCallArc[]) data.toArray(new RawCallArc[data.size()]));
							data.clear();
						}
						break;
					// A basic-block record (a count, then address and count words) is skipped.
					case INPUT_BB_COUNT:
						gmonFile.skipBytes((int) swapInt(gmonFile.readInt()) * 8);
						gmonInput = gmonFile.readByte();
						break;
					default:
						throw new GmonException("Bad or Unsupported gmon format.");
					}
				} catch (CoreException e) {
					// The file could not be opened, so the error is recorded and the next file is
					// tried.
					gmonInput = INPUT_SETUP;
					ret.add(e.getStatus());
				} catch (IOException ioe) {
					// End of file is how each file normally ends. The pending batch of the
					// interrupted state is flushed, the stream is closed and the next file is set
					// up, and only other I/O errors are recorded. A partly read arc is dropped,
					// but an arc added before a failing tag read is kept.
					if (gmonInput == INPUT_HISTOGRAM) {
						input.addSamples((RawSample[]) data.toArray(new RawSample[data.size()]));
					} else if (gmonInput == INPUT_CALL_ARC) {
						input.addArcs((RawCallArc[]) data.toArray(new RawCallArc[data.size()]));
					}
					data.clear();
					gmonInput = INPUT_SETUP;
					if (!(ioe instanceof EOFException)) {
						ret.add(new Status(
								IStatus.ERROR,
								"com.alrarix.tools.ide.profiler2.core",
								4,
								"Gmon Reader Error", ioe)); //$NON-NLS-1$
					}
					if (gmonFile != null) {
						try {
							gmonFile.close();
						} catch (IOException e) {
						}
					}
					gmonFile = null;
				}
			}

			if (gmonFile != null) {
				try {
					gmonFile.close();
				} catch (IOException e) {
				}
			}

			gmonFile = null;

			// Pending data can remain here only after a cancel, because a normal finish reaches
			// INPUT_FINISHED with every batch already sent.
			if (gmonInput == INPUT_HISTOGRAM) {
				input.addSamples((RawSample[]) data.toArray(new RawSample[data.size()]));
			} else if (gmonInput == INPUT_CALL_ARC) {
				input.addArcs((RawCallArc[]) data.toArray(new RawCallArc[data.size()]));
			}
		} finally {
			data.clear();
			monitor.done();
			// done is set even when parsing stopped early or failed, so isComplete tells only that
			// update has returned.
			done = true;
		}

		if (ret.getChildren().length != 0) {
			return ret;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Reads four words (low and high address, bin count, rate), discards a 15-byte dimension field
	 * and one more byte, then reads one 2-byte count per bin. The record's rate replaces the
	 * sampling rate.
	 */
	private void hist_read_rec(DataInputStream gmonFile, IProfilerImporterSampling input) throws IOException {

		long low_pc = swapInt(gmonFile.readInt());
		long high_pc = swapInt(gmonFile.readInt());
		long hist_size = swapInt(gmonFile.readInt());
		long hist_rate = swapInt(gmonFile.readInt());
		byte[] dimen = new byte[15];
		gmonFile.readFully(dimen);
		gmonFile.readByte();

		// Integer division: 0x1000..0x1064 over 10 bins gives width 10, so bin 3 maps to 0x101E.
		long hist_scale = (high_pc - low_pc) / hist_size;

		fSampleRate = hist_rate;
		input.setSamplingRate(fSampleRate);
		ArrayList data = new ArrayList(DATA_CHUCK_SIZE);
		for (int i = 0; i < hist_size; i++) {
			short sample_count = gmonFile.readShort();
			if (sample_count != 0) {
				data.add(new RawSample(low_pc + (hist_scale * i), swapShort(sample_count), 1));
				if (data.size() == DATA_CHUCK_SIZE) {
					input.addSamples((RawSample[]) data.toArray(new RawSample[data.size()]));
					data.clear();
				}
			}
		}

		if (data.size() > 0) {
			input.addSamples((RawSample[]) data.toArray(new RawSample[data.size()]));
			data.clear();
		}
	}

	private boolean done = false;

	public boolean isComplete() {
		return done;
	}

	public void setUpdateRate(long updateRateMillis) {
		fSampleRate = updateRateMillis;

	}
}
