/*
 * Tree content provider that lists a target element's memory maps, fetching them from
 * ProcessHelper on each call, either flat or grouped under five category name strings.
 * inputChanged keeps the viewer and the input, dropping any input that is not an ITargetElement.
 * getElements returns the roots, which are either the category names or the maps. getChildren
 * turns a category name into the maps of the matching type. setFlags switches the mode and
 * refreshes the viewer once one is attached.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.utils.nto.QNXMMap;

import java.util.ArrayList;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class MemoryTreeContentProvider implements ITreeContentProvider{
	public static final int SHOW_FLAT = 0;
	public static final int SHOW_CATEGORIES = 1;
	/**
	 * Any value other than SHOW_FLAT, not only SHOW_CATEGORIES, makes getElements return the
	 * category names.
	 */
	private int display_flags=SHOW_FLAT;
	private AbstractTreeViewer fviewer;
	private Object finput;
	private String[] fcategories = { "Stack", "Program", "Heap", "Objects", "Library" };
	private final int STACK = 0;
	private final int PROGRAM = 1;
	private final int HEAP = 2;
	private final int OBJECTS = 3;
	private final int LIBRARY = 4;
	
	public MemoryTreeContentProvider(){
		super();
	}
	
	public MemoryTreeContentProvider( int mask){
		super();
		display_flags = mask;
	}
	
	public void setFlags( int mask ){
		display_flags = mask;
		if( fviewer != null)
			fviewer.refresh();
	}
	
	public Object[] getChildren(Object element) {
		int type;
		if( finput == null )
			return null;
		if( element instanceof String){
			String str = (String) element;
			// An unknown string leaves type at fcategories.length (5), which no case below
			// matches, so the result is an empty array.
			for( type = 0; type < fcategories.length; type++ ){
				if( fcategories[type].equals(str))
					break;
			}
			IProcessMemoryMap[] maps = ProcessHelper.getMemory(((ITargetElement)finput));
			ArrayList al = new ArrayList();
			for(int i = 0; i<maps.length; i++){
				int flags;
				flags = maps[i].getFlags();
				// memory map types 1..5 correspond to the categories in order
				switch( maps[i].getType() ){
				case 1:
					if( type == STACK )
						al.add( maps[i] );
					break;
				case 2:
					if( type == PROGRAM )
						al.add( maps[i] );
					break;
				case 3:
					if( type == HEAP )
						al.add( maps[i]);
					break;
				case 4:
					if( type == OBJECTS )
						al.add( maps[i] );
					break;
				case 5:
					if( type == LIBRARY )
						al.add( maps[i] );
					break;
				default:
					System.out.println( "MemoryTreeContentProvider: Unknown memory type " + flags );
				}
			}
			return (IProcessMemoryMap[])al.toArray(new IProcessMemoryMap[0]);
		}
		return null;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		if( element instanceof String)
			return true;
		else if( element instanceof IProcessMemoryMap ){
			return false;
		}
		return false;
	}

	public Object[] getElements(Object input) {
		if( finput instanceof ITargetElement ){
			// Only elements of type 1 have maps to show; the input argument is ignored in favour
			// of the stored finput.
			if( ((ITargetElement)finput).getType() != 1 )
				return new Object[0];
			else {
		    	if( display_flags != SHOW_FLAT ){
		    		return fcategories;
		    	}
		    	else {
			        IProcessMemoryMap[] map = ProcessHelper.getMemory((ITargetElement)finput);
			        ArrayList al = new ArrayList();
			        if( map != null){
			            for(int i = 0; i<map.length; i++){
			                // In flat mode, type-1 maps are kept only when QNXMMap.isStackGuard
			                // accepts their flags; every other map is listed.
			                if( map[i].getType() == 1 ) {
			                    if( QNXMMap.isStackGuard( map[i].getFlags()))
			                        al.add(map[i]);
			                }
			                else 
			                    al.add(map[i]);
			            }
			            return al.toArray();
			        }
		    	}
			}
		}
		// Reached when there is no ITargetElement input or the map array is null.
		return new Object[0];
	}
	


	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
		fviewer = (AbstractTreeViewer)viewer;
		finput = newinput;
		if( !(finput instanceof ITargetElement))
			finput = null;
	}

}
