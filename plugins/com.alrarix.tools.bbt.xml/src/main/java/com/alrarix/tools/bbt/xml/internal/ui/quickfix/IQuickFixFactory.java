package com.alrarix.tools.bbt.xml.internal.ui.quickfix;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;

/**
 * Makes the fix of one kind of descriptor problem. Factories are instantiated by their no-argument
 * constructor.
 */
public interface IQuickFixFactory {

	/**
	 * @return the fix of the problem the marker tells of in the descriptor file, or null
	 */
	IMarkerResolution create(IFile bbtXML, IMarker marker);
}
