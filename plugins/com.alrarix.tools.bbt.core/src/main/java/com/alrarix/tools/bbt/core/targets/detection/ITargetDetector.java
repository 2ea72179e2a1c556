package com.alrarix.tools.bbt.core.targets.detection;

import com.alrarix.tools.bbt.core.targets.TargetType;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A definition of the operations for synchronous target detection. The
 * {@link ITargetDetector#detectTargets(TargetType, IProgressMonitor)} method must not
 * return until its task has completed.
 * <p>
 * Clients contributing to the target detection extension point must implement
 * this interface and declare the <tt>detector</tt> subelement in their
 * <tt>targetDetectors</tt> extension point attribute.
 * <p>
 * Clients must provide implementations for the {@link #detectTargets(TargetType, IProgressMonitor)}
 * method and must also provide implementations for the two supporting
 * methods {@link #supportsTargetType(TargetType)} and {@link #isEnabled()}.
 *
 */
public interface ITargetDetector {

	/**
	 * Indicates whether the receiver is enabled. This method should be called
	 * before {@link #detectTargets(TargetType, IProgressMonitor)} in order to
	 * ensure better performance.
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
	 * Searches for targets via the given detector instance. Clients must not 
	 * return from this method until their task has completed or has been canceled.
	 * It is legal for a client to return an empty array.
	 * 
	 * @param type the target type to detect.
	 * @param monitor a progress monitor to use; clients are responsible for
	 *        completing this monitor and for reporting and responding to
	 *        cancel requests.
	 * @return the list of detected targets if any.
	 */
	public List<DetectedTarget> detectTargets(TargetType type, IProgressMonitor monitor);
}
