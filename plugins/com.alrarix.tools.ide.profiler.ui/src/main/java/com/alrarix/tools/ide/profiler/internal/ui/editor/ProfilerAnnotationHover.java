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
	
	
	public ProfilerAnnotationHover() {
	}
	/**
	 * Returns the hover text of the first profiler annotation whose offset lies on the given line.
	 * The model's keys come from a HashMap, so which of several annotations on one line wins is
	 * not fixed.
	 */
	public String getHoverInfo(ISourceViewer sourceviewer, int line) {
		ProfilerAnnotationModel model = getProfilerModel(sourceviewer);
		IDocument document = sourceviewer.getDocument();
		// Returns null when the viewer has no profiler annotation model.
		if (model == null)
			return null;
		Iterator i = model.getAnnotationIterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (o instanceof ProfilerAnnotation) {
				ProfilerAnnotation p = (ProfilerAnnotation) o;
				Position pos = model.getPosition(p);
				try {
					// An offset outside the document throws, and that annotation is skipped.
					if (document.getLineOfOffset(pos.getOffset()) != line)
						continue;
					return p.getHoverMessage();
				} catch (BadLocationException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Returns the profiler annotation model connected to the given source viewer,
	 * or <code>null</code> if the viewer has no annotation model or does not carry a profiler annotation model.
	 * 
	 * @param viewer the source viewer
	 * @return the profiler annotation model, or <code>null</code> if none
	 */
	private ProfilerAnnotationModel getProfilerModel(ISourceViewer viewer) {
		IAnnotationModel model = viewer.getAnnotationModel();
		if (model == null)
			return null;
		if (model instanceof IAnnotationModelExtension) {
			// The sub-model registered under "QNXProfiler" is preferred. Otherwise the viewer's
			// own model is used if it is a profiler model.
			IAnnotationModel profilerModel= ((IAnnotationModelExtension)model).getAnnotationModel("QNXProfiler"); //$NON-NLS-1$
			if (profilerModel != null)
				model= profilerModel;
		}
		if (model instanceof ProfilerAnnotationModel)
			return (ProfilerAnnotationModel)model;
		return null;
	}
}
