/*
 * Adds missing shared-library items to a builder model by reading the ELF dynamic dependencies of
 * an item's file. FileFinder locates files on disk for an item within its image, and ElfHelper
 * reads their needed-library and SONAME entries. Each new shared-library item is then processed
 * the same way, so dependencies of dependencies are added too.
 */
package com.alrarix.tools.ide.builder.core;

import com.alrarix.tools.ide.builder.core.utils.FileFinder;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.eclipse.cdt.utils.elf.Elf.Dynamic;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IProject;

public class BuilderItemHelper {

    /**
     * Returns "" if no file is found for the item or reading it throws an IOException, so the
     * caller's compareTo never sees null from this path.
     */
    private static String getSoname(FileFinder finder, IBuilderItem shlib) {    
    		ElfHelper helper  = null;
			String soname     = new String("");
    		File results[]    = finder.find(shlib);
    		   		    		
    		if (results.length > 0) {
	    		try {
	    			helper = new ElfHelper(results[0].toString());
	    			soname = helper.getSoname();
	    		}  catch (IOException e) {         				
	    		} finally {
	    			if (helper != null) {
	    				helper.dispose();
	    			}
	    		}
    		}
    		
    		return soname;
    }
    
	public static void addNeededSharedLibraries(IProject project, IBuilderItem item) throws IOException, BuilderException {
    	
		IBuilderModel model 	= null;
		IBuilderImage image 	= null;
				
		FileFinder finder = null;
		File results[]    = null;
		ElfHelper elfhelper = null;		
		
    	// A NoSuchElementException while looking up the model or image is rethrown as a
    	// BuilderException.
    	try {
    		model  = item.getModel();
    		image  = model.getImage(item.getImage());
    	}
    	catch (NoSuchElementException x) {
    		throw new BuilderException("Unable to track resources for item.");
    	}
    	
        finder 					 = new FileFinder(image);
        results    		 		 = finder.find(item);
    	
		// Nothing is added when no file is found for the item. When several are found, only the
		// first is read.
		if (results.length <= 0) {
			return;
		}
				
		elfhelper = new ElfHelper(results[0].toString());
		
		try { 			
			Dynamic libs[] = elfhelper.getNeeded();
            Vector v    = new Vector(16);
			
			for (int i = 0; i < libs.length; i++) {
				boolean found = false;
				// The list is fetched again for each needed library, after any addItem calls made
				// earlier in this loop.
				IBuilderItem []items = model.getItems(BuilderCorePlugin.SHLIB, image.getName()); 
				for (int j = 0; j < items.length; j++) {
					String name    = items[j].getName();
					String soname  = getSoname(finder, items[j]);				
					
					// A needed entry matches on either the item name or the file's SONAME. For
					// example, an item named libfoo.so whose file reports libfoo.so.1 satisfies a
					// need for libfoo.so.1.
					if ((name.compareTo(libs[i].toString()) == 0) || 
							(soname.compareTo(libs[i].toString()) == 0)) { 						
						found = true;
						break;
					}
				}
				if (!found) {
					IBuilderItem newitem = model.createItem(BuilderCorePlugin.SHLIB, image);					
					if (newitem != null) {
						newitem.setName(libs[i].toString());
						model.addItem(newitem);
                        v.add(newitem);
					}                   	
				}
			}
            // Recursion happens only for items added in this call, and only after the loop, while
            // this file's ElfHelper is still open.
            IBuilderItem[] items = (IBuilderItem[])v.toArray(new IBuilderItem[0]);
            for (int i = 0; i < items.length; i++) {
                addNeededSharedLibraries(project, items[i]);
            }	            
		} finally {
   			elfhelper.dispose();
		}
		
	}
}
