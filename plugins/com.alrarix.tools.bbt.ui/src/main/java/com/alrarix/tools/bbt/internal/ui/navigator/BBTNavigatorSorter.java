/*
 * Sorts navigator elements by the declaration order of their Kind, then by label, then by detail.
 * Labels and details are compared with the default-locale Collator passed to the superclass.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class BBTNavigatorSorter extends ViewerSorter {

	public BBTNavigatorSorter() {
		super( Collator.getInstance() );
	}
	
	@Override
	public int category(Object element) {
		int result = 0;
		
		if( element instanceof IBBTNavigatorElement ) {
			result = ((IBBTNavigatorElement)element).kind().ordinal();
		}
		
		return result;
	}
	
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Kinds decide first. A BAR (ordinal 0) against a FILE_ENTRY (ordinal 3) gives -3, so BARs
		// lead. Other objects get category 0 and never reach the label comparison.
		int result = category(e1) - category(e2);
		
		if( result == 0 && e1 instanceof IBBTNavigatorElement && e2 instanceof IBBTNavigatorElement ) {
			IBBTNavigatorElement bf1 = (IBBTNavigatorElement)e1;
			IBBTNavigatorElement bf2 = (IBBTNavigatorElement)e2;
			Comparator<? super String> comp = getComparator();
			result = comp.compare( bf1.getLabel(), bf2.getLabel() );
			if( result == 0 ) {
				result = comp.compare( bf1.getDetail(), bf2.getDetail() );
			}
		}
		
		return result;
	}

}
