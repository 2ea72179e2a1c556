/*
 * Lazily created singleton that reports whether a native license check succeeds. A static
 * initializer loads the native library and sets hasLicensing, and the constructor turns licensing
 * off when native init returns non-zero. isValid runs checkOutLic once on a worker thread, waits
 * up to ten seconds, and caches the outcome recorded by setValid. getErrorDescription joins any
 * recorded error text with a generic no-license message.
 */
package com.alrarix.tools.utils.license;

import com.alrarix.tools.utils.Messages;

public class QNXLicenseNew {

	private static boolean hasLicensing;

	private static boolean isValid = true; /* assume valid */
	
	private static boolean isChecked = false; /* is it already checked */

	private static String errorDescription = "";
	
	private static final String LIC_PE = "QNX_PE";
	
	private static final String VER_PE = "620";
	
	private static QNXLicenseNew instance = null;
	
	static {
		// check whether the license library is available
		try {
			System.loadLibrary("qnxidesup");
			hasLicensing = true;
		}
		catch (SecurityException | UnsatisfiedLinkError e) { 
			// A null here makes getErrorDescription return only the generic message until isValid
			// records msgNoDll.
			errorDescription = null;
		}
	}

	protected QNXLicenseNew() {
		if(hasLicensing) {
			if (init() != 0) {
				hasLicensing = false;
			}
		}
	}
	
	public static synchronized QNXLicenseNew getInstance() {
		if(instance == null) {
			instance = new QNXLicenseNew();
		}
		return instance;
	}

	public static synchronized String getErrorDescription() {
		QNXLicenseNew licenseServer = getInstance();
		String licMessage = licenseServer == null ? null : errorDescription;
		if(licMessage != null && licMessage.length() > 0) {
			licMessage += "\n" + Messages.getString("QNXLicenseNew.msgNoLicense");
		} else {
			licMessage = Messages.getString("QNXLicenseNew.msgNoLicense");
		}
		return licMessage;
	}

	public synchronized boolean isValid() {
		if(!hasLicensing) {
			errorDescription = Messages.getString("QNXLicenseNew.msgNoDll");
			return false;
		}
		if(!isChecked) {
			// Starting from false means a check that has not finished within the wait reads as
			// invalid.
			isValid = false;
			Thread checkThread = new Thread(new Runnable(){
				public void run() {
					setValid(checkOutLic(LIC_PE, VER_PE) == 0);
				}
			});
			checkThread.start();
			try {
				checkThread.join(10000); // if nothing in 10 seconds 
			} catch(InterruptedException e) {
				
			}
			if(checkThread.isAlive()) {
				checkThread.interrupt();
			}
			// Set even after a timeout, so later calls return the cached result without starting
			// another check.
			isChecked = true;
		}
		return isValid;
	}

	protected void setValid(boolean valid) {
		isValid = valid;
		if(!isValid) {
			errorDescription = Messages.getString("QNXLicenseNew.msgLicFailed");
		}
	}

	
	private static native int init();
	protected static native int checkOutLic(String lic, String version);
}
