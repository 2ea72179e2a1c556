package com.alrarix.tools.ide.target.core.model;

/**
 * IUpdateControlManager manages and administers IUpdateControllers and IUpdateParticipants. 
 *
 */

public interface IUpdateControlManager {
	
	void addUpdateParticipant(IUpdateSiteParticipant participant);
	
	void removeUpdateParticipant(IUpdateSiteParticipant participant);

	/**
	 * registers an IUpdateSite controller. An attached controller manages updates
	 * for all elements associated with the update site.
	 * 
	 * Controllers are <b>required</b> to deregister upon completion if they are registered.
	 * @param site
	 * @return IUpdateController managed for the site
	 */
	IUpdateController registerControllerSite(IUpdateSite site);

	/**
	 * Every site registered through registerControllerSite must be passed here once its controller
	 * has finished.
	 */
	void deregisterControllerSite(IUpdateSite site);

	IUpdateController getUpdateController(String controllerName);
}
