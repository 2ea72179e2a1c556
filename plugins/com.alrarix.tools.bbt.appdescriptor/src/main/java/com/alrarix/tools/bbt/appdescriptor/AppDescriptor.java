package com.alrarix.tools.bbt.appdescriptor;

/**
 * The application descriptor (bar-descriptor.xml) model of a project: the members the deploy
 * command reads.
 */
public interface AppDescriptor {

	Localized getAppName();

	String getPackageName();

	String getPackageID();
}
