/*
 * Keeps editor annotations for the profiler samples of one module, maps each annotation to a
 * document position, and tells registered annotation-model listeners when that set changes.
 * Positions can only be made after connect. The first connection attaches a document listener,
 * registers with the module's component and profiler, and scans the module's function histogram;
 * the last disconnect undoes the listener and profiler registrations. Profiler callbacks wrap
 * their adds, checks and removals in runnables, which update runs on the display thread of the
 * first workbench window. Adds and removes collect into one pending event, which fireModelChanged
 * hands to listeners and then clears.
 */
package com.alrarix.tools.ide.profiler.internal.ui.editor;

import com.alrarix.tools.ide.profiler.core.IProfilerContentListener;
import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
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
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ProfilerAnnotationModel implements IAnnotationModel, IProfilerContentListener, IProfilerListener {
	
	/**
	 * Maps each Annotation to its Position. The keys are what the iterator returns and what add
	 * and remove check to avoid duplicates.
	 */
	Map fAnnotations;
	/**
	 * Module whose samples are shown; handleEvent sets it to null after detaching from the
	 * profiler.
	 */
	IProfilerModule fModule;
	private IDocument fDocument;
	private List fAnnotationModelListeners;
	/**
	 * Only the change of this count to 1 in connect, or to 0 in disconnect, attaches or detaches
	 * the document and listeners.
	 */
	private int	fOpenConnections;
	/**
	 * Collects adds and removes until the next fireModelChanged; getAnnotationModelEvent creates
	 * it on first use.
	 */
	private AnnotationModelEvent fModelEvent;
	/**
	 * Set by the document listener and cleared by cleanup, so positions are checked for deletion
	 * only after an edit.
	 */
	boolean fDocumentChanged;
	private IDocumentListener fDocumentListener;

	public ProfilerAnnotationModel(IProfilerModule module) {
		fModule = module;
		fAnnotations = new HashMap(10);
		fAnnotationModelListeners = new ArrayList(2);
		fDocumentListener= new IDocumentListener() {
			public void documentAboutToBeChanged(DocumentEvent e) {
			}
			public void documentChanged(DocumentEvent e) {
				fDocumentChanged = true;
			}
		};
	}

	public void connect(IDocument document) {
		// A second document cannot be connected while one is held; reconnecting the same document
		// only raises the count.
		Assert.isTrue(fDocument == null || fDocument == document); 
		
		fOpenConnections++;
		if (fOpenConnections == 1) {
			fDocument = document;	
			fDocument.addDocumentListener(fDocumentListener);
			if( fModule != null ){
				fModule.getComponent().registerContentListener(this);
				fModule.getProfiler().addEventListener(this);
				updateAnnotations();		// scan the module to find the profiler elements
			}
		}
	}

	public void disconnect(IDocument document) {
		Assert.isTrue(fDocument == document); 
		fOpenConnections--;
		if (fOpenConnections == 0) {
			fDocument.removeDocumentListener(fDocumentListener);
			fDocument = null;
		}
		// Profiler listeners are removed only when no connections remain, matching their
		// registration on the first connect.
		if (fOpenConnections == 0 && fModule != null ){
			fModule.getComponent().deregisterContentListener(this);
			fModule.getProfiler().removeEventListener(this);
		}
	}

	Position createPositionFromElement( IProfilerSample sample ) throws BadLocationException{
		int lineNum = sample.getSourceLine();
		if (fDocument == null)
			throw new BadLocationException();
		return new Position(fDocument.getLineOffset(lineNum - 1));
	}
	
	private void removeProfilerAnnotations(){
		Runnable runnable = new Runnable() { 
			public void run() {
				// Annotations are copied to a list first so the key set is not changed while it is
				// being iterated; the iterator call also runs cleanup.
				Iterator itr = getAnnotationIterator();
				ArrayList list = new ArrayList();
				while(itr.hasNext()) {
					Annotation a = (Annotation)itr.next();
					if( a instanceof ProfilerAnnotation ){
						list.add(a);
					}
				}
				
				for( int i = 0; i < list.size(); i++ ){
					ProfilerAnnotation pa = (ProfilerAnnotation)list.get(i);
					removeAnnotation(pa, false);
				}
				// One event covers all the removals, because each removeAnnotation call passes
				// false.
				fireModelChanged();
			}
		};
		update(runnable);					
	}
	
	protected void fireModelChanged() {
		AnnotationModelEvent event = getAnnotationModelEvent();
		// The pending event is cleared before the listeners run, so changes they cause start a new
		// event.
		fModelEvent = null;
		fireModelChanged(event);
	}
		
	protected void fireModelChanged(AnnotationModelEvent event) {
		// Iterates over a copy so a listener can add or remove listeners during notification.
		ArrayList v = new ArrayList(fAnnotationModelListeners);
		Iterator e = v.iterator();
		while (e.hasNext()) {
			IAnnotationModelListener l = (IAnnotationModelListener)e.next();
			// Extension listeners receive the detailed event; other listeners receive only the
			// model.
			if (l instanceof IAnnotationModelListenerExtension)
				((IAnnotationModelListenerExtension)l).modelChanged(event);
			else
				l.modelChanged(this);
		}
	}
	
	/**
	 * Removes only ProfilerAnnotation entries and also deletes them from the passed list, so the
	 * caller is left with the entries that were not removed. A null or empty list returns at once
	 * without firing.
	 */
	protected void removeAnnotations(List annotations, boolean fireModelChanged, boolean modelInitiated) {
		if (annotations == null || annotations.size() <= 0)
			return;
			
		Iterator iter = annotations.iterator();
			
		while (iter.hasNext()) {
			Annotation a = (Annotation)iter.next();
			if( a instanceof ProfilerAnnotation ) {
				removeAnnotation(a, false);
				iter.remove();
			}
		}
				
		if (fireModelChanged)
			fireModelChanged();	
	}
	public void handleEvent(ProfilerEvent event) {
		// Events whose source is not this module's profiler are ignored.
		if( event.getSource() == fModule.getProfiler() ){
			switch( event.getType() ){
				case 3 : {
					// detach from the profiler and drop all its annotations
					fModule.getComponent().deregisterContentListener(this);
					fModule.getProfiler().removeEventListener(this);
					removeProfilerAnnotations();
					fModule = null;
					break;
				}
			}
		}
	}
	
	/**
	 * Queues the work asynchronously on the display of the first workbench window and returns at
	 * once; with no window the work runs immediately on the calling thread.
	 */
	private void update( Runnable runnable ){
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
		if( windows != null && windows.length > 0){
			Display display = windows[0].getShell().getDisplay();
			display.asyncExec(runnable);
		} else {
			runnable.run();
		}		
	}
	public void contentChanged(IProfilerComponent component) {
		// Both batches go through asyncExec, which runs runnables in the order they were queued,
		// so the additions are processed before the updates.
		newProfilerElements(component.getAdditionDeltas(this));
		updateProfilerElements(component.getUpdateDeltas(this));
	}
	public void newProfilerElements(final IProfilerElement[] elements) {
		Runnable runnable = new Runnable() { 
			public void run() {
				IProfilerFunctionSample function = null;
				boolean fireUpdate = false;
				for( int i = 0; i < elements.length; i++ ){
					if( elements[i] instanceof IProfilerSample ) {
						IProfilerSample sample = (IProfilerSample)elements[i];
						IProfilerElement parent = sample.getParent();
						if( parent instanceof IProfilerFunctionSample ) {
							function = (IProfilerFunctionSample)parent;
							parent = function.getParent();
						}
						// A sample is annotated only when it lies under a function sample that
						// belongs to this module and that function reports it as a line sample.
						if( function != null && parent != null && parent.equals( fModule ) ) {
							if( function.isLineSample(sample)) {
								try {
									Position p = createPositionFromElement(sample);
									ProfilerAnnotation a = new ProfilerAnnotation(sample);
									addAnnotation( a, p, false );
									fireUpdate = true;
								} catch(BadLocationException e) {
								}
							}
						}
					}
				}
				// Listeners are told once per batch, and only if something was added.
				if( fireUpdate ) {
					fireModelChanged();
				}
			}
		};
		update(runnable);
	}
	public void updateProfilerElements(final IProfilerElement[] elements) {
		Runnable runnable = new Runnable() { 
			public void run() {
				boolean fireUpdate = false;
				for( int i = 0; i < elements.length; i++ ){
					if( elements[i] instanceof IProfilerSample ) {
						IProfilerSample sample = (IProfilerSample)elements[i];
						IProfilerElement parent = sample.getParent();
						if( parent instanceof IProfilerFunctionSample ) {
							parent = ((IProfilerFunctionSample)parent).getParent();
						}
						// One sample of this module without a matching key is enough to notify
						// listeners, so the loop stops at the first such sample.
						if( parent != null && parent.equals( fModule ) && !fAnnotations.containsKey( new ProfilerAnnotation(sample) )) {
							fireUpdate = true;
							break;
						}
					}
				}
				if( fireUpdate ) {
					fireModelChanged();
				}
			}
		};
		update(runnable);
	}
	public void removeProfilerElements(final IProfilerElement[] elements) {
		Runnable runnable = new Runnable() { 
			public void run() {
				boolean fireUpdate = false;
				for( int i = 0; i < elements.length; i++ ){
					if( elements[i] instanceof IProfilerSample ) {
						IProfilerSample sample = (IProfilerSample)elements[i];
						IProfilerElement parent = sample.getParent();
						if( parent instanceof IProfilerFunctionSample ) {
							parent = ((IProfilerFunctionSample)parent).getParent();
						}
						if( parent != null && parent.equals( fModule ) ) {
							ProfilerAnnotation annotation = new ProfilerAnnotation(sample);
							// A new annotation equals no key, so the stored annotation of the sample is looked up.
							Iterator itr = fAnnotations.keySet().iterator();
							while( itr.hasNext() ) {
								Object key = itr.next();
								// Matches by sample identity; if several keys share the sample,
								// the last one found is used.
								if( key instanceof ProfilerAnnotation && ((ProfilerAnnotation)key).fSample == sample ) {
									annotation = (ProfilerAnnotation)key;
								}
							}
							// Both branches remove the annotation. The first stored annotation
							// found sets fireUpdate, so listeners are notified once at the end of
							// the batch.
							if( !fireUpdate && fAnnotations.containsKey( annotation )) {
								removeAnnotation( annotation, false );
								fireUpdate = true;
							} else {
								removeAnnotation( annotation, false );
							}
						}
					}
				}
				if( fireUpdate ) {
					fireModelChanged();
				}
			}
		};
		update(runnable);
	}
	/**
	 * Adds an annotation for each function sample whose parent is this module and for each of its
	 * line samples, skipping any whose line has no position. Listeners are notified once after the
	 * scan, even if nothing was added.
	 */
	private void updateAnnotations() {
		
		IProfilerFunctionSample[] samples = fModule.getFunctionHistogram();
		for( int i = 0; i < samples.length; i++ ){
			IProfilerElement parent = samples[i].getParent();
			if( parent != null && parent.equals( fModule ) ) {
				try {
					Position p = createPositionFromElement(samples[i]);
					ProfilerAnnotation a = new ProfilerAnnotation(samples[i]);
					addAnnotation( a, p, false );
				} catch(BadLocationException e) {
				}
				IProfilerSample[] lsamples = samples[i].getLineSamples();
				for( int j = 0; j < lsamples.length; j++ ){
					try {
						Position p = createPositionFromElement(lsamples[j]);
						ProfilerAnnotation a = new ProfilerAnnotation(lsamples[j]);
						addAnnotation( a, p, false );
					} catch(BadLocationException e) {
					}
				}
			}
		}
		fireModelChanged();
	}
	public void addAnnotation(Annotation annotation, Position position) {
		try {
			// This public entry point fires the change at once; a position the document rejects is
			// dropped without notice.
			addAnnotation(annotation, position, true);
		} catch( BadLocationException e ){
		}
	}

	protected AnnotationModelEvent createAnnotationModelEvent() {
		return new AnnotationModelEvent(this);
	}
	
	protected final AnnotationModelEvent getAnnotationModelEvent() {
		if (fModelEvent == null)
			fModelEvent = createAnnotationModelEvent();
		return fModelEvent;
	}
		
	protected void addAnnotation(Annotation annotation, Position position, boolean fireModelChanged) throws BadLocationException {
		// A key that is already present is ignored, so an annotation is never added twice and
		// keeps its first position.
		if (!fAnnotations.containsKey(annotation)) {
			// The position is registered with the document before the map entry is made, so it
			// tracks edits; if registration throws, the map is left unchanged.
			addPosition(fDocument, position);
			fAnnotations.put(annotation, position);
			getAnnotationModelEvent().annotationAdded(annotation);
			if (fireModelChanged)
				fireModelChanged();
		}
	}
	
	public void removeAnnotation(Annotation annotation) {
		removeAnnotation(annotation, true);
	}
	
	protected void removeAnnotation(Annotation annotation, boolean fireModelChanged) {
		if (fAnnotations.containsKey(annotation)) {
			Position p= null;
			// With no document the position is not unregistered, and the event records a null
			// position.
			if (fDocument != null){
				p= (Position) fAnnotations.get(annotation);
				removePosition(fDocument, p);
			}
			fAnnotations.remove(annotation);
			getAnnotationModelEvent().annotationRemoved(annotation, p);
			if (fireModelChanged)
				fireModelChanged();
		}
	}
	
	protected void addPosition(IDocument document, Position position) throws BadLocationException {
		if (document != null)
			document.addPosition(position);
	}
	
	protected void removePosition(IDocument document, Position position) {
		if (document != null)
			document.removePosition(position);
	}

	public void addAnnotationModelListener(IAnnotationModelListener listener) {
		fAnnotationModelListeners.add(listener);
	}

	public void removeAnnotationModelListener(IAnnotationModelListener listener) {
		fAnnotationModelListeners.remove(listener);
	}

	protected void cleanup(boolean fireModelChanged) {
		cleanup(fireModelChanged, true);
	}
	
	/**
	 * Acts only after a document edit. It collects annotations whose position is missing or
	 * deleted and removes them. With both flags true, the removal happens on the calling thread
	 * but the pending event is fired from a new thread. Otherwise the removal fires on the calling
	 * thread if asked.
	 */
	private void cleanup(boolean fireModelChanged, boolean forkNotification) {
		if (fDocumentChanged) {
			
			fDocumentChanged= false;
			
			ArrayList deleted= new ArrayList();
			Iterator e= fAnnotations.keySet().iterator();
	
			while (e.hasNext()) {
				Annotation a= (Annotation) e.next();
				Position p= (Position) fAnnotations.get(a);
				if (p == null || p.isDeleted())
					deleted.add(a);
			}
				
			if (fireModelChanged && forkNotification) {
				removeAnnotations(deleted, false, false);
				if (fModelEvent != null){
					( new Thread() {
						public void run() {
							fireModelChanged();
						}
					}).start();
				}
			} else {
				removeAnnotations(deleted, fireModelChanged, false);
			}
		}
	}	
	
	public Iterator getAnnotationIterator() {
		return getAnnotationIterator(true);
	}
	
	/**
	 * The public iterator always cleans up first, so annotations at deleted positions are removed
	 * before callers such as the hover see them.
	 */
	protected Iterator getAnnotationIterator(boolean cleanup) {
		if (cleanup)
			cleanup(true);
		return fAnnotations.keySet().iterator();
	}
	
	public Position getPosition(Annotation annotation) {
		Position position= (Position) fAnnotations.get(annotation);
		if (position != null)
			return position;
		return null;
	}
}
