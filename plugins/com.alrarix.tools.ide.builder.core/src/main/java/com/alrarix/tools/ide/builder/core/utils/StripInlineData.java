/*
 * Writes the inline data of the model's "file" items out to files, one item at a time, and reports
 * whether any item was handled.
 */
package com.alrarix.tools.ide.builder.core.utils;

import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.core.items.FileItem;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class StripInlineData {

	public static boolean strip( IProject project, IBuilderModel model ) {
		boolean did_strip = false;
		IBuilderItem items[] = model.getItems( "file" );
		for( int i = 0; i < items.length; i++ ) {
			try {
				FileItem fileitem = (FileItem)items[ i ];
				if( fileitem.hasInlineData() ) {
					fileitem.saveInlineDataToFile();
				}
				// Set even when the item had no inline data, so true means some item finished
				// without a CoreException.
				did_strip = true;
			} catch (CoreException e) {
			}
		}
		return did_strip;
		
	}
}
