/*
 * Two themes, each with an int value. next toggles between them, and getTheme maps "white" and
 * "black" to them, returning null otherwise.
 */
package com.alrarix.tools.bbt.core.device;

public enum Theme {
	BRIGHT(1),
	DARK(2);
	
	private final int value;
	private Theme(int value) {
		this.value = value;
	}
	
	public Theme next() {
		return equals(BRIGHT) ? DARK : BRIGHT;
	}
	
	public int getValue() {
		return value;
	}
	
	public static Theme getTheme(String themeName) {
		if("white".equals(themeName)) {
			return BRIGHT;
		}
		
		if("black".equals(themeName)) {
			return DARK;
		}
		
		return null;
	}
}
