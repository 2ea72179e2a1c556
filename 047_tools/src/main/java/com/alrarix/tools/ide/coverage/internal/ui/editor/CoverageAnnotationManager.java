package com.alrarix.tools.ide.coverage.internal.ui.editor;

import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageLine;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Tracks the coverage annotations put into editors, grouped by session and then by file resource,
 * so they can be taken out again for a whole session or for one file.
 */
public class CoverageAnnotationManager {
    
	/**
	 * Maps each ICoverageSession to a Map from the file's resource to a List of
	 * CoveragePointContext.
	 */
	private HashMap fSessionMap = new HashMap();

	/**
	 * Constructor.
	 */
	private CoverageAnnotationManager() {
	}
    
    private static CoverageAnnotationManager fgDefault;
    
    /**
     * Returns the default CoverageAnnotationManager instance.
     */
    public static CoverageAnnotationManager getDefault() {
        // Created lazily on the first call.
        if (fgDefault == null) {
            fgDefault = new CoverageAnnotationManager();
        }   
        return fgDefault;
    }
    
	/**
	 * Add annotations based on the specified ICoverageFile and the ITextEditor.
	 * 
	 * <pre>
	 * 
	 * Add one per uncovered line in the specified file.  After the annotations
	 * are added, they are cached.
	 *  
	 * </pre>
	 */
	public void addAnnotation(ITextEditor textEditor, ICoverageFile file) {
		
		// The provider and input are needed to reach both the document and the annotation model of
		// this editor.
		IDocumentProvider docProvider = textEditor.getDocumentProvider();
		IEditorInput      editorInput = textEditor.getEditorInput();
		
		// Remove existing annotations.
		removeAnnotations((IFile)file.getResource());
		
        ICoverageFunction[] function = null;
		
		try {
            
			// Get all the functions for this file.
            function = file.getFunctions();
            
		} catch (CoreException ce) {
			// If the functions cannot be read, nothing is annotated or cached.
			return;
		}
		
		// Array to hold the annotations to add.
		ArrayList coverageAnnotations = new ArrayList();
                 
        // For each function in a file...
		for (int i = 0; i < function.length; i++) {
            
            ICoverageLine[] line = null;
            int charStart = 0;
            CoverageLineAnnotation lineAnnotation = null;
            Position position = null;
            
            try {
                
                // Get the lines for the current function.
                line = function[i].getLines();
                
            } catch (CoreException ce) {
                continue;
            }
            
            // For each line in a function...
			for (int j = 0; j < line.length; j++) {
                
                // Only lines with exactly zero coverage get an annotation. Covered lines are
                // skipped.
                if (line[j].getCoverage() == 0.0) {
                    // Annotations compare equal by their ICoverageLine, so an annotation for the
                    // same line counts as equal to this one when it is removed below.
                    lineAnnotation = new CoverageLineAnnotation(line[j]);
                    
                    // Get the character index where the line starts.
                    charStart = line[j].getCharStart();
                    
                    // If the character index is valid, use it.
					if (charStart >= 0) {
						// Zero-length position at the line's first character. An offset of 0 is
						// valid.
						position = new Position(charStart);
					} 
					
					// Otherwise use the line number to position the annotation.
					else {
 						IDocument doc = docProvider.getDocument(editorInput);
						try {
                            int lineNumber = line[j].getLineNumber() - 1;
							position = new Position (doc.getLineOffset(lineNumber));
						}
						catch (BadLocationException bl) {
							continue;
						}
					}
                       
					// Without an annotation model there is nowhere to put the annotation.
					IAnnotationModel annModel = docProvider.getAnnotationModel(editorInput);                        
					if (annModel == null) {
						return;
					}
                    
                    // remove
                    annModel.removeAnnotation(lineAnnotation);
                    // add
                    annModel.addAnnotation(lineAnnotation, position);
                    
                    // Add this annotation to our list.
                    coverageAnnotations.add(lineAnnotation);
                }
            }
        }
        
        // The cache is keyed by session, then by resource, so that both removeAnnotations
        // overloads can find these annotations later.
        ICoverageSession session = file.getSession();
		
		// Get the file map for the specified session.
		Map fileMap = (Map)fSessionMap.get(session);
		// The first annotation for a session creates that session's file map.
		if (fileMap == null) {
			fileMap = new HashMap();
			fSessionMap.put(session, fileMap);
		}
		
		// Get the contexts for the specified file.
		List contextList = (List)fileMap.get(file.getResource());
		// The first annotation for a file creates its context list.
		if (contextList == null) {
			contextList = new ArrayList();
			fileMap.put(file.getResource(), contextList);
		}
		
		// Remove any existing context.
		CoveragePointContext context = new CoveragePointContext(file, textEditor, coverageAnnotations);
		contextList.remove(context);
		
		// add  
		contextList.add(context);
	}

	/**
	 * Remove the annotations.
	 * 
	 * @param session
	 */
	public void removeAnnotations(ICoverageSession session) {
		
		// Get the file map for the specified session.
		Map fileMap = (Map)fSessionMap.get(session);
		
		// Nothing is cached for this session, so there is nothing to remove.
		if (fileMap == null) {
			return;
		}
		
		// Iterate and remove.
		for (Iterator mapIter = fileMap.entrySet().iterator(); mapIter.hasNext();) {
			Map.Entry entry = (Map.Entry)mapIter.next();
            
			List contextList = (List)entry.getValue();
					
			// Annotations are taken out of every editor recorded for the file before the entry is
			// dropped.
			removeAnnotations(contextList);

			// Removing through the iterator avoids a ConcurrentModificationException while walking
			// entrySet.
			mapIter.remove();
		}

		// Remove the session
        fSessionMap.remove(session);
	}
    
	/**
	 * Remove the annotations.
	 * 
	 * @param file
	 */
	public void removeAnnotations(IFile file) {
		
		// Iterate over all sessions.
        for (Iterator iter = fSessionMap.entrySet().iterator(); iter.hasNext();) {
			
			Map.Entry entry = (Map.Entry)iter.next();
			
			// Get the map for this session.
            Map fileMap = (Map)entry.getValue();
            
			// Get the list of contexts for this file.
            List contextList = (List)fileMap.get(file);
			
			// contextList is null when this session has no entry for the file. The helper ignores
			// null.
			removeAnnotations(contextList);
          
			// Remove the file's contexts from this session's file map.
			fileMap.remove(file); 
        }
    } 

	/**
	 * Remove the annotations associated the context list.
	 */
	private void removeAnnotations(List contextList) {
		
		// A null list means nothing was cached for this file.
		if (contextList != null) {

			// For each editor.
			for (Iterator editorIter = contextList.iterator(); editorIter.hasNext();) {
				
				// Get the current context.
				CoveragePointContext context = (CoveragePointContext)editorIter.next();   
                
                // Get the text editor.
                ITextEditor textEditor = context.getTextEditor();
                // getAnnotations returns a fresh array, so the context's own list is not changed
                // here.
                CoverageLineAnnotation[] annotation = context.getAnnotations();
                removeAnnotation(textEditor, annotation);
			}
		}
	}
    
	/**
	 * Remove all annotations associated with textEditor
	 */
	private void removeAnnotation(ITextEditor textEditor, CoverageLineAnnotation[] annotation) {
	    IDocumentProvider docProvider = textEditor.getDocumentProvider();
		if (docProvider == null) {
			// documentProvider was null so did not have annotationModel either
			return;
		}
		
		IAnnotationModel annotationModel = docProvider.getAnnotationModel(textEditor.getEditorInput());
		if (annotationModel == null) {
			return;
		}

		for (int i = 0; i < annotation.length; ++i) {
		    annotationModel.removeAnnotation(annotation[i]);
		}
	}

}
