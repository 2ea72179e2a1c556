/*
 * Holds one editor, the coverage file it shows and the annotations placed for that file, so those
 * annotations can later be found and removed from that editor.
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
		super();
		fCoveragefile = file;
		fTextEditor = textEditor;
		fAnnotations = coverageAnnotations;
	}

	public ITextEditor getTextEditor() {
		return fTextEditor;
	}
    
    public CoverageLineAnnotation[] getAnnotations() {
        // Every list element must be a CoverageLineAnnotation, or toArray throws
        // ArrayStoreException.
        return (CoverageLineAnnotation[])fAnnotations.toArray(new CoverageLineAnnotation[fAnnotations.size()]);
    }
}
