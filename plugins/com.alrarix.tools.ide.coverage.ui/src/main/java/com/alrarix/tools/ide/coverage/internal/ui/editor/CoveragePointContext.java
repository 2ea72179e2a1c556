/*
 * Carries a coverage file, its editor and that file's list of coverage annotations together as one
 * value.
 */
package com.alrarix.tools.ide.coverage.internal.ui.editor;

import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;

import java.util.List;

import org.eclipse.ui.texteditor.ITextEditor;

public class CoveragePointContext {
	private ICoverageFile fCoveragefile;
	private ITextEditor fTextEditor;
	private List fAnnotations;

	public CoveragePointContext(ICoverageFile file, ITextEditor textEditor, List coverageAnnotations) {
		fCoveragefile = file;
		fTextEditor = textEditor;
		fAnnotations = coverageAnnotations;
	}
	
	public ITextEditor getTextEditor() {
		return fTextEditor;
	}
	
	public ICoverageFile getFile() {
		return fCoveragefile;
	}
	
	public CoverageLineAnnotation[] getAnnotations() {
		// Copies the list into a new array on each call; an element that is not a
		// CoverageLineAnnotation makes the copy throw ArrayStoreException.
		return (CoverageLineAnnotation[]) fAnnotations.toArray(new CoverageLineAnnotation[fAnnotations.size()]);
	}
}
