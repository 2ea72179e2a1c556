package com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.emf.parser.ILocationInfo;
import com.alrarix.tools.ide.emf.parser.LocationInfo;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.Definition;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.parser.MakefileParsingFacade;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.AbstractTwoWayDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IImageMakefileDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.SynchronizationMode;
import com.alrarix.tools.ide.systembuilder.internal.ui.provider.ComponentItemProviderAdapterFactory;
import com.alrarix.tools.ide.systembuilder.internal.ui.provider.ComponentModelCrossReferenceEditAdapterFactory;
import com.alrarix.tools.ide.systembuilder.internal.ui.provider.SystemModelEditingDomain;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * An incremental document with a {@link MakefileModel} to represent text and a
 * {@link SystemModel} to present abstract structure.
 */
public class ImageMakefileDocument
extends AbstractTwoWayDocument<MakefileModel, SystemModel, ImageMakefileDocument>
implements IImageMakefileDocument, IComponentModelDocument {

	/**
	 * This provider connects the imported documents. It is separate from the provider that created
	 * this document.
	 */
	private final ImageMakefileDocumentProvider docProvider = new ImageMakefileDocumentProvider();

	/**
	 * Imported documents keyed by URI. Each one has an entry in inputs, used for saving and
	 * disconnecting it.
	 */
	private Map<URI, ImageMakefileDocument> documents = Maps.newHashMap();
	private Map<ImageMakefileDocument, IEditorInput> inputs = Maps.newHashMap();
	private ILocationInfo locationInfo;
	private BiMap<ILocationInfo, ImageMakefileDocument> locations = HashBiMap.create();
	/**
	 * When set, this is an import, and it shares the parent's text and abstract models.
	 */
	private ImageMakefileDocument parent;
	private long savepoint;
	/**
	 * The cause of the most recent failure to load an imported document, if any.
	 */
	private CoreException loadFailure;

	/**
	 * Initializes me.
	 */
	public ImageMakefileDocument() {
		super(MakefileModel.class, SystemModel.class, new ComponentItemProviderAdapterFactory(),
				new ComponentModelCrossReferenceEditAdapterFactory());

		// needsSave compares against this stamp, so a new document starts out clean.
		this.savepoint = getModificationStamp();
	}

	private void setParent(final ImageMakefileDocument parent) {
		// Runs after setURI in load, because the parent looks up location info by this document's
		// URI.
		this.locationInfo = parent.getLocationInfo(getURI());
		this.parent = parent;
	}

	public MakefileModel getModel() {
		return getTextModel();
	}

	/**
	 * @see AbstractTwoWayDocument#basicGetTextModel()
	 */
	@Override
	protected MakefileModel basicGetTextModel() {
		return (parent == null) ? super.basicGetTextModel() : parent.basicGetTextModel();
	}

	/**
	 * @see com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument#getComponentModel()
	 */
	public SystemModel getComponentModel() {
		return getAbstractModel();
	}

	/**
	 * @see AbstractTwoWayDocument#basicGetAbstractModel()
	 */
	@Override
	protected SystemModel basicGetAbstractModel() {
		return (parent == null) ? super.basicGetAbstractModel() : parent.basicGetAbstractModel();
	}

	/**
	 * @see AbstractTwoWayDocument#createEditingDomain(org.eclipse.emf.common.notify.AdapterFactory)
	 */
	@Override
	protected AdapterFactoryEditingDomain createEditingDomain(AdapterFactory adapterFactory) {
		return new SystemModelEditingDomain(adapterFactory, new BasicCommandStack());
	}

	/**
	 * @see AbstractTwoWayDocument#parseTextFragment(java.lang.String,
	 *      com.alrarix.tools.ide.emf.parser.ILocationInfo.Provider)
	 */
	@Override
	protected MakefileModel parseTextFragment(String text,
			ILocationInfo.Provider locationProvider) {
		return MakefileParsingFacade.parse(getURI(), text,
				locationProvider).getResult();
	}

	@Override
	protected ILocationInfo createLocationInfo(URI uri) {
		ILocationInfo result;

		// Location info for this document's own URI is created once and reused. Other URIs go to
		// an imported document, loading it if needed. A URI that cannot be loaded is rejected.
		if (uri.equals(getURI())) {
			if (locationInfo == null) {
				locationInfo = super.createLocationInfo(uri);
			}

			result = locationInfo;
		} else {
			ImageMakefileDocument document = getDocument(uri);
			if (document == null) {
				throw new IllegalArgumentException("No such document: "+ uri, loadFailure);
			}

			result = getLocationInfo(document);
		}

		return result;
	}

	/**
	 * Queries how many subordinate documents I have to save.
	 *
	 * @return the number of subordinates
	 */
	int getSubordinateCount() {
		return documents.size();
	}

	/**
	 * Save all of my subordinate documents, including their subordinates.
	 *
	 * @param monitor my progress monitor, into which to do the work
	 * @throws CoreException on failure of any subordinate save
	 */
	void saveSubordinates(IProgressMonitor monitor)
			throws CoreException {
		if (!documents.isEmpty()) {
			// Ticks cover direct imports plus their direct imports. For example, two imports
			// holding 3 and 1 imports of their own give 2 + 3 + 1 = 6.
			int totalWork = getSubordinateCount();
			for (ImageMakefileDocument next : documents.values()) {
				totalWork += next.getSubordinateCount();
			}

			SubMonitor sub = SubMonitor.convert(monitor, totalWork);

			for (ImageMakefileDocument next : documents.values()) {
				// Each import is saved with overwrite false. Its own imports are saved by the
				// provider's doSaveDocument and again by the nested call below.
				docProvider.saveDocument(sub.newChild(1), inputs.get(next), next, false);

				// In case it has subordinates too
				if (next.getSubordinateCount() > 0) {
					next.saveSubordinates(sub.newChild(next.getSubordinateCount()));
				}
			}
		}
	}

	/**
	 * Obtain the combined save rule of my subordinates.
	 *
	 * @return my subordinate save rule, which may be <code>null</code>
	 */
	ISchedulingRule getSubordinateSaveRule() {
		ISchedulingRule result = null;

		if (!documents.isEmpty()) {
			for (ImageMakefileDocument next : documents.values()) {
				// Null when there are no imports. Otherwise the rules are merged one at a time.
				result = ImageMakefileDocumentProvider.combine(result, docProvider.getSaveRule(inputs.get(next)));
			}
		}

		return result;
	}

	/**
	 * Queries whether I need to be saved.
	 *
	 * @return whether I have unsaved changes
	 */
	boolean needsSave() {
		return (this.savepoint != getModificationStamp());
	}

	/**
	 * Notifies me that my contents have completed a save operation successfully.
	 */
	void saved() {
		this.savepoint = getModificationStamp();
	}

	/**
	 * Initializes me, e.g., upon load from file.
	 */
	void initialize() {
		saved();
	}

	/**
	 * Obtains an imported document having the specified URI.
	 *
	 * @param uri a Makefile run-time model URI
	 * @return the corresponding image makefile document
	 */
	ImageMakefileDocument getDocument(URI uri) {
		// This document's own URI maps to this document. Any other unknown URI is loaded, which
		// can yield null.
		ImageMakefileDocument result = uri.equals(getURI()) ? this : documents.get(uri);
		if (result == null) {
			result = load(uri);
		}

		return result;
	}

	/**
	 * Obtains the {@linkplain ILocationInfo location map} of an imported
	 * {@linkplain #getDocument(URI) document}.
	 *
	 * @param document one of my import documents
	 * @return its location map
	 */
	ILocationInfo getLocationInfo(ImageMakefileDocument document) {
		// Location info is cached per imported document and found by reverse lookup.
		ILocationInfo result = locations.inverse().get(document);
		if (result == null) {
			result = document.getLocationInfo();
			locations.put(result, document);
		}

		return result;
	}

	private ImageMakefileDocument load(URI uri) {
		ImageMakefileDocument result = null;
		loadFailure = null;

		IFile file = PathUtil.toIFile(uri);
		if (file != null) {
			FileEditorInput input = new FileEditorInput(file);

			// A CoreException leaves the result null. Nothing is recorded for that URI, so a later
			// request tries to load it again.
			try {
				docProvider.connect(input);

				result = (ImageMakefileDocument) docProvider.getDocument(input);
				// The URI and both map entries must be in place before setParent, which looks up
				// location info for getURI().
				result.setURI(uri);
				documents.put(uri, result);
				inputs.put(result, input);

				result.setParent(this);
			} catch (CoreException e) {
				// Kept as the cause of the error reported for the missing document
				loadFailure = e;
			}
		}

		return result;
	}

	/**
	 * @see AbstractTwoWayDocument#reconcileTextFragment
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void reconcileTextFragment(
			MakefileModel textModel, int offset, MakefileModel partialTextModel,
			ILocationInfo locations) {

		// Insert the fragment's definitions before the first existing definition
		// that ends after the offset, or append them if there is none
		List<Definition> entries = textModel.getDefinition();
		// For definitions ending at 10, 25 and 40 and an offset of 20, the fragment goes in at
		// index 1. Definitions without a range are skipped.
		int count = textModel.getDefinition().size();

		int insertionPoint = count; // Assume it is to be appended
		for (int i = 0; i < count; i++) {
			ILocationInfo.Range range = LocationInfo.getRange(entries.get(i));

			if ((range != null) && (range.getEnd() > offset)) {
				// This is where we want to put the fragment
				insertionPoint = i;
				break;
			}
		}

		entries.addAll(insertionPoint, partialTextModel.getDefinition());
	}

	/**
	 * @see AbstractTwoWayDocument#createSynchManager()
	 */
	@Override
	protected IIncrementalSynchManager<MakefileModel> createSynchManager() {
		return new IncrementalSynchManager();
	}

	/**
	 * @see AbstractTwoWayDocument#reconcileDeletion(org.eclipse.emf.ecore.EObject,
	 *      com.alrarix.tools.ide.emf.parser.ILocationInfo.Range)
	 */
	@Override
	protected void reconcileDeletion(EObject element, ILocationInfo.Range range) {
		Definition def = (Definition) EcoreUtil2.getAncestorOfType(element,
				MakefilePackage.Literals.DEFINITION);
		// Only parts of a definition or command line are handled. The deleted text is the whole
		// enclosing definition or command line, so no partial line remains.
		if ((def != null) && (def != element)) {
			ILocationInfo.Range defRange = LocationInfo.getRange(def);
			if (defRange != null) {
				delete(defRange);
			}
		} else {
			// Try a command line
			CommandLine command = (CommandLine) EcoreUtil2.getAncestorOfType(element,
					MakefilePackage.Literals.COMMAND_LINE);
			if ((command != null) && (command != element)) {
				ILocationInfo.Range commandRange = LocationInfo.getRange(command);
				if (commandRange != null) {
					delete(commandRange);
				}
			}
		}
	}

	/**
	 * @see AbstractTwoWayDocument#createTextGenerator()
	 */
	@Override
	protected ITextGenerator<MakefileModel> createTextGenerator() {
		return new TextGenerator(this);
	}

	/**
	 * @see AbstractTwoWayDocument#startEdit(boolean,
	 *      boolean,
	 *      java.util.Map)
	 */
	@Override
	protected void startEdit(
			boolean updateRanges, boolean updateDamages,
			Map<ImageMakefileDocument, DocumentRewriteSession> editSessions) {

		// This document starts editing before its imports, and its imports finish before it does
		// (see endEdit), so the edit sessions nest.
		super.startEdit(updateRanges, updateDamages, editSessions);

		for (ImageMakefileDocument next : documents.values()) {
			next.startEdit(updateRanges, updateDamages, editSessions);
		}
	}

	/**
	 * @see AbstractTwoWayDocument#endEdit(boolean,
	 *      boolean,
	 *      java.util.Map)
	 */
	@Override
	protected void endEdit(
			boolean updateRanges, boolean updateDamages,
			Map<ImageMakefileDocument, DocumentRewriteSession> editSessions) {

		for (ImageMakefileDocument next : documents.values()) {
			next.endEdit(updateRanges, updateDamages, editSessions);
		}

		super.endEdit(updateRanges, updateDamages, editSessions);
	}

	/**
	 * @see AbstractTwoWayDocument#setSynchronizationMode(com.alrarix.tools.ide.systembuilder.internal.ui.editor.SynchronizationMode)
	 */
	@Override
	public void setSynchronizationMode(SynchronizationMode mode) {
		super.setSynchronizationMode(mode);

		for (ImageMakefileDocument next : documents.values()) {
			// Set the mode without propagating it to the imports' own imports
			next.basicSetSynchronizationMode(mode);
		}
	}

	/**
	 * @see AbstractTwoWayDocument#dispose()
	 */
	@Override
	public void dispose() {
		// Each import is disconnected from this document's provider before it is disposed. The
		// maps are cleared so that no stale imports stay reachable.
		for (ImageMakefileDocument next : documents.values()) {
			docProvider.disconnect(inputs.get(next));
			next.dispose();
		}

		documents.clear();
		inputs.clear();
		locations.clear();

		super.dispose();
	}
}
