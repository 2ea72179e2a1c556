package com.alrarix.tools.bbt.core.targets;

import com.alrarix.tools.bbt.internal.core.nls.Messages;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Device unique id, "DevicePIN" is the term used by RIM for this id.
 */
public class DevicePIN {
	
	/**
	 * Default simulator PINs
	 * 
	 * 0x21D42FFE
	 * 0x00000000
	 * 
	 */
	public static final Set<DevicePIN> SIMULATOR_PINS = 
		new HashSet<DevicePIN>(Arrays.asList(new DevicePIN(0x21D42FFEL), new DevicePIN(0x00000000L)));

	/**
	 * Mask to filter if a PIN is a development board PIN.
	 */
	private final static long DEVELOPMENT_BOARD_PIN_MASK = 0xFFFF0000L; 
	
	/**
	 * Device unique ID, "DevicePIN" is the term used by RIM for this id.
	 */
	private long pin; 
	
	private DevicePIN(long pin) {
		this.pin = pin;
	}
	
	@Override
	public String toString() {
		// Prints hex digits with no prefix and no leading zeros, so 0x0000ABCD prints as ABCD.
		// fromHexString reads this text back only when it has exactly 8 digits.
		return Long.toHexString(pin).toUpperCase();
	}
	
	/**
	 * @return the Hex string representation of the
	 * device PIN, prefixed with 0x (i.e. 0x3123AF3B)
	 */
	public String toPrefixedHexString() {
		return "0x" + Long.toHexString(pin).toUpperCase();
	}
	
	/**
	 * Converts the given string to DevicePIN and returns it.
	 * 
	 * @param devicePIN string to be converted to DevicePIN
	 * @return the generated devicePIN object
	 * @throws DevicePINFormatException if the supplied string
	 * is not a decimal number
	 */
	public static DevicePIN fromLongString(String devicePIN) 
		throws DevicePINFormatException {
		DevicePIN result = null;
		try {
			// Only decimal text is accepted, and a leading sign is allowed: "-5" parses. Both
			// "0x10" and null raise NumberFormatException, which becomes DevicePINFormatException.
			Long val = Long.valueOf(devicePIN);
			if (val != null)
				result = new DevicePIN(val);
		}
		catch(NumberFormatException exc) {
			throw new DevicePINFormatException(
					new Status(
							IStatus.ERROR,
							"com.alrarix.tools.bbt.core",
							Messages.DevicePIN_notCorrectFormat));
		}
		return result;
	}
	
	/**
	 * Converts the given string to DevicePIN and returns it.
	 * 
	 * @param devicePIN string to be converted to DevicePIN
	 * @return the generated devicePIN object
	 * @throws DevicePINFormatException if the supplied string
	 * is not an 8 character Hex string
	 */
	public static DevicePIN fromHexString(String devicePIN) 
		throws DevicePINFormatException {
		DevicePIN result = null;
		
		//remove hex prefix if any
		if (devicePIN.startsWith("0x"))
			devicePIN = devicePIN.substring("0x".length());
		
		// The length is counted after a lowercase "0x" is stripped. "0x1234ABCD" passes, but
		// "0X1234ABCD" keeps all 10 characters and fails.
		if (devicePIN.length() != 8) {
			throw new DevicePINFormatException(
					new Status(
							IStatus.ERROR,
							"com.alrarix.tools.bbt.core",
							Messages.DevicePIN_8chars));
		}
		
		try {
			// The value is parsed into a long, so "FFFFFFFF" gives 4294967295, not -1.
			Long val = Long.valueOf(devicePIN, 16);
			if (val != null)
				result = new DevicePIN(val);
		}
		catch(NumberFormatException exc) {
			throw new DevicePINFormatException(
					new Status(
							IStatus.ERROR,
							"com.alrarix.tools.bbt.core",
							Messages.DevicePIN_8charsHex));
		}
		
		return result;
	}
	
	public boolean isDevelopment() {
		// A PIN counts as development when it is a simulator PIN or bits 16 to 31 are all set. For
		// example, 0xFFFF1234 matches and 0xFFFE1234 does not.
		if ((SIMULATOR_PINS.contains(this)) ||
			((pin & DevicePIN.DEVELOPMENT_BOARD_PIN_MASK) == 
					DevicePIN.DEVELOPMENT_BOARD_PIN_MASK)) {
			return true;
		}
		return false;
		
	}
	
	
	public static class DevicePINFormatException extends CoreException {

		public DevicePINFormatException(IStatus status) {
			super(status);
		}

		private static final long serialVersionUID = 6984506199014647926L;
		
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// This must stay consistent with equals, which compares only pin. Otherwise
		// SIMULATOR_PINS.contains stops finding equal PINs.
		result = prime * result + (int) (pin ^ (pin >>> 32));
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DevicePIN other = (DevicePIN) obj;
		if (pin != other.pin)
			return false;
		return true;
	}
	
	
	
}
