/*
 * Ruler hover that finds the profiler annotation model of a source viewer and returns the hover
 * message of the first ProfilerAnnotation starting on the hovered line. getProfilerModel prefers
 * the sub-model attached under a fixed key, falling back to the viewer's own model when that is
 * itself a ProfilerAnnotationModel, and returns null otherwise.
 */
package com.alrarix.tools.ide.profiler.internal.ui.editor;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.ISourceViewer;

public class ProfilerAnnotationHover implements IAnnotationHover {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.IAnnotationHover#getHoverInfo(org.eclipse.jface.text.source.ISourceViewer, int)
	 */
	public String getHoverInfo( ISourceViewer sourceviewer, int line ) {
		ProfilerAnnotationModel model = getProfilerModel( sourceviewer );
		IDocument document = sourceviewer.getDocument();
		if( model == null ){
			return null;
		}
		
		Iterator i = model.getAnnotationIterator();
		while( i.hasNext() ){
			Object o = i.next();
			if( !(o instanceof ProfilerAnnotation) ){
				continue;
			}
			
			ProfilerAnnotation p = (ProfilerAnnotation)o;
			Position pos = model.getPosition(p);
			try {
				// Only the annotation's start offset is mapped to a line, so an annotation
				// spanning several lines matches only its first.
				if( document.getLineOfOffset(pos.getOffset()) == line ){
					return p.getHoverMessage();
				}
			} catch (BadLocationException e) {
			}
		}
		return null;
	}

	private ProfilerAnnotationModel getProfilerModel(ISourceViewer viewer){
		IAnnotationModel model = viewer.getAnnotationModel();
		
		if( model == null ){
			return null;
		}
		
		if( model instanceof IAnnotationModelExtension ){
			IAnnotationModel profilerModel = ((IAnnotationModelExtension)model).getAnnotationModel( "QNXProfiler" ); //$NON-NLS-1$
			// When no sub-model is attached under that key, the viewer's own model is tried
			// instead.
			if( profilerModel != null ){
				model = profilerModel;
			}
		}
		
		if( model instanceof ProfilerAnnotationModel ){
			return (ProfilerAnnotationModel)model;
		}
		
		return null;
	}
	
}
