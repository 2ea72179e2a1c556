/*
 * Reads one or more gmon files in turn and feeds their histogram samples and call arcs to an
 * IProfilerInput, calling update after each step and finished at the end. run is a state machine
 * over fGmonInput. INPUT_SETUP opens the next file and parses its header; after that, a BSD file
 * follows its fixed layout (histogram bins, then call arcs until end of file), while a file that
 * starts with the gmon cookie follows the tag byte before each record. Records are batched in one
 * list and flushed on a change of state or every 100 records. An IOException ends the current file
 * and moves on to the next.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.ProfilerPlugin;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Parses the GMON file.
 * 
 * Supports BSD style headers and GMON V1.
 */
public class GmonParser implements Runnable {

	/**
	 * When true, swapInt and swapShort reverse the byte order, because RandomAccessFile reads
	 * words big-endian.
	 */
	private boolean bIsLittleIndian;

	private IProfilerInput fInput;

	/**
	 * Current state of run: INPUT_SETUP, INPUT_FINISHED, or a record tag read from the file.
	 */
	private int fGmonInput;
	private String[] fGmonFiles;

	/**
	 * GMON v1 header.
	 */
	@SuppressWarnings("unused")
	private class GmonHeader {
		public byte cookie[] = new byte[4];
		public int version;

		public final int VERSION_SIZE = 4; // Integer	
		public byte spare[] = new byte[12];

		private static final int GMONVERSION = 1;

		/**
		 * Reads 20 bytes from offset 0: a 4-byte cookie, a version word and 12 spare bytes. A
		 * shorter file fails with GmonException.
		 */
		public GmonHeader(RandomAccessFile gmonFile) throws IOException {
			if (gmonFile.length() < getLength()) {
				throw new GmonException("Bad or Unsupported gmon format.");
			}
			gmonFile.seek(0);
			gmonFile.read(cookie);
			version = gmonFile.readInt();
			gmonFile.read(spare);
		}

		public int getLength() {
			return cookie.length + VERSION_SIZE + spare.length;
		}
	}

	private class GmonHeaderBSD {
		public long low_pc;
		public long high_pc;
		public int ncnt;
		public int version;
		public int profrate;

		@SuppressWarnings("unused")
		private byte spare[] = new byte[12];

		public static final int GMONVERSION = 0x00051879;

		/**
		 * Reads the 32-byte BSD header from offset 0 as five raw words plus 12 spare bytes; the
		 * caller applies swapInt later.
		 */
		public GmonHeaderBSD(RandomAccessFile gmonFile) throws IOException {
			if (gmonFile.length() < getLength()) {
				throw new GmonException("Bad or Unsupported gmon format.");
			}
			gmonFile.seek(0);
			low_pc = gmonFile.readInt();
			high_pc = gmonFile.readInt();
			ncnt = gmonFile.readInt();
			version = gmonFile.readInt();
			profrate = gmonFile.readInt();
			gmonFile.read(spare);
		}

		public int getLength() {
			return 5 * 4 + spare.length;
		}

	}

	/**
	 * readByte returns values from -128 to 127, so a tag read from a file can never equal 255 or
	 * 256, which keeps these two states apart from file tags.
	 */
	private static final int INPUT_SETUP = 256;
	private static final int INPUT_FINISHED = 255;

	private static final int INPUT_HISTOGRAM = 0;
	private static final int INPUT_CALL_ARC = 1;
	@SuppressWarnings("unused")
	private static final int INPUT_BB_COUNT = 2;

	/**
	 * Tries the v1 header first and, if the cookie is not gmon, re-reads the start of the file as
	 * a BSD header. It returns null for v1, and run then reads tags from offset 20. Otherwise it
	 * returns the BSD header with the file positioned at offset 32.
	 */
	private GmonHeaderBSD parser_init(RandomAccessFile gmonFile) throws IOException {

		GmonHeaderBSD rhdr = null;
		GmonHeader ghdr = new GmonHeader(gmonFile);
		if (ghdr.cookie[0] == 'g' && ghdr.cookie[1] == 'm' && ghdr.cookie[2] == 'o' && ghdr.cookie[3] == 'n') {
			if (swapInt(ghdr.version) > 1) {
				throw new GmonException("Bad or unsupported gmon format.");
			}
		} else {
			ghdr = null;
			rhdr = new GmonHeaderBSD(gmonFile);
			if (swapInt(rhdr.version) != GmonHeaderBSD.GMONVERSION) {
				throw new GmonException("Bad or Unsupported gmon format.");
			}
		}
		fGmonInput = INPUT_SETUP;
		return rhdr;
	}

	public GmonParser(String[] files, boolean isLittleEndian, IProfilerInput input) throws IOException {

		if (input == null)
			throw new IOException("No Input");

		fInput = input;
		bIsLittleIndian = isLittleEndian;
		fGmonFiles = files;

		fGmonInput = INPUT_SETUP;
	}

	/**
	 * When little-endian, reverses the low four bytes; for example, 0x12345678 becomes 0x78563412.
	 */
	protected long swapInt(long val) {
		if (bIsLittleIndian) {
			short[] tmp = new short[4];
			tmp[0] = (short) (val & 0xff);
			tmp[1] = (short) ((val >> 8) & 0xff);
			tmp[2] = (short) ((val >> 16) & 0xff);
			tmp[3] = (short) ((val >> 24) & 0xff);
			return (tmp[0] << 24) + (tmp[1] << 16) + (tmp[2] << 8) + tmp[3];
		}
		return val;
	}

	/**
	 * When little-endian, 0x1234 becomes 0x3412; otherwise the value is masked to the unsigned
	 * range 0..65535.
	 */
	protected int swapShort(short val) {
		if (bIsLittleIndian) {
			short[] tmp = new short[2];
			tmp[0] = (short) (val & 0xff);
			tmp[1] = (short) ((val >> 8) & 0xff);
			return (tmp[0] << 8) + tmp[1];
		}
		return val & 0xffff;
	}

	public void run() {

		int i = 0;
		int hist_num_bins = 0;
		int hist_scale = 0;
		int fileCnt = 0;
		long low_pc = 0;
		ArrayList data = new ArrayList();

		RandomAccessFile gmonFile = null;
		GmonHeaderBSD rhdr = null;

		while (!Thread.interrupted() && fGmonInput != INPUT_FINISHED) {

			try {
				switch (fGmonInput) {
				case INPUT_SETUP:
					if (fileCnt >= fGmonFiles.length) {
						// No additional gmon file
						fGmonInput = INPUT_FINISHED;
						break;
					}
					// fileCnt is advanced before the file is opened, so a file that fails to open
					// or parse is skipped at the next INPUT_SETUP.
					gmonFile = new RandomAccessFile(fGmonFiles[fileCnt++], "r");
					// Might throw an exception on format error!
					rhdr = parser_init(gmonFile);

					if (rhdr != null) {
						// Setup
						low_pc = swapInt(rhdr.low_pc);
						long high_pc = swapInt(rhdr.high_pc);
						// Each bin is a 2-byte count after the 32-byte header. For example, ncnt
						// 232 leaves 200 bytes, which is 100 bins, and low 0x1000 with high 0x1400
						// gives a scale of 1024 / 100 = 10.
						long samp_bytes = swapInt(rhdr.ncnt) - rhdr.getLength();
						hist_num_bins = (int) (samp_bytes / 2);
						hist_scale = hist_num_bins == 0 ? 0 : (int) ((high_pc - low_pc) / hist_num_bins);
						i = 0;
						fGmonInput = hist_num_bins == 0 ? INPUT_CALL_ARC : INPUT_HISTOGRAM;
						fInput.addProfilerParams("sample_rate", Integer.toString((int) swapInt(rhdr.profrate))); //$NON-NLS-1$
					} else {
						// For v1 files, the next byte is the tag that selects the record type.
						fGmonInput = gmonFile.readByte();
					}
					break;
				case INPUT_HISTOGRAM:
					if (rhdr != null) {
						// Old style
						short sample_count = gmonFile.readShort();
						if (sample_count != 0) {
							data.add(new SampleRec(low_pc + hist_scale * i, swapShort(sample_count), 0));
						}
						i++;
						// Flushes full batches of 100 and the last partial batch, so the input
						// sees progress while the file is being read.
						if (i == hist_num_bins || data.size() == 100) {
							fInput.addSamples((SampleRec[]) data.toArray(new SampleRec[0]));
							data.clear();
						}
						if (i == hist_num_bins) {
							fGmonInput = INPUT_CALL_ARC;
						}
					} else {
						// A v1 histogram record is read whole, and the following tag is read
						// before the batch is flushed.
						hist_read_rec(gmonFile, data);
						fGmonInput = gmonFile.readByte();
						fInput.addSamples((SampleRec[]) data.toArray(new SampleRec[0]));
						data.clear();
					}
					break;
				case INPUT_CALL_ARC:
					// Each arc is three 4-byte words passed through swapInt. BSD files have no
					// tags, so arcs are read until end of file.
					data.add(new ArcRec(swapInt(gmonFile.readInt()), swapInt(gmonFile.readInt()), (int) swapInt(gmonFile
							.readInt()), 0));
					if (rhdr == null)
						fGmonInput = gmonFile.readByte();
					// Flushes when the next tag is a different record type or when 100 arcs are
					// pending.
					if (fGmonInput != INPUT_CALL_ARC || data.size() >= 100) {
						fInput.addArcs((ArcRec[]) data.toArray(new ArcRec[0]));
						data.clear();
					}
					break;
				case INPUT_BB_COUNT:
					// Basic-block records are read only to step past them to the next tag.
					bb_read_rec(gmonFile, data);
					fGmonInput = gmonFile.readByte();
					break;
				default:
					// Any other tag is an error; the catch below logs it and moves on to the next
					// file.
					throw new IOException("Bad or Unsupported gmon format.");
				}
				// update may throw InterruptedException, which stops parsing and keeps the data
				// delivered so far.
				fInput.update();
			} catch (InterruptedException e) {
				break;
			} catch (IOException ioe) {
				// Records batched before the failure are still delivered; for BSD files, an
				// EOFException during arcs is the normal end of each file.
				if (fGmonInput == INPUT_HISTOGRAM) {
					fInput.addSamples((SampleRec[]) data.toArray(new SampleRec[0]));
				} else if (fGmonInput == INPUT_CALL_ARC) {
					fInput.addArcs((ArcRec[]) data.toArray(new ArcRec[0]));
				}
				data.clear();
				try {
					fInput.update();
				} catch (InterruptedException e1) {
					break;
				}
				fGmonInput = INPUT_SETUP;
				// End of file is expected and is not logged; other errors are logged, and parsing
				// continues with the next file.
				if (!(ioe instanceof EOFException)) {
					ProfilerPlugin.getDefault().getLog().log(
							new Status(IStatus.ERROR, ProfilerPlugin.getUniqueIdentifier(), IStatus.ERROR, ioe
									.getMessage(), ioe));
				}
				if (gmonFile != null) {
					try {
						gmonFile.close();
					} catch (IOException e1) {
						// Falling out
					}
				}
				gmonFile = null;
			}
		}

		// Finished!!
		if (gmonFile != null) {
			try {
				gmonFile.close();
			} catch (IOException e1) {
				// Falling out
			}
		}
		gmonFile = null;

		// After an interrupt, flushes any batch still pending for the active state before
		// signalling completion.
		if (fGmonInput == INPUT_HISTOGRAM) {
			fInput.addSamples((SampleRec[]) data.toArray(new SampleRec[0]));
		} else if (fGmonInput == INPUT_CALL_ARC) {
			fInput.addArcs((ArcRec[]) data.toArray(new ArcRec[0]));
		}

		data.clear();
		fInput.finished();
	}

	private void hist_read_rec(RandomAccessFile gmonFile, ArrayList data) throws IOException {

		// Record layout: low pc, high pc, bin count and rate as words, then a 15-byte dimension
		// name, one abbreviation byte, and one 2-byte count per bin. For example, low 0x1000, high
		// 0x2000 and 256 bins give a scale of 16, so bin 3 maps to 0x1030.
		long low_pc = swapInt(gmonFile.readInt());
		long high_pc = swapInt(gmonFile.readInt());
		int hist_size = (int) swapInt(gmonFile.readInt());
		int hist_rate = (int) swapInt(gmonFile.readInt());

		@SuppressWarnings("unused")
		byte[] dimen = new byte[15];
		gmonFile.read(dimen);
		@SuppressWarnings("unused")
		byte dimen_abbrev = gmonFile.readByte();

		int hist_scale = (int) ((high_pc - low_pc) / hist_size);

		fInput.addProfilerParams("sample_rate", Integer.toString(hist_rate)); //$NON-NLS-1$

		for (int i = 0; i < hist_size; i++) {
			short sample_count = gmonFile.readShort();
			if (sample_count != 0) {
				data.add(new SampleRec(low_pc + hist_scale * i, swapShort(sample_count), 0));
			}
		}

	}

	@SuppressWarnings("unused")
	private void bb_read_rec(RandomAccessFile gmonFile, ArrayList data) throws IOException {
		// Only the low 16 bits of the count are kept; each entry that follows is an address and a
		// call count, which are read and dropped.
		long count = swapInt(gmonFile.readInt()) & 0xffff;
		for (int i = 0; i < count; i++) {
			long addr = swapInt(gmonFile.readInt());
			long ncalls = swapInt(gmonFile.readInt());
		}
	}
}
