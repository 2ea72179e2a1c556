/*
 * Parses the .text sections of a linker map file into address blocks and maps an address to the
 * function listed at or below it. loadMAPFile runs a line-by-line state machine: a .text header
 * opens a block, and indented address-and-name lines add entries to it. The first line of any
 * other kind closes the open block. Blocks stay in file order, and getAddressEntry uses the first
 * block whose range holds the address. The constructor reads the whole file and throws when no
 * .text header was recognised.
 */
package com.alrarix.tools.ide.addresstranslator.core.translators;

import com.alrarix.tools.ide.addresstranslator.AddressTranslatorPlugin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MAPFileReader {
	String fFilename;
	ArrayList fMapFileBlocks;

    public static class MapFileAddressEntry {
        long address;
        String function;
        public MapFileAddressEntry(long addr, String func) {
            address = addr;
            function = func;
        }
        public String getFunction() {
        	return function;
        }
    }
	/**
	 * Either side may be an entry or a plain Number, which lets binarySearch compare a raw address
	 * value against entries; other types compare as less.
	 */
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
			return (ret > 0) ? 1 : (ret < 0) ? -1 : 0;
		}
	}

	protected static class MapFileBlock {
		static MapFileAddressEntryComparator entryComparator = new MapFileAddressEntryComparator();
		long loadAddress;
		int loadSize;
		ArrayList entries;

		public MapFileBlock(long address, long size, String library,
				String objectFile) {
			// Unsigned 32-bit. For the sample header, the block spans 0x8001fff0 up to, but
			// not including, 0x8002025c.
			loadAddress = address & 0xFFFFFFFFL;
			loadSize = (int)(size & 0xFFFFFFFFL);
			entries = new ArrayList();
		}

		public void addFunction(long address, String function) {
			address = address & 0xFFFFFFFFL;
			entries.add(new MapFileAddressEntry(address, function));
		}

		/**
		 * Entries must be in address order before getAddressEntry's binary search runs;
		 * loadMAPFile calls this whenever a block closes.
		 */
		public void finalizeBlock() {
			entries.trimToSize();
			Collections.sort(entries, entryComparator);
		}

		public boolean contains(IAddress address) {
			long addressValue;
			addressValue = ((Number) address.getValue()).longValue();
			// The end is exclusive, so a block at 0x8001fff0 of size 0x26c holds addresses up to
			// 0x8002025b.
			if (addressValue < loadAddress || addressValue >= loadAddress + loadSize)
				return false;
			return true;
		}

		public MapFileAddressEntry getAddressEntry(IAddress address) {
			int index;
			index = Collections.binarySearch(entries, address.getValue(),
					entryComparator);
			// a miss takes the function starting below the address
			if (index < 0)
				index = -1 * index - 2;
			if (index >= entries.size())
				--index;
			// a section without any listed functions
			if (index < 0)
				return null;
			return (MapFileAddressEntry) entries.get(index);
		}
	}

	public MAPFileReader(String filename) throws Exception {
		fFilename = filename;
		fMapFileBlocks = new ArrayList();
		loadMAPFile();
	}

	public String getFilename() {
		return fFilename;
	}

	protected void loadMAPFile() throws Exception {
		// .text 0x8001fff0 0x26c
		// libc.a libc.C.260 (__unaddr2ascii.o)
		// 0x8001fff0 __unaddr2ascii
		// 0x80020010 __addr2ascii
		// 0x80020444 strlen
		// 0x80020560 strncpy
		final Pattern textSection = Pattern.compile("^\\p{Space}*\\.text\\p{Space}+.*");
		// textSection only tells whether a line is a .text header. The two patterns that follow
		// extract address, size, and either a library with an object in parentheses or a single
		// object name.
		final Pattern textSectionLibPattern = Pattern.compile("^\\p{Space}*\\.text\\p{Space}+(0x\\p{XDigit}+)\\p{Space}+(0x\\p{XDigit}+)\\p{Space}+(.+)\\((.+)\\)$");
		final Pattern textSectionObjectPattern = Pattern.compile("^\\p{Space}*\\.text\\p{Space}+(0x\\p{XDigit}+)\\p{Space}+(0x\\p{XDigit}+)(\\p{Space}+)(.+)$");
		final Pattern textItemPattern = Pattern.compile("^\\p{Space}+(0x\\p{XDigit}+)\\p{Space}+(.+)$");
		FileReader fileReader = new FileReader(fFilename);
		BufferedReader bufReader = new BufferedReader(fileReader);
		String line;
		MapFileBlock mapBlock;
		Matcher matcher;
		try {
			mapBlock = null;
			while ((line = bufReader.readLine()) != null) {
				// While a block is open, matching item lines are added to it. The first
				// non-matching line closes the block and falls through, so that line can itself
				// open the next section.
				if (mapBlock != null) {
					matcher = textItemPattern.matcher(line);
					if (matcher.matches()) {
						long address = Long.decode(matcher.group(1)).longValue();
						String function = new String(matcher.group(2));
						mapBlock.addFunction(address, function);
						continue;
					}
					mapBlock.finalizeBlock();
					mapBlock = null;
				}
				matcher = textSection.matcher(line);
				if (matcher.matches()) {
					matcher = textSectionLibPattern.matcher(line);
					if (matcher.matches()) {
						long address = Long.decode(matcher.group(1)).longValue();
						long length = Long.decode(matcher.group(2)).longValue();
						String library = matcher.group(3);
						String object = matcher.group(4);
						mapBlock = new MapFileBlock(address, length, library, object);
						fMapFileBlocks.add(mapBlock);
						continue;
					}
					if ((matcher = textSectionObjectPattern.matcher(line)) != null) {
						if (matcher.matches()) {
							long address = Long.decode(matcher.group(1)).longValue();
							long length = Long.decode(matcher.group(2)).longValue();
							String library = null;
							String object = matcher.group(4);
							mapBlock = new MapFileBlock(address, length, library, object);
							fMapFileBlocks.add(mapBlock);
							continue;
						} 
					}
					// A .text line that fits neither header form opens no block and is only
					// logged, so item lines after it are ignored until the next recognised header.
					AddressTranslatorPlugin.log(new Status(
							IStatus.WARNING,
							"com.alrarix.tools.ide.addresstranslator",
							"Reading MAP file " + fFilename
									+ " and potentially missed sectoin at line "
									+ line));
				}
			} // while
			if (mapBlock != null)
				mapBlock.finalizeBlock();
		} finally {
			bufReader.close();
			fileReader.close();
		}
		// Sections without entries still count, so only a file with no recognised .text header is
		// rejected.
		if (fMapFileBlocks.size() == 0)
			throw new Exception("Map file contains no function mappings");
	}

	public MapFileAddressEntry getAddressEntry(IAddress address) {
		int i;
		MapFileBlock mapBlock;
		mapBlock = null;
		// Blocks are searched linearly in file order, so the first listed block wins where ranges
		// overlap; an address outside every block yields null.
		for (i = 0; i < fMapFileBlocks.size(); i++) {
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
