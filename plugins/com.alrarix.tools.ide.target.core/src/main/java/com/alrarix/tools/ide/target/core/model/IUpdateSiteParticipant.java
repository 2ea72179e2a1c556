package com.alrarix.tools.ide.target.core.model;

/**
 * Update site participant to register with one 
 * update site.
 *
 */
public interface IUpdateSiteParticipant extends IRefreshListener {
    
    public String getParticipantName();
    public DataKey[] getKeys();
    public ITargetDataElement[] getElements();
    /**
     * ID of the single update site this participant registers with.
     */
    public String getSiteID();
}
