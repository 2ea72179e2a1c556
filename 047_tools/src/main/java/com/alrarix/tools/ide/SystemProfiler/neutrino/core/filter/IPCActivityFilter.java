/*
 * Provides a filter that keeps trace elements taking part in IPC, judged from the msg_cache lists
 * of NeutrinoIPCCacheProvider. An element passes if its own list holds any entry, or if any
 * element's list holds a message naming it as child or parent. run stores the accessor and
 * provider in fields that the returned filter reads on each call.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.SystemProfilerFilterAdapter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoIPCCacheProvider;

import org.eclipse.jface.viewers.IStructuredSelection;

public class IPCActivityFilter extends SystemProfilerFilterAdapter {
	
	protected AbstractEventAccessor          accessor           = null;
	protected NeutrinoIPCCacheProvider       ipcCacheProvider   = null;
	protected Integer                        One                = new Integer (1);
	
	public boolean isValid(AbstractEventAccessor Accessor, 
						   IStructuredSelection spart_selection){
		return true;
	}

	
	/**
	 * Beyond storing the accessor, neither parameter is used; the selection plays no part.
	 */
	public ITraceFilter run(AbstractEventAccessor Accessor, 
							IStructuredSelection spart_selection){
                    
		this.accessor = Accessor;
		ipcCacheProvider = (NeutrinoIPCCacheProvider) accessor.getEventCache(NeutrinoIPCCacheProvider.class, One, null, null);
	
	  	// Selects elements with IPC activity of their own or named as sender/receiver by another element
  	    ITraceFilter localF = new TraceFilter() {
  	    	public boolean select(ITraceElement element) {
  	    		// The element array is fetched again on every select call, even when the own-list
  	    		// check that follows returns at once.
  	    		ITraceElement[] sourceElements = accessor.getEventProvider().getTraceElementManager().getAllElements();     
  	    		NeutrinoAbstractCacheProvider.element_cache ipcCache = ipcCacheProvider.getElementCacheItem (element);
                 	
  	    		if ( ipcCache != null && ipcCache.list != null && ipcCache.list.size() > 0)
  	    			return true;
                  	  
  	    		// Fallback scan over every element's messages. With E elements holding M messages
  	    		// each, one select costs up to E times M comparisons, so filtering all elements
  	    		// grows with the square of E.
  	    		for (int i = 0; i < sourceElements.length; i++) {
                 	   	ipcCache = ipcCacheProvider.getElementCacheItem (sourceElements[i]);
                 	   	if ( ipcCache != null && ipcCache.list != null && ipcCache.list.size() > 0) {
		       				for (int j = 0; j < ipcCache.list.size ();j++) {
		       					NeutrinoIPCCacheProvider.msg_cache msgCache = (NeutrinoIPCCacheProvider.msg_cache) ipcCache.list.get(j);
		       					// Null entries are skipped, and matching uses equals, so the
		       					// element may appear on either side of a message.
		       					if ( msgCache != null && msgCache.child != null && msgCache.child.equals(element))
		       						return true;
		       					else if (msgCache != null && msgCache.parent != null && msgCache.parent.equals(element))
		       						return true;
		       				}
                 	   	}
  	    		}
  	    		return false;
  	    	}
  	  };
  	  return localF;
	}

}
