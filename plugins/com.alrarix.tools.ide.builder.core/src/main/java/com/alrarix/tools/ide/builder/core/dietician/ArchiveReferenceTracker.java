/*
 * Works out which members of a static archive are needed to resolve a set of symbols, following
 * each member's own undefined and common symbols transitively. Each archive header gets an
 * ObjectEntry that reads and caches that member's ELF symbol lists on first use. trackSymbol finds
 * the first member defining a symbol as a local function, else as a local object, else as a
 * common, records the symbol and the member, then tracks that member's undefined and common
 * symbols in turn. The three vectors are the shared state, and the getters return sorted copies of
 * them.
 */
package com.alrarix.tools.ide.builder.core.dietician;

import java.io.IOException;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.eclipse.cdt.utils.AR;
import org.eclipse.cdt.utils.AR.ARHeader;
import org.eclipse.cdt.utils.elf.Elf.Symbol;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.cdt.utils.elf.SymbolSortCompare;

// this tracker is to track the actual minimum number of archive
// objects required to resolve a set of symbols
public class ArchiveReferenceTracker {

	private AR ar;
	private ObjectEntry[] entries;
	/**
	 * functions and objects hold resolved symbol names and objfiles the names of pulled-in
	 * members; none gets duplicates, because every add is preceded by the matching tracking check.
	 */
	private Vector functions = new Vector(128);
	private Vector objects = new Vector(128);
	private Vector objfiles = new Vector(128);
	
	/**
	 * Wraps one archive member; each symbol category is read lazily from the member's ELF data at
	 * its offset inside the archive and cached as strings.
	 */
	public class ObjectEntry {
	
		private ARHeader header;
		private String[] undef, functions, objects, commons;
		private ElfHelper elfhelper;
		
		public ObjectEntry(ARHeader header) throws IOException {
			this.header = header;
		}
		
		public boolean hasFunction(String sym) throws IOException {
			if (functions == null) {
				try {
					// A fresh ElfHelper is opened per category and disposed in the finally block
					// even when reading throws; in that case the cache stays null and the next
					// call reads again.
					elfhelper = new ElfHelper(header.getArchiveName(), header.getObjectDataOffset());
					Symbol[] syms = elfhelper.getLocalFunctions();
					functions = new String[syms.length];
					for (int i=0;i<syms.length;i++) functions[i] = syms[i].toString();
				}
				finally {
					if (elfhelper != null) {
						elfhelper.dispose();
						elfhelper = null;
					}
				}
			}
			for (int i=0;i<functions.length;i++) 
				if (functions[i].toString().compareTo(sym) == 0) return true;
			return false;
		}
	
		public boolean hasObject(String sym) throws IOException {
			if (objects == null) {
				try {
					elfhelper = new ElfHelper(header.getArchiveName(), header.getObjectDataOffset());
					Symbol[] syms = elfhelper.getLocalObjects();
					objects = new String[syms.length];
					for (int i=0;i<syms.length;i++) objects[i] = syms[i].toString();
				}
				finally {
					if (elfhelper != null) {
						elfhelper.dispose();
						elfhelper = null;
					}
				}
			}
			for (int i=0;i<objects.length;i++) 
				if (objects[i].toString().compareTo(sym) == 0) return true;
			return false;
		}
		
		public boolean hasCommon(String sym) throws IOException {
			getCommons();
			for (int i=0;i<commons.length;i++) 
				if (commons[i].toString().compareTo(sym) == 0) return true;
			return false;
		}
	
		/**
		 * Returns the cached array itself, whereas getUndefined hands out a copy.
		 */
		public String[] getCommons() throws IOException {
			if (commons == null) {
				try {
					elfhelper = new ElfHelper(header.getArchiveName(), header.getObjectDataOffset());
					Symbol[] syms = elfhelper.getCommonObjects();
					commons = new String[syms.length];
					for (int i=0;i<syms.length;i++) commons[i] = syms[i].toString();
				}
				finally {
					if (elfhelper != null) {
						elfhelper.dispose();
						elfhelper = null;
					}
				}
			}
			return commons;
		}
		
		public String[] getUndefined() throws IOException {
			if (undef == null) {
				try {
					elfhelper = new ElfHelper(header.getArchiveName(), 
											  header.getObjectDataOffset());
					Symbol[] syms = elfhelper.getUndefined();
					undef = new String[syms.length];
					for (int i=0;i<syms.length;i++) undef[i] = syms[i].toString();
				}
				finally {
					if (elfhelper != null) {
						elfhelper.dispose();
						elfhelper = null;
					}
				}
			}
			String[] temp = new String[undef.length];
			for (int i=0;i<undef.length;i++) temp[i] = undef[i].toString();
			return temp;
		}
		
		public String getObjectFileName() {
			return header.getObjectName();
		}
	}
	
	/**
	 * One ObjectEntry per header, in header order; no member's symbols are read yet.
	 */
	public ArchiveReferenceTracker(String filename) throws IOException {
		ar = new AR(filename);
		ARHeader[] headers = ar.getHeaders();
		entries = new ObjectEntry[headers.length];
		for (int i=0;i<entries.length;i++) entries[i] = new ObjectEntry(headers[i]);
	}
	
	public void dispose() {
		if (ar != null) ar.dispose();
		ar = null;
		functions = null;
		objects = null;
		objfiles = null;
	}
	
	private boolean trackingFunction(String symbol) {
		// A null symbol counts as already tracked, so trackSymbol ignores it.
		if (symbol == null) return true;
		ListIterator iter = functions.listIterator();
		String str;
		try {
			while (iter.hasNext()) {
				str = (String)iter.next();
				if (str.compareTo(symbol) == 0) return true;
			}
		}
		catch (NoSuchElementException e) { }
		return false;
	}
	
	private boolean trackingObject(String symbol) {
		if (symbol == null) return true;
		ListIterator iter = objects.listIterator();
		String str;
		try {
			while (iter.hasNext()) {
				str = (String)iter.next();
				if (str.compareTo(symbol) == 0) return true;
			}
		}
		catch (NoSuchElementException e) { }
		return false;
	}
	
	private boolean trackingObjectFile(String name) {
		// A null member name counts as already tracked, so such a member is never recorded or
		// scanned.
		if (name == null) return true;
		ListIterator iter = objfiles.listIterator();
		String str;
		try {
			while (iter.hasNext()) {
				str = (String)iter.next();
				if (str.compareTo(name) == 0) return true;
			}
		}
		catch (NoSuchElementException e) { }
		return false;
	}
	
	/**
	 * The first match in header order wins: if two members define a symbol, only the earlier is
	 * pulled in. Each probe may trigger a member's lazy ELF read.
	 */
	private ObjectEntry getFunctionByName(String symbol) throws IOException {
		for (int i=0;i<entries.length;i++) 
			if (entries[i].hasFunction(symbol)) return entries[i];
		return null;
	}
	
	private ObjectEntry getObjectByName(String symbol) throws IOException {
		for (int i=0;i<entries.length;i++) 
			if (entries[i].hasObject(symbol)) return entries[i];
		return null;
	}

	private ObjectEntry getCommonByName(String symbol) throws IOException {
		for (int i=0;i<entries.length;i++) 
			if (entries[i].hasCommon(symbol)) return entries[i];
		return null;
	}

	/**
	 * The name is recorded before recursing, so members that need each other end the recursion: if
	 * a.o needs f from b.o and b.o needs g from a.o, the second visit to a.o returns at the check.
	 */
	private void trackObjectFile(ObjectEntry entry) throws IOException {
		String name = entry.getObjectFileName();
		if (trackingObjectFile(name)) return;
		objfiles.add(name);
		
		String[] undef = entry.getUndefined();
		for (int i=0;i<undef.length;i++) trackSymbol(undef[i]);
		String[] common = entry.getCommons();
		for (int i=0;i<common.length;i++) trackSymbol(common[i]);
	}
	
	/**
	 * The symbol is added before trackObjectFile so the recursion sees it as tracked. A symbol no
	 * member defines is not recorded, so each later call searches the archive for it again.
	 */
	public void trackSymbol(String symbol) throws IOException {
		if (trackingFunction(symbol)) return;
		if (trackingObject(symbol)) return;
		ObjectEntry entry = getFunctionByName(symbol);
		if (entry != null) {
			functions.add(symbol);
			trackObjectFile(entry);
		}
		else {
			entry = getObjectByName(symbol);
			if (entry == null) entry = getCommonByName(symbol);
			if (entry != null) {
				objects.add(symbol);
				trackObjectFile(entry);
			}
		}
	}
	
	/**
	 * Each getter sorts a new array, leaving the vectors in insertion order.
	 */
	public String[] getObjectFileNames() {
		String[] temp = (String[])objfiles.toArray(new String[0]);
		Arrays.sort(temp, new SymbolSortCompare());
		return temp;
	}
	
	public String[] getFunctions() {
		String[] temp = (String[])functions.toArray(new String[0]);
		Arrays.sort(temp, new SymbolSortCompare());
		return temp;
	}
	
	public String[] getObjects() {
		String[] temp = (String[])objects.toArray(new String[0]);
		Arrays.sort(temp, new SymbolSortCompare());
		return temp;
	}
}
