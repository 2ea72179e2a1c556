package com.alrarix.tools.bbt.core.targets.detection.async;

import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.ITargetDetector;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetector.IAsyncTargetDetectorListener;
import com.alrarix.tools.bbt.core.utils.RegistryReader;
import com.alrarix.tools.bbt.internal.core.nls.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Registry of asynchronous target detectors.
 */
public interface IAsyncTargetDetectorRegistry {
	/**
	 * Extension point for this registry is targetDetectors (com.alrarix.tools.bbt.core.targetDetectors).
	 * It can support two types of detectors, synchronous detectors (specified by &lt;detector>
	 * tag) and asynchronous detectors (specified by &lt;asyncDetector> tag).
	 */
	IAsyncTargetDetectorRegistry INSTANCE = new Impl();

	/**
	 * Returns whether there is a target detector that supports the given type of targets and is enabled, or
	 * there is an asynchronous target detector that supports the given type of targets and is enabled 
	 * @param type the target type, or null for any type
	 * @return true if some enabled detector supports the type
	 */
	boolean isDetectionEnabled(TargetType type);
	/**
	 * @param resultSink a sink for the results of this detection operation
	 * @param types the types of targets to look for.
	 * @param monitor a progress monitor.
	 */
	void detectTargets(IAsyncTargetDetectorListener resultSink, Collection<TargetType> types, IProgressMonitor monitor);

	class Impl implements IAsyncTargetDetectorRegistry {

		private final List<ITargetDetector> detectors = new ArrayList<ITargetDetector>();
		private final List<IAsyncTargetDetector> asyncDetectors = new ArrayList<IAsyncTargetDetector>();

		/**
		 * Both detector lists are filled only here, once, when INSTANCE is built, so detectors
		 * added to the extension registry later are not seen.
		 */
		private Impl() {
			//parse extension point
			new TargetDetectorsReader(detectors, asyncDetectors).readRegistry();
		}

		/**
		 * A null type matches any enabled detector. Sync detectors are checked before async ones,
		 * and the first match returns.
		 */
		public boolean isDetectionEnabled(TargetType type) {
			// Check for synchronous detectors
			for (ITargetDetector detector : detectors) {
				if (detector.isEnabled() && (type == null ||  (detector.supportsTargetType(type)))){
					return true;
				}
			}
			// Check for asynchronous detectors
			for (IAsyncTargetDetector detector : asyncDetectors) {
				if (detector.isEnabled() && (type == null ||  (detector.supportsTargetType(type)))){
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns as soon as the job is scheduled. Results, errors and done() reach the callback
		 * from the job's thread.
		 */
		public void detectTargets(IAsyncTargetDetectorListener callback, Collection<TargetType> types, IProgressMonitor parentMonitor) {
			new TargetDetectionJob(types, callback, parentMonitor).schedule();
		}

		/**
		 * Job that runs all enabled target detectors.
		 */
		private final class TargetDetectionJob extends Job {

			private final Collection<TargetType> types;
			private final IAsyncTargetDetectorListener callback;
			private final ForwardingListener forwardingListener;
			private final IProgressMonitor parentMonitor;

			private TargetDetectionJob(Collection<TargetType> types,
					IAsyncTargetDetectorListener callback,
					IProgressMonitor parentMonitor) {
				super("Detecting targets"); //$NON-NLS-1$
				this.types = types;
				this.callback = callback;
				this.forwardingListener = new ForwardingListener(callback);
				this.parentMonitor = parentMonitor;
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// Total work is (sync + async detectors) × types × 100, so with 2 sync and 1 async
				// detector over 2 types the task spans 600 units. Every detector gets 100 units
				// per type, whether it runs or is skipped, so the bar ends full. An empty types
				// collection gives zero work and no detection.
				parentMonitor.beginTask(
						Messages.ITargetDetectorRegistry_detectingTargets,
						(detectors.size() + asyncDetectors.size()) * types.size() * 100);
				try {
					for (TargetType type : types) {
						if(monitor.isCanceled() || parentMonitor.isCanceled()){
							break; // exit the job
						}
						for (ITargetDetector detector : detectors) {
							// This break leaves only the detector loop. The checks in the async
							// loop and the type loop then end the whole run within the current
							// type.
							if(monitor.isCanceled() || parentMonitor.isCanceled()){
								break; // exit the job
							}
							// A null entry in types matches every enabled detector, as in
							// isDetectionEnabled.
							if (detector.isEnabled() && (type == null || detector.supportsTargetType(type))){
								//Spent 100 working on a synchronous detector
								List<DetectedTarget> detectedTargets = detector.detectTargets(type, new SubProgressMonitor(parentMonitor, 100));
								//the detector has completed detection, update the callback listener (so the user can see the results ASAP)
								forwardingListener.update(detectedTargets);
							} else {
								//no detection run, but spent 100 nonetheless.
								parentMonitor.worked(100);
							}
						}

						for (IAsyncTargetDetector detector : asyncDetectors) {
							if(monitor.isCanceled() || parentMonitor.isCanceled()){
								break; // exit the job
							}
							if(detector.isEnabled() && (type == null || detector.supportsTargetType(type))){
								// Async detectors report through forwardingListener, which
								// swallows their done() calls, so the caller's done() fires only
								// once, from the finally block.
								detector.detectTargets(forwardingListener, type, new SubProgressMonitor(parentMonitor, 100));
							} else {
								parentMonitor.worked(100);
							}
						}
					}
				} finally {
					//Called(only) once, when detection is completed
					callback.done();
					parentMonitor.done();
				}
				// OK is returned even when the run was cancelled or ended early.
				return Status.OK_STATUS;
			}
		}

		/**
		 * Passes update and error straight through to the caller's listener but drops done,
		 * because every async detector calls it once per run.
		 */
		private static final class ForwardingListener implements IAsyncTargetDetectorListener {

			private final IAsyncTargetDetectorListener callback;

			private ForwardingListener(IAsyncTargetDetectorListener callback) {
				this.callback = callback;
			}

			public void update(Collection<DetectedTarget> targets) {
				callback.update(targets);
			}

			public void error(IStatus status) {
				callback.error(status);
			}

			/**
			 * Will be called multiple times (one per detector), so it's just a no-op
			 */
			public void done() {
				// no-op
			}

		}

		private static class TargetDetectorsReader extends RegistryReader {

			private static final String EXT_PT = "targetDetectors"; //$NON-NLS-1$

			private static final String E_DETECTOR = "detector"; //$NON-NLS-1$
			private static final String E_ASYNC_DETECTOR = "asyncDetector"; //$NON-NLS-1$
			private static final String A_CLASS = "class"; //$NON-NLS-1$
			private static final String A_ID = "id"; //$NON-NLS-1$

			private final List<ITargetDetector> detectors;
			private final List<IAsyncTargetDetector> asyncDetectors;

			TargetDetectorsReader(List<ITargetDetector> detectors, List<IAsyncTargetDetector> asyncDetectors) {
				// Reads the targetDetectors extension point declared by the com.alrarix.tools.bbt.core
				// bundle.
				super("com.alrarix.tools.bbt.core", EXT_PT); //$NON-NLS-1$
				this.detectors = detectors;
				this.asyncDetectors = asyncDetectors;
			}

			/**
			 * Returns true for either detector tag even when an attribute is missing or the class
			 * cannot be created, and false for any other element name.
			 */
			@Override
			protected boolean doAdd(final IConfigurationElement config, final String extensionID, final String extensionName) {

				boolean result = false;

				if (E_DETECTOR.equals(config.getName())) {
					final String clazz = requireAttribute(config, A_CLASS);
					final String id = requireAttribute(config, A_ID);

					// Both class and id are required. A detector whose creation returns null is
					// left out of the list.
					if (id != null && clazz != null) {
						ITargetDetector detector = createExtension(config, A_CLASS, ITargetDetector.class);
						if(detector != null){
							detectors.add(detector);
						}
					}
					result = true;
				}else if (E_ASYNC_DETECTOR.equals(config.getName())) {
					final String clazz = requireAttribute(config, A_CLASS);
					final String id = requireAttribute(config, A_ID);

					if (id != null && clazz != null) {
						IAsyncTargetDetector detector = createExtension(config, A_CLASS, IAsyncTargetDetector.class);
						if(detector != null){
							asyncDetectors.add(detector);
						}
					}
					result = true;
				}
				return result;
			}
		}
	}
}
