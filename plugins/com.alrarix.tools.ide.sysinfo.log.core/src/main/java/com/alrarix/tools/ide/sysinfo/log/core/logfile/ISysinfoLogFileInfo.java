/*
 * Read-only view of a log file's header, giving its system name, version bytes, data keys and
 * string attributes.
 */
package com.alrarix.tools.ide.sysinfo.log.core.logfile;

import com.alrarix.tools.ide.target.core.model.DataKey;

public interface ISysinfoLogFileInfo {
	
	public String getSystemName();
	public byte [] getVersion();
	public DataKey [] getDataKeys();
	public String getAttribute(String key);
}
