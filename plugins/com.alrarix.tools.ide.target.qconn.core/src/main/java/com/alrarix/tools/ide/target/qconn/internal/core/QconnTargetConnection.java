/*
 * Holds runtime information for a qconn connection: the names of attributes recorded on it, and a
 * map from service name to reported version. clearInfo first nulls each recorded attribute, then
 * empties both collections. isQconnOutofDate checks the reported versions against the expected map
 * for the target's RELEASE attribute. getAttribute adds a fallback for OS: it asks the target when
 * connected, otherwise it reads the configuration's OSTYPE, defaulting to nto.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.TargetConnection;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;
import com.alrarix.tools.ide.target.qconn.core.QconnConnectionHelper;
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
import org.eclipse.core.runtime.CoreException;

public class QconnTargetConnection extends TargetConnection implements IQconnConnection {

	/**
	 * Filled by addName. Duplicates are kept, so clearInfo may null the same attribute more than
	 * once.
	 */
	private ArrayList attributeNames = new ArrayList();
	/**
	 * Maps service name to QConnServiceVersion; calling setServiceInfo again for a name overwrites
	 * its earlier version.
	 */
	private HashMap serviceMap = new HashMap();

	public QconnTargetConnection(ITargetConfiguration targetConfig) {
		super(targetConfig);
	}

	public synchronized String[] getAttributeNames() {
		return (String[]) attributeNames.toArray(new String[attributeNames
				.size()]);
	}

	public synchronized void addName(String name) {
		attributeNames.add(name);
	}

	public void clearInfo() {
		// Iterates over an array snapshot, so setAttribute is called here without holding this
		// object's lock.
		for (Iterator iter = Arrays.asList(getAttributeNames()).iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			setAttribute(name, null);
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
		return (String[]) serviceMap.keySet().toArray(new String[0]);
	}

	public synchronized QConnServiceVersion getVersion(String name) {
		// A null name returns null without a map lookup.
		if (name != null) {
			return (QConnServiceVersion)serviceMap.get(name);
		}
		return null;
	}

	/**
	 * True only when connected and the release has a version map. Then it is true if any reported
	 * service that the map lists is older than expected or has no version, or if a service the map
	 * lists is not reported. Reported services that the map does not list are ignored.
	 */
	public boolean isQconnOutofDate() {
		if (isConnected()) {
			String osRelease = getAttribute("RELEASE");
			Map versionMap = TargetServiceVersions.getVersionMapForRelease(osRelease);
			if (versionMap != null) {
				// Example: expected {a:2, b:1}, reported {a:3, c:1}. a passes, c is skipped as
				// unlisted, then the second loop finds b unreported and returns true.
				String[] services = getServices();
				for(int i = 0; i < services.length; i++) {
					QConnServiceVersion remoteVersion = getVersion(services[i]);
					QConnServiceVersion expectedVersion = (QConnServiceVersion)versionMap.get(services[i]);
					if (expectedVersion != null) {
						if (remoteVersion == null) {
							return true;
						} else if(remoteVersion.comparesTo(expectedVersion) < 0) {
							return true;
						}
					}
				}
				// The loop only visits reported services, so expected ones the target never reported
				// are checked here.
				for (Iterator iter = versionMap.keySet().iterator(); iter.hasNext();) {
					if (getVersion((String) iter.next()) == null) {
						return true;
					}
				}
			}
		}
		return false; 
	}

	public Object getAdapter(Class adapter) {
		if (adapter == IProject.class) {
			final String name = getName();
			// getName() is used as the workspace member name. A file or folder with that name, or
			// no member at all, gives null.
			final IResource project = ResourcesPlugin.getWorkspace().getRoot().findMember(name);
			if (project instanceof IProject) {
				return project;
			}
			return null;
		}
		return super.getAdapter(adapter);
	}
	
	public String getAttribute(String key) {
		String result = super.getAttribute(key);
		if (result == null) {
			// Only OS has a fallback; any other missing key returns null.
			if (key.equals("OS")) {
				if (isConnected()) {
					try {
						// A CoreException while querying the target yields null, not the
						// configured OS type.
						result = QconnConnectionHelper.getOS(this);
					} catch (CoreException e) {
						// bad connection?
						return null;
					}
				} else {
					result = getTargetConfiguration().getAttribute(IQconnTargetConfigurationConstants.OSTYPE, "nto");
				}
			}
		}
		return result;
	}
}
