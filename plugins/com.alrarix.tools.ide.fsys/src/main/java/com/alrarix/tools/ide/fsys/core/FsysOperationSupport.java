/*
 * Carries a failed operation's details and the caller's decision. Copy loops store the exception
 * and the object name, call run unless always-continue is set, and then check the cancel flag.
 * Subclasses implement run and set the protected flags.
 */
package com.alrarix.tools.ide.fsys.core;

public abstract class FsysOperationSupport implements Runnable {
	protected boolean bAlwaysContinueOperation = false;
	protected boolean bCancelOperation = false;
	protected Exception error;
	protected String errorMessage;
	protected int errorCode = 0;
	protected String objectName;
	
	public abstract void run();
	
	public boolean isAlwaysContinueOperation() {
		return bAlwaysContinueOperation;
	}
	
	public boolean isCancelOperation() {
		return bCancelOperation;
	}
	
	public void setError(Exception ioe) {
		error = ioe;
	}
	
	public void setError(int i) {
		errorCode = i;
	}
	
	public void setError(String s) {
		errorMessage = s;
	}
	
	public void setObjectName(String name) {
		objectName = name;
	}
	
	protected void cleanError() {
		errorCode = 0;
		errorMessage = null;
		error = null;
		objectName = null;
	}
}
