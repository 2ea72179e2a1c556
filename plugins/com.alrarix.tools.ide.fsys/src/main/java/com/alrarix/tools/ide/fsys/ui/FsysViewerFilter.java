/*
 * Decides which tree elements are shown by matching each element's adapter name against two lists
 * of regular expressions. An element passes when the accept list is empty or any accept pattern
 * matches, and then no reject pattern matches. Elements without an IFsysViewAdapter are hidden.
 * Patterns are compiled by RE with the flags the caller gives.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.utils.regexp.RE;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FsysViewerFilter extends ViewerFilter{

	/**
	 * Keeps the pattern text, including the suffix that addFilterItem appends, next to its
	 * compiled RE.
	 */
	public class FilterElement {
		
		private String pattern;
		private RE re;
		
		public FilterElement(String pattern, int matchFlags) {
			this.pattern = pattern;
			re = new RE(pattern, matchFlags);
		}
		
		public String getPattern() {
			return pattern;
		}
		
		public int getMatchFlags() {
			return re.getMatchFlags();
		}
		
		public boolean match(String testString) {
			return re.match(testString);
		}
	}

	Vector acceptFilters = new Vector();
	Vector rejectFilters = new Vector();
	
	public void addFilterItem(String expr, int matchFlags,boolean reject) {
		// Add a newline to the expression as every name is matched with a trailing newline
		expr = expr +"\\n";
		if(reject)
			rejectFilters.add(new FilterElement(expr, matchFlags));
		else
			acceptFilters.add(new FilterElement(expr, matchFlags));
	}


	/**
	 * Caches the adapter class, resolved by name on first use.
	 */
	static Class fsysViewAdapterClass;
		
	public boolean select(Viewer viewer, Object parent, Object element) {
		
		if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable)element;
			Class adapterClass = fsysViewAdapterClass;
			if( adapterClass==null){
				try{
					adapterClass = Class.forName("com.alrarix.tools.ide.fsys.ui.IFsysViewAdapter");
				}catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				fsysViewAdapterClass = adapterClass;
			}

			IFsysViewAdapter adapter = (IFsysViewAdapter) adaptable.getAdapter(adapterClass);
			if (adapter != null) {
				String n = adapter.getName(element) + "\n";
	
				// Check if match in accept list(if any)	
				boolean mtch = true;
				if(acceptFilters.size() > 0) {
					mtch = false;
					Iterator ite = acceptFilters.iterator( );
					while( ite.hasNext( ) ) {
						FilterElement item = (FilterElement)ite.next( );
						if(item.match( n)) {
							mtch = true;
							break;
						}
					}
				}
				if(mtch) {
					Iterator ite = rejectFilters.iterator( );
					while( ite.hasNext( ) ) {
						FilterElement item = (FilterElement)ite.next( );
						if(item.match( n)) {
							mtch = false;
							break;
						}
					}
				}
	
				return mtch;
			}
		}
		// Elements that are not adaptable or have no adapter are hidden.
		return false;
	}  

	/**
	 * @see org.eclipse.jface.viewers.ViewerFilter#dispose()
	 */
	public void dispose() {
		// Clears both lists, so any later select uses empty lists.
		acceptFilters.removeAllElements();
		rejectFilters.removeAllElements();
	}

	/**
	 * Returns the accept filters.
	 * @return FilterElement[]
	 */
	public FilterElement[] getAcceptFilters() {
		// Returns a copy as an array, so callers cannot change the list through it.
		return (FilterElement[])acceptFilters.toArray( new FilterElement[acceptFilters.size()]);
	}
	
	/**
	 * Returns the reject filters.
	 * @return FilterElement[]
	 */
	public FilterElement[] getRejectFilters() {
		return (FilterElement[])rejectFilters.toArray( new FilterElement[rejectFilters.size()]);
	}
}
