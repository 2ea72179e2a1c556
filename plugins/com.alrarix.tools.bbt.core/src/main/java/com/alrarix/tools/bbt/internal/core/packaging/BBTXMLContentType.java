package com.alrarix.tools.bbt.internal.core.packaging;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.internal.core.nls.Messages;
import com.alrarix.tools.bbt.internal.core.utils.FileFinder;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.FutureIterable;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.Futures;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.IConsumer;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.IProducer;
import com.alrarix.tools.bbt.internal.core.utils.concurrent.ProducerCapture;

import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Content type management class for BAR descriptor content (BAR XML files).
 * BAR descriptor files are used to describe the format of BAR file
 * packages and contain contextual information typically associated in
 * .mf files.
 */
public class BBTXMLContentType {

	/**
	 * Content type ID for BAR descriptor files.
	 */
	public static final String CONTENT_TYPE_ID = "com.alrarix.tools.bbt.core.bbtxml"; //$NON-NLS-1$

	// static class
	private BBTXMLContentType() {}

	/**
	 * See {@link #findBBTXMLFiles(IContainer, boolean)}.
	 */
	public static FutureIterable<IFile> findBBTXMLFiles(
			final IContainer scope) {
		// Defaults to an asynchronous search scheduled as a job.
		return findBBTXMLFiles(scope, false);
	}

	/**
	 * Get a future iterable over discovered BAR descriptor files in
	 * the given resource scope. The work of finding files is scheduled as a
	 * job unless it is requested to run synchronously. The iterable
	 * may be asked for results by multiple consumers; it should be created
	 * new per each operation.
	 * 
	 * @param scope
	 *            the resource scope to search
	 * @param synchronous
	 *            whether the search operation should be performed in the
	 *            calling thread
	 * @return an iterable which is linked to the search operation.
	 */
	public static FutureIterable<IFile> findBBTXMLFiles(
			final IContainer scope, boolean synchronous) {

		IProducer<IFile> producer = new IProducer<IFile>() {

			@Override
			public void produce(IConsumer<? super IFile> consumer, IProgressMonitor monitor)
					throws Exception {
				// The monitor is wrapped as a SubMonitor before use.
				monitor = SubMonitor.convert(monitor, -1);

				try {
					// Each BAR descriptor found in scope is passed to the consumer as the resource
					// tree is visited.
					scope.accept(new FileFinder(Platform.getContentTypeManager()
							.getContentType(CONTENT_TYPE_ID), consumer));
				} catch (CoreException e) {
					// translate to standard exception
					throw new ExecutionException(e);
				} finally {
					// Both the monitor and the consumer are completed even when the visit fails.
					monitor.done();
					consumer.done();
				}
			}
		};

		FutureIterable<IFile> result;

		// In synchronous mode the producer runs in the calling thread, so the search has finished
		// before the result is returned.
		if(synchronous) {
			ProducerCapture<IFile> capture = new ProducerCapture<IFile>();
			result = capture;

			try {
				producer.produce(capture, new NullProgressMonitor());
			} catch(Exception e) {
				// A failure here is only logged, never thrown. The capture keeps whatever files
				// were found before the failure.
				BlackBerryTabletCorePlugin.error("Synchronous BAR descriptor find operation failed.", e); //$NON-NLS-1$
			}
		} else {
			// note: this typing is required for the Java compiler for some reason
			result = Futures.on(producer)
					.named(NLS.bind(Messages.BARContentType_finderJobName, scope.getFullPath()))
					.<FutureIterable<IFile>>scheduledWithin(scope).iterable();
		}

		return result;
	}
	
	/**
	 * Test whether the given file is a BAR descriptor file.
	 * 
	 * @param file
	 * @return a BAR descriptor file?
	 * @throws CoreException
	 */
	public static boolean isBBTXMLFile(IFile file) throws CoreException {
		return FileFinder.contentTypeMatches(
				Platform.getContentTypeManager().getContentType(CONTENT_TYPE_ID),
				file);
	}
}
