/*
 * Read-only text editor that shows the output of the dumpefs tool, run with -u on the opened
 * file's location, in place of the file's bytes. Its document provider starts the tool with the
 * project's spawn environment and fills the document from standard output. If the tool exits
 * non-zero, it runs the tool again and shows standard error instead. Saving, dirty state and
 * editing are all turned off.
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

public class EfsEditor extends TextEditor {
	
	/**
	 * Reads and discards a process stream until it ends, so the child never blocks writing to it;
	 * it is a daemon thread, so it does not keep the JVM running.
	 */
	private static class InputStreamEater extends Thread {
	  private InputStream stream;
	  public InputStreamEater(final EfsEditor editor, InputStream stream) {
	  	this.stream = stream;
	  	this.setDaemon(true);
	  }
	  public void run() {
	    byte[] data = new byte[1024];
	    try {
	    	// read returns -1 at end of stream; an IOException also ends the loop quietly.
	    	while (stream.read(data) != -1) {
	    		// NOP
	    	}
	    } catch (IOException e) {
	    }
	  }
	}
	
	
	public void createPartControl(Composite parent) 
	{
		super.createPartControl(parent);
	}
	
	public void setFocus()
	{}
	
	/**
	 * Does nothing, because the document is generated tool output and not file content.
	 */
	public void doSave(IProgressMonitor monitor)
	{}
	
	public void doSaveAs()
	{}
	
	public void init(IEditorSite site,IEditorInput input)
		throws PartInitException
	{
		super.init(site, input);
	}
	
	public boolean isDirty()
	{
		return false;
	}
	
	public boolean isSaveAsAllowed()
	{
		return false;
	}
	
	protected void doSetInput(IEditorInput input)
		throws CoreException
	{
		super.doSetInput(input);
	}
	
	private static class EfsDocumentProvider extends StorageDocumentProvider {

		EfsEditor editor;

		public EfsDocumentProvider(EfsEditor editor) {
			this.editor = editor;
		}
		protected boolean setDocumentContent(IDocument document, IEditorInput editorInput, String encoding) 
			throws CoreException {
			// Only workspace file inputs are handled; any other input returns false without the
			// document being filled here.
			if (editorInput instanceof FileEditorInput) {
				FileEditorInput input = (FileEditorInput) editorInput;
				IFile file = input.getFile();
				try {
					String dumpefs = "dumpefs";
					try {
						// getBinaryFullpath resolves the tool for the file's project.
						dumpefs = QNXIdePlugin.getBinaryFullpath(file.getProject(), dumpefs);
					}
					catch (FileNotFoundException e) {
						// fall back to the plain tool name
					}
					Process p = 
						ProcessFactory.getFactory().exec(new String[] { dumpefs, "-u", file.getLocation().toString() },
									QNXIdePlugin.getSpawnEnvironment(file.getProject()));
					// stderr is drained on another thread before stdout fills the document, so a
					// full stderr pipe cannot stall the tool. waitFor() is called only after both are read.
					InputStreamEater eater = new InputStreamEater(editor, p.getErrorStream());
					eater.start();
					setDocumentContent(document, p.getInputStream(), null);
					// waitFor is reached only after standard output has been read to its end.
					if (p.waitFor() != 0) {
						// on failure show the error output instead
						p = ProcessFactory.getFactory().exec(new String[] { dumpefs, "-u", file.getLocation().toString() },
									QNXIdePlugin.getSpawnEnvironment(file.getProject()));
						// On the second run the roles swap: standard output is discarded and
						// standard error becomes the document.
						eater = new InputStreamEater(editor, p.getInputStream());
						eater.start();
						setDocumentContent(document, p.getErrorStream(), null);
						p.waitFor();
					}
				}
				catch(Exception e) {
					// Any failure while running or reading replaces the content with a fixed
					// message.
					String error = "Error Opening Editor.";
					setDocumentContent(document, new ByteArrayInputStream(error.getBytes()),null);
				}
				// Empty content is also replaced, e.g. when the tool exits 0 but prints nothing.
				if (document.get().length() <= 0) {
					String error = "Error Opening Editor.";
					setDocumentContent(document,new ByteArrayInputStream(error.getBytes()), null);
				}
				return true;
			}
			return false;
		}
	}
	private EfsDocumentProvider documentProvider = null;
	public IDocumentProvider getDocumentProvider() {
		// Created on first request and then reused for the life of the editor.
		if (documentProvider == null) {
			documentProvider = new EfsDocumentProvider(this);
		}
		return documentProvider;
	}
	public boolean isEditable() {
		return false;
	}
}
