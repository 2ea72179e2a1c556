/*
 * Serializable header object stored near the start of a log, holding the system name, format
 * version bytes, data keys and string attributes. Its custom readObject converts older serialized
 * forms so that every instance reads attributes through one map.
 */
package com.alrarix.tools.ide.sysinfo.log.core.logfile;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;

final class SysinfoLogFileInfo implements ISysinfoLogFileInfo, Serializable {

	private static final long serialVersionUID = 1185270758103559609L;
	
	private byte [] version;
	
	private String name;
	
	private DataKey [] keys;
	
	/**
	 * Maps String keys to String values; getAttribute casts the values back to String.
	 */
	private HashMap attributes = new HashMap();
	
	public SysinfoLogFileInfo(String name, DataKey [] keys, byte [] version) {
		this.name = name;
		this.keys = keys;
		this.version = version;
	}
	
	public byte [] getVersion() {
		return version;
	}
	
	public DataKey [] getDataKeys() {
		return keys;
	}
	
	public String getSystemName() {
		return name;
	}
	
	public void setAttribute(String key, String value) {
		this.attributes.put(key, value);
	}
	
	public String getAttribute(String key) {
		// This key always returns the system name, even if the map holds a different value under
		// it.
		if("ATTR_TARGET_NAME".equals(key)) {
			return name;
		}
		return (String)attributes.get(key);
	}
	
	// Migration method
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Reads fields by name so that both the old and the current serialized layouts load. The
		// version bytes must be present, since they are indexed directly below.
		java.io.ObjectInputStream.GetField fields = in.readFields();
		version = (byte []) fields.get("version", null);
		name = (String) fields.get("name", null);
		keys = (DataKey[]) fields.get("keys", null);
		// Version '1','0' headers stored a RefreshIndex field named index instead of a map; its
		// time becomes ATTR_START_INDEX, so a time of 5000 is stored as "5000".
		if(version[0] == '1' && version[1] == '0') {
			attributes = new HashMap();
			RefreshIndex index = (RefreshIndex)fields.get("index", null);
			attributes.put("ATTR_START_INDEX", Long.toString(index.getTime()));
		} else {
			// Falls back to an empty map if the stream has no attributes field.
			attributes = (HashMap)fields.get("attributes", new HashMap());
		}
	}
}
