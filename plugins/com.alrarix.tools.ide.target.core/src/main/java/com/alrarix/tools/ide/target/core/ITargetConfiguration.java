package com.alrarix.tools.ide.target.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A Target configuration specifies how a connection to a target will
 * be made.
 * 
 * Clients may not implement - see ITargetConfigurationWorkingCopy
 * 
 */
public interface ITargetConfiguration extends IAdaptable {
   /**
    * Returns the name of this connection
    * @return the name of this connection
    */
   String getName();
   
   /**
    * Returns the connection type for this connection
    * @return the connection type for this connection
    */
   ITargetConnectionType getType ();

   /**
    * Returns the attribute of this connection
    * @return the attribute of this connection
    */
   long getAttribute(String key , long defaultValue );

   /**
    * Returns the attribute of this connection
    * @return the attribute of this connection
    */
   int getAttribute(String key , int defaultValue );

   /**
    * Returns the attribute of this connection
    * @return the attribute of this connection
    */
   String getAttribute( String key , String defaultValue);

   /**
    * Returns a working copy of this connection
    * @return a working copy of this connection
    */
   public ITargetConfigurationWorkingCopy getWorkingCopy() throws CoreException;  
   
   /**
    * Returns the location associated with connection
    * @return the location associated with connection
    */
   public IPath getLocation();

   /**
    * Deletes this configuration
    */
   public void delete(boolean force, IProgressMonitor monitor) throws CoreException;
}
