/*
 * Declares the texts and image a search operation supplies: a singular label, a plural label
 * pattern and an icon.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.search;

import org.eclipse.jface.resource.ImageDescriptor;

public interface ISearchOperationLabelProvider {

	public String getSingularLabel();
	public String getPluralLabelPattern();
	
	public ImageDescriptor getImageDescriptor(); 
}
