/*
 * Works out which member files of an ar archive are needed to resolve a set of symbols.
 * trackSymbol finds the member that defines a symbol, trying functions first, then data objects,
 * then common symbols. It records the symbol and that member's name, then recursively tracks the
 * member's own undefined and common symbols. Each ObjectEntry wraps one archive header and reads
 * its ELF symbol lists only on first use, caching them. Lookups run through Guava predicates, so
 * IOExceptions are tunnelled out in IOWrappedException and rethrown, and results are returned as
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

/**
 * After creating the ArchiveReferenceTracker, add symbols with trackSymbol(symbolname).
 * This is recursive ... any object files that are required to resolve referenced symbols will be added
 * and the symbols they reference added until done.  get the list result with getObjectFileNames();
 * 
 */
public class ArchiveReferenceTracker {

    /**
     * Orders symbols case-insensitively, ignoring any leading underscores.
     */
    private static class SymbolOrdering extends Ordering<String>
	{
		/* (non-Javadoc)
		 * @see com.google.common.collect.Ordering#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(String s1, String s2) {
			while(s1.length()>0 && s1.charAt(0)=='_') s1 = s1.substring(1);   
			while(s2.length()>0 && s2.charAt(0)=='_') s2 = s2.substring(1); 
			// Leading underscores are stripped before a case-insensitive compare, so "__Foo" and
			// "foo" both compare as "foo" and yield 0.
			return s1.compareToIgnoreCase(s2);
		}
	}
	/**
	 * One shared ordering instance serves all three sorted getters.
	 */
	private final SymbolOrdering ordering = new SymbolOrdering();
		
    
    private AR ar;
    /**
     * One entry per archive header, in header order; every symbol lookup scans this list with a
     * predicate.
     */
    private List<ObjectEntry> entries;
    /**
     * Symbols resolved as functions; checked with contains before adding, so each appears once.
     */
    private List<String> functions;
	/**
	 * Symbols resolved as data objects or common symbols.
	 */
	private List<String> objects;
    /**
     * Names of members pulled in so far; also serves as the visited set that stops recursion.
     */
    private List<String> objfiles;

    
    public ArchiveReferenceTracker( File libraryFile ) throws IOException {
    	functions = Lists.newArrayListWithExpectedSize(128);
    	objects = Lists.newArrayListWithExpectedSize(128);
    	objfiles = Lists.newArrayListWithExpectedSize(128);
        ar = new AR( libraryFile.getPath( ) );
        AR.ARHeader[] headers= ar.getHeaders();
        Function<AR.ARHeader, ObjectEntry> factory = new Function<AR.ARHeader, ObjectEntry>() {
			@Override
			public ObjectEntry apply(AR.ARHeader from) {
				return new ObjectEntry(from); 
			}
		};
		// Entries are created eagerly, but no ELF data is read until a lookup asks for it.
		entries = Lists2.newArrayList(factory,headers);
    }
    
    /**
     * The lists are nulled here, so trackSymbol and the getters must not be called after dispose.
     */
    public void dispose() {
        if( ar != null )
            ar.dispose( );
        ar = null;
        functions = null;
        objects = null;
        objfiles = null;
     	
    }


    /**
     * A null symbol counts as already tracked, which makes trackSymbol ignore it.
     */
    private boolean trackingFunction( String symbol ) {
        if( symbol != null && !functions.contains( symbol ) )
            return false;
        return true;
    }
    private boolean trackingObject( String symbol ) {
        if( symbol != null && !objects.contains( symbol ) )
            return false;
        return true;
    }

    private boolean trackingObjectFile( String name ) {
        if( name != null && !objfiles.contains( name ) )
            return false;
        return true;
    }

    /**
     * Unwraps an IOException raised inside the predicate back into a checked IOException.
     */
    private ObjectEntry getFunctionByName( String symbol ) throws IOException {
    	try {
    		return Iterables2.any(entries, ObjectEntry.functionPredicate(symbol));
    	}catch(IOWrappedException ex ) {
    		ex.rethrow();
    	}
    	// Reached only on a match-free scan, since rethrow always throws; the compiler still needs
    	// a return here.
    	return null;
    }
    
    private ObjectEntry getObjectByName( String symbol ) throws IOException {
    	try {
    		return Iterables2.any(entries, ObjectEntry.objectPredicate(symbol));
    	}catch(IOWrappedException ex ) {
    		ex.rethrow();
    	}
    	return null;
    }
    
    private ObjectEntry getCommonByName( String symbol ) throws IOException {
    	try {
    		return Iterables2.any(entries, ObjectEntry.commonPredicate(symbol));
    	}catch(IOWrappedException ex ) {
    		ex.rethrow();
    	}
    	return null;
    }

    /**
     * The member name is recorded before recursing, so a cycle where A references B and B
     * references A stops on the second visit to A.
     */
    private void trackObjectFile( ObjectEntry entry ) throws IOException {
        String name = entry.getObjectFileName();

            if( !trackingObjectFile( name ) ) {
                objfiles.add( name );
               // Undefined symbols of the member are what pull further members in.
               trackSymbols( entry.getUndefined( ) );
               trackSymbols( entry.getCommons( ) );
            }

    }

    private void trackSymbols( Iterable<String> symbols ) throws IOException {
        for( String next : symbols )   trackSymbol( next );
    }

    /**
     * Example: for "printf", if some entry reports it as a local function, it goes into functions
     * and its member is tracked. Otherwise it goes into objects only if an entry reports it as a
     * local object or common symbol. An unresolved symbol is not recorded at all, so tracking it
     * again repeats the full search.
     */
    public void trackSymbol( String symbol ) throws IOException {
        if( !trackingFunction( symbol ) && !trackingObject(symbol) ) { 
            ObjectEntry entry = getFunctionByName( symbol );
            if( entry != null ) {
                functions.add( symbol );
                trackObjectFile( entry );
            } else {
                entry = getObjectByName(symbol);
                if(entry == null)
                	entry = getCommonByName(symbol);
                if(entry != null) {
                    objects.add( symbol );
                    trackObjectFile( entry );                	
                }
            }
        }
    }

    /**
     * Lists every member name, tracked or not, as a lazy view over entries.
     */
    Iterable<String> getAllObjectFileNames() {
    	return Iterables.transform(entries, ObjectEntry.filenameFunction());
    }

    /**
     * A sorted copy, so callers cannot change the tracked list.
     */
    public List<String> getObjectFileNames( ) {
        return ordering.sortedCopy(objfiles);
    }

    public List<String> getFunctions( ) {
    	return ordering.sortedCopy(functions);    
     }

    public List<String> getObjects( ) {
    	return ordering.sortedCopy(objects);
    }
    
    /**
     * Carries an IOException through predicates that cannot throw checked exceptions.
     */
    private static class IOWrappedException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		IOWrappedException(IOException ex) {
    		super(ex);
    	}
    	
    	/**
    	 * Always throws; callers' trailing return false exists only to satisfy the compiler.
    	 */
    	static void wrap(IOException ex) {
    		throw new IOWrappedException(ex);
    	}
    	
    	/**
    	 * The cast holds because the only constructor takes an IOException as the cause.
    	 */
    	void rethrow() throws IOException {
    		throw (IOException)getCause();
    	}
    }

    /**
     * Each symbol list below stays null until first read; after a successful read it is cached for
     * the entry's lifetime.
     */
    public static class ObjectEntry {
        /**
         * Non-null only while one of the readers below is parsing; every reader disposes it in
         * finally.
         */
        private ElfHelper elfhelper;
        private AR.ARHeader header;
        private List<String> undef;
        private List<String> functions;
        private List<String> objects;
        private List<String> commons;

        public ObjectEntry(AR.ARHeader header) {
            this.header = header;
        }
        
        public static Function<ObjectEntry, String> filenameFunction() {
        	return new Function<ObjectEntry, String>() {
				public String apply(ObjectEntry from) {
					return  from.header.getObjectName();
				}};
        }
        
        /**
         * Adapts hasFunction to Predicate, whose apply cannot throw a checked exception.
         */
        public static Predicate<ObjectEntry> functionPredicate(final String functionName) {
        	return new Predicate<ObjectEntry>() {
				public boolean apply(ObjectEntry input) {
					try {
						return input.hasFunction(functionName);
					} catch (IOException e) {
						IOWrappedException.wrap(e);
					}
					return false;
				}
			};
        }

        /**
         * The helper is opened at this member's data offset inside the archive, and its symbols
         * are kept by their toString form. If reading throws, functions stays null, so the next
         * call tries again.
         */
        public boolean hasFunction( String sym ) throws IOException {
        	if(functions == null) {
	            try {
	                elfhelper = new ElfHelper( header.getArchiveName( ), header.getObjectDataOffset( ) );
	                Elf.Symbol[] syms = elfhelper.getLocalFunctions( );
	                functions = Lists2.newArrayList(Functions.toStringFunction(), syms);
	            }finally {
	                if( elfhelper != null ) {
	                    elfhelper.dispose( );
	                    elfhelper = null;
	                }
	            }
        	}
           return functions.contains(sym);
        }
        
        
        public static Predicate<ObjectEntry> objectPredicate(final String objectName) {
        	return new Predicate<ObjectEntry>() {
				public boolean apply(ObjectEntry input) {
					try {
						return input.hasObject(objectName);
					} catch (IOException e) {
						IOWrappedException.wrap(e);
					}
					return false;
				}
			};
        }
        /**
         * Same caching pattern as hasFunction, over the helper's local object symbols.
         */
        public boolean hasObject( String sym ) throws IOException {
        	if(objects == null) {
	            try {
	                elfhelper = new ElfHelper( header.getArchiveName( ), header.getObjectDataOffset( ) );
	                Elf.Symbol[] syms = elfhelper.getLocalObjects( );
	                objects = Lists2.newArrayList(Functions.toStringFunction(),syms);
	            } finally {
	                if( elfhelper != null ) {
	                    elfhelper.dispose( );
	                    elfhelper = null;
	                }
	            }
        	}
           return objects.contains( sym );
        }

        
        public static Predicate<ObjectEntry> commonPredicate(final String commonName) {
        	return new Predicate<ObjectEntry>() {
				public boolean apply(ObjectEntry input) {
					try {
						return input.hasCommon(commonName);
					} catch (IOException e) {
						IOWrappedException.wrap(e);
					}
					return false;
				}
			};
        }
        
        /**
         * Delegates to getCommons so the common list is read and cached in one place.
         */
        public boolean hasCommon(String sym) throws IOException {
        	getCommons();
            return commons.contains( sym );
        }
        
        /**
         * Returns the cached list itself; trackObjectFile only iterates it.
         */
        public List<String> getCommons() throws IOException {
        	if(commons == null) {
	            try {
	                elfhelper = new ElfHelper( header.getArchiveName( ), header.getObjectDataOffset( ) );
	                Elf.Symbol[] syms = elfhelper.getCommonObjects( );
	                commons = Lists2.newArrayList(Functions.toStringFunction(), syms);
	            } finally {
	                if( elfhelper != null ) {
	                    elfhelper.dispose( );
	                    elfhelper = null;
	                }
	            }
        	}
            return commons;
        }
        
        /**
         * Undefined symbols are those this member references but does not define.
         */
        public List<String> getUndefined( ) throws IOException {
        	if(undef == null) {
	            try {
	                elfhelper = new ElfHelper( header.getArchiveName( ), header.getObjectDataOffset( ) );
	                Elf.Symbol[] syms = elfhelper.getUndefined( );
	                undef = Lists2.newArrayList(Functions.toStringFunction(),syms);
	            } finally {
	                if( elfhelper != null ) {
	                    elfhelper.dispose( );
	                    elfhelper = null;
	                }
	            }
        	}
            // Returns a fresh copy each call, so callers cannot alter the cache.
            return Lists.newArrayList( undef );
        }

        /**
         * Same value filenameFunction yields; used as the key in the tracked member list.
         */
        public String getObjectFileName( ) {
            return header.getObjectName( );
        }
        
    }
}
