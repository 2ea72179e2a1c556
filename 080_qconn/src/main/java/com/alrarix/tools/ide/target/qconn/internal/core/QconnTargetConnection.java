/*
 * Holds what a qconn target reports about itself: the names of the attributes set on the base
 * connection, and a map from service name to service version. The connection thread calls
 * clearInfo after each new socket is opened and then fills both in again. isQconnOutofDate
 * compares the reported versions with the ones expected for the target's release, and getAdapter
 * maps the connection to the workspace project of the same name.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.TargetConnection;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;
import com.alrarix.tools.utils.target.QConnServiceVersion;
import com.alrarix.tools.utils.target.TargetServiceVersions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

public class QconnTargetConnection extends TargetConnection implements IQconnConnection {

	/**
	 * Names of the attributes this connection has set, kept so that clearInfo can null exactly
	 * those attributes.
	 */
	private ArrayList 	attributeNames = new ArrayList();
	/**
	 * Maps a service name to its QConnServiceVersion.
	 */
	private HashMap 	serviceMap = new HashMap();
	
	
	public QconnTargetConnection(ITargetConfiguration target) {
		super(target);
	}

	
	public synchronized String[] getAttributeNames() {
		// Returns a copy, so callers can iterate over it without holding the monitor.
		return (String[]) attributeNames.toArray(new String[attributeNames.size()]);
	}
	public synchronized void addName(String name) {
		attributeNames.add(name);
	}

	public void clearInfo() {
		// Iterates over a snapshot from getAttributeNames, so setAttribute runs outside this
		// object's monitor.
		Iterator iter = Arrays.asList(getAttributeNames()).iterator();
		while(iter.hasNext()) {
			String name = (String)iter.next();
			setAttribute(name,null);
		}
		synchronized (this) {
			attributeNames.clear();
			serviceMap.clear();
		}
	}

	public synchronized void setServiceInfo(String name, QConnServiceVersion version) {
		serviceMap.put(name, version);
	}
	
	public synchronized String[] getServices() {
		// Order is unspecified because the keys come from a HashMap.
		return (String[])serviceMap.keySet().toArray(new String[0]);
	}
	
	public synchronized QConnServiceVersion getVersion(String name) {
		if (name != null) {
			return (QConnServiceVersion) serviceMap.get(name);
		}
		return null;
	}

	/**
	 * Checks if the Qconn service versions match the ones currently
	 * available for the same Neutrino version.  If Qconn versions
	 * are out of date, returns true.
	 * @return True if out of date.
	 */
	public boolean isQconnOutofDate() {
		// A disconnected connection, or a release with no version map, is reported as up to date.
		if (isConnected()) {
			String osRelease = getAttribute("RELEASE"); //$NON-NLS-1$
			Map versionMap = TargetServiceVersions.getVersionMapForRelease(osRelease);
			if (versionMap != null) {			
				String[] services = getServices();
				for (int i = 0; i < services.length; i++) {
					QConnServiceVersion remote = getVersion(services[i]);
					QConnServiceVersion expected = (QConnServiceVersion) versionMap.get(services[i]);
					// A reported service is out of date only if the map expects a version and the
					// target's version is missing or older; services the map does not list are
					// ignored.
					if (expected != null && (remote == null || remote.comparesTo(expected) < 0)) {
						return true;
					}
				}
				// A service the release map lists but the target does not report also counts as
				// out of date.
				Iterator expectedIter = versionMap.keySet().iterator();
				while (expectedIter.hasNext()) {
					if (getVersion((String) expectedIter.next()) == null) return true;
				}
			}			
		}
		return false;
	}

	public Object getAdapter(Class adapter) {
		if (adapter == IProject.class) {
		  String name = getName();
		  // The project is looked up by the connection's name; null is returned if no member
		  // exists or the member is not a project.
		  IResource project = ResourcesPlugin.getWorkspace().getRoot().findMember(name);
		  if (project instanceof IProject) {
			  return project;
		  }
		  return null;
		}
		return super.getAdapter(adapter);
	}
}
