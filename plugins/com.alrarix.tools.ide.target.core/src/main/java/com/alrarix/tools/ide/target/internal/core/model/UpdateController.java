/*
 * Connects one site and any number of participants that share a site ID to the refresh machinery
 * of target models. It turns each participant's keys and elements into refresh requests, grouping
 * the elements by target model and reusing earlier requests with the same refresh index. It can
 * also wrap requests in TimerRefresh objects, which it keeps in a shared list. As the refresh
 * listener of the requests it creates, it passes each completion, refresh, abort or failure to the
 * site first, if there is one, and then to every participant. The participant and timer
 * collections are synchronized wrappers; the site field is not.
 */
package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.IRefreshListener;
import com.alrarix.tools.ide.target.core.model.IRefreshManager;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITimerRefresh;
import com.alrarix.tools.ide.target.core.model.IUpdateControlManager;
import com.alrarix.tools.ide.target.core.model.IUpdateController;
import com.alrarix.tools.ide.target.core.model.IUpdateSite;
import com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.ide.target.internal.core.TargetDebug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.MultiStatus;

public class UpdateController implements IRefreshListener, IUpdateController{

    
    private final UpdateControlManager manager;
    private final String siteID;
    /**
     * Holds every TimerRefresh made by scheduleRefresh until removeTimerRefresh takes it out.
     */
    private Collection timerRefreshList = Collections.synchronizedCollection(new ArrayList());
    
    /**
     * At most one site. addSite keeps the first one, and only removeSite with that same instance
     * clears it.
     */
    private IUpdateSite site;
    private Collection participants = Collections.synchronizedList(new ArrayList());
    
    public UpdateController(UpdateControlManager manager,String siteID) {
        this.manager = manager;
        this.siteID = siteID;
    }
    
    

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.target.core.model.IUpdateController#getManager()
     */
    public IUpdateControlManager getManager() {
        return manager;
    }
    
    /**
     * Groups elements by their target model and keeps input order within each list. For example,
     * a(m1), b(m2), c(m1) gives {m1:[a,c], m2:[b]}; an empty array gives an empty map.
     */
    private Map getModelMap(ITargetElement[] elements){
        HashMap result = new HashMap();
        for(int i  = 0; i < elements.length; i++){
            ArrayList al = (ArrayList) result.get(elements[i].getTargetModel());
            if(al == null){
                al = new ArrayList();
                result.put(elements[i].getTargetModel(),al);
            }
            al.add(elements[i]);
        }
        return result;        
    }
    
    /**
     * This method will take the list of old refresh requests and reuse them instead of creating new requests when it can.
     * An old request is reused when it has the same refresh index and the same connected target model;
     * the elements of that model are added to it.
     * New refresh requests are created only for the remaining models.
     * The returned array lists the reused and new requests first, followed by the unchanged old ones.
     */
    public ITargetRefreshRequest[] buildRefreshRequests(DataKey[] keys, ITargetDataElement[] elements,IRefreshIndex index, ITargetRefreshRequest[] requests){
        Map modelElementMap = getModelMap(elements);
        // Collects CoreException statuses so that one failing model does not stop the others; it
        // is logged once at the end if anything was added.
        MultiStatus multiStatus = new MultiStatus(TargetCorePlugin.getUniqueIdentifier(), -1, "An Internal Error occurred while create refresh requests", null);
 
        ArrayList unusedRequests = new ArrayList();
        ArrayList newRequests = new ArrayList();
        
        // With no old requests, nothing is reused and every grouped model gets a new request
        // below.
        if(requests != null && requests.length > 0){
            unusedRequests.addAll(Arrays.asList(requests));
            for (int j = 0 ; j < requests.length; j++){
                // Only requests with an equal refresh index are candidates. All others stay in
                // unusedRequests and come back unchanged at the end.
                if(requests[j].getRefreshIndex().equals(index)){
                    ITargetModel targetModel = requests[j].getTargetModel();
                    // A request whose model is null or disconnected moves to the front part as it
                    // is, with no elements added.
                    if(targetModel == null || !targetModel.isConnected()){
                        newRequests.add(requests[j]);
                        unusedRequests.remove(requests[j]);
                        continue;
                    }
                         
                        
                    // This is null when no element belongs to this model, or when an earlier
                    // request for the same model already took them, because of the removal below.
                    ArrayList elementList = (ArrayList) modelElementMap.get(targetModel);
                    if(elementList != null){
                            
                        IRefreshManager rm = targetModel.getRefreshManager();
                        try {
                            // The request returned by addToRefreshRequest is kept, which may not
                            // be requests[j]. On a CoreException, requests[j] stays among the
                            // unused ones.
                            newRequests.add(rm.addToRefreshRequest(keys,(ITargetDataElement[]) elementList.toArray(new ITargetDataElement[elementList.size()]),index,requests[j]));
                            unusedRequests.remove(requests[j]);
                        } catch (CoreException e) {
                            multiStatus.add(e.getStatus());
                        }
                        // The entry is removed even if adding failed, so these elements do not
                        // also get a fresh request below.
                        modelElementMap.remove(targetModel);
                    }
                }
            }
        }
        
        /*
         * Finally construct the other requests   
         */
        
        Set mapEntries = modelElementMap.entrySet();        
        for (Iterator iter = mapEntries.iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            ITargetModel key = (ITargetModel) entry.getKey();  
            
            // Elements of a disconnected model are dropped with no request.
            if(!key.isConnected()) continue;
            
            IRefreshManager rm = key.getRefreshManager();
            try {
                ITargetRefreshRequest refreshRequest = rm.createRefreshRequest(keys,(ITargetDataElement[]) ((ArrayList) entry.getValue()).toArray(new ITargetDataElement[0]),index);
                // Only newly created requests get this controller as a listener here; reused ones
                // are not registered again.
                refreshRequest.addRefreshListener(this);
                newRequests.add(refreshRequest);
            } catch (CoreException e) {
                multiStatus.add(e.getStatus());
            }
        }        
        if(!multiStatus.isOK()){
            TargetCorePlugin.log(multiStatus);
        }  
        
        //append the requests that weren't changed to the new ones
        newRequests.addAll(unusedRequests);

        return (ITargetRefreshRequest[]) newRequests.toArray(new ITargetRefreshRequest[newRequests.size()]);
    }  
    
    /**
     * This method will cycle though all the refresh requests and establish a timer refresh
     * for each of them with the given interval.
     */
    public ITimerRefresh[] scheduleRefresh(int refreshInterval,ITargetRefreshRequest[] refreshRequests) {
        ArrayList timerRefreshes = new ArrayList();
        // The lock makes each batch appear in the shared list all at once to other threads.
        synchronized (timerRefreshList) {
            for (int i = 0; i < refreshRequests.length; i++) {
                // Each request gets its own TimerRefresh, all with the same interval.
                TimerRefresh tim = new TimerRefresh(this,refreshRequests[i],refreshInterval);
                timerRefreshList.add(tim);
                timerRefreshes.add(tim);
            }
        }
        return (ITimerRefresh[]) timerRefreshes.toArray(new ITimerRefresh[timerRefreshes.size()]);
    }

    void dispose(){
        
    }
    void removeTimerRefresh(TimerRefresh r){
        timerRefreshList.remove(r);
    }

    public ITimerRefresh[] getTimerRefresh(){
        // Returns a snapshot; later additions or removals do not change the returned array.
        return (ITimerRefresh[]) timerRefreshList.toArray(new ITimerRefresh[0]);
    }
    
    
    public void targetRefreshComplete(ITargetRefreshRequest req) {
        // The site hears first, then the participants. getParticipants gives a snapshot, so
        // changes made during a callback do not affect this loop.
        if(site != null) site.targetRefreshComplete(req);
        IUpdateSiteParticipant[] participants = getParticipants();
        for(int i = 0; i < participants.length; i++){
            participants[i].targetRefreshComplete(req);
        }
    }
    public void refreshed(IRefreshRequest req) {
        // Same forwarding order as targetRefreshComplete, followed by an optional debug trace.
        if(site != null) site.refreshed(req);
        IUpdateSiteParticipant[] participants = getParticipants();
        for(int i = 0; i < participants.length; i++){
            participants[i].refreshed(req);
        }
        if (TargetDebug.debugEnabled()) {
            TargetDebug.debugMsg("Refreshed: " + req.toString(), TargetDebug.DEBUG_REFRESH_REQUESTS);
        }       
    }
    public void refreshAborted(IRefreshRequest req) {
        if(site != null) site.refreshAborted(req);
        IUpdateSiteParticipant[] participants = getParticipants();
        for(int i = 0; i < participants.length; i++){
            participants[i].refreshAborted(req);
        } 
        if (TargetDebug.debugEnabled()) {
            TargetDebug.debugMsg("Refresh Aborted: " + req, TargetDebug.DEBUG_REFRESH_REQUESTS);
        }       
    }
    
    public void refreshFailed(IRefreshRequest req,String message) {
        // The failure message is passed unchanged to the site and each participant.
        if(site != null) site.refreshFailed(req,message);
        IUpdateSiteParticipant[] participants = getParticipants();
        for(int i = 0; i < participants.length; i++){
            participants[i].refreshFailed(req,message);
        }   
        if (TargetDebug.debugEnabled()) {
            TargetDebug.debugMsg("Refresh Failed: [" +message+"] : " + req, TargetDebug.DEBUG_REFRESH_REQUESTS);
        }       
    }
    
    public IUpdateSiteParticipant[] getParticipants() {
        // Copies the list into a new array, so callers can iterate while participants change.
        return (IUpdateSiteParticipant[]) participants.toArray(new IUpdateSiteParticipant[participants.size()]);
    }
    public void addSite(IUpdateSite site){
        // A second site with the same ID is ignored without error, yet registerControllerSite
        // still returns this controller to it.
        if(this.site == null) this.site = site;
    }
    public void removeSite(IUpdateSite site){
        // Compares by identity, so removing any other site does nothing.
        if(this.site == site) this.site = null;
    }
    public IUpdateSite getSite() {
        return site;
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.target.core.model.IUpdateController#removeParticipant(com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant)
     */
    public void removeParticipant(IUpdateSiteParticipant participant) {
        // Removes a single occurrence; a participant added twice stays registered once.
        participants.remove(participant);
        if(site!=null) site.updateParticpantChanged();
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.target.core.model.IUpdateController#addParticipant(com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant)
     */
    public void addParticipant(IUpdateSiteParticipant participant) {
        // Duplicates are not checked, and the site, if there is one, is told after the list
        // changes.
        participants.add(participant);
        if(site!=null) site.updateParticpantChanged();
    }

    public boolean hasParticipants(){
        // The manager uses this together with hasSite to decide when to discard this controller.
        if(participants.size() > 0) return true;
        return false;
    }
    
    public boolean hasSite(){
        if(site!=null) return true;
        return false;
    }
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.target.core.model.IUpdateController#getSiteID()
     */
    public String getSiteID() {
        return siteID;
    }
    
    
    /**
     * Folds each participant into the running array at RefreshIndex.NOW. Passing the previous
     * result back in lets participants on the same model share one request. With no participants,
     * the result is an empty array.
     */
    public ITargetRefreshRequest[] buildRefreshRequests(){
     
        IUpdateSiteParticipant[] siteParticipants = getParticipants();
        
        ITargetRefreshRequest[] refreshRequest = new ITargetRefreshRequest[0];
        for (int i = 0; i < siteParticipants.length; i++) {
            refreshRequest = buildRefreshRequests(siteParticipants[i].getKeys(),siteParticipants[i].getElements(),RefreshIndex.NOW,refreshRequest);
        }
        return refreshRequest;
    }
    
    /**
     * Same fold as buildRefreshRequests(), but with the caller's refresh index.
     */
    public ITargetRefreshRequest[] buildRefreshRequests(IRefreshIndex index){
        IUpdateSiteParticipant[] siteParticipants = getParticipants();
        
        ITargetRefreshRequest[] refreshRequest = new ITargetRefreshRequest[0];
        for (int i = 0; i < siteParticipants.length; i++) {
            refreshRequest = buildRefreshRequests(siteParticipants[i].getKeys(),siteParticipants[i].getElements(),index,refreshRequest);
        }
        return refreshRequest;        
    }
}
