package com.alrarix.tools.ide.target.core;

/**
 * IProcessOwner is used to retrieve information about an owner of a target process.
 **/
public interface IProcessOwner {
	
	/**
	 *  Returns the real uid of the process owner.  When forceWeak is true the owner
	 *  data may be replied to a previously queried and succeeded owner or if forceWeak
	 *  is false a new data request will be made of the target for the data.  If there 
	 *  is no previous data or the new request fails this method will return TConstants.ERROR
	 * 
	 * @param forceWeak 
	 * @return UID of this process owner.
	 */
	int getUID( boolean forceWeak );
	
	/**
	 *  Returns the real gid of the process owner.  When forceWeak is true the owner
	 *  data may be replied to a previously queried and succeeded owner or if forceWeak
	 *  is false a new data request will be made of the target for the data.  If there 
	 *  is no previous data or the new request fails this method will return TConstants.ERROR
	 * 
	 * @param forceWeak 
	 * @return GID of this process owner.
	 */
	int getGID( boolean forceWeak );

}
