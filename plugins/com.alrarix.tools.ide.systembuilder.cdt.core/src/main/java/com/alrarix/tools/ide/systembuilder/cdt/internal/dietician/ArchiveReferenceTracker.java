/*
 * Works out which members of an ar archive are needed to resolve a set of symbols, following
 * dependencies transitively. trackSymbol looks for a member that defines the symbol as a local
 * function, then as a local data object, then as a common symbol. On a hit it records the symbol,
 * and the first time a member is reached it records the member's name and recursively tracks that
 * member's undefined and common symbols. Each ObjectEntry reads its symbol lists lazily from the
 * member's ELF data and caches them. The recorded members, functions and objects are returned as
 * sorted copies.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.dietician;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.Lists2;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.cdt.utils.AR;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.ElfHelper;

public class ArchiveReferenceTracker {
	/**
	 * Guava predicates cannot throw checked exceptions, so an IOException is carried out of
	 * Predicate.apply inside this wrapper and turned back into an IOException by the getXByName
	 * lookups.
	 */
	private static class IOWrappedException extends RuntimeException {
		private static final long	serialVersionUID	= 1L;

		IOWrappedException(IOException e) {
			super(e);
		}
		static void wrap(IOException e) {
			throw new IOWrappedException(e);
		}
		void rethrow() throws IOException {
			throw (IOException)getCause();
		}
	}
	public static class ObjectEntry {
		private ElfHelper					elfhelper;
		private AR.ARHeader					header;
		private List<String>				undef;
		private List<String>				functions;
		private List<String>				objects;

		private List<String>				commons;

		public ObjectEntry(AR.ARHeader header) {
			this.header = header;
		}

		public static Function<ObjectEntry, String> filenameFunction() {
			return new Function<ObjectEntry, String>() {
				@Override
				public String apply(ObjectEntry from) {
					return from.header.getObjectName();
				}
			};
		}

		public static Predicate<ObjectEntry> functionPredicate(final String functionName) {
			return new Predicate<ObjectEntry>() {
				@Override
				public boolean apply(ObjectEntry input) {
					try {
						return input.hasFunction(functionName);
					} catch (IOException e) {
						IOWrappedException.wrap(e);
						// wrap always throws; this return exists only because the compiler cannot
						// see that.
						return false;
					}
				}
			};
		}
		
		/**
		 * On the first call an ElfHelper is opened at the member's data offset, and the string
		 * forms of its local functions are cached. The helper is disposed in finally even on
		 * failure, and because functions stays null after a failure, the next call tries the read
		 * again.
		 */
		public boolean hasFunction(String sym) throws IOException {
			if (functions == null) {
				try {
					elfhelper = new ElfHelper(header.getArchiveName(), header.getObjectDataOffset());
					Elf.Symbol[] syms = elfhelper.getLocalFunctions();
					functions = Lists2.newArrayList(Functions.toStringFunction(), syms);
				} finally {
					if (elfhelper != null) {
						elfhelper.dispose();
						elfhelper = null;
					}
				}
			}
			return functions.contains(sym);
		}
		
		public static Predicate<ObjectEntry> objectPredicate(final String objectName) {
			return new Predicate<ObjectEntry>() {
				@Override
				public boolean apply(ObjectEntry input) {
					try {
						return input.hasObject(objectName);
					} catch (IOException e) {
						IOWrappedException.wrap(e);
						return false;
					}
				}
			};
		}
		
		public boolean hasObject(String sym) throws IOException {
			if (objects == null) {
				try {
					elfhelper = new ElfHelper(header.getArchiveName(), header.getObjectDataOffset());
					Elf.Symbol[] syms = elfhelper.getLocalObjects();
					objects = Lists2.newArrayList(Functions.toStringFunction(), syms);
				} finally {
					if (elfhelper != null) {
						elfhelper.dispose();
						elfhelper = null;
					}
				}
			}
			return objects.contains(sym);
		}

		public static Predicate<ObjectEntry> commonPredicate(final String commonName) {
			return new Predicate<ObjectEntry>() {
				@Override
				public boolean apply(ObjectEntry input) {
					try {
						return input.hasCommon(commonName);
					} catch (IOException e) {
						IOWrappedException.wrap(e);
						return false;
					}
				}
			};
		}

		/**
		 * Shares getCommons' cache, so the member is parsed for commons at most once after a
		 * successful read.
		 */
		public boolean hasCommon(String sym) throws IOException {
			getCommons();
			return commons.contains(sym);
		}


		
		/**
		 * Returns the cached list itself, whereas getUndefined hands out a copy.
		 */
		public List<String> getCommons() throws IOException {
			if (commons == null) {
				try {
					elfhelper = new ElfHelper(header.getArchiveName(), header.getObjectDataOffset());
					Elf.Symbol[] syms = elfhelper.getCommonObjects();
					commons = Lists2.newArrayList(Functions.toStringFunction(), syms);
				} finally {
					if (elfhelper != null) {
						elfhelper.dispose();
						elfhelper = null;
					}
				}
			}
			return commons;
		}
		
		public List<String> getUndefined() throws IOException{
			if (undef == null) {
				try{
					elfhelper = new ElfHelper (header.getArchiveName(), header.getObjectDataOffset());
					Elf.Symbol [] syms = elfhelper.getUndefined();
					undef = Lists2.newArrayList(Functions.toStringFunction(), syms);
				} finally {
					if (elfhelper != null){
						elfhelper.dispose();
						elfhelper = null;
					}
				}
			}
			// A copy is returned so callers cannot alter the cached undefined-symbol list.
			return Lists.newArrayList(undef);
		}
		public String getObjectFileName(){
			return header.getObjectName();
		}
	}
	/**
	 * One entry per archive header, in archive order; lookups return the first matching entry in
	 * this order.
	 */
	private List<ObjectEntry>			entries;
	/**
	 * Symbols already resolved to a function definition.
	 */
	private List<String>				functions;
	/**
	 * Symbols resolved to a data object, including ones found only as common symbols.
	 */
	private List<String>				objects;
	/**
	 * Names of members already pulled in; this guards the recursion in trackObjectFile.
	 */
	private List<String>				objfiles;
	private AR							ar;
	
	/**
	 * Strips leading underscores and then compares without regard to case. For example, "__Foo"
	 * against "bar" compares "Foo" with "bar", which is negative, so "__Foo" sorts first. "_a" and
	 * "a" compare as equal.
	 */
	private static class SymbolOrdering extends Ordering<String>{

		@Override
		public int compare(String s1, String s2) {
			while (s1.length() > 0 && s1.charAt(0) == '_'){
				s1 = s1.substring(1);
			}
			while (s2.length() > 0 && s2.charAt(0) == '_'){
				s2 = s2.substring(1);
			}
			return s1.compareToIgnoreCase(s2);
		}
	}
	
	private final SymbolOrdering ordering = new SymbolOrdering();

	public ArchiveReferenceTracker(File libraryFile) throws IOException {
		functions = Lists.newArrayListWithExpectedSize(128);
		objects = Lists.newArrayListWithExpectedSize(128);
		objfiles = Lists.newArrayListWithExpectedSize(128);
		// The archive stays open for the tracker's lifetime and is released in dispose.
		ar = new AR(libraryFile.getPath());
		AR.ARHeader[] headers = ar.getHeaders();

		Function<AR.ARHeader, ObjectEntry> factory = new Function<AR.ARHeader, ObjectEntry>() {
			@Override
			public ObjectEntry apply(AR.ARHeader from) {
				return new ObjectEntry(from);
			}
		};
		entries = Lists2.newArrayList(factory, headers);
	}
	public void dispose() {
		if (ar != null) {
			ar.dispose();
		}
		ar = null;
		functions = null;
		objects = null;
		objfiles = null;
	}
	/**
	 * A null symbol counts as already tracked, so trackSymbol ignores it.
	 */
	private boolean trackingFunction(String symbol){
		if (symbol != null && !functions.contains(symbol)){
			return false;
		}
		return true;
	}
	
	private boolean trackingObject(String symbol){
		if (symbol != null && !objects.contains(symbol)){
			return false;
		}
		return true;
	}
	/**
	 * A null name also counts as tracked, so trackObjectFile skips such an entry.
	 */
	private boolean trackingObjectFile(String name){
		if (name != null && !objfiles.contains(name)){
			return false;
		}
		return true;
	}
	private ObjectEntry getFunctionByName(String symbol) throws IOException{
		try{
			// trackSymbol treats a null result here as meaning no member defines the symbol.
			return Iterables2.any(entries, ObjectEntry.functionPredicate(symbol));
		}catch (IOWrappedException e){
			// rethrow always throws the original IOException; the return only satisfies the
			// compiler.
			e.rethrow();
			return null;
		}
	} 
	private ObjectEntry getObjectByName(String symbol) throws IOException{
		try{
			return Iterables2.any(entries, ObjectEntry.objectPredicate(symbol));
		}catch (IOWrappedException e){
			e.rethrow();
			return null;
		}
	}
	private ObjectEntry getCommonByName(String symbol) throws IOException{
		try{
			return Iterables2.any(entries, ObjectEntry.commonPredicate(symbol));
		}catch (IOWrappedException e){
			e.rethrow();
			return null;
		}
	}
	private void trackObjectFile (ObjectEntry entry) throws IOException{
		String name = entry.getObjectFileName();
		if (!trackingObjectFile(name)){
			// The name is recorded before recursing, so members that reference each other are
			// expanded only once and the recursion ends.
			objfiles.add(name);
			trackSymbols(entry.getUndefined());
			trackSymbols(entry.getCommons());
		}
	}
	private void trackSymbols(Iterable<String> symbols) throws IOException{
		for (String next : symbols){
			trackSymbol(next);
		}
	}
	/**
	 * The lookup order is function first, then local object, then common; a common hit is recorded
	 * in objects. For example, if symbol x exists only as a common in m.o, then objects gains x,
	 * and m.o's undefined and common symbols are tracked in turn. A symbol that no member defines
	 * is not recorded, so it is searched for again on each later call.
	 */
	public void trackSymbol(String symbol) throws IOException{
		if (trackingFunction(symbol) || trackingObject(symbol)){
			return;
		}
		ObjectEntry entry = getFunctionByName(symbol);
		if (entry != null){
			// The symbol is recorded before its member is expanded, so a reference back to it
			// during the recursion returns immediately.
			functions.add(symbol);
			trackObjectFile(entry);
		} else{
			entry = getObjectByName(symbol);
			if (entry == null){
				entry = getCommonByName(symbol);
			}
			if (entry != null){
				objects.add(symbol);
				trackObjectFile(entry);
			}
		}
	}
	
	/**
	 * A lazy view over every member name, whether tracked or not.
	 */
	Iterable<String> getAllObjectFileNames(){
		return Iterables.transform(entries, ObjectEntry.filenameFunction());
	}
	
	public List<String> getObjectFileNames(){
		// Each getter returns a new sorted copy, so changing the result does not affect the
		// tracker's state.
		return ordering.sortedCopy(objfiles);
	}
	public List<String> getFunctions(){
		return ordering.sortedCopy(functions);
	}
	public List<String> getObjects(){
		return ordering.sortedCopy(objects);
	}
}
