package com.alrarix.tools.ide.sysinfo.log.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SysinfoLogUtil {
	
	/**
	 * Returns a collection of process data elements corresponding to the list of names that are running on the system
	 * @param system
	 * @param processList
	 * @return
	 */
	public static ITargetDataElement[] toProcessElements(ITargetDataElement system, List processList) {
		// Get list of all running processes
		ITargetDataElement[] processes = system.getChildren();
		// Only running children whose name is in the list are returned. Listed names with no
		// running process are left out, and every child sharing a listed name is included.
		ArrayList result = new ArrayList(processList.size());
		for (int i = 0; i < processes.length; i++) {
			ITargetDataElement element = processes[i];
			if (processList.contains(element.getName())) {
				result.add(element);
			}
		}
		return (ITargetDataElement[]) result.toArray(new ITargetDataElement[result.size()]);
	}

	/**
	 * Returns the target system of the connection with the given name, or null if there is no such connection
	 * 
	 * @param targetName
	 * @return
	 */
	public static ITargetDataElement toSystemElement(String targetName) {
		// Get the connection
		ITargetConnection connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(targetName);
		if (connection != null) {
			return connection.getTargetModel().getSystem();
		}
		return null;
	}

	/**
	 * Returns an array of data keys associated with the model
	 * 
	 * @param model
	 * @param keyList
	 * @return
	 */
	public static DataKey[] toDataKey(ITargetModel model, List keyList) {
		// A null key list gives an empty array.
		if (keyList == null) {
			return new DataKey[0];
		}

		ArrayList keys = new ArrayList(keyList.size());
		Iterator iter = keyList.iterator();
		while (iter.hasNext()) {
			String keyID = (String) iter.next();
			// Key ids have the form "class.id" and are split at the first dot, so "a.b.c" gives
			// class "a" and id "b.c".
			int dot = keyID.indexOf('.');
			String keyClass = keyID.substring(0, dot);
			String id = keyID.substring(dot + 1);

			// Check for wildcard. If a wildcard then add all keys for the id to the keys array
			if (id.equals("*")) {
				keys.addAll(Arrays.asList(model.getRegisteredDataKeys(keyClass)));
			} else {
				DataKey key = model.findRegisteredDataKey(keyClass, id);
				// Ids with no registered key are skipped.
				if (key != null) {
					keys.add(key);
				}
			}
		}
		return (DataKey[]) keys.toArray(new DataKey[keys.size()]);
	}
}
