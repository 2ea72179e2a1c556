package com.alrarix.tools.ide.coverage.internal.ui.editor;

import com.alrarix.tools.ide.coverage.core.CoverageCollectionEvent;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionListener;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * One instance per editor, kept in fEditorPartListeners. It follows the page's part
 * lifecycle, the editor's projection (folding) state and the collection session of the current
 * coverage file.
 */
public class CoverageEditorPartListener implements IPartListener, IProjectionListener, ICoverageCollectionListener {
	private ITextEditor fTextEditor;
	private ICoverageFile fCoverageFile;
	private boolean statusChanged;
	private CoverageAnnotationModelListener fAnnotationModelListener;
	/**
	 * Keyed by editor, so each editor on a page has its own listener. Every access synchronizes on
	 * this map.
	 */
	private static Map<ITextEditor, CoverageEditorPartListener> fEditorPartListeners = new HashMap<ITextEditor, CoverageEditorPartListener>();
	
	private CoverageEditorPartListener(ITextEditor textEditor, ICoverageFile file) {
		fTextEditor = textEditor;
		setCoverageFile(file);
	}
	
	@Override
	public void partActivated(IWorkbenchPart part) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		// Closing this listener's editor removes the editor's whole entry: the part listener, the
		// map entry, the collection listener, the annotation listener and the projection listener.
		if (part != fTextEditor) {
			return;
		}
		IWorkbenchPage page = part.getSite().getPage(); 
		page.removePartListener(this);
		synchronized(fEditorPartListeners) {
			fEditorPartListeners.remove(fTextEditor);
		}
		detachCollectionListener();
		removeAnnotationListener();
		// The editor must be a CEditor whose viewer is a ProjectionViewer. Any other editor fails
		// with ClassCastException, here and in getEditorPartListener.
		ProjectionViewer projectionViewer = (ProjectionViewer) ((CEditor)fTextEditor).getViewer();
		if (projectionViewer != null) {
			projectionViewer.removeProjectionListener(this);
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	}

	@Override
	public void projectionDisabled() {
		removeAnnotationListener();
	}

	@Override
	public void projectionEnabled() {
		// Annotations are added only when the editor's file location equals the coverage file's
		// source path. A CoreException is logged and nothing is added.
		final IFileEditorInput input = (IFileEditorInput) fTextEditor.getEditorInput();
		try {
			if (input.getFile().getLocation().equals(fCoverageFile.getSrcFullPath())){
				CoverageAnnotationManager.getDefault().addAnnotation(fTextEditor, fCoverageFile);
			}
		} catch (CoreException e) {
			CoverageUIPlugin.log(e);
		}
	}

	/**
	 * Returns the editor's listener, creating and registering it on first use. If a different file
	 * instance is passed, the existing listener is switched to it.
	 */
	public static CoverageEditorPartListener getEditorPartListener(ITextEditor textEditor, ICoverageFile file) { 
		synchronized (fEditorPartListeners) {
			CoverageEditorPartListener editorPartListener = fEditorPartListeners.get(textEditor);
			if (editorPartListener == null) {
				editorPartListener = new CoverageEditorPartListener(textEditor, file);
				textEditor.getEditorSite().getPage().addPartListener(editorPartListener);
				ProjectionViewer projectionViewer = (ProjectionViewer) ((CEditor)textEditor).getViewer();
				if (projectionViewer != null) {
					projectionViewer.addProjectionListener(editorPartListener);
				}
				fEditorPartListeners.put(textEditor, editorPartListener);
			} 
			if (editorPartListener.fCoverageFile != file) {
				editorPartListener.setCoverageFile(file);
			}
			return editorPartListener;
		}
	}
	
	public static CoverageEditorPartListener getEditorPartListener(ITextEditor textEditor) { 
		synchronized (fEditorPartListeners) {
			return fEditorPartListeners.get(textEditor);
		}
	}
	
	public static IAnnotationModel[] getAnnotationModels() {
		synchronized (fEditorPartListeners) {
			// One slot per registered editor, filled in HashMap iteration order.
			IAnnotationModel[] models = new AnnotationModel[fEditorPartListeners.size()];
			int index = 0; 
			for (Iterator<ITextEditor> i = fEditorPartListeners.keySet().iterator(); i.hasNext();) {
				CoverageEditorPartListener listener = fEditorPartListeners.get(i.next());
				IAnnotationModel model = CoverageAnnotationManager.getAnnotationModelPerEditor(listener.fTextEditor);
				models[index++] = model;
			}
			return models;
		}
	}
	
	/**
	 * Returns the model of the first listener whose file is equal, or null if none matches. When
	 * several editors match, HashMap order decides which one wins.
	 */
	public static IAnnotationModel getAnnotationModel(ICoverageFile file) {
		synchronized (fEditorPartListeners) {
			for (Iterator<ITextEditor> i = fEditorPartListeners.keySet().iterator(); i.hasNext();) {
				CoverageEditorPartListener listener = fEditorPartListeners.get(i.next());
				if (listener.fCoverageFile != null && listener.fCoverageFile.equals(file)) {
					return CoverageAnnotationManager.getAnnotationModelPerEditor(listener.fTextEditor);
				}
			}
			return null;
		}
	}

	public void setCoverageFile(ICoverageFile file) {

		boolean reEstablishListener = true;
		// try to replace the existing file. only replacing is possible
		switch (checkSession(file)) {
		case NO_CHANGE:
			return;
		// Falls through to SESSION_CHANGED: the annotation listener gets the new file, but the
		// collection listener is left attached.
		case COVERAGE_CHANGED:
			reEstablishListener = false;
		// checkSession returns SESSION_CHANGED only while fAnnotationModelListener is non-null, so
		// this call never sees null.
		case SESSION_CHANGED:
			fAnnotationModelListener.setCoverageFile(file);
			break;
		// The annotation listener is dropped here and recreated lazily by
		// getAnnotationModelListener.
		case DONT_KNOW:
		case FILE_CHANGED:
		default:
			removeAnnotationListener();
		}
		
		
		// if there is already a file remove the collection listener from the old session
		if (reEstablishListener) {
			// Must run before fCoverageFile is replaced, because it finds the old session through
			// that field.
			detachCollectionListener();
		}
		
		// set the file
		fCoverageFile = file;

		// if there is a file add the collection listener to the new session
		if (reEstablishListener) {
			attachCollectionListener();
			// Consumed once by isStatusChanged.
			setStatusChanged();
		}
	}

	private void detachCollectionListener() {
		if (fCoverageFile != null) {
			ICoverageCollectionSession collectionSession = fCoverageFile.getSession().getCollectionSession();
			if (collectionSession != null) {
				collectionSession.removeCollectionListener(this);
			}
		}
	}

	private void attachCollectionListener() {
		if (fCoverageFile != null) {
			ICoverageCollectionSession collectionSession = fCoverageFile.getSession().getCollectionSession();
			if (collectionSession != null) {
				collectionSession.addCollectionListener(this);
			}
		}
	}
	
	
	public static enum EDITOR_INPUT_CHANGE_MODE {
		NO_CHANGE,
		COVERAGE_CHANGED,
		SESSION_CHANGED,
		FILE_CHANGED,
		DONT_KNOW
	}
		
	/**
	 * The same instance gives NO_CHANGE. A null on either side, or a different source path, gives
	 * FILE_CHANGED. A path lookup failure gives DONT_KNOW. The same path with another session
	 * gives SESSION_CHANGED, but only while an annotation listener exists; otherwise DONT_KNOW.
	 */
	public EDITOR_INPUT_CHANGE_MODE checkSession(ICoverageFile newFile) {
		// try to replace the existing file. only replacing is possible 
		if (newFile == fCoverageFile) {
			return EDITOR_INPUT_CHANGE_MODE.NO_CHANGE;
		} else if (fCoverageFile == null || newFile == null) {
			return EDITOR_INPUT_CHANGE_MODE.FILE_CHANGED;
		} else {
			try {
                if (!newFile.getSrcFullPath().equals(fCoverageFile.getSrcFullPath())) {
                    return EDITOR_INPUT_CHANGE_MODE.FILE_CHANGED;
                }
            } catch (CoreException e) {
                CoverageUIPlugin.log(e);
                return EDITOR_INPUT_CHANGE_MODE.DONT_KNOW;
            }
            if (fAnnotationModelListener != null 
					&& !fCoverageFile.getSession().equals(newFile.getSession())) {
				return EDITOR_INPUT_CHANGE_MODE.SESSION_CHANGED;
			}
			return EDITOR_INPUT_CHANGE_MODE.DONT_KNOW;
		}			
	}
	
	public void removeAnnotationListener() {
		if (fAnnotationModelListener != null) {
			ProjectionAnnotationModel projectionAnnotationModel = getProjectionAnnotationModel();
			if (projectionAnnotationModel != null) {
				projectionAnnotationModel.removeAnnotationModelListener(fAnnotationModelListener);
			}
			fAnnotationModelListener = null;
		}
	}
	
	public void setAnnotationModelListener(CoverageAnnotationModelListener annotationModelListener) {
		ProjectionAnnotationModel projectionAnnotationModel = getProjectionAnnotationModel();
		// Without a projection model the new listener is only stored, not registered.
		if (projectionAnnotationModel != null) {
			CoverageAnnotationModelListener tmp = fAnnotationModelListener;
			fAnnotationModelListener = null;
			projectionAnnotationModel.removeAnnotationModelListener(tmp);
			projectionAnnotationModel.addAnnotationModelListener(annotationModelListener);
		}
		fAnnotationModelListener = annotationModelListener;
	}
	
	public boolean isAnnotationListenerActivated() {
		if (fAnnotationModelListener != null) {
			return true;
		}
		return false;
	}
	
	private ProjectionAnnotationModel getProjectionAnnotationModel() {
		ProjectionViewer projectionViewer = (ProjectionViewer) ((CEditor)fTextEditor).getViewer();
		if (projectionViewer != null) {
			return projectionViewer.getProjectionAnnotationModel();
		}
		return null;
	}
	
	public CoverageAnnotationModelListener getAnnotationModelListener() {
		if (fAnnotationModelListener == null) {
			setAnnotationModelListener(new CoverageAnnotationModelListener(fTextEditor,fCoverageFile));
		} 
		return fAnnotationModelListener;
	}

	/**
	 * Synchronized on this instance, so collection events are handled one at a time.
	 */
	public synchronized void handleEvent(CoverageCollectionEvent e) {
		// Only event type 2 is acted on; other types are ignored.
		switch (e.getType()) {
			// new coverage data arrived for the session
			case 2:
				CoverageAnnotationManager.getDefault().addAnnotation(fTextEditor, fCoverageFile);
			break;
		}
	}

	/**
	 * Read-and-clear: returns true once after each setStatusChanged, then false until the file is
	 * set again.
	 */
	public boolean isStatusChanged() {
		if (statusChanged) {
			statusChanged = false;
			return true;
		}
		return false;
	}

	private void setStatusChanged() {
		this.statusChanged = true;
	}


}
