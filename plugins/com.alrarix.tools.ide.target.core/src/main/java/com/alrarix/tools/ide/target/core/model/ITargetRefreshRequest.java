package com.alrarix.tools.ide.target.core.model;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class contains information about a given request and is the returned result
 * when a refresh request is made. This class is most commonly used to get the status of a
 * refresh request. Note that a request must be started before it does anything. Creating a
 * request does not start it automatically.
 *
 * <b>NOTE</b> When a request is <em> disposed</em> it CANNOT be started again. It 
 * <b> MUST BE RECREATED</b>
 */
public interface ITargetRefreshRequest
{
	/**
	 * This is the platform's shared OK status, the only one here whose isOK() is true.
	 */
	public static final IStatus STATUS_OK              = Status.OK_STATUS;
	/**
	 * INFO severity makes isOK() false while a refresh runs, even though nothing has failed. Codes
	 * 1 and 2 tell active and canceled apart under the same plugin id.
	 */
	public static final IStatus STATUS_REFRESH_ACTIVE  = new Status(IStatus.INFO, TargetCorePlugin.getUniqueIdentifier(), 1, "Refresh Inprogress", null);
	/**
	 * Also INFO severity, so a canceled request does not report an error through its severity. Its
	 * code 2 is what separates it from an active refresh.
	 */
	public static final IStatus STATUS_REFRESH_CANCELED= new Status(IStatus.INFO, TargetCorePlugin.getUniqueIdentifier(), 2, "Refresh Canceling", null);
	/**
	 * This is the only ERROR status here. Code -1 keeps it apart from the positive codes of the
	 * INFO statuses.
	 */
	public static final IStatus STATUS_DISPOSED        = new Status(IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1, "Request disposed", null);



	/**
	 * Get the ITargetModel that is the target of the request.
	 */
	public ITargetModel getTargetModel();

	/**
	 * Get the array of IRefreshRequests that have been created from target model.
	 */
	public IRefreshRequest[] getRefreshRequests();



	/**
	 * Get the status of this request. If the status is not OK (unless canceled), then
	 * the result of this request will not be valid.
	 * <b>Status codes</b>
	 *  <li>codes.OK - If the refresh request succeeded
	 *  <li>codes.REFRESH_ACTIVE - If the refresh already in progress
	 *  <li>codes.DISPOSED - If the request has been disposed.
	 */
	public IStatus getStatus();

	/**
	 * This method will initate the actual refresh. After this point the <code>Status</code> of the request
	 * will be set to <code>REFRESH_ACTIVE</code>. When the status changes back to <code>OK</code> then the refresh data
	 * will be valid.
	 * <p>
	 * If the request cannot be started a <code>CoreException</code> will be thrown containing
	 * the reason for why it cannot begin.
	 *
	 * @throws CoreException if this request cannot be started.
	 */
	public void start() throws CoreException;

	/**
	 * Starts the request and blocks until it is complete or the timeout has passed.
	 *
	 * @param timeout the longest wait in milliseconds
	 * @throws CoreException if this request cannot be started.
	 */
	public void perform(int timeout) throws CoreException;

	/**
	 * This method will terminate an executing refresh request. When a refresh is
	 * canceled. A request is still done when this method is used. The status however will
	 * be set to <code>STATUS_REFRESH_CANCELED</code>, and all future <b>listeners</b>
	 * will be notified of the <code>request complete</code> event. A <code>DISPOSED</code>
	 *  request is effectively <code>canceled</code>.
	 */
	public void cancel();

	/**
	 * Get the table index which is mapped to this Refresh Request
	 */
	public IRefreshIndex getRefreshIndex();

	/**
	 * Add a refresh listener.
	 * This listener will get notified when a request successfully completes.
	 * See IRefreshListener for more specific details.
	 *
	 * @param aListener New IRefreshListener to add
	 */
	public void addRefreshListener(IRefreshListener aListener);

	/**
	 * Removes a specified listener.
	 *
	 * @param aListener IRefreshListener to be removed
	 */
	public void removeRefreshListener(IRefreshListener aListener);

	/**
	 * Dispose of this request - in doing so it prevent any further calls to start the
	 * request try to start it. The status will also be changed to <code>STATUS_DISPOSED</code>.
	 *
	 */
	public void dispose();

	/**
	 * Sets whether this request is disposed once it completes.
	 *
	 * @param deleteResultsQuietly true to dispose the request on completion
	 */
	public void setDisposeOnCompletion(boolean deleteResultsQuietly);

	/**
	 * Shows a progress monitor with updates for the lifetime of the refresh.
	 * @param show
	 */
	public void showProgress(boolean show);

}
