package com.alrarix.tools.ide.target.core.model;

/**
 * Top level target data update site, all dynamic target data 
 * requests are performed using these objects. The update sites
 * contain a group of participants that will all be notified and
 * included in any registration changes for any of the site partipants.
 *
 */
public interface IUpdateSite extends IRefreshListener {
    
    /**
     * Unique identifier for the update site
     * @return this sites ID
     */
    public String getSiteID();
    
    /**
     * Called by participants that have changed, will notify all relevant internal participants
     * and the parent update controller that update has occured. It is useful to register the parent
     * update controller with the site to reduce time taken for potentially multiple string compares
     */
    public void updateParticpantChanged();
}
