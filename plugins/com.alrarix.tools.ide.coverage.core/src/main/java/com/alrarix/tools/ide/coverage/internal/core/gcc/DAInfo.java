/*
 * Reads a coverage count file in one of two layouts, chosen from its first four bytes, and hands
 * out per-function counter arrays and checksums. The constructor detects the layout once if the
 * file exists. The first call to any counts or checksum getter then parses the whole file into
 * maps that later calls reuse. A "3.3" file yields one entry per function, each with a checksum,
 * while a "2.95" file yields one flat counter array stored under the null key.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DAInfo
{	
	/**
	 * Byte width of the leading field in a 2.95 file that gives how many counters follow.
	 */
	protected static final int DA_COUNT_SIZE = 8;
	
	public static final String FILE_EXT = "da";

	/**
	 * Maps function name to its BigInteger[] counters in file order. It stays null until readFile
	 * runs, which is how the getters know to parse on first use.
	 */
	private Map counts;
	private final IFileStore daFile;
	/**
	 * Stays null when the file was missing at construction or detection failed, and readFile then
	 * adds no entries.
	 */
	private String fCompilerId;
	/**
	 * Maps function name to an Integer checksum. It is only created for 3.3 files, so getChksum
	 * returns 0 for every name in other layouts.
	 */
	private HashMap chksums;	
	
	public DAInfo(IFileStore file) throws CoreException
	{
		this.daFile = file;
		if (getFileInfo().exists())
			fCompilerId = detectCompilerType(daFile);
	}

	
	public IFileStore getFile()
	{
		return daFile;
	}
	
	public IFileInfo getFileInfo()
	{
		return daFile.fetchInfo();
	}
	public String getCompilerId()
	{
		return fCompilerId;
	}
	
	protected void setCompilerId(String compilerId)
	{
		fCompilerId = compilerId;
	}


	public int getChksum(String funcName) throws CoreException
	{		
		if (counts == null)
			readFile();
		
		if (chksums == null)
			return 0;
		
		Number number = (Number)chksums.get(funcName);
		return (number != null)?number.intValue():0;
	}
	
	public BigInteger[] getCounts(String funcName) throws CoreException
	{		
		if (counts == null)
			readFile();
		// Returns null for an unknown name. For a 2.95 file, pass null to get the single array of
		// totals.
		return (BigInteger[]) counts.get(funcName);
	}
	
	private void readFile() throws CoreException
	{
		counts = new LinkedHashMap();		
		GcovInput ginput = null;
		try
		{
			if ("3.3".equals(fCompilerId)) //$NON-NLS-1$
			{
				chksums = new HashMap();
				ginput = new GcovInput_3_3(daFile.openInputStream(EFS.NONE, null));
				
				// Skips the four magic bytes that detectCompilerType already inspected.
				ginput.skip(4);
				
				// Header: a function count, then a byte length of extra header data that is
				// skipped unread.
				int nFunctions = ginput.readNum(4);
				int extra = ginput.readNum(4);
				ginput.skip(extra);
				// Each entry is a name, a 4-byte checksum, a 4-byte counter count n, then n 8-byte
				// counters; for example, n=2 consumes 16 bytes of counters.
				for (int i = 0; i < nFunctions; i++)
				{
					String functionName = ginput.readString();
					int chkSum = ginput.readNum(4);
					BigInteger[] funcCounts = new BigInteger[ginput.readNum(4)];
					for (int j = 0; j < funcCounts.length; j++)
						funcCounts[j] = ginput.readBigNum(8);
					counts.put(functionName, funcCounts);
					chksums.put(functionName, new Integer(chkSum));
				}
			}
			
			if ("2.95".equals(fCompilerId))//$NON-NLS-1$
			{
				ginput = new GcovInput(daFile.openInputStream(EFS.NONE, null));
				int num =ginput.readNum(DA_COUNT_SIZE);
				BigInteger[] totalCounts = new BigInteger[num];
				for (int j = 0; j < totalCounts.length; j++)
					totalCounts[j] = ginput.readBigNum(8);
				// The null key marks counts that belong to no named function.
				counts.put(null, totalCounts);
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1, 
					"Error read " + getFile().toString() +" file (" + e.getLocalizedMessage() + ")", e)); //$NON-NLS-1$
		} finally {
			// Close failures are ignored so they do not replace the read error that may already be
			// propagating.
			try {
				if (ginput != null)
					ginput.close();
			} catch (IOException e) {}		
		}
	}
	
	public static boolean isDAFile(IPath path)
    {
        String ext = path.getFileExtension();
        return (ext != null)?ext.equals(FILE_EXT):false;
    }
    
    public IPath getDAInfoPath()
    {
        return URIUtil.toPath(daFile.toURI());
    }

	/**
	 * Concatenates every function's counters in insertion order, which the LinkedHashMap keeps;
	 * for example, arrays {1,2} and {3} give {1,2,3}.
	 */
	public BigInteger[] getCounts() throws CoreException
	{		
		if (counts == null)
			readFile();
		
		List lCounts = new ArrayList();
		for (Iterator i = counts.keySet().iterator(); i.hasNext();)
		{
			BigInteger[] fCounts = (BigInteger[]) counts.get(i.next());
			lCounts.addAll(Arrays.asList(fCounts));
		}
	    return (BigInteger[])lCounts.toArray(new BigInteger[lCounts.size()]);		
	}


	
	protected String detectCompilerType(IFileStore file) throws CoreException
	{
		InputStream input = file.openInputStream(EFS.NONE, null);
		try {
			// the magic number identifies a 3.3 data file
			byte[] magic = new byte[4];
			// A file shorter than four bytes gives no compiler id.
			if (magic.length != input.read(magic))
				return null;
			if (GcovInput.convertToNumber(magic) == -123)
				return "3.3"; //$NON-NLS-1$
			// Any four-byte value other than the 3.3 marker is taken as the older layout.
			return "2.95"; //$NON-NLS-1$

		} catch (IOException e) {
		} finally {
			try {
				input.close();
			} catch (IOException e) {}		
		}
		// Reached only when an IOException was swallowed, so detection failure yields null.
		return null;
	}

	
}
