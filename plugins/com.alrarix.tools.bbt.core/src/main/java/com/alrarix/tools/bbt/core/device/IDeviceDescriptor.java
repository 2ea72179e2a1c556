/*
 * Read-only description of a device: screen and icon sizes, theme, kind, orientation and pixel
 * density.
 */
package com.alrarix.tools.bbt.core.device;

public interface IDeviceDescriptor {
	enum DeviceKind {PHONE, TABLET};
	enum Orientation {LANDSCAPE, PORTRAIT};
	
	String getName();
	int getWidth();
	int getHeight();
	int getIconWidth();
	int getIconHeight();
	Theme getTheme();
	DeviceKind getKind();
	Orientation getOrientation();	
	int getPPI();
	int getBucket();
}
