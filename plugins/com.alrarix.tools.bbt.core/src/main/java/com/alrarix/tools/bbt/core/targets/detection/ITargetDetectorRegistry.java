package com.alrarix.tools.bbt.core.targets.detection;

import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetector;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetectorRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Singleton registry encapsulating the registered target detectors and
 * providing methods for them to be used synchronously.
 * 
 */
public interface ITargetDetectorRegistry {

	/**
	 * Global singleton instance
	 */
	public static ITargetDetectorRegistry INSTANCE = new Impl();

	/**
	 * Indicates whether any detectors are enabled
	 *
	 * @return true if any detectors are enabled
	 */
	public boolean isDetectionEnabled();

	/**
	 * Indicates whether any detectors are enabled for a specific target type
	 *
	 * @return true if any detectors are enabled for the specific target type
	 */
	public boolean isDetectionEnabled(TargetType type);

	/**
	 * Uses the <tt>unknown</tt> type to detect targets.
	 * @see TargetType#UNKNOWN
	 */
	public List<DetectedTarget> detectTargets(IProgressMonitor monitor);

	/** Synchronously detects all targets with the specified type. */
	public List<DetectedTarget> detectTargets(TargetType type, IProgressMonitor monitor);

	/** Synchronously detects all targets with the specified types. */
	public List<DetectedTarget> detectTargets(Collection<TargetType> types, IProgressMonitor monitor);

	/**
	 * Default implementation of {@link ITargetDetectorRegistry}.
	 */
	public class Impl implements ITargetDetectorRegistry {
		/**
		 * A null type matches any enabled detector.
		 */
		public boolean isDetectionEnabled() {
			return IAsyncTargetDetectorRegistry.INSTANCE.isDetectionEnabled(null);
		}

		public boolean isDetectionEnabled(TargetType type) {
			return IAsyncTargetDetectorRegistry.INSTANCE.isDetectionEnabled(type);
		}

		public List<DetectedTarget> detectTargets(IProgressMonitor monitor) {
			return detectTargets(Collections.<TargetType>singletonList(TargetType.UNKNOWN), monitor);
		}

		public List<DetectedTarget> detectTargets(TargetType type, IProgressMonitor monitor) {
			return detectTargets(Collections.<TargetType>singletonList(type), monitor);
		}

		public List<DetectedTarget> detectTargets(Collection<TargetType> types, IProgressMonitor monitor) {
			// The single permit is taken at once, so the tryAcquire below blocks until error or
			// done releases it.
			final Semaphore semaphore = new Semaphore(1);
			final List<DetectedTarget> results = new ArrayList<DetectedTarget>();
			semaphore.acquireUninterruptibly();

			IAsyncTargetDetector.IAsyncTargetDetectorListener listener = new IAsyncTargetDetector.IAsyncTargetDetectorListener() {

				public void update(Collection<DetectedTarget> detectedTargets) {
					// This runs on the detection job's thread, not the caller's.
					synchronized (results) {
						results.addAll(detectedTargets);
					}
				}

				// An error also ends the wait, so results gathered up to that point are returned.
				public void error(IStatus status) {
					semaphore.release();
				}

				public void done() {
					semaphore.release();
				}
			};

			IAsyncTargetDetectorRegistry.INSTANCE.detectTargets(listener, types, monitor);
			try {
				// Waits at most two minutes. On timeout or interrupt, whatever has been collected
				// so far is returned. The boolean result is ignored.
				semaphore.tryAcquire(2, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				// keep the interrupt status for the caller
				Thread.currentThread().interrupt();
			}
			synchronized (results) {
				return new ArrayList<DetectedTarget>(results);
			}
		}

		private Impl() {
		}
	}
}
