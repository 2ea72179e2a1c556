/*
 * Fills its public static String fields from the messages bundle through NLS, then serves them by
 * name. getMessage builds a field name from a message kind, an expire or reminder choice and a
 * product type index, and reads that field by reflection. Any lookup it cannot resolve yields an
 * empty string.
 */
package com.alrarix.tools.utils.license;

import java.lang.reflect.Field;

import org.eclipse.osgi.util.NLS;

public class  LicenseMessages extends NLS {

    private static final String BUNDLE_NAME = "com.alrarix.tools.utils.license.messages";//$NON-NLS-1$


    /**
     * These three values are name fragments for getMessage's messageType argument, not message
     * text.
     */
    public static final String TITLE = "title";
    public static final String BRIEF_MESSAGE = "brief_message";
    public static final String FULL_MESSAGE = "full_message";
    
    /**
     * Only indexes 0 to 5 are set. An index from 6 to 14 appends "null", which matches no field,
     * so getMessage returns "". An index outside 0 to 14 throws ArrayIndexOutOfBoundsException,
     * which getMessage does not catch.
     */
    private static final String fTypeStr[] = new String[ 15 ];
    static{
    	fTypeStr[ 0 ] = "commerical";
    	fTypeStr[ 1 ] = "beta";
    	fTypeStr[ 2 ] = "evaluation";
    	fTypeStr[ 3 ] = "alliances";
    	fTypeStr[ 4 ] = "educational";
    	fTypeStr[ 5 ] = "partner";
    }
    
	// Generic 
	public static String LicenseMessages_title_error; 
	/**
	 * IDELicenseCheck uses this text for the ERROR status when the license call fails.
	 */
	public static String LicenseMessages_brief_message_error; 
	public static String LicenseMessages_full_message_error;
	
	public static String LicenseMessages_title_generic;
	/**
	 * LicenseStatus uses the generic texts directly for licenses whose info flags lack the lowest
	 * bit.
	 */
	public static String LicenseMessages_brief_message_generic; 
	public static String LicenseMessages_full_message_generic;
	 
	public static String LicenseMessages_title_expire_commerical;
	public static String LicenseMessages_title_reminder_commerical;
	
	public static String LicenseMessages_title_expire_beta;
	public static String LicenseMessages_title_reminder_beta;
	
	public static String LicenseMessages_title_expire_alliances;
	public static String LicenseMessages_title_reminder_alliances;
	
	public static String LicenseMessages_title_expire_evaluation;
	public static String LicenseMessages_title_reminder_evaluation;
	
	public static String LicenseMessages_title_expire_educational;
	public static String LicenseMessages_title_reminder_educational;
	
	public static String LicenseMessages_title_expire_partner;
	public static String LicenseMessages_title_reminder_partner;
	
	
	public static String LicenseMessages_full_message_expire_commerical;
	public static String LicenseMessages_full_message_reminder_commerical;
	
	public static String LicenseMessages_full_message_expire_beta;
	public static String LicenseMessages_full_message_reminder_beta;
	
	public static String LicenseMessages_full_message_expire_alliances;
	public static String LicenseMessages_full_message_reminder_alliances;
	
	public static String LicenseMessages_full_message_expire_evaluation;
	public static String LicenseMessages_full_message_reminder_evaluation;
	
	public static String LicenseMessages_full_message_expire_educational;
	public static String LicenseMessages_full_message_reminder_educational;
	
	public static String LicenseMessages_full_message_expire_partner;
	public static String LicenseMessages_full_message_reminder_partner;
	
	
	public static String LicenseMessages_brief_message_expire_commerical; 
	public static String LicenseMessages_brief_message_reminder_commerical; 
	
	public static String LicenseMessages_brief_message_expire_beta; 
	public static String LicenseMessages_brief_message_reminder_beta; 
	
	public static String LicenseMessages_brief_message_expire_alliances; 
	public static String LicenseMessages_brief_message_reminder_alliances;

	public static String LicenseMessages_brief_message_expire_evaluation; 
	public static String LicenseMessages_brief_message_reminder_evaluation;
	
	public static String LicenseMessages_brief_message_expire_educational; 
	public static String LicenseMessages_brief_message_reminder_educational;
	
	public static String LicenseMessages_brief_message_expire_partner; 
	public static String LicenseMessages_brief_message_reminder_partner;

	/**
	 * Caches the class after the first getMessage call; it stays null until then.
	 */
	static Class licenseMessagesClass;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, LicenseMessages.class);
    }
    
  /**
     * Returns a license message
     * 
     *  @param messageType as TITLE, BRIEF_MESSAGE or FULL_MESSAGE
     *  @param type - product type
     * 
     * @return the message, or an empty string if none is found
     */
    static public String getMessage( String messageType, boolean expire, int type ){
    	// For example, getMessage(BRIEF_MESSAGE, true, 1) builds
    	// "LicenseMessages_brief_message_expire_beta".
    	StringBuffer field = new StringBuffer("LicenseMessages_");
    	field.append(messageType);
    	field.append(expire ? "_expire_" : "_reminder_");
    	field.append(fTypeStr[type] );
    	try {
    		Class cls = licenseMessagesClass;
    		if (cls == null) {
    			try {
    				cls = Class.forName("com.alrarix.tools.utils.license.LicenseMessages");	 //$NON-NLS-1$
    			} catch (ClassNotFoundException e) {
    				// A missing class is rethrown as an Error, so it is not swallowed by the
    				// catches below.
    				throw new NoClassDefFoundError(e.getMessage());
    			}
    			licenseMessagesClass = cls;
    		}
    		Field fld = cls.getField( field.toString() );
    		// The receiver is null because every message field is static.
    		return (String) fld.get( null );
    	}catch( SecurityException e){
    		
    	}catch( NoSuchFieldException e){
    		
    	}catch( IllegalArgumentException e ){
    		
    	}catch( IllegalAccessException e){
    		
    	}
    	// Reached for a missing field or a reflection failure, so callers get "" instead of an
    	// exception.
    	return "";
    }
}
