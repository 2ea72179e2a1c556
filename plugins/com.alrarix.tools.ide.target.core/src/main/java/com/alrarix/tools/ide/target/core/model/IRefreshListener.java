package com.alrarix.tools.ide.target.core.model;

/**
 * IRefreshListener is notified of refresh events
 * for all requests associated with a TargetRefreshRequest
 * 
 * 
 */
public interface IRefreshListener {
	/**
	 * Receives the parent request; the other callbacks receive individual child requests.
	 */
	void targetRefreshComplete(ITargetRefreshRequest report);
	void refreshed(IRefreshRequest request);
	void refreshAborted(IRefreshRequest request);
	void refreshFailed(IRefreshRequest request, String message);
}
