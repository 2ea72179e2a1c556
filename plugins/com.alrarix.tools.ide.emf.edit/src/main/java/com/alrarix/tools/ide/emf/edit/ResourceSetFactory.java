package com.alrarix.tools.ide.emf.edit;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;

import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;

/**
 * A factory of customized ResourceSet implementations.
 */
public class ResourceSetFactory {
	/**
	 * Tag to store/retrieve the editing domain.
	 */
	public static final Tagged.Tag<EditingDomain> TAG_EDITING_DOMAIN = new BasicTag<EditingDomain>("editingDomain"); //$NON-NLS-1$

	/**
	 * Creates a new resource set.
	 * 
	 * @return a new, independent resource-set for the client's use
	 */
	public DisposableResourceSet createResourceSet() {
		// Each call builds a fresh set; nothing is shared or cached between callers.
		return new DisposableResourceSetImpl();
	}
	
	/**
	 * The disposable resource set extends the standard implementation with
	 * disposal, tagging and access to a tagged editing domain.
	 */
	private static class DisposableResourceSetImpl
		extends ResourceSetImpl
		implements DisposableResourceSet, IEditingDomainProvider, Tagged {

		/**
		 * Tags belong to this resource set alone.
		 */
		private final TagSupport tags = new TagSupport();
		
		/**
		 * Not instantiable outside this factory.
		 */
		DisposableResourceSetImpl() {
			super();
		}
		
		public EditingDomain getEditingDomain() {
			// This is null until some client stores a domain under TAG_EDITING_DOMAIN through
			// addTaggedValue.
			return getTaggedValue(TAG_EDITING_DOMAIN);
		}

		public void dispose() {
			EcoreUtil2.dispose(this);
		}

		public <T> Tagged addTaggedValue(Tag<T> tag, T value) {
			tags.add(tag, value);
			// Returning this lets callers chain several tag additions.
			return this;
		}
		
		public <T> T getTaggedValue(Tag<T> tag) {
			return tags.get(tag);
		}
	}

}
