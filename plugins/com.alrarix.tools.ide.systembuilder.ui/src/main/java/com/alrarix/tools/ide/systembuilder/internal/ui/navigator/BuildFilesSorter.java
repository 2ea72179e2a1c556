/*
 * Sorts build files with an image kind ahead of plain makefiles. Within a category, entries are
 * ordered by label using the default locale collator, and the detail text breaks ties between
 * equal names in different folders.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.navigator;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class BuildFilesSorter extends ViewerSorter
{
	private static final int CAT_BUILDFILE = 1;
	private static final int CAT_MAKEFILE = 2;

	public BuildFilesSorter()
	{
		super(Collator.getInstance());
	}

	@Override
	public int category(Object element)
	{
		int result = 0;
		if (element instanceof BuildFileElement)
		{
			// Anything other than a BuildFileElement, such as the placeholder string, falls in
			// category 0 and so sorts first.
			result =  ((BuildFileElement) element).getKind() != null ? CAT_BUILDFILE : CAT_MAKEFILE; 
		}
		return result;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		int result = category(e1) - category(e2);
		
		if (result == 0 && (e1 instanceof BuildFileElement) && (e2 instanceof BuildFileElement))
		{
			BuildFileElement bf1 = (BuildFileElement) e1;
			BuildFileElement bf2 = (BuildFileElement) e2;
			Comparator<? super String> comp = getComparator();
			
			result = comp.compare(bf1.getLabel(), bf2.getLabel());
			
			if (result == 0)
			{
				result = comp.compare(bf1.getDetail(), bf2.getDetail());
			}
		}
		return result;
	}
}
