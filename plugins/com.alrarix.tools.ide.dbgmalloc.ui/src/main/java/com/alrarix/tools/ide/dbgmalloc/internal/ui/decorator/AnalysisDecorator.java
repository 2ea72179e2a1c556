/*
 * Adds overlay images and bracketed suffix text to the labels of analysis elements, using state
 * kept by the shared AnalysisDecoratorManager. The constructor registers each instance with that
 * manager and dispose deregisters it, so the manager can push label change events back through
 * postLabelEvent. For elements that are not analysis elements, both decorate methods return null
 * and the viewer keeps the label unchanged.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.decorator;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.ImageManager;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class AnalysisDecorator extends LabelProvider  implements ILabelDecorator 
{
	public AnalysisDecorator() {
		// Registration adds this instance to the manager's static list and clears its shutdown
		// flag. The manager later calls postLabelEvent on each registered decorator.
		AnalysisDecoratorManager.getDefault().register(this);
	}
	public void postLabelEvent( LabelProviderChangedEvent event ) 
	{
		fireLabelProviderChanged( event );
	}

	public void dispose() 
	{
		// Deregistering comes before super.dispose. Removing the last decorator makes the manager
		// join its worker threads, so this call can block until they end.
		AnalysisDecoratorManager.getDefault().deregister(this);
		super.dispose();
	}

	public Image decorateImage( Image image, Object element ) 
	{
		if( element instanceof IAnalysisElement ) {
			IAnalysisElement node = (IAnalysisElement) element;		
			// Zero means no live flags and no cached overlay bits, so the method returns null and
			// the viewer keeps the base image.
			int type = AnalysisDecoratorManager.getDefault().findDecorationImageForElement( node );			
			if( type != 0 ) {				
				Rectangle bounds = image.getBounds();
				// The base image's bounds become the composite size, so the overlaid icon matches
				// the original's dimensions.
				return ImageManager.getImage(new AnalysisImageDescriptor(image, type, new Point(bounds.width, bounds.height)));	
			}
		}	
		return null;
	}
	public String decorateText( String text, Object element ) 
	{	
		if( element instanceof IAnalysisElement ) {			
			String result = AnalysisDecoratorManager.getDefault().findDecorationTextForElement( element );
			// For example, text "a" and result "b" become "a  [ b ]", with two spaces before the
			// bracket.
			if( result.length() > 0 ) {
				StringBuffer b = new StringBuffer( text );
				return b.append("  [ ").append(result).append(" ]").toString();
			}
			return text;			
		}
		return null;		
	}	
}
