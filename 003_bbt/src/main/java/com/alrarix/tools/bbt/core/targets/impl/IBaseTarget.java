package com.alrarix.tools.bbt.core.targets.impl;

import com.alrarix.tools.bbt.core.targets.ITarget;

/**
 * Interface used by classes in the target database to allow changing of target settings.  This is not meant to be
 * implemented but is used internally in this plugin. 
 */
public interface IBaseTarget extends ITarget {
    public void setName(String name);
    public void setHostname(String hostname);
    public void setUseDefaultDebugHostname(boolean useDefaultDebugHostname);
    /**
     * True when no explicit debug hostname is set; getDebugHostname then falls back to its
     * detector hint.
     */
    public boolean useDefaultDebugHostname();
    public void setDebugHostname(String hostname);
    public String getDebugHostname(BaseTarget.IDebugHostIPDetector detectorHint);
}
