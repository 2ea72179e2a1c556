package com.alrarix.tools.bbt.core.signing;

import com.alrarix.tools.bbt.core.targets.DevicePIN;

import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/*******************************************************************************
 * Representation of a debug token.
 * 
 *******************************************************************************/
public interface IDebugToken {
    
    /**
     * State of a debug token.
     */
    public enum State {
        /** Loaded */
        LOADED,
        
        /** Information not loaded */
        NOTFOUND
    }
    
    /**
     * @return path to the debug token file
     */
    public IPath getPath();

    /**
     * returns the PINs that this debug token was signed against.
     * 
     * @return list of PINs or empty list
     */
     public List<DevicePIN> getPINs();
     
     /**
      * @return date that this Debug Token was issued, or <code>null</code> if
      *         not loaded
      */
     public Date getIssue();
     
     /**
      * @return date that this Debug Token expires, or <code>null</code> if
      *         not loaded
      */
     public Date getExpiry();
     
     /**
      * @return Name of the owner of the debug token, or <code>null</code> if
      *         not loaded
      */
     public String getAuthor();
     
     /**
      * @return ID number of the person who signed the debug token, or
      *         <code>null</code> if not loaded
      */
     public String getAuthorId();
     
     /**
      * @return the System Actions granted by this Debug Token, or an empty list
      *         if not loaded
      */
     public List<String> getSystemActions();
     
     /**
      * @return state of the debug token 
      */
     public IDebugToken.State getState();
}
