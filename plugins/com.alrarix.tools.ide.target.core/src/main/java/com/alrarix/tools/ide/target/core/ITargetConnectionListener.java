package com.alrarix.tools.ide.target.core;

/**
 * An ITargetListener can be attached to an ITarget object.
 * It will report changes that occur in the target object.
 */

public interface ITargetConnectionListener {

   /**
    * Called when a target is being connected, disconnected, has an updated status
    * 
    * @param connection the connection being modified
    */
    void connectionChanged( ITargetConnection connection );
}
