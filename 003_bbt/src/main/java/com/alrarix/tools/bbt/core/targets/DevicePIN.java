package com.alrarix.tools.bbt.core.targets;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Encapsulation of a device PIN
 *
 */
public class DevicePIN {
	/**
	 * List of device PINs that should be treated as development
	 */
	public static final Set<DevicePIN> SIMULATOR_PINS = new HashSet<DevicePIN>(Arrays.asList(
			// Simulator PIN
			new DevicePIN(0x21D42FFEL),
			new DevicePIN(0L)));
	/**
	 * A pin is development when its top 16 of the low 32 bits are all set. For example, 0xFFFF1234
	 * & 0xFFFF0000 equals the mask, while 0x12345678 does not.
	 */
	private static final long DEVELOPMENT_BOARD_PIN_MASK = 0xFFFF0000L;

	/**
	 * Device PIN as a long
	 */
	private long pin;
	
	/**
	 * Instances come only from the static factories and SIMULATOR_PINS.
	 */
	private DevicePIN(long pin) {
		this.pin = pin;
	}
	
	@Override
	public String toString() {
		// Uppercase hex without prefix or leading zeros, so pin 0xAB gives "AB".
		return Long.toHexString(pin).toUpperCase();
	}
	
	public String toPrefixedHexString() {
		return "0x" + Long.toHexString(pin).toUpperCase();
	}
	
	public static class DevicePINFormatException extends Exception {
		private static final long serialVersionUID = 6984506199014647926L;

		public DevicePINFormatException(String message) {
			super(message);
		}
	}
	
	/**
	 * Parses a decimal string. Non-numeric or out-of-range input becomes DevicePINFormatException.
	 */
	public static DevicePIN fromLongString(String devicePIN) throws DevicePINFormatException {
		DevicePIN result = null;
		try {
			Long val = Long.valueOf(devicePIN);
			if (val != null) {
				result = new DevicePIN(val);
			}
		} catch (NumberFormatException e) {
			throw new DevicePINFormatException(Messages.DevicePIN_notCorrectFormat);
		}
		return result;
	}
	
	public static DevicePIN fromHexString(String devicePIN) throws DevicePINFormatException {
		DevicePIN result = null;
		// Only a lowercase "0x" is stripped, so "0X1A2B3C4D" stays 10 characters and fails the
		// length check.
		if (devicePIN.startsWith("0x")) {
			devicePIN = devicePIN.substring("0x".length());
		}
		if (devicePIN.length() != 8)
			throw new DevicePINFormatException(Messages.DevicePIN_8chars);
		try {
			Long val = Long.valueOf(devicePIN, 16);
			if (val != null) {
				result = new DevicePIN(val);
			}
		} catch (NumberFormatException e) {
			throw new DevicePINFormatException(Messages.DevicePIN_8charsHex);
		}
		return result;
	}

	/**
	 * Determines if a device PIN is for a development device, development
	 * devices include the simulator as well as hardware development boards.
	 * <p>
	 * Development devices have a device PIN of 0xFFFFxxxx
	 * 
	 * @return <code>true</code> indicates the device PIN is for a development
	 *         device such as a simulator.
	 */
	public boolean isDevelopment() {
		return SIMULATOR_PINS.contains(this) || (pin & DEVELOPMENT_BOARD_PIN_MASK) == DEVELOPMENT_BOARD_PIN_MASK;
	}
	
	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (pin ^ (pin >>> 32));
		return result;
	}

	/**
	 * Equality and hashCode depend only on pin. SIMULATOR_PINS membership relies on both.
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
