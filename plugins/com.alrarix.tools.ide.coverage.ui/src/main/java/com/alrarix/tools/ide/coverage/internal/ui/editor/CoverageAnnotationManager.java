/*
 * Places one annotation per coverage line into a C editor's annotation model, and rebuilds the
 * model's coverage annotations only when the new set differs from the current one. addAnnotation
 * gathers the lines of every function in the coverage file. It drops lines rejected by the
 * folded-block manager when projection is on, and lines whose position or function end falls
 * outside the document. It then compares what is left, by line number, with the annotations
 * already in the model. Per-editor state, namely whether the status changed and the model listener
 * used for folding, comes from the part listener. The removal methods strip only
 * CoverageLineAnnotation instances and leave other annotations alone.
 */
package com.alrarix.tools.ide.coverage.internal.ui.editor;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageLine;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class CoverageAnnotationManager {
	private static CoverageAnnotationManager fgDefault = null;

	private CoverageAnnotationManager() {
	}

	/**
	 * Creates the shared instance on the first call; because callers share it, the synchronized
	 * addAnnotation runs one call at a time across all editors.
	 */
	public static CoverageAnnotationManager getDefault() {
		if (fgDefault == null) {
			fgDefault = new CoverageAnnotationManager();
		}
		return fgDefault;
	}

	/**
	 * Returns without changing the model when there is no document provider or annotation model,
	 * or when reading functions or lines throws a CoreException, which is logged.
	 */
	public synchronized void addAnnotation(ITextEditor textEditor,
			ICoverageFile file) {

		IDocumentProvider docProvider = textEditor.getDocumentProvider();
		if (docProvider == null)
			return;
		IEditorInput editorInput = textEditor.getEditorInput();
		List<CoverageLineAnnotation> newAnnotations = new ArrayList<CoverageLineAnnotation>();
		IAnnotationModel annModel = getAnnotationModelPerEditor(textEditor);
		if (annModel == null) {
			return;
		}
		IDocument doc = docProvider.getDocument(editorInput);

		ICoverageFunction[] function;
		try {
			function = file.getFunctionsFromSourceFile(file.getSrcFullPath()
					.toString());
		} catch (CoreException e) {
			CoverageUIPlugin.log(e);
			return;
		}

		boolean isProjectionOn = false;
		ProjectionAnnotationModel projectionAnnotationModel = null;
		// The casts require a CEditor whose viewer is a ProjectionViewer; any other editor throws
		// a ClassCastException.
		ProjectionViewer projectionViewer = (ProjectionViewer) ((CEditor) textEditor)
				.getViewer();
		if (projectionViewer != null) {
			projectionAnnotationModel = projectionViewer
					.getProjectionAnnotationModel();
			isProjectionOn = (projectionAnnotationModel != null);
		}
		CoverageFoldedBlockAnnotationManager bam = null;

		CoverageEditorPartListener partListener = CoverageEditorPartListener
				.getEditorPartListener(textEditor, file);

		// The folded-block manager exists only when projection is on, and every later use of bam
		// is guarded by the same flag.
		if (isProjectionOn) {
			CoverageAnnotationModelListener listener = partListener
					.getAnnotationModelListener();
			bam = new CoverageFoldedBlockAnnotationManager(listener);
		}

		for (int i = 0; i < function.length; i++) {
			ICoverageLine[] line;
			try {
				line = function[i].getLines();
			} catch (CoreException e) {
				CoverageUIPlugin.log(e);
				// A failure on any function abandons the whole update, so the model keeps its
				// previous annotations.
				return;
			}
			for (int j = 0; j < line.length; j++) {
				newAnnotations.add(new CoverageLineAnnotation(line[j]));
			}

		}
		
		// Check for updates to any of the line status
		
		boolean hasChangedAnno = false;
		
		// get all existing annotations in current model, unless the
		// status has changed
		Map<Integer, CoverageLineAnnotation> currentAnnotations;
		// When the status has changed, the comparison is made against an empty map, as if the
		// model held no coverage annotations.
		if (partListener.isStatusChanged()) {
			currentAnnotations = new HashMap<Integer, CoverageLineAnnotation>();
		} else {
			currentAnnotations = getExistingCoverageAnnotations(annModel);
		}
			
		Iterator<CoverageLineAnnotation> iterator = newAnnotations.iterator();
		while (iterator.hasNext()) {
			CoverageLineAnnotation lineAnnotation = iterator.next();
			// Filter annotations for only those in folded or unfolded regions  
			if (isProjectionOn) {
				if (!bam.check(lineAnnotation)) {
					iterator.remove();
					continue;
				}
			}
						
			ICoverageLine l = lineAnnotation.getLine();
			if (l != null) {
				int start = 0;
				Position pos = null;
				start = l.getCharStart();
				if (start >= 0) {
					pos = new Position(start);
				} else if (doc != null) {
					try {
						int lineNumber = l.getLineNumber() - 1;
						pos = new Position(doc.getLineOffset(lineNumber));
					} catch (BadLocationException e) {
						// line is outside the document
						iterator.remove();
						continue;
					}
				}
				int endLineNumber = ((ICoverageFunction) l.getParent())
						.getFunctionInfo().getEndLineNumber() - 1;

				if (doc.getNumberOfLines() < endLineNumber) {
					iterator.remove();
					continue;
				}
			}

			// After the first difference is found, comparisons stop, but the loop still runs to
			// finish filtering.
			if (hasChangedAnno == false) {
				// compare with the annotation currently on the same line
				if (!lineAnnotation.equals(currentAnnotations.get(lineAnnotation.getLineNumber()))) {
					hasChangedAnno = true;
				}
			}
		}
		
		// Update any folded regions to reflect the new coverage status
		if (isProjectionOn) {
			// Changes to the folded regions also count as a change.
			hasChangedAnno |= bam.addFoldedAnnotations(currentAnnotations,
					newAnnotations);
		}

		// A count difference catches lines that have disappeared, which the per-line check cannot
		// see; for example, the model held 12 annotations and only 10 remain.
		if (currentAnnotations.size() != newAnnotations.size()) {
			hasChangedAnno = true;
		}

		// Positions are worked out again from each line number, not taken from the offsets
		// computed above. A BadLocationException stops the loop, and the annotations already added
		// stay in the model.
		if (hasChangedAnno) {
			removeCoverageAnnotations(annModel);
			try {
				for (CoverageLineAnnotation la : newAnnotations) {
					annModel.addAnnotation(la, new Position(doc
							.getLineOffset(la.getLineNumber() - 1)));
				}
			} catch (BadLocationException e) {
				CoverageUIPlugin.log(e);
			}
		}
	}

	/**
	 * Keyed by line number, so if two annotations share a line, the one iterated later wins.
	 */
	private Map<Integer, CoverageLineAnnotation> getExistingCoverageAnnotations(IAnnotationModel annModel) {

		Map<Integer, CoverageLineAnnotation> annoMap = new HashMap<Integer, CoverageLineAnnotation>();
		Iterator i = annModel.getAnnotationIterator();
		while (i.hasNext()) {

			Object o = i.next();
			if (o instanceof CoverageLineAnnotation) {
				CoverageLineAnnotation anno = (CoverageLineAnnotation) o;
				int lineNumber = anno.getLineNumber();
				annoMap.put(lineNumber, anno);
			}
		}
		return annoMap;

	}

	/**
	 * True only for a coverage file that the part listener has an annotation model for; any other
	 * element gives false.
	 */
	public boolean hasMarkers(ICoverageElement selectedElement) {
		if (selectedElement instanceof ICoverageFile) {
			ICoverageFile file = (ICoverageFile) selectedElement;
			
			if (CoverageEditorPartListener.getAnnotationModel(file) != null) {
				return true;
			}
			
		}
		return false;
	}

	public void removeAnnotations(ICoverageElement selectedElement) {
		if (selectedElement instanceof ICoverageFile) {
			ICoverageFile file = (ICoverageFile) selectedElement;
			removeCoverageAnnotations(CoverageEditorPartListener
					.getAnnotationModel(file));
		}

	}

	/**
	 * Clears coverage annotations from every model the part listener tracks.
	 */
	public void removeAllAnnotations(IProgressMonitor monitor) {
		IAnnotationModel[] models = CoverageEditorPartListener
				.getAnnotationModels();
		for (int i = 0; i < models.length; i++) {
			removeCoverageAnnotations(models[i]);
		}
	}

	/**
	 * Returns null when the editor has no document provider.
	 */
	static IAnnotationModel getAnnotationModelPerEditor(ITextEditor textEditor) {
		IDocumentProvider docProvider = textEditor.getDocumentProvider();
		if (docProvider != null) {
			return docProvider.getAnnotationModel(textEditor.getEditorInput());
		}
		return null;
	}

	/**
	 * A null model is ignored, which lets callers pass the result of a lookup straight in.
	 */
	private void removeCoverageAnnotations(IAnnotationModel annModel) {
		if (annModel != null) {
			Iterator i = annModel.getAnnotationIterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof CoverageLineAnnotation) {
					annModel.removeAnnotation((Annotation) o);
				}
			}
		}
	}
}
