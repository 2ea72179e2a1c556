/*
 * Shows a binary image file as read-only text produced by the dumpifs tool. The editor asks for
 * its document provider, which is created on first request and kept for the editor's life. When
 * the provider fills a document for a workspace file, it runs dumpifs with -vv on the file's
 * location and loads the tool's standard output. If the tool exits with a nonzero code, it runs
 * the tool again and shows the error output instead. The editor overrides report it as never
 * dirty, not editable and without Save As, and its save methods do nothing.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.StorageDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class IfsEditor extends TextEditor {
	/**
	 * Reads a process stream on its own daemon thread and throws the bytes away, so the child
	 * process cannot stall on a full pipe while the other stream is being read. Being a daemon, it
	 * does not keep the JVM running.
	 */
	static private class InputStreamEater extends Thread {
		private InputStream is;
		public InputStreamEater(InputStream is) {
			this.is = is;
			setDaemon(true);
		}
		public void run() {
			byte[] d = new byte[1024];
			try {
				// Reads 1024-byte chunks until read returns -1 at end of stream; an IOException
				// ends the thread without any report.
				while(is.read(d) != -1) {
					
				}
			} catch (IOException e) {
				
			}
		}
	}
	
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
	}
	
	@Override
	public void setFocus() {
		// do nothing
	}
	
	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		// do nothing
	}

	@Override
	public void doSaveAs() {
		// do nothing
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
	}

	/**
	 * Always false, so the workbench never offers to save; this pairs with the empty doSave and
	 * doSaveAs.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		super.doSetInput(input);		
	}
	
	/**
	 * Provider that builds the document from the tool's output instead of the file's bytes.
	 */
	static private class IfsDocumentProvider extends StorageDocumentProvider {
		
		public IfsDocumentProvider(IfsEditor editor) {
			this.editor = editor;       
		}
		final IfsEditor editor;
		
		@Override
		protected boolean setDocumentContent(IDocument document, IEditorInput editorInput, String encoding) throws CoreException {
			// Only file-backed inputs are handled; for any other input the method returns false,
			// which tells StorageDocumentProvider that no content was set.
			if (editorInput instanceof FileEditorInput) {
				FileEditorInput input = (FileEditorInput)editorInput;
				IFile file = input.getFile();
				
				try {
					// run dumpifs command and display output
					String dmp = null;
					try {
						// If the project-specific path of the tool cannot be resolved, the bare
						// command name is passed and the process launcher locates it.
						dmp = QNXIdePlugin.getBinaryFullpath(file.getProject(), "dumpifs");
					} catch (FileNotFoundException e) {
						// do not care
						dmp = "dumpifs";
					}
					// The command is the tool, the -vv option and the absolute filesystem path of
					// the file, run in the project's spawn environment.
					Process p = ProcessFactory.getFactory().exec(new String[] {dmp, "-vv", file.getLocation().toString()}, QNXIdePlugin.getSpawnEnvironment(file.getProject()));
					// Standard error is drained on another thread while this thread reads standard
					// output to its end into the document; waitFor is only called after that.
					InputStreamEater eater = new InputStreamEater(p.getErrorStream());
					eater.start();
					setDocumentContent(document, p.getInputStream(), null);
					// On a nonzero exit the tool runs again with the roles swapped: standard
					// output is drained and standard error becomes the document, so the user sees
					// the tool's complaint.
					if (p.waitFor() != 0) {
						// on failure show the error output instead
						p = ProcessFactory.getFactory().exec(new String[] {dmp, "-vv", file.getLocation().toString()}, QNXIdePlugin.getSpawnEnvironment(file.getProject()));
						eater = new InputStreamEater(p.getInputStream());
						eater.start();
						setDocumentContent(document, p.getErrorStream(), null);
						p.waitFor();
                                        
					}
				} 
				catch (Exception ex) {
					// Any exception while launching, reading or waiting replaces the content with
					// a fixed message.
					String msg = "Error Opening Editor.";
					setDocumentContent(document, new ByteArrayInputStream(msg.getBytes()), null);
				}
				// This check runs after either path. If the tool produced no text at all, the
				// document gets an explanation of the expected format. The method still returns
				// true.
				if (document.get().length() <= 0) {
					String msg = "Unable to gather IFS information from the given file.\n";
					msg += "The file must be in a binary ifs format.";
					setDocumentContent(document, new ByteArrayInputStream(msg.getBytes()), null);
				}	        
				return true;
			}
			return false;
		}		
	}
	
	private IfsDocumentProvider documentProvider = null;
	@Override
	public IDocumentProvider getDocumentProvider() {
		// One provider is created per editor instance, on the first call, and reused after that.
		if (documentProvider == null) {
			documentProvider = new IfsDocumentProvider(this);
		}
		return documentProvider;
	}
}
