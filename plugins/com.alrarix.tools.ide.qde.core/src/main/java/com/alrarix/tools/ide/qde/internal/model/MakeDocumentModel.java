/*
 * Opens a makefile through the QDEDocumentModel base. Once a document is loaded, it installs a
 * makefile partitioner and connects the file's annotation model, if there is one, to that
 * document.
 */
package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class MakeDocumentModel extends QDEDocumentModel {
	
	/**
	 * Constructor for MakeDocumentModel.
	 */
	public MakeDocumentModel(IFile cFile) throws CoreException {
		this(new FileEditorInput(cFile));
	}

	public MakeDocumentModel(IFileEditorInput input) throws CoreException {
		super(input);
		
		IDocument document= getDocument();
		if (document != null) {
			IDocumentPartitioner partitioner= createDocumentPartitioner();
			// The partitioner is connected to the document before it is set on it, which is the
			// usual JFace setup order.
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
			
			IAnnotationModel amodel= documentProvider.getAnnotationModel(input);
			if (amodel != null) {
				amodel.connect(document);
			}
		}
	}

	/**
	 * setup a document partitioner
	 */
	public static FastPartitioner createDocumentPartitioner() {
		// Builds a new partitioner on each call from MakePartitionScanner and its listed content
		// types.
		return new FastPartitioner(new MakePartitionScanner(), MakePartitionScanner.TYPES);
	}


}
