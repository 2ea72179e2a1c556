/*
 * Stand-in for CDT's CEditor (CDT is not served): the C/C++ editor (org.eclipse.cdt.ui.editor.CEditor): a text editor with a projection (folding) viewer over C/C++ files.
 */
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextEditor;

public class CEditor extends TextEditor {
	/**
	 * No source viewer configuration is set, so files show without the C/C++ coloring and content
	 * assist that CDT's editor gives.
	 */
	public CEditor() {
		setDocumentProvider(CUIPlugin.getDefault().getDocumentProvider());
	}

	@Override
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		ProjectionViewer viewer = new ProjectionViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
		ProjectionSupport support = new ProjectionSupport(viewer, getAnnotationAccess(), getSharedColors());
		support.install();
		// Folding is always switched on here, with no preference read, unlike CDT's editor, which
		// follows the folding preference.
		viewer.doOperation(ProjectionViewer.TOGGLE);
	}

	public ISourceViewer getViewer() {
		return getSourceViewer();
	}
}
