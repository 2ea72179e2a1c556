/*
 * Source page for build files. It narrows the document to IBuildDocument and supplies the
 * build-file key-binding scope, syntax configuration, and outline content and ordering. It also
 * provides a lazily created folding updater and lifts an attribute set to its owning element when
 * mapping a text offset to a model element.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildFileSourceConfiguration;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildFileSourceFoldingUpdater;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.ColorManager;
import com.alrarix.tools.ide.systembuilder.internal.ui.outline.BuildEntriesListContentProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.outline.BuildEntryComparator;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.Attributed;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.IDocumentPartitioningListener;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * An editor part that supports editing of a source file.
 */
public class SourceEditor extends AbstractSourceEditor {
	public SourceEditor(IDocumentProvider docProvider) {
		super(docProvider);
	}

	@Override
	protected IBuildDocument getDocument() {
		// Throws ClassCastException if the provider's document is not an IBuildDocument.
		return (IBuildDocument) super.getDocument();
	}

	@Override
	protected String getKeyBindingScopeID() {
		return "com.alrarix.tools.ide.systembuilder.ui.buildEditorSourceScope";
	}

	@Override
	protected SourceViewerConfiguration createSourceViewerConfiguration(ColorManager colorManager) {
		return new BuildFileSourceConfiguration(colorManager);
	}

	@Override
	protected ITreeContentProvider createOutlineContentProvider(AdapterFactory adapterFactory) {
		return new BuildEntriesListContentProvider(adapterFactory);
	}

	@Override
	protected ViewerComparator createOutlineViewerComparator(AdapterFactory adapterFactory) {
		return new BuildEntryComparator();
	}

	@Override
	ISourceViewer getMySourceViewer() {
		return getSourceViewer();
	}

	@Override
	public IManagedForm getManagedForm() {
		return null;
	}

	@Override
	protected Supplier<IDocumentPartitioningListener> createFoldingUpdater(final ProjectionViewer viewer) {
		// The updater is created on the first get and the same instance is returned afterwards. It
		// reads the viewer's document and projection annotation model at that first call, so both
		// must exist by then.
		return new Supplier<IDocumentPartitioningListener>() {

			private BuildFileSourceFoldingUpdater updater;
			
			@Override
			public IDocumentPartitioningListener get() {
				if (updater == null) {
					updater = new BuildFileSourceFoldingUpdater(viewer.getDocument(), viewer.getProjectionAnnotationModel());
				}
				return updater;
			}
		};
	}
	
	@Override
	protected EObject getElementToSelect(int offset){
		EObject result = super.getElementToSelect(offset);
		
		// An AttributeSet whose container is Attributed resolves to that container, so a caret
		// inside an element's attributes selects the element itself. Any other AttributeSet, or
		// any other element, is returned unchanged.
		if(result instanceof AttributeSet){
			AttributeSet attrs = (AttributeSet) result;
			
			if(attrs.eContainer() instanceof Attributed){
				result = attrs.eContainer();
			}
		}
		
		return result;
	}
}
