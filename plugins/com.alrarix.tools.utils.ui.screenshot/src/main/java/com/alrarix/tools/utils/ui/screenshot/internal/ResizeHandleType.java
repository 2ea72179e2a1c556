/*
 * Eight compass directions naming where a resize handle sits on a frame.
 */
package com.alrarix.tools.utils.ui.screenshot.internal;

public enum ResizeHandleType {
	NW,N,NE,E,SE,S,SW,W
}
