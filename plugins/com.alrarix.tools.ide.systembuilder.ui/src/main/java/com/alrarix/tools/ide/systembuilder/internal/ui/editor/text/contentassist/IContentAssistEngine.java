/*
 * Contract for a content-assist engine: it is handed the viewer, the document and the caret
 * offset, and compute returns its completion proposals.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildDocument;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IContentAssistEngine {

	void setViewer(ITextViewer viewer);
	void setDocument(BuildDocument doc);
	void setOffset(int offset);
	
	Iterable<? extends ICompletionProposal> compute();

}
