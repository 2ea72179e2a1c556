/*
 * Walks workspace resources as an IResourceVisitor and hands every file whose content type matches
 * the configured one to a consumer. Because visit returns true for each resource, the traversal
 * descends into all containers. An interrupt from the consumer becomes a CoreException, which ends
 * the walk. contentTypeMatches can also be used on its own.
 */
package com.alrarix.tools.bbt.internal.core.utils;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.IConsumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.osgi.util.NLS;

public class FileFinder implements IResourceVisitor {

	private final IContentType contentType;
	private final IConsumer <? super IFile> consumer;
	
	public FileFinder(IContentType contentType, IConsumer<? super IFile> consumer) {
		this.contentType = contentType;
		this.consumer = consumer;
	}
	
	public boolean visit(IResource resource) throws CoreException {
		if (resource.getType() == IResource.FILE) {
			IFile file = (IFile)resource; 
			if (contentTypeMatches(contentType, file)) {
				try {
					consumer.consume(file);
				} catch (InterruptedException e) {
					// The message names the content type, so the caller can tell which scan was
					// cut short.
					throw BlackBerryTabletCorePlugin.createCoreException(NLS.bind("{0} file scanning interrupted.", contentType.getName()), e); //$NON-NLS-1$
				}
			}				

		}
		return true;
	}

	/**
	 * Make sure that the file's content type is related to the one specified as a parameter
	 * @param contentType
	 * @param file
	 * @throws CoreException
	 */
	public static boolean contentTypeMatches(IContentType contentType, IFile file) throws CoreException {
		// Checks the file name first as a cheap filter, then the content description, which may
		// read the file. isKindOf lets a subtype of the requested type also match, and a file with
		// no description never matches.
		boolean result = contentType.isAssociatedWith(file.getName());
		if (result) {
			IContentDescription desc = file.getContentDescription();
			IContentType actual = desc == null ? null : desc.getContentType();
			result = actual != null && actual.isKindOf(contentType);
		}
		return result;
	}
}
