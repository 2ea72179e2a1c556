/*
 * Runs a license checkout on a separate thread while polling an Eclipse progress monitor, so the
 * caller can cancel a check that may block. getPELicenseStatus starts a LicenseThread and joins it
 * in 100 ms steps until the thread ends or the monitor is canceled, then returns whatever status
 * the thread holds. checkOutLic reads the LicenseInfo and the check result and wraps both in a
 * LicenseStatus, or returns an ERROR Status if either call fails.
 */
package com.alrarix.tools.utils.license;

import com.alrarix.install.License;
import com.alrarix.install.LicenseException;
import com.alrarix.install.LicenseInfo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class IDELicenseCheck {

	// Singleton Implementation
	private static IDELicenseCheck instance = null;
	protected IDELicenseCheck(){}
	public static synchronized IDELicenseCheck getInstance(){
		if( instance == null )
			instance = new IDELicenseCheck();
		return instance;
	}
	
	public class LicenseThread extends Thread {
		
		/**
		 * Stays CANCEL_STATUS until run finishes, so a canceled or unfinished check reports
		 * cancellation.
		 */
		private IStatus status		 = Status.CANCEL_STATUS;
		private final int flags;
		private final int product;
		
		public LicenseThread(int product, int flags) {
			this.product = product;
			this.flags	 = flags;
		}
		
		public void run(){
			// Flavour is fixed at 4, and the same flags value serves as both product flags and
			// mask.
			status = checkOutLic(product, 4, flags, flags);
		}
		
		public IStatus getStatus(){ return status; }
	}
	
	public synchronized IStatus getPELicenseStatus(IProgressMonitor pm){

		if( pm == null ) pm = new NullProgressMonitor();
		pm.beginTask("Checking License...",IProgressMonitor.UNKNOWN);
		
		
		try{
			LicenseThread checkThread = new LicenseThread(1, 512);
			checkThread.start();
			while( !pm.isCanceled() && checkThread.isAlive() )
				try{ checkThread.join(100); }catch (InterruptedException e){}
			// The thread is only interrupted and not awaited, so the returned status may still be
			// CANCEL_STATUS.
			if( checkThread.isAlive() ) checkThread.interrupt();
			return checkThread.getStatus();
		}finally{
			pm.done();
		}
	}
	
	
	
	protected IStatus checkOutLic(int product, int flavour, int prodFlags, int prodFlagsMask){
		Throwable exception = null;
    	// Now checkout the license; if one is available
    	try {
    			LicenseInfo info = License.getInfo(product);
    			// checkLicense is negated, so a false result becomes hasExpired = true.
    			return new LicenseStatus(!License.checkLicense(product, flavour, prodFlags, prodFlagsMask ), info);
	    	}catch( UnsatisfiedLinkError e){
	    		exception = e;
	    	}catch( LicenseException e){ 
	    		exception = e;
	    	}
	    return new Status( IStatus.ERROR, "com.alrarix.tools.license",
	    						-1, 
	    						LicenseMessages.LicenseMessages_brief_message_error, 
	    						exception);
	}
}
