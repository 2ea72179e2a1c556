/*
 * Builds the list of filter modifiers contributed through the FilterModifier extension point, once
 * and lazily, and hands it out as an array. getInstance returns one shared manager. The first
 * getFilterModifiers call scans the registry, reads each contribution's name, id, type and class,
 * and creates the class. It then wraps each modifier with its mode bits in a
 * FilterModifierDefinition. Later calls reuse that list, so contributions that appear afterwards
 * are not seen.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class FilterModifiersManager {
      private ArrayList filterModifiers = null;
      private static FilterModifiersManager INSTANCE = null;

      public FilterModifiersManager() {
        super();
      }
      
      /**
       * Singleton instance for the filter manager
       */
      public static FilterModifiersManager getInstance() {
    	  if (INSTANCE == null) INSTANCE = new FilterModifiersManager();
    	  return INSTANCE;
      }

 	  public FilterModifierDefinition[] getFilterModifiers() {
		  // Each call returns a fresh array copy of the same list, so callers cannot change the
		  // stored list through it.
		  if (filterModifiers == null) init();
		  return (FilterModifierDefinition[])filterModifiers.toArray(new FilterModifierDefinition[filterModifiers.size()]);
	  }

      /**
       * Scan the filter modifier extension point for filter modifiers
       */
      private void init() {
        IExtensionPoint point;
        IConfigurationElement[] elements;

        // Any failure reaching the registry or the extension point is treated as having no
        // contributions, which gives an empty but non-null list.
        try {
            point = Platform.getExtensionRegistry().getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.core.FilterModifier");
            elements = point.getConfigurationElements();
        }
        catch (Exception e) {
            elements = null;
        }

        if (elements == null || elements.length == 0) {
            filterModifiers = new ArrayList(0);
            return;
        }

        filterModifiers = new ArrayList(elements.length);
  
        for(int i = 0; i < elements.length; i++) {
        	String extName = elements[i].getAttribute("name");
        	String extID = elements[i].getAttribute("id");
        	String type = elements[i].getAttribute("type");
        	if (type == null) continue;
        	IFilterModifier filter;
        	// 1 = element mode, 2 = event mode
        	int applicationMode = 0;
        	// Modes are found by substring. A type of "element event" yields 1 | 2 = 3, "event"
        	// alone yields 2, and a type with neither word is skipped.
        	if (type.indexOf("element") != -1) applicationMode |= 1;
        	if (type.indexOf("event") != -1) applicationMode |= 2;
        	if (applicationMode == 0) continue;

        	try {
        		filter = (IFilterModifier)elements[i].createExecutableExtension("class");
        		// Only adapter subclasses receive the extension's name and ID here; other
        		// implementations supply their own.
        		if (filter instanceof FilterModifierAdapter) ((FilterModifierAdapter)filter).initialize(extName, extID);
        	} catch (Exception e) {
        		// A class that cannot be created or cast to IFilterModifier is logged and left
        		// out, so one bad contribution does not stop the scan.
        		SystemProfilerCorePlugin.log("Can't load filter modifier " + extName);
        		continue;
        	}
        	
        	filterModifiers.add(new FilterModifierDefinition(extName, applicationMode, filter));
        }
      }
      
      public static class FilterModifierDefinition {
    	  String fFilterExtensionName;
    	  int fModes;
    	  IFilterModifier fFilterModifier;
    	  
    	  public FilterModifierDefinition(String name, int mode, IFilterModifier filter) {
    		  fFilterExtensionName =  name;
    		  fModes = mode;
    		  fFilterModifier = filter;
    	  }
    	  
    	  public String getExtensionName() {
    		  return fFilterExtensionName;
    	  }

    	  /**
    	   * Prefers the modifier's own label and falls back to the extension name when getName
    	   * returns null.
    	   */
    	  public String getFilterModifierName() {
    		  String name = fFilterModifier.getName();
    		  if (name != null) return name;
    		  return getExtensionName();
    	  }
    	  
    	  public int getModes() {
    		  return fModes;
    	  }
    	  
    	  public IFilterModifier getFilter() {
    		  return fFilterModifier;
    	  }
      }
}
