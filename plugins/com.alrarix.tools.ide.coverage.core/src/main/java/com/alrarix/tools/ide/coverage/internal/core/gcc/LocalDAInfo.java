/*
 * Keeps the execution counts of a coverage data file that may begin with a header made of a
 * signature, a zero byte, a path and a terminating zero. The constructor measures that header
 * once. getCounts reads the counts after it and caches them until the file's modification time
 * changes. update rewrites the file with the same header followed by counts encoded through
 * GcovOutput, and merge adds another data file's counts to these before calling update. lastCounts
 * and lastTimeStamp are shared by these paths, so the file's own writes are not read back as
 * changes.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class LocalDAInfo extends DAInfo {
	/**
	 * Byte length of the header before the counts, or 0 when the file is missing or lacks the
	 * signature. It is fixed at construction.
	 */
	public final int HEADER_SIZE;
	private final byte[] signature =
	"QNXdaFile".getBytes(); //$NON-NLS-1$
	/**
	 * Counts from the last read or write, or null until one happens.
	 */
	private BigInteger[] lastCounts;
	private long lastTimeStamp;
	private IPath coveragePath;
	private String headerPath;
	
	public LocalDAInfo(IPath coverageFile, IFileStore daFile) throws CoreException {
		super(daFile);
		if (getFileInfo().exists())
		{
			try {
				HEADER_SIZE = readCoveragePath();
			} catch (IOException e) {
				throw new CoreException(new Status(Status.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1, "DAFile mismatch", e)); //$NON-NLS-1$;
			}
		}
		else
			HEADER_SIZE = 0;
		// This replaces any path read from the header, which then stays only in headerPath;
		// getCounts skips the header only while this field is non-null.
		coveragePath = coverageFile;
	}
	
	/**
     * @return the coveragePath
     */
    public IPath getCoveragePath() {
    	return coveragePath;
    }

    
	private int readCoveragePath() throws IOException, CoreException {
		DataInputStream input = new DataInputStream(getFile().openInputStream(EFS.NONE, null));
		try {
			byte[] sig = new byte[signature.length];
			try {
				input.readFully(sig);
			} catch (EOFException e) {
				// A file shorter than the signature is treated as having no header.
				return 0;
			}
			if (!Arrays.equals(sig, signature))
				return 0;
			// Read the '\0'
			input.read();
			StringBuffer path = new StringBuffer();
			// Path bytes are read up to a zero byte or end of input (read's -1 casts to byte -1),
			// and each byte becomes one char.
			for (byte c = (byte)input.read(); c != -1 && c != 0; c = (byte)input.read()) {
				path.append((char) c);
			}
			coveragePath = new Path(path.toString()).makeAbsolute();
			headerPath = path.toString();
			// The total includes the separator and terminator bytes, so a 3-byte path gives
			// signature.length + 5.
			return signature.length + path.toString().getBytes().length + 2;
		}
		finally {
			try {
				input.close();
			} catch (IOException e) {
				//continue
			}
		}
	}
	
	public boolean update(BigInteger[] counts) throws CoreException {
		boolean bDebug = false;
		if (CoverageCorePlugin.getDefault().isDebugging()) {
			bDebug = true;
		}
		// Counts identical to the cached ones leave the file untouched and return false.
		if (lastCounts != null && isEqualToLast(counts))
			return false;
		// Keeps the caller's array itself, not a copy.
		this.lastCounts = counts;
		setCompilerId("2.95"); //$NON-NLS-1$
		// The capacity fits the length field plus one 8-byte field per count, so 3 counts give 32
		// bytes.
		ByteArrayOutputStream output = new ByteArrayOutputStream((counts.length + 1) * 8);
		GcovOutput gout = new GcovOutput(output);
		try {
			gout.writeNum(counts.length, 8);
			for (int i = 0; i < counts.length; i++) {
				if (gout.writeBigNum(counts[i], 8))
					throw new CoreException(new Status(Status.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1, "Execution count overflow", null)); //$NON-NLS-1$;

				if(bDebug) {
					System.out.print(" " + counts[i].toString()); //$NON-NLS-1$
				}
			}
			gout.flush();
		} catch (IOException e) { }
		
		// Now that we have the proper data, let's write it out.
		byte[] data = output.toByteArray();
		// Bytes left unset stay zero, which supplies the separator after the signature and the
		// terminator after the path. With a 3-byte path, the signature comes first, then one zero,
		// the path, one zero, and then the data.
		byte[] contents = new byte[HEADER_SIZE + data.length];
		if (HEADER_SIZE != 0) {
			byte[] path = headerPath.getBytes();
			System.arraycopy(signature, 0, contents, 0, signature.length);
			System.arraycopy(path, 0, contents,  signature.length + 1, path.length);
		}
        System.arraycopy(data, 0, contents, HEADER_SIZE, data.length);
		OutputStream fileOutput = getFile().openOutputStream(EFS.NONE, null);
		try {
			fileOutput.write(contents);
		} catch (IOException e) {
			throw new CoreException(new Status(Status.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1, "Error writing file", e)); //$NON-NLS-1$;
		}
		finally
		{
			try
            {
	            fileOutput.close();
            } catch (IOException e)
            {
	            // we tried.
            }
		}
		// Recording the time of this write keeps hasChanged from reporting it, so getCounts does
		// not reread the file.
		lastTimeStamp = this.getFile().fetchInfo().getLastModified();
		return true;
	}
	
	@Override
	public int getChksum(String function) throws CoreException {
		return 0;
	}

	@Override
	public BigInteger[] getCounts(String function) throws CoreException {
		// The function name is ignored, and the whole file's counts are returned.
		return getCounts();
	}

	@Override
	public BigInteger[] getCounts() throws CoreException {
	    if (lastCounts == null || hasChanged())
	    {
	    	lastTimeStamp = this.getFileInfo().getLastModified();
	    	// Files with compiler id 3.3 are read by the superclass. Other ids use the
	    	// header-plus-counts layout that update writes.
	    	if ("3.3".equals(getCompilerId())) {
	    		lastCounts = super.getCounts();
	    	}
	    	else try {
				GcovInput ginput = new GcovInput(getFile().openInputStream(EFS.NONE, null));
				try {
		            if (coveragePath != null)
		            {
		            	ginput.skip(HEADER_SIZE);
		            }
		            // The first 8-byte field gives how many counts follow.
		            BigInteger[] countsArray = new BigInteger[ginput.readNum(8)];
		            for (int i = 0; i < countsArray.length; i++) {
		            	countsArray[i] = ginput.readBigNum(8);
		            }
		            lastCounts = countsArray;	             
	            } catch (IOException e) {
	            	// A read failure yields an empty array rather than an exception.
	            	lastCounts = new BigInteger[0];
	            }
	            finally
	            {
		            try
                    {
	                    ginput.close();
                    } catch (IOException e)
                    {
           				//continue
                    }
	            }
            } catch (CoreException e1) {
            	// Failure to open the file also yields an empty array.
            	lastCounts = new BigInteger[0];
            }
	    }
	    // Returns a copy so callers can change the array without touching the cache. merge relies
	    // on this: its sums stay out of lastCounts, so update sees them as different and writes
	    // them.
	    return lastCounts.clone();
	}

	public boolean hasChanged() {
		if (lastTimeStamp != getFileInfo().getLastModified())
			return true;
		return false;
	}

	private boolean isEqualToLast(BigInteger[] counts) {
		if(lastCounts == null)
			return false;
		boolean equal = true;
		BigInteger[] countsArray = lastCounts;
		int length = countsArray.length;
		// Arrays of different length never count as equal.
		if (counts.length != length)
			return false;
		for (int i = 0; i < length; i++) {
			int comp = countsArray[i].compareTo(counts[i]);
			if (comp != 0) {
				equal = false;
				break;
			}
		}
		return equal;
	}

	public void merge(IFileStore daFileStore) throws CoreException {
		DAInfo gccInfo = new DAInfo(daFileStore);
		BigInteger[] srcCounts = gccInfo.getCounts();
		BigInteger[] destCounts = getCounts();
		// When there are no counts of its own, the source counts are written unchanged.
		if(destCounts.length != 0) {
			if(destCounts.length != srcCounts.length){
				//garbage in? garbage out
				throw new CoreException(new Status(Status.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1,
						"Sessions do have matching data file format: " + daFileStore, null)); //$NON-NLS-1$;
			}
			for (int k = 0; k < srcCounts.length; k++) {
				// The arrays are summed element by element, so destination {2, 0} plus source {1,
				// 3} gives {3, 3}.
				destCounts[k] = destCounts[k].add(srcCounts[k]);
			}
			update(destCounts);
		}
		else {
			update(srcCounts);
		}
	}

}
