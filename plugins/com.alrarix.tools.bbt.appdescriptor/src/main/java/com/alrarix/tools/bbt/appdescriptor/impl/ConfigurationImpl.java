/*
 * A descriptor configuration: the container features plus a name read from and written to the
 * configuration element's name attribute.
 */
package com.alrarix.tools.bbt.appdescriptor.impl;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptorPackage.Literals;
import com.alrarix.tools.bbt.appdescriptor.Configuration;

import org.eclipse.emf.ecore.EClass;

class ConfigurationImpl extends ContainerImpl implements Configuration {

	ConfigurationImpl(EClass eClass) {
		super(eClass);
	}

	public String getName() {
		return (String) eGet(Literals.CONFIGURATION__NAME);
	}

	public void setName(String name) {
		eSet(Literals.CONFIGURATION__NAME, name);
	}
}
