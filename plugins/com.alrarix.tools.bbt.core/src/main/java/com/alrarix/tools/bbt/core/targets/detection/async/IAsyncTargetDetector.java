package com.alrarix.tools.bbt.core.targets.detection.async;

import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Client interface for the asynchronous detection framework. The
 * {@link IAsyncTargetDetector#detectTargets(IAsyncTargetDetectorListener, TargetType, IProgressMonitor)}
 * method may return before its task has completed or even started.
 * <p>
 * Clients contributing to the target detection extension point must implement
 * this interface and declare the <tt>asyncDetector</tt> subelement in their
 * <tt>targetDetectors</tt> extension point attribute.
 * <p>
 * Clients must provide implementations for the {@link #detectTargets(IAsyncTargetDetectorListener, TargetType, IProgressMonitor)}
 * method and must also provide implementations for the two supporting
 * methods {@link #supportsTargetType(TargetType)} and {@link #isEnabled()}.
 *
 */
public interface IAsyncTargetDetector {

	/** Reports detected targets and target detection completion. */
	public interface IAsyncTargetDetectorListener {

		/** Transmits detected targets. May be invoked at any time. */
		public void update(Collection<DetectedTarget> detectedTargets);

		/** Causes the receiver to handle an error condition. */
		public void error(IStatus status);

		/**
		 * Notifies the receiver that its task has been completed. No further
		 * calls to {@link #update(Collection)} or {@link #error(IStatus)}
		 * will occur.
		 */
		public void done();
	}

	/**
	 * Indicates whether the receiver is enabled. This method should be called
	 * before {@link #detectTargets(IAsyncTargetDetectorListener, TargetType, IProgressMonitor)}
	 * in order to ensure better performance.
	 * 
	 * @return true if the receiver is generally enabled; false otherwise.
	 */
	public boolean isEnabled();

	/**
	 * Indicates whether the receiver may detect targets of a given type.
	 * 
	 * @param type the target type to query;
	 * @return true if the receiver supports targets of the given type;
	 *             false otherwise.
	 */
	public boolean supportsTargetType(TargetType type);

	/**
	 * Searches for targets via the given detector instance. Clients are
	 * not required to return synchronously from this method. This is
	 * distinct from the synchronous API.
	 * 
	 * @param listener a callback that should receive target updates as well
	 *        as notification of task completion.
	 * @param type the target type to detect.
	 * @param monitor a progress monitor to use; clients are responsible for
	 *        completing this monitor and for reporting and responding to
	 *        cancel requests.
	 */
	public void detectTargets(IAsyncTargetDetectorListener listener, TargetType type, IProgressMonitor monitor);
}
