/*
 * Adds a generated header and the required make blocks to a makefile, then saves it. run gets a
 * MakeDocumentModel for the file, taking one adapted from an open editor reference for that file
 * if it can, and otherwise building one from the file itself. It refuses any document whose first
 * line already carries the generated-record header. importDocument scans the document's partitions
 * once to record where known blocks sit, then inserts each block that is absent. The static
 * documentModelClass cache is shared by all instances and filled on first use.
 */
package com.alrarix.tools.ide.qde.internal.ui.imp;

import com.alrarix.tools.ide.qde.core.IAddVariant;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.IQdeCoreConstants;
import com.alrarix.tools.ide.qde.internal.model.MakeDocumentModel;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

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
		// Default OK status, returned unchanged when file is null.
		IStatus status = new Status(IStatus.OK, "com.alrarix.tools.ide.qde.ui", IStatus.OK, Messages.getString("MakeFileImportImpl.Ok"), null);
		MakeDocumentModel model = null;
		if (file == null) return status;
		IWorkbenchPage wPage = QdeUiPlugin.getActiveWorkbenchWindow().getActivePage();
		IEditorReference ref[] = wPage.getEditorReferences();
		// Stops at the first editor whose file input equals the given file; getEditor(false)
		// returns null for editors not yet restored, so those are skipped.
		for (int i = 0; i < ref.length; i++) {
			IEditorPart ep = ref[i].getEditor(false);
			if (ep != null) {
				IEditorInput ei = ep.getEditorInput();				
				if (ei instanceof IFileEditorInput) {
					IFileEditorInput once = (IFileEditorInput) ei;
					if (once.getFile().equals(file)) {		
						if (ref[i] instanceof IAdaptable) {
							IAdaptable adaptable = (IAdaptable) ref[i];
							// The Class object is looked up by name once and then cached in the
							// static field, so later calls skip Class.forName.
							Class documentModelClass = MakeFileImportImpl.documentModelClass;
							if (documentModelClass == null) {
								try {
									documentModelClass = Class.forName("com.alrarix.tools.ide.qde.internal.model.MakeDocumentModel");
								} catch (ClassNotFoundException e) {
									throw new NoClassDefFoundError(e.getMessage());
								}
								MakeFileImportImpl.documentModelClass = documentModelClass;
							}
							// model stays null if the reference is not adaptable or yields no
							// adapter, which sends control to the fallback below.
							model = (MakeDocumentModel)adaptable.getAdapter(documentModelClass);
						}
						break;
					}
				}
			}
		}
		
		// Fallback: build the model straight from the file; a CoreException becomes an ERROR
		// status.
		if (model == null) {
			
			try {
				model = new MakeDocumentModel(file);
			} catch (CoreException e) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, 
						e.getMessage() + Messages.getString("MakeFileImportImpl.Error"), null);
			}
		}
		
		if (model == null) return status;
		IDocument doc = model.getDocument();
		try {
			// getLineLength includes the line delimiter, so line holds the whole first line; a
			// file that starts with the header counts as already converted and is left untouched.
			int len = doc.getLineLength(0);
			String line = doc.get(0, len);
			if (line.startsWith("# This is an automatically generated record.")) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, Messages.getString("MakeFileImportImpl.NoConvertion"), null);
			}
		} catch (BadLocationException e1) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, e1.getMessage(), null);
		}
		// Only a successful import is saved; a failed import returns its error status without
		// saving.
		status = importDocument(doc, file);
		if (status.isOK()) {
			try {
				model.saveDocument(null);
			} catch (InterruptedException e1) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, e1.getMessage(), null);
			} catch (InvocationTargetException e1) {					
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, e1.getMessage(), null);
			}
		}
		return status;
	}
	/**
	 * Returns OK after all insertions, or ERROR on a bad offset or when the project nature cannot
	 * be read.
	 */
	private IStatus importDocument(IDocument doc, IFile file) {
		int internalEndPosMF = -1;
		int includeQTargetPos = -1;
		int internalBeginPos = -1;
		int EXTRA_SUFFIXES = -1;
		int internalEndPos = -1;
		IProject project =  file.getProject();
		IAddVariant qc = QdeCorePlugin.getAddVariant(project, project.getLocation(), null); 
		try {
			ITypedRegion region;
			// Each step moves to the next partition; Math.max(..., 1) keeps the loop moving if a
			// partition has zero length.
			for (int i = 0; i < doc.getLength(); 
				i += Math.max(region.getLength(), 1)) {
				region = doc.getPartition(i);
				int offset = region.getOffset();
				int length = region.getLength();
				String text = doc.get(offset, length);
				// OPTIMIZE_TYPE_g marks where the internal block goes, EXTRA_SUFFIXES means the
				// C++ block exists, a make_internal partition stands for both the internal block
				// and the include target, and an if-block mentioning QCONFIG after its first
				// character marks the config block.
				if (region.getType().equals("make_macro_assig")) {
					if (text.startsWith("OPTIMIZE_TYPE_g")) {						
						internalEndPosMF = offset;
					} else if (text.startsWith("EXTRA_SUFFIXES")){
						EXTRA_SUFFIXES = offset;
					}
				} else if (region.getType().equals("make_internal")) {
					includeQTargetPos = offset;
					internalEndPos = offset;
				} else if (region.getType().equals("make_if_block")) {
					int ndx1 = text.indexOf("QCONFIG");
					if (ndx1 > 0) {
						internalBeginPos = offset;
					}
				} else if (region.getType().equals("make_internal")) {
					internalEndPos = offset;
				}
			}
			
			// check for internal blocks.
			if (internalEndPosMF < 0) {
				String text = "\n";
				for (int i = 0; i < IQdeCoreConstants.optMakeBlock.length; i++) {
					text = text + IQdeCoreConstants.optMakeBlock[i] + "\n";
				}
				internalEndPosMF = doc.getLength();
				doc.replace(internalEndPosMF, 0, text);
			} 
			if (internalEndPos < 0) {
				String text = "\n\n";
				String[] s = qc.getInternalBlock();
				for (int i = 0; i < s.length; i++) {
					text = text + s[i] + '\n';
				}
				text += "\n";
				// With no internal partition, the internal block goes in at the optimize position,
				// so it ends up ahead of that assignment.
				internalEndPos = internalEndPosMF;
				doc.replace(internalEndPos, 0, text);
			}
						
			if (includeQTargetPos < 0) {
				String text = "\n" + qc.getIncludeQTarget();
				doc.replace(internalEndPos, 0, text);
				includeQTargetPos = internalEndPos;	
			}
			
			try {
				// If reading the nature fails, the import returns ERROR after the earlier
				// insertions have already changed the document.
				if ((EXTRA_SUFFIXES < 0) && (file.getProject().getNature("org.eclipse.cdt.core.ccnature") != null)) {
					String text = "\n\n";
					for (int i = 0; i < IQdeCoreConstants.internalCPPBlock.length; i++) {
						text = text + IQdeCoreConstants.internalCPPBlock[i] + "\n";
					}
					text += "\n";
					doc.replace(includeQTargetPos, 0, text);
				}
			} catch (CoreException e1) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, e1.getMessage(), null);
			}
			
			// The header is inserted last, at offset 0, so it does not shift the offsets used
			// above; it is also the marker that run checks to refuse a second import.
			String text = "# This is an automatically generated record.\n" + 
						  "# The area between QNX Internal Start and QNX Internal End is controlled by\n" + 
						  "# the QNX IDE properties.\n\n";
			// The config block is prepended only when no if-block mentions QCONFIG.
			if (internalBeginPos < 0) {
				String g = "";
				for (int i = 0; i < IQdeCoreConstants.qconfMakeBlock.length; i++) {
					g += IQdeCoreConstants.qconfMakeBlock[i] + "\n";
				}
				g += "\n";
				text +=  g;
			}
			doc.replace(0, 0, text);						
			
		} catch (BadLocationException e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", IStatus.OK, e.getMessage() + Messages.getString("MakeFileImportImpl.Error"), null);
		}			
		return new Status(IStatus.OK, "com.alrarix.tools.ide.qde.ui", IStatus.OK, Messages.getString("MakeFileImportImpl.Ok"), null);
	}

	/**
	 * Lazily filled cache of the MakeDocumentModel Class object, shared across instances.
	 */
	static Class documentModelClass;

}
