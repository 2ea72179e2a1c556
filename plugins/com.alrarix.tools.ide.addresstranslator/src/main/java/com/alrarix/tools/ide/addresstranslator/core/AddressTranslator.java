package com.alrarix.tools.ide.addresstranslator.core;

import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;

/**
 * 
 * The AddressTranslator takes address and converts them into their source code equivalents.
 * The actual work of converting addresses into source file addresses is delegated to
 * the symbol translators supplied by the AddressTranslatorManager instance that created it.
 * 
 * AddressTranslators have a many-to-one relationship with ExecutionInstances.  This instance
 * will only ever be translating for the associated ExecutionInstance.  AddressTranslatorManager
 * creates this instance.
 * 
 *
 */
public class AddressTranslator
    extends PlatformObject
{
    static public int NTO_LOAD_ADDRESS = 0x08000000;

    ExecutionInstance fExecutionInstance;
    AddressTranslatorManager fManager;
    ArrayList fExecutionBinaryList;
    HashMap fSymbolTranslatorMap;


    public AddressTranslator(ExecutionInstance exeInstance, AddressTranslatorManager manager )
        throws Exception
    {
        fManager = manager;
        fExecutionInstance = exeInstance;
        fExecutionBinaryList = new ArrayList();
        fSymbolTranslatorMap = new HashMap();

        // Define all binaries associated with instance
        BinaryBlockInstance[] blocks = fExecutionInstance.getAllBinaryBlocks();
        fExecutionBinaryList.addAll( Arrays.asList( blocks ) );

        // For each binary get a list of address to symbol translators.
        for ( int i = 0; i < blocks.length; i++ ) {
            IAddressToSymbolTranslator[] translators = fManager.getSymbolTranslators( blocks[i].getFile() );
            // When the manager has none for this file, every registered translator is used. When
            // there are none at all, the block gets no entry.
            if ( translators == null || translators.length == 0 ) {
                translators = fManager.getAllSymbolTranslators();
            }
            if ( translators == null || translators.length == 0 )
                continue;
            addSymbolTranslators( blocks[i].getFile(), translators );
        }
    }

    /**
     * @return the execution instance associated with this translator
     */
    public ExecutionInstance getExecutionInstance() {
        return fExecutionInstance;
    }

    /**
     * @return the execution signature associated with this translator.  <b>getExecutionInstance().getExecutionSignature()</b>
     */
    public ExecutionSignature getExecutionSignature() {
        return fExecutionInstance.getExecutionSignature();
    }

    /**
     * Null when the instance has no executable block.
     */
    public IFile getPrincipalBinary() {
        BinaryBlockInstance bbi = fExecutionInstance.getExecutableInstance();
        //only returns non-null if the binary exists
        return  bbi!=null ? bbi.getFile() : null;
    }

    /**
     * Given a program address for this program instance and a time
     * translate the address into its implied source address.
     * 
     * @param address  traditionally an int
     * @return ICodeSymbol a Symbol/address equivalent.
     */
    public ICodeSymbol translateAddress( int address, long time ) {
        // Masking treats the int as unsigned, so -1 becomes 0xFFFFFFFF (4294967295) and not a
        // sign-extended negative long.
        Addr32 addr = new Addr32( address & 0xFFFFFFFFL);
        return translateAddress( addr, time );
    }

    /**
     * Given a program address for this program instance and a time
     * translate the address into its implied source address.
     * 
     * @param address any type implementing IAddress.  Generally this will be Addr32.
     * @return ICodeSymbol a Symbol/address equivalent.
     */
    public synchronized ICodeSymbol translateAddress( IAddress address, long time ) {
        ICodeSymbol ta = null;
        ICodeSymbol partial = null;
        BinaryBlockInstance[] blocks = fExecutionInstance.getMatchingBlocks( address, time );

        // When no block matches the address and time, every block of the instance is tried.
        if ( blocks == null || blocks.length == 0 ) {
            // if the address does not occur on any known program object
            // try all known blocks
            blocks = fExecutionInstance.getAllBinaryBlocks();
        }
        // Stops at the first complete translation. Otherwise the last non-null partial from any
        // block is kept.
        for ( int i = 0; i < blocks.length; i++ ) {
            ta = translateAddress( blocks[i], address );
            if ( ta != null && ta.isComplete() ) {
                break;
            }
            if ( ta != null ) partial = ta;   
        }

        if ( ta == null ) ta = partial;
        // Callers never get null; an empty TranslatedAddress stands for "no translation".
        if ( ta == null ) ta = new TranslatedAddress();

        return ta;
    }

    /**
     * Translate a program address within a given block into its implied source address.
     * 
     * @param block the block the address belongs to
     * @param address any type implementing IAddress.  Generally this will be Addr32.
     * @return ICodeSymbol a Symbol/address equivalent, null if a cached translation is empty.
     */
    protected ICodeSymbol translateAddress( BinaryBlockInstance block, IAddress address ) {
        ICodeSymbol ta = null;
        ICodeSymbol partial = null;

        // A cache hit skips every translator. A cached empty translation is reported as null so
        // the caller moves on to the next block.
        ta = addressCacheLookup( block, address );
        if ( ta != null )   {
            return ( ta.isEmpty() ) ? null : ta;
        }
        // A null block or a block with no translators of its own falls back to all translators
        // from the manager.
        List translators = block != null ? (List) fSymbolTranslatorMap.get( block ) : null;
        if ( translators == null || translators.isEmpty() ) {
            IAddressToSymbolTranslator[] allTranslators = fManager.getAllSymbolTranslators();
            translators = Arrays.asList( allTranslators );
        }
        Iterator it = translators.iterator();
        while ( it.hasNext() ) {
            IAddressToSymbolTranslator translator = (IAddressToSymbolTranslator) it.next();
            try {
            	// A translator that throws is treated like one that found nothing, so the
            	// remaining translators still run.
            	ta = translator.translate( this, address, block );
            } catch ( Exception e ) {
            	ta = null;
            }
            if ( ta == null || ta.isEmpty() ) continue;
            if ( ta.isComplete() ) {
                break;
            }
            // The first non-empty partial result is kept as is. Later partial results are merged
            // into it.
            if ( partial == null || partial.isEmpty() ) {
            	partial = ta;
            	continue;
            }
            IPath sourceFile = ta.getFilename();
            String sourceFunction = ta.getName();
            int sourceLine = ta.getStartLine();
            IPath mergedFile = sourceFile != null ? sourceFile : partial.getFilename();
            // Each field of the newer result wins when it is set (a line of -1 counts as unset);
            // otherwise the earlier partial's value is kept.
            partial = new TranslatedAddress( block.getFile().getLocation(),
            		address,
            		mergedFile != null ? mergedFile.toString() : null,
            		sourceFunction != null ? sourceFunction : partial.getName(),
                    sourceLine != -1 ? sourceLine : partial.getStartLine() );

        	if ( partial.isComplete() ) {
        		ta = partial;
        		break;
        	}

        }

        // With no complete result, the merged partial is used, which may still be null.
        if ( ta == null || !ta.isComplete() ) ta = partial;
        // An empty translation is cached as well, so a repeat lookup of the same address skips the
        // translators.
        if ( ta == null ) ta = new TranslatedAddress();

        addressCacheInsert( block, address, ta );

        return ta;
    }

    /**
     * 
     * Associate a list of symbol translators with a file.
     * 
     * @see #addSymbolTranslator(IFile, IAddressToSymbolTranslator)
     *  
     * @param file the file to associate 
     * @param symbolTranslators  a list of symbol translators to associate with this binary
     */
    protected void addSymbolTranslators( IFile file, IAddressToSymbolTranslator[] symbolTranslators ) {
        BinaryBlock foundBlock = null;
        for ( int i = 0; i < fExecutionBinaryList.size(); i++ ) {
            BinaryBlockInstance item = (BinaryBlockInstance) fExecutionBinaryList.get( i );
            if ( item.getFile().equals( file ) ) {
                foundBlock = item;
                break;
            }
        }

        if ( foundBlock == null ) return;

        List list = (List) fSymbolTranslatorMap.get( foundBlock );
        if ( list == null ) {
            list = new ArrayList( 1 );
            fSymbolTranslatorMap.put( foundBlock, list );
        }
        list.addAll( Arrays.asList( symbolTranslators ) );
    }

    /**
     * 
     * Associate a symbol translator with a file.
     * 
     * @param file the file to associate 
     * @param symbolTranslator  a symbol translator to associate with this binary
     */
    protected void addSymbolTranslator( IFile file, IAddressToSymbolTranslator symbolTranslator ) {
        addSymbolTranslators( file, new IAddressToSymbolTranslator[] { symbolTranslator } );
    }


    /**
     * Per-block maps are keyed by BinaryBlock equality. Translations with no block go into the
     * global map.
     */
    HashMap blockAddressCache = new HashMap();
    TreeMap globalAddressCache = new TreeMap();

    /**
     * 
     * Lookup an address translation in the cache.
     * 
     * @param block
     * @param address
     * @return null if no entry is available.  TranslatedAddress instance otherwise.
     */
    protected TranslatedAddress addressCacheLookup( BinaryBlock block, IAddress address ) {
        TranslatedAddress ta;
        if ( block != null ) {
            TreeMap map = (TreeMap) blockAddressCache.get( block );

            if ( map == null )
                return null;

            ta = (TranslatedAddress) map.get( address );
        } else {
            ta = (TranslatedAddress) globalAddressCache.get( address );
        }
        return ta;
    }

    /**
     * 
     * insert an address translation into the cache.
     * 
     * @param block, may be null
     * @param address the address
     * @param translatedAddress the translation associated with the address
     */
    protected void addressCacheInsert( BinaryBlock block, IAddress address, ICodeSymbol translatedAddress ) {
        TreeMap map;
        if ( block == null ) {
            map = globalAddressCache;
        } else {
            map = (TreeMap) blockAddressCache.get( block );
            if ( map == null ) {
                // Removing from a block that has no map does nothing, so no empty map is created.
                if ( translatedAddress == null )
                    return;
                map = new TreeMap();
                blockAddressCache.put( block, map );
            }
        }
        // A null translation removes the entry instead of storing null.
        if ( translatedAddress == null ) {
            map.remove( address );
        } else {
            map.put( address, translatedAddress );
        }
    }

    /**
     * clear all cached translations for a given block.
     * 
     * @param block
     */
    protected void addressCacheClear( BinaryBlock block ) {
        // A null block clears every per-block map but leaves the global cache untouched.
        if ( block == null ) {
            blockAddressCache.clear();
            return;
        }
        blockAddressCache.remove( block );
    }
}
