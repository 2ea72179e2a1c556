/*
 * Loads comma-separated address records into blocks sorted by start address and answers which
 * record covers a given address. loadFile turns each well-formed line into its own one-entry
 * MapFileBlock, logs and skips bad content, and fails when no line was usable. getAddressEntry
 * binary-searches the sorted blocks for a starting point, scans forward for a block whose range
 * holds the address, and then picks an entry in that block. The constructor reads the whole file,
 * so an instance is fully loaded once it exists.
 */
package com.alrarix.tools.ide.addresstranslator.core.translators;

import com.alrarix.tools.ide.addresstranslator.AddressTranslatorPlugin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CSVFileReader {
	/**
	 * These are the field positions of a record; ITEM_COUNT is the number of fields a line must
	 * have to be read.
	 */
	static final int ADDR_START = 0;
	static final int ADDR_LEN = 1;
	static final int OBJECT_NAME = 2;
	static final int FUNCTION_NAME = 3;
	static final int FUNCTION_SIGNATURE = 4;
	static final int SOURCE_NAME = 5;
	static final int SOURCE_LINE_START = 6;
	static final int SOURCE_LINE_END = 7;
	static final int ITEM_COUNT = 8;
		
	static final String SEPARATOR = ",";
	
	String fFilename;
	ArrayList fMapFileBlocks;
	MapFileBlockComparator fMapFileBlockComparator;
	
    public static class MapFileAddressEntry {
        long address;
        String function;
        int lineNumber;
        String srcfile;
        public MapFileAddressEntry(long addr, String func, int lineNumber, String srcfile) {
            address = addr;
            function = func;
            this.lineNumber = lineNumber;
            this.srcfile = srcfile;
        }
        public String getFunction() {
        	return function;
        }
        public int getLineNumber() {
        	return lineNumber;
        }
        public String getSourceFile() {
        	return srcfile;
        }
    }
	/**
	 * Either side may be a block or a plain Number, so Collections.binarySearch can compare a raw
	 * address value directly with the list's blocks; any other type compares as less.
	 */
	protected static class MapFileBlockComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			long a1, a2;
			if (o1 instanceof MapFileBlock)
				a1 = ((MapFileBlock) o1).loadAddress;
			else if (o1 instanceof Number)
				a1 = ((Number) o1).longValue();
			else
				return -1;
			if (o2 instanceof MapFileBlock)
				a2 = ((MapFileBlock) o2).loadAddress;
			else if (o2 instanceof Number)
				a2 = ((Number) o2).longValue();
			else
				return -1;
			// The long difference is reduced to its sign instead of being cast to int, which could
			// flip the sign for gaps beyond the int range.
			long ret = a1 - a2;
			return (ret == 0) ? 0 : ((ret < 0) ? -1 : 1);
		}
	}

	protected static class MapFileAddressEntryComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			long a1, a2;
			if (o1 instanceof MapFileAddressEntry)
				a1 = ((MapFileAddressEntry) o1).address;
			else if (o1 instanceof Number)
				a1 = ((Number) o1).longValue();
			else
				return -1;
			if (o2 instanceof MapFileAddressEntry)
				a2 = ((MapFileAddressEntry) o2).address;
			else if (o2 instanceof Number)
				a2 = ((Number) o2).longValue();
			else
				return -1;
			long ret = a1 - a2;
			return (ret == 0) ? 0 : ((ret < 0) ? -1 : 1);
		}
	}

	protected static class MapFileBlock {
		static MapFileAddressEntryComparator entryComparator = new MapFileAddressEntryComparator();
		long loadAddress;
		int loadSize;
		ArrayList entries;

		public MapFileBlock(long address, long size, String library,
				String objectFile) {
			// Masking keeps the low 32 bits as an unsigned value, so a sign-extended -1 becomes
			// 0xFFFFFFFF.
			loadAddress = address & 0xFFFFFFFFL;
			loadSize = (int)(size & 0xFFFFFFFFL);
			entries = new ArrayList();
		}

		public void addFunction(long address, String function, int lineNumber, String sourceFile) {
			address = address & 0xFFFFFFFFL;
			entries.add(new MapFileAddressEntry(address, function, lineNumber, sourceFile));
		}

		public void finalizeBlock() {
			entries.trimToSize();
			// The binary search in getAddressEntry relies on this address order.
			Collections.sort(entries, entryComparator);
		}

		public boolean contains(IAddress address) {
			long addressValue;
			addressValue = ((Number) address.getValue()).longValue();
			// The end bound is exclusive: a block at 0x100 of size 0x10 does not contain 0x110.
			if (addressValue < loadAddress || addressValue >= loadAddress + loadSize)
				return false;
			return true;
		}

		public MapFileAddressEntry getAddressEntry(IAddress address) {
			int index;
			index = Collections.binarySearch(entries, address.getValue(),
					entryComparator);
			// A miss uses the insertion point, the first entry above the address, or the last
			// entry when that lies past the end. With the one-entry blocks from loadFile, entries
			// [0x100] and address 0x105 give -2, then 1, then 0.
			if (index < 0)
				index = -1 * index - 1;
			if (index >= entries.size())
				--index;
			return (MapFileAddressEntry) entries.get(index);
		}
	}

	public CSVFileReader(String filename) throws Exception {
		fFilename = filename;
		fMapFileBlocks = new ArrayList();
		fMapFileBlockComparator = new MapFileBlockComparator();
		loadFile();
	}

	public String getFilename() {
		return fFilename;
	}

	protected void loadFile() throws Exception {
		FileReader fileReader = new FileReader(fFilename);
		BufferedReader bufReader = new BufferedReader(fileReader);
		String line;
		MapFileBlock mapBlock;
		try {
			mapBlock = null;
			while ((line = bufReader.readLine()) != null) {
				StringTokenizer tokenizer = new StringTokenizer(line, SEPARATOR);
				int tokenCount = tokenizer.countTokens();
				// StringTokenizer drops empty fields, so a line with an empty column has fewer
				// than ITEM_COUNT tokens and is skipped without a log entry.
				if (tokenCount != ITEM_COUNT)
					continue;
				try {
					// Long.decode accepts decimal, 0x-prefixed hex and leading-zero octal; a
					// NumberFormatException reaches the catch below and only that line is skipped.
					long address = Long.decode(tokenizer.nextToken()).longValue();
					long length = Long.decode(tokenizer.nextToken()).longValue();
					String object = tokenizer.nextToken();
					String function = tokenizer.nextToken();
					tokenizer.nextToken(); // function signature, unused
					String srcFile = tokenizer.nextToken();
					// Only the start-line column is read; the last column is never consumed.
					String lineNumber = tokenizer.nextToken();
					mapBlock = new MapFileBlock(address,length,object,null);
					mapBlock.addFunction(address,function,Integer.decode(lineNumber).intValue(),srcFile);
					mapBlock.finalizeBlock();
					fMapFileBlocks.add(mapBlock);
				} catch (Exception ex) {
					AddressTranslatorPlugin.log(new Status(
							IStatus.WARNING,
							"com.alrarix.tools.ide.addresstranslator",
							"Reading CSV file " + fFilename
									+ " and found bad content at line "
									+ line));
					continue;
				}
			} // while
			if (mapBlock != null)
				mapBlock.finalizeBlock();
		} finally {
			bufReader.close();
			fileReader.close();
		}
		if (fMapFileBlocks.size() == 0)
			throw new Exception("Map file contains no function mappings");
		// Collections.sort is stable, so blocks with equal start addresses keep their file order
		// for the binary search below.
		Collections.sort(fMapFileBlocks, fMapFileBlockComparator);
	}

	public MapFileAddressEntry getAddressEntry(IAddress address) {
		int i;
		MapFileBlock mapBlock;
		mapBlock = null;
		i = Collections.binarySearch(fMapFileBlocks, address.getValue(),fMapFileBlockComparator);
		// A miss returns minus the insertion point minus one, so this selects the last block
		// starting below the address; with blocks at 0x100 and 0x200, address 0x150 gives -2 and
		// then 0.
		if (i < 0)
			i = -1 * i - 2;
		// address below the first block: start the scan at the first block
		if (i < 0)
			i = 0;
		// Blocks from i onward are tested in order, and the first containing the address is used;
		// if none contains it, null is returned.
		for (; i < fMapFileBlocks.size(); i++) {
			MapFileBlock mapFileBlock = (MapFileBlock) fMapFileBlocks.get(i);
			if (mapFileBlock.contains(address)) {
				mapBlock = mapFileBlock;
				break;
			}
			mapBlock = null;
		}
		if (mapBlock == null)
			return null;
		return mapBlock.getAddressEntry(address);
	}
}
