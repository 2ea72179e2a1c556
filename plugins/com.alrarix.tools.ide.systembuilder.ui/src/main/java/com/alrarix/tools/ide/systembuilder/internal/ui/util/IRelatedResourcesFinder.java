package com.alrarix.tools.ide.systembuilder.internal.ui.util;

import com.google.common.collect.Ordering;
import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;

import java.text.Collator;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IStorageEditorInput;

/**
 * A protocol for finding related resources to a given {@link IEditorInput}.
 */
public interface IRelatedResourcesFinder {
	/**
	 * A comparator of {@link IResourceDescriptor}s that orders them
	 * by content types and then basically alphabetically.
	 */
	final class ResourceOrdering extends Ordering<IResourceDescriptor> {
		private final Collator collator = Collator.getInstance();

		/**
		 * Build files always sort before every other content type. Among the rest, the order is by
		 * collated name and then by full path string.
		 */
		@Override
		public int compare(IResourceDescriptor o1, IResourceDescriptor o2) {
			int result;

			// Both descriptors must have a non-null content type, because it is dereferenced
			// without a check.
			IContentType ct1 = o1.getContentType();
			IContentType ct2 = o2.getContentType();

			if (ct1
					.isKindOf(SystemBuilderNature.BUILDFILE_CONTENT_TYPE)
					&& !ct2
							.isKindOf(SystemBuilderNature.BUILDFILE_CONTENT_TYPE)) {

				result = -1;
			} else if (ct2
					.isKindOf(SystemBuilderNature.BUILDFILE_CONTENT_TYPE)
					&& !ct1
							.isKindOf(SystemBuilderNature.BUILDFILE_CONTENT_TYPE)) {
				result = 1;
			} else {
				// compare first by name
				result = collator.compare(o1.getName(), o2.getName());

				// Equal names are told apart by their storage path only when both inputs are
				// storage inputs. Otherwise the two compare as equal.
				if (result == 0) {
					// compare by path
					IEditorInput i1 = o1.getResourceInput();
					IEditorInput i2 = o2.getResourceInput();

					if ((i1 instanceof IStorageEditorInput)
							&& (i2 instanceof IStorageEditorInput)) {
						try {
							IPath p1 = ((IStorageEditorInput) i1).getStorage()
									.getFullPath();
							IPath p2 = ((IStorageEditorInput) i2).getStorage()
									.getFullPath();
							result = p1.toString().compareTo(p2.toString());
						} catch (CoreException e) {
							UIPlugin.error(
									"Failed to get related resource paths for comparison.", //$NON-NLS-1$
									e);
						}
					}
				}
			}

			return result;
		}
	}

	/**
	 * A description of a related resource to the current editor.
	 */
	public interface IResourceDescriptor {
		/**
		 * The name of the resource.
		 */
		String getName();

		/**
		 * The description of the resource.
		 */
		String getDescription();

		/**
		 * A content type that identifies the kind of resource.
		 */
		IContentType getContentType();

		/**
		 * Answer {@code true} if and only if this descriptor describes
		 * the specified resource.
		 */
		boolean describes(Object resource);

		/**
		 * Get the editor input with which this descriptor should open
		 * the resource.
		 */
		IEditorInput getResourceInput();
	}

	/**
	 * The trivial finder that finds no related resources.
	 */
	IRelatedResourcesFinder NULL = new IRelatedResourcesFinder() {
		// Returns an empty list, so callers can iterate without a null check.
		public Iterable<? extends IResourceDescriptor> findRelatedResources(
				IEditorInput resourceInput) {
			return Collections.emptyList();
		}

		public boolean isRelatedResource(Object resource) {
			return false;
		}
	};

	/**
	 * Find related resources to the given {@code resourceInput}.
	 */
	Iterable<? extends IResourceDescriptor> findRelatedResources(
			IEditorInput resourceInput);

	/**
	 * Answer whether any of the related resources is the specified
	 * {@code resource}.
	 */
	boolean isRelatedResource(Object resource);
}
