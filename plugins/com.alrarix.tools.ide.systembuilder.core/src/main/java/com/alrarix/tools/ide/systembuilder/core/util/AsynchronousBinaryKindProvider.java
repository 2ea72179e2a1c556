package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.collect.MapMaker;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.util.BinaryKindProvider;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.DispatchQueue;
import com.alrarix.tools.utils.IOperation;

import java.util.Map;
import java.util.concurrent.Executor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Notifier;

/**
 * Computes kinds on a shared dispatch queue and reports them through the synchronizer.
 */
public class AsynchronousBinaryKindProvider extends AbstractBinaryKindProvider {

	private static final DispatchQueue workQueue = new DispatchQueue(
			"Determining build file entry kinds");

	private Map<Atom, ComputeOperation> pendingOperations;
	private final Executor synchronizer;

	/**
	 * The default synchronizer runs the callback inline on the dispatch queue's thread.
	 */
	public AsynchronousBinaryKindProvider() {
		this(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/**
	 * @param synchronizer
	 *            A work queue used to callback to model elements that need to
	 *            be updated when a computed {@link BinaryKind} is available.
	 */
	public AsynchronousBinaryKindProvider(Executor synchronizer) {
		this.pendingOperations = new MapMaker().makeMap();
		this.synchronizer = synchronizer;
	}

	@Override
	public void updateBinaryKind(Path path, Atom context, Updater updateCallback) {
		// At most one computation is pending per context; requests made while it is pending are
		// dropped, even with a different path or callback.
		ComputeOperation pending = pendingOperations.get(context);
		if (pending != null) {
			// a computation is already pending for this context
			return;
		}
		pending = new ComputeOperation(path, context, updateCallback);
		pendingOperations.put(context, pending);
		workQueue.dispatch(pending);
	}

	/**
	 * Detaching from a context cancels its pending computation, so no callback fires for it
	 * afterwards.
	 */
	public void unsetTarget(Notifier oldTarget) {
		ComputeOperation pending = pendingOperations.get(oldTarget);
		if (pending != null) {
			pending.cancel();
		}
	}

	/**
	 * The compute binary kind internal operation. This operation checks for a
	 * cancel before sending an update event to the synchronizer, so that no
	 * events are fired for elements whose operation has been canceled.
	 */
	private class ComputeOperation implements IOperation, Runnable {

		private final Path path;
		private final Atom context;
		private final Updater updateCallback;

		/**
		 * Volatile because cancel() and the dispatch queue run on different threads.
		 */
		private volatile boolean cancelled;

		/* package */ComputeOperation(Path path, Atom context,
				Updater updateCallback) {
			this.path = path;
			this.context = context;
			this.updateCallback = updateCallback;
		}

		/**
		 * Runs on the work queue, but only hands itself on, so the kind is computed and reported
		 * inside the synchronizer.
		 */
		public void execute(IProgressMonitor monitor) throws CoreException {
			if (!cancelled) {
				synchronizer.execute(this);
			}
		}

		public void run() {
			if (!cancelled) {
				updateCallback.setBinaryKind(computeBinaryKind(path, context));
				// Removing the entry afterwards lets a later request for the same context start a
				// new computation.
				dispose();
			}
		}

		/**
		 * Cancels this operation, which will prevent it from invoking any
		 * events in the future.
		 */
		void cancel() {
			cancelled = true;
			dispose();
		}

		/**
		 * Disposes this operation.
		 */
		private void dispose() {
			pendingOperations.remove(context, this);
		}
	}
}
