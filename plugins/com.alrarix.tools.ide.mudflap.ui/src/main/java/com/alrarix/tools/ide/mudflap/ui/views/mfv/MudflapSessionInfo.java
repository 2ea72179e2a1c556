/*
 * Holds what the violations view needs about one mudflap session: the path of its output file, the
 * binary and its libraries, the source locator and the launch. The file path is fixed at
 * construction; the setters can replace every other field. The fields are package-private, so code
 * in the same package can read them directly.
 */
package com.alrarix.tools.ide.mudflap.ui.views.mfv;

import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;

public class MudflapSessionInfo {
	final String filePath;
	IPath binary;
	/**
	 * The array is stored and returned by reference and never copied, so any change a caller makes
	 * to it shows through here.
	 */
	IPath[] libraries;
	ISourceLookupDirector locator;
	
	
	ILaunch launch;
	public MudflapSessionInfo(String filePath, IPath binary, IPath[] libraries, ISourceLookupDirector locator, ILaunch launch) {
		super();
		this.filePath = filePath;
		this.binary = binary;
		this.libraries = libraries;
		this.locator = locator;
		this.launch = launch;
	}
	public IPath getBinary() {
		return binary;
	}
	public void setBinary(IPath binary) {
		this.binary = binary;
	}
	public IPath[] getLibraries() {
		return libraries;
	}
	public void setLibraries(IPath[] libraries) {
		this.libraries = libraries;
	}
	public ISourceLookupDirector getLocator() {
		return locator;
	}
	public void setLocator(ISourceLookupDirector locator) {
		this.locator = locator;
	}
	public ILaunch getLaunch() {
		return launch;
	}
	public void setLaunch(ILaunch launch) {
		this.launch = launch;
	}
	public String getFilePath() {
		return filePath;
	}
}
