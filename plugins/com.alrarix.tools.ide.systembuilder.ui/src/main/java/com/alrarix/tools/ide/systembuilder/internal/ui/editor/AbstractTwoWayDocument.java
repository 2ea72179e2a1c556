package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.emf.parser.ILocationInfo;
import com.alrarix.tools.ide.emf.parser.ITextPositionLocator;
import com.alrarix.tools.ide.emf.parser.LocationInfo;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.core.transforms.IllegalTransformException;
import com.alrarix.tools.ide.systembuilder.core.transforms.Transform;
import com.alrarix.tools.ide.systembuilder.core.transforms.Transforms;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.utils.collect.Cache;
import com.alrarix.tools.utils.ui.core.StatusUtil;
import com.alrarix.tools.utils.ui.core.UISafeLock;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.widgets.Display;

/**
 * A specialized text document that synchronizes two model representations of a single file, one of which (the text model)
 * represents the document's contents in a way closely tied to its textual awareness, and the other of which (the abstract
 * model) models the abstract entities described by the document independently of the document's textual nature.
 */
public abstract class AbstractTwoWayDocument<T extends EObject, M extends EObject, D extends AbstractTwoWayDocument<T, M, D>>
        extends Document implements ITwoWayDocument, ILocationInfo.Provider, IDisposable {

    /**
     * Generates document text for text model elements that do not yet have any.
     */
    public interface ITextGenerator<T> {

        /**
         * Generates text for the new elements of a text model.
         * 
         * @param parent the text model element whose new content is to be generated
         * @param manager the synchronization manager through which abstract/text model correspondences are queried / established
         */
        void generate(T parent, IIncrementalSynchManager<? super T> manager);

    }

    /**
     * Manages the associations between text model elements and their corresponding abstract model elements
     */
    public interface IIncrementalSynchManager<T> {

        public T getTextModel();

        public void setTextModel(T textModel);

        /**
         * @param parent the parent model element
         * @param identifyingFeature the name of the ID feature
         * @param value the value of the ID feature
         * @return <code>true</code> iff the specified parent has an equivalent child with the specified ID feature value
         */
        boolean isEquivalent(EObject parent, String identifyingFeature, String value);

        public void reset();
        
        public void dispose();
    }

    /**
     * The range in the text document covered by a parsed text model element
     */
    private static class RangePosition extends Position {

        private ILocationInfo.Range range;

        RangePosition(ILocationInfo.Range range) {
            // Example: a range 12..20 gives offset 12, length 8.
            super(range.getStart(), range.getEnd() - range.getStart());
            this.range = range;
        }

        ILocationInfo.Range range() {
            return range;
        }

    }

    /**
     * Tracks inserted / deleted text to maintain the invariant that the document's
     * damage area always contains the ranges of any entities that might have been affected
     */
    private class DamagePositionUpdater extends DefaultPositionUpdater {

        private boolean doUpdate = true;
        private Predicate<DocumentEvent> rangesAffected;

        public DamagePositionUpdater(String category, Predicate<DocumentEvent> rangesAffected) {
            super(category);
            this.rangesAffected = rangesAffected;
        }

        @Override
        public void update(DocumentEvent event) {
            // The damage position moves with the edit first. Then, only when the edit hit no
            // tracked range, the lines around the inserted text are marked as damaged. The range
            // updater is registered before this one, so its answer already reflects this event.
            super.update(event);
            if (doUpdate && !rangesAffected.apply(event)) {
                int offset = event.getOffset();
                // This uses the length of the inserted text, not the replaced length, because
                // positions now hold post-edit coordinates. Example: inserting "ab" at offset 12
                // in a line that starts at 5 and whose next line starts at 21 damages offset 5,
                // length 16.
                int length = event.getText().length();

                try {
                    int start = offsetOfLine(offset);
                    int end = offsetOfNextLine(offset + length);

                    damage(start, end - start);
                } catch (BadLocationException e) {
                    UIPlugin.error("Image makefile document corrupted.", e);
                }
            }
        }

        void suspend() {
            doUpdate = false;
        }

        void resume() {
            doUpdate = true;
        }

    }

    private interface Edit {

        void run() throws BadLocationException;
    }

    /**
     * Tracks byte ranges of regions that have become associated with parsed text model elements, and maintains associations
     * between range positions and ranges in the location information provided to the parsing subsystem.
     */
    private class RangePositionUpdater extends DefaultPositionUpdater implements Predicate<DocumentEvent> {

        private boolean doUpdate = true;
        private long lastHitModstamp = -1;

        private boolean updatingRanges;

        public RangePositionUpdater(String category) {
            super(category);
        }

        @Override
        public void update(DocumentEvent event) {
            // This reads the replaced length before super.update(), while positions are still in
            // pre-edit coordinates, so the overlap test matches the text being replaced.
            int offset = event.getOffset();
            int length = event.getLength();

            try {
                updatingRanges = true;
                try {
                    for (Position next : getPositions(getCategory())) {
                        if (next.overlapsWith(offset, length)) {
                            // remember the event that hit a range, so that apply() reports it as affecting ranges
                            lastHitModstamp = event.getModificationStamp();
                            // while suspended, ranges are not deleted
                            if (!doUpdate) {
                                // While suspended, the first hit is still recorded so apply()
                                // reports the event, but no range is deleted.
                                break;
                            }
                            delete(((RangePosition) next).range());
                        }
                    }
                } catch (BadPositionCategoryException e) {
                }

                super.update(event);
            } finally {
                // While this flag is set, TextLocator.rangeUpdated() does not copy ranges back
                // into positions, so the position being adapted stays the source of truth.
                updatingRanges = false;
            }
        }

        @Override
        protected void adaptToReplace() {
            super.adaptToReplace();
            // The cast holds because rangeAdded() only ever adds RangePositions to this category.
            RangePosition pos = (RangePosition) fPosition;
            // A deleted position, or one with no range, pushes nothing back into the location
            // info.
            if (!pos.isDeleted() && pos.range() != null) {
                pos.range().updatePosition(pos.getOffset(), pos.getLength());
            }
        }

        void suspend() {
            doUpdate = false;
        }

        void resume() {
            doUpdate = true;
        }

        boolean isUpdatingRanges() {
            return updatingRanges;
        }

        @Override
        public boolean apply(DocumentEvent input) {
            // Modification stamps differ per event, so this is true only for the event whose
            // update() just found an overlapping range.
            if (input.getModificationStamp() == lastHitModstamp) {
                return true;
            }
            return false;
        }

    }

    /**
     * Maps line/column positions to document offsets and keeps range positions in step with the location information
     */
    private class TextLocator implements ITextPositionLocator {

        @Override
        public int offsetOfPosition(int line, int positionInLine) {
            try {
                // Callers use 1-based lines, while the document is 0-based.
                line--;
                // A negative column counts from the line end, excluding the delimiter. Example: on
                // a 10-character line, -1 gives 10 and -3 gives 8.
                if (positionInLine < 0) {
                    positionInLine = getLineInformation(line).getLength() + 1 + positionInLine;
                }
                return getLineOffset(line) + positionInLine;
            } catch (BadLocationException e) {
                // -1 and, below, line 0 are the failure values; neither is a valid result.
                return -1;
            }
        }

        @Override
        public int lineOfOffset(int offset) {
            try {
                return getLineOfOffset(offset) + 1;
            } catch (BadLocationException e) {
                return 0;
            }
        }

        @Override
        public void rangeAdded(ILocationInfo.Range range) {
            try {
                // create a position to track this range
                Position pos = new RangePosition(range);
                // The position is stored on the range so that rangeUpdated() and rangeRemoved()
                // can find it.
                range.setData(pos);
                addPosition(RANGE_POSITION_CATEGORY, pos);
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void rangeRemoved(ILocationInfo.Range range) {
            try {
                Position pos = (Position) range.getData();

                if (pos != null) {
                    // An already deleted or empty position returns early, which also skips
                    // removing its text in AST_TO_CST mode.
                    if (pos.isDeleted() || (pos.getLength() == 0)) {
                        return;
                    }
                    // the text that the range covered must be reparsed
                    if (getSynchronizationMode() == SynchronizationMode.CST_TO_AST) {
                        damage(pos.offset, pos.length);
                    }
                    pos.delete();
                    removePosition(RANGE_POSITION_CATEGORY, pos);
                    range.setData(null);
                }
                // when generating text from the abstract model, the range's text has to be removed as well
                if (getSynchronizationMode() == SynchronizationMode.AST_TO_CST) {
                    // remove up to the start of the next range if it begins on the same line, otherwise up to the next line
                    final int start = range.getStart();
                    // Example: a range 20..30 whose line ends at 35 is removed up to 32 if the
                    // next range starts at 32, otherwise up to 35.
                    int nextLine = offsetOfNextLine(range.getEnd());
                    ILocationInfo.Range next = range.next();
                    final int stop;
                    if (next != null && next.getStart() < nextLine) {
                        stop = next.getStart();
                    } else {
                        stop = nextLine;
                    }
                    // The range and damage updaters are suspended so this removal neither deletes
                    // other ranges nor creates damage. Nothing is removed if an edit is already
                    // running.
                    runEdit(new Edit() {

                        @Override
                        public void run() throws BadLocationException {
                            replace(start, stop - start, ""); //$NON-NLS-1$

                        }

                    }, false, false);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void rangeUpdated(ILocationInfo.Range range) {
            // Ranges moved by the range updater itself are not copied back, to avoid feeding its
            // own update into the position again.
            if (!rangeUpdater.isUpdatingRanges()) {
                Position pos = (Position) range.getData();

                if (pos != null) {
                    pos.setOffset(range.getStart());
                    pos.setLength(range.getEnd() - range.getStart());
                }
            }
        }

    }

    private class AbstractModelListener extends EContentAdapter {

        private boolean updatingTree;

        /**
         * Attaches this listener to the specified model, unless it is already attached.
         * 
         * @param abstractModel the new model to attach listener to
         */
        void attachTo(M abstractModel) {
            // EContentAdapter must not be added twice to the same model.
            if (!abstractModel.eAdapters().contains(this)) {
                addAdapter(abstractModel);
            }
        }

        @Override
        public void notifyChanged(Notification notification) {
            super.notifyChanged(notification);

            // Touch notifications change nothing. Abstract model edits only mark the document
            // dirty when it generates text from the abstract model.
            if (!notification.isTouch() && getSynchronizationMode() == SynchronizationMode.AST_TO_CST) {
                dirty = true;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void setTarget(EObject target) {
            // EContentAdapter calls setTarget again for every contained object. Only the outermost
            // call, with the flag initially false, reports the object, so a subtree is
            // unregistered as a whole by its root.
            boolean wasUpdating = updatingTree;
            try {
                updatingTree = true;
                super.setTarget(target);
            } finally {
                if (!wasUpdating) {
                    updatingTree = wasUpdating;
                    if (getSynchronizationMode() == SynchronizationMode.AST_TO_CST) {
                        abstractToTextModel.unregisterDeletion(basicGetAbstractModel(), target);
                    }
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void unsetTarget(EObject target) {
            // As in setTarget: only the root of a removed subtree is registered as deleted, and
            // only when generating text from the abstract model.
            boolean wasUpdating = updatingTree;
            try {
                updatingTree = true;
                super.unsetTarget(target);
            } finally {
                if (!wasUpdating) {
                    updatingTree = wasUpdating;
                    if (getSynchronizationMode() == SynchronizationMode.AST_TO_CST) {
                        abstractToTextModel.registerDeletion(basicGetAbstractModel(), target);
                    }
                }
            }
        }

    }

    /**
     * A timer task that runs its work under the synchronization lock and that can be cancelled unless it is already running
     */
    private abstract class SynchTask extends TimerTask {

        private boolean cancelled;
        private boolean running;

        @Override
        public void run() {
            synchLock.lock();
            try {
                // A task cancelled after the timer fired but before it got the lock does no work.
                if (!cancelled) {
                    running = true;
                    execute();
                }
            } finally {
                running = false;
                // The field is cleared only if it still refers to this task. A cancelled task has
                // already cleared it, and a newer task may have replaced it.
                if (!cancelled && (synchTask == this)) {
                    synchTask = null;
                }
                synchLock.unlock();
            }
        }

        @Override
        public boolean cancel() {
            boolean result;

            synchLock.lock();
            try {
                // A task whose work is running cannot be cancelled. It returns false, and the
                // caller then keeps it and schedules nothing new.
                if (!running) {
                    super.cancel();
                    cancelled = true;
                    if (synchTask == this) {
                        synchTask = null;
                    }
                }
            } finally {
                // The result is true if this or any earlier call cancelled the task.
                result = cancelled;
                synchLock.unlock();
            }

            return result;
        }

        /**
         * Performs the task's work while the synchronization lock is held.
         */
        protected abstract void execute();
    }

    private static final String RANGE_POSITION_CATEGORY = "modelRanges";
    private static final String DAMAGE_POSITION_CATEGORY = "modelDamage";
    
    private T textModel;
    private IIncrementalSynchManager<T> synchManager;

    private final Map<URI, ILocationInfo> locations = Cache.strong(new Function<URI, ILocationInfo>() {

        @Override
        public ILocationInfo apply(URI from) {
            return createLocationInfo(from);
        }

    });

    private final RangePositionUpdater rangeUpdater;
    private final DamagePositionUpdater damageUpdater;
    private final ITextPositionLocator textLocator = new TextLocator();

    private M abstractModel;
    private AbstractModelListener abstractModelListener;

    private EditingDomain domain;
    private Resource resource;
    private SynchronizationMode syncMode;
    private boolean dirty;

    private Transform<T, M> textToAbstractModel;
    private Transform<M, T> abstractToTextModel;
    private Position damage;

    private final UISafeLock<D> synchLock = UISafeLock.<D> guard((D) this);

    // the pending task that reparses damaged text
    private SynchTask synchTask;
    /**
     * This is a daemon timer, so a pending reparse does not keep the JVM alive.
     */
    private Timer synchTimer = new Timer(true); // daemon timer

    protected AbstractTwoWayDocument(Class<T> textModelType, Class<M> abstractModelType, AdapterFactory... adapterFactory) {
        ComposedAdapterFactory composed = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
        for (AdapterFactory next : adapterFactory) {
            composed.addAdapterFactory(next);
        }
        domain = createEditingDomain(composed);

        // install document position services used by this class to locate model objects
        addPositionCategory(RANGE_POSITION_CATEGORY);
        rangeUpdater = new RangePositionUpdater(RANGE_POSITION_CATEGORY);
        addPositionUpdater(rangeUpdater);

        // the damage position updater is registered after the range position updater, so that it can
        // ask the range updater whether the current event affected any ranges
        addPositionCategory(DAMAGE_POSITION_CATEGORY);
        damageUpdater = new DamagePositionUpdater(DAMAGE_POSITION_CATEGORY, rangeUpdater);
        addPositionUpdater(damageUpdater);

        // by default, use the registered transform between the model types and its inverse; subclasses
        // can provide their own transforms through the init(*.*) method
        Transform<T, M> transform = Transforms.<T, M> create(textModelType, abstractModelType);
        // Subclasses may replace these transforms by calling init().
        init(transform, transform.inverse());
    }

    protected final void init(Transform<T, M> textToAbstractModel, Transform<M, T> abstractToTextModel) {
        this.textToAbstractModel = textToAbstractModel;
        this.abstractToTextModel = abstractToTextModel;
    }

    /**
     * Creates a new editing domain, used for generating various EMF utility objects and describing the objects synchronized by this document
     * 
     * @param adapterFactory an adapterFactory that can be used to adapt document objects of the expected types
     * @return a new editing domain
     */
    protected abstract AdapterFactoryEditingDomain createEditingDomain(AdapterFactory adapterFactory);

    /**
     * The first call creates the document's resource. Later calls only change its URI.
     */
    public void setURI(URI uri) {
        if (resource == null) {
            resource = domain.getResourceSet().createResource(uri);
        } else {
            resource.setURI(uri);
        }
    }

    public URI getURI() {
        return resource == null ? null : resource.getURI();
    }
    
    @Override
    public EditingDomain getEditingDomain() {
        return domain;
    }

    public T getTextModel() {
        // This synchronizes first if there are pending abstract model changes or no text model
        // yet.
        if (needsSynch(SynchronizationMode.AST_TO_CST)) {
            synchronize();
        }

        return basicGetTextModel();
    }

    @SuppressWarnings("unchecked")
    protected T basicGetTextModel() {
        return textModel;
    }
    
    @SuppressWarnings("unchecked")
    protected void basicSetTextModel(T textModel) {
        this.textModel = textModel;
    }

    @Override
    public ILocationInfo getLocationInfo() {
        return getLocationInfo(getURI());
    }

    @Override
    public ILocationInfo getLocationInfo(URI uri) {
        return locations.get(uri);
    }
    
    /**
     * Creates a location information object to be used for locating parsed text within this document.
     * 
     * @param uri the URI of the document
     * @return new location information object
     * @throws IllegalArgumentException if the URI is not this document's URI
     */
    protected ILocationInfo createLocationInfo(URI uri) {
        if (uri.equals(getURI())) {
            return new LocationInfo(textLocator);
        } else {
            throw new IllegalArgumentException("Location info for subordinate documents not supported.");
        }
    }

    /**
     * Determines whether or not the contents of this document need to be synchronized in the given direction. They do if there are
     * unsynchronized changes in that direction <em>or</em> the target model does not yet exist.
     * 
     * @param mode the synchronization mode specifying source and target models for synchronization
     * @return <code>true</code> if a synchronization is needed to perform the current operation
     */
    private boolean needsSynch(SynchronizationMode mode) {
        // Dirtiness counts only in the direction of the current mode. A missing target model
        // always needs synchronization.
        boolean result = dirty && getSynchronizationMode() == mode;

        if (!result) {
            // a missing target model also needs synchronization
            switch (mode) {
            case CST_TO_AST:
                result = basicGetAbstractModel() == null;
                break;

            case AST_TO_CST:
                result = basicGetTextModel() == null;
                break;
            default:
                break;
            }
        }

        return result;
    }

    public M getAbstractModel() {
        if (needsSynch(SynchronizationMode.CST_TO_AST)) {
            synchronize();
        }

        return basicGetAbstractModel();
    }

    @SuppressWarnings("unchecked")
    protected M basicGetAbstractModel() {
        return abstractModel;
    }
    
    @SuppressWarnings("unchecked")
    protected void basicSetAbstractModel(M abstractModel) {
        this.abstractModel = abstractModel;
    }

    private AbstractModelListener getAbstractModelListener() {
        if (abstractModelListener == null) {
            abstractModelListener = new AbstractModelListener();
        }

        return abstractModelListener;
    }

    private void reparseDamage(Display display) {
        synchLock.lock();

        try {
            if ((damage != null) && !damage.isDeleted() && damage.length > 0 && locations != null) {
                // extend the damage back to the start of its first line
                int offset = damage.offset;
                int length = damage.length;
                try {
                    // This extends the damage back to the line start. Example: offset 25, length 5
                    // on a line starting at 20 becomes offset 20, length 10.
                    int newOffset = offsetOfLine(offset);

                    length = offset + length - newOffset;
                    offset = newOffset;
                } catch (BadLocationException e) {
                    // keep the damage as it is
                }
                final int offsetFinal = offset;
                final int line = getLineOfOffset(offsetFinal);
                // After the extension this is 0. It is non-zero only if the extension failed.
                int charInLine = offsetFinal - getLineOffset(line);

                // The fragment is parsed with locations offset to where it sits, so parsed ranges
                // map to document positions.
                final ILocationInfo offsetLocations = getLocationInfo().offset(line, charInLine);
                // Parsing happens on the calling thread. Only reconciliation and deletion
                // processing run on the UI thread when a display is given.
                final T partialTextModel = parseTextFragment(get(offsetFinal, length), offsetProvider(offsetLocations));

                Runnable run = new Runnable() {

                    @Override
                    public void run() {
                        reconcileTextFragment(basicGetTextModel(), offsetFinal, partialTextModel, offsetLocations);

                        if (textToAbstractModel != null) {
                            textToAbstractModel.processDeletions(basicGetTextModel());
                        }
                    }

                };
                if (display == null) { // run on this thread
                    run.run();
                } else { // run on UI thread
                    display.syncExec(run);
                }
            }

            // Damage is discarded even when there was nothing to reparse. The finally block also
            // drops it after any failure, which is swallowed.
            if (damage != null) {
                damage.delete();
                removePosition(DAMAGE_POSITION_CATEGORY, damage);
            }
        } catch (Exception e) {
            // give up on this reparse
        } finally {
            damage = null;
            synchLock.unlock();
        }
    }

    /**
     * Creates a provider that returns the offset location information for this document's URI
     * 
     * @param offsetLocations the location information to provide for this document's URI
     * @return the resulting location provider
     */
    private ILocationInfo.Provider offsetProvider(final ILocationInfo offsetLocations) {
        return new ILocationInfo.Provider() {

            @Override
            public ILocationInfo getLocationInfo(URI uri) {
                return (uri.equals(getURI())) ? offsetLocations : AbstractTwoWayDocument.this.getLocationInfo(uri);
            }

        };
    }

    /**
     * Parses a fragment of the document's text into a text model.
     * 
     * @param textFragment the fragment of the text that needs to be parsed
     * @param locations location information provider for the text content
     * @return the parsed text model
     */
    protected abstract T parseTextFragment(String textFragment, ILocationInfo.Provider locations);

    /**
     * Reconciles the text model with a text model parsed from a damaged fragment of the document.
     * 
     * @param control the current text model
     * @param damageStart the offset of the start of the reparsed fragment
     * @param replacement the text model parsed from the fragment
     * @param replacementLocations location information for the replacement text
     */
    protected abstract void reconcileTextFragment(T control, int damageStart, T replacement, ILocationInfo replacementLocations);

    private M syncToAbstractModel() {
        M result = textToAbstractModel.apply(basicGetTextModel());
        
        // The manager is reset after every transform so its bindings start fresh.
        synchManager.reset();
        dirty = false;

        return result;

    }

    @Override
    public void synchronize() {
        SynchronizationMode mode = getSynchronizationMode();

        synchLock.lock();
        try {
            // The pending timed reparse is cancelled because a CST_TO_AST synchronization reparses
            // the damage itself on this thread.
            if (synchTask != null) {
                synchTask.cancel();
            }
            
            internalSynchronize(mode);
        } finally {
            synchLock.unlock();
        }

    }

    private void internalSynchronize(SynchronizationMode mode) {
        if (basicGetTextModel() == null) {
            // On first use the whole text is parsed, with this document as the location provider.
            basicSetTextModel(parseTextFragment(get(), this));
            this.synchManager = createSynchManager();
            this.synchManager.setTextModel(basicGetTextModel());
            // setURI() must have been called first, or there is no resource to add to.
            resource.getContents().add(basicGetTextModel());
            ((AdapterFactoryEditingDomain) getEditingDomain()).getAdapterFactory().adapt(basicGetTextModel(), IItemLabelProvider.class);
            // In AST_TO_CST mode this forces the text model to be regenerated from the abstract
            // model right away.
            dirty = (mode == SynchronizationMode.AST_TO_CST);
            
            // A full parse covers all pending damage, so the damage is dropped.
            if (damage != null) {
                damage.delete();
                try {
                    removePosition(DAMAGE_POSITION_CATEGORY, damage);
                } catch (BadPositionCategoryException e) {
                    UIPlugin.error("Build file document corrupted.", e);
                } finally {
                    damage = null;
                }
            }
        }

        if (needsSynch(mode)) {
            try {
                switch (mode) {
                case CST_TO_AST:

                    // reparse any pending damage first
                    if ((basicGetAbstractModel() != null) && (damage != null)) {
                        reparseDamage(null);
                    }

                    basicSetAbstractModel(syncToAbstractModel());
                    getAbstractModelListener().attachTo(basicGetAbstractModel());

                    // add a new abstract model to the document's resource
                    if (basicGetAbstractModel().eResource() == null) {
                        resource.getContents().add(basicGetAbstractModel());
                        ((AdapterFactoryEditingDomain) getEditingDomain()).getAdapterFactory().adapt(basicGetAbstractModel(), IItemLabelProvider.class);
                    }
                    break;

                case AST_TO_CST:
                    basicSetTextModel(syncToTextModel());
                    break;
                }

                dirty = false;
            } catch (IllegalTransformException e) {
                throw e;
            } catch (RuntimeException e) {
                StatusUtil.errorDialog("Synchronization Problem", "Uncaught exception in model synchronization.",
                        UIPlugin.error("Uncaught exception in model synchronization.", e));
            }
        }
    }

    /**
     * @return a manager for the bindings between the abstract model and existing text model elements
     */
    protected abstract IIncrementalSynchManager<T> createSynchManager();

    private T syncToTextModel() {
        T result = abstractToTextModel.apply(basicGetAbstractModel());

        // This is run as an edit with both updaters suspended, so generated text neither deletes
        // ranges nor counts as damage.
        generateTextForNewElements();

        dirty = false;

        return result;
    }

    /**
     * Generates text in the document for text model elements that have none yet
     */
    private void generateTextForNewElements() {
        runEdit(new Edit() {

            @Override
            public void run() {
                createTextGenerator().generate(basicGetTextModel(), synchManager);
            }

        }, false, false);
    }

    protected abstract ITextGenerator<T> createTextGenerator();

    @Override
    protected void fireDocumentChanged(DocumentEvent event) {
        synchLock.lock();
        try {
            super.fireDocumentChanged(event);

            if (getSynchronizationMode() == SynchronizationMode.CST_TO_AST) {
                dirty = true;

                // Each change cancels the pending reparse and schedules a fresh one, so reparsing
                // happens 500 ms after the last change. If a reparse is already running, no new
                // one is scheduled; the damage stays recorded.
                if ((synchTask == null) || synchTask.cancel()) {
                    // This captures the display of the thread firing the change, null off the UI
                    // thread. Reconciliation later runs on it through syncExec.
                    final Display display = Display.getCurrent();
                    synchTask = new SynchTask() {
                        @Override
                        protected void execute() {
                            reparseDamage(display);
                        }
                    };
                    synchTimer.schedule(synchTask, 500);
                }
            }
        } finally {
            synchLock.unlock();
        }
    }

    /**
     * Same as calling <code>getLineOffset(getLineOfOffset(offset))</code>, but is a lot less verbose
     */
    public int offsetOfLine(int offset) throws BadLocationException {
        return getLineOffset(getLineOfOffset(offset));
    }

    public int offsetOfNextLine(int offset) throws BadLocationException {
        int line = getLineOfOffset(offset);
        // The line length includes its delimiter, so this is the start of the next line, or the
        // document end on the last line. Example: "abc\n" at 10 gives 14.
        return getLineOffset(line) + getLineLength(line);
    }

    @Override
    public SynchronizationMode getSynchronizationMode() {
        return syncMode;
    }
    
    protected final void basicSetSynchronizationMode(SynchronizationMode mode) {
        syncMode = mode;
    }

    @Override
    public void setSynchronizationMode(SynchronizationMode mode) {
        if (mode == null) {
            throw new NullPointerException("mode");
        }
        // Switching modes first synchronizes in the old direction so pending changes are not lost.
        // The first mode is simply set.
        if (syncMode != null && mode != syncMode) {
            synchronize();
        }
        basicSetSynchronizationMode(mode);
    }

    @Override
    public void set(String text) {
        super.set(text);
        // Text set before any mode is chosen defaults to parsing text into the abstract model.
        if (syncMode == null) {
            syncMode = SynchronizationMode.CST_TO_AST;
        }
    }

    protected void delete(ILocationInfo.Range range) {
        EObject element = LocationInfo.getTarget(range);

        range.delete();

        if (element != null) { // is there anything to do?
            // this is where we respond to text changes that delete a text model element
            if (textToAbstractModel != null) {
                textToAbstractModel.registerDeletion(basicGetTextModel(), element);
            } else {
                EcoreUtil2.destroy(element);
            }
        }

        reconcileDeletion(element, range);
    }

    /**
     * Called when a location info range and maybe a text model element has become invalid. Subclasses should remove any
     * bindings of the element.
     */
    protected abstract void reconcileDeletion(EObject element, ILocationInfo.Range range);

    /**
     * Expands the current damage governed by the document
     * 
     * @param offset the position of the start of the damage
     * @param length the length of the damage in bytes
     * @return the resulting damage
     */
    private Position damage(int offset, int length) {
        boolean expanded = false;

        if (damage == null) {
            damage = new Position(offset, length);
            expanded = true;
            try {
                addPosition(DAMAGE_POSITION_CATEGORY, damage);
            } catch (Exception e) {
                // ignore
            }
        } else {
            // This grows the damage to cover the new span. Example: damage 20..30 plus offset 15,
            // length 3 gives 15..30; plus offset 25, length 10 gives 20..35.
            int delta = offset - damage.offset;
            if (delta < 0) {
                damage.offset += delta;
                damage.length -= delta;
                expanded = true;
            }

            delta = (offset + length) - (damage.offset + damage.length);
            if (delta > 0) {
                damage.length += delta;
                expanded = true;
            }
        }

        // Ranges are only re-examined when the damage actually grew. The sweep relies on positions
        // being ordered by offset.
        if (expanded) {
            // delete the ranges affected by the damage, sweeping through range positions in increasing order
            try {
                ILocationInfo.Range before = null;

                for (Position next : getPositions(RANGE_POSITION_CATEGORY)) {
                    // remember the last range ending before the damage area
                    if (next.offset + next.length < damage.offset) {
                        before = ((RangePosition) next).range();
                    } else {
                        // Only the first overlapping range is deleted.
                        if (damage.overlapsWith(next.offset, next.length)) {
                            delete(((RangePosition) next).range());

                            break;
                        }
                        // When the damage lies between ranges, their nearest common ancestor is
                        // deleted so its text is reparsed. The root is never deleted.
                        if (next.offset >= damage.offset && before != null) {
                            // delete the common ancestor of the ranges before and after the damage, unless it is the root
                            ILocationInfo.Range after = ((RangePosition) next).range();
                            ILocationInfo.CompoundRange parent = after.commonAncestor(before);

                            if ((parent != null) && !parent.isRoot()) {
                                delete(parent);
                            }
                            break;
                        }
                    }
                }
            } catch (BadPositionCategoryException e) {
                // ignore, can't really do anything here
            }
        }

        return damage;
    }

    private void runEdit(Edit edit, boolean updateRanges, boolean updateDamages) {
        // An edit requested while a rewrite session is active is dropped, not queued.
        if (isRunningEdit()) {
            return;
        }

        // rewrite sessions by document
        Map<D, DocumentRewriteSession> editSessions = Maps.newHashMap();

        startEdit(updateRanges, updateDamages, editSessions);
        try {
            edit.run();
        } catch (BadLocationException e) {
            // abandon the edit
        } catch (WrappedException e) {
            // abandon the edit
        } finally {
            // Updaters are always resumed and the synch manager reset, even when the edit is
            // abandoned.
            endEdit(updateRanges, updateDamages, editSessions);
            synchManager.reset();
        }
    }

    /**
     * Begins a set of edits to the text document, optionally suspending the range and damage position updaters
     */
    protected void startEdit(boolean updateRanges, boolean updateDamages, Map<D, DocumentRewriteSession> editSessions) {
        // Updaters are suspended before the rewrite session starts, and resumed after it stops.
        if (!updateRanges) {
            rangeUpdater.suspend();
        }
        if (!updateDamages) {
            damageUpdater.suspend();
        }

        DocumentRewriteSession rewrite = startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
        @SuppressWarnings("unchecked")
        D me = (D)this;
        editSessions.put(me, rewrite);
    }

    /**
     * Determines whether this document is already in the middle of an edit.
     * 
     * @return <code>true</code> if a rewrite session is active
     */
    protected boolean isRunningEdit() {
        boolean result = getActiveRewriteSession() != null;

        return result;
    }

    /**
     * Ends a set of edits to the text document, resuming the suspended position updaters
     */
    protected void endEdit(boolean updateRanges, boolean updateDamages, Map<D, DocumentRewriteSession> editSessions) {
        stopRewriteSession(editSessions.get(this));
        if (!updateDamages) {
            damageUpdater.resume();
        }
        if (!updateRanges) {
            rangeUpdater.resume();
        }
    }

    @Override
    public void dispose() {
        synchLock.lock();
        try {
            if (synchTask != null) {
                synchTask.cancel();
            }
        } finally {
            synchLock.unlock();
        }
        synchTimer.cancel();

        if (synchManager != null) {
            synchManager.dispose();
        }

        if ((abstractModelListener != null) && (basicGetAbstractModel() != null)) {
            // the model is being disposed, so removing the listener registers no deletions
            abstractModelListener.updatingTree = true;
            basicGetAbstractModel().eAdapters().remove(abstractModelListener);
        }

        EcoreUtil2.dispose(getEditingDomain().getResourceSet());
    }

    /**
     * Evaluates the function while holding the synchronization lock
     */
    public <R> R withLock(Function<? super D, R> function) {
        return synchLock.<R> withLock(function);
    }

    /**
     * Evaluates the function only if the synchronization lock can be acquired
     */
    public <R> R tryWithLock(Function<? super D, R> function) {
        return synchLock.<R> tryWithLock(function);
    }

    public <R> R tryWithLock(Function<? super D, R> function, long timeOut, TimeUnit unit) throws InterruptedException {
        return synchLock.<R> tryWithLock(function, timeOut, unit);
    }

}
