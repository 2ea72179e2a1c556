/*
 * Builds the document model for a makefile. Once the base class has loaded the file's document, it
 * installs a partitioner driven by MakePartitionScanner and connects the provider's annotation
 * model to the same document. When the document is null, both steps are skipped.
 */
package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.DefaultPartitioner;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * MakeDocumentModel
 *
 */
public class MakeDocumentModel extends QDEDocumentModel {

	/**
	 * Constructor for MakeDocumentModel
	 * @throws CoreException
	 */
	public MakeDocumentModel(IFile cFile) throws CoreException {
		this(new FileEditorInput(cFile));
	}

	/**
	 * Constructor for MakeDocumentModel
	 * @param input
	 * @throws CoreException
	 */
	public MakeDocumentModel(IFileEditorInput input) throws CoreException {
		super(input);
		IDocument document = getDocument();
		if (document != null) {
			// The partitioner is connected to the document before it is installed, so it has
			// partitions ready from the start.
			IDocumentPartitioner partitioner = createDocumentPartitioner();
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
			IAnnotationModel amodel = documentProvider.getAnnotationModel(input);
			if (amodel != null) {
				amodel.connect(document);
			}
		}
	}

	/**
	 * Static, so other code can build a partitioner configured the same way.
	 */
	public static DefaultPartitioner createDocumentPartitioner() {
		return new DefaultPartitioner(new MakePartitionScanner(), MakePartitionScanner.TYPES);
	}
}
