/*
 * Feeds a tree viewer with a process's memory maps, either as a flat list or grouped under five
 * category name strings. inputChanged records the viewer and only accepts a process-type data
 * element as input, so every query yields nothing for any other input. In category mode the roots
 * are the category strings. getChildren fetches the maps again on each call and keeps the ones
 * whose numeric type matches the category's position. setFlags switches between the two modes and
 * refreshes the viewer.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.model.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.utils.nto.QNXMMap;

import java.util.ArrayList;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class MemoryTreeContentProvider implements ITreeContentProvider {
    public static final int SHOW_FLAT = 0;
    /**
     * Any flag value other than SHOW_FLAT produces categories, because getElements only tests for
     * inequality with SHOW_FLAT.
     */
    public static final int SHOW_CATEGORIES = 1;
    private int display_flags = SHOW_FLAT;
    private AbstractTreeViewer fviewer;
    private ITargetDataElement finput;
    /**
     * The order of these names must match the index constants below, since getChildren turns a
     * name into its array position and compares that position with those constants.
     */
    private String [] fcategories = new String[] {"Stack", "Program", "Heap", "Objects", "Library"};
    private final int STACK = 0;
    private final int PROGRAM = 1;
    private final int HEAP = 2;
    private final int OBJECTS= 3;
    private final int LIBRARY = 4;


    public MemoryTreeContentProvider(int mask) {
        display_flags = mask;
    }
    
    public void setFlags(int mask) {
        display_flags = mask;
        if(fviewer != null) {
            fviewer.refresh();
        }        
    }
    
    public Object[] getChildren(Object element) {
        if(finput == null)
            return null;
        if(element instanceof String) {
            String categoryName = (String)element;
            int type;
            // A name that is not found leaves type equal to 5, the array length. No case can match
            // that value, so the result is an empty array.
            for(type = 0; type < fcategories.length; ++type) {
                if(fcategories[type].equals(categoryName))
                    break;
            }
            
            IProcessMemoryMap [] maps = ProcessHelper.getMemory(finput);
            // When the process has no memory data, an empty array is returned rather than null, so
            // the category shows no children.
            if(maps == null)
                return new IProcessMemoryMap[0];
            int memtype;
            ArrayList al = new ArrayList();
            for(int i = 0; i < maps.length; ++i) {
                memtype = maps[i].getType();
                // memory types 1..5 map onto the category indices 0..4
                switch(memtype) {
                // For example, a map of type 3 is added only when the requested category is
                // "Heap", at index 2.
                case 1:
                    if(type == STACK)
                        al.add(maps[i]);
                       
                    break;
                case 2:
                    if(type == PROGRAM)
                        al.add(maps[i]);
                    
                    break;
                case 3:
                    if(type == HEAP)
                        al.add(maps[i]);
                    break;
                case 4:
                    if(type == OBJECTS)
                        al.add(maps[i]);
                    break;
                case 5:
                    if(type == LIBRARY)
                        al.add(maps[i]);
                    break;
                // A map with an unknown type is reported on standard output and left out of every
                // category.
                default:
                    // unknown
                    System.out.println("MemoryTreeContentProvider: Unknown memory type "+memtype);
                    break;
                }
            }
            return (IProcessMemoryMap[])al.toArray(new IProcessMemoryMap[0]);
        }
        return null;
    }

    /**
     * getParent always returns null, so the viewer cannot walk from a map back up to its category.
     */
    public Object getParent(Object element) {
        return null;
    }

    /**
     * Category strings always report children, even when getChildren later returns an empty array,
     * so every category shows an expand arrow.
     */
    public boolean hasChildren(Object element) {
        if(element instanceof String)
            return true;
        else if(element instanceof IProcessMemoryMap)
            return false;
        return false;
    }

    public Object[] getElements(Object input) {
        if(finput != null) {
            if(display_flags != SHOW_FLAT) {
                return fcategories;
            } else {
                // In flat mode the maps are fetched again on every call, so the list reflects the
                // process's current data.
                IProcessMemoryMap [] map = ProcessHelper.getMemory(finput);
                if(map != null) {
                    ArrayList al = new ArrayList(map.length);
                    for(int i = 0; i < map.length; ++i) {
                        // A type 1 map is kept only when its flags pass isStackGuard, while maps
                        // of every other type are always kept.
                        if(map[i].getType() == 1) {
                            if(QNXMMap.isStackGuard(map[i].getFlags())) {
                                al.add(map[i]);
                            }
                            // remove 2nd and later stack etries
                        } else {
                            al.add(map[i]);
                        }
                    }
                    return al.toArray();
                }
            }
        }
        return new Object[0];
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
        // The cast requires a tree viewer, and it runs before the input check, so the viewer is
        // recorded even when the input is rejected.
        fviewer = (AbstractTreeViewer)viewer;
        if(newinput instanceof ITargetDataElement && 
           ((ITargetDataElement)newinput).getType() == ITargetElement.TYPE_PROC) {
            finput = (ITargetDataElement)newinput;
        } else {
            finput = null;
        }
    }        
}
