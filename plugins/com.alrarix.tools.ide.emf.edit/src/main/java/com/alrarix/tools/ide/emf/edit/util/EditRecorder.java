package com.alrarix.tools.ide.emf.edit.util;

import com.google.common.base.Function;
import com.alrarix.tools.ide.emf.internal.edit.EMFEditPlugin;
import com.alrarix.tools.utils.collect.Block;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.FeatureChange;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A specialized ChangeRecorder that records changes to a single EMF model and will
 * attach them as transactional operations on an operation history.  The recorder makes
 * no attempt to ensure that all changes are made to that model: it will happily record
 * (and undo/redo) changes to other objects.
 *
 * @param <T> the type of the token that customizes undo and redo events
 */
public class EditRecorder<T>
	extends ChangeRecorder {

	/** My transactional operation history. */
	private final IOperationHistory history;
	
	/** My transactional undo context. */
	private final IUndoContext context;
	
	/**
	 * This counts nested pause calls; recording stays off while it is above zero.
	 */
	private int pauseCount = 0;
	/**
	 * This is the depth of open trigger brackets. postDelayedByTriggers notes that a notification
	 * came in while brackets were open.
	 */
	private int triggerCount = 0;
	private boolean postDelayedByTriggers;
	
	/** The model instance that I am recording. */
	private EObject model;
	
	private Function<? super ChangeDescription, ? extends T> onChange;
	private Block<? super T> onUndo;
	
	/**
	 * This is the last change turned into an operation. A following edit of the same String
	 * attribute of the same object merges into it instead of making a new operation.
	 */
	private ChangeDescription previousChange;

	/**
	 * This is non-null while a detach is queued on the executor, so a burst of notifications
	 * yields one operation.
	 */
	private Runnable posted;
	
	private final Executor executor;
	
	/**
	 * Initializes me.
	 * 
	 * @param history my operation history
	 * @param context my undo context
	 * @param executor on which I schedule undo events
	 */
	public EditRecorder(IOperationHistory history, IUndoContext context, Executor executor) {
		super();

		this.history = history;
		this.context = context;
		
		this.executor = executor;
	}

	/**
	 * Attach me to a model.
	 * 
	 * @param model the object to record
	 * @param onChange function of a change description which posts a change operation
	 *     on the undo and redo streams, possibly updating application state, and
	 *     answers a token object of that state prior to the change
	 * @param onUndo function invoked after each undo/redo event to restore
	 *     application state prior to the change
	 */
	public void attach(EObject model, Function<? super ChangeDescription, ? extends T> onChange, Block<? super T> onUndo) {
		this.model = model;
		this.onChange = onChange;
		this.onUndo = onUndo;
		
		// Only this model is recorded; each detach restarts recording on the same object.
		beginRecording(Collections.singleton(model));
	}
	
	/**
	 * Detach a change operation that contains the recorded changes since the last
	 * detach.
	 * 
	 * @return the new change operation
	 */
	private IUndoableOperation detachOperation() {
		ChangeOperation operation = null;
		
		ChangeDescription change = endRecording();
		
		if (change != null) {
			// Typing "a", "b", "c" into one String attribute makes one operation; its description
			// holds the value from before "a", so one undo reverts all three. Empty changes make
			// no operation.
			if (!change.getObjectChanges().isEmpty() && !changesOnlySameScalarAttribute(previousChange, change)) {
				operation = new ChangeOperation(change);
				previousChange = change;
			} else if (previousChange == null) {
				// This branch is only reached with an empty change, which has no single owner and
				// so never causes a merge.
				previousChange = change;
			}
			
			// Recording restarts so that the next detach holds only later changes.
			beginRecording(Collections.singleton(model));
		}
		
		return operation;
	}
	
	/**
	 * Forget the previous change and dispose of my operation history in my undo context.
	 * 
	 * @param disposeContext <code>true</code> to dispose my undo context;
	 *   <code>false</code> to leave it intact
	 */
	public void flush(boolean disposeContext) {
		// The change is forgotten first, so the next edit cannot merge into an operation that the
		// disposal removes.
		forget();
		
		// and dispose my history
		getOperationHistory().dispose(getUndoContext(), true, true, disposeContext);
	}
	
	/**
	 * Force me to forget anything that I may have over-written in the past.
	 */
	public void forget() {
		// After this, the next attribute edit always becomes an operation of its own.
		previousChange = null;
	}
	
	/**
	 * Obtains my operation history.
	 * 
	 * @return the operation history
	 */
	public IOperationHistory getOperationHistory() {
		return history;
	}
	
	/**
	 * Obtains my undo context.
	 * 
	 * @return my undo context
	 */
	public IUndoContext getUndoContext() {
		return context;
	}
	
	static String getLabel(ChangeDescription change) {
		return "Edit";
	}
	
    public final boolean isPaused() {
        return pauseCount > 0;        
    }

	
    final void pause()
	{
    	// Recording is switched off only on the outermost pause; nested pauses just count.
    	if (pauseCount == 0) {
    		setRecording(false);
    	}
    	
		pauseCount++;
	}

    final void resume()
	{
    	// A resume without a matching pause is ignored. Recording comes back on only when the
    	// outermost pause ends.
    	if (isPaused()) {
			pauseCount--;
			
			if (pauseCount == 0) {
				setRecording(true);
			}
		}
	}
	
    final boolean isInTriggers() {
    	return triggerCount > 0;
    }
    
    private final void beginTriggers() {
    	if (triggerCount == 0) {
    		// A new outermost bracket drops any flag left over from an earlier one.
    		postDelayedByTriggers = false;
    	}
    	
    	triggerCount++;
    }
    
    private final void endTriggers() {
    	if (isInTriggers()) {
    		triggerCount--;
    		
    		// Only the outermost end posts, and only if a notification arrived while brackets were
    		// open.
    		if ((triggerCount == 0) && postDelayedByTriggers) {
    			maybePostOperation();
    		}
    	}
    }
    
    /**
     * Obtains the edit recorder registered on (or as an adapter of) an object.
     * 
     * @param object an object, as a {@link Notifier}
     * 
     * @return the existing edit recorder or {@code null}
     */
    public static EditRecorder<?> getInstance(Notifier object) {
    	// This finds the recorder only on objects it is adapted to, matched through
    	// isAdapterForType.
    	return (EditRecorder<?>) EcoreUtil.getExistingAdapter(object, EditRecorder.class);
    }
    
    private static EditRecorder<?> getInstance(Notification notification) {
    	EditRecorder<?> result = null;
    	
    	Object notifier = notification.getNotifier();
    	// Without a Notifier there is no recorder, and the begin and end calls do nothing.
    	if (notifier instanceof Notifier) {
    		result = getInstance((Notifier) notifier);
    	}
    	
    	return result;
    }
    
    /**
     * Initiates a sequence of triggered notifications of the {@code notification}
     * object to which an edit recorder is adapted, that must be delayed.
     * The matching {@link #endTriggers(Notification) endTriggers() call} must be
     * paired (in a {@code try}{@code finally)} to ensure that operation of
     * dependent, triggered adapters is not inhibited.
     * 
     * @param notification the notification that will trigger some processing of
     *     a triggered adapter
     */
    public static void beginTriggers(Notification notification) {
    	EditRecorder<?> recorder = getInstance(notification);
    	
    	if (recorder != null) {
    		recorder.beginTriggers();
    	}
    }
    
    /**
     * Concludes a sequence of triggered notifications of the {@code notification}
     * object to which an edit recorder is adapted, that must be delayed.  The
     * {@code beginTriggers} and {@code endTriggers} calls must bracket the processing
     * of listeners of the notification that trigger processing on some other object.
     * 
     * @param notification the notification that triggered processing of
     *     a listener
     */
    public static void endTriggers(Notification notification) {
    	EditRecorder<?> recorder = getInstance(notification);
    	
    	if (recorder != null) {
    		recorder.endTriggers();
    	}
    }
    
    /**
     * Initiates a sequence of triggered notifications that must be delayed.
     * The matching {@link #endTriggers(Notifier) endTriggers() call} must be
     * paired (in a {@code try}{@code finally)} to ensure that operation of
     * dependent, triggered adapters is not inhibited.
     * 
     * @param notifier the object that will notify for some triggered processing of
     *     another adapter
     */
    public static void beginTriggers(Notifier notifier) {
    	EditRecorder<?> recorder = getInstance(notifier);
    	
    	if (recorder != null) {
    		recorder.beginTriggers();
    	}
    }
    
    /**
     * Concludes a sequence of triggered notifications that must be delayed.  The
     * {@code beginTriggers} and {@code endTriggers} calls must bracket the notification
     * to a listener that triggers processing on some other object.
     * 
     * @param notifier the object that notified a triggered adapter
     */
    public static void endTriggers(Notifier notifier) {
    	EditRecorder<?> recorder = getInstance(notifier);
    	
    	if (recorder != null) {
    		recorder.endTriggers();
    	}
    }
    
    @Override
    public void notifyChanged(Notification notification) {
    	// The superclass records the change first, so the later detach includes it.
    	super.notifyChanged(notification);

    	// Posting waits until the outermost trigger bracket ends, so the follow-up changes it
    	// causes land in the same operation.
    	if (isInTriggers()) {
    		postDelayedByTriggers = true;
    	} else {
    		maybePostOperation();
    	}
    }
    
    private void maybePostOperation() {
    	// At most one post is queued. Notifications that arrive before it runs are caught by the
    	// same detach.
    	if (posted == null) {
    		posted = new Runnable() {
				public void run() {
		    		try {
						IUndoableOperation op = detachOperation();
		        		if (op != null) {
		        			// The change is already in the model. Executing only hands it to
		        			// onChange and keeps the returned token.
		        			getOperationHistory().execute(op, null, null);
						}
					} catch (ExecutionException e) {
						EMFEditPlugin.error("Posting undo operation failed.", e);  //$NON-NLS-1$
					} finally {
						// This is cleared even on failure, so later notifications can post again.
						posted = null;
					}
				};
			};
			
			executor.execute(posted);
    	}
    }
    
	/**
	 * Heuristic to determine whether the new change only changes the value of the same
	 * single, simple scalar attribute that was changed by the previous change.
	 * 
	 * @param previous the previous change (if any)
	 * @param current the current (latest) change
	 * 
	 * @return whether the {@code current} changes should simply replace the {@code previous}
	 *     ones because we're merely editing a single-valued property 
	 */
	private boolean changesOnlySameScalarAttribute(ChangeDescription previous, ChangeDescription current) {
		boolean result = false;
		
		if ((previous != null) && (current != null)) {
			// check that both changes affect the same object
			EObject owner1 = getOnlyChangedOwner(previous);
			// Both changes must touch exactly one object, and the same one.
			result = (owner1 != null) && (owner1 == getOnlyChangedOwner(current));
			
			if (result) {
				// check that it's the same feature
				EAttribute attr1 = getOnlyScalarStringAttribute(previous);
				// Attributes are compared by identity; both sides must name the same single-valued
				// String attribute.
				result = (attr1 != null) && (attr1 == getOnlyScalarStringAttribute(current));
			}
		}
		
		return result;
	}

	/**
	 * Obtains the one and only owner with an object change in a given {@code change}
	 * description. 
	 * 
	 * @param change an object-change description
	 * @return the single owner of object changes, or {@code null}
	 */
	private EObject getOnlyChangedOwner(ChangeDescription change) {
		EObject result = null;

		Set<EObject> owners = change.getObjectChanges().keySet();
		// The result is null when no object or several objects changed.
		if (owners.size() == 1) {
			result = owners.iterator().next();
		}
	
		return result;
	}

	/**
	 * Obtains the one and only simple String attribute with a change in a given
	 * {@code change} description. 
	 * 
	 * @param change an object-change description
	 * @return the single feature change, or {@code null} if more than one or any is a
	 *     reference or multi-valued feature
	 */
	private EAttribute getOnlyScalarStringAttribute(ChangeDescription change) {
		EAttribute result = null;
		
		for (EList<FeatureChange> next : change.getObjectChanges().values()) {
			for (FeatureChange featureChange : next) {
				EStructuralFeature feature = featureChange.getFeature();
				
				// Any multi-valued or non-String feature rules out the whole change. References
				// never have the String type, so the cast below only ever sees attributes.
				if (feature.isMany() || (feature.getEType() != EcorePackage.Literals.ESTRING)) {
					result = null;
					return result;
				} else if (result == null) {
					result = (EAttribute) feature;
				} else if (result != feature) {
					result = null;
					return result;
				}
			}
		}
		
		return result;
	}
    
	public boolean isAdapterForType(Object type) {
		// This lets EcoreUtil.getExistingAdapter find the recorder by its class.
		if (type == EditRecorder.class) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Operation to apply a ChangeDescription to the model and undo objects based on
	 * their change descriptions.
	 */
	private class ChangeOperation
		extends AbstractOperation {
		
		private ChangeDescription change;
		
		/**
		 * This is the application state token that onChange returned for this change, which onUndo
		 * restores.
		 */
		private T token;
		
		public ChangeOperation(ChangeDescription change) {
			super(EditRecorder.getLabel(change));

			this.change = change;
			
			addContext(context);
		}
		
		public IStatus execute(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			
			// The change is not applied here; it was already made to the model while it was being
			// recorded.
			token = onChange.apply(change);
			
			return Status.OK_STATUS;
		}
		
		private IStatus applyAndReverse() {
			// Pausing keeps the reversal itself from being recorded as a new edit.
			pause();
			
			try {
				// the change description flips for each apply and reverse
				// but there's only one instance here, so we invalidate the
				// "previous change"
				previousChange = null;
				
				// The one description is applied and then flipped, so it serves undo and redo in
				// turn.
				change.applyAndReverse();
				
				// The token restores the application state; a fresh token is then taken for the
				// next flip.
				onUndo.apply(token);
				
				token = onChange.apply(change);
			} finally {
				// Resuming in finally keeps a failing callback from leaving recording switched
				// off.
				resume();
			}
			
			return Status.OK_STATUS;
		}
		
		public IStatus undo(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			return applyAndReverse();
		}
		
		public IStatus redo(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			return applyAndReverse();
		}
	}
}
