package com.alrarix.tools.bbt.appdescriptor;

/**
 * A named build configuration of the descriptor, matched to a project configuration by name.
 */
public interface Configuration extends Container {

	String getName();

	void setName(String name);
}
