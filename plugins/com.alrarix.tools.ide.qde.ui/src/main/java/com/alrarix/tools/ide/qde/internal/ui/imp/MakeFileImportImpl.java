/*
 * Converts a makefile into a form with QNX-managed sections. The run method takes the makefile's
 * document from an open editor when one adapts to MakeDocumentModel, and otherwise loads it from
 * the file. It refuses files whose first line already carries the generated-record header.
 * importDocument then inserts whichever standard blocks its partition scan did not find, and run
 * saves only on success. Failures are returned as ERROR statuses, never thrown.
 */
package com.alrarix.tools.ide.qde.internal.ui.imp;

import com.alrarix.tools.ide.qde.core.IAddVariant;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.IQdeCoreConstants;
import com.alrarix.tools.ide.qde.internal.model.MakeDocumentModel;
import com.alrarix.tools.ide.qde.internal.model.MakeQNXCommonFile;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.io.Reader;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;

public class MakeFileImportImpl {

	public IStatus run(IFile file) {
		// The default OK status is also what a null file returns.
		IStatus status = new Status(IStatus.OK, "com.alrarix.tools.ide.qde.ui", IStatus.OK, Messages.getString("MakeFileImportImpl.Ok"), null);
		
		if (file == null) {
			return status;
		}

		MakeDocumentModel documentModel = null;
			
		// Searching open editors first lets the import change the same document an editor shows.
		IWorkbenchPage wPage = QdeUiPlugin.getActiveWorkbenchWindow().getActivePage();
			
		IEditorReference[] editors = wPage.getEditorReferences();
		for (int i = 0; i < editors.length; i++) {
			// Passing false means editors not yet restored give null and are skipped.
			IEditorPart ep = editors[i].getEditor(false);
			if (ep != null) {
				IEditorInput ei = ep.getEditorInput();
				if (ei instanceof IFileEditorInput) {
					IFileEditorInput input = (IFileEditorInput) ei;
					if (input.getFile().equals(file)) {
						if (ep instanceof IAdaptable) {
							documentModel = ((IAdaptable) ep)
									.getAdapter(MakeDocumentModel.class);
						}
						// The loop stops at the first matching editor even if it does not adapt,
						// which leaves the model null so the file is loaded instead.
						break;
					}
				}
			}
		}

		// Open the model from the file if we could not find it in an editor
		if (documentModel == null) {
			try {
				documentModel = new MakeDocumentModel(file);
			} catch (CoreException e) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, e.getMessage() + Messages.getString("MakeFileImportImpl.Error"), null); //$NON-NLS-1$
			}
		}
		//Except if the opening of the file did not work
		if (documentModel == null) {
			return status;
		}
		IDocument document = documentModel.getDocument();

		// get the first line
		try {
			String firstLine;
			int nl0 = document.getLineLength(0);
			firstLine = document.get(0, nl0);
			// This is the header importDocument inserts at offset 0, so a second run on a
			// converted file returns an error instead of adding the blocks twice.
			if (firstLine.startsWith("# This is an automatically generated record.")){
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, Messages.getString("MakeFileImportImpl.NoConvertion"), null);
			}
		} catch (BadLocationException e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, e.getMessage(), null); //$NON-NLS-1$
		}
		
		// The document is written only after importDocument reports OK.
		status = importDocument(document, file);
		if (status.isOK()) {
			try {
				documentModel.saveDocument(null);
			} catch (InterruptedException e) {						
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, e.getMessage(), null);
			} catch (InvocationTargetException e) {			
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, e.getMessage(), null);
			}
		}
		return status;	
	}
	
	/**
	 * Records where existing blocks sit, then inserts the missing ones. With nothing found in a
	 * 100-character document, the optimize block is appended at 100. The internal block, the
	 * QTarget include and then EXTRA_SUFFIXES are each inserted at 100, so each lands before the
	 * previous one, and the header goes at 0.
	 */
	private IStatus importDocument(IDocument document, IFile file) {
		//well known line position in the file to be converted
		int nQCONFIGPos = -1;
		int nQtargetsPos = -1;
		int nOPTIMIZE_TYPEPos = -1;
		int nEXTRA_SUFFIXESPos = -1;
		int nInternalPos = -1;
			
			IProject project = file.getProject();
			IAddVariant addVariant = QdeCorePlugin.getAddVariant(project, project.getLocation(), null);
			
			/* Check loop */
			try {
				// The offset advances by the partition length, at least 1, so a zero-length
				// partition cannot stall the scan.
				for (int offset = 0; offset < document.getLength();) {
					
						ITypedRegion region = document.getPartition(offset);
						int nStartPos = region.getOffset();
						int nLength = region.getLength();
						String s = document.get(nStartPos, nLength);
						if (region.getType().equals("make_macro_assig")) {
							if (s.startsWith("OPTIMIZE_TYPE_g")) {
								nOPTIMIZE_TYPEPos = nStartPos;
							} else if (s.startsWith("EXTRA_SUFFIXES")) {
								nEXTRA_SUFFIXESPos = nStartPos;
							} 
						} else if (region.getType().equals("make_internal") ||
									region.getType().equals("new_make_internal")) {
							// The end of the internal region is where EXTRA_SUFFIXES later goes.
							// If several such regions exist, the last one wins.
							nQtargetsPos = nStartPos+nLength;
							nInternalPos = nStartPos;
						} else if (region.getType().equals("make_if_block")) {
							if (s.indexOf("QCONFIG") > 0){
								nQCONFIGPos = nStartPos;
							}
						}
						offset += Math.max(nLength, 1);
				}
				
				// append the OPTIMIZE_TYPE block only if not found
				if (nOPTIMIZE_TYPEPos < 0) {
					String s = "\n";
					for (int i=0; i<IQdeCoreConstants.optMakeBlock.length; i++){
						s += (IQdeCoreConstants.optMakeBlock[i] +"\n");
					}
					// The block's start is recorded so that the internal block is placed in front
					// of it.
					nOPTIMIZE_TYPEPos = document.getLength();
					document.replace(nOPTIMIZE_TYPEPos, 0, s);
				}
				
				
				//Internal block 
				if (nInternalPos < 0) {
					StringBuilder  sb = new StringBuilder();
					sb.append(MakeQNXCommonFile.NEWLINE);
					sb.append(MakeQNXCommonFile.NEWLINE);
					Reader contents = addVariant.getInternalBlock();
					MakeQNXCommonFile.appendStream(sb, contents);
					sb.append(MakeQNXCommonFile.NEWLINE);
	
					nInternalPos = nOPTIMIZE_TYPEPos;
					document.replace(nInternalPos, 0, sb.toString());
				}
				
				//QTarget Suffix
				if (nQtargetsPos < 0) {
					// Inserted at the internal block's offset, the include ends up just before
					// that block.
					document.replace(nInternalPos, 0, "\n" + addVariant.getIncludeQTarget());
					nQtargetsPos = nInternalPos;				
				}
				
				try {
					// add EXTRA_SUFFIXES block only if not found, and only if a C/C++ nature is project
					if (nEXTRA_SUFFIXESPos < 0 && file.getProject().getNature("org.eclipse.cdt.core.ccnature")!= null) {
						String s = "\n\n";
						for (int i=0; i<IQdeCoreConstants.internalCPPBlock.length; i++){
							s += (IQdeCoreConstants.internalCPPBlock[i] +"\n");
						}
						s += "\n";
						
						// This is the internal block's end when one was found, otherwise just
						// before the QTarget include.
						document.replace(nQtargetsPos, 0, s);
					}
				} catch (CoreException e) {
					return  new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, e.getMessage(), null); //$NON-NLS-1$
				}
	
				// Its first line must match the marker that run checks.
				String s = "# This is an automatically generated record.\n" +
							"# The area between QNX Internal Start and QNX Internal End is controlled by\n" + 
							"# the QNX IDE properties." + 
							"\n\n";
								
				if (nQCONFIGPos < 0) {
					for (int i=0; i<IQdeCoreConstants.qconfMakeBlock.length; i++){
						s += (IQdeCoreConstants.qconfMakeBlock[i] +"\n");
					}
					s += "\n";
				}
	
				// Inserting at 0 last keeps every offset recorded earlier valid, since nothing
				// else is inserted before them afterwards.
				document.replace(0, 0, s);
		} catch (BadLocationException e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, e.getMessage() + Messages.getString("MakeFileImportImpl.Error"), null); //$NON-NLS-1$
		}
		return new Status(IStatus.OK, "com.alrarix.tools.ide.qde.ui", IStatus.OK, Messages.getString("MakeFileImportImpl.Ok"), null);
	}
}
