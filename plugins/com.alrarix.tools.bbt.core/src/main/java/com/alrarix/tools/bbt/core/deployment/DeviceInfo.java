/*
 * Turns the text output of a deployer tool run into a map of device properties and derives typed
 * values from it. The constructor does all the work. A failed run records an error string and
 * returns early, leaving the map empty. A successful run parses each output line into a key and
 * value, throws if nothing was parsed, and then fills in the versions, PIN, debug token details,
 * hardware type and development-mode flag from known keys. The getters only read the fields the
 * constructor set.
 */
package com.alrarix.tools.bbt.core.deployment;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.internal.core.nls.Messages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class DeviceInfo 
{	
	public static final String DEVICE_INFO_DEVICE_PIN="devicepin";
	public static final String DEVICE_INFO_AIR_RUNTIME_VERSION="air_version";
	public static final String DEVICE_INFO_PRODUCTION_MODE="production_device";
	public static final String DEVICE_INFO_OS_VERSION="scmbundle";
	public static final String DEVICE_INFO_DEBUG_TOKEN_AUTHOR="debug_token_author";
	public static final String DEVICE_INFO_DEBUG_TOKEN_INSTALLED="debug_token_installed";
	public static final String DEVICE_INFO_DEBUG_TOKEN_VALID="debug_token_valid";
	public static final String DEVICE_INFO_DEBUG_TOKEN_VALIDATION="debug_token_validation_error";
	public static final String DEVICE_INFO_DEBUG_TOKEN_EXPIRATION="debug_token_expiration";
	public static final String DEVICE_INFO_DEVELOPMENT_MODE_WAITING="dev_mode_waiting";
	public static final String DEVICE_INFO_SIMULATOR = "simulator";
	public static final String DEVICE_INFO_MODEL_NAME = "modelname";
	public static final String DEVICE_INFO_MODEL_NAME_FULL = "modelfullname";
	public static final String DEVICE_INFO_MODEL_FAMILY = "modelfamily";
	public static final String DEVICE_INFO_PERIMETER = "perimeter";
	
	public enum DeviceHardwareType
	{
		PRODUCTION,
		DEVELOPMENT,
		SIMULATOR,
		UNKNOWN
	}
	
	public enum DevelopmentModeWaiting
	{
		FALSE,
		TRUE,
		UNKNOWN
	}
	
    /**
     * A non-static inner class, so each instance belongs to a DeviceInfo; it is only built by the
     * constructor, and only when the debug token is reported as installed.
     */
    public class DebugTokenDeviceInfo
    {
    	private boolean valid;
    	private String author;
    	private String validationMessage;
    	private String expiration;
    	
    	DebugTokenDeviceInfo(boolean valid, String author, String validationMessage, String expiration)
    	{
    		this.valid = valid;
    		this.author = author;
    		this.validationMessage = validationMessage;
    		this.expiration = expiration;
    	}
    	
    	public boolean isValid() {
    		return valid;
    	}
    	
    	public String getAuthor() {
    		return author;
    	}
    	
    	public String getValidationMessage() {
    		return validationMessage;
    	}
    	
    	public String getExpiration() {
    		return expiration;
    	}
    		
    }
	
	
	/**
	 * An optional literal "[n]" prefix, a greedy key, then a separator of two colons with up to
	 * one character between them, then the value; for "[n]devicepin::0x1234", group 2 is
	 * "devicepin" and group 3 is "0x1234".
	 */
	private static final Pattern DEVICE_INFO_PATTERN = Pattern.compile("(\\[n\\])?(.*):.?:(.*)");
	
	/**
	 * Holds the raw parsed pairs and is the source for every derived field and for getResults.
	 */
	private Map<String,String> deviceInfo = new HashMap<String,String>();
	private Version osVersion;
	private Version airVersion;
	private DevicePIN devicePIN;
	private DebugTokenDeviceInfo debugToken;
	/**
	 * Stays UNKNOWN when neither the simulator key nor the production key is present, and on the
	 * error path.
	 */
	private DeviceHardwareType hardwareType = DeviceHardwareType.UNKNOWN;
	private DevelopmentModeWaiting developmentModeWaiting;
	private String error;
	
	
	DeviceInfo(SDKToolResult deployerResult) throws CoreException
	{ 
		if ( ! deployerResult.getStatus().isOK()  )
		{
			// On this early return the map stays empty, the derived fields stay null and
			// developmentModeWaiting is never set, so callers should check isOk first.
			error = BarDeployerTool.parseErrorResult(deployerResult);
			if ( error == null || error.length() == 0 )
			{
				error = "Failed to connect to device";
			}
			return;
		}
		
		// Lines are parsed only when the result carries no "result" return values; otherwise the
		// map stays empty and the check below throws.
		if ( deployerResult.getReturnValues("result").size() == 0  )
		{
			// Splits on LF, CRLF or a lone CR, so output from any platform breaks into the same
			// lines.
			String[] outputLines = deployerResult.getOutput().split("\r?\n|\r");
			for (String line : outputLines )
			{
				Matcher m = DEVICE_INFO_PATTERN.matcher(line);
				if ( m.find() )
				{
					// Keys and values are trimmed, and a repeated key keeps the value from its
					// last line.
					deviceInfo.put(m.group(2).trim(), m.group(3).trim());
				}
			}
		}
		
		if ( deviceInfo.isEmpty() )
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core",  Messages.ExternalBarDeployer_unableToListDeviceInfo + "\n" + deployerResult.getOutput()));
		}
		
		if ( deviceInfo.containsKey(DEVICE_INFO_OS_VERSION) )
		{
			try
			{
				// A value that Version cannot parse is logged, and osVersion stays null rather
				// than failing the whole construction.
				osVersion = Version.parseVersion(deviceInfo.get(DEVICE_INFO_OS_VERSION));
			}
			catch(IllegalArgumentException e)
			{
				BlackBerryTabletCorePlugin.error(e);
			}
		}
				
		if ( deviceInfo.containsKey(DEVICE_INFO_AIR_RUNTIME_VERSION) )
		{
			try
			{
				airVersion = Version.parseVersion(deviceInfo.get(DEVICE_INFO_AIR_RUNTIME_VERSION));
			}
			catch(IllegalArgumentException e)
			{
				BlackBerryTabletCorePlugin.error(e);
			}
		}
		
		if ( deviceInfo.containsKey(DEVICE_INFO_DEVICE_PIN) )
		{
			devicePIN = DevicePIN.fromHexString(deviceInfo.get(DEVICE_INFO_DEVICE_PIN));
		}
			
	
		// Boolean.parseBoolean is true only for "true" in any case, so a missing or odd value
		// counts as not installed; a missing valid key likewise gives an invalid token.
		if ( deviceInfo.containsKey(DEVICE_INFO_DEBUG_TOKEN_INSTALLED) && Boolean.parseBoolean(deviceInfo.get(DEVICE_INFO_DEBUG_TOKEN_INSTALLED)) )
		{
			boolean valid = Boolean.parseBoolean(deviceInfo.get(DEVICE_INFO_DEBUG_TOKEN_VALID));
			String author = deviceInfo.get(DEVICE_INFO_DEBUG_TOKEN_AUTHOR);
			String validationMessage = deviceInfo.get(DEVICE_INFO_DEBUG_TOKEN_VALIDATION);
			String expiration = deviceInfo.get(DEVICE_INFO_DEBUG_TOKEN_EXPIRATION);
			debugToken = new DebugTokenDeviceInfo(valid,author,validationMessage,expiration);
		}
		
		
		if ( deviceInfo.containsKey(DEVICE_INFO_SIMULATOR) && Boolean.parseBoolean(deviceInfo.get(DEVICE_INFO_SIMULATOR)) )
		{
			hardwareType = DeviceHardwareType.SIMULATOR;
		}
		// A simulator flag wins; only a non-simulator device uses production_device, where true
		// means PRODUCTION and anything else means DEVELOPMENT.
		if ( hardwareType != DeviceHardwareType.SIMULATOR && deviceInfo.containsKey(DEVICE_INFO_PRODUCTION_MODE) )
		{
			hardwareType = Boolean.parseBoolean(deviceInfo.get(DEVICE_INFO_PRODUCTION_MODE)) ? DeviceHardwareType.PRODUCTION : DeviceHardwareType.DEVELOPMENT;
		}
		
		if ( deviceInfo.containsKey(DEVICE_INFO_DEVELOPMENT_MODE_WAITING) )
		{
			developmentModeWaiting = Boolean.parseBoolean(deviceInfo.get(DEVICE_INFO_DEVELOPMENT_MODE_WAITING)) ? DevelopmentModeWaiting.TRUE : DevelopmentModeWaiting.FALSE;
		}
		else
		{
			// UNKNOWN tells "key absent" apart from FALSE, which means the key was present but not
			// "true".
			developmentModeWaiting = DevelopmentModeWaiting.UNKNOWN;
		}
		
	}
	
	
	
	public Version getOsVersion()
	{
		return osVersion;
	}
	
	public Version getAirVersion()
	{
		return airVersion;
	}
	
	public DevicePIN getDevicePIN()
	{
		return devicePIN;
	}
	
	public DebugTokenDeviceInfo getDebugTokenInfo()
	{
		return debugToken;
	}
	
	public DeviceHardwareType getHardwareType()
	{
		return hardwareType;
	}
	
	public DevelopmentModeWaiting getDevelopmentModeWaiting()
	{
		return developmentModeWaiting;
	}
	
	public Map<String,String> getResults()
	{
		// Returns a read-only view over the live map rather than a copy.
		return Collections.unmodifiableMap(deviceInfo);
	}
	
	public String getErrorString()
	{
		return error;
	}
	
	public boolean isOk()
	{
		// Only the failed-run path sets error, so any successfully parsed result reports true.
		if ( error == null )
		{
			return true;
		}
		return false;
	}
	
	public boolean isWorkPerimeter() {
	    String perimeter = deviceInfo.get(DEVICE_INFO_PERIMETER);
	    // The match is exact and case-sensitive, so a missing key or a value such as "Work"
	    // returns false.
	    if ( perimeter!=null && perimeter.equals("work")) {
	      return true;
	    }
	    return false;
	}
}
