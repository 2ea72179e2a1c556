/*
 * Base for data providers that the target model wires up. The package sets the provider's id and
 * model through final package-private setters, and subclasses read them through protected getters.
 * The notify methods pass a refresh outcome to every non-null listener of the owning target
 * request and update the model's record of failed keys. The factory hooks, which subclasses may
 * replace, create elements and fetch element info.
 */
package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.IRefreshListener;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataInfo;
import com.alrarix.tools.ide.target.core.model.ITargetModel;

public  class InternalDataProvider{


	private  TargetModel model;
	private  String id;
	

	/**
	 * Final and package-private, so only this package assigns the id and subclasses cannot change
	 * how it is set.
	 */
	final void setID(String id) {
		this.id = id;
	}

	protected String getID() {
		return id;
	}

	final void setTargetModel(TargetModel model) {
		this.model = model;
	}
	
	protected ITargetModel getTargetModel() {
		return model; 
	}
	
	/**
	 * For each non-null listener, the request's keys for its element are recorded as failed before
	 * refreshFailed runs; with no non-null listener nothing is recorded. The target request must
	 * be a TargetRefreshRequest or the cast throws.
	 */
	protected void notifyListerner(IRefreshRequest request , String error) {
		Object listerners[] = ((TargetRefreshRequest)request.getTargetRequest()).getListeners();
	
		for (int i = 0; i < listerners.length; i++) {
			if(listerners[i] != null){
				model.addFailedRefreshKeys(request.getElement() ,request.getKeys());
				((IRefreshListener)listerners[i] ).refreshFailed(request , error);
			}
		}
	}
	
	
	protected void notifyListeners(IRefreshRequest request) {
		
		Object listerners[] = ((TargetRefreshRequest)request.getTargetRequest()).getListeners();	
		for (int i = 0; i < listerners.length; i++) {
			if(listerners[i] != null){
				// The failed keys are cleared before refreshed runs, so the listener already sees
				// them as no longer failed.
				model.removeFailRefreshKeys(request.getElement() , request.getKeys());
				((IRefreshListener)listerners[i] ).refreshed(request);
			}
		}
	}


	/**
	 * Lets subclasses specify their own TargetDataElement implemetation 
	 */
	protected ITargetDataElement createDataElement(IRefreshIndex index , ITargetDataElement parent, String name, String key,  int id) {
		// The parent must be a TargetDataElement or null, or the cast throws ClassCastException.
		return new TargetDataElement((TargetDataElement)parent,name,key, id);		
	}
	
	/**
	 * Lets subclass dynamically create there own element info
	 */
	protected ITargetDataInfo getElementInfo(ITargetDataElement element , boolean create) {		
		return model.getTargetElementInfo(element,create);
	}
	
	
	
	
}
