/*
 * Provides ImageMakefileDocument instances for Makefile inputs, partitions them to mark comments,
 * and gives each a Makefile model URI before its text is loaded. Saving writes the document itself
 * only when its modification stamp has moved past the last savepoint, then hands the rest of the
 * progress to the document's subordinate saves. The save rule is likewise widened with the
 * subordinates' rules through combine, so one save can lock every file it writes.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile;

import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * A document provider for Makefile inputs.
 */
public class ImageMakefileDocumentProvider extends FileDocumentProvider {

	/**
	 * Initializes me.
	 */
	public ImageMakefileDocumentProvider() {
		super();
	}

	/**
	 * @see org.eclipse.ui.editors.text.FileDocumentProvider#createEmptyDocument()
	 */
	@Override
	protected IDocument createEmptyDocument() {
		// setDocumentContent casts every document it is given to ImageMakefileDocument, so this
		// factory must keep returning that type.
		return new ImageMakefileDocument();
	}

    /**
     * @see org.eclipse.ui.editors.text.FileDocumentProvider#setupDocument(java.lang.Object, org.eclipse.jface.text.IDocument)
     */
    @Override
    protected void setupDocument(Object element, IDocument document) {
        super.setupDocument(element, document);
        
        IDocumentPartitioner partitioner =
            new FastPartitioner(
                new MakefileSourcePartitionScanner(),
                new String[] {
                    "__comment" });

        partitioner.connect(document);
        document.setDocumentPartitioner(partitioner);
    }

	/**
	 * @see org.eclipse.ui.editors.text.FileDocumentProvider#setDocumentContent(org.eclipse.jface.text.IDocument,
	 *      org.eclipse.ui.IEditorInput,
	 *      java.lang.String)
	 */
	@Override
	protected boolean setDocumentContent(
			IDocument document, IEditorInput editorInput, String encoding)
			throws CoreException {

		URI uri = null;
		// The input kinds are tried in order: workspace file, then storage, then URI; a storage
		// that is an IFile takes the file route, and any other storage is used only if it has a
		// full path.
		if (editorInput instanceof IFileEditorInput) {
			IFileEditorInput input = (IFileEditorInput) editorInput;
			uri = PathUtil.getMakefileModelURI(input.getFile());
		} else if (editorInput instanceof IStorageEditorInput) {
			IStorageEditorInput input = (IStorageEditorInput) editorInput;
			IStorage store = input.getStorage();

			if (store instanceof IFile) {
                uri = PathUtil.getMakefileModelURI((IFile) store);
            } else if (store.getFullPath() != null) {
                uri = PathUtil.getMakefileModelURI(store.getFullPath());
            }
		} else if (editorInput instanceof IURIEditorInput) {
			IURIEditorInput input = (IURIEditorInput) editorInput;
			uri = PathUtil.getMakefileModelURI(URI.createURI(input.getURI().toString()));
		}

		if (uri == null) {
			// When no input kind yields a URI, a fixed in-memory URI is used, so the document
			// always has one.
			uri = URI.createURI("memory:/Makefile.xmi");
		}

		ImageMakefileDocument doc = (ImageMakefileDocument) document;
		// The URI is set before the superclass loads the text, so the document already knows it
		// when the content arrives.
		doc.setURI(uri);
		boolean result = super.setDocumentContent(document, editorInput, encoding);

		if (result) {
			// Records the current modification stamp as the savepoint, so needsSave reports false
			// right after a successful load.
			doc.initialize();
		}

		return result;
	}

    protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
    	return null;
    }

	/**
	 * @see org.eclipse.ui.editors.text.FileDocumentProvider#doSaveDocument(org.eclipse.core.runtime.IProgressMonitor,
	 *      java.lang.Object,
	 *      org.eclipse.jface.text.IDocument,
	 *      boolean)
	 */
	@Override
	protected void doSaveDocument(
			IProgressMonitor monitor, Object element,
			IDocument document, boolean overwrite) throws CoreException {
		if (document instanceof ImageMakefileDocument) {
			ImageMakefileDocument imageDoc = (ImageMakefileDocument) document;
			// One unit covers this document and one unit covers each direct subordinate; with two
			// subordinates, totalWork is 3 and 2 units go to saveSubordinates.
			int totalWork = 1 + imageDoc.getSubordinateCount();

			SubMonitor sub = SubMonitor.convert(monitor, totalWork);

			// Save this document
			if (imageDoc.needsSave()) {
	    		// Subordinates are saved below even when this document itself has no unsaved
	    		// changes.
	    		super.doSaveDocument(sub.newChild(1), element, document, overwrite);
				imageDoc.saved();
			}

			imageDoc.saveSubordinates(sub.newChild(totalWork - 1));
		} else {
	    	super.doSaveDocument(monitor, element, document, overwrite);
		}
	}

	/**
	 * @see org.eclipse.ui.editors.text.FileDocumentProvider#getSaveRule(java.lang.Object)
	 */
	@Override
	protected ISchedulingRule getSaveRule(Object element) {
		ISchedulingRule result;

		IDocument doc = getDocument(element);
		if (doc instanceof ImageMakefileDocument) {
			ImageMakefileDocument imageDoc = (ImageMakefileDocument) doc;

			// Includes the rules of loaded subordinate documents, because doSaveDocument writes
			// them in the same operation.
			result = combine(basicGetSaveRule(element), imageDoc.getSubordinateSaveRule());
		} else {
			result = basicGetSaveRule(element);
		}

		return result;
	}

	/**
	 * Superclass implementation of the document save rule, which we need
	 * to augment with the save rules of subordinate documents.
	 */
	final ISchedulingRule basicGetSaveRule(Object element) {
		return super.getSaveRule(element);
	}

	/**
	 * Combines two scheduling rules into the most restrictive, containing
	 * rule.
	 *
	 * @param rule1 one rule (may be <code>null</code>)
	 * @param rule2 another rule (may be <code>null</code>)
	 * @return the combination
	 */
	static ISchedulingRule combine(ISchedulingRule rule1, ISchedulingRule rule2) {
		ISchedulingRule result;

		// A null rule adds nothing, so the other rule is returned unchanged; this lets callers
		// fold a list starting from null.
		if (rule1 == null) {
			result = rule2;
		} else if (rule2 == null) {
			result = rule1;
		} else if (rule1.contains(rule2)) {
			result = rule1;
		} else if (rule2.contains(rule1)) {
			result = rule2;
		} else if ((rule1 instanceof IResource) && (rule2 instanceof IResource)) {
			IResource res1 = (IResource) rule1;
			IResource res2 = (IResource) rule2;
			IContainer parent = commonContainer(res1, res2);

			// The workspace root is too coarse; lock only the two projects
			result = (parent.getType() == IResource.ROOT)
					? new MultiRule(new ISchedulingRule[] { res1.getProject(), res2.getProject() })
							: parent;
		} else {
			// Rules that are not both resources and do not contain one another are locked together
			// as a MultiRule.
			result = new MultiRule(new ISchedulingRule[] { rule1, rule2 });
		}

		return result;
	}

	private static IContainer commonContainer(IResource res1, IResource res2) {
		IContainer result = res1.getParent();

		// The walk goes up from res1's parent until a container holds res2; the workspace root
		// contains every resource, so the loop ends there at the latest.
		while (!result.contains(res2)) {
			result = result.getParent();
		}

		return result;
	}
}
