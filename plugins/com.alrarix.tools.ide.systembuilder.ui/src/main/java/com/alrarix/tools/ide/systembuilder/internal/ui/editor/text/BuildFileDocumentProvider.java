/*
 * Makes each build-file editor document a BuildDocument and splits it into attribute, comment,
 * script and inline-file partitions with a FastPartitioner. It also gives the document a model URI
 * taken from the editor input. The URI is set on the BuildDocument before the inherited loading
 * fills in the text, and memory:/build.xmi is used when no URI can be found.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;

public class BuildFileDocumentProvider extends FileDocumentProvider {

	@Override
	protected IDocument createEmptyDocument() {
		return new BuildDocument();
	}
	
	@Override
	protected void setupDocument(Object element, IDocument document) {
		super.setupDocument(element, document);
		// These partition names must match the content types that BuildFileSourceConfiguration
		// registers scanners and content assist for; text that falls in no named partition stays
		// in the default content type.
		IDocumentPartitioner partitioner = new FastPartitioner(
				new BuildFileSourcePartitionScanner(),				
				new String[] { "__attributes",
						"__comment",
						"__script",
						"__inline_file"
				}
		);
		// The partitioner is connected to the document before it is installed, so it has already
		// built its partitions when the document starts using it.
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
	}
	
	@Override
	protected boolean setDocumentContent(IDocument document, IEditorInput editorInput,
			String encoding) throws CoreException {
		URI uri = null;
		if (editorInput instanceof IFileEditorInput) {
			IFileEditorInput input = (IFileEditorInput)editorInput;
			uri = PathUtil.getBuildModelURI(input.getFile());
		} else if (editorInput instanceof IStorageEditorInput) {
			IStorageEditorInput input = (IStorageEditorInput)editorInput;
			IStorage store = input.getStorage();
			if (store instanceof IFile) {
				uri = PathUtil.getBuildModelURI((IFile)store);
			} else if (store.getFullPath() != null) {
				uri = PathUtil.getBuildModelFileURI(store.getFullPath());
			}
		} else if (editorInput instanceof IURIEditorInput) {
			IURIEditorInput input = (IURIEditorInput)editorInput;
			uri = PathUtil.getBuildModelURI(URI.createURI(input.getURI().toString()));
		}
		// This is reached for an unrecognized input type, or for storage that is neither an IFile
		// nor has a full path.
		if (uri == null) {
			uri = URI.createURI("memory:/build.xmi");
		}

		// This cast relies on createEmptyDocument, which always supplies a BuildDocument.
		BuildDocument doc = (BuildDocument)document;
		doc.setURI(uri);
		return super.setDocumentContent(document, editorInput, encoding);
	}
}
