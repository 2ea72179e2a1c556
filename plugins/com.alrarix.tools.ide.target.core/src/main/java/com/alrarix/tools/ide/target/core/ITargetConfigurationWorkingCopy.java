package com.alrarix.tools.ide.target.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * A Target configuration specifies how a connection to a target will
 * be made.
 * 
 * Clients may not implement
 * 
 */
public interface ITargetConfigurationWorkingCopy extends ITargetConfiguration {
   /**
    * Sets the attribute of this connection.
    * 
    * @param key the key used to identify the attribute
    * @param value the value of the attribute
    */
      void setAttribute( String key , long value ) throws CoreException;

   /**
    * Sets the attribute of this connection.
    * 
    * @param key the key used to identify the attribute
    * @param value the value of the attribute
    */
      void setAttribute( String key , String value ) throws CoreException;
      
   /**
    * Saves this working connection.
    * 
    * @return the resulting status of the save
    */
      IStatus save();
          
}
