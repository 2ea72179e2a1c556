/*
 * Builds an Eclipse Status from a LicenseInfo and an expired flag. A license is treated as
 * time-limited when the lowest bit of its info flags is set, and the low 4 bits of productFlags
 * pick its wording. Severity is ERROR when expired, WARNING at 32 days or fewer, INFO at 60 or
 * fewer, and otherwise stays OK with an empty message. getMessage and getCompleteMessage insert
 * expireDays into the {0} placeholder with MessageFormat.
 */
package com.alrarix.tools.utils.license;

import com.alrarix.install.LicenseInfo;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Status;

public class LicenseStatus extends Status implements ILicenseStatus {

    
	static final String PLUGIN_ID = "com.alrarix.tools.license";
	private static final int EXPIRE_DAYS_WARNING = 60; 
	private static final int EXPIRE_DAY_FORCED_WARNING = 32;

	private LicenseInfo licInfo;
	
	public LicenseStatus( boolean hasExpired, LicenseInfo info ){
        // Starts as OK with an empty message; the constructor raises the severity only as needed.
        super( OK, PLUGIN_ID, OK, "", null );
        licInfo = info;
        if( hasExpired ){
			setSeverity( ERROR );
			if( (info.flags & 1) == 1){
				setCode( EXPIRED );
				setMessage( LicenseMessages.getMessage( LicenseMessages.BRIEF_MESSAGE, 
	    				   								true, 
	    				   								info.productFlags & 0xf) );
			}
			else
				setMessage( LicenseMessages.LicenseMessages_brief_message_generic );

		}
		else if( (info.flags & 1) == 1) {
			// For example, expireDays 45 gives INFO and 20 gives WARNING, while 61 leaves the
			// status OK.
			if( info.expireDays <= EXPIRE_DAYS_WARNING ){ 
				setMessage( LicenseMessages.getMessage( LicenseMessages.BRIEF_MESSAGE, 
										    						false, 
										    						info.productFlags & 0xf) );
				setSeverity( INFO );
				if( info.expireDays <= EXPIRE_DAY_FORCED_WARNING ) setSeverity( WARNING );
			}
        }
	}
	
	public String getMessageTitle(){
		int productType = licInfo.productFlags & 0xf;
		// Picks expire wording when the severity is ERROR, and reminder wording otherwise.
		return LicenseMessages.getMessage( LicenseMessages.TITLE, 
		    							   getSeverity() == ERROR, 
		    							   productType);
		
	}
	
	/**
	 * Returns the status message, with the days until expiry filled in
	 * for licenses that expire.
	 */
	public String getMessage(){
		
		String message = super.getMessage();
		// Formatting applies only to time-limited licenses; the generic text is returned
		// unchanged.
		if( (licInfo.flags & 1) == 1)
			message = MessageFormat.format( message, new Integer( licInfo.expireDays ) );
		
		return message;
	}
	public String getCompleteMessage(){
    	int productType = licInfo.productFlags & 0xf;
		if( (licInfo.flags & 1) == 1){
	    	String message = LicenseMessages.getMessage( LicenseMessages.FULL_MESSAGE, 
	    												 getSeverity() == ERROR, 
	    												 productType);
			return MessageFormat.format( message, new Integer( licInfo.expireDays ) );
	    }
	    else 
	    	return LicenseMessages.LicenseMessages_full_message_generic;
	}
}
