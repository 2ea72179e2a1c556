package com.alrarix.tools.ide.addresstranslator.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class AddressTranslatorManager {
    final int MAX_CACHED_EXECUTION_UNITS = 10;
    static AddressTranslatorManager fAddressTranslationManager;

    ArrayList fSymbolTranslatorInfo;
    /**
     * Starts empty so callers get an empty array, not null, even when nothing loads.
     */
    IAddressToSymbolTranslator[] fAllSymbolTranslators = new IAddressToSymbolTranslator[0];
    LinkedList /* AddressTranslator */fCachedAddressTranslators;

    public class AddressToSymbolTranslatorInfo {
        final String fName;
        final String fId;
        final IAddressToSymbolTranslator fTranslator;

        protected AddressToSymbolTranslatorInfo( String name, String id,
                IAddressToSymbolTranslator translator ) {
            fName = name;
            fId = id;
            fTranslator = translator;
        }

        public String getId() {
            return fId;
        }

        public String getName() {
            return fName;
        }
    }

    private AddressTranslatorManager() {
        fSymbolTranslatorInfo = new ArrayList( 1 );
        fCachedAddressTranslators = new LinkedList();

        loadExtentionPoint();
    }

    /**
     * a singleton method.  only a single AddressTranslationManager instance should be created.
     * 
     * @return the shared manager instance
     */
    public static synchronized AddressTranslatorManager getAddressTranlationManager() {
        // Created lazily on the first call.
        if( fAddressTranslationManager == null )
            fAddressTranslationManager = new AddressTranslatorManager();
        return fAddressTranslationManager;
    }

    /**
     * 
     * A simple utility method to get/create an AddressTranslator from a single
     * file.
     * 
     * @param file
     *            the principal program file
     * @return an AddressTranslator, null if the input file is in error
     * @note The files load address is set to NTO_LOAD_ADDRESS.
     */
    public synchronized AddressTranslator getAddressTranslator( final IFile file ) {
        // Each call builds a new instance whose resolver maps every name to this file. Cache hits
        // therefore rely on ExecutionInstance.equals.
        ExecutionSignature sig = new ExecutionSignature( file.getName(), ExecutionSignature.NTO_LOAD_ADDRESS );
        ExecutionInstance sigInstance = new ExecutionInstance( sig, new ExecutionInstance.IExecutionSignatureResolver() {

            public IFile resolveNameToFile( String name ) {
                return file;
            }
            
        });
        
        return getAddressTranslator( sigInstance );
    }


    /**
     * Get an AddressTranslator for a System Analysis ExecutionInstance.
     * If a translator for an equal instance was created before, the cached
     * translator is returned.
     * 
     * @param sig
     * @return a managed address translator that can be used
     * to translate addresses from a execution signature dependent {@link ExecutionInstance},
     * null if it could not be created
     */
    public synchronized AddressTranslator getAddressTranslator( ExecutionInstance sig ) {
    	// look for a match and move to the front of the list.
        boolean first = true;
    	// Most recently used first. A match found further down is moved to the front. Matching
    	// uses ExecutionInstance.equals, so an equal but distinct instance reuses the cached
    	// translator.
    	ListIterator it = fCachedAddressTranslators.listIterator();
    	while ( it.hasNext() ) {
    		AddressTranslator eu = (AddressTranslator) it.next();
    		if ( eu.getExecutionInstance().equals( sig ) ) {
    			if ( !first ) {
    				it.remove();
    				fCachedAddressTranslators.addFirst( eu );
    			}
    			return eu;
    		}
    		first = false;
    	}

    	// did not find an existing match, create one.
    	// Add to the top of the list.
        AddressTranslator eu;
        
        // A constructor failure yields null and nothing is cached, so a later call tries again.
        try {
        	eu = new AddressTranslator( sig, this );
        } catch ( Exception e ) {
        	// ignore, eu will still be null 
            eu = null;
        }
        
        // failed to create
        if ( eu == null )   return eu;

        // New translators go to the front, like reused ones.
        fCachedAddressTranslators.addFirst( eu );
        while ( fCachedAddressTranslators.size() > MAX_CACHED_EXECUTION_UNITS )
            fCachedAddressTranslators.removeLast();
        
    	return eu;
    }

    /**
     * Flush the previously cached AddressTranslators.
     */
    public synchronized void clearAddressTranslatorCache() {
        fCachedAddressTranslators.clear();
    }

    /**
     * @return a list of all cached AddressTranslators
     */
    public synchronized List getCachedAddressTranslators() {
        // Returns a copy, so changing the list does not touch the cache.
        ArrayList list = new ArrayList(fCachedAddressTranslators.size());
        list.addAll( fCachedAddressTranslators );
        return list;
    }


    /**
     * @return a list of all IAddressToSymbolTranslator instances
     */
    public IAddressToSymbolTranslator[] getAllSymbolTranslators() {
        return fAllSymbolTranslators;
    }

    /**
     * get a list of of IAddressToSymbolTranslator instances that are associated
     * with a particular file.
     * 
     * @param file
     * @return an array of IAddressToSymbolTranslator instances
     */
    public IAddressToSymbolTranslator[] getSymbolTranslators( IFile file ) {
        // Returns every registered translator whatever the file.
        return fAllSymbolTranslators;
    }
    
    protected void loadExtentionPoint() {

        ArrayList list = new ArrayList();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry
                .getExtensionPoint( "com.alrarix.tools.ide.addresstranslator.symboltranslator" ); //$NON-NLS-1$
        // A missing extension point yields no translators instead of an error.
        IExtension[] extensions = ( point != null ? point.getExtensions()
                : new IExtension[0] );

        for( int i = 0; i < extensions.length; i++ ) {
            IConfigurationElement[] elements = extensions[i]
                    .getConfigurationElements();
            for( int j = 0; j < elements.length; j++ ) {
                // A contribution that fails to load, or is not an IAddressToSymbolTranslator, is
                // skipped. The info list and the translator list only receive it once creation has
                // succeeded, so they stay in step.
                try {
                    String id = elements[j].getAttribute( "name" ); //$NON-NLS-1$
                    String name = elements[j].getAttribute( "name" ); //$NON-NLS-1$
                    IAddressToSymbolTranslator contribution = (IAddressToSymbolTranslator) elements[j]
                            .createExecutableExtension( "class" ); //$NON-NLS-1$

                    fSymbolTranslatorInfo.add( new AddressToSymbolTranslatorInfo( name, id, contribution ) );
                    list.add( contribution );
                } catch( Exception ignore ) {
                    // skip contributions that cannot be loaded
                }
            }
        }
        // The array is replaced in one assignment and is never null.
        fAllSymbolTranslators = (IAddressToSymbolTranslator[]) list.toArray( new IAddressToSymbolTranslator[list.size()] );
    }

}
