package com.alrarix.tools.ide.profiler.internal.ui.editor;

import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerContentListener;
import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;
import com.alrarix.tools.ide.profiler.core.IProfilerListener;
import com.alrarix.tools.ide.profiler.core.IProfilerModule;
import com.alrarix.tools.ide.profiler.core.IProfilerSample;
import com.alrarix.tools.ide.profiler.core.ProfilerEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.IAnnotationModelListenerExtension;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Implements a profiler annotation model.
 */
public class ProfilerAnnotationModel implements IAnnotationModel, IProfilerContentListener, IProfilerListener {

	/** The annotation model's managed annotations and their positions */
	private Map fAnnotations;
	/** Profiler module being displayed */
	private IProfilerModule fModule;
	/** The document this model is connected to */
	private IDocument fDocument;
	/** The model listeners */
	private List fAnnotationModelListeners;
	/** Number of open connections, used in connect-disconnect */
	private int fOpenConnections;
	/** The annotation model event */
	private AnnotationModelEvent fModelEvent;
	/** Indicates whether the content of the annotated document has changed */
	private boolean fDocumentChanged;
	/** The document listener to report updates to clients */
	private IDocumentListener fDocumentListener;

	/**
	 * Creates a new annotation model for the given profiler module.
	 */
	public ProfilerAnnotationModel(IProfilerModule module) {
		fModule = module;		
		fAnnotations= new HashMap(10);
		fAnnotationModelListeners= new ArrayList(2);
		fDocumentListener= new IDocumentListener() {
			public void documentAboutToBeChanged(DocumentEvent event) {
			}
			public void documentChanged(DocumentEvent event) {
				fDocumentChanged= true;
			}
		};
	}
	
	/*
	 * @see org.eclipse.jface.text.source.IAnnotationModel#connect(IDocument)
	 */
	public void connect(IDocument document) {
		Assert.isTrue(fDocument == null || fDocument == document);
		// Connections are counted. Only the first one attaches the document listener, subscribes
		// to the profiler and builds the annotations. Later connect calls must pass the same
		// document.
		++fOpenConnections;
		if(fOpenConnections == 1) {
			fDocument = document;
			fDocument.addDocumentListener(fDocumentListener);
			
			if(fModule != null) {
				fModule.getComponent().registerContentListener(this);
				fModule.getProfiler().addEventListener(this);
				// Now build all the annotations
				updateAnnotations();
			}
		} 
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationModel#disconnect(IDocument)
	 */
	public void disconnect(IDocument document) {
		Assert.isTrue(fDocument == document);
		--fOpenConnections;
		if (fOpenConnections == 0) {
			fDocument.removeDocumentListener(fDocumentListener);
			fDocument = null;
		}
		// Profiler listeners are dropped only when the last connection closes. After module
		// removal fModule is null, and this step is skipped.
		if(fOpenConnections == 0  && fModule != null) {
			fModule.getComponent().deregisterContentListener(this);
			fModule.getProfiler().removeEventListener(this);
		}
	}



	/**
	 * Returns a new position created from the given profiler sample.
	 * 
	 * @param sample the profiler sample from which to create a position
	 * @return a new position
	 * @exception BadLocationException if creation of position failed
	 */
	Position createPositionFromElement(IProfilerSample sample) throws BadLocationException {
		int lineNum = sample.getSourceLine();
		if (fDocument == null)
			throw new BadLocationException();
		// Profiler source lines are 1-based and document lines are 0-based, so sample line 12 maps
		// to the offset of document line 11. The position has zero length. A line past the end of
		// the document makes getLineOffset throw BadLocationException, and callers skip that
		// sample.
		return new Position(fDocument.getLineOffset(lineNum - 1));
	}

	/**
	 * Removes all profiler annotations. Runs in the UI thread,
	 * as it might update the shown ruler annotations.
	 */
	private void removeProfilerAnnotations() {
		Runnable runnable= new Runnable() {
			public void run() {
				// The returned iterator walks the live key set and also runs cleanup first.
				// Matches are therefore collected before removal, because removing inside the loop
				// would change the map during iteration.
				Iterator itr= getAnnotationIterator();
				ArrayList list = new ArrayList();
				while (itr.hasNext()) {
					Annotation annotation = (Annotation) itr.next();
					if (annotation instanceof ProfilerAnnotation)
						list.add(annotation);
				}
				for (int i = 0; i < list.size(); i++) {
					ProfilerAnnotation profilerAnnotation = (ProfilerAnnotation) list.get(i);
					removeAnnotation(profilerAnnotation, false);
				}
				fireModelChanged();
			}
		};
		update(runnable);
	}

	/**
	 * Informs all annotation model listeners that this model has changed
	 */
	protected void fireModelChanged() {
		AnnotationModelEvent event = getAnnotationModelEvent();
		fModelEvent = null;
		fireModelChanged(event);
	}

	/**
	 * Informs all annotation model listeners that this model has
	 * been changed as described in the annotation model event
	 */
	protected void fireModelChanged(AnnotationModelEvent event) {
		// Listeners are notified from a copy, so a listener may add or remove listeners during
		// modelChanged without disturbing this loop.
		ArrayList listenerCopy= new ArrayList(fAnnotationModelListeners);
		Iterator iterator = listenerCopy.iterator();
		while (iterator.hasNext()){
			IAnnotationModelListener l = (IAnnotationModelListener) iterator.next();
			if (l instanceof IAnnotationModelListenerExtension) {
				((IAnnotationModelListenerExtension) l).modelChanged(event);
			} else {
				l.modelChanged(this);
			}
		}
	}


	/**
	 * Removes all profiler annotations in the given list from this model.
	 * 
	 * @param annotations list of annotations to be removed
	 * @param fireModelChanged <code>true</code> if should notify
	 * @param modelInitiated <code>true</code> if called by this model
	 */
	protected void removeAnnotations(List annotations, boolean fireModelChanged, boolean modelInitiated) {

		if (annotations != null && annotations.size() > 0) {

			Iterator e= annotations.iterator();

			while (e.hasNext()) {
				Annotation annotation= (Annotation)e.next();
				if (annotation instanceof ProfilerAnnotation) {
					removeAnnotation(annotation, false);
					// Removed annotations are also taken out of the caller's list, which must
					// therefore support Iterator.remove. Only non-profiler annotations stay in it.
					e.remove();
				}
			}

			if (fireModelChanged)
				fireModelChanged();
		}
	}


	public void handleEvent(ProfilerEvent evt) {
		if (evt.getSource() == fModule.getProfiler()) {
			switch(evt.getType()) {
				// Stop tracking the module and drop its annotations.
				case 3:
					fModule.getComponent().deregisterContentListener(this);
					fModule.getProfiler().removeEventListener(this);
					removeProfilerAnnotations();
					fModule = null;
				break;
	
				default:
				break; 	
			}	
		}
	}

	/**
	 * syncExec blocks the calling profiler thread until the runnable has finished on the display
	 * thread of the first workbench window. With no windows open, the runnable runs on the
	 * caller's thread.
	 */
	private void update(final Runnable runnable) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
		if (windows != null && windows.length > 0) {
			Display display = windows[0].getShell().getDisplay();
			display.syncExec(runnable);
		}
		else
			runnable.run();
	}

	public void contentChanged(final IProfilerComponent component) {
		
		Runnable runnable= new Runnable() {
			public void run() {
				
				IProfilerFunctionSample function = null;
				boolean fireUpdate = false;
				IProfilerElement[] elements = component.getAdditionDeltas(ProfilerAnnotationModel.this);

				for (int i = 0; i < elements.length; ++i) {
					if (elements[i] instanceof IProfilerSample) {
						IProfilerSample sample = (IProfilerSample)elements[i];
						IProfilerElement parent = sample.getParent();
						if (parent instanceof IProfilerFunctionSample) {
							function = (IProfilerFunctionSample)parent;
							parent = function.getParent();
						}
						
						// Only line samples whose function belongs to this module get an
						// annotation. A sample that fails to map to a document line is dropped
						// without notifying.
						if (function != null && parent != null && parent.equals(fModule) && (function.isLineSample(sample))) {
							try {
								Position position = createPositionFromElement(sample);
								ProfilerAnnotation annotation = new ProfilerAnnotation(sample);
								addAnnotation(annotation, position, false);
								fireUpdate = true;
							} catch (BadLocationException x) {}
						}
					}
				}
				elements = component.getUpdateDeltas(ProfilerAnnotationModel.this);
				
				// Updated samples of this module without an annotation also require a refresh.
				if (!fireUpdate) {
					for (int i = 0; i < elements.length; ++i) {
						if (elements[i] instanceof IProfilerSample) {
							IProfilerSample sample = (IProfilerSample)elements[i];
							IProfilerElement parent = sample.getParent();
							if (parent instanceof IProfilerFunctionSample) {
								parent = ((IProfilerFunctionSample)parent).getParent();
							}
							
							// Update deltas only force a refresh when the addition deltas did not.
							// The scan stops at the first sample of this module that has no
							// annotation in the map.
							if (parent != null && parent.equals(fModule)
									 && !fAnnotations.containsKey(new ProfilerAnnotation(sample))) {
								fireUpdate = true;
								break;
							}
						}
					}
				}

				if (fireUpdate) {
					fireModelChanged();
				}
				
			}	
		};
		update(runnable);	
	}

	private void updateAnnotations() {

		IProfilerFunctionSample[] samples = fModule.getFunctionHistogram();
		
		for(int i = 0; i < samples.length; ++i) {

			IProfilerElement parent = samples[i].getParent();
			// Functions owned by another module are skipped. Each remaining function gets an
			// annotation at its own line, followed by one for each of its line samples. Listeners
			// are notified once, after all annotations are added.
			if(parent == null || !parent.equals(fModule)) continue;
			
			try {
				Position position = createPositionFromElement(samples[i]);
				ProfilerAnnotation annotation = new ProfilerAnnotation(samples[i]);
				addAnnotation(annotation, position, false);
			} catch (BadLocationException x) {
			}
			
			IProfilerSample[] lsamples = samples[i].getLineSamples();
			for(int j = 0; j < lsamples.length; ++j) {
				try {
					Position position = createPositionFromElement(lsamples[j]);
					ProfilerAnnotation annotation = new ProfilerAnnotation(lsamples[j]);
					addAnnotation(annotation, position, false);
				} catch (BadLocationException x) {
				}
			}
		}	
		
		fireModelChanged();
	}
	
	/**
	 * @see IAnnotationModel#addAnnotation
	 */
	public void addAnnotation(Annotation annotation, Position position) {
		try {
			addAnnotation(annotation, position, true);
		} catch (BadLocationException x) {
		}
	}

	/**
	 * Creates and returns a new annotation model event.
	 */
	protected AnnotationModelEvent createAnnotationModelEvent() {
		return new AnnotationModelEvent(this);
	}

	/**
	 * Returns the annotation model event. If there is none it
	 * creates one.
	 */
	protected final AnnotationModelEvent getAnnotationModelEvent() {
		// The event is created on first use and collects every add and remove until
		// fireModelChanged hands it to the listeners and clears it.
		if (fModelEvent == null) {
			fModelEvent= createAnnotationModelEvent();
		}
		return fModelEvent;
	}

	/**
	 * Adds the given annotation to this model. Associates it with the given position.
	 * If requested, it notifies all attached model listeners.
	 * 
	 * @param annotation the annotation to add
	 * @param position the position of the annotation
	 * @param fireModelChanged <code>true</code> if listeners should be notified
	 * @exception BadLocationException if adding the annotation fails
	 */
	protected void addAnnotation(Annotation annotation, Position position, boolean fireModelChanged) throws BadLocationException {
		if (!fAnnotations.containsKey(annotation)) {
			// The position is registered with the document before the map is updated, so the
			// document moves it with edits. If addPosition throws, the model stays unchanged. An
			// annotation already in the map is ignored, along with its new position.
			addPosition(fDocument, position);
			fAnnotations.put(annotation, position);
			getAnnotationModelEvent().annotationAdded(annotation);
			if (fireModelChanged)
				fireModelChanged();
		}
	}

	/**
	 * @see IAnnotationModel#removeAnnotation
	 */
	public void removeAnnotation(Annotation annotation) {
		removeAnnotation(annotation, true);
	}

	/**
	 * Removes the given annotation from this model. Notifies all attached model listener
	 * if requested
	 * 
	 * @param annotation the annotation to remove
	 * @param fireModelChanged <code>true</code> if listeners should be notified
	 */
	protected void removeAnnotation(Annotation annotation, boolean fireModelChanged) {
		if (fAnnotations.containsKey(annotation)) {
			Position p = null;
			// Without a document, the position is neither unregistered nor looked up, and the
			// removal event carries a null position.
			if (fDocument != null) {
				p = (Position)fAnnotations.get(annotation);
				removePosition(fDocument, p);
			}
			fAnnotations.remove(annotation);
			getAnnotationModelEvent().annotationRemoved(annotation, p);
			if (fireModelChanged)
				fireModelChanged();
		}
	}

	/**
	 * Adds the position to the given document
	 * @param document the document
	 * @param position the position
	 * @exception BadLocationException if creation of position failed
	 */
	protected void addPosition(IDocument document, Position position) throws BadLocationException {
		if (document != null)
			document.addPosition(position);
	}

	/**
	 * Removes the position from the given document
	 * @param document the document
	 * @param position the position
	 */
	protected void removePosition(IDocument document, Position position) {
		if (document != null)
			document.removePosition(position);
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationModel#addAnnotationModelListener(IAnnotationModelListener)
	 */
	public void addAnnotationModelListener(IAnnotationModelListener listener) {
		fAnnotationModelListeners.add(listener);
	}

	/*
	 * @see org.eclipse.jface.text.source.IAnnotationModel#removeAnnotationModelListener(IAnnotationModelListener)
	 */
	public void removeAnnotationModelListener(IAnnotationModelListener listener) {
		fAnnotationModelListeners.remove(listener);
	}

	/**
	 * Removes all annotations whose positions have been deleted. The notification
	 * is sent from a background thread.
	 * 
	 * @param fireModelChanged whether event should be sent out
	 */
	protected void cleanup(boolean fireModelChanged) {
		cleanup(fireModelChanged, true);
	}

	/**
	 * Removes all annotations whose positions have been deleted.
	 * Fires a corresponding annotation model event if notification is enabled.
	 * <code>forkNotification</code> specifies whether the notification is sent
	 * from a background thread.
	 * 
	 * @param fireModelChanged whether event should be send out
	 * @param forkNotification whether a background thread should be used
	 *                      for the notification
	 */
	private void cleanup(boolean fireModelChanged, boolean forkNotification) {
		// The scan for deleted positions runs only after a document edit. The flag is cleared
		// first, so the next call skips the scan until another edit happens.
		if (fDocumentChanged) {
			fDocumentChanged= false;
			ArrayList deleted= new ArrayList();
			Iterator iterator= fAnnotations.keySet().iterator();
			while(iterator.hasNext()) {
				Annotation annotation= (Annotation) iterator.next();
				Position position= (Position) fAnnotations.get(annotation);
				if (position == null || position.isDeleted())
					deleted.add(annotation);
			}
			// In the forked case the annotations are removed on this thread and only the
			// notification goes to a new thread. It is sent only if an event has been created.
			if (fireModelChanged && forkNotification) {
				removeAnnotations(deleted, false, false);
				if (fModelEvent != null) {
					new Thread() {
						public void run() {
							fireModelChanged();
						}
					}.start();
				}
			} else {
				removeAnnotations(deleted, fireModelChanged, false);
			}
		}
	}

	/*
	 * @see IAnnotationModel#getAnnotationIterator()
	 */
	public Iterator getAnnotationIterator() {
		return getAnnotationIterator(true);
	}

	/**
	 * Returns all annotations managed by this model.
	 * 
	 * @param cleanup <code>true</code> if clean up should be done
	 * @return annotation iterator
	 */
	protected Iterator getAnnotationIterator(boolean cleanup) {
		if (cleanup)
			cleanup(true);
		// This is the live key set. Adding or removing annotations while a caller iterates it
		// throws ConcurrentModificationException.
		return fAnnotations.keySet().iterator();
	}

	/*
	 * @see IAnnotationModel#getPosition
	 */
	public Position getPosition(Annotation annotation) {

		Position position= (Position) fAnnotations.get(annotation);
		if (position != null)
			return position;

		return null;
	}
}
