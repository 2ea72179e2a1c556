/*
 * Opens the source of a profiled element in an editor and adds profiling data to the editor's
 * ruler. The element's one-based line becomes zero-based. If the session has no source lookup
 * director, or its director has no participants, the director is initialized.
 * DebugUITools.lookupSource then yields an editor input or a source element, and an editor id is
 * chosen from the workbench registry. After the editor opens, a ProfilerVerticalRulerColumn is
 * found or added on its composite ruler and given a new ProfilerAnnotationModel. That model is
 * registered under a fixed key that ProfilerAnnotationHover also reads. Finally the target line is
 * revealed.
 */
package com.alrarix.tools.ide.profiler2.ui.editor;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.arcs.IProfilerSourceElement;
import com.alrarix.tools.ide.profiler2.ui.Activator;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.sourcelookup.CommonSourceNotFoundEditorInput;
import org.eclipse.debug.ui.sourcelookup.ISourceLookupResult;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Utility class to open the associated editor for a given profiled element.
 */
public class OpenEditor {
    

    /**
     * Opens the source of the given element in an editor and attaches
     * profiling annotations to its vertical ruler.
     * @param session
     * @param element
     */
    public void openEditorWithProfilingAnnotations(IQSession session, IProfilerSourceElement element)
    {
        // zero-based line number used to reveal the element in the editor
        int lineNum = 0;
        lineNum = element.getSourceLine();
        
        if (lineNum > 0){
            lineNum = lineNum - 1;
        }  
                

        ISourceLookupDirector lookup = session.getSourceLookup();
        // With no director, the session initializes lookup from a null memento and is asked again.
        if(lookup == null){
            session.initializeSourceLookup((String) null);
            lookup = session.getSourceLookup();
        }
        else if(lookup.getParticipants() == null || lookup.getParticipants().length == 0){
            // A director that exists but has no participants is rebuilt from its own memento. On
            // CoreException the error is logged and the old director is kept.
            try{
                session.initializeSourceLookup(lookup.getMemento());
                lookup = session.getSourceLookup();
            }catch(CoreException ce){
                Activator.getDefault().log(ce);
            }
        }
        
        ISourceLookupResult result = DebugUITools.lookupSource(element, lookup);
        // Either an editor input or a raw source element is enough to continue; otherwise the
        // information dialog in the else branch is shown.
        if (result != null && (result.getEditorInput() != null || result.getSourceElement() != null))
        {
            IEditorInput editorInput = result.getEditorInput();
            if(editorInput == null){
                // Wraps a raw source element in an editor input; this may still give null for
                // element types that are not handled.
                editorInput = getEditorInput(result.getSourceElement());                
            }
            // Gives up with a message when there is no input, or when the input is a
            // source-not-found placeholder and the element has no line (-1).
            if(editorInput == null || (editorInput instanceof CommonSourceNotFoundEditorInput && lineNum == -1)){
                MessageDialog.openInformation(Activator.getShell(), 
                        "Unable to open source file", 
                        "The profiler was unable to determine the source file this symbol is in. Debug information may be missing or symbol does not belong to analyzed binary.");
                return;
            }
            // A not-found placeholder with a usable line is still opened; the missing source is
            // only logged.
            if(editorInput instanceof CommonSourceNotFoundEditorInput){
                Activator.getDefault().log("Cannot find source for element '" + element.getSourceFileName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            String editorID = getEditorId(editorInput);
            IWorkbenchWindow window = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
            // With no active window or page, nothing is opened and no message is shown.
            if(window != null){
                IWorkbenchPage p = window.getActivePage();
                if(p != null){
                    try
                    {                            
                        // add data to source ruler if a file is opened
                        IEditorPart ed = IDE.openEditor(p, editorInput, editorID);  
                        // if data available
                        if(ed != null && !(editorInput instanceof CommonSourceNotFoundEditorInput)){
                            // The ruler is reached through the editor's adapter. Only a
                            // CompositeRuler can take the extra column.
                            IVerticalRulerInfo vruler = ed.getAdapter(IVerticalRulerInfo.class);
                            if(vruler instanceof CompositeRuler){
                                ProfilerVerticalRulerColumn profColumn = null;
                                CompositeRuler cruler = (CompositeRuler)vruler;
                                Iterator decorators = cruler.getDecoratorIterator();
                                // Keeps the last profiler column found, so repeated opens in the
                                // same editor reuse a column instead of adding another.
                                while(decorators.hasNext()){
                                    IVerticalRulerColumn column = (IVerticalRulerColumn)decorators.next();
                                    if(column instanceof ProfilerVerticalRulerColumn){
                                        profColumn = (ProfilerVerticalRulerColumn)column;                 
                                    }
                                }
                                // create new column if not available or reset model
                                if(profColumn == null){
                                    profColumn = new ProfilerVerticalRulerColumn();
                                    profColumn.setHover(new ProfilerAnnotationHover());
                                    // A new column gets the profiler hover and is added at index
                                    // Integer.MAX_VALUE.
                                    cruler.addDecorator(Integer.MAX_VALUE, profColumn);
                                }else{
                                    // The reused column's old model is cleared before a new one is
                                    // built for this session and file.
                                    profColumn.setModel(null);                                        
                                }
                                // createModel can return null, for example when the document's
                                // annotation model is not an extension model; the column then gets
                                // no model.
                                ProfilerAnnotationModel model = createModel((ITextEditor)ed, session, 
                                        element.getSourceFileName());
                                profColumn.setModel(model);
                            }   
                            if(ed instanceof AbstractTextEditor){
                                IDocument document = ((AbstractTextEditor)ed).getDocumentProvider().getDocument(ed.getEditorInput());
                                if(lineNum >= 2){
                                    ((AbstractTextEditor)ed).selectAndReveal(document.getLineOffset(lineNum - 1), 0);
                                }
                                ((AbstractTextEditor)ed).selectAndReveal(document.getLineOffset(lineNum), 0);
                            }
                        }
                    }
                    catch (PartInitException e)
                    {
                        // Editor creation failures are both reported to the user and logged.
                        MessageDialog.openError(Activator.getShell(),
                                "Internal Error",
                                e.getLocalizedMessage());
                        Activator.getDefault().log(e);
                    } catch (BadLocationException e) {
                        // Raised by getLineOffset when the line is beyond the end of the opened
                        // document.
                        MessageDialog.openError(Activator.getShell(),
                                "Profile Error",
                                "Line# " + lineNum + " out of range for file");
                    }
                }
            }
        }
        else
        {
            MessageDialog.openInformation(Activator.getShell(), 
                    "Unable to open source file", 
                    "The profiler was unable to determine the source file this symbol is in. Debug information may be missing or symbol does not belong to analyzed binary.");
        }
    }
    
    /**
     * IFile is tested before IStorage because IFile is itself an IStorage and should get a
     * FileEditorInput. Any other type gives null.
     */
    private IEditorInput getEditorInput(Object sourceElement){
        if(sourceElement instanceof IFile){
            return new FileEditorInput((IFile)sourceElement);
        }else if(sourceElement instanceof IStorage){
            return new StorageEditorInput((IStorage)sourceElement);
        }
        return null;
    }
    
    /**
     * Editor input that wraps IStorage objects.
     */
    class StorageEditorInput extends PlatformObject implements IStorageEditorInput{
        /**
         * Storage whose contents the editor shows; equals and hashCode are based on it.
         */
        private IStorage fStorage;
        
        public StorageEditorInput(IStorage storage){
            this.fStorage = storage;
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.ui.IStorageEditorInput#getStorage()
         */
        public IStorage getStorage() {
            return fStorage;
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
         */
        public ImageDescriptor getImageDescriptor() {
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.IEditorInput#getName()
         */
        public String getName() {
            return getStorage().getName();
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.IEditorInput#getPersistable()
         */
        public IPersistableElement getPersistable() {
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.IEditorInput#getToolTipText()
         */
        public String getToolTipText() {
            // Tooltip shows the storage's full path in the platform's path format.
            return this.getStorage().getFullPath().toOSString();
        }

        /* (non-Javadoc)
         * @see org.eclipse.ui.IEditorInput#exists()
         */
        public boolean exists() {
            // Always reports the input as existing.
            return true;
        }
        
        /**
         * Two inputs are equal when they wrap equal storage, so the workbench can reuse an open
         * editor for the same storage.
         */
        public boolean equals(Object object) {
            if (object instanceof StorageEditorInput && getStorage().equals(((StorageEditorInput) object).getStorage())) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            return getStorage().hashCode();
        }

    }
    
    /**
     * Find a proper editor for the given editor input.
     * 
     * @param editorInput
     */
    private String getEditorId(IEditorInput editorInput)
    {
        IWorkbench workbench = Activator.getDefault().getWorkbench();
        IEditorRegistry editorRegistry = workbench.getEditorRegistry();
        // Looks up the registry's default editor by the input's name, in effect its file name.
        IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(editorInput.getName());
    
        if (descriptor == null)
        {
            // use a default editor
        	if(editorInput instanceof CommonSourceNotFoundEditorInput) {
        		// A not-found placeholder without a registered editor goes to the profiler's own
        		// not-found editor.
        		return ProfilerSourceNotFoundEditor.ID;
        	}
            // Any other input without a registered editor falls back to the plain default text
            // editor id.
            return "org.eclipse.ui.DefaultTextEditor";
        }
    
        return descriptor.getId();
    }
    

    private ProfilerAnnotationModel createModel(ITextEditor editor, IQSession session, String file)
    {
        if (editor == null){
            return null;
        }
        IDocumentProvider provider= editor.getDocumentProvider();
        IEditorInput editorInput= editor.getEditorInput();
        if (provider == null || editorInput == null){
            return null;
        }
        // The profiler model can be attached only if the document's annotation model supports
        // nested models.
        IAnnotationModel m=  provider.getAnnotationModel(editorInput);
        IAnnotationModelExtension model= null;
        if (m instanceof IAnnotationModelExtension)
        {
            model= (IAnnotationModelExtension) m;
            // only a single extension of this type should be registered
	        model.removeAnnotationModel("QNXProfiler");
            // Built for the given session and source file name, then added under the same key that
            // was removed just before.
            ProfilerAnnotationModel profilerModel = new ProfilerAnnotationModel(session, file);
        	model.addAnnotationModel("QNXProfiler", profilerModel);
        	return profilerModel;
        }
        else
        {
        	// Without extension support, the problem is logged and null is returned, leaving the
        	// ruler column without a model.
        	Activator.getDefault().log("Cannot find annotation mode for editor input: " + editorInput.getName()); //$NON-NLS-1$
        }
        return null;
    }

}
