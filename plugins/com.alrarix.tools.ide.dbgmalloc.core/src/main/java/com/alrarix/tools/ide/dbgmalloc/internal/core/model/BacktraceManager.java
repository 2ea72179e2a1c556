package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBinary;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceLocator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Manages both forward and reverse hashing of backtrace (address-based) 
 * elements to source-based elements. This is for a given analysis session
 * only. 
 */
public class BacktraceManager implements ISourceLocator {

    /** Reverse lookup hash per binary file **/
    private Map fBinaryCacheMap;

    /** The owning analysis session **/
    private IAnalysisSession fSession;
    
    /** no resources constant */
    private static final  IResource[] NO_RESOURCES = new IResource[0]; 

    /**
     * Creates a new backtrace manager for the given analysis session
     */
    public BacktraceManager(IAnalysisSession session) {
        fSession = session;
        fBinaryCacheMap = new HashMap(); 
        // The session binary is registered first, so getAnalysisResources finds a cache for it
        // even before any element has been added.
        addBinary(getSessionBinary());
    }
    
    /**
     * Disposes this manager after an analysis session has terminated
     * Removes any backtrace type associated with this session
     */
    public void dispose() {
        fBinaryCacheMap.clear();
    }
    
    /**
     * Returns this session's binary
     * 
     * @return this session's binary
     */
    public synchronized IBinary getSessionBinary() {
        return fSession.getSessionBinary();
    }
    
    /**
     * Adds a binary to this cache. Typically this is a shared lib
     * 
     * @param binary
     */
    public synchronized void addBinary(IBinary binary) {
        // An existing cache is kept, so adding a binary again does not drop its cached elements.
        if (fBinaryCacheMap.get(binary) == null) {
            fBinaryCacheMap.put(binary, new BinaryAddressCache(binary));
        }
    }
    
    /**
     * This drops every cached element of the binary. Later lookups for it return null until a
     * cache is created again.
     */
    public synchronized void removeBinary(IBinary binary) {
        fBinaryCacheMap.remove(binary);
    }
    
    /**
     * Find a binary that has the given info
     * 
     * @param lib
     * @return the binary if found otherwise <code>null</code>
     */
    public synchronized IBinary findSharedLib(String lib) {
        // Only shared libraries match, so an executable with the same name is never returned. The
        // first match found is returned.
        Iterator iter = fBinaryCacheMap.keySet().iterator();
        while (iter.hasNext()) {
            IBinary b = (IBinary) iter.next();
            if (b.isSharedLib() && b.getName().equals(lib)) {
                return b;
            }
        }
        return null;
    }
    
    public synchronized void addBacktraceElement(IBacktraceElement bte) {
        IBinary b = bte.getBinary();
        // A cache is created on demand, so elements of a binary never passed to addBinary are
        // still stored.
        BinaryAddressCache cache = (BinaryAddressCache) fBinaryCacheMap.get(b);
        if (cache == null) {
            cache = new BinaryAddressCache(b);
            fBinaryCacheMap.put(b, cache);
        }
        // If an element is already stored at this address, the insert is ignored and the first
        // element stays.
        cache.insert(bte);
    }
    
    public synchronized void removeBacktraceElement(IBacktraceElement bte) {
        IBinary b = bte.getBinary();
        BinaryAddressCache cache = (BinaryAddressCache) fBinaryCacheMap.get(b);
        if (cache != null) {
            cache.remove(bte);
        }
    }
    
    /**
     * This never reads the binary. It returns null for an unknown binary or an uncached address.
     */
    public synchronized IBacktraceElement findBacktraceElement(IBinary binary, IAddress address) {
        BinaryAddressCache cache = (BinaryAddressCache) fBinaryCacheMap.get(binary);
        if (cache != null)
            return cache.getBacktraceElement(address);
        
        return null;
    }
    
    /**
     * Method createSharedLib.
     * @param lib
     * @return IBinary
     */
    public IBinary createSharedLib(String lib) {
        // An existing library with the same name is reused, so callers share one IBinary per
        // library name.
        IBinary b = findSharedLib(lib);
        if (b == null) {
            b = new SharedLib(fSession, lib, fSession.getExeFile());
            addBinary(b);
        }
        return b;
    }
    
    /**
     * Creates an empty backtrace element for the given address
     * 
     * @param address
     * @return a backtrace
     */
    public synchronized IBacktraceElement createBacktraceElement(IBinary binary, IAddress address) {
        BinaryAddressCache m = (BinaryAddressCache) fBinaryCacheMap.get(binary);
        if (m == null) {
            m = new BinaryAddressCache(binary);
            fBinaryCacheMap.put(binary, m);
        }
        // The cached element is returned when there is one, so every caller gets the same instance
        // for a binary and address.
        IBacktraceElement e = m.getBacktraceElement(address);
        if (e == null) {
            e = new BacktraceElement(binary, address);
            m.insert(e);
        }
        return e;
    }
    
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.dbgmalloc.core.model.ISourceLocator#createSourceElement(com.alrarix.tools.ide.dbgmalloc.core.model.IBinary, java.lang.String, int, org.eclipse.core.runtime.IPath, int)
     */
    public synchronized ISourceElement createSourceElement(IBinary binary, String function,
            int functionOffset, IPath sourcePath, int sourceLine) {
        BinaryAddressCache m = (BinaryAddressCache) fBinaryCacheMap.get(binary);
        if (m == null) {
            m = new BinaryAddressCache(binary);
            fBinaryCacheMap.put(binary, m);
        }
        // This lookup may read the binary's symbols and may return the placeholder for an address
        // with no symbol info. The placeholder counts as not found, so a real element replaces it.
        ISourceElement e = m.getSourceElement(binary, function, functionOffset, sourcePath, sourceLine);
        if (e == null || e instanceof BinaryAddressCache.NullSourceElement) {
            e = new SourceElement(binary, function, functionOffset, sourcePath, sourceLine);
            m.insert(e);
        }
        return e;
    }
    
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.dbgmalloc.core.model.ISourceLocator#createSourceElement(com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement, java.lang.String, int, org.eclipse.core.runtime.IPath, int)
     */
    public synchronized ISourceElement createSourceElement(IBacktraceElement bte, String function,
            int functionOffset, IPath sourcePath, int sourceLine) {
        IBinary b = bte.getBinary();
        BinaryAddressCache m = (BinaryAddressCache) fBinaryCacheMap.get(b);
        if (m == null) {
            m = new BinaryAddressCache(b);
            fBinaryCacheMap.put(b, m);
        }
        // Passing false means a miss reads the binary's symbols and caches the result, or the
        // placeholder when nothing is found.
        ISourceElement se = m.getSourceElement(bte.getAddress(), false);
        if (se == null || se instanceof BinaryAddressCache.NullSourceElement) {
            se = new SourceElement(b, function, functionOffset, sourcePath, sourceLine);
            // associate maps the address to se only while no real source element is known for it.
            m.associate(se, bte);
        }
        return se;
    }
    
    /**
     * With cacheOnly true a miss returns null and the binary is never read. With false a miss
     * returns the placeholder instead.
     */
    public synchronized ISourceElement getSourceElement(IBacktraceElement bte, boolean cacheOnly) {
        if (bte != null) {
            IBinary b = bte.getBinary();
            BinaryAddressCache m =  (BinaryAddressCache) fBinaryCacheMap.get(b);
            if (m != null)
                return m.getSourceElement(bte.getAddress(), cacheOnly);
        }
        return null;
    }
    
    /**
     * BinaryAddressCache keeps no reverse map, so this returns null.
     */
    public synchronized IBacktraceElement getBacktraceElement(ISourceElement se, boolean cacheOnly) {
        if (se != null) {
            IBinary b = se.getBinary();
            BinaryAddressCache m =  (BinaryAddressCache) fBinaryCacheMap.get(b);
            if (m != null)
                return m.getBacktraceElement(se, cacheOnly);
        }
        return null;
    }
    
    public synchronized void associate(ISourceElement se, IBacktraceElement bte) {
        IBinary b = bte.getBinary();
        BinaryAddressCache m = (BinaryAddressCache) fBinaryCacheMap.get(b);
        if (m == null) {
            m = new BinaryAddressCache(b);
            fBinaryCacheMap.put(b, m);
        }
        m.associate(se, bte);
    }
    
    /**
     * Returns the analysis resources for the given container in this
     * manager's session.
     * 
     * @param container
     * @return the analysis resources for the given container in this manager's session.
     */
    public synchronized IResource[] getAnalysisResources(IContainer container) {
        // Containers outside this session's projects always get an empty array.
        IProject p = container.getProject();
        if (fSession.containsProject(p)) {
	        BinaryAddressCache cache = (BinaryAddressCache) fBinaryCacheMap.get(getSessionBinary());
	        // if the cache is null there is no cached data for the session binary,
	        // so there are no analysis resources
	        if (cache != null) {
				return cache.getAnalysisResources(container);
	        }        
        }
        return NO_RESOURCES;
    }
}
