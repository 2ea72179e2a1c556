/*
 * Supplies ruler hover text for profiler data. It finds the profiler annotation model in the
 * viewer and returns the hover message of the first ProfilerAnnotation whose start offset lies on
 * the hovered line.
 */
package com.alrarix.tools.ide.profiler2.ui.editor;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.ISourceViewer;

public class ProfilerAnnotationHover implements IAnnotationHover {

	public  ProfilerAnnotationHover(){
	}
	
	/**
	 * Returns null when there is no profiler model or no annotation starts on the given line.
	 */
	public String getHoverInfo(ISourceViewer sourceviewer, int line) 
	{
	    ProfilerAnnotationModel model = getProfilerModel(sourceviewer);
	    IDocument document = sourceviewer.getDocument();
	    if (model == null){
	        return null;
	    }
	    for (Iterator i = model.getAnnotationIterator(); i.hasNext();){
	        Object o= i.next();
	        if (o instanceof ProfilerAnnotation)
	        {
	        	ProfilerAnnotation p= (ProfilerAnnotation) o;
		        Position pos = model.getPosition(p);
		        try {
		            // Only the line of the annotation's start offset is compared; a bad offset is
		            // skipped and the search goes on.
		            if (document.getLineOfOffset(pos.getOffset()) == line){
		                return p.getHoverMessage();
		            }
		        } catch (BadLocationException x) {
		            // ignore errors
		        }
		    }
	    }
        
	    return null;
	}
	
	private ProfilerAnnotationModel getProfilerModel(ISourceViewer viewer){
        IAnnotationModel model = viewer.getAnnotationModel();
        if (model == null){
            return null;
        }
        if(model instanceof IAnnotationModelExtension){
        	// The key must match the one OpenEditor.createModel registers; without a nested model,
        	// the viewer's own model is checked instead.
        	IAnnotationModel profilerModel = ((IAnnotationModelExtension)model).getAnnotationModel("QNXProfiler");
        	if(profilerModel != null){
        		model = profilerModel;
        	}
        }
        // Any other model type gives null, so no hover is shown.
        if(model instanceof ProfilerAnnotationModel){
            return (ProfilerAnnotationModel)model;
        }
        return null;
	}

}
