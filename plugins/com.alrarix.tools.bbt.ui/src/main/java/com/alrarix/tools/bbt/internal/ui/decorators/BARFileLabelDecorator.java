/*
 * Lightweight decorator that adds a lock overlay at the bottom-left of files that BARContentType
 * reports as signed BAR files. Apart from the image descriptor it keeps no state. It registers no
 * listeners, and it never asks for relabelling when a property changes.
 */
package com.alrarix.tools.bbt.internal.ui.decorators;

import com.alrarix.tools.bbt.internal.core.packaging.BARContentType;
import com.alrarix.tools.bbt.internal.ui.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class BARFileLabelDecorator implements ILightweightLabelDecorator
{
	private final ImageDescriptor lock;

	public BARFileLabelDecorator( )
	{
		// The icon descriptor comes from the org.eclipse.ui plugin and is created once for each
		// decorator instance.
		lock = AbstractUIPlugin.imageDescriptorFromPlugin( "org.eclipse.ui", "$nl$/icons/full/ovr16/lock_ovr.png" ); //$NON-NLS-1$
	}
	
	public void decorate( Object element, IDecoration decoration )
	{
		if( element instanceof IFile ) {
			try {
				if( BARContentType.isSignedBARFile( (IFile)element ) ) {
					decoration.addOverlay( lock, IDecoration.BOTTOM_LEFT );					
				}
			}
			catch( CoreException e ) {
				Activator.log( e.getStatus( ) );
			}
		}
	}

	public void dispose( )
	{
	}

	public boolean isLabelProperty( Object element, String property )
	{
		return false;
	}

	public void addListener( ILabelProviderListener listener )
	{
	}

	public void removeListener( ILabelProviderListener listener )
	{
	}
	
}
