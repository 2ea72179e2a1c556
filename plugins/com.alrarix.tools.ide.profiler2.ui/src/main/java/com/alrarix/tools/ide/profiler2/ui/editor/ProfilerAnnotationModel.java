/*
 * Supplies an editor annotation model that marks a source file with profiling data. The data is
 * queried for just this file and turned into annotations: one zero-length annotation at each
 * function's definition line, and one at each line inside that function that makes calls. Calls
 * that land on the same line are merged into one annotation. Positions are only registered with
 * the document while at least one connect call is unmatched by disconnect. Profiler events and new
 * samples cause a rebuild: the data is rebuilt on the calling thread, then the old annotations are
 * swapped for new ones through the display's async queue. Changes are gathered in one pending
 * event and sent to listeners when fireModelChanged runs.
 */
package com.alrarix.tools.ide.profiler2.ui.editor;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QModelFactory;
import com.alrarix.tools.ide.profiler2.core.arcs.Arc;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcBuilder;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcIterator;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcRole;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcValueEntry;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.core.db.Function;
import com.alrarix.tools.ide.profiler2.core.db.Location;
import com.alrarix.tools.ide.profiler2.core.db.Sample;
import com.alrarix.tools.ide.profiler2.core.launch.IProfiler;
import com.alrarix.tools.ide.profiler2.core.launch.IProfilerListener;
import com.alrarix.tools.ide.profiler2.core.launch.ProfilerEvent;
import com.alrarix.tools.ide.profiler2.core.profdata.DataHolder;
import com.alrarix.tools.ide.profiler2.core.profdata.DataManager;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.ViewFilter;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.TimeField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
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
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ProfilerAnnotationModel implements IAnnotationModel, IProfilerListener, IPropertyChangeListener {
   
   private IDocument fDocument;
   /**
    * Maps each annotation to its position; the key set is what getAnnotationIterator hands out, so
    * duplicates are never stored.
    */
   Map fAnnotations;
   private List fAnnotationModelListeners;
   /**
    * Reference count of connect calls minus disconnect calls; the document listener and profiler
    * listener exist only while it is above zero.
    */
   private int fOpenConnections;
   /**
    * Pending event collecting added and removed annotations; it is null after each fire until the
    * next change.
    */
   private AnnotationModelEvent fModelEvent;
   /**
    * Set by the document listener on any edit and cleared by cleanup, so cleanup scans for deleted
    * positions only after an edit.
    */
   boolean fDocumentChanged;
   private IDocumentListener fDocumentListener;

   IQSession session;
   private IProfiler profiler;
   private String file;
   /**
    * Current profiling data for this file, replaced on every updateDataModel; updateAnnotations
    * and propertyChange read it.
    */
   private DataHolder dh;

   /**
    * True from scheduleUpdate until the scheduled job finishes, so at most one delayed refresh is
    * pending at a time.
    */
   private boolean updateScheduled;

   
   public ProfilerAnnotationModel(IQSession module, String filePath) {
      session = module;
      file = filePath;
      // The profiler and the data holder are fetched before the maps exist, so nothing here may
      // add annotations yet.
      profiler = getProfiler();
      updateDataModel();
      fAnnotations= new HashMap(10);
      fAnnotationModelListeners= new ArrayList(2);
      // The listener only flags edits; the actual pruning of deleted positions is deferred to
      // cleanup.
      fDocumentListener=  new IDocumentListener() {
         public void documentAboutToBeChanged(DocumentEvent event) {
         }
         public void documentChanged(DocumentEvent event) {
            fDocumentChanged= true;
         }
      };
   }
   
   /**
    * Builds a "directTree" query whose filter admits only this file, roots it at the top-N arcs
    * marked as focus nodes, and stores the resulting data holder in dh.
    */
   private void updateDataModel() {
      ProfilerURI uri = new ProfilerURI(session, "directTree");
      ViewFilter filter = new ViewFilter();
      filter.addInElems(QModelFactory.createQSourceFile(file, session));
      uri.setFilter(filter);
      ArcBuilder bu = new ArcBuilder(ProfilerSessionManager.getInstance().getDb(session));
      uri.setRoots(ArcBuilder.buildEntries(bu.buildTopN(filter),ArcRole.FOCUS_NODE));
      dh = DataManager.getInstance().getDataHolder(uri);
   }

   /**
    * <p>Connects to the given document. Multiple connections to documents are allowed.
    * However, the same document is expected to be connected to the same model.</p>
    * @param document the document to connect to
    */
   public void connect(IDocument document) {
      // A second connect must pass the same document, because the single fDocument and its
      // registered positions are shared by all connections.
      Assert.isTrue(fDocument == null || fDocument == document);
      
      ++ fOpenConnections;
      // Only the first connection attaches listeners and builds annotations; later ones just raise
      // the count.
      if (fOpenConnections == 1) {
         fDocument = document;
         fDocument.addDocumentListener(fDocumentListener);
         if (session != null) {
            if (profiler != null) 
               profiler.addEventListener(this);
            updateAnnotations();
         }
      }
   }
   
   /**
    * Looks up the session's profiler; when it returns null, connect and removeListeners skip the
    * profiler registration.
    */
   private IProfiler getProfiler() {
      return ProfilerSessionManager.getInstance().getProfilerDataCollector(session);
   }

   /**
    * <p>Disconnects from the given document. If there
    * are no open connections left, this model stops
    * listening to the profiler.</p>
    * 
    * @param document the document to disconnect from
    */
   public void disconnect(IDocument document) {
      // Disconnecting must use the connected document; at zero connections fDocument becomes null,
      // so later add/removePosition calls become no-ops.
      Assert.isTrue(fDocument == document);
      -- fOpenConnections;
      if (fOpenConnections == 0) {   
         fDocument.removeDocumentListener(fDocumentListener);
         fDocument = null;
         if (session != null) {
            removeListeners();
         }
      }
   }

   /**
    * Creates a new position for the given arc.
    * 
    * @param arc the arc to create the position for
    * @param callSite whether to use the call site line instead of the callee's definition line
    * @return the created position.
    */
   Position createPositionFromElement(IArc arc, boolean callSite) throws BadLocationException {
      int lineNum = arc.getSourceLine();
      // With no document there are no line offsets to read, so the caller gets
      // BadLocationException as for any bad line.
      if (fDocument == null)
         throw new BadLocationException();
      if (!callSite) {
         Function func = arc.getValue().getTo();
         if (func != null)
            lineNum = func.getLocation().getLine();
      }
      if (lineNum <= 0)
         return new Position(fDocument.getLineOffset(0));
      int maxLineNum = fDocument.getNumberOfLines();
      if (lineNum > maxLineNum)
         lineNum = maxLineNum;
      
      return new Position(fDocument.getLineOffset(lineNum - 1));
   }

   /**
    * Fires a model changed event to all registered listeners.
    */
   protected void fireModelChanged() {
      // Clearing fModelEvent before sending means changes made by listeners during dispatch go
      // into a fresh event instead of the one being sent.
      AnnotationModelEvent event = getAnnotationModelEvent();
      fModelEvent = null;
      fireModelChanged(event);
   }

   /**
    * <p>Fires a model changed event to all registered listeners
    * of the given model event.</p>
    * 
    * @param event the model event
    */
   protected void fireModelChanged(AnnotationModelEvent event) {
      // Listeners are copied first so a listener may add or remove listeners while being notified.
      ArrayList v = new ArrayList(fAnnotationModelListeners);
      Iterator e= v.iterator();
      while (e.hasNext()) {

         IAnnotationModelListener l= (IAnnotationModelListener) e.next();
         // Extension listeners receive the detailed event; plain listeners only learn that this
         // model changed.
         if (l instanceof IAnnotationModelListenerExtension) {
            ((IAnnotationModelListenerExtension) l).modelChanged(event);
         } else {
            l.modelChanged(this);
         }
      }
   }


   /**
    * Removes only ProfilerAnnotation instances and also drops them from the given list, so
    * afterwards it holds only the other annotations. The model-changed event fires once at the
    * end, and only if the list was not empty.
    */
   protected void removeAnnotations(List annotations, boolean fireModelChanged, boolean modelInitiated) {
      if (annotations != null && annotations.size() > 0) {
         Iterator iter= annotations.iterator();
         while (iter.hasNext()) {
            Annotation annotation= (Annotation) iter.next();
            if (annotation instanceof ProfilerAnnotation) {
               removeAnnotation(annotation,false);         
               iter.remove();
            }
         }
         if (fireModelChanged)
            fireModelChanged();
      }
   }
   
   /**
    * Types 1, 2 and 9 rebuild the annotations. Type 3 stops listening to the profiler first, then
    * rebuilds once more. All other types are ignored.
    */
   public void handleEvent(ProfilerEvent event) {
      switch (event.getType()) {
         case 1:
         case 2:
         case 9:
            refresh();
            break;
         case 3:
            removeListeners();
            refresh();
            break;
      }
   }

   private void refresh() {
      // The data query runs on the caller's thread; only the annotation swap is deferred.
      updateDataModel();
      // Annotations and document positions are changed on the UI thread only.
      update(new Runnable() {
         public void run() {
            removeAnnotations();
            updateAnnotations();
         }
      });
   }

   private void removeListeners() {
      if (profiler != null)
         profiler.removeEventListener(this);
   }
   
   /**
    * Posts r asynchronously to the first workbench window's display. If there is no window it runs
    * r immediately on the current thread instead.
    */
   private void update(Runnable r) {
      IWorkbench workbench = PlatformUI.getWorkbench();
      IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
      if (windows != null && windows.length > 0) {
         Display display = windows[0].getShell().getDisplay();
         display.asyncExec(r);
      } else {
         r.run();
      }
   }
   
   /**
    * Requires a data holder and a connected document; without a document each position lookup
    * throws and the function is skipped.
    */
   private void updateAnnotations() {
      IArc root = dh.getRoot();
      // Collects the deep time of every arc that gets an annotation; its deep time is set to the
      // maximum after the loop. Both time fields are built from it.
      Arc rootMax = Arc.createArc(new ArcValueEntry("file"));
      TimeField ftfield = ProfilerAnnotation.createTimeField(rootMax, null, dh, true);
      for (Iterator iterator = root.getCalleesIterator(); iterator.hasNext();) {
         try {
            IArc func = (IArc) iterator.next();
            // Functions without a source file name cannot be placed in the document and are
            // skipped.
            if (func.getSourceFileName() == null)
               continue;
            Position funcp = createPositionFromElement(func, false);
            ProfilerAnnotation funca = new ProfilerAnnotation(func, ftfield);
            addAnnotation(funca, funcp,false);
            // The function annotation is added before its callees, so an exception further down
            // still leaves this annotation in place.
            rootMax.appendTime(func.getDeepTime());
            // arcs landing on the same line are merged into one annotation
            HashMap map = new HashMap();
            for (Iterator iterator2 = ArcIterator.getCalleesAndSelfIterator(func); iterator2.hasNext();) {
               IArc inner = (IArc) iterator2.next();
               Position p = createPositionFromElement(inner,true);
               // Arcs that resolve to the function's own line are skipped, since that line already
               // carries the function annotation.
               if (!p.equals(funcp)) {
                  if (map.containsKey(p)) {
                     IArc old = (IArc) map.get(p);
                     Arc merge = Arc.createArc(old.getValue());
                     merge.appendValues(old);
                     merge.appendValues(inner);
                     map.put(p, merge);
                  } else {
                     map.put(p, inner);
                  }
               } 
            }            
            // Line annotations get a field tied to the current function, while the function
            // annotation uses the file-wide field.
            TimeField ltfield = ProfilerAnnotation.createTimeField(rootMax, func, dh, false);
            for (Iterator iterator2 = map.keySet().iterator(); iterator2.hasNext();) {
               Position p = (Position) iterator2.next();
               IArc arc = (IArc) map.get(p);
               ProfilerAnnotation annotation = new ProfilerAnnotation(arc,ltfield);
               addAnnotation(annotation,p,false);
               rootMax.appendTime(arc.getDeepTime());
            }
         } catch (BadLocationException e) {
            Activator.getDefault().log(e);
         }
      }

      rootMax.setDeepTime(rootMax.getMax());
      // One event carries all additions, because every add above ran with fireModelChanged false.
      fireModelChanged();
   }

   /**
    * Public adds notify at once; an annotation whose position the document rejects is silently not
    * added.
    */
   public void addAnnotation(Annotation annotation, Position position) {
      try {
         addAnnotation(annotation, position, true);
      } catch (BadLocationException e) { // ignore invalid position
      }
   }

   /**
    * <p>Creates a new annotation model event.</p>
    * 
    * @return the created annotation model event
    */
   protected AnnotationModelEvent createAnnotationModelEvent() {
      return new AnnotationModelEvent(this);
   }
   
   /**
    * <p>Returns the annotation model event, creating it
    * on first use.</p>
    * 
    * @return the annotation model event
    */
   protected final AnnotationModelEvent getAnnotationModelEvent() {
      // The event collects the changes until fireModelChanged sends it and starts a new one.
      if (fModelEvent == null)
         fModelEvent= createAnnotationModelEvent();
      return fModelEvent;
   }

   protected void addAnnotation(Annotation annotation, Position position, boolean fireModelChanged) throws BadLocationException {
      // An annotation already present keeps its old position, and no second position is
      // registered.
      if (!fAnnotations.containsKey(annotation)) {
         // Registering the position lets the document shift it on edits, and mark it deleted when
         // its text is removed; cleanup relies on that flag.
         addPosition(fDocument, position);
         fAnnotations.put(annotation, position);
 
         getAnnotationModelEvent().annotationAdded(annotation);
 
         if (fireModelChanged)
            fireModelChanged();
      }
   }

   /*
    * @see org.eclipse.jface.text.source.IAnnotationModel#removeAnnotation(Annotation)
    */
   public void removeAnnotation(Annotation annotation) {
      removeAnnotation(annotation, true);
   }

   protected void removeAnnotation(Annotation annotation, boolean fireModelChanged) {
      if (fAnnotations.containsKey(annotation)) {
         Position p = null;
         // When disconnected the position is not looked up, so the event records the removal with
         // a null position.
         if (fDocument != null) {
            p= (Position) fAnnotations.get(annotation);
            removePosition(fDocument, p);
         }
         fAnnotations.remove(annotation);

         // The removal is recorded in the pending event even when it is not fired now.
         getAnnotationModelEvent().annotationRemoved(annotation, p);

         if (fireModelChanged)
            fireModelChanged();
      }
   }

   /**
    * <p>Adds the given position to the document.</p>
    * 
    * @param document the document to which to add the position
    * @param position the position to add
    * @exception BadLocationException if position is not valid in document
    */
   protected void addPosition(IDocument document, Position position) throws BadLocationException {
      if (document != null)
         document.addPosition(position);
   }
   
   /**
    * <p>Removes the given position from the document.</p>
    * 
    * @param document the document from which to remove the position
    * @param position the position to remove
    */
   protected void removePosition(IDocument document, Position position) {
      if (document != null)
         document.removePosition(position);
   }
      
   /*
    * @see org.eclipse.jface.text.source.IAnnotationModel#addAnnotationModelListener(org.eclipse.jface.text.source.IAnnotationModelListener)
    */
   public void addAnnotationModelListener(IAnnotationModelListener listener) {
      fAnnotationModelListeners.add(listener);
   }
 

   /*
    * @see org.eclipse.jface.text.source.IAnnotationModel#removeAnnotationModelListener(org.eclipse.jface.text.source.IAnnotationModelListener)
    */
   public void removeAnnotationModelListener(IAnnotationModelListener listener) {
      fAnnotationModelListeners.remove(listener);
   }

   /**
    * Always takes the path that sends the notification on a separate thread.
    */
   protected void cleanup(boolean fireModelChanged) {
      cleanup(fireModelChanged, true);
   }

   /*
    * Removes annotations whose positions were deleted by document changes.
    */
   private void cleanup(boolean fireModelChanged, boolean forkNotification) {
      // Without an edit since the last scan no position can have been deleted, so the scan is
      // skipped.
      if (fDocumentChanged) {
         fDocumentChanged= false;
         ArrayList deleted = new ArrayList();
         for (Iterator e= fAnnotations.keySet().iterator(); e.hasNext();) {
            Annotation annotation= (Annotation) e.next();
            Position p= (Position) fAnnotations.get(annotation);
            // A null entry or a position the document marked deleted means the annotation's text
            // is gone.
            if (p == null || p.isDeleted())
               deleted.add(annotation);
         }
         if (fireModelChanged && forkNotification) {
            // remove the deleted annotations now, but notify the
            // listeners in the background

            removeAnnotations(deleted, false, false);

            // A new thread sends the pending event only if some change is waiting; the caller
            // continues without waiting for listeners.
            if (fModelEvent != null) {
               Thread t = new Thread() {
                  public void run() {
                     fireModelChanged();
                  }
               };
               t.start();
            }
         } else {
            removeAnnotations(deleted, fireModelChanged, false);
         }
      }
   }

   /*
    * @see org.eclipse.jface.text.source.IAnnotationModel#getAnnotationIterator
    */
   public Iterator getAnnotationIterator() {
      return getAnnotationIterator(true);
   }

   /**
    * The returned iterator walks the live key set, so it reflects removals done by the cleanup
    * just before.
    */
   protected Iterator getAnnotationIterator(boolean cleanup) {
      if (cleanup)
         cleanup(true);
      return fAnnotations.keySet().iterator();
   }

   /*
    * @see org.eclipse.jface.text.source.IAnnotationModel#getPosition
    */
   public Position getPosition(Annotation annotation) {
      // Returns null for annotations this model does not hold.
      Position position= (Position) fAnnotations.get(annotation);
      if (position != null)
         return position;
      return null;
   }

   public void propertyChange(PropertyChangeEvent event) {      
      // While a refresh is pending, further samples are dropped, because that refresh will pick
      // them up.
      if (updateScheduled) {
         return;
      }
      if (event.getNewValue() instanceof Sample) {
         Sample sample = (Sample) event.getNewValue();
         Location loc = sample.getLoc();
         // Only samples whose location passes this file's view filter trigger an update; all other
         // property changes are ignored.
         if (!(dh.getUri().getFilter().isFiltered(loc))) {
            scheduleUpdate();
         }
      }
   }

   private void scheduleUpdate() {
      updateScheduled = true;
      Job updateJob = new Job("Updating annotations") {
         protected IStatus run(IProgressMonitor monitor) {
            // refresh rebuilds the data on the job's thread and posts the annotation swap to the
            // display.
            ProfilerAnnotationModel.this.refresh();
            updateScheduled = false;
            return Status.OK_STATUS;
         }
      };
      // The 5000 ms delay folds a burst of samples into one refresh. The flag is cleared only
      // after refresh has rebuilt the data, so samples arriving during that are dropped.
      updateJob.schedule(5000);
   }

   private void removeAnnotations() {
      // This iterator first prunes annotations with deleted positions, which may already notify
      // listeners.
      Iterator itr = getAnnotationIterator();
      ArrayList list = new ArrayList();
      // Annotations are collected first and removed afterwards, because removing while iterating
      // the live key set would break the iterator.
      while (itr.hasNext()) {
         Annotation annotation = (Annotation) itr.next();
         if (annotation instanceof ProfilerAnnotation) {
            list.add(annotation);
         }
      }
      for (int i = 0; i < list.size(); i++) {
         ProfilerAnnotation pa = (ProfilerAnnotation) list.get(i);
         removeAnnotation(pa, false);
      }
      // Removals are sent as one event; the following updateAnnotations sends the additions as a
      // second one.
      fireModelChanged();
   }

}
