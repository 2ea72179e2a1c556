/*
 * Keeps one UpdateController per site ID. A controller is created the first time any add, remove,
 * register or deregister call names that ID, and it is dropped again once it has neither
 * participants nor a site. Participants and a site with the same ID share that controller, so a
 * site registered after its participants finds them already attached. getUpdateController only
 * looks the ID up and returns null when no controller exists for it.
 */
package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.model.IUpdateControlManager;
import com.alrarix.tools.ide.target.core.model.IUpdateController;
import com.alrarix.tools.ide.target.core.model.IUpdateSite;
import com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant;

import java.util.HashMap;

public class UpdateControlManager implements IUpdateControlManager{
	
    /**
     * Raw, unsynchronized map from site ID string to its UpdateController.
     */
    HashMap updateControllers = new HashMap();
    
    
    
	private UpdateController getController(String siteID) {
        UpdateController controller = (UpdateController) updateControllers.get(siteID);
        if(controller == null) {
            controller = new UpdateController(this,siteID);
            updateControllers.put(siteID,controller);
        }
        return controller;
    }

    private void checkControllerforRemoval(UpdateController controller) {
        if(!controller.hasParticipants() && !controller.hasSite()){
            controller.dispose();
            // The controller's own ID matches its map key, because getController stored it under
            // that same ID.
            updateControllers.remove(controller.getSiteID());
        }
    }
	public void addUpdateParticipant(IUpdateSiteParticipant participant) {
        getController(participant.getSiteID()).addParticipant(participant);
    }

	public void removeUpdateParticipant(IUpdateSiteParticipant participant) {
        // A participant whose ID is unknown causes a controller to be created, and
        // checkControllerforRemoval then drops it again if it is empty.
        UpdateController controller = getController(participant.getSiteID());
        controller.removeParticipant(participant);
        checkControllerforRemoval(controller);
    }

	public IUpdateController registerControllerSite(IUpdateSite site) {
        UpdateController controller = getController(site.getSiteID()); 
        controller.addSite(site);
        return controller;
    }

	public void deregisterControllerSite(IUpdateSite site) {
        UpdateController controller = getController(site.getSiteID());
        controller.removeSite(site);
        checkControllerforRemoval(controller);
    }

    public IUpdateController getUpdateController(String siteID) {
        return (IUpdateController) updateControllers.get(siteID);
    }

    public void dispose(){
        // Empties the map without calling dispose on each controller.
        updateControllers.clear();
    }
}
