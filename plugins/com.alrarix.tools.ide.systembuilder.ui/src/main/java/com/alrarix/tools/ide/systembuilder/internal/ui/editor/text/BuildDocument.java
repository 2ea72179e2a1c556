package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import com.alrarix.tools.ide.emf.parser.ILocationInfo;
import com.alrarix.tools.ide.emf.parser.LocationInfo;
import com.alrarix.tools.ide.systembuilder.core.util.PathResolverFactory;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.AbstractTwoWayDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IBuildDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.provider.ComponentItemProviderAdapterFactory;
import com.alrarix.tools.ide.systembuilder.internal.ui.provider.ComponentModelEditDialogAdapterFactory;
import com.alrarix.tools.ide.systembuilder.internal.ui.provider.SystemModelEditingDomain;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.BuildEntry;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.File;
import com.alrarix.tools.ide.systembuilder.model.parser.BuildParsingFacade;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;

import java.util.List;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;

/**
 * A build-file text document kept in step with a SystemModel. The parsed BuildModel is the text
 * model.
 */
public class BuildDocument 
		extends AbstractTwoWayDocument<BuildModel,SystemModel,BuildDocument>
		implements IBuildDocument, IComponentModelDocument {

	public BuildDocument() {
		super(BuildModel.class, SystemModel.class, 
				new ComponentItemProviderAdapterFactory(), 
				new ComponentModelEditDialogAdapterFactory(), 
				new PathResolverFactory());
	}
	
	@Override
	public BuildModel getModel() {
		return getTextModel();
	}
	
	@Override 
	public SystemModel getComponentModel() {
		return getAbstractModel();
	}

	@Override
	protected AdapterFactoryEditingDomain createEditingDomain(AdapterFactory itemProviderFactory) {
		return new SystemModelEditingDomain(itemProviderFactory,new BasicCommandStack());
	}

	@Override
	protected BuildModel parseTextFragment(String text, ILocationInfo.Provider locationProvider) {
		// Location info comes from this document's URI, so parsed ranges map onto this document.
		// BuildFileDocumentProvider sets that URI before loading content.
		return BuildParsingFacade.parse(text, locationProvider.getLocationInfo(getURI())).getResult(); 
	}

	/**
	 * Inserts all entries of <code>partialTextModel</code> into
	 * <code>model</code> before the first entry that ends after
	 * <code>offset</code>, or at the end if there is none.
	 * 
	 * @param model the model object into which to reconcile changes.
	 * @param offset the offset in the document at which the changes were made.
	 * @param partialTextModel the <code>BuildModel</code> object for the
	 * changes made to the text fragment in the document.
	 * @param locations the <code>ILocationInfo</code> characterizing the source
	 * document.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void reconcileTextFragment(BuildModel model, 
			int offset, BuildModel partialTextModel, ILocationInfo locations) {
		// Entries without a range are skipped. Example: entries ending at 10, 25 and 40 with
		// offset 20 give insertion point 1. An empty model, or one whose entries all end at or
		// before offset, gets the new entries appended. The new entries keep the order of
		// partialTextModel.
		List<BuildEntry> entries = model.getEntry();
		int count = entries.size();
		int insertionPoint = count;
		// find the first location after offset
		for (int i = 0; i < count; i++) {
			BuildEntry entry = entries.get(i);
			ILocationInfo.Range range = LocationInfo.getRange(entry);
			if (range != null && range.getEnd() > offset) {
				insertionPoint = i; // insert before entry
				break;
			}
		}
		// insert new entries
		entries.addAll(insertionPoint, partialTextModel.getEntry());
	}
	
	@Override
	protected IIncrementalSynchManager<BuildModel> createSynchManager() {
		return new IncrementalSynchManager();
	}

	@Override
	protected void reconcileDeletion(EObject e, com.alrarix.tools.ide.emf.parser.ILocationInfo.Range range) {
		// Deleting a File also removes the text of its own attribute set. Deleting an attribute
		// set removes the text of its File or Command. Any missing range is skipped.
		if (e instanceof File) {
			File file = (File)e;
			AttributeSet aset = file.getOwnedAttributeSet();
			if (aset != null) {
				ILocationInfo.Range attrSetRange = LocationInfo.getRange(aset);
				if (attrSetRange != null) {
					delete(attrSetRange);
				}
			}
		} else if (e instanceof AttributeSet) {
			EObject container = e.eContainer();
			if (container instanceof File || container instanceof Command) {
				ILocationInfo.Range fileRange = LocationInfo.getRange(container);
				if (fileRange != null) {
					delete(fileRange);
				}
			}
		} else if (e instanceof Command) {
			// For commands, also delete the enclosing range.
			delete(range.parent());
		}		
	}

	@Override
	protected ITextGenerator<BuildModel> createTextGenerator() {
		return new TextGenerator(this, getLocationInfo());
	}
}
