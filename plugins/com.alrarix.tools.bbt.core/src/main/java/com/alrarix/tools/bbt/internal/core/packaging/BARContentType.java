package com.alrarix.tools.bbt.internal.core.packaging;

import com.alrarix.tools.bbt.internal.core.nls.Messages;
import com.alrarix.tools.bbt.internal.core.utils.FileFinder;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.FutureIterable;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.Futures;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.IConsumer;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.IProducer;

import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Content type management class for BAR files
 */
public class BARContentType {

	/**
	 * Content type ID for unsigned BAR files
	 */
	public static final String CONTENT_TYPE_ID = "com.alrarix.tools.bbt.core.bar"; //$NON-NLS-1$

	/**
	 * Content type ID for signed BAR files
	 */
	public static final String SIGNED_CONTENT_TYPE_ID = "com.alrarix.tools.bbt.core.bar.signed"; //$NON-NLS-1$

	// static class
	private BARContentType() {}

	/**
	 * Get a future iterable over discovered BAR files in the given resource
	 * scope. The work of finding BAR files itself is scheduled as a job which
	 * can be awaited on depending on the need. The iterable may be asked for
	 * results by multiple consumers; should be created new per each operation.
	 * 
	 * @param scope
	 *            the resource scope to search
	 * @return an iterable which is linked to the asynchronous search operation.
	 */
	public static FutureIterable<IFile> findBARFiles(final IContainer scope) {
		return findBARFiles(scope, CONTENT_TYPE_ID);
	}

	/**
	 * Get a future iterable over discovered signed BAR files in the given
	 * resource scope. The work of finding BAR files itself is scheduled as a
	 * job which can be awaited on depending on the need. The iterable may be
	 * asked for results by multiple consumers; should be created new per each
	 * operation.
	 * 
	 * @param scope
	 *            the resource scope to search
	 * @return an iterable which is linked to the asynchronous search operation.
	 */
	public static FutureIterable<IFile> findSignedBARFiles(
			final IContainer scope) {
		return findBARFiles(scope, SIGNED_CONTENT_TYPE_ID);
	}

	/**
	 * Both public finders share this producer and differ only in the content type they match.
	 */
	private static FutureIterable<IFile> findBARFiles(final IContainer scope, final String contentTypeID) {
		IProducer<IFile> producer = new IProducer<IFile>() {

			@Override
			public void produce(IConsumer<? super IFile> consumer, IProgressMonitor monitor)
					throws Exception {
				monitor = SubMonitor.convert(monitor, -1);

				try {
					// Every file in scope whose content type matches is handed to the consumer as
					// it is found.
					scope.accept(new FileFinder(Platform.getContentTypeManager()
							.getContentType(contentTypeID), consumer));
				} catch (CoreException e) {
					// translate to standard exception
					throw new ExecutionException(e);
				} finally {
					// Both the monitor and the consumer are marked done on success and failure
					// alike. Consumers always receive an end-of-results signal.
					monitor.done();
					consumer.done();
				}
			}
		};

		// note: this typing is required for the Java compiler for some reason

		return Futures.on(producer)
				.named(NLS.bind(Messages.BARContentType_finderJobName, scope.getFullPath()))
				.<FutureIterable<IFile>>scheduledWithin(scope).iterable();
	}
	
	/**
	 * Test whether the given file is a BAR file (signed or otherwise).
	 * 
	 * @param file
	 * @return a BAR file?
	 * @throws CoreException
	 */
	public static boolean isBARFile(IFile file) throws CoreException {
		return FileFinder.contentTypeMatches(
				Platform.getContentTypeManager().getContentType(CONTENT_TYPE_ID),
				file);
	}

	/**
	 * Test whether the given file is a signed BAR file.
	 * 
	 * @param file
	 * @return a signed BAR file?
	 * @throws CoreException
	 */
	public static boolean isSignedBARFile(IFile file) throws CoreException {
		return FileFinder.contentTypeMatches(
				Platform.getContentTypeManager().getContentType(SIGNED_CONTENT_TYPE_ID),
				file);
	}
}
