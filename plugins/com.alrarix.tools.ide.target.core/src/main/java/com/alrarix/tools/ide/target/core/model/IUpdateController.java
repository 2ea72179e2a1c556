package com.alrarix.tools.ide.target.core.model;

/**
 * Controler interface for managing update sites and target update
 * IUpdateControlManagers are accessible using the  {@link #getManager()}
 * method.
 *
 */
public interface IUpdateController {
	
    /**
     * Adds new update sites to be used in the next refresh cycle,
     * the created requests are based on the current refresh index. The
     * sites are designed to be top level update objects for requesting
     * information about DataKey instances
     * The update sites registration information will be burned into a 
     * refresh request and then cleared from the update controller. As 
     * a result the registration information can not be modified and only
     * use once but can be retrieved at any time. 
     * <br>
     * 
     * @param keys keys to update info on
     * @param elements elements to update info on
     * @param index refresh index object to be used, or a new index if it is null
     * @param updateRequests any external update requests to be associated with update site
     * @return all the built up refresh requests to be sent to the server
     */
    ITargetRefreshRequest[] buildRefreshRequests(DataKey[] keys,
            ITargetDataElement[] elements, IRefreshIndex index, ITargetRefreshRequest[] updateRequests);
    
    /**
     * Creates refresh requests for the update sites, the returned 
     * ITargetRefreshRequests should be used for sending refresh requests
     * out to the server. The requests will be based on the refresh index
     * that was passed into the registered update controller
     * 
     * When this method is invoked for each update controller the add
     * method should be invoked before this one, the method should only
     * be invoked once
     * 
     * @return an array of the ITargetRefreshRequests to send to the controller
     */
    public ITargetRefreshRequest[] buildRefreshRequests();
    
    /**
     * Creates refresh requests for the update sites, the returned 
     * ITargetRefreshRequests should be used for sending refresh requests
     * out to the server. The requests will be based on the time in the
     * given refresh index instead of creating a new RefreshIndex. 
     * 
     * When this method is invoked for each update controller the add
     * method should be invoked before this one, the method should only
     * be invoked once
     * 
     * @param index the index to use as the time for the ITargetRefreshRequests
     * @return an array of the ITargetRefreshRequests to send to the controller
     */
    public ITargetRefreshRequest[] buildRefreshRequests(IRefreshIndex index);
    
    /**
     * Sets up timer objects that will automatically request the same information
     * at a specified rate, requests will be created using the provided ITargetRefreshRequest
     * arrays.
     * @param intervalMillis rate to generate timer requests by
     * @param refreshRequests requests to send at the specified time interval
     * @return the timers that have been created
     */
    public ITimerRefresh[] scheduleRefresh(int intervalMillis, ITargetRefreshRequest[] refreshRequests);
    
    /**
     * Returns all the ITimerRefresh objects created by this controller
     * @return all timers that have been created
     */
    public ITimerRefresh[] getTimerRefresh();
    
    /**
     * Returns all of the update participants associated with this controller
     * @return the update participants associated with this controler
     */
    public IUpdateSiteParticipant[] getParticipants();
    
    /**
     * Returns the update manager for this controller
     * @return the parent update control manager for this controler
     */
    public IUpdateControlManager getManager();
    
    /**
     * Returns the update site for this controller
     * @return the update site
     */
    public IUpdateSite getSite();
    
    
}
