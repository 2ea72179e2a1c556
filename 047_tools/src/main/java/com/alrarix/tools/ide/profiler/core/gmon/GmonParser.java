/*
 * Reads gprof gmon output files for one executable and feeds histogram samples and call-graph arcs
 * into an IProfilerInput. The constructor finds a CDT binary parser for the target and takes the
 * first executable loadable ELF segment as the single code range. That segment's start and rounded
 * size back both getCodeMappingFor and the shared CodeMapping. update walks each file through a
 * small state machine: it detects the BSD header or the tagged "gmon" header, reads records in the
 * executable's byte order via swapInt and swapShort, and hands them to the input in batches. The
 * constructor must complete before update, since the byte order and code range come from it.
 */
package com.alrarix.tools.ide.profiler.core.gmon;

import com.alrarix.tools.ide.profiler.core.IProfilerCodeMapping;
import com.alrarix.tools.ide.profiler.core.IProfilerInput;
import com.alrarix.tools.ide.profiler.core.IProfilerInputSource;
import com.alrarix.tools.ide.profiler.core.ProfilerPlugin;
import com.alrarix.tools.ide.profiler.core.RawCallArc;
import com.alrarix.tools.ide.profiler.core.RawSample;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.IBinaryExecutable;
import org.eclipse.cdt.core.ICExtensionReference;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.Elf.PHdr;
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

/**
 * Gprof Parser
 *
 */
public class GmonParser implements IProfilerInputSource{	

	// Number of entries collected before they are handed to the input.
	private static final int DATA_CHUCK_SIZE = 50;

	// Used internally.
	private static final int INPUT_SETUP = 0x100;
	private static final int INPUT_FINISHED = 0xff;

	// Record tags as read from the gmon file.
	private static final int INPUT_HISTOGRAM = 0x00;
	private static final int INPUT_CALL_ARC = 0x01;
	private static final int INPUT_BB_COUNT = 0x02;

	/**
	 * Read in order by update; a file that fails to open or has a bad header is recorded in the
	 * returned status and the next file is tried.
	 */
	private String[] fGmonFiles;	// Collection of GMON files to read.
	/**
	 * Last sampling rate read from a BSD header or histogram record, so with several files the
	 * last one read wins; exposed through getAttribute as sample_rate.
	 */
	private long fSampleRate;

	private CodeMapping mapping = new CodeMapping();
	/**
	 * Set by the constructor: the parsed executable, then the rounded size and start address of
	 * its executable segment.
	 */
	IBinaryExecutable fExe;
	long fSize;
	IAddress fAddr;
	/**
	 * Constructor
	 * @param project
	 * @param gmonFiles
	 * @param target
	 * @throws IOException 
	 */
	public GmonParser(IProject project, String[] gmonFiles, IPath target) throws IOException {

		// Cloned so later changes to the caller's array do not alter the list update reads.
		fGmonFiles = gmonFiles.clone();
		
		try {		
			ICExtensionReference[] parserRef = CCorePlugin.getDefault().getBinaryParserExtensions(project);

			for (int i = 0; i < parserRef.length; ++i) {
				try {
					IBinaryParser binaryParser = (IBinaryParser)parserRef[i].createExtension();
					// The first parser whose getBinary does not throw is kept, even if it returns
					// null; the null check below then rejects that case.
					fExe = (IBinaryExecutable)binaryParser.getBinary(target);
					break;
				} catch (CoreException e) {
					//TODO: log the exception
				} catch (IOException exc) {
					//TODO: log the exception
				}
			}
			
		} catch (CoreException e1) {
			ProfilerPlugin.getDefault().getLog().log(e1.getStatus());
		}

		if (fExe == null) {
			throw new IOException("No binary parser can read " + target.toOSString());
		}
		// try out elf parser
		Elf elf = new Elf(target.toOSString());
		try {
		PHdr[] headers = elf.getPHdrs();
		for (int i = 0; i < headers.length; i++) {
			// p_type 1 is a loadable segment and flag bit 0x1 marks it executable; only the first
			// such segment is used, so addresses in other segments get no mapping.
			if (headers[i].p_type == 1 && (headers[i].p_flags & 0x1) == 1) {
				// Rounds up to a multiple of the alignment. For memsz 0x1234 and align
				// 0x1000 this gives 0x2000. For memsz 0x2000 it stays 0x2000.
				fSize = (headers[i].p_memsz+headers[i].p_align-1) & ~(headers[i].p_align - 1);
				fAddr = fExe.getAddressFactory().createAddress(BigInteger.valueOf(headers[i].p_vaddr.getValue().longValue()));
				break;
			}
		}
		// DataInputStream reads big-endian, so this flag decides whether swapInt and swapShort
		// must reverse bytes from the gmon file.
		isLittleEndian = fExe.isLittleEndian();
		} finally {
			// Runs even when reading program headers throws, releasing the ELF file.
			elf.dispose();
		}
	}
	
	public void dispose() { 
	}
	
	/**
	 * One mapping shared by every address inside the executable segment, reporting no relocation,
	 * call-arc status 0 and code always in sync.
	 */
	class CodeMapping implements IProfilerCodeMapping {

		public IAddress getAddress() {
			return fAddr;
		}

		public long getRelocationOffset() {
			return 0;
		}

		public int getCallArcStatus() {
			return 0;
		}

		public long getSize() {
			return fSize;
		}

		public String getName() {
			return fExe.getName();
		}

		public IBinaryExecutable getBinary() {
			return fExe;
		}

		public boolean codeInSync() {
			return true;
		}

		public boolean isLoaded() {
			return false;
		}

		public int getType() {
			return 0;
		}
		
	}
	
	public IProfilerCodeMapping getCodeMappingFor(IAddress address) {
		// Accepts addresses from fAddr up to but not including fAddr + fSize; for fAddr 0x1000 and
		// fSize 0x2000, 0x2FFF maps and 0x3000 returns null.
		BigInteger dist = fAddr.distanceTo(address);
		if (dist.signum() < 0 || dist.longValue() >= fSize) return null;
		return mapping;
	}

	public String getAttribute(String name) {
		if ("sample_rate".equals(name)) {
			return Long.toString(fSampleRate);
		}

		return null;
	}
	
	/**
	 * Swap Endian if neccessary.
	 * @param val
	 * @return Big endian representation of a data
	 */
	protected long swapInt(long val) {
		// Reverses the low four bytes for a little-endian target: 0x12345678 becomes 0x78563412,
		// always in the range 0 to 0xFFFFFFFF.
		if (isLittleEndian) {
			long[] tmp = new long[4];

			tmp[0] = (val & 0xFFL);
			tmp[1] = ((val >> 8) & 0xFFL);
			tmp[2] = ((val >> 16) & 0xFFL);			
			tmp[3] = ((val >> 24) & 0xFFL);

			long lval = (tmp[0] << 24) + (tmp[1] << 16)
						  + (tmp[2] << 8) + tmp[3];

			return lval;
		}

		return val;
	}
	
	protected int swapShort(short val) {
		// Same reversal for a 16-bit count: 0x0102 becomes 0x0201.
		if (isLittleEndian) {
			int[] tmp = new int[2];
			tmp[0] = (val & 0xFF);
			tmp[1] = ((val >> 8) & 0xFF);
			return (tmp[0] << 8) + tmp[1];
		}

		return val;
	}
	
	private boolean isLittleEndian;

	/**
	 * Simple header from gmon.out.
	 *
	 */
	private static class GmonHeaderBSD {
		/**
		 * Fixed layout of five ints then 12 reserved bytes, read as raw big-endian values; callers
		 * apply swapInt to each field.
		 */
		public GmonHeaderBSD(DataInputStream gmonFile) throws GmonException {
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
			// Always 32, which update subtracts from ncnt to get the sample bytes.
			return 5*4 + spare.length;
		}
		
		final public static int GMONVERSION = 0x00051879;
		public long low_pc;				/* base pc address of sample buffer */
		public long high_pc;				/* max pc address of sampled buffer */
		public int ncnt;				/* size of sample buffer (plus this header) */
		public int version;				/* version number */
		public int profrate;				/* profiling clock rate */
		private byte[] spare = new byte[3*4];	/* reserved */
	};
	
	/**
	 * Versioned header from gmon.out, starting with the "gmon" cookie.
	 *
	 */
	private static class GmonHeader {
		
		/**
		 * Consumes 20 bytes: the four-byte cookie, the version int and 12 reserved bytes.
		 */
		public GmonHeader(DataInputStream gmonFile) throws GmonException {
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
		
		private static final int GMONVERSION = 0x00000001;
		
		public byte[] cookie = new byte[4];	/* "gmon" */
		public int   version;		/* gmon version */
		public final int VERSION_SIZE	= 4;
		public byte[] spare = new byte[3*4];	/* reserved */
	}

	/**
	 * Returns null for a tagged file, telling update that tag-prefixed records follow, or the BSD
	 * header, after which a bare histogram comes next.
	 */
	private GmonHeaderBSD parser_init(DataInputStream gmonFile) throws IOException {
		GmonHeaderBSD rhdr = null;
		
		// The mark covers the 20 bytes GmonHeader consumes, so reset can rewind to the file start
		// when the cookie does not match.
		gmonFile.mark(20);
		GmonHeader ghdr = new GmonHeader(gmonFile);

		if (ghdr.cookie[0] == 'g' && ghdr.cookie[1] == 'm'
			&& ghdr.cookie[2] == 'o' && ghdr.cookie[3] == 'n') {
			// Tagged files with a version above 1 are refused.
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
	
	/**
	 * Parses and reads the gmon files for histogram samples and call graph
	 * arcs, adding them to the input.
	 * @param monitor 
	 * @return status collecting the errors met while reading
	 */
	public IStatus update(IProfilerInput input, IProgressMonitor monitor) {
		// bin size of histogram samples
		int hist_num_bins = 0, hist_scale = 0;


		// start address of sample bins
		long low_pc = 0;

		// Type of the record currently being read
		int gmonInput = INPUT_SETUP;

		int i = 0, fileCnt = 0;

		// Shared batch buffer for the record kind being read; it is flushed at DATA_CHUCK_SIZE
		// entries, when the kind changes and at file end, so each batch holds one kind.
		ArrayList<Object> data = new ArrayList<Object>(DATA_CHUCK_SIZE);  
		DataInputStream gmonFile = null;
		GmonHeaderBSD rhdr = null;
		MultiStatus ret = new MultiStatus("com.alrarix.tools.ide.profiler.core", -1, "GMON Parser Error", null); 
		
		monitor.beginTask("GMON File Reader", IProgressMonitor.UNKNOWN);

		try {
			// Each pass handles one unit: a file open, a single BSD sample, one call arc or a
			// whole tagged histogram record; cancellation is checked between passes.
			while(monitor.isCanceled() == false && gmonInput != INPUT_FINISHED) {
				try {
					switch(gmonInput) 
					{
					case INPUT_HISTOGRAM:
						// BSD files hold a bare array of 16-bit counts; tagged files reach this
						// case through a tag byte and are read whole by hist_read_rec.
						if (rhdr != null) {
							// read samples
							short sample_count = gmonFile.readShort();

							// filter out zero sample counts
							if (sample_count != 0) {
								// Bin i starts at low_pc + hist_scale * i; with low_pc 0x1000 and
								// scale 4, bin 3 starts at 0x100C.
								data.add(new RawSample(
										 low_pc + (hist_scale * i)
										 , (long)swapShort(sample_count)
										 , 0));
							}
							i++;

							// After the last bin the BSD layout continues straight into call arcs
							// with no tag.
							if (i == hist_num_bins || data.size() == DATA_CHUCK_SIZE) {
								input.addSamples((RawSample[]) data.toArray(new RawSample[data.size()]));
								data.clear();
								if (i == hist_num_bins) { 
									gmonInput = INPUT_CALL_ARC;
								}
							}
							break;
						} else{
							hist_read_rec(gmonFile, input);
							gmonInput = gmonFile.readByte();
							break;
						}
					case INPUT_CALL_ARC:
						data.add(new RawCallArc(
								swapInt(gmonFile.readInt())	/* from pc */
								, swapInt(gmonFile.readInt())	/* self pc */
								, (int)swapInt(gmonFile.readInt())		/* count */
								, 1));
						// BSD arcs follow one another until end of file; each tagged arc is
						// followed by a tag byte that picks the next state.
						if (rhdr == null) {
							gmonInput = gmonFile.readByte();
						}

						if (gmonInput != INPUT_CALL_ARC || data.size() >= DATA_CHUCK_SIZE) {
							input.addArcs((RawCallArc[])data.toArray(new RawCallArc[data.size()]));
							data.clear();
						}
						break;
					// Basic-block counts are not parsed; this tag ends the loop, so later records
					// and any remaining files are not read.
					case INPUT_BB_COUNT:
						gmonInput = INPUT_FINISHED;
						break;
					case INPUT_SETUP:
						if (fileCnt >= fGmonFiles.length) {
							// We have processed all given gmon input files
							gmonInput = INPUT_FINISHED;
							break;
						}
						// getting access to files from elsewhere in the file system requires EFS

						IFileStore store = EFS.getStore(URIUtil.toURI(fGmonFiles[fileCnt++]));
						gmonFile = new DataInputStream(new BufferedInputStream(store.openInputStream(EFS.NONE, null)));

						rhdr = parser_init(gmonFile);
						if (rhdr != null) {
							low_pc = swapInt(rhdr.low_pc);
							long high_pc = swapInt(rhdr.high_pc);
							// ncnt includes the header, so 32 bytes come off: ncnt 2080 gives 2048
							// bytes and 1024 two-byte bins, and a range 0x1000 to 0x2000 then
							// gives a scale of 4 bytes per bin.
							long samp_bytes = (long)(swapInt(rhdr.ncnt) - rhdr.getLength());
							
							hist_num_bins = (int)(samp_bytes / 2);
							hist_scale = (int)((high_pc - low_pc) / hist_num_bins);
							i = 0;
							gmonInput = INPUT_HISTOGRAM;
							fSampleRate = swapInt(rhdr.profrate);
						} else {
							// Tagged file: the first tag byte selects the state.
							gmonInput = gmonFile.readByte();
						}
						break;
					// An unknown tag ends all reading.
					default:
						gmonInput = INPUT_FINISHED;
					}
				} catch (CoreException e) {
					// A file that cannot be opened is recorded and the next file is tried.
					gmonInput = INPUT_SETUP;
					ret.add(e.getStatus());
				} catch (IOException ioe) {
					// End of file is the normal end for BSD arcs and tagged files: the partial
					// batch is flushed, the file closed and the next one opened, and only other
					// I/O errors are recorded.
					if (gmonInput == INPUT_HISTOGRAM) {
						input.addSamples((RawSample[]) data.toArray(new RawSample[data.size()]));
					} else if (gmonInput == INPUT_CALL_ARC) {
						input.addArcs((RawCallArc[]) data.toArray(new RawCallArc[data.size()]));
					}
					data.clear();
	
					gmonInput = INPUT_SETUP;
					
					if (! (ioe instanceof EOFException)) {
						ret.add(new Status(Status.ERROR, ProfilerPlugin.getUniqueIdentifier(), 
										   Status.ERROR, "Gmon Reader Error", ioe));
					}
					if (gmonFile != null) {
						try {
							gmonFile.close();
						} catch (IOException e) {
							// do we care?
						} 
					}
					gmonFile = null;
				}
			}

			if (gmonFile != null) {
				try {
					gmonFile.close();
				} catch (IOException e) {
					// no-op? we are finished anyway.
				} 
			}
			gmonFile = null;
			// Flushes a batch left by cancellation in the middle of a file.
			if (gmonInput == INPUT_HISTOGRAM) {
				input.addSamples((RawSample[]) data.toArray(new RawSample[data.size()]));
			} else if (gmonInput == INPUT_CALL_ARC) {
				input.addArcs((RawCallArc[]) data.toArray(new RawCallArc[data.size()]));
			}
		}
		finally
		{
			data.clear();			
			monitor.done();
		}
		return ret;
	}
	
	/**
	 * Read histogram data
	 * @param gmonFile
	 * @throws IOException
	 */
	private void hist_read_rec(DataInputStream gmonFile, IProfilerInput input) throws IOException {
		// Tagged histogram record: four ints, a 15-byte dimen field and one abbreviation byte,
		// then hist_size 16-bit counts.
		long low_pc = swapInt(gmonFile.readInt());
		long high_pc = swapInt(gmonFile.readInt());
		long hist_size = swapInt(gmonFile.readInt());
		long hist_rate = swapInt(gmonFile.readInt());
		
		// Unused. Read, but ignored.
		byte[] dimen = new byte[15];
		gmonFile.readFully(dimen);
		byte dimen_abbrev = gmonFile.readByte();
		
		// Integer bytes per bin; a range of 0x1000 to 0x2000 with hist_size 1024 gives 4.
		long hist_scale = (high_pc - low_pc) / hist_size;
		
		fSampleRate = hist_rate;
		
		ArrayList<RawSample> data = new ArrayList<RawSample>(DATA_CHUCK_SIZE);  
		
		// Non-zero counts are passed on in batches of 50 and the remainder is flushed after the
		// loop.
		for (int i = 0; i < hist_size; i++) {
			short sample_count = gmonFile.readShort();

			// filter out zero sample counts
			if (sample_count != 0) {
				data.add(new RawSample(low_pc + (hist_scale * i)
						, (long)swapShort(sample_count)
						, 1));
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
}
