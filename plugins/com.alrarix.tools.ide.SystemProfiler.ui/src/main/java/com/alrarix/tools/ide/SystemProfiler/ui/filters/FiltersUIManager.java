/*
 * Loads the filter UIs contributed to an extension point and returns them as FilterUIDefinition
 * objects sorted by priority. A lazily created singleton reads the extension registry on the first
 * call to getContributedFilterUIs and caches the list. Each later call returns a new array built
 * from that list. Each definition keeps its configuration element and creates its IFilterUI only
 * when asked.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class FiltersUIManager {
	
	// Extension point info
	private static final String EXTENSION_POINT_ID = "com.alrarix.tools.ide.SystemProfiler.ui.FiltersUI";
	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_PRIORITY = "priority";
	private static final String ATTRIBUTE_CLASS = "class";

	// The list of known contributed filter UIs
	private ArrayList fContributedFilterUIList = null;

	private static FiltersUIManager INSTANCE = null;
	
	private FiltersUIManager () {
	}
	
	static public FiltersUIManager getInstance() {
	    if( INSTANCE == null )
	        INSTANCE = new FiltersUIManager();
	    
	    return INSTANCE;
	}
	
	public FilterUIDefinition [] getContributedFilterUIs() {
		// The list is assigned in both branches of init, so after the first call it is never null
		// and the registry is not read again.
		if ( fContributedFilterUIList == null ) {
			init();
		}
		return (FilterUIDefinition[]) fContributedFilterUIList.toArray( new FilterUIDefinition[fContributedFilterUIList.size()] );
	}
	
	private void init() {
		IConfigurationElement [] members = null;
		try {
			IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
			IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint( EXTENSION_POINT_ID );
			members = extensionPoint.getConfigurationElements();
		} catch (Exception ex) {
			members = null;
		}
		if (members != null && members.length != 0) {
			fContributedFilterUIList = new ArrayList(members.length);
			for ( int i = 0; i < members.length; i++ ) {
				String extName = members[i].getAttribute(ATTRIBUTE_NAME);
				if ( extName == null ) {
					String msg = "A filter UI was contributed with no name";
					SystemProfilerCorePlugin.log(msg);
					// An element without a name is skipped and loading goes on with the next one.
					continue;
				}
				int priority;
				try {
					// A missing priority attribute makes getAttribute return null, and
					// parseInt(null) throws NumberFormatException, so that element is logged and
					// skipped.
					priority = Integer.parseInt( members[i].getAttribute(ATTRIBUTE_PRIORITY) );
				} catch (NumberFormatException ex) {
					String msg = "Unable to parse priority for filter ui " + extName;
					SystemProfilerCorePlugin.log(msg);
					continue;
				}
				fContributedFilterUIList.add( new FilterUIDefinition( extName, priority, members[i] ) );
			}
			// The comparator compares the other definition's priority to this one's, so the order
			// is descending. Priorities 1 and 5 sort as 5, then 1.
			Collections.sort(fContributedFilterUIList);
		} else {
			fContributedFilterUIList = new ArrayList(0);
		}
	}
	
	static public class FilterUIDefinition implements Comparable {
		String name;
		IConfigurationElement filterUIclass;
		int priority;
		
		public FilterUIDefinition( String name, int priority, IConfigurationElement filterUIclass ) {
			this.name = name;
			this.priority = priority;
			this.filterUIclass = filterUIclass;
		}
		public String getName() {
			return name;
		}
		public int getPriority() {
			return priority;
		}
		/**
		 * On any failure the error is logged and null is returned, so callers must handle null.
		 */
		public IFilterUI createFilterUI() {
			IFilterUI filter = null;
			try {
				filter = (IFilterUI) filterUIclass.createExecutableExtension(ATTRIBUTE_CLASS);
			} catch (Exception ex) {
				String msg = "Unable to create filter ui " + name;
				SystemProfilerCorePlugin.log(msg);
			}
			return filter;
		}
		public int compareTo(Object compare) {
			if (compare instanceof FilterUIDefinition) {
				Integer i1 = new Integer( ( (FilterUIDefinition)compare ).getPriority() );
				Integer i2 = new Integer( getPriority() );
				return i1.compareTo(i2);
			}
			// A non-definition compares as equal.
			return 0;
		}
	}
}
