/*
 * Records which regions of a C editor are collapsed and reapplies coverage annotations after each
 * projection model change. Each event rebuilds the list of collapsed blocks as 0-based start and
 * end line pairs. When the part listener reports this listener as activated, it then calls the
 * annotation manager's addAnnotation, which hands this listener to its folded-block manager.
 * Replacing the coverage file resets the coverage of every recorded block.
 */
package com.alrarix.tools.ide.coverage.internal.ui.editor;

import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.IAnnotationModelListenerExtension;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.texteditor.ITextEditor;

public class CoverageAnnotationModelListener implements
		IAnnotationModelListener, IAnnotationModelListenerExtension {

	ITextEditor fTextEditor;

	ICoverageFile fCoverageFile;

	List<CoverageFoldedBlock> fCoverageFoldedBlocks;

	public CoverageAnnotationModelListener(ITextEditor textEditor,
			ICoverageFile coverageFile) {
		fTextEditor = textEditor;
		fCoverageFile = coverageFile;
		fCoverageFoldedBlocks = new ArrayList<CoverageFoldedBlock>();
	}

	public void modelChanged(IAnnotationModel model) {
	}

	/**
	 * Locks on this listener so that the block list is not rebuilt by two events at once.
	 */
	public void modelChanged(AnnotationModelEvent event) {
		synchronized (this) {
			IDocument doc = getDoc();
			ProjectionViewer projectionViewer = (ProjectionViewer) ((CEditor) fTextEditor)
					.getViewer();
			if (projectionViewer == null)
				return;

			fCoverageFoldedBlocks.clear();
			Iterator<?> i = event.getAnnotationModel().getAnnotationIterator();
			while (i.hasNext()) {
				// The cast requires every annotation in the model to be a ProjectionAnnotation.
				ProjectionAnnotation annotation = (ProjectionAnnotation) i
						.next();

				Position position = event.getAnnotationModel().getPosition(
						annotation);
				int offset = position.getOffset();
				int len = position.length;
				try {
					int lineNumberStart = doc.getLineOfOffset(offset);
					// The end line is the line holding the region's last offset; for example,
					// offset 100 and length 50 give the line of offset 150.
					int lineNumberEnd = doc.getLineOfOffset(offset + len);
					// Only collapsed regions are recorded, and expanded ones are skipped.
					if (annotation.isCollapsed()) {
						// A collapsed block starts at the line of its
						// collapsed region anchor
						Position p = projectionViewer
								.computeCollapsedRegionAnchor(position);
						lineNumberStart = doc.getLineOfOffset(p.getOffset());
						fCoverageFoldedBlocks.add(new CoverageFoldedBlock(
								lineNumberStart, lineNumberEnd));
					}
				} catch (BadLocationException e) {
					CoverageUIPlugin.log(e);
					// A bad location ends the event handling with a partly filled list and no
					// annotation refresh.
					return;
				}
			}
			// Annotations are refreshed only while the part listener marks this listener as
			// activated.
			if (CoverageEditorPartListener.getEditorPartListener(fTextEditor)
					.isAnnotationListenerActivated()) {
				CoverageAnnotationManager.getDefault().addAnnotation(
						fTextEditor, fCoverageFile);
			}
		}
	}

	/**
	 * Iterator to collection of CoverageFoldedBlock's
	 * 
	 * @return iterator over the collapsed blocks
	 */
	public Iterator<CoverageFoldedBlock> iterator() {
		// Iterates the live list, which the next modelChanged call clears and refills.
		return fCoverageFoldedBlocks.iterator();
	}

	public IDocument getDoc() {
		return fTextEditor.getDocumentProvider().getDocument(
				fTextEditor.getEditorInput());
	}

	/**
	 * Swapping the file also zeroes the coverage of every block recorded so far.
	 */
	public void setCoverageFile(ICoverageFile file) {
		fCoverageFile = file;
		resetCoverage();
	}

	public void resetCoverage() {
		Iterator<CoverageFoldedBlock> i = this.iterator();
		while (i.hasNext()) {
			CoverageFoldedBlock fa = i.next();
			fa.setCoverage(0); // no coverage
		}
	}
}
