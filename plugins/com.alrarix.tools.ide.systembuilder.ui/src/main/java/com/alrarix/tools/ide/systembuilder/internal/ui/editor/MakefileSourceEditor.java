/*
 * Source page for image makefiles. It narrows the document to IImageMakefileDocument and supplies
 * the makefile key-binding scope, syntax configuration and outline content and ordering. It also
 * coarsens the model element chosen for a text offset, and it has no managed form.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile.MakefileSourceConfiguration;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.ColorManager;
import com.alrarix.tools.ide.systembuilder.internal.ui.outline.MakefileElementComparator;
import com.alrarix.tools.ide.systembuilder.internal.ui.outline.MakefileElementsListContentProvider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * An editor part that supports editing of Makefile source from a source file.
 */
public class MakefileSourceEditor extends AbstractSourceEditor {
	public MakefileSourceEditor(IDocumentProvider docProvider) {
		super(docProvider);
	}

	@Override
	protected IImageMakefileDocument getDocument() {
		// Throws ClassCastException if the provider's document is not an IImageMakefileDocument.
		return (IImageMakefileDocument) super.getDocument();
	}

	@Override
	protected String getKeyBindingScopeID() {
		return "com.alrarix.tools.ide.systembuilder.ui.makefileEditorSourceScope";
	}

	@Override
	protected SourceViewerConfiguration createSourceViewerConfiguration(ColorManager colorManager) {
		return new MakefileSourceConfiguration(colorManager);
	}

	@Override
	protected ITreeContentProvider createOutlineContentProvider(AdapterFactory adapterFactory) {
		return new MakefileElementsListContentProvider(adapterFactory);
	}

	@Override
	protected ViewerComparator createOutlineViewerComparator(AdapterFactory adapterFactory) {
		return new MakefileElementComparator();
	}

	@Override
	ISourceViewer getMySourceViewer() {
		return getSourceViewer();
	}

	@Override
	public IManagedForm getManagedForm() {
		// Always null: this page is plain text and builds no form.
		return null;
	}
	
	@Override
	protected EObject getElementToSelect(int offset){
		EObject result = super.getElementToSelect(offset);
		
		// Climbs through containers while the element is a StringPart but not a CommandLine. For
		// example, a StringPart inside a CommandLine resolves to that CommandLine, so a caret
		// inside a command selects the whole command. A null element or container ends the loop,
		// because null matches no instanceof test.
		while((result instanceof StringPart)&&!(result instanceof CommandLine)){
		    result = result.eContainer();
		}
		
		return result;
	}
}
